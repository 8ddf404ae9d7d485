/*
 * Keeps one lazily built wrapper over the MkMultipleHouseInterstitials group; onDestroy tears that
 * group down and clears the wrapper, so the next getInstance builds a new one.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;

/**
 * The house (cross-promotion) interstitial format as AdsManager drives it.
 */
public class HouseInterstitialAds extends BaseFullScreenAds {
    private static HouseInterstitialAds instance;

    private HouseInterstitialAds() {
        super(MkMultipleHouseInterstitials.getInstance());
    }

    public static synchronized HouseInterstitialAds getInstance() {
        if (instance == null) {
            instance = new HouseInterstitialAds();
        }
        return instance;
    }

    /**
     * Synchronized with getInstance; a second call finds no instance and does nothing.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
