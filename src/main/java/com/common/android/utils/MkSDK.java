/*
 * A singleton that configures and starts in-app billing, analytics, ads, remote configuration, the
 * more-games list and user data sync for an app running as native Android, Unity or Cocos2d-x. A
 * Builder creates the instance and records settings, and build() runs init(), which marks the SDK
 * initialized and runs initSDK: billing, analytics, network and data-sync flags, then the native
 * environment. preProcess(activity) comes later: after the privacy check it waits for app
 * directories and the network, then fetches remote configuration (Firebase, or a JSON download
 * when InternalInterfaceManager reports CN), falling back to cached or bundled values after 5
 * seconds, and may sign in anonymously to sync user data. Every configuration key passes through
 * initConfigs, which caches remote values or reads cached ones and then acts on the key. The
 * static instance and bSdkInited are shared by all callers, and destroy() clears only the flag.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdRemoteConfig;
import com.common.android.ads.AdsManager;
import com.common.android.ads.HouseInterstitialAds;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.auth.AuthListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.iap.AndroidIAPListener;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.AnalyticsListener;
import com.common.android.listener.FileLoadListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionJNI;
import com.common.android.system.SystemFunction;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import adsevent.AdsEventToggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import lombok.Getter;

/**
 * Also acts as the analytics listener for ads: setupAds registers this object on the interstitial,
 * house interstitial and rewarded ad objects, and both interfaces forward their events to
 * AnalyticsCenter.
 */
public class MkSDK implements AnalyticsListener, AdsAnalyticsListener {
    private static final String TAG = "MkSDK";

    @Getter
    private Application application = null;

    @Getter
    private int appPlatform = AppPlateform.ANDROID;

    /**
     * The default 32 is also the fallback of getPlatformCode and the only store code for which
     * initIAP creates the billing helper.
     */
    @Getter
    private int appStoreCode = 32;

    /**
     * -1 means unset; setupAds replaces it with 31 before passing it to AdsManager.setup.
     */
    @Getter
    private int adType = -1;

    /**
     * -1 means unset; initAnalytics replaces it with 64 before starting the analytics session.
     */
    @Getter
    private int analyticsType = -1;

    /**
     * Holds the application context whenever an Activity is passed in, so the SDK does not keep a
     * reference to that Activity.
     */
    private Context context;

    /**
     * Assigned by the constructor as soon as an MkSDK is created, and again by the static init
     * methods with the built object.
     */
    private static MkSDK instance;
    /**
     * Static, so it spans instances: init() sets it and destroy() clears it, and getInstance()
     * re-runs init() whenever it is false.
     */
    private static boolean bSdkInited = false;

    private boolean debugMode = false;
    private boolean IapAlphaTest = false;
    private boolean needRateUsDlg = false;
    private boolean checkNetwork = true;
    private boolean showCheckNetworkProgress = false;
    private boolean needDataSync = false;
    private boolean needIAP = true;
    private boolean needAds = true;
    private boolean needAnalytics = true;
    private boolean needCrashlytics = true;
    /**
     * Cleared by loadAds after the first full ad preload.
     */
    private boolean bFirstPreloadAds = true;
    private boolean bFirstPreloadAdsRunning = false;
    /**
     * Set only by unityIsReady(); on Unity, network and data-sync notifications are held back
     * until it is true.
     */
    private boolean bUnityIsReady = false;
    private boolean bEnableMediationAdapterInitialization = false;

    private long cacheExpirationSeconds = 0; // 默认0，表示不需要缓存，直接从服务器上拉取
    /**
     * When false, fetchRemoteConfigOrNot skips every fetch and applies only cached or bundled
     * configuration.
     */
    private boolean enableRemoteConfig = true;
    /**
     * Consulted only when the "enable_ads_event" value is empty both remotely and in the cache; it
     * then decides whether AdsEventToggle is enabled.
     */
    private boolean enableAdsEvent = false;

    /**
     * Set once the timeout task has started (by it, or by the fetch's completion) and never reset
     * for this instance.
     */
    private boolean bFetchConfigTimeout = false;

    /**
     * Stays null when IAP is disabled or the store code is not 32, so every caller checks it for
     * null. It is created, without a setup listener, even when the billing key is missing.
     */
    protected SSCIAPHelper mIAPHelper;

    private String mSkusForGP = null;

    /**
     * Starts as "max"; isAdmobAsMediationProvider replaces it with the lowercased provider it
     * receives whenever that is not empty.
     */
    private String mMediationProvider = "max";

    private UnityMessageListener unityMessageListener;
    private InternalInterfaceManager.NetworkCheckListener networkCheckLister;

    /**
     * SharedPreferences key that stores "yes" once the user accepts the privacy dialog in
     * preProcess.
     */
    private String keyPrivacy = "PrivacyAgreed";

    /**
     * If the SDK is not initialized but an instance exists, such as after destroy() or between new
     * Builder(...) and build(), this runs init() on that instance with its current settings.
     * Calling it before build() therefore initializes early, and build() then throws from init()'s
     * guard. It throws only when no instance was ever constructed.
     */
    public static MkSDK getInstance() {
        if (!bSdkInited) {
            if (instance != null) {
                instance.init();
            } else {
                throw new RuntimeException("MkSDK need to be initialized first!");
            }
        }
        return instance;
    }

    public static boolean checkSDKInited() {
        return bSdkInited;
    }

    /**
     * Reads the boolean meta-data "DebugMode". A missing key gives false through
     * Bundle.getBoolean, and only an exception while reading gives true.
     */
    public static boolean getDebugMode(Context context) {
        try {
            return AppUtils.getApplicationMetaData(context).getBoolean("DebugMode");
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads the integer meta-data "PlatformCode". A missing key gives 0 through Bundle.getInt, and
     * only an exception while reading gives 32.
     */
    public static int getPlatformCode(Context context) {
        try {
            return AppUtils.getApplicationMetaData(context).getInt("PlatformCode");
        } catch (Exception e) {
            e.printStackTrace();
            return 32;
        }
    }

    /**
     * Rejects a second initialization. The flag is set before initSDK, so any getInstance()
     * reached during setup returns this instance instead of re-entering init().
     */
    private void init() {
        TLog.e(TAG, "--------MKSDK:init SDK--------");
        if (bSdkInited) {
            throw new RuntimeException("MK SDK is already initialized! ");
        }
        bSdkInited = true;
        initSDK();
    }

    /**
     * Creates the billing helper only when IAP is enabled and the store code is 32. The static
     * platformCode is set before the helper is constructed. If the "GpIapKey" meta-data is
     * missing, the helper exists but initIAP and the setup listener are skipped. Once billing
     * setup succeeds, the SKU list comes from the cached "iap_config" or, failing that, the
     * bundled "iap-config.json". If both are missing, configSkus is never called.
     */
    private void initIAP() {
        if (!isNeedIAP()) {
            TLog.w(TAG, "MkSDK: IAP is disabled, return");
            return;
        }
        if (getAppStoreCode() == 32) {

            SSCIAPHelper.platformCode = getAppStoreCode();

            this.mIAPHelper = new SSCIAPHelper(context);

            this.mIAPHelper.setDebugMode(isDebugMode());

            String key = getGPBillingKey();
            if (TextUtils.isEmpty(key)) {
                TLog.w("SSCIAPHelper", "'GpIapKey' 是必需的配置，否则无法正确初始化 Google-Play Billing sdk");
                return;
            }
            this.mIAPHelper.initIAP();
            this.mIAPHelper.setPublicKey(key);

            this.mIAPHelper.setSetupBillingListener(new OnCustomIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        TLog.i("SSCIAPHelper", "=======Billing support==========");
                        // "iap_config" is a file-cached key under getCachedTypeByKey, so this
                        // reads the last value saved by initConfigs from a remote fetch.
                        String skus = BaseInternalManager.getLocalValueFromFile("iap_config");
                        if (TextUtils.isEmpty(skus)) {
                            skus = loadLocalJsonFromAssets("iap-config.json");
                            TLog.i("SSCIAPHelper", "iap-config 来自工程内置文件");
                        } else {
                            TLog.i("SSCIAPHelper", "iap-config 来自项目上次的缓存");
                        }
                        if (skus != null) {
                            TLog.i("SSCIAPHelper", "=======configSkus onIabSetupFinished ==========");
                            mIAPHelper.configSkus(skus);
                        }
                    } else {
                        TLog.i("SSCIAPHelper", "=======Billing unsupported======");
                    }
                }
            });
        }

    }

    /**
     * Protected, so outside subclasses instances come from Builder. The static instance points at
     * this object immediately, before build() runs.
     */
    protected MkSDK(Context context) {

        if(context instanceof Activity){
            this.context = context.getApplicationContext();
        }else{
            this.context = context;
        }
        instance = this;
    }

    /**
     * Reads the whole asset in one step: available() sizes the buffer, one read() fills it, and
     * the bytes are decoded as UTF-8. Returns null when the asset cannot be opened or read, for
     * example when the file is missing.
     */
    public String loadLocalJsonFromAssets(String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public InternalInterfaceManager getInternalManager() {
        return InternalInterfaceManager.getInstance();
    }
    public void setAndroidDataSyncListener(InternalInterfaceManager.DataSyncListener listener) {
        getInternalManager().setDataSyncListener(listener);
    }

    /**
     * On a non-Android platform this only logs an error and still continues. The listener is
     * dropped when there is no billing helper.
     */
    public void setAndroidNativeIapListener(AndroidIAPListener listener) {
        if(!AppPlateform.isAndroid()){
            TLog.e(TAG,"Method [setAndroidNativeIapListener] is only apply for android native app!");
        }
        if(getIAPHelper()!=null){
            getIAPHelper().setAndroidIapListener(listener);
        }
    }

    public SSCIAPHelper getIAPHelper() {
        return this.mIAPHelper;
    }

    /**
     * Replays notifications held back before the engine was ready: the network status when the
     * network is ready, and data sync whenever user data is already synced.
     */
    private void unityIsReady() {
        TLog.e(TAG, "Unity Engine Called unityIsReady");
        bUnityIsReady = true;

        if (InternalInterfaceManager.getInstance().isNetworkIsReady()) {
            notifyNetWorkStatus();
        }
        if (InternalInterfaceManager.getInstance().isUserDataSynced()) {
            notifyDataSyncStatus2GameEngine();
        }
    }

    /**
     * A two-argument event is sent with a null label and a value of -1.
     */
    @Override
    public void onAnalytics(String category, String action) {
        AnalyticsCenter.getInstace().sendEvent(category, action, null, -1);
    }

    @Override
    public void onAnalytics(String category, String action, String label, long value) {
        AnalyticsCenter.getInstace().sendEvent(category, action, label, value);
    }

    /**
     * Null or empty data is ignored. Otherwise "Category", "Action" and "Label" must each map to a
     * non-null value, since toString() is called on all three. The event is sent with a value of
     * -1.
     */
    @Override
    public void onAdsAnalytics(HashMap<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        String category = data.get("Category").toString();
        String action = data.get("Action").toString();
        String label = data.get("Label").toString();
        AnalyticsCenter.getInstace().sendEvent(category, action, label, -1);
    }

    /**
     * The result goes to the billing helper first, when one exists, and then always to the
     * internal manager.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mIAPHelper != null) {
            this.mIAPHelper.handleActivityResult(requestCode, resultCode, data);
        }
        getInternalManager().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also hands the application to CustomActivityManager. The "remote_config" branch of
     * initConfigs reads it from there and sets up ads only if it is non-null.
     */
    public void setApplication(Application application) {
        this.application = application;
        CustomActivityManager.getInstance().setApplication(this.application);
    }


    @Deprecated
    public void registerSkusForIAP(String skus) {
        this.mSkusForGP = skus;
    }

    /**
     * Reads "GpIapKey" from the application meta-data. A missing key gives null through
     * Bundle.getString, and any exception also returns null.
     */
    public String getGPBillingKey() {
        try {
            Bundle bundle = AppUtils.getApplicationMetaData(context);
            String key = bundle.getString("GpIapKey");
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * fromWeb is MoreGames.LOAD_LOCAL or LOAD_REMOTE, as chosen by initMoreGameConfig. Unity also
     * passes the Unity message listener to the MoreGames instance before downloading. Platforms
     * other than the three listed do nothing.
     */
    private void loadMoreGames(int fromWeb) {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.ANDROID: {
                MoreGames mg = MoreGames.getInstance(context, getAppStoreCode());

                mg.download(fromWeb);
            }
            break;
            case AppPlateform.UNITY3D: {
                MoreGames.getInstance(context).setUnityMessageListener(unityMessageListener);
                MoreGames.getInstance(context, getAppStoreCode()).download(fromWeb);
            }
            break;
            case AppPlateform.COCOS2DX: {
                MoreGamesJni.getInstance().download(fromWeb);
            }
            break;
            default:
                break;
        }
    }

    public String getMediationProvider() {
        return mMediationProvider;
    }

    /**
     * Has a side effect: a non-empty argument replaces the stored provider in lowercase, and the
     * result compares the stored value. For example, "AdMob" stores "admob" and returns true,
     * while null with the default "max" returns false.
     */
    public boolean isAdmobAsMediationProvider(String mediationProvider) {
        if (!TextUtils.isEmpty(mediationProvider)) {
            mMediationProvider = mediationProvider.toLowerCase();
        }
        return "admob".equals(mMediationProvider);
    }

    /**
     * Chooses one of three sources. With remote config disabled, cached or bundled values are
     * applied. In the CN region, a JSON file is downloaded. Otherwise Firebase Remote Config is
     * used, with a 5000 ms timer that applies cached values if the fetch has not finished in time.
     */
    private void fetchRemoteConfigOrNot() {
        if (!this.enableRemoteConfig) {
            initLocalOrCachedConfigs();
            return;
        }
        if (InternalInterfaceManager.getInstance().isCN()) {//CN
            fetchRemoteConfigFromAliYun();
        } else {//COM
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)// 当设置为0时，远程配置会从服务器直接获取，给开发阶段调试使用。
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Marks the start of the request; the timeout and completion events both report it
            // together with their end time.
            final long requestRCStartTime = AdsEventToggle.now();

            // Each call creates its own Timer thread. The completion handler cancels it whether or
            // not the task has run.
            Timer timer = new Timer();
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    TLog.i(TAG, " remote time out, use local config");
                    BaseApplication.logTimelineWithInfo("Fetch RemoteConfig timeout");
                    initLocalOrCachedConfigs();
                    // Tells the completion handler that cached values were already applied, so a
                    // later result is handled differently.
                    bFetchConfigTimeout = true;

                    if(needAnalytics){
                        Bundle bundle = new Bundle();
                        bundle.putLong("start_time",requestRCStartTime);
                        bundle.putLong("end_time",AdsEventToggle.now());
                        AnalyticsCenter.getInstace().sendEvent2Firebase("rc_timeout", bundle);
                    }

                }
            };
            timer.schedule(timeoutTask, 5000); // 5秒内拿不到RC，则切换为本地RC参数。



            BaseApplication.logTimelineWithInfo("Start to fetch RemoteConfig");
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            // Stops the pending timeout when the fetch finishes first. If the
                            // timer already fired, this has no effect on what it did. The task's
                            // cancel() is false once it has started, so its configs apply alone.
                            if (!timeoutTask.cancel()) {
                                bFetchConfigTimeout = true;
                            }
                            timer.cancel();

                            // The "rc_complete" event is sent for every completion, successful or
                            // not and before or after the timeout.
                            if(needAnalytics){
                                Bundle bundle = new Bundle();
                                bundle.putLong("start_time",requestRCStartTime);
                                bundle.putLong("end_time",AdsEventToggle.now());
                                AnalyticsCenter.getInstace().sendEvent2Firebase("rc_complete", bundle);
                            }

                            // There are four outcomes. A success before the timeout applies the
                            // values through saveConfigs. A success after it only stores the
                            // values for later reads. A failure before it applies cached values. A
                            // failure after it does nothing more, because the timer already did
                            // that work.
                            if (task.isSuccessful()) {

                                if (bFetchConfigTimeout) {
                                    TLog.i(TAG, "Fetched successfully after time out(5s),cache value directly");
                                    cacheFetchedValueAfterTimeout(remoteConfig);
                                } else {
                                    BaseApplication.logTimelineWithInfo("Fetch RemoteConfig success");
                                    saveConfigs(remoteConfig);
                                }
                            } else if (!bFetchConfigTimeout) {
                                TLog.i(TAG, " remote failed, use local config ");
                                initLocalOrCachedConfigs();
                            }
                        }
                    });
        }
    }

    /**
     * Writes the fetched values straight to storage without running the per-key actions in
     * initConfigs, since cached values are already in use this session; they are read back the
     * next time initConfigs finds an empty value. Keys marked file-type in getCachedTypeByKey go
     * to files and the rest to SharedPreferences. Unlike saveConfigs, it does not store
     * iap_config, exclude_events or common_key1 to common_key10.
     */
    private void cacheFetchedValueAfterTimeout(FirebaseRemoteConfig config) {
        BaseInternalManager.saveLocalValueToFile("remote_config",
                config.getString("remote_config"));
        // Read as a long and stored as text, so 1 becomes "1", which is the value initConfigs
        // treats as enabled.
        BaseInternalManager.saveLocalValueToSP("enable_ads_event",
                config.getLong("enable_ads_event") + "");
        BaseInternalManager.saveLocalValueToFile("test_lab",
                config.getString("test_lab"));
        BaseInternalManager.saveLocalValueToFile("main_app_urls",
                config.getString("main_app_urls"));
        BaseInternalManager.saveLocalValueToSP("disable_subscription",
                config.getString("disable_subscription"));
        BaseInternalManager.saveLocalValueToFile("more_games",
                config.getString("more_games"));
        BaseInternalManager.saveLocalValueToFile("common_key",
                config.getString("common_key"));
        BaseInternalManager.saveLocalValueToFile("custom_icon_banner",
                config.getString("custom_icon_banner"));
        BaseInternalManager.saveLocalValueToSP("tag_for_child",
                config.getString("tag_for_child"));
    }

    /**
     * Runs on a new worker thread and sends each key through initConfigs as FROM_REMOTE. An empty
     * remote value falls back to the cached one inside initConfigs. tag_for_child is handled
     * before remote_config, whose branch sets up the ads.
     */
    private void saveConfigs(FirebaseRemoteConfig config) {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            initConfigs("tag_for_child", config.getString("tag_for_child"), FROM_REMOTE);
            initConfigs("remote_config", config.getString("remote_config"), FROM_REMOTE);
            initConfigs("enable_ads_event", config.getString("enable_ads_event"), FROM_REMOTE);
            initConfigs("test_lab", config.getString("test_lab"), FROM_REMOTE);
            initConfigs("main_app_urls", config.getString("main_app_urls"), FROM_REMOTE);
            initConfigs("disable_subscription", config.getString("disable_subscription"), FROM_REMOTE);
            initConfigs("more_games", config.getString("more_games"), FROM_REMOTE);
            initConfigs("common_key", config.getString("common_key"), FROM_REMOTE);
            // Covers common_key1 to common_key10; each is file-cached because its name contains
            // "common_key".
            for (int i = 1; i <= 10; i++) {
                String key = "common_key" + i;
                initConfigs(key, config.getString(key), FROM_REMOTE);
            }
            initConfigs("custom_icon_banner", config.getString("custom_icon_banner"), FROM_REMOTE);
            initConfigs("exclude_events", config.getString("exclude_events"), FROM_REMOTE);
            String iapConfig = config.getString("iap_config");
            initConfigs("iap_config", iapConfig, FROM_REMOTE);
            // The raw remote SKU config reaches the billing helper only when IAP is enabled, a
            // billing key is present and the helper exists.
            if (needIAP && !TextUtils.isEmpty(getInstance().getGPBillingKey()) && mIAPHelper != null) {
                TLog.i("SSCIAPHelper", "=======configSkus fetched remote iap config ==========");
                mIAPHelper.configSkus(iapConfig);
            }
            String enableAnrWatchDog = config.getString("enable_anr_watchdog");
            // Only a value equal to "true", ignoring case, keeps the watchdog running. For
            // example, "TRUE" keeps it, while "1" or an empty value releases it.
            boolean keepRunning = !TextUtils.isEmpty(enableAnrWatchDog) && "true".equalsIgnoreCase(enableAnrWatchDog);
            BaseApplication.keepRunningAnrWatchDog(keepRunning);
            if (!keepRunning) {
                BaseApplication.releaseAnrWatchDog();
            }
        });
    }

    /**
     * Needs the application for the package name. If it is null, or the package name, app version
     * or store name is empty, this returns without applying any configuration, remote or cached.
     */
    private void fetchRemoteConfigFromAliYun() {
        if (application == null) {
            // 需要Application来获取包名和版本信息
            return;
        }
        String bundleId = application.getPackageName();
        String currentVersion = InternalInterfaceManager.getInstance().getAppCurrentVersion();
        String storeName = PlatformCode.getAppStoreName(getApplication());

        if (TextUtils.isEmpty(bundleId) || TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(storeName)) {
            TLog.e(TAG, "fetchRemoteConfigFromAliYun Failed, parameters error!!");
            return;
        }

        // The current time in milliseconds is added as the "t" parameter, which gives every
        // request a distinct URL.
        String url = "https://remote-config-cdn.sdk.example/android/json/" + storeName +
                "/" + bundleId +
                "/" + currentVersion + ".json?t=" + System.currentTimeMillis();

        TLog.i(TAG, "fetchRemoteConfigFromAliYun: URL = ", url);

        final String dir = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();
        if (!TextUtils.isEmpty(url)) {
            final String fileName = currentVersion + ".json";

            // The file is named after the app version inside APP_FILES_DIR. Any earlier copy is
            // deleted first, so the file read on completion is the one just downloaded.
            String localizedName = dir + File.separator + fileName; //目标文件名
            final File cachedFile = new File(localizedName);
            if (cachedFile.exists()) {
                Log.e(TAG, "fetchRemoteConfigFromAliYun: File is deleted");
                cachedFile.delete();
            }
            if (!cachedFile.exists()) {
                TLog.d(TAG, "fetchRemoteConfigFromAliYun: File downloading,url:", url);
                PRDownloader.download(url, dir, fileName).build().start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // The downloaded file is read whole, as in loadLocalJsonFromAssets. A read
                        // error, empty content or a failed parse leaves every key unapplied.
                        String jsonData = null;
                        try {
                            InputStream is = new FileInputStream(cachedFile);
                            int length = is.available();
                            byte[] buffer = new byte[length];
                            is.read(buffer);
                            is.close();
                            jsonData = new String(buffer, "UTF-8");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            return;
                        }
                        if (!TextUtils.isEmpty(jsonData)) {
                            TLog.i(TAG, "fetchRemoteConfigFromAliYun: json=", jsonData);
                            AliYunRemoteConfig aliYunRemoteConfig = AppUtils.fromJson(jsonData, AliYunRemoteConfig.class);
                            if (aliYunRemoteConfig != null) {
                                // Fields that hold objects are serialized back to JSON and applied
                                // as remote values. When such a field is null, the key is applied
                                // from the cache with FROM_LOCAL.
                                if (aliYunRemoteConfig.tagForChild != null) {
                                    String tag_for_child_json = AppUtils.toJson(aliYunRemoteConfig.tagForChild);
                                    initConfigs("tag_for_child",
                                            tag_for_child_json, FROM_REMOTE);
                                } else {
                                    initConfigs("tag_for_child",
                                            null, FROM_LOCAL);
                                }
                                if (aliYunRemoteConfig.remoteConfig != null) {
                                    String remote_config_json = AppUtils.toJson(aliYunRemoteConfig.remoteConfig);
                                    initConfigs("remote_config",
                                            remote_config_json, FROM_REMOTE);
                                } else {
                                    //当没有拉取到remote config json时，本地缓存也有可能会有remote config,因为有可能是拉取失败
                                    initConfigs("remote_config",
                                            null, FROM_LOCAL);
                                }
                                // String fields are passed as they are. An empty or null string
                                // still reads the cache inside initConfigs, because initConfigs
                                // checks for emptiness first.
                                String enableAdsEvent = aliYunRemoteConfig.enableAdsEvent;
                                initConfigs("enable_ads_event",
                                        enableAdsEvent, FROM_REMOTE);

                                if (aliYunRemoteConfig.mainAppUrls != null) {
                                    String mainAppUrls_json = AppUtils.toJson(aliYunRemoteConfig.mainAppUrls);
                                    initConfigs("main_app_urls",
                                            mainAppUrls_json, FROM_REMOTE);
                                } else {
                                    initConfigs("main_app_urls",
                                            null, FROM_LOCAL);
                                }

                                String disableSubscription = aliYunRemoteConfig.disableSubscription;
                                initConfigs("disable_subscription",
                                        disableSubscription, FROM_REMOTE);

                                if (aliYunRemoteConfig.moreGames != null) {
                                    String moreGames_json = AppUtils.toJson(aliYunRemoteConfig.moreGames);
                                    initConfigs("more_games",
                                            moreGames_json, FROM_REMOTE);
                                } else {
                                    initConfigs("more_games",
                                            null, FROM_LOCAL);
                                }

                                String common = aliYunRemoteConfig.commonKey;
                                initConfigs("common_key",
                                        common, FROM_REMOTE);

                                for (int i = 1; i <= 10; i++) {
                                    String key = "common_key" + i;
                                    String value = aliYunRemoteConfig.getCommonKeyByIndex(i);
                                    initConfigs(key, value, FROM_REMOTE);
                                }

                                // A null icon-banner field applies nothing, not even the cached
                                // value.
                                if (aliYunRemoteConfig.customIconBanner != null) {
                                    String ICON_BANNER_json = AppUtils.toJson(aliYunRemoteConfig.customIconBanner);
                                    initConfigs("custom_icon_banner",
                                            ICON_BANNER_json, FROM_REMOTE);
                                }

                                String excludes = aliYunRemoteConfig.excludeEvents;
                                initConfigs("exclude_events",
                                        excludes, FROM_REMOTE);
                                String iapConfig = aliYunRemoteConfig.iapConfig;
                                initConfigs("iap_config",
                                        iapConfig, FROM_REMOTE);
                                // As in saveConfigs, the downloaded SKU config reaches the billing
                                // helper only when IAP is enabled, a billing key exists and the
                                // helper has been created.
                                if (needIAP && !TextUtils.isEmpty(MkSDK.getInstance().getGPBillingKey())) {
                                    if (mIAPHelper != null) {
                                        TLog.i("SSCIAPHelper", "=======configSkus fetched Aliyun remote iap config ==========");
                                        mIAPHelper.configSkus(iapConfig);
                                    }
                                }
                            }
                        }
                    }

                    // A failed download falls back to the same cached or bundled path as disabled
                    // remote config.
                    @Override
                    public void onError(com.downloader.Error error) {
                        initLocalOrCachedConfigs();
                        if (error != null) {
                            TLog.e(TAG, "fetchRemoteConfigFromAliYun, ", error.getServerErrorMessage());
                        }
                    }
                });
            }
        }

    }

    /**
     * Runs on a new worker thread and applies seven keys from the cache with FROM_LOCAL.
     * tag_for_child, iap_config, custom_icon_banner and the common_key entries are not touched on
     * this path.
     */
    private void initLocalOrCachedConfigs() {
        BaseInternalManager.getInstance().runOnNewSubThread(new Runnable() {
            @Override
            public void run() {
                initConfigs("remote_config",
                        null, FROM_LOCAL);

                initConfigs("enable_ads_event",
                        null, FROM_LOCAL);

                initConfigs("test_lab",
                        null, FROM_LOCAL);

                initConfigs("main_app_urls",
                        null, FROM_LOCAL);

                initConfigs("disable_subscription",
                        null, FROM_LOCAL);

                initConfigs("more_games",
                        null, FROM_LOCAL);

                initConfigs("exclude_events",
                        null, FROM_LOCAL);
            }
        });
    }

    /**
     * The only place the source changes behavior is the "more_games" branch of initConfigs, where
     * it picks local or remote loading.
     */
    private static final int FROM_REMOTE = 1;
    private static final int FROM_LOCAL = 2;

    /**
     * Works in two stages. First storage: an empty value is replaced by the cached one, while a
     * non-empty value overwrites the cache, so an empty remote value keeps the last good cache.
     * Then the key-specific action runs on the resulting value. For example, a non-empty
     * "test_lab" is written to a file, and since the switch has no case for it, nothing more
     * happens.
     */
    private void initConfigs(String key, String value, final int remote) {
        if (TextUtils.isEmpty(value)) {
            //如果从远程没有获取到配置，就获取本地缓存的配置
            if (getCachedTypeByKey(key) == 1) {
                value = BaseInternalManager.getLocalValueFromFile(key);
            } else {
                value = BaseInternalManager.getLocalValueFromSP(key);
            }
            TLog.d(TAG, "Local/Cached config: key = ", key, ",value = ", value);

        } else {  // value is not empty
            if (getCachedTypeByKey(key) == 1) {
                BaseInternalManager.saveLocalValueToFile(key, value);
            } else {
                BaseInternalManager.saveLocalValueToSP(key, value);
            }
            TLog.d(TAG, "Remote config: key = ", key, ",value = ", value);

        }

        //以上代码都是解析remote config中的json数据，并缓存在外部存储中，就算remote config为空也能从缓存中拿到上次的缓存
        //以下代码都是每个key对应需要做的事情了

        switch (key) {

            case "remote_config":
                // Returns when the SDK is not initialized, for example after destroy(), so ads are
                // not set up on a released SDK.
                if (!checkSDKInited()) {
                    return;
                }
                if (isNeedAds()) {
                    AdRemoteConfig remoteConfig = null;
                    // An empty value leaves remoteConfig null, and AdsManager then receives null.
                    if (TextUtils.isEmpty(value)) {

                    } else {
                        remoteConfig = AppUtils.fromJson(value, AdRemoteConfig.class);
                    }
                    Application app = CustomActivityManager.getInstance().getApplication();
                    // Without an application in CustomActivityManager no ad setup happens at all,
                    // and this branch never sends the network-ready notification.
                    if (app != null) {
                        TLog.e(TAG, "--------MKSDK:initWebComponents--------");

                        final AdRemoteConfig finalRemoteConfig = remoteConfig;
                        WebViewHelper.initWebComponents(app, () -> {
                            TLog.e(TAG, "--------MKSDK:initWebComponents success, setup Ads config--------");

                            AdsManager.getInstance().initTagForChildAdsConfiguration();

                            AdsManager.getInstance().setRemoteConfig(finalRemoteConfig);

                            // Mediation adapters are initialized when the remote config enables
                            // mediation with the admob provider. Otherwise they are initialized
                            // only if enableMediationAdapterInitialization was set, and in every
                            // other case they are disabled. For example, mediation enabled with
                            // provider "max" falls through to that flag.
                            if (finalRemoteConfig != null && finalRemoteConfig.isMediationEnabled()
                                    && isAdmobAsMediationProvider(finalRemoteConfig.getMediationProvider())) {
                                AdsManager.getInstance().init3rdPartyAdsSDKsForGMA();
                            } else {
                                if (isEnableMediationAdapterInitialization()) {
                                    AdsManager.getInstance().init3rdPartyAdsSDKsForGMA();
                                } else {
                                    TLog.e(TAG, "--------MKSDK:disableMediationAdapterInitialization--------");
                                    MobileAds.disableMediationAdapterInitialization(context);
                                }
                            }

                            // Runs on the UI thread in a fixed order: AdsManager is set up before
                            // the Google ads SDKs start, ads are preloaded next, and the
                            // network-ready notification is sent last.
                            BaseApplication.runOnUiThread(() -> {
                                TLog.e(TAG, "--------MKSDK:setup Ads sdk--------");
                                setupAds();

                                AdsManager.getInstance().initGoogleAdsSDKs();

                                loadAds();
                                notifyNetWorkStatus();
                            });
                        });
                    }
                } else {
                    TLog.w(TAG, "MkSDK: Ads is disabled, return");
                }
                break;

            case "enable_ads_event":
                // "1" enables ad events and any other non-empty value, such as "0", disables them.
                // Only a value that is empty after the cache lookup falls back to the builder's
                // enableAdsEvent.
                if ("1".equals(value)) {
                    AdsEventToggle.enable();
                    TLog.d(TAG, "Enable ads event");
                } else if (!TextUtils.isEmpty(value)) {
                    AdsEventToggle.disable();
                    TLog.d(TAG, "Disable ads event2");
                } else {
                    if (enableAdsEvent) {
                        AdsEventToggle.enable();
                        TLog.d(TAG, "Local Enable ads event");
                    } else {
                        AdsEventToggle.disable();
                        TLog.d(TAG, "Local Disable ads event1");
                    }

                }
                break;

            case "more_games":
                // 更多游戏配置中 1 表示本地，2 表示远程
                initMoreGameConfig(remote == FROM_LOCAL ? MoreGames.LOAD_LOCAL : MoreGames.LOAD_REMOTE);
                break;

            case "exclude_events":
                // The value itself is not passed; this only triggers the refresh in
                // AnalyticsCenter.
                AnalyticsCenter.getInstace().updateEventsExcludeListSync();
                break;
            default:
                break;
        }
    }

    /**
     * In local mode it prefers the stored "LastMoreGameJson". Failing that, it uses a bundled
     * asset whose name depends on the store: if the store is not Google Play and the application
     * is set, a store name "abc" gives "moregames-abc.json", and otherwise the name is
     * "moregames.json". Whatever is found is saved as the "more_games" file. Remote mode keeps
     * what initConfigs cached. Both modes end in loadMoreGames.
     */
    private void initMoreGameConfig(int from) {
        if (from == MoreGames.LOAD_LOCAL) {
            String lastJson = BaseInternalManager.getLocalValueFromFile("LastMoreGameJson");
            if (TextUtils.isEmpty(lastJson)) {
                String fileName;
                if (application != null && PlatformCode.getStoreCode(application) != PlatformCode.GOOGLEPLAY) {
                    fileName = "moregames-" + PlatformCode.getAppStoreName(application) + ".json";
                } else {
                    fileName = "moregames.json";
                }
                String json = loadLocalJsonFromAssets(fileName);
                if (!TextUtils.isEmpty(json)) {
                    BaseInternalManager.saveLocalValueToFile("more_games", json);
                    TLog.d(TAG, "Force to read project's more games json :", fileName);
                } else {
                    Log.e(TAG, "Parse local more games json failed");
                }
            } else {
                BaseInternalManager.saveLocalValueToFile("more_games", lastJson);
            }
        }
        if (AppUtils.isDebug()) {
            TLog.d(TAG, from == MoreGames.LOAD_LOCAL ? "From Local" : "From Remote", " moregame.json = ",
                    BaseInternalManager.getLocalValueFromFile("more_games"));
        }
        loadMoreGames(from);
    }

    /**
     * Downloads the JSON with an HTTPS GET on a worker thread and joins its lines without line
     * breaks. A non-empty body goes to SharedPreferences under "more_games", and remote loading
     * and the listener's success callback follow. A non-200 status calls neither listener method.
     * URL or I/O errors fall back to local loading and report the failure to the listener.
     */
    private void loadAliCloudMoreGamesConfig(FileLoadListener listener) {
        if (context == null) {
            return;
        }
        TLog.i(TAG, "China area, loading more games config from ali yun");
        String url = "https://moregame-cdn.sdk.example/gp/json/" + context.getPackageName() + "/moregames.json";
        File dir = BaseInternalManager.APP_FILES_DIR;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            File file = new File(dir.getAbsolutePath() + "/moregames.json");
            if (file.exists()) {
                file.delete();
            }
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    is.close();
                    String json = builder.toString();
                    if (!TextUtils.isEmpty(json)) {
                        TLog.d(TAG, "fetch ali moregame json = ", json);
                        BaseInternalManager.saveLocalValueToSP("more_games", json);
                        initMoreGameConfig(MoreGames.LOAD_REMOTE);
                        TLog.e(TAG, "download success,ali:", url);
                        if (listener != null) {
                            listener.onFileLoadedSuccess(file.getAbsolutePath());
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                TLog.e(TAG, "download failed,ali:", url);
                initMoreGameConfig(MoreGames.LOAD_LOCAL);
                if (listener != null) {
                    listener.onFileLoadFailed(e);
                }
            } catch (IOException e) {
                e.printStackTrace();
                TLog.e(TAG, "download failed,ali:", url);
                initMoreGameConfig(MoreGames.LOAD_LOCAL);
                if (listener != null) {
                    listener.onFileLoadFailed(e);
                }
            }
        });
    }



    /**
     * Billing is set up before setupNativeEnvironment so that mIAPHelper already exists when
     * Cocos2d-x calls initNativeEnv on it. The network and data-sync flags are copied here once,
     * so changes made to them after init do not reach the managers.
     */
    private void initSDK() {

        printSDKInitInfo();

        AppPlateform.setPlateform(getAppPlatform());

        initIAP();

        initAnalytics();

        InternalInterfaceManager.getInstance().setAllowedToCheckNetwork(isCheckNetwork());
        InternalInterfaceManager.getInstance().setAllowedUserDataSync(isNeedDataSync());
        NetworkUtil.getInstance().setAllowedToShowLoadingView(isShowCheckNetworkProgress());

        setupNativeEnvironment();

    }

    /**
     * Must run after init(). The privacy dialog is shown unless consent is already stored as "yes"
     * or the store name is "gp". Declining ends the process with status 1. Accepting starts the
     * network check and then stores "yes", so the dialog is not shown again.
     */
    public void preProcess(Activity activity) {

        if (!MkSDK.checkSDKInited()) {
            throw new RuntimeException("MkSDK is not initialized! ");
        }

        if (!"yes".equals(BaseInternalManager.getLocalValueFromSP(keyPrivacy))
                && !"gp".equals(InternalInterfaceManager.getInstance().getAppStoreName())) {
            InternalInterfaceManager.getInstance().showPrivacyDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.exit(1);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetwork(activity);
                    BaseInternalManager.saveLocalValueToSP(keyPrivacy, "yes");
                }
            });
        } else {
            checkNetwork(activity);
        }
    }

    /**
     * Waits until the app directories are ready, then continues on the UI thread. When network
     * checking is allowed, the work waits for a check that reports the network as available; the
     * listener is then removed, so config is fetched only once, while an unavailable result keeps
     * the listener in place. Without checking, the work runs at once.
     */
    private void checkNetwork(Activity activity) {

        BaseInternalManager.initAppDirs(context, () -> {
            BaseApplication.runOnUiThread(() -> {
                if (NetworkUtil.getInstance().isAllowedToCheckNetwork()) {
                    NetworkUtil.getInstance().setNetworkListener(new AnalyticsListener.NetworkListener() {
                        @Override
                        public void onPreCheck(NetworkUtil networkUtil) {

                        }

                        @Override
                        public void onPostCheck(NetworkUtil networkUtil, boolean isNetworkAvailable) {
                            if (isNetworkAvailable) {
                                fetchRemoteConfigOrNot();
                                if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
                                    signInAnonymous(activity);
                                }
                                NetworkUtil.getInstance().setNetworkListener(null);
                            }
                        }
                    });
                } else {

                    fetchRemoteConfigOrNot();

                    if (InternalInterfaceManager.getInstance().isAllowedUserDataSync()) {
                        signInAnonymous(activity);
                    }
                }

            });
        });

    }


    /**
     * Only a successful anonymous sign-in leads to data sync. A failure does nothing, so no
     * data-sync notification is ever sent.
     */
    private void signInAnonymous(Activity activity) {
        AuthHelper.getInstance().signInAnonymously(new AuthListener() {
            @Override
            public void onSignInSuccess() {
                tryDataSyncPermissions(activity);
            }

            @Override
            public void onSignInFailed() {

            }
        });
    }

    private void tryDataSyncPermissions(Activity activity) {

        doDataSync();

    }

    /**
     * The finish listener is registered before the sync starts, so its callback cannot be missed.
     */
    private void doDataSync() {
        InternalInterfaceManager.getInstance().setDataBackupSyncListener(new DataBackupSyncListener() {
            @Override
            public void onSyncFinished() {
                notifyDataSyncStatus2GameEngine();
            }
        });

        InternalInterfaceManager.getInstance().userDataSync();
    }


    /**
     * Always marks the network as ready, even on Unity before the engine is ready; unityIsReady()
     * later sees that flag and replays the notification.
     */
    private void notifyNetWorkStatus() {

        InternalInterfaceManager.getInstance().setNetworkIsReady(true);

        if (AppPlateform.isUnity3D()) {
            if (bUnityIsReady) {
                InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
            }
        } else {
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        }
    }

    /**
     * Unlike notifyNetWorkStatus, this also preloads ads first, even on Unity while the engine is
     * not yet ready.
     */
    @Deprecated
    private void loadAdsAndNotifyNetWorkStatus2GameEngine() {

        TLog.d(TAG, "Unity:loadAdsAndNotifyNetWorkStatus2GameEngine");
        InternalInterfaceManager.getInstance().setNetworkIsReady(true);

        if (AppPlateform.isUnity3D()) {
            loadAds();
            if (bUnityIsReady) {
                InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
            }
        } else {
            loadAds();
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        }
    }

    /**
     * Null or empty user data is sent as "". On Unity the notification waits until unityIsReady(),
     * which replays it.
     */
    private void notifyDataSyncStatus2GameEngine() {

        String UserDataString = InternalInterfaceManager.getInstance().getUserData();
        if (TextUtils.isEmpty(UserDataString)) {
            UserDataString = "";
        }
        if (AppPlateform.isUnity3D() && !bUnityIsReady) {
            return;
        }
        InternalInterfaceManager.getInstance().notifyDataSync(UserDataString);
    }

    private void loadAds() {

        AdsManager.getInstance().preloadAll();
        bFirstPreloadAds = false;

    }

    /**
     * Continues only in the CN region or when Play services are available; the empty branch means
     * "go on". Otherwise everything below is skipped, including the more-games setup and saving
     * the app icon. Cocos2d-x sets up the native environment, the billing helper's native side and
     * the permission bridge. Other platforms only create the SystemFunction instance and clear the
     * PermissionHelper context.
     */
    public void setupNativeEnvironment() {
        if(InternalInterfaceManager.getInstance().isCN()|| Utils.checkPlayServices(context)){

        }else{
            return;
        }

        if (AppPlateform.isCocos2dx()) {

            SystemFunction.getInstance(context, getAppStoreCode()).setupNativeEnv();

            if (mIAPHelper != null) {
                mIAPHelper.initNativeEnv();
            }
            PermissionJNI.setup();

        } else {
            SystemFunction.getInstance(context, getAppStoreCode());
            PermissionHelper.getInstance().setContext(null);
        }

        initMoreGames();
        InternalInterfaceManager.getInstance().saveAppIcon();
    }

    /**
     * Unity and native Android share the MoreGames instance, and Cocos2d-x uses its JNI bridge.
     * Other platforms set up nothing.
     */
    private void initMoreGames() {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.UNITY3D:
            case AppPlateform.ANDROID:
                MoreGames.getInstance(context, getAppStoreCode());
                break;
            case AppPlateform.COCOS2DX:
                MoreGamesJni.setup(context, getAppStoreCode());
                break;
        }

    }

    private void printSDKInitInfo() {
        TLog.w(TAG, "=================================");
        TLog.w(TAG, isNeedAds() ? "Enabled" : "Disabled", " Ads SDK!");
        TLog.w(TAG, isNeedAnalytics() ? "Enabled" : "Disabled", " Analytics SDK!");
        TLog.w(TAG, isNeedCrashlytics() ? "Enabled" : "Disabled", " Crashlytics SDK!");
        TLog.w(TAG, "=================================");
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * The listener is stored and then registered right away. Builder calls this before build(),
     * when mIAPHelper is still null, so the billing helper gets the listener only if this is
     * called again after init.
     */
    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
        registerUnityMessageListener();
    }

    private void registerUnityMessageListener() {
        // The platform has to be set before the listener, because registration only happens on
        // Unity; Builder.appPlatform updates AppPlateform immediately.
        if (AppPlateform.isUnity3D()) {
            AdsManager.getInstance().setUnityMsgLister(unityMessageListener);
            InternalInterfaceManager.getInstance().setUnityMessageListener(unityMessageListener);
            // No listener is passed here; the call only makes sure the AnalyticsManager instance
            // exists.
            AnalyticsManager.getInstance();
            PermissionHelper.getInstance().setUnityMessageListener(unityMessageListener);
            if (mIAPHelper != null) {
                mIAPHelper.setUnityMessageListener(unityMessageListener);
            }
        }
    }

    private void initAnalytics() {

        // The AnalyticsCenter instance is obtained before the enabled check, so it exists even
        // when analytics is disabled.
        AnalyticsCenter analyticsCenter = AnalyticsCenter.getInstace();

        if (!isNeedAnalytics()) {
            TLog.w(TAG, "MkSDK: Analytics is disabled, return");
            return;
        }
        if (getAnalyticsType() == -1) {
            analyticsType = 64;
        }

        analyticsCenter.setDebugMode(isDebugMode());
        analyticsCenter.setPlateform(getAppStoreCode());
        analyticsCenter.startSession(context, analyticsType);
    }


    /**
     * AdsManager is obtained before the enabled check, so its instance exists even when ads are
     * disabled.
     */
    private void setupAds() {
        AdsManager adsManager = AdsManager.getInstance();

        if (!isNeedAds()) {
            TLog.w(TAG, "MkSDK: Ads is disabled, return");
            return;
        }
        if (getAdType() == -1) {
            adType = 31;
        }
        adsManager.setup(adType, isDebugMode());
        // Registers this object on all three ad kinds, so their events arrive in onAdsAnalytics.
        InterstitialAds.getInstance().mInterstitial.setAdsAnalyticsListener(this);
        HouseInterstitialAds.getInstance().mInterstitial.setAdsAnalyticsListener(this);
        RewardedAds.getInstance().mInterstitial.setAdsAnalyticsListener(this);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAppStoreCode(int appStoreCode) {
        this.appStoreCode = appStoreCode;
    }

    /**
     * Also updates the global AppPlateform right away, which registerUnityMessageListener and the
     * platform switches depend on.
     */
    public void setAppPlatform(int appPlatform) {
        this.appPlatform = appPlatform;
        AppPlateform.setPlateform(appPlatform);
    }

    public void setAnalyticsType(int analyticsType) {
        this.analyticsType = analyticsType;
    }

    public void setIapAlphaTest(boolean iapAlphaTest) {
        this.IapAlphaTest = iapAlphaTest;
    }

    /**
     * Read only by initSDK, so this takes effect only when set before init.
     */
    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public void setShowCheckNetworkProgress(boolean showCheckNetworkProgress) {
        this.showCheckNetworkProgress = showCheckNetworkProgress;
    }

    public boolean isShowCheckNetworkProgress() {
        return showCheckNetworkProgress;
    }

    public void setNeedRateUsDlg(boolean needRateUsDlg) {
        this.needRateUsDlg = needRateUsDlg;
    }

    public boolean isNeedRateUsDlg() {
        return needRateUsDlg;
    }

    public void setNeedDataSync(boolean needDataSync) {
        this.needDataSync = needDataSync;
    }

    public boolean isNeedDataSync() {
        return needDataSync;
    }

    public boolean isIapAlphaTest() {
        return IapAlphaTest;
    }

    /**
     * Read in initIAP and again whenever remote SKU config is applied.
     */
    public void setNeedIAP(boolean needIAP) {
        this.needIAP = needIAP;
    }

    public boolean isNeedIAP() {
        return needIAP;
    }

    public void setNeedAds(boolean needAds) {
        this.needAds = needAds;
    }

    public boolean isNeedAds() {
        return needAds;
    }

    public void setNeedAnalytics(boolean needAnalytics) {
        this.needAnalytics = needAnalytics;
    }

    public boolean isNeedAnalytics() {
        return needAnalytics;
    }

    public void setNeedCrashlytics(boolean needCrashlytics) {
        this.needCrashlytics = needCrashlytics;
    }

    public boolean isNeedCrashlytics() {
        return needCrashlytics;
    }

    /**
     * Read when billing, analytics and ads are set up, so later changes do not reach helpers that
     * already exist.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void enableMediationAdapterInitialization(boolean enable) {
        bEnableMediationAdapterInitialization = enable;
    }

    public boolean isEnableMediationAdapterInitialization() {
        return bEnableMediationAdapterInitialization;
    }

    /**
     * Stored exactly as given; isAdmobAsMediationProvider lowercases only the values passed to it.
     */
    public void setMediationProvider(String mediationProvider) {
        this.mMediationProvider = mediationProvider;
    }

    public void enableRemoteConfig(boolean enable) {
        enableRemoteConfig = enable;
    }

    public void enableAdsEvent(boolean enable) {
        this.enableAdsEvent = enable;
    }

    /**
     * Every method forwards to the MkSDK created by the constructor, which has already become the
     * static instance. build() runs init() on it, so a second build() on the same builder throws
     * from init()'s guard.
     */
    public static class Builder {
        private MkSDK P;

        public Builder(Context context) {
            P = new MkSDK(context);
        }

        @Deprecated
        public Builder registerSkus(String skus) {
            P.registerSkusForIAP(skus);
            return this;
        }

        public MkSDK build() {
            P.init();
            return P;
        }

        public Builder appPlatform(int appPlatform) {
            P.setAppPlatform(appPlatform);
            return this;
        }
        public Builder appStoreCode(int appStoreCode) {
            P.setAppStoreCode(appStoreCode);
            return this;
        }
        public Builder setAdTypes(int adTypes) {
            P.setAdType(adTypes);
            return this;
        }
        public Builder setMediationProvider(String mediationProvider) {
            P.setMediationProvider(mediationProvider);
            return this;
        }
        public Builder setAnalyticTypes(int analyticTypes) {
            P.setAnalyticsType(analyticTypes);
            return this;
        }
        @Deprecated
        public Builder alphaTest(boolean iapAlphaTest) {
            P.setIapAlphaTest(iapAlphaTest);
            return this;
        }
        public Builder needRateUsDialog(boolean needRateUsDlg) {
            P.setNeedRateUsDlg(needRateUsDlg);
            return this;
        }

        public Builder checkNetwork(boolean checkNetwork) {
            P.setCheckNetwork(checkNetwork);
            return this;
        }

        public Builder needShowNetwrokCheckingProgress(boolean showCheckNetworkProgress) {
            P.setShowCheckNetworkProgress(showCheckNetworkProgress);
            return this;
        }

        public Builder needDataSync(boolean needDataSync) {
            P.setNeedDataSync(needDataSync);
            return this;
        }

        /**
         * 是否需要广告功能
         */
        public Builder needAds(boolean needAds) {
            P.setNeedAds(needAds);
            return this;
        }

        /**
         * 是否需要Analytics上报功能
         */
        public Builder needAnalytics(boolean needAnalytics) {
            P.setNeedAnalytics(needAnalytics);
            return this;
        }
        public Builder needCrashlytics(boolean needCrashlytics) {
            P.setNeedCrashlytics(needCrashlytics);
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            P.setDebugMode(debugMode);
            return this;
        }
        public Builder needIAP(boolean needIAP) {
            P.setNeedIAP(needIAP);
            return this;
        }
        public Builder setApplication(Application application) {
            P.setApplication(application);
            return this;
        }

        public Builder setUnityMessageListener(UnityMessageListener unityMessageListener) {
            P.setUnityMessageListener(unityMessageListener);
            return this;
        }

        public Builder enableRemoteConfig(boolean enabled) {
            P.enableRemoteConfig(enabled);
            return this;
        }

        public Builder enableAdsEvent(boolean enabled) {
            P.enableAdsEvent(enabled);
            return this;
        }

        public Builder enableMediationAdapterInitialization(boolean enabled) {
            P.enableMediationAdapterInitialization(enabled);
            return this;
        }
    }




    // 1: 缓存在文件中，2: 缓存在SharedPreferences中
    public static int getCachedTypeByKey(String key) {
        // Type 2, SharedPreferences, is the default. A null key is not accepted, because the
        // switch on a string throws NullPointerException.
        int cachedType = 2;
        switch (key) {
            case "iap_config":
            case "remote_config":
            case "test_lab":
            case "more_games":
            case "main_app_urls":
            case "custom_icon_banner":
            case "reporter_config":
            case "exclude_events":
                cachedType = 1;
                break;
            default:
                break;
        }

        // Any key containing "common_key" is file-cached, which covers common_key1 to
        // common_key10. For example, "common_key7" gives 1 and "tag_for_child" gives 2.
        if (!TextUtils.isEmpty(key) && key.contains("common_key")) {
            cachedType = 1;
        }
        return cachedType;
    }
    public static String getPublicLibsVersion() {
        return "1.0.1";
    }




    /**
     * A null builder is rejected. The stored instance is the same object the builder's constructor
     * already registered.
     */
    public static void init(Builder builder) {
        if (builder == null) {
            throw new RuntimeException("Mk SDK can not be initialized, builder must not be null! ");
        }

        instance = builder.build();
    }

    /**
     * Builds with default settings plus the given application. Only the context must be non-null.
     */
    public static void init(Context context, Application application) {
        if (context == null) {
            throw new RuntimeException("Mk SDK can not be initialized, context must not be null ! ");
        }
        instance = new Builder(context).setApplication(application).build();
    }

    /**
     * Releases the subsystem instances and clears the init flag, but keeps the instance. The next
     * getInstance() therefore re-runs init() on the same object with the same settings.
     */
    public static void destroy() {
        TLog.d("MKSDK", "releasing MK SDK..... ");
        InternalInterfaceManager.destroy();
        AnalyticsCenter.destroy();
        AnalyticsManager.destroy();
        PermissionHelper.destroy();
        AdsManager.destroy();
        CustomActivityManager.destroy();

        bSdkInited = false;
    }
}
