/*
 * Keeps one lazily built wrapper that forwards loading, showing and request control to the
 * MkMultipleBanners group fetched at construction, and turns placements into
 * FrameLayout.LayoutParams for it. Size, visibility and showing state come from the group's
 * current ad view, so with no view they give 0, a no-op or false.
 */
package com.common.android.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.base.application.BaseApplication;

/**
 * The banner format as AdsManager drives it: the rotating bottom banner of MkMultipleBanners,
 * with its placement on screen.
 */
public class BannerAds {
    /** setLayout positions: the bottom (the default) or the top of the screen, centred. */
    public static final int POSITION_BOTTOM = 0;
    public static final int POSITION_TOP = 1;

    private static BannerAds instance;
    public MkMultipleBanners mBanner = MkMultipleBanners.getInstance();
    private boolean inited = false;

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    /**
     * Synchronized with getInstance; the group is destroyed before the instance is cleared, and
     * the next getInstance fetches the group anew.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            instance.mBanner.destory();
            instance = null;
        }
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setDebugMode(boolean debug) {
        mBanner.setDebugMode(debug);
    }

    public void setAdsListener(AdsListener listener) {
        mBanner.setAdsListener(listener);
    }

    public void preload() {
        mBanner.preload();
    }

    public void show() {
        mBanner.show();
    }

    public void remove() {
        mBanner.remove();
    }

    public void interruptRequests() {
        mBanner.interruptRequests();
    }

    public void recoveryRequests() {
        mBanner.recoveryRequests();
    }

    /**
     * 0 with no ad view, and also before layout, since View.getWidth stays 0 until the view has
     * been laid out.
     */
    public int getAdViewWidth() {
        View view = mBanner.getAdView();
        return view != null ? view.getWidth() : 0;
    }

    public int getAdViewHeight() {
        View view = mBanner.getAdView();
        return view != null ? view.getHeight() : 0;
    }

    public void setRefreshInterval(int second) {
        mBanner.setRefreshInterval(second);
    }

    /**
     * Moves the banner to y pixels below the top of the screen.
     */
    public void setPositionVertical(int y) {
        setPosition(0, y);
    }

    /**
     * setPosition(20, 100) puts the full-width banner's left edge 20 px and its top edge 100 px
     * from the top-left corner.
     */
    public void setPosition(int x, int y) {
        FrameLayout.LayoutParams params = newLayoutParams(Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        mBanner.setLayout(params);
    }

    /**
     * Any value but POSITION_TOP means bottom, so setLayout(7) acts as POSITION_BOTTOM.
     */
    public void setLayout(int position) {
        mBanner.setLayout(newLayoutParams(Gravity.CENTER_HORIZONTAL
                | (position == POSITION_TOP ? Gravity.TOP : Gravity.BOTTOM)));
    }

    /**
     * With no view yet the call is dropped, not kept for a later ad; the change itself runs on the
     * UI thread.
     */
    public void setVisible(boolean visible) {
        View view = mBanner.getAdView();
        if (view != null) {
            BaseApplication.runOnUiThread(() -> view.setVisibility(visible ? View.VISIBLE : View.GONE));
        }
    }

    public boolean isShowing() {
        View view = mBanner.getAdView();
        return view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the current view's layout height so moving the banner doesn't resize it, using
     * WRAP_CONTENT when there is no view or layout yet.
     */
    private FrameLayout.LayoutParams newLayoutParams(int gravity) {
        View view = mBanner.getAdView();
        int height = view != null && view.getLayoutParams() != null
                ? view.getLayoutParams().height : FrameLayout.LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity);
    }
}
