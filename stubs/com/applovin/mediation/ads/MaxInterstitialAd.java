/*
 * Stand-in for AppLovin MAX's interstitial (com.applovin.mediation.ads.MaxInterstitialAd), which
 * is not served: a load for a non-empty ad unit id fills, an empty id fails; show reports
 * displayed, then hidden; callbacks on the main thread.
 * Each load is logged under the tag AppLovinMAX with the keys of its local extra parameters.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private volatile boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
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
                listener.onAdLoaded(new StandInAd(adUnitId, MaxAdFormat.INTERSTITIAL));
            } else {
                listener.onAdLoadFailed(adUnitId, StandInAd.error("No ad unit id"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        StandInAd ad = new StandInAd(adUnitId, MaxAdFormat.INTERSTITIAL);
        boolean shown = ready;
        ready = false;
        StandInAd.post(() -> {
            if (listener == null) return;
            if (!shown) {
                listener.onAdDisplayFailed(ad, StandInAd.error("Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }
}
