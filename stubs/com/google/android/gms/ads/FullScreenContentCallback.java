/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads), which is
 * not served: the events of a shown full-screen ad, each a no-op until overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
