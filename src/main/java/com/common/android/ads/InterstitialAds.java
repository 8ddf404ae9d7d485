/*
 * Keeps one lazily built wrapper over the MkMultipleInterstitials group, created on the first
 * getInstance and cleared by onDestroy after the group is torn down.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

/**
 * The interstitial format as AdsManager drives it.
 */
public class InterstitialAds extends BaseFullScreenAds {
    private static InterstitialAds instance;

    private InterstitialAds() {
        super(MkMultipleInterstitials.getInstance());
    }

    public static synchronized InterstitialAds getInstance() {
        if (instance == null) {
            instance = new InterstitialAds();
        }
        return instance;
    }

    /**
     * A repeat call finds no instance and does nothing.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
