/*
 * Stand-in for AppLovin MAX's rewarded ad (com.applovin.mediation.ads.MaxRewardedAd), which is not
 * served: one per ad unit id; a load for a non-empty id fills, an empty id fails; show reports
 * displayed, the reward, then hidden; callbacks on the main thread.
 * Each load is logged under the tag AppLovinMAX with the keys of its local extra parameters.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Log.d("AppLovinMAX", "loadAd " + adUnitId + ", local extras " + localExtraParameters.keySet());
        StandInAd.post(() -> {
            ready = !TextUtils.isEmpty(adUnitId);
            if (listener == null) return;
            if (ready) {
                listener.onAdLoaded(new StandInAd(adUnitId, MaxAdFormat.REWARDED));
            } else {
                listener.onAdLoadFailed(adUnitId, StandInAd.error("No ad unit id"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        StandInAd ad = new StandInAd(adUnitId, MaxAdFormat.REWARDED);
        boolean shown = ready;
        ready = false;
        StandInAd.post(() -> {
            if (listener == null) return;
            if (!shown) {
                listener.onAdDisplayFailed(ad, StandInAd.error("Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, () -> 1);
            listener.onAdHidden(ad);
        });
    }
}
