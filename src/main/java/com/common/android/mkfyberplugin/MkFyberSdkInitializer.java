/*
 * Provides a singleton that starts the Fyber SDK at most once at a time and passes the outcome to
 * listeners through the MkAdSdkInitializer base methods. init answers at once when the SDK is
 * already initialized; otherwise it caches the listener. The first caller then marks the status,
 * waits two seconds on a background thread and calls InneractiveAdManager.initialize on the UI
 * thread. The static sdkInited flag blocks a second start and is cleared on failure so a later
 * init can retry. The two waiting methods let an outside mediation flow set sdkInited and then
 * settle cached listeners according to wasInitialized.
 */
package com.common.android.mkfyberplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class MkFyberSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = MkFyberSdkInitializer.class.getSimpleName();
    private static MkFyberSdkInitializer instance = null;
    /**
     * Static, so it survives destory clearing the instance, and a new instance will not start the
     * SDK again unless a failure reset the flag.
     */
    protected static boolean sdkInited = false;
    boolean bPreCreated = false;

    /**
     * Double-checked creation under the class lock ensures only one instance exists.
     */
    public static MkFyberSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkFyberSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkFyberSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        instance = null;
    }

    public void init(Context context, String appId, final SDKInitializeListener sdkInitializeListener) {
        // An empty app id is rejected even if the SDK is already initialized.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException(new Throwable("Fyber sdk initialized failed, app id is necessary!!"));
        }

        if (isSdkInitialized(getSDKName())) {
            if (sdkInitializeListener != null) {
                sdkInitializeListener.onSDKInitSuccess();
            }
        } else {
            // The listener is cached before the initializing check, so it also receives the final
            // success or failure.
            cacheSDKInitializeListeners(sdkInitializeListener);

            if (isSdkInitializing(getSDKName())) {
                if (sdkInitializeListener != null) {
                    sdkInitializeListener.onSDKInitializing();
                }
            } else {
                // If sdkInited is already true but the status is not initializing, as during a
                // mediation wait, the listener just stays cached until
                // endWaitingAdMediationSDKInit settles it.
                if (!MkFyberSdkInitializer.sdkInited) {
                    MkFyberSdkInitializer.sdkInited = true;
                    initializationStatus.put(getSDKName(), 1);
                    BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                        try {
                            //Delay 2s
                            Thread.sleep(2000);
                            BaseApplication.runOnUiThread(() -> {
                                // Only FyberInitStatus.SUCCESSFULLY counts as success; any other
                                // status clears sdkInited and fails every cached listener.
                                InneractiveAdManager.initialize(context, appId, initStatus -> {
                                    if (initStatus == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                                        //Initialized successfully
                                        doSDKInitializeSuccess(getSDKName());
                                    } else {
                                        //AdMediation SDK initialized exception
                                        sdkInited = false;
                                        doSDKInitializeFail(getSDKName(), "SDK InitStatus exception");
                                    }
                                });
                                // In debug builds, verbose SDK logging is enabled right after
                                // initialize is called.
                                if (AppUtils.isDebug()) {
                                    InneractiveAdManager.setLogLevel(Log.VERBOSE);
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted delay is treated as an initialization failure, and
                            // the flag is reset so a later init call can start again.
                            sdkInited = false;
                            doSDKInitializeFail(getSDKName(), e.getMessage());
                        }
                    });
                }
            }
        }
    }

    @Override
    public String getSDKName() {
        return "FYBER-";
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Setting the flag stops init from starting the SDK itself while the outside mediation
        // flow is expected to initialize it.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // If the SDK never came up, the requests cached meanwhile fail, and sdkInited is reset so a
        // later init() can start it itself.
        if (!InneractiveAdManager.wasInitialized()) {
            sdkInited = false;
            MkFyberSdkInitializer.getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
            return;
        }
        // Settles every listener cached during the wait with success, because the SDK reports that
        // it was initialized.
        MkFyberSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        return InneractiveAdManager.wasInitialized();
    }

    @Override
    public void onPreCreated(){
        // Repeat calls have no effect after the first.
        if (bPreCreated){
            return;
        }
        bPreCreated = true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
