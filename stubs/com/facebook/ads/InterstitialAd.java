/*
 * Stand-in for Meta Audience Network's interstitial (com.facebook.ads.InterstitialAd), which is
 * not served: show reports the impression, displayed, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Draws nothing; show fires impression, displayed and dismissed back to back, whereas Meta's SDK
 * reports dismissed only when the user closes the ad.
 */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public class InterstitialLoadAdConfigBuilder {
        private InterstitialAdListener adListener;

        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            adListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener adListener;

        InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.adListener);
    }

    @Override
    void onShown(InterstitialAdListener listener) {
        listener.onLoggingImpression(this);
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
