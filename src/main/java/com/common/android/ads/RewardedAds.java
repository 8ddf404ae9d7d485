/*
 * Keeps one lazily built wrapper over the MkMultipleRewards group; onDestroy destroys that group
 * and clears the wrapper, so a later getInstance starts over.
 */
package com.common.android.ads;

import com.common.android.ads.platform.multiple.MkMultipleRewards;

/**
 * The rewarded format as AdsManager drives it.
 */
public class RewardedAds extends BaseFullScreenAds {
    private static RewardedAds instance;

    private RewardedAds() {
        super(MkMultipleRewards.getInstance());
    }

    public static synchronized RewardedAds getInstance() {
        if (instance == null) {
            instance = new RewardedAds();
        }
        return instance;
    }

    /**
     * Does nothing when no instance exists.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.mInterstitial.onDestroy();
            instance = null;
        }
    }
}
