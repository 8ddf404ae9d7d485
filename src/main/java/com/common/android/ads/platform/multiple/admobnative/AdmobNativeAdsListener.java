package com.common.android.ads.platform.multiple.admobnative;

/**
 * What AdmobNativeInterstitialActivity reports about the native ad it shows, by ad unit id.
 */
public interface AdmobNativeAdsListener {
    void onAdmobNativeAdsImpression(String id);

    void onAdmobNatvieAdsClose(String id);
}
