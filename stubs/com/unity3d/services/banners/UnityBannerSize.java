/*
 * Stand-in for Unity Ads' banner size (com.unity3d.services.banners.UnityBannerSize), which is not
 * served.
 */
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
