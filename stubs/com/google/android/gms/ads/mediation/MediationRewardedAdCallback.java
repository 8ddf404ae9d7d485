/*
 * Stand-in for Google Mobile Ads' mediated rewarded ad events
 * (com.google.android.gms.ads.mediation.MediationRewardedAdCallback), which are not served.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdFailedToShow(AdError adError);

    void reportAdClicked();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdClosed();
}
