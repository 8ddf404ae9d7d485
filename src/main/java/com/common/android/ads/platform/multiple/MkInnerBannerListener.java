package com.common.android.ads.platform.multiple;

/**
 * How one banner unit reports to the group that rotates it.
 */
public interface MkInnerBannerListener {
    void onBannerAdLoaded(SingleBanner banner);

    void onBannerAdFailedToLoad(SingleBanner banner, String errCode);

    void onBannerAdOpened(SingleBanner banner);

    void onBannerAdClosed(SingleBanner banner);

    void onBannerAdLeftApplication(SingleBanner banner);

    void onBannerAdClicked(SingleBanner banner);
}
