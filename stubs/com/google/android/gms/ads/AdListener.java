/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served: the
 * events of an AdLoader's ad, each a no-op until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
