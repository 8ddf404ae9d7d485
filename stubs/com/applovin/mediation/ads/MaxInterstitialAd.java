/*
 * Stand-in for AppLovin MAX's interstitial (com.applovin.mediation.ads.MaxInterstitialAd), which
 * is not served: a load for a non-empty ad unit id fills, an empty id fails; show reports
 * displayed, then hidden; callbacks on the main thread (StandInFullscreenAd).
 * Each load is logged under the tag AppLovinMAX with the keys of its local extra parameters.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends StandInFullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
