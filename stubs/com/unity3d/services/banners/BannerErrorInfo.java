/*
 * Stand-in for Unity Ads' banner error (com.unity3d.services.banners.BannerErrorInfo), which is
 * not served.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
