/*
 * A plain mutable holder: each field has a getter and a setter, and nothing is checked or derived.
 * Unset strings stay null and flags stay false until their setters run.
 */
package com.common.android.base.adunit;

/**
 * What one network ad unit needs: its id, vendor, app id (and key), the extra slot after "|" in
 * "<VENDOR>-<id>|<extra>", and whether it is full-screen and rewarded.
 */
public class AdUnitConfig {
    private String adUnit;
    private String adVendorName;
    private boolean fullScreenAd;
    /**
     * Not tied to fullScreenAd in this class, so the two flags may be set in any mix.
     */
    private boolean rewardAd;
    /**
     * Held as given; nothing here splits the combined unit string.
     */
    private String adSlot;
    private String appId;
    private String appKey;
    /**
     * Held as a plain string; nothing in this class loads or checks the class it names.
     */
    private String adapterClassName;
    private boolean supportAmazonAps;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdVendorName() {
        return adVendorName;
    }

    public void setAdVendorName(String adVendorName) {
        this.adVendorName = adVendorName;
    }

    public boolean isFullScreenAd() {
        return fullScreenAd;
    }

    public void setIsFullScreenAd(boolean fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }

    public boolean isRewardAd() {
        return rewardAd;
    }

    public void setIsRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public void setAdapterClassName(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public boolean isSupportAmazonAps() {
        return supportAmazonAps;
    }

    public void setSupportAmazonAps(boolean supportAmazonAps) {
        this.supportAmazonAps = supportAmazonAps;
    }
}
