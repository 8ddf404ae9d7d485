/*
 * Stand-in for Vungle's banner (com.vungle.ads.BannerAd), which is not served: once loaded its
 * view is a plain View.
 */
package com.vungle.ads;

import android.content.Context;
import android.view.View;

public class BannerAd extends BaseAd {
    private View bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize adSize) {
        super(context, placementId);
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    @Override
    protected void onLoaded() {
        bannerView = new View(context);
    }

    public View getBannerView() {
        return bannerView;
    }
}
