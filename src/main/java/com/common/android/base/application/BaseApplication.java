/*
 * Serves as the app's Application class: at startup it records the start time, installs MultiDex,
 * registers itself for the activity lifecycle callbacks that feed CustomActivityManager, starts
 * the ANR reporter and increments a persisted session count. Static helpers forward ANR watchdog
 * actions to a pluggable ReporterListener, keep a per-class registry of ad network extra bundles,
 * run work on the UI thread and log the time elapsed since start. Most state is static and shared
 * across the process. setReporterListener has to be called before onCreate runs initAnrWatchDog,
 * or the listener never receives OnInitReporterSDKs from startup.
 */
package com.common.android.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.common.android.base.MkAnrReporter;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "BaseApplication";
    public static ConcurrentHashMap<String, ArrayList<String>> groupedAdUnitIdMap;

    public interface ArcaReporterListener {
        void OnArcaReporter(Throwable t);

    }

    public interface ReporterListener {
        void OnInitReporterSDKs(Application application);

        void OnReleaseAnrWatchDog();

        void OnKeepRunningAnrWatchDog(boolean bKeepRunningAnrWatchDog);

        int OnInitState();
    }

    /**
     * One process-wide listener; setting a new one replaces the old, and each forwarding helper
     * below does nothing, or returns -1, while it is null.
     */
    private static ReporterListener mReporterListener;
    public static boolean isFullScreenAdShowing = false;

    public static ReporterListener getReporterListener() {
        return mReporterListener;
    }

    public static void setReporterListener(ReporterListener listener) {
        mReporterListener = listener;
    }

    public static void initAnrWatchDog(Application application) {
        if (null != getReporterListener()) {
            getReporterListener().OnInitReporterSDKs(application);
        }
    }

    public static void releaseAnrWatchDog() {
        if (null != getReporterListener()) {
            getReporterListener().OnReleaseAnrWatchDog();
        }
    }

    public static void keepRunningAnrWatchDog(boolean bKeepRunningAnrWatchDog) {
        if (null != getReporterListener()) {
            getReporterListener().OnKeepRunningAnrWatchDog(bKeepRunningAnrWatchDog);
        }
    }

    /**
     * Returns the state code reported by the listener, or -1 when no listener has been set.
     */
    public static int checkWatchDogState() {
        if (null != getReporterListener()) {
            return getReporterListener().OnInitState();
        }
        return -1;
    }

    public static Bundle mGameEventParamsWrapper;

    /**
     * Keyed by ad network class; addNetworkExtraBundle keeps the first bundle for each class, so a
     * later call for the same class is ignored rather than overwriting it.
     */
    private static final Map<Class<?>, Bundle> adNetworkExtraBundles = new HashMap<>();
    private static final Handler mHandler = new Handler();

    public static void addNetworkExtraBundle(Class<?> clazz, Bundle bundle) {
        if (!adNetworkExtraBundles.containsKey(clazz)) {
            adNetworkExtraBundles.put(clazz, bundle);
        }
    }

    /**
     * Returns the backing map itself, not a copy, so callers see later additions and can change
     * it.
     */
    public static Map<Class<?>, Bundle> getAdNetworkExtraBundles() {
        return adNetworkExtraBundles;
    }

    /**
     * Runs the task inline when already on the main thread; otherwise posts it to mHandler, so it
     * runs later and the caller does not wait for it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public static boolean bClickedFullScreenAd = false;

    public static long appStartTime = 0;

    public static long appSessionNum = 0;

    @Override
    public void onCreate() {
        TLog.d(TAG, "onCreate");
        // Taken before super.onCreate so that getTimeIntervalFromAppStart measures from the
        // earliest point of startup this class sees.
        appStartTime = System.currentTimeMillis();
        super.onCreate();
        AppUtils.syncIsDebug(this);
        registerActivityLifecycleCallbacks(this);
        CustomActivityManager.getInstance().filterAllInAppActivities(this);
        MkAnrReporter.getInstance().initReporter();
        // The listener is read now, so the reporter SDKs are only initialized if
        // setReporterListener was already called.
        initAnrWatchDog(BaseApplication.this);
        SharedPreferences preferences =getSharedPreferences("Local",MODE_PRIVATE);
        // The count survives restarts: a stored 4 becomes 5 and is written back; apply saves
        // asynchronously, but appSessionNum already holds the new value.
        appSessionNum = preferences.getLong("App_Session",0)+1;
        preferences.edit().putLong("App_Session",appSessionNum).apply();
    }

    @Override
    protected void attachBaseContext(Context base) {
        TLog.d(TAG, "attachBaseContext");
        // super.attachBaseContext must run first so that the base context exists when
        // MultiDex.install runs next.
        super.attachBaseContext(base);
        //加載MultiDex
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        TLog.d("TActivity", "onActivityCreated:", activity);
        CustomActivityManager.getInstance().setTopActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TLog.d("TActivity", "onActivityStarted:", activity);
        // Paired with releaseActivityCounter in onActivityStopped, so the counter tracks
        // activities that are between start and stop.
        CustomActivityManager.getInstance().addActivityCounter();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TLog.d("TActivity", "onActivityResumed:", activity);
        // The top activity is set on resume as well as on create, so returning to an earlier
        // activity makes it the top one again.
        CustomActivityManager.getInstance().setTopActivity(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        TLog.d("TActivity", "onActivityPaused:" + activity);
        CustomActivityManager.getInstance().setPausedActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TLog.d("TActivity", "onActivityStopped:" + activity);
        CustomActivityManager.getInstance().releaseActivityCounter();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * A missing key reads as false through Bundle.getBoolean, while any exception, such as a null
     * meta-data bundle, leaves the default true.
     */
    private boolean getBooleanMeta(String metaKey) {
        Boolean enabled = true;
        try {
            final Bundle data = AppUtils.getApplicationMetaData(this);
            enabled = data.getBoolean(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public boolean isEnableAdsSDK() {
        return getBooleanMeta("mk_ads_sdk_enabled");
    }

    public boolean isEnableAnalyticsSDK() {
        // The key names a deactivation flag, so the result is inverted: an absent key gives false
        // here, which reports analytics as enabled.
        return !getBooleanMeta("firebase_analytics_collection_deactivated");
    }

    public boolean isEnableCrashlyticsSDK() {
        return getBooleanMeta("firebase_crashlytics_collection_enabled");
    }

    public static long getTimeIntervalFromAppStart() {
        return (System.currentTimeMillis() - appStartTime);
    }

    public static void logTimelineWithInfo(String info) {
        if (info != null) {
            // Converts milliseconds to seconds, so 2500 ms after start logs 2.5 s; null info logs
            // nothing.
            TLog.i("TimeReview", info, ", time interval = ", getTimeIntervalFromAppStart() * 1.0f / 1000, " s");
        }
    }
}
