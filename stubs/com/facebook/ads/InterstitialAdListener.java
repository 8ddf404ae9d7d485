/*
 * Stand-in for Meta Audience Network's interstitial listener
 * (com.facebook.ads.InterstitialAdListener), which is not served.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
