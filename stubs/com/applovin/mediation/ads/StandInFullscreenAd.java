/*
 * Part of the AppLovin MAX stand-in (see MaxInterstitialAd): what its interstitial and rewarded
 * ads share. A load for a non-empty ad unit id fills, an empty id fails; show reports displayed,
 * what the format adds, then hidden; callbacks on the main thread. Each load is logged under the
 * tag AppLovinMAX with the keys of its local extra parameters.
 */
package com.applovin.mediation.ads;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

abstract class StandInFullscreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    protected L listener;
    private volatile boolean ready;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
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
                listener.onAdLoaded(new StandInAd(adUnitId, format));
            } else {
                listener.onAdLoadFailed(adUnitId, StandInAd.error("No ad unit id"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        StandInAd ad = new StandInAd(adUnitId, format);
        boolean shown = ready;
        ready = false;
        StandInAd.post(() -> {
            if (listener == null) return;
            if (!shown) {
                listener.onAdDisplayFailed(ad, StandInAd.error("Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** What the format reports between displayed and hidden. */
    void onShown(StandInAd ad) {
    }
}
