/*
 * Stand-in for Google Mobile Ads' NativeCustomFormatAd (com.google.android.gms.ads.nativead), which
 * is not served: an Ad Manager custom-format ad, read through its text assets.
 */
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {
    CharSequence getText(String assetName);

    void destroy();

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
