/*
 * Starts the Audience Network SDK and reports the outcome through the status and listener helpers
 * of the MkAdSdkInitializer base class. If the SDK is already marked initialized, init answers at
 * once. While a start is in progress, it caches the listener and reports initializing. Otherwise
 * it starts initialization after a 2000 ms pause on a worker thread and finishes on the UI thread.
 * The static sdkInited flag stops a second start: it is set when a start begins or when waiting on
 * a mediation SDK starts, and cleared on each failure path so a later init can try again.
 */
package com.common.android.mkfanadapter;

import android.app.Activity;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public class MkFanAdSdkInitializer extends MkAdSdkInitializer {
    private final static String TAG = "MkFanAdSdkInitializer";

    protected static boolean sdkInited = false;

    /**
     * Created lazily by getInstance; destory clears it, but the static sdkInited keeps its value
     * across instances.
     */
    private static MkFanAdSdkInitializer instance;

    public static MkFanAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkFanAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkFanAdSdkInitializer();
                }
            }
        }

        return instance;
    }

    public static void destory() {
        instance = null;
    }

    public void init(Activity activity, SDKInitializeListener listener) {
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
            return;
        } else {
            // Cached before the in-progress check, so the listener is kept even when this call
            // returns early.
            cacheSDKInitializeListeners(listener);
            if (isSdkInitializing(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitializing();
                }
                return;
            } else {

                // Reached when sdkInited is already set, for example by
                // startWaitingAdMediationSDKInit, while the base class reports neither initialized
                // nor initializing; the listener stays cached and no second start is made.
                if (sdkInited) {
                    return;
                }
                sdkInited = true;
                initializationStatus.put(getSDKName(), 1);

                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    try {
                        Thread.sleep(2000);

                        BaseApplication.runOnUiThread(() -> {
                            // If the SDK is already initialized by another path, success is
                            // reported without building init settings.
                            if (!AudienceNetworkAds.isInitialized(activity)) {
                                if (com.facebook.ads.BuildConfig.DEBUG) {
                                    AdSettings.turnOnSDKDebugger(activity);
                                }
                                // Initialize the Audience Network SDK
                                AudienceNetworkAds
                                        .buildInitSettings(activity)
                                        .withInitListener(results -> {
                                            if (results.isSuccess()) {
                                                getInstance().doSDKInitializeSuccess(getSDKName());
                                            } else {
                                                // Clearing the guard on failure lets the next init
                                                // start a fresh attempt.
                                                sdkInited = false;
                                                getInstance().doSDKInitializeFail(getSDKName(), results.getMessage());
                                            }
                                        })
                                        .initialize();
                            } else {
                                getInstance().doSDKInitializeSuccess(getSDKName());
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted pause is handled like a failed initialization: the guard
                        // is cleared and failure reported.
                        sdkInited = false;
                        getInstance().doSDKInitializeFail(getSDKName(), e.getMessage());
                    }
                });
            }
        }


    }

    @Override
    public String getSDKName() {
        return "FAN-";
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {

        // Success is reported only if a main activity exists and the SDK already reports
        // initialized. Otherwise the requests cached meanwhile fail, and the guard is cleared so a
        // later init can start it.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null && AudienceNetworkAds.isInitialized(activity)) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
            getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
        }
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        return activity != null && AudienceNetworkAds.isInitialized(activity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
