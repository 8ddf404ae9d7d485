/*
 * Stand-in for AdColony's full-screen ad (com.adcolony.sdk.AdColonyInterstitial), which is not
 * served: show reports opened, then the reward to the app's reward listener, then closed, on the
 * main thread; an ad shows once.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) rewardListener.onReward(new AdColonyReward(true));
            listener.onClosed(this);
        });
        return true;
    }
}
