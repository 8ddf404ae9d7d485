/*
 * Stand-in for Vungle's interstitial (com.vungle.ads.InterstitialAd), which is not served.
 */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }
}
