/*
 * Stand-in for Meta Audience Network's rewarded video (com.facebook.ads.RewardedVideoAd), which is
 * not served: show reports the impression, completion (the reward), then closed.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * Plays no video; show fires impression, completion and closed back to back, whereas Meta's SDK
 * reports completion only after the video plays through.
 */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public class RewardedVideoLoadAdConfigBuilder {
        private RewardedVideoAdListener adListener;

        public RewardedVideoLoadAdConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            adListener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(adListener);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener adListener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoLoadAdConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.adListener);
    }

    @Override
    void onShown(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
