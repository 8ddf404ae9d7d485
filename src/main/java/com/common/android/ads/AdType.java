package com.common.android.ads;

/**
 * Ad formats; each value equals AdsManager's AD_* flag, and is what the game receives as "ad_type".
 */
public enum AdType {
    AdTypeNone(0),
    AdTypeBannerAds(1),
    AdTypeRectAds(2),
    AdTypeInterstitialAds(4),
    AdTypeHouseInterstitialAds(8),
    AdTypeRewardedAds(16),
    AdTypeNativeAds(32);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
