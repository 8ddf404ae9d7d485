/*
 * Stand-in for Vungle's rewarded listener (com.vungle.ads.RewardedAdListener), which is not served.
 */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
