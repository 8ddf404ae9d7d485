package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Receives the events of every ad format: loaded, failed, clicked, closed (collapsed) and shown
 * (expanded).
 */
public interface AdsListener {
    void onAdsLoaded(AdType adsType);

    void onAdsFailed(AdType adsType, AdsErrorCode adsErrorCode);

    void onAdsClicked(AdType adsType);

    void onAdsCollapsed(AdType adsType);

    void onAdsExpanded(AdType adsType);
}
