package com.common.android.ads;

import android.os.Bundle;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.base.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * What the full-screen formats share as AdsManager drives them: one group of ad units
 * (MkMultipleInterstitials, MkMultipleHouseInterstitials or MkMultipleRewards).
 */
abstract class BaseFullScreenAds {
    public final BaseInterstitial mInterstitial;
    private boolean inited = false;

    BaseFullScreenAds(BaseInterstitial interstitial) {
        mInterstitial = interstitial;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setDebugMode(boolean debug) {
        mInterstitial.setDebug(debug);
    }

    public void setAdsListener(AdsListener listener) {
        mInterstitial.setAdsListener(listener);
    }

    public void preload() {
        mInterstitial.preload();
    }

    public boolean show() {
        return mInterstitial.show();
    }

    /**
     * Shows the ad with the game's event parameters, which the "back_to_game_after_ads_out_app"
     * event carries when the player comes back from a clicked ad.
     */
    public boolean showWithInfo(HashMap<String, String> info) {
        if (info != null) {
            Bundle params = new Bundle();
            for (Map.Entry<String, String> entry : info.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
            BaseApplication.mGameEventParamsWrapper = params;
        }
        return show();
    }

    public void interruptRequests() {
        mInterstitial.interruptRequests();
    }

    public void recoveryRequests() {
        mInterstitial.recoveryRequests();
    }
}
