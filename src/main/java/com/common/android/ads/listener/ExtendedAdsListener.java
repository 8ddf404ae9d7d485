package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * AdsListener with the ad object that raised each event, and the reward of a rewarded ad.
 */
public interface ExtendedAdsListener extends AdsListener {
    void onAdsLoadedWithInfo(AdType adsType, Object ad);

    void onAdsFailedWithInfo(AdType adsType, AdsErrorCode adsErrorCode, Object ad);

    void onAdsClickedWithInfo(AdType adsType, Object ad);

    void onAdsCollapsedWithInfo(AdType adsType, Object ad);

    void onAdsExpandedWithInfo(AdType adsType, Object ad);

    void onRewarded(String item, int amount, boolean skipped);
}
