/*
 * Stand-in for AppLovin MAX's banner view (com.applovin.mediation.ads.MaxAdView), which is not
 * served: a plain view; a load for a non-empty ad unit id fills, an empty id fails, on the main
 * thread; a tap on the filled view is the ad's click.
 * Each load is logged under the tag AppLovinMAX with the keys of its local extra parameters.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        Log.d("AppLovinMAX", "loadAd " + adUnitId + ", local extras " + localExtraParameters.keySet());
        MaxAdViewAdListener l = listener;
        StandInAd.post(() -> {
            if (l == null) return;
            if (TextUtils.isEmpty(adUnitId)) {
                l.onAdLoadFailed(adUnitId, StandInAd.error("No ad unit id"));
            } else {
                StandInAd ad = new StandInAd(adUnitId, adFormat);
                setOnClickListener(v -> l.onAdClicked(ad));
                l.onAdLoaded(ad);
            }
        });
    }
}
