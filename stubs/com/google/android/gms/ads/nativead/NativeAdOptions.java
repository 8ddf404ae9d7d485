/*
 * Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.nativead), which is
 * not served: takes the video options of a native ad request and keeps nothing.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
