/*
 * Stand-in for Fyber's reward listener
 * (com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener), which is not served.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
