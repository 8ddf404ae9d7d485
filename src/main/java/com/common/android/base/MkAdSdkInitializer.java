package com.common.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.utils.CustomActivityManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the per-network SDK initializers. Each network's singleton starts its SDK once and tells
 * the listeners that wait for it; the monitor makes further instances by reflection to hold and
 * release the start while AdMob mediation brings the network up. The status and the waiting
 * listeners are kept per SDK name, so the singleton and those instances share them.
 */
public abstract class MkAdSdkInitializer extends MkBaseMediationSDKInitUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * Absent = not started, 1 = initializing, 2 = initialized.
     */
    protected static final Map<String, Integer> initializationStatus = new ConcurrentHashMap<>();
    private static final Map<String, Set<SDKInitializeListener>> sdkInitializeListeners = new ConcurrentHashMap<>();

    protected MkAdSdkInitializer() {
        Application application = CustomActivityManager.getInstance().getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public abstract String getSDKName();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onPreCreated();

    public abstract void startWaitingAdMediationSDKInit();

    public boolean isSdkInitialized(String sdkName) {
        Integer status = initializationStatus.get(sdkName);
        return status != null && status == 2;
    }

    public boolean isSdkInitializing(String sdkName) {
        Integer status = initializationStatus.get(sdkName);
        return status != null && status == 1;
    }

    protected void cacheSDKInitializeListeners(SDKInitializeListener listener) {
        if (listener != null) {
            sdkInitializeListeners.computeIfAbsent(getSDKName(), k -> new CopyOnWriteArraySet<>()).add(listener);
        }
    }

    public void doSDKInitializeSuccess(String sdkName) {
        initializationStatus.put(sdkName, 2);
        for (SDKInitializeListener listener : takeListeners(sdkName)) {
            listener.onSDKInitSuccess();
        }
    }

    public void doSDKInitializeFail(String sdkName, String reason) {
        initializationStatus.remove(sdkName);
        for (SDKInitializeListener listener : takeListeners(sdkName)) {
            listener.onSDKInitError(reason);
        }
    }

    private static Set<SDKInitializeListener> takeListeners(String sdkName) {
        Set<SDKInitializeListener> listeners = sdkInitializeListeners.remove(sdkName);
        return listeners != null ? listeners : Collections.emptySet();
    }

    @Override
    public void initSDK() {
        onPreCreated();
    }

    @Override
    public void initAdNetworkExtraBundle() {
    }

    @Override
    public void handleExtraWork(Bundle extra) {
    }

    /**
     * Done once this initializer has reported success, or once the network's own SDK is up (started
     * by the AdMob mediation adapter, or by onPreCreated while waiting).
     */
    @Override
    public void checkMediationSDKInitializerStatus() {
        if (isSdkInitialized(getSDKName()) || isMediationSDKInitialized()) {
            setSDKInitializerStatus(2);
        }
    }

    /**
     * Whether the network's SDK says it is initialised; a network whose SDK cannot tell waits for
     * the monitor's time limit.
     */
    protected boolean isMediationSDKInitialized() {
        return false;
    }

    /**
     * The monitor calls this on every tick while waiting; starting a network's hold again changes nothing.
     */
    @Override
    public void waitingAdMediationSDKInit() {
        startWaitingAdMediationSDKInit();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (CustomActivityManager.getInstance().isMainActivity(activity)) {
            onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (CustomActivityManager.getInstance().isMainActivity(activity)) {
            onPause();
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
