/*
 * Stand-in for Unity Ads' init listener (com.unity3d.ads.IUnityAdsInitializationListener), which
 * is not served.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
