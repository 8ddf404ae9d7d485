/*
 * Singleton that starts the Vungle SDK for every plugin request and passes the outcome to
 * listeners queued in the base class. init() reports success at once if the SDK is already up, or
 * reports that start-up is pending. Otherwise it queues the listener and, after a 2-second sleep
 * on a worker thread, calls VungleAds.init on the UI thread. The static sdkInited flag stops a
 * second start-up while one is under way or while a mediation layer is expected to do it. The
 * mediation wait hooks set that flag and later settle the queued listeners by checking
 * VungleAds.isInitialized().
 */
package com.common.android.mkvungleplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

public class MkVungleSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkVungleSdkInitializer";
    private static MkVungleSdkInitializer instance;

    /**
     * Static, so it outlives destory(). It is set when init starts or when mediation waiting
     * begins, and cleared when init fails or by endWaitingAdMediationSDKInit when the SDK is not
     * initialised.
     */
    protected static boolean sdkInited;//记录sdk是否已开始初始化

    /**
     * Lazily creates the single instance. After destory() the next call builds a new one, which
     * also resets bPreCreated.
     */
    public static MkVungleSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkVungleSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkVungleSdkInitializer();
                }
            }
        }

        return instance;
    }

    public static void destory() {
        instance = null;
    }

    public void init(final Context context, final String appId, final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException(new Throwable("Vungle sdk initialized failed, app id is necessary!!"));
        }
        // When the SDK is already initialised, the listener is answered directly and is not
        // queued.
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
        } else {
            //缓存listener，待sdk初始化完成后，统一通知！
            cacheSDKInitializeListeners(listener);

            // The listener was queued just above, so a caller told onSDKInitializing is still
            // notified when start-up ends.
            if (isSdkInitializing(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitializing();
                }
            } else if (!sdkInited) {
                // The flag and status entry are set synchronously, before the worker thread
                // sleeps. A second init() that arrives during the 2-second wait therefore does not
                // start another initialisation.
                sdkInited = true;
                initializationStatus.put(getSDKName(), 1);
                //延迟2秒后在UI线程进行sdk初始化
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    try {
                        Thread.sleep(2000);
                        BaseApplication.runOnUiThread(() -> VungleAds.init(context, appId, new InitializationListener() {
                            @Override
                            public void onSuccess() {
                                doSDKInitializeSuccess(getSDKName());
                            }

                            @Override
                            public void onError(VungleError vungleError) {
                                // Clearing the flag on failure lets a later init() call try again.
                                sdkInited = false;
                                doSDKInitializeFail(getSDKName(), vungleError.getMessage());
                            }
                        }));
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                        sdkInited = false;
                        doSDKInitializeFail(getSDKName(), ie.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public String getSDKName() {
        return "VUNGLE-";
    }

    @Override
    public void onPause() {
        //Empty
    }

    @Override
    public void onResume() {
        //Empty
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // With the flag set, init() only queues listeners and does not start the SDK itself until
        // endWaitingAdMediationSDKInit settles them.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        CustomActivityManager.getInstance().getMainActivity();

        // Reports success if the SDK was initialised in the meantime. Otherwise the requests cached
        // meanwhile fail, and the flag is cleared so the next init() call starts it.
        if (VungleAds.isInitialized()) {
            getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            sdkInited = false;
            getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
        }
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        return VungleAds.isInitialized();
    }

    /**
     * Instance field, so it resets whenever destory() causes a new instance to be built.
     * onPreCreated only flips it once per instance.
     */
    boolean bPreCreated = false;

    @Override
    public void onPreCreated() {
        if (bPreCreated) {
            return;
        }
        bPreCreated = true;
    }
}
