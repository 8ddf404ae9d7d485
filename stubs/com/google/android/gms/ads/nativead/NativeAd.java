/*
 * Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead), which is not
 * served: the texts of a native ad, and the impression and click that NativeAdView reports for it.
 * AdLoader makes them.
 */
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract boolean recordImpression(Bundle impressionData);

    public abstract void performClick(Bundle clickData);

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
