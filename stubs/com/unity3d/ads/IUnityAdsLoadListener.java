/*
 * Stand-in for Unity Ads' load listener (com.unity3d.ads.IUnityAdsLoadListener), which is not
 * served.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
