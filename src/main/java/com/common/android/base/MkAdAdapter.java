/*
 * Base for ad network adapters: holds the ad unit configuration and the callback, tracks whether
 * the network SDK has finished initializing, and declares the banner, interstitial, view and
 * destroy operations each network implements. As an SDK init listener it is told of success or
 * failure; on success it marks the SDK ready and re-issues any banner or interstitial request a
 * subclass flagged as skipped. init or setAdUnitConfig must supply the config first, since some
 * callbacks read it without a null check.
 */
package com.common.android.base;

import android.view.View;

import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Universal Mk Ad Network abstract base class
 */
public abstract class MkAdAdapter implements SDKInitializeListener {

    /**Whether the ad part loaded*/
    protected boolean bAdLoaded = false;
    protected boolean bBannerRequestSkipped = false;
    protected boolean bInterstitialRequestSkipped = false;
    /**
     * AtomicBoolean makes the init result written by the SDK callback visible to threads that
     * later check isSdkInitialized.
     */
    private AtomicBoolean mIsSdkInitialized = new AtomicBoolean(false);

    private MkAdAdapterCallback mkAdAdapterCallback;
    private AdUnitConfig adUnitConfig;

    public boolean isAdLoaded() {
        return bAdLoaded;
    }

    public boolean isRewardAd() {
        // Without a config, each of these getters returns false or null instead of throwing.
        return adUnitConfig != null ? adUnitConfig.isRewardAd() : false;
    }

    public String getClassName() {
        return adUnitConfig != null ? adUnitConfig.getAdapterClassName() : null;
    }

    public String getAppId() {
        return adUnitConfig != null ? adUnitConfig.getAppId() : null;
    }

    public String getAdUnitId() {
        return  adUnitConfig != null ? adUnitConfig.getAdUnit() : null;
    }

    public String getAdSlot() {
        return adUnitConfig != null ? adUnitConfig.getAdSlot() : null;
    }

    public boolean isSdkInitialized() {
        return mIsSdkInitialized.get();
    }

    public void setSdkInitialized(boolean sdkInitialized) {
        mIsSdkInitialized.set(sdkInitialized);
    }

    public MkAdAdapterCallback getMkAdAdapterCallback() {
        return mkAdAdapterCallback;
    }

    public void setMkAdAdapterCallback(MkAdAdapterCallback mkAdAdapterCallback) {
        this.mkAdAdapterCallback = mkAdAdapterCallback;
    }

    public AdUnitConfig getAdUnitConfig() {
        return adUnitConfig;
    }

    public void setAdUnitConfig(AdUnitConfig adUnitConfig) {
        this.adUnitConfig = adUnitConfig;
    }

    public void init(AdUnitConfig adUnitConfig, MkAdAdapterCallback callback) {
        this.adUnitConfig = adUnitConfig;
        this.mkAdAdapterCallback = callback;
    }

    @Override
    public void onSDKIntiSuccess() {
        setSdkInitialized(true);
        // Reads the config with no null check, so init must have run before the SDK reports
        // success; the skip flags stay set after the reload.
        if (bBannerRequestSkipped) {
            TLog.e("MkAdAdapter", getAdUnitConfig().getAdVendorName() + " SDK initialized success, reload skipped-banner-request");
            requestBannerAd();
        }
        if (bInterstitialRequestSkipped) {
            TLog.e("MkAdAdapter", getAdUnitConfig().getAdVendorName() + " SDK initialized success, reload skipped-interstitial-request");
            requestInterstitialAd();
        }
    }

    @Override
    public void onSDKInitError(String reason) {
        // Failure only clears the ready flag; skipped requests are not retried.
        setSdkInitialized(false);
    }

    @Override
    public String getSDKInitAdIDMaker() {
        // The ad unit id becomes this listener's label in the init log lines written by
        // MkAdManagerHolder.
        return getAdUnitId();
    }

    @Override
    public String getSDKInitAdVendorMaker() {
        return getAdUnitConfig().getAdVendorName();
    }


    public abstract void requestBannerAd();

    public abstract void requestInterstitialAd();

    public abstract boolean showInterstitialAd();

    public abstract View getAdView();

    public abstract void onDestroy();
}
