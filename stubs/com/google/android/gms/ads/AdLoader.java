/*
 * Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms.ads), which is not served. It
 * answers on the main thread: a custom-format ad when one is asked for and StandIn's asset file
 * lists the ad unit (its text assets are the unit's entries there); else a native ad when one is
 * asked for and the unit id is not empty (headline, body, call_to_action and click_url from the
 * same file if it lists the unit, else the unit id as headline); else no fill. After the ad, the
 * AdListener hears onAdLoaded. A native ad's click opens its click_url, if any.
 */
package com.google.android.gms.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Collections;
import java.util.Map;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        StandIn.post(() -> {
            Map<String, String> assets = StandIn.assets(builder.adUnitId);
            if (builder.customFormatListener != null && assets != null) {
                builder.customFormatListener.onCustomFormatAdLoaded(new CustomFormatAd(assets));
            } else if (builder.nativeListener != null && !TextUtils.isEmpty(builder.adUnitId)) {
                builder.nativeListener.onNativeAdLoaded(new StandInNativeAd(builder.context, builder.adUnitId,
                        assets == null ? Collections.<String, String>emptyMap() : assets, builder.adListener));
            } else {
                if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(StandIn.noFill(builder.adUnitId));
                }
                return;
            }
            if (builder.adListener != null) {
                builder.adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customFormatListener = loadedListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static class CustomFormatAd implements NativeCustomFormatAd {
        private final Map<String, String> texts;

        CustomFormatAd(Map<String, String> texts) {
            this.texts = texts;
        }

        @Override
        public CharSequence getText(String assetName) {
            return texts.get(assetName);
        }

        @Override
        public void destroy() {
            // holds nothing but its texts
        }
    }

    private static class StandInNativeAd extends NativeAd {
        private final Context context;
        private final Map<String, String> assets;
        private final String headline;
        private AdListener listener;
        private boolean impressionRecorded = false;

        StandInNativeAd(Context context, String adUnitId, Map<String, String> assets, AdListener listener) {
            this.context = context;
            this.assets = assets;
            this.headline = assets.containsKey("headline") ? assets.get("headline") : adUnitId;
            this.listener = listener;
        }

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public String getBody() {
            return assets.get("body");
        }

        @Override
        public String getCallToAction() {
            return assets.get("call_to_action");
        }

        @Override
        public boolean recordImpression(Bundle impressionData) {
            if (!impressionRecorded && listener != null) {
                impressionRecorded = true;
                listener.onAdImpression();
            }
            return impressionRecorded;
        }

        @Override
        public void performClick(Bundle clickData) {
            if (listener != null) {
                listener.onAdClicked();
            }
            String clickUrl = assets.get("click_url");
            if (!TextUtils.isEmpty(clickUrl) && context != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    // nothing on this device opens the link
                }
            }
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }
}
