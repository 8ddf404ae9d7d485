/*
 * Stand-in for Vungle's rewarded ad (com.vungle.ads.RewardedAd), which is not served.
 */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        adListener = listener;
    }
}
