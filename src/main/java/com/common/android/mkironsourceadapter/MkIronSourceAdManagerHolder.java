/*
 * Initializes the IronSource SDK once and forwards the main activity's resume and pause to it. The
 * singleton registers itself for application activity lifecycle callbacks when created, and
 * unregisters in destory. init registers the caller's listener. Only a call made while sdkInited
 * is false schedules setup: it waits 2000 ms on a pool thread, then on the UI thread sets the user
 * id, initializes IronSource with the app key and reports success.
 */
package com.common.android.mkironsourceadapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdManagerHolder;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

/**
 * IronSource Ads Manager.
 */
public class MkIronSourceAdManagerHolder extends MkAdManagerHolder implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MkIronSourceAdManagerHolder";
    /**
     * Set when initialization is scheduled, so later init calls only add listeners; it is cleared
     * only when the wait is interrupted.
     */
    protected static boolean sdkInited;
    private static MkIronSourceAdManagerHolder instance;

    /**
     * Creating the holder registers lifecycle callbacks on the application from
     * CustomActivityManager, so that application must be available before the first getInstance
     * call.
     */
    private MkIronSourceAdManagerHolder() {
        Application application = CustomActivityManager.getInstance().getApplication();
        application.registerActivityLifecycleCallbacks(this);
    }

    public static MkIronSourceAdManagerHolder getInstance() {
        if (instance == null) {
            synchronized (MkIronSourceAdManagerHolder.class) {
                if (instance == null) {
                    instance = new MkIronSourceAdManagerHolder();
                }
            }
        }
        return instance;

    }

    /**
     * Unregisters the lifecycle callbacks before dropping the singleton, so the old instance stops
     * receiving activity events; sdkInited is not reset.
     */
    public static void destory() {
        if (instance != null) {
            Application application = CustomActivityManager.getInstance().getApplication();
            application.unregisterActivityLifecycleCallbacks(instance);
            instance = null;
        }
    }

    /**
     * You need initialization before loading ads. The ads do not need to
     * initialize multiple times.
     *
     * @param appKey IronSource Ads App Key
     */
    public static void init(final Activity activity, final String appKey, final SDKInitializeListener listener) {
        // Only the app key is checked; an empty one throws before any listener is registered.
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("IronSource Ads SDK initialize need app id  and zoneId");
        }
        getInstance().addSDKInitializeListener(listener);
        if (!sdkInited) {
            sdkInited = true;
            BaseInternalManager.getInstance().getThreadPool().execute(()->{
                try {
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(()->{
                        // Validate Integration
                        if (AppUtils.isDebug()) {
                            // Integration validation runs only when AppUtils.isDebug() is true.
                            IntegrationHelper.validateIntegration(activity);
                        }

                        // The advertiser id is set as the IronSource user id before init is
                        // called.
                        IronSource.setUserId(IronSource.getAdvertiserId(activity));
                        IronSource.init(activity, appKey);
                        IronSource.shouldTrackNetworkState(activity, true);

                        // Success is reported after these calls return; the only failure path in
                        // this method is an interrupted wait.
                        getInstance().doSDKInitializeSuccess();
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sdkInited = false;
                    getInstance().doSDKInitializeFail(e.getMessage());
                }
            });
        }
    }

    /**
     * IronSource gets resume and pause only for the main activity; events from other activities
     * are ignored, as are all the other lifecycle events below.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == mainActivity)  {
            IronSource.onResume(activity);
            TLog.d(TAG, "IronSource resume");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Activity mainActivity = CustomActivityManager.getInstance().getMainActivity();
        if (activity == mainActivity)  {
            IronSource.onPause(activity);
            TLog.d(TAG, "IronSource paused");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityStopped(Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
