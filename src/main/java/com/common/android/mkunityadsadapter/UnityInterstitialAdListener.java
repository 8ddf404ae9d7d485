package com.common.android.mkunityadsadapter;

import com.unity3d.ads.UnityAds;

/**
 * One Unity Ads placement's share of the SDK-wide listener; UnityAdManagerHolder hands each
 * callback to the listener whose placement id matches.
 */
public interface UnityInterstitialAdListener {
    String getPlacementId();

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsClick(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState state);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);
}
