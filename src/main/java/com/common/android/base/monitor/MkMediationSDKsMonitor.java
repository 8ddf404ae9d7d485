/*
 * Tracks the startup of several ad mediation SDKs and stops waiting on them after a fixed timeout.
 * For each SDK name, setup reads an initializer class name from app meta-data, creates an instance
 * by reflection, marks it with status 1 and stores it in a concurrent map. If any initializer was
 * created, a task repeating every 500 ms on the shared scheduled pool polls them. Each tick
 * refreshes every initializer's status, keeps waiting on those at 1 and ends the wait once for
 * those at 2. The task stops when all reach 2, or after 20 s, when the rest are force-ended.
 * initSpecifiedAdsSDK uses the same lookup but initializes SDKs directly, without monitoring.
 */
package com.common.android.base.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MkMediationSDKsMonitor {
    private static MkMediationSDKsMonitor instance;
    private static final String TAG = "MkMediationSDKsMonitor";
    /**
     * Filled only by setup, which clears it first, so a second setup call replaces the monitored
     * set rather than adding to it.
     */
    private Map<String, MkBaseMediationSDKInitUtil> mMediationSDKInitializerMap = new ConcurrentHashMap<>();
    /**
     * Non-null while a monitor task is scheduled; startMonitorTimer checks it to avoid starting a
     * second task, and endMonitorTimer clears it.
     */
    private ScheduledFuture<?> mScheduledFuture;
    private static final long TIME_OUT = 20000;//20s
    /**
     * Elapsed milliseconds counted by the timer task, raised by 500 on each tick.
     */
    private long mTimerCounter = 0;

    private MkMediationSDKsMonitor() {
    }

    public static MkMediationSDKsMonitor getInstance() {
        if (instance == null) {
            synchronized (MkMediationSDKsMonitor.class) {
                if (instance == null) {
                    instance = new MkMediationSDKsMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Initializers created here call initSDK at once and are not added to the monitor map, so they
     * get no timeout handling; a name with no meta-data entry, or whose class cannot be loaded, is
     * skipped.
     */
    public void initSpecifiedAdsSDK(String... sdkNames) {
        if (sdkNames != null) {
            Context context = CustomActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                for (String sdkName : sdkNames) {
                    // The meta-data key is the SDK name plus a suffix, so the name "Foo" is looked
                    // up as "FooInitializerClassName".
                    String initClassName = AppUtils.getStringMetaData(context, sdkName + "InitializerClassName");
                    if (!TextUtils.isEmpty(initClassName)) {
                        Class<?> clazz;
                        try {
                            clazz = Class.forName(initClassName);
                            MkBaseMediationSDKInitUtil mediationSDKInitUtil = (MkBaseMediationSDKInitUtil) clazz.newInstance();
                            mediationSDKInitUtil.setKey(sdkName);
                            mediationSDKInitUtil.initSDK();
                        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no application context is available yet; sdkNames is iterated directly, so
     * it must not be null.
     */
    public void setup(List<String> sdkNames) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            mMediationSDKInitializerMap.clear();
            for (String sdkName : sdkNames) {
                String initClassName = AppUtils.getStringMetaData(context, sdkName + "InitializerClassName");
                if (!TextUtils.isEmpty(initClassName)) {
                    Class<?> clazz;
                    try {
                        clazz = Class.forName(initClassName);
                        MkBaseMediationSDKInitUtil mediationSDKInitUtil = (MkBaseMediationSDKInitUtil) clazz.newInstance();
                        mediationSDKInitUtil.setKey(sdkName);
                        mediationSDKInitUtil.initAdNetworkExtraBundle();
                        // Every registered initializer starts at status 1, which
                        // checkMediationSDKsInitializeStatus treats as still waiting.
                        mediationSDKInitUtil.setSDKInitializerStatus(1);
                        mMediationSDKInitializerMap.put(sdkName, mediationSDKInitUtil);
                    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mMediationSDKInitializerMap.size() > 0) {
                startMonitorTimer();
            }

        }
    }

    /**
     * Only one timer runs at a time. The first tick is immediate, then one every 500 ms; each new
     * timer counts from zero, so 40 ticks reach TIME_OUT.
     */
    private void startMonitorTimer() {
        if (mScheduledFuture == null) {
            mTimerCounter = 0;
            mScheduledFuture = BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    TLog.d(TAG, "Monitor timer is running....");
                    // Runs before the counter and status check, so on the tick that cancels the
                    // timer, checkMediationSDKsInitializeStatus still runs once more (unless that
                    // tick also times out) and delivers endWaitingAdMediationSDKInit to
                    // initializers that just reached 2.
                    tryEndMonitorTimer();
                    mTimerCounter += 500;
                    // On timeout the task is cancelled before the force-end, so no later tick
                    // polls the initializers again.
                    if (isTimeout()) {
                        TLog.d(TAG, "TIME OUT....");
                        endMonitorTimer();
                        forceEndMediationSDKsInitialize();
                    } else {
                        checkMediationSDKsInitializeStatus();
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    private void checkMediationSDKsInitializeStatus() {
        Set<String> keySet = mMediationSDKInitializerMap.keySet();
        for (String key : keySet) {
            MkBaseMediationSDKInitUtil mediationSDKInitUtil = mMediationSDKInitializerMap.get(key);
            if (mediationSDKInitUtil != null) {
                mediationSDKInitUtil.checkMediationSDKInitializerStatus();
                TLog.d(TAG, mediationSDKInitUtil.getKey(), ": check MediationSDKsInitializeStatus: ", mediationSDKInitUtil.getInitializeStatus());
                // waitingAdMediationSDKInit is called on every tick for as long as the status
                // stays 1, not only once.
                if (mediationSDKInitUtil.getInitializeStatus() == 1) {
                    mediationSDKInitUtil.waitingAdMediationSDKInit();
                }
                // hasFinishedWaiting and finishWaiting limit this end-of-wait call to once per
                // initializer, even though status 2 persists across ticks.
                if (mediationSDKInitUtil.getInitializeStatus() == 2 && !mediationSDKInitUtil.hasFinishedWaiting()) {
                    mediationSDKInitUtil.endWaitingAdMediationSDKInit();
                    mediationSDKInitUtil.finishWaiting();
                }
            }
        }
    }

    private void forceEndMediationSDKsInitialize() {
        Set<String> keySet = mMediationSDKInitializerMap.keySet();
        for (String key : keySet) {
            MkBaseMediationSDKInitUtil mediationSDKInitUtil = mMediationSDKInitializerMap.get(key);
            // Only initializers not yet at status 2 are forced; finishWaiting is not called on
            // this path.
            if (mediationSDKInitUtil != null && mediationSDKInitUtil.getInitializeStatus() != 2) {
                mediationSDKInitUtil.endWaitingAdMediationSDKInit();
                TLog.d(TAG, "Force to end forceEndMediationSDKsInitialize: ", mediationSDKInitUtil.getKey());
            }
        }
    }

    private boolean isAllMediationSDKInitialized() {
        Set<String> keySet = mMediationSDKInitializerMap.keySet();
        int hasInitializedSDKCount = 0;
        for (String key : keySet) {
            MkBaseMediationSDKInitUtil mediationSDKInitUtil = mMediationSDKInitializerMap.get(key);
            if (mediationSDKInitUtil != null && mediationSDKInitUtil.getInitializeStatus() == 2) {
                hasInitializedSDKCount++;
            }
        }
        // At least one success is required, so an empty map never counts as done; with 2 of 3
        // initializers at status 2 this returns false.
        return hasInitializedSDKCount > 0 && hasInitializedSDKCount == mMediationSDKInitializerMap.size();
    }

    private void tryEndMonitorTimer() {
        boolean allMediationSDKInitialized = isAllMediationSDKInitialized();
        TLog.d(TAG, "Try to end Monitor Timer:  All Mediation SDK Initialized ? ", allMediationSDKInitialized);
        if (allMediationSDKInitialized) {
            endMonitorTimer();
        }
    }

    private void endMonitorTimer() {
        if (mScheduledFuture != null) {
            TLog.d(TAG, "End Monitor Timer!");
            // cancel(false) lets a tick that is already running finish; clearing the field lets a
            // later setup start a new timer.
            mScheduledFuture.cancel(false);
            mScheduledFuture = null;
        }
    }

    private boolean isTimeout() {
        return mTimerCounter >= TIME_OUT;
    }

}
