/*
 * Stand-in for Meta Audience Network's banner (com.facebook.ads.AdView), which is not served: a
 * plain RelativeLayout; a load for a non-empty placement id fills, an empty one fails, on the
 * main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;

    public class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    /**
     * The AdSize is ignored here, unlike the library's banner, which sizes itself from it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdListener listener = config.adListener;
        FullScreenAd.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                listener.onAdLoaded(this);
                // The impression is reported straight after the load, whether or not the view is
                // attached or seen; the library logs it only once the banner is viewed.
                listener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
    }
}
