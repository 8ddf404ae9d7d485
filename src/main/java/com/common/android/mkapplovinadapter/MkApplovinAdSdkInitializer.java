/*
 * Singleton that starts the AppLovin SDK at most once and reports the result to listeners cached
 * through the MkAdSdkInitializer base class. A call to init returns success at once if the SDK is
 * ready. Otherwise it caches the listener and, unless a start is already running or guarded,
 * begins one on a background thread. startWaitingAdMediationSDKInit and
 * endWaitingAdMediationSDKInit let a start run elsewhere: the first sets the guard and pre-creates
 * the SDK, and the second reports success or failure depending on whether it finished.
 */
package com.common.android.mkapplovinadapter;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;

public class MkApplovinAdSdkInitializer extends MkAdSdkInitializer {
    private static final String TAG = "MkApplovinAdSdkInitializer";

    private static MkApplovinAdSdkInitializer instance;
    public static MkApplovinAdSdkInitializer getInstance(){
        if(instance == null){
            synchronized (MkApplovinAdSdkInitializer.class){
                if(instance == null){
                    instance = new MkApplovinAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the singleton; the static sdkInited guard keeps its value for the next instance.
     */
    public static void destory(){
        instance = null;
    }

    /**
     * Static guard so the SDK start runs only once. It is also set when
     * startWaitingAdMediationSDKInit takes over, and cleared again by endWaitingAdMediationSDKInit
     * when the SDK is still not initialized, or by a failed start, so init can retry.
     */
    protected static boolean sdkInited;

    public void init(Activity activity, SDKInitializeListener initializeListener){
        if(isSdkInitialized(getSDKName())){
            if(initializeListener != null)initializeListener.onSDKInitSuccess();
        }else{
            // The listener is cached before the early returns, so a caller that arrives during a
            // start still hears the result later.
            cacheSDKInitializeListeners(initializeListener);

            if(isSdkInitializing(getSDKName())){
                if(initializeListener != null)initializeListener.onSDKInitializing();
                return;
            }

            // Covers the case where a start was claimed by startWaitingAdMediationSDKInit or an
            // earlier init before the status showed it as initializing.
            if(sdkInited){//already called
                return;
            }
            sdkInited = true;
            //setup initializing flag
            initializationStatus.put(getSDKName(), 1);

            BaseInternalManager.getInstance().runOnNewSubThread(()-> {
                try {
                    // Waits 500 ms before set-up. If the thread is interrupted, the guard is
                    // cleared and a failure is reported, so a later init can try again.
                    Thread.sleep(500);
                    AdDFF.getInstance().setTargetForChildrenFor3rdPartySdks();

                    ArrayList<String> groupedAdUnitIds = null;
                    // Grouped ad unit ids are looked up by the SDK name "APPLOVIN-". When an entry
                    // exists, the SDK is told which units to prepare during initialization.
                    if(BaseApplication.groupedAdUnitIdMap !=null)groupedAdUnitIds = BaseApplication.groupedAdUnitIdMap.get(getSDKName());
                    if (groupedAdUnitIds != null) {
                        TLog.w("getAdsIds(from list)",groupedAdUnitIds.toString());
                        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
                        settings.setInitializationAdUnitIds(groupedAdUnitIds);
                        AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
                        //一定要设置AppLovinMediationProvider
                        sdk.setMediationProvider("max");
                        sdk.initializeSdk(configuration -> doSDKInitializeSuccess(getInstance().getSDKName()));
                    } else {
                        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                        //一定要设置AppLovinMediationProvider
                        sdk.setMediationProvider("max");
                        AppLovinSdk.initializeSdk(activity, configuration -> doSDKInitializeSuccess( getInstance().getSDKName()));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    sdkInited = false;
                    doSDKInitializeFail(getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public String getSDKName() {
        return "APPLOVIN-";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Claims the guard so that init calls made while waiting only cache their listeners.
        sdkInited = true;

        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        // Reports success only if the SDK finished initializing while waiting. Otherwise the
        // requests cached meanwhile fail, and the guard is cleared so a normal init can start.
        if(activity != null && AppLovinSdk.getInstance(activity).isInitialized()){
            MkApplovinAdSdkInitializer.getInstance().doSDKInitializeSuccess(getSDKName());
        }else{
            sdkInited = false;
            MkApplovinAdSdkInitializer.getInstance().doSDKInitializeFail(getSDKName(), "Mediation SDK not initialized");
        }
    }

    @Override
    protected boolean isMediationSDKInitialized() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        return context != null && AppLovinSdk.getInstance(context).isInitialized();
    }

    /**
     * Per-instance flag, so a new instance made after destory can pre-create again.
     */
    boolean bPreCreated = false;
    @Override
    public void onPreCreated() {
        if(!bPreCreated){
            bPreCreated = true;
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if(activity != null){
                AppLovinSdk.getInstance(activity).initializeSdk();
            }
        }
    }
}
