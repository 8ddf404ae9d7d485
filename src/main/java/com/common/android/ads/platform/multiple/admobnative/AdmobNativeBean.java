package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded AdMob native ad, the ad unit it came from and who hears about its screen.
 */
public class AdmobNativeBean {
    private final String unitId;
    private final AdmobNativeAdsListener listener;
    private final NativeAd nativeAd;

    public AdmobNativeBean(String unitId, AdmobNativeAdsListener listener, NativeAd nativeAd) {
        this.unitId = unitId;
        this.listener = listener;
        this.nativeAd = nativeAd;
    }

    public String getUnitId() {
        return unitId;
    }

    public AdmobNativeAdsListener getListener() {
        return listener;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
