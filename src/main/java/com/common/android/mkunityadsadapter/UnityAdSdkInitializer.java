/*
 * Starts the Unity Ads SDK at most once through UnityAds.initialize and reports the outcome to the
 * listeners cached by the MkAdSdkInitializer base. init() caches each listener first. It then
 * answers from the recorded status or from UnityAds.isInitialized(), or else starts initialization
 * behind the static sdkInited flag. startWaitingAdMediationSDKInit() sets that flag so init()
 * starts nothing while a mediation SDK brings Unity Ads up. endWaitingAdMediationSDKInit() later
 * settles the cached listeners from UnityAds.isInitialized().
 */
package com.common.android.mkunityadsadapter;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

/**
 * SDK单例初始化管理类
 */
public class UnityAdSdkInitializer extends MkAdSdkInitializer {
    private final static String TAG = UnityAdSdkInitializer.class.getSimpleName();
    private static UnityAdSdkInitializer instance = null;

    /**
     * Static, so it survives destory(); it is cleared only by an initialization failure or a
     * failed mediation wait.
     */
    protected static boolean sdkInited;

    public static UnityAdSdkInitializer getInstance() {
        if (null == instance) {
            synchronized (UnityAdSdkInitializer.class) {
                if (null == instance) {
                    instance = new UnityAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if(instance != null) {
            instance = null;
        }
    }

    public void init(Context context, String appId, final SDKInitializeListener listener) {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("UnityAds SDK need app id to initialize");
        }
        TLog.d(TAG,"CALL---------UNITY-------",(listener == null ? "listener is null" : listener.toString()));

        // Caching comes before every check, so the listener is cached even when it is answered
        // immediately below.
        cacheSDKInitializeListeners(listener);
        if (isSdkInitialized(getSDKName())) {
            if (listener != null) {
                listener.onSDKInitSuccess();
            }
        } else {
            if (isSdkInitializing(getSDKName())) {
                if (listener != null) {
                    listener.onSDKInitializing();
                }
            } else if(UnityAds.isInitialized()) {
                if (listener != null) {
                    listener.onSDKInitSuccess();
                }
            } else {
                if (!sdkInited) {                                  // SDK还没初始化，避免重复调用初始化
                    sdkInited = true;
                    initializationStatus.put(getSDKName(), 1);

                    TLog.d("UnityAds","SdkProperties.getCurrentInitializationState() ==",(SdkProperties.getCurrentInitializationState().ordinal()));

                    // If Unity Ads is already mid-initialization, nothing is started and no
                    // callback is registered here. sdkInited still stays true, so later init()
                    // calls also start nothing until a failure path clears it.
                    if (SdkProperties.getCurrentInitializationState() != SdkProperties.InitializationState.INITIALIZING) {
                        UnityAds.initialize(context, appId, false, new IUnityAdsInitializationListener() {
                            @Override
                            public void onInitializationComplete() {
                                TLog.d(TAG, "doSDKInitializeSuccess FROM " + "onInitializationComplete");

                                // The result goes to whatever getInstance() returns when the
                                // callback fires, which is a fresh instance if destory() ran in
                                // between.
                                UnityAdSdkInitializer.getInstance().doSDKInitializeSuccess(UnityAdSdkInitializer.getInstance().getSDKName());

                            }

                            @Override
                            public void onInitializationFailed(final UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                                // Cleared before reporting, so a listener that retries from its
                                // failure callback can start over.
                                sdkInited = false;
                                UnityAdSdkInitializer.getInstance().doSDKInitializeFail(UnityAdSdkInitializer.getInstance().getSDKName(), unityAdsInitializationError.toString());
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public String getSDKName() {
        return "UNITY-";
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        if (UnityAds.isInitialized()) {   //SDK初始化成功
            TLog.d(TAG, "doSDKInitializeSuccess FROM " + "endWaitingAdMediationSDKInit");
            UnityAdSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
        } else {
            // The requests cached meanwhile fail; a later init() starts the SDK.
            sdkInited = false;
            UnityAdSdkInitializer.getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
        }
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        return UnityAds.isInitialized();
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Seven distinct int event codes, numbered 1 to 7 in declaration order.
     */
    public static final int UnityAdsReady = 1;

    public static final int UnityAdsNotReady = 2;

    public static final int UnityAdsStartOrShow = 3;

    public static final int UnityAdsClick = 4;

    public static final int UnityAdsPlacementStateChanged = 5;

    public static final int UnityAdsFinish = 6;

    public static final int UnityBannerHide = 7;

}
