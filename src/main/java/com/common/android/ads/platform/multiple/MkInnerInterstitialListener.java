/*
 * Callback contract through which each SingleInterstitial passes its load, open, close and
 * leave-app outcomes up to the group that owns it.
 */
package com.common.android.ads.platform.multiple;

/**
 * How one full-screen ad unit reports to its group.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdLoaded(SingleInterstitial singleInterstitial);

    void onInterstitialAdOpened(SingleInterstitial singleInterstitial);

    /**
     * A failed open is reported apart from onInterstitialAdFailedToLoad and carries no message.
     */
    void onInterstitialAdOpenedFailed(SingleInterstitial singleInterstitial);

    void onInterstitialAdClosed(SingleInterstitial singleInterstitial);

    void onInterstitialAdFailedToLoad(SingleInterstitial singleInterstitial, String msg);

    void onInterstitialAdLeftApplication(SingleInterstitial singleInterstitial);
}
