/*
 * Stand-in for ironSource's banner view (com.ironsource.mediationsdk.IronSourceBannerLayout),
 * which is not served: a plain FrameLayout that IronSource.loadBanner fills.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void removeBannerListener() {
        bannerListener = null;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }
}
