/*
 * Base class for banner formats: subclasses supply loading, showing and layout, while the base
 * keeps the listener, debug flag, layout params, container and the id of the banner last shown.
 * Each instance registers one ActivityLifecycleCallbacks with the application at construction. It
 * passes resume, pause and destroy of banner-registered activities on to whatever
 * BannerViewLifecycleCallback a subclass has set; other activities and lifecycle events are
 * ignored.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

/**
 * Base for banner formats. It holds the listener, the layout and the view the banner is added to,
 * and forwards pause, resume and destroy of the activities registered for banners
 * (AdsManager.registerContextForBanner) to its BannerViewLifecycleCallback.
 */
public abstract class BaseBanner {

    /**
     * Set by a subclass through setBannerViewLifecycleCallback; it receives only activities for
     * which AppUtils.isContextRegisteredForBanner is true.
     */
    public interface BannerViewLifecycleCallback {
        void onBannerViewPause(Activity activity);

        void onBannerViewResume(Activity activity);

        void onBannerViewDestory(Activity activity);
    }

    protected boolean isDebug = false;
    protected AdsListener adsListener;
    private String currentAdId;
    protected FrameLayout.LayoutParams adViewLayoutParams;
    protected ViewGroup adViewContainer;
    private BannerViewLifecycleCallback bannerViewLifecycleCallback;

    /**
     * Created with the instance and registered in the constructor; the created, started, stopped
     * and save-state handlers are empty, so only three events reach the banner.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleForwarder = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The field is read once into a local, so a callback cleared between the null check
            // and the call cannot be invoked as null; with no callback set, the event is dropped.
            BannerViewLifecycleCallback callback = bannerViewLifecycleCallback;
            if (callback != null && AppUtils.isContextRegisteredForBanner(activity)) {
                callback.onBannerViewResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BannerViewLifecycleCallback callback = bannerViewLifecycleCallback;
            if (callback != null && AppUtils.isContextRegisteredForBanner(activity)) {
                callback.onBannerViewPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BannerViewLifecycleCallback callback = bannerViewLifecycleCallback;
            if (callback != null && AppUtils.isContextRegisteredForBanner(activity)) {
                callback.onBannerViewDestory(activity);
            }
        }
    };

    /**
     * When CustomActivityManager has no application, nothing is registered and this banner gets no
     * lifecycle forwarding.
     */
    protected BaseBanner() {
        registerActivityLifecycle(CustomActivityManager.getInstance().getApplication());
    }

    @Deprecated
    protected BaseBanner(Context context) {
        // Prefers the context's own application and falls back to CustomActivityManager's only
        // when the application context isn't an Application.
        Context appContext = context.getApplicationContext();
        registerActivityLifecycle(appContext instanceof Application
                ? (Application) appContext : CustomActivityManager.getInstance().getApplication());
    }

    private void registerActivityLifecycle(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(activityLifecycleForwarder);
        }
    }

    /**
     * May be set or replaced at any time; the forwarder reads the current value on each event.
     */
    protected void setBannerViewLifecycleCallback(BannerViewLifecycleCallback callback) {
        this.bannerViewLifecycleCallback = callback;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * The base holds no ad of its own, so nothing is loaded here; formats add their units.
     */
    public boolean isLoad() {
        return false;
    }

    /**
     * Not called by the base; each subclass decides when to build its units.
     */
    protected abstract void initBanner();

    public abstract void preload();

    public abstract void show();

    public abstract void destory();

    public abstract void remove();

    public abstract void setLayout(FrameLayout.LayoutParams layout);

    public abstract View getAdView();

    public abstract void recoveryRequests();

    public abstract void interruptRequests();

    /**
     * Only stores the flag; subclasses read isDebug.
     */
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    /**
     * The ad unit id of the banner shown last.
     */
    public String getCurrentAdId() {
        return currentAdId;
    }

    public void setCurrentAdId(String adId) {
        currentAdId = adId;
    }
}
