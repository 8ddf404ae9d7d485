/*
 * Stand-in for AdColony's reward listener (com.adcolony.sdk.AdColonyRewardListener), which is not
 * served.
 */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
