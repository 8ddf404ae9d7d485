/*
 * Stand-in for Meta Audience Network's rewarded video listener
 * (com.facebook.ads.RewardedVideoAdListener), which is not served.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
