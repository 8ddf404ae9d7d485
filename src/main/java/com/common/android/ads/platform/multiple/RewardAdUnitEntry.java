/*
 * Ad unit entry that holds its own vendor, an optional app id and a list of child AdUnitEntry
 * objects, and overrides the AdUnitEntry vendor accessors with its own field.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardAdUnitEntry extends AdUnitEntry {
    private AdVendor vendor = null;
    private String appId = null;

    private List<AdUnitEntry> adUnits = new ArrayList<AdUnitEntry>();

    @Override
    public AdVendor getVendor() {
        return vendor;
    }

    @Override
    public void setVendor(AdVendor vendor) {
        this.vendor = vendor;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        // Null or empty values are ignored, so a stored app id cannot be cleared through this
        // setter.
        if (TextUtils.isEmpty(appId)){
            return;
        }

        this.appId = appId;
    }

    public List<AdUnitEntry> getAdUnits() {
        // Returns the list itself, so changes made by callers show up in this entry.
        return adUnits;
    }

    /**
     * Compares by exact id string and skips children whose id is null.
     */
    private boolean exsits(String adunit){
        for (AdUnitEntry ai : adUnits){
            if(ai.getAdUnitId() != null && ai.getAdUnitId().equals(adunit)){
                return true;
            }
        }
        return  false;
    }

    public void addAdUnits(String vendor_adunitId){
    }
}
