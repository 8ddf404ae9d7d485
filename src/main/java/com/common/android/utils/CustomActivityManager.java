package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the application, the top, last paused and main activities, and a counter of started
 * activities. The app's own activities (from its manifest) tell a return from another in-app
 * screen (an ad, billing or a web view) apart from a return from the background.
 */
public class CustomActivityManager {
    private static final String TAG = "CustomActivityManager";
    private static volatile CustomActivityManager instance;

    private Application application;
    private Context filterContext;
    private WeakReference<Activity> topActivity;
    private WeakReference<Activity> pausedActivity;
    private WeakReference<Activity> mainActivity;
    private final Set<String> inAppActivities = new HashSet<>();
    private String launcherActivity;
    private int activityCounter = 0;
    private boolean willIgnoreResume = false;

    public static CustomActivityManager getInstance() {
        if (instance == null) {
            synchronized (CustomActivityManager.class) {
                if (instance == null) {
                    instance = new CustomActivityManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        if (application != null) {
            return application.getApplicationContext();
        }
        if (filterContext != null) {
            return filterContext;
        }
        Activity top = getTopActivity();
        return top != null ? top.getApplicationContext() : null;
    }

    /**
     * Records the class names of the activities the app declares and the launcher activity, which
     * becomes the main activity when it is created.
     */
    public void filterAllInAppActivities(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Application) {
            application = (Application) context;
        }
        filterContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activityInfo : info.activities) {
                    inAppActivities.add(activityInfo.name);
                }
            }
            Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch != null ? launch.getComponent() : null;
            if (component != null) {
                launcherActivity = component.getClassName();
            }
        } catch (Exception e) {
            TLog.e(TAG, "filterAllInAppActivities: ", e);
        }
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
        if (activity != null && activity.getClass().getName().equals(launcherActivity)) {
            mainActivity = new WeakReference<>(activity);
        }
    }

    public Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }

    public void setPausedActivity(Activity activity) {
        pausedActivity = new WeakReference<>(activity);
    }

    public Activity getMainActivity() {
        return mainActivity != null ? mainActivity.get() : null;
    }

    public boolean isMainActivity(Activity activity) {
        return activity != null && activity == getMainActivity();
    }

    public synchronized void addActivityCounter() {
        activityCounter++;
    }

    public synchronized void releaseActivityCounter() {
        if (activityCounter > 0) {
            activityCounter--;
        }
    }

    public synchronized boolean isAppBackground() {
        return activityCounter == 0;
    }

    /**
     * True when the activity resumes after another of the app's own activities was paused, i.e.
     * the user came back from an in-app screen rather than from the background.
     */
    public boolean resumeFromInAppActivity(Activity activity) {
        Activity paused = pausedActivity != null ? pausedActivity.get() : null;
        return paused != null && paused != activity && inAppActivities.contains(paused.getClass().getName());
    }

    public void setWillIgnoreResumeFlag(boolean ignore) {
        willIgnoreResume = ignore;
    }

    public boolean isIgnoreResume() {
        return willIgnoreResume;
    }
}
