/*
 * Starts the Mintegral SDK at most once per process through MBridgeSDKManager and reports the
 * result to listeners cached by the MkAdSdkInitializer base. init() checks the keys and answers at
 * once when the SDK name is already recorded as initialized or initializing. Otherwise it records
 * status 1 for the name, waits two seconds on a sub thread, then makes the real call on the UI
 * thread. The static sdkInited flag guards against a second start: init() and
 * startWaitingAdMediationSDKInit() set it, and any failure clears it so the next init() retries.
 * endWaitingAdMediationSDKInit() settles the pending listeners from the manager's current state.
 */
package com.common.android.mkmintegralplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

/**
 * SDK单例初始化管理类
 */
public class MkMintegralSdkInitializer extends MkAdSdkInitializer {
    private final static String TAG = MkMintegralSdkInitializer.class.getSimpleName();
    /**
     * Lazily created singleton; destory() only nulls this reference.
     */
    private static MkMintegralSdkInitializer instance = null;

    /**
     * Static, so it outlives destory(): a new instance created afterwards still sees true and
     * starts nothing until a failure path clears it.
     */
    protected static boolean sdkInited;

    /**
     * Set once by onPreCreated() and never cleared within this class.
     */
    boolean bPreCreated = false;

    /**
     * Double-checked creation: the lock is taken only while instance is null.
     */
    public static MkMintegralSdkInitializer getInstance() {
        if (null == instance) {
            synchronized (MkMintegralSdkInitializer.class) {
                if (null == instance) {
                    instance = new MkMintegralSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        instance = null;
    }

    /**
     * Requires non-empty appId and appkey, otherwise throws. An already initialized SDK answers
     * at once without caching the listener. Otherwise the listener is cached and at most one
     * initialization is started.
     */
    public void init(Context context, String appId, String appkey, final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appkey)) {
            throw new RuntimeException(new Throwable("Mintegral sdk initialized failed, app id and app key are both necessary!!"));
        }
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
        } else {
            cacheSDKInitializeListeners(listener);
            if (isSdkInitializing(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitializing();
                }
            } else {
                // Kept apart from the status map: startWaitingAdMediationSDKInit() may already
                // have set this flag, and then the listener stays cached until
                // endWaitingAdMediationSDKInit() settles it.
                if (!sdkInited) {                                  // SDK还没初始化，避免重复调用初始化
                    sdkInited = true;
                    initializationStatus.put(getSDKName(), 1);
                    // The two-second wait runs on a fresh sub thread so the UI thread is never
                    // blocked; only the initialize call itself is posted back to the UI thread.
                    BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                        try {
                            // 延迟2秒后在主线程初始化
                            Thread.sleep(2000);
                            BaseApplication.runOnUiThread(() -> {
                                // MBridgeSDKManager takes the key before the id, the reverse of
                                // init()'s own parameter order.
                                MBridgeSDKManager.getInstance().initialize(context, appkey, appId, AppUtils.isDebug(), null, new MBridgeSDKManager.MBridgeSDKInitializeListener() {
                                    @Override
                                    public void onInitializeSuccess(String appKey, String appId) {
                                        doSDKInitializeSuccess(getSDKName());
                                    }

                                    @Override
                                    public void onInitializeFailure(String msg) {
                                        // The guard is cleared before reporting, so a listener
                                        // that retries from its failure callback can start a new
                                        // initialization.
                                        sdkInited = false;
                                        doSDKInitializeFail(getSDKName(), msg);
                                    }
                                });
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted sleep reports failure without calling initialize.
                            // sdkInited is cleared, so a later init() call retries.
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
        return "MINTEGRAL-";
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Stops init() from starting Mintegral itself while a mediation SDK is expected to bring
        // it up; listeners that arrive meanwhile are only cached.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Success needs both a main activity and a successful manager state; if either is missing,
        // the waiting listeners are failed.
        if (CustomActivityManager.getInstance().getMainActivity() != null) {
            if (MBridgeSDKManager.getInstance().getCurrentState() == MBridgeSDKManager.MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS) {   //SDK初始化成功
                MkMintegralSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
                return;
            }
        }
        // The requests cached meanwhile fail; a later init() starts the SDK.
        sdkInited = false;
        MkMintegralSdkInitializer.getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        return MBridgeSDKManager.getInstance().getCurrentState() == MBridgeSDKManager.MBridgeSDKInitializeState.SDK_STATE_INITIALIZE_SUCCESS;
    }

    @Override
    public void onPreCreated() {
        // Idempotent: only the first call sets the flag.
        if (bPreCreated) {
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
