/*
 * Sends app analytics events to Firebase Analytics through one shared instance that getInstace
 * creates lazily. startSession must run first: it stores the context and creates the
 * FirebaseAnalytics object, and until then sendEvent2Firebase and sendEvent drop events, apart
 * from optional debug logging. Every event is checked against an exclude list, which the
 * constructor fills from DEFAULT_EXCLUDE_LIST and updateEventsExcludeListSync can replace from
 * stored config, a bundled asset or the defaults. Firebase setup also starts a one-time background
 * report of Play Store and Play services info, and a separate install referrer path sends its own
 * event once; both record completion in SharedPreferences. endSession and destroy clear the
 * Firebase flag, so later events are dropped until startSession runs again.
 */
package com.common.android.analyticscenter;

import adsevent.AdsEventToggle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.common.android.analyticscenter.utils.AndroidUUIDListener;
import com.common.android.analyticscenter.utils.DebugUtil;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.ExcludeEvents;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.TLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements AndroidUUIDListener so the advertising id lookup started in initDeviceID can call
 * back into this instance.
 */
public class AnalyticsCenter implements AndroidUUIDListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AnalyticsCenter";

    public static final String VESION = "test-analytics_sdk-android-lib-v1.0.18.1";

    protected static final String GOOGLEANALYTICS_VERSION_KEY = "com.google.android.gms.version";
    public static final String GOOGLEANALYTICS_TRACKERID = "Analytics Platform2";
    public static final String QUANTCAST_API_KEY = "Analytics Platform4";
    public static final String PUBLISHER_SECRET = "Comscore_publisher_secret";
    public static final String C2_VALUE = "Comscore_c2_value";
    public static final String FIREBASE_KEY = "Analytics Platform3";

    /**
     * 表示使用 google analytics
     */
    @Deprecated
    public static final int GOOGLE = 1 << 2; // 4
    // 表示使用 得分 analytics
    protected static final int COMSCORE = 1 << 5; // 32
    // 表示使用 Firebase Analytics
    public static final int FIREBASE = 1 << 6; // 64

    protected static final String CATEGORY_DEFAULT = "Default";
    protected static final String CATEGORY_USER = "UserEvent";

    public static final String CATEGORY_APP = "App";
    public static final String CATEGORY_IAP = "IAP";
    public static final String CATEGORY_ADS = "ads";
    public static final String CATEGORY_CROSS = "CrossPromotion";
    public static final String CATEGORY_SESSION = "session";
    public static final String CATEGORY_MODULE = "module";

    /**
     * 表示使用 Quantcast Measurement
     */
    public static final int QUANTCAST = 1 << 3; // 8

    /**
     * Shared instance, created on the first getInstace call and set to null by destroy.
     */
    protected static AnalyticsCenter mInstance;

    /**
     * Holds the application context when startSession receives an Activity. It is null until
     * startSession runs, which makes both ad event methods return early.
     */
    protected Context mContext;

    // true : google analytics sdk is inited
    protected boolean mIsGoogleInited = false;

    // true : comscore sdk is inited
    protected boolean mIsComScoreInit = false;

    // true : debug mode, events are logged and shown as toasts
    protected boolean mIsDubug = false;

    // true : quantcast sdk is inited
    protected boolean mIsQuantcastInited = false;

    // true : firebase sdk is inited
    protected boolean mIsFireBaseInited = false;

    // true : deviceid is inited
    protected boolean mIsDeviceIdInited = false;

    /**
     * Created in startSession. The send methods only use it after checking mIsFireBaseInited, and
     * setUserProperties checks it for null.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Starts as COMSCORE and changes only through setPlateform.
     */
    protected int mPlateform = COMSCORE;

    /**
     * FIREBASE is appended on every startSession call that has the FIREBASE bit, even when
     * Firebase was already set up, so the list can hold repeats. It is read only by the debug
     * check in startSession.
     */
    private List<Integer> mInitedSDKList = new ArrayList<>();

    /**
     * When not empty, it is attached as subapp_id to ad events.
     */
    private String subAppName = null;

    /**
     * Becomes true when the persisted Check_GP_Info flag is read as true, or after the Play
     * services entry is reported. Once true, checkGooglePlayInfo returns at once.
     */
    boolean bCheckedGpInfo = false;
    /**
     * Set from the manifest meta-data NeedGooglePlayInfo when it equals "true", ignoring case;
     * nothing sets it back to false.
     */
    boolean bNeedCheckGpInfo = false;

    /**
     * Holds exact event names that are never sent. The field initializer runs before the
     * constructor body, so the list is never null there.
     */
    private CopyOnWriteArrayList<String> mExcludeEvents = new CopyOnWriteArrayList<>();

    /**
     * A fixed-size list from Arrays.asList. It seeds the exclude list and is the fallback whenever
     * no configured list can be loaded.
     */
    List<String> DEFAULT_EXCLUDE_LIST = Arrays.asList(
            "auto_record", "banner_ads_loaded", "banner_ads_loaded_failed", "banner_ads_request",
            "banner_ads_show_failed", "banner_ads_showed", "banner_ads_closed",
            "banner_ads_clicked", "ads_clicked",
            "ads_loaded", "ads_loaded_failed", "ads_request", "moki_banner_gif_download_start",
            "moki_banner_gif_download_success", "moki_banner_image_download_start",
            "moki_banner_image_download_success", "moki_vitial_image_download_start",
            "moki_vitial_image_download_success", "moki_vitial_video_download_start",
            "moki_vitial_video_download_success", "rc_timeout", "rc_complete");

    /**
     * Protected, so outside callers obtain the object through getInstace; the exclude list starts
     * as the default names.
     */
    protected AnalyticsCenter() {
        if (mExcludeEvents != null) {
            mExcludeEvents.clear();
        }
        mExcludeEvents.addAll(DEFAULT_EXCLUDE_LIST);
    }

    /**
     * Exact, case-sensitive match on the full event name; a null name matches nothing in the
     * default list.
     */
    private boolean checkEventsIsContainedInExcludeList(String eventName) {
        return mExcludeEvents.contains(eventName);
    }

    /**
     * Clears the Firebase flag on the current instance and then drops it. The next getInstace
     * builds a fresh object with debug off, no context and the default exclude list, so
     * startSession must be called again.
     */
    public static void destroy() {
        if (mInstance != null) {
            mInstance.endSession();
        }
        mInstance = null;
    }

    /**
     * Lazily creates the instance on first use.
     */
    public static AnalyticsCenter getInstace() {
        if (mInstance == null) {
            mInstance = new AnalyticsCenter();
        }
        return mInstance;
    }

    private List<Integer> getSdkIndexs() {
        return mInitedSDKList;
    }

    /**
     * Runs at most once per instance. The listener is registered before the lookup starts, so the
     * callback onGetGAIDFinish reaches this object.
     */
    private void initDeviceID() {
        if (mIsDeviceIdInited) {
            return;
        }

        AndriodUUIDHelper.setListener(this);
        AndriodUUIDHelper.initGPAdverstingId(mContext);

        mIsDeviceIdInited = true;
    }

    @Override
    public void onGetGAIDFinish(String devideId) {
        sendGACustomDimension(devideId);
    }

    /**
     * Requires Firebase to be set up, and is skipped once HasSendPIRInfo is stored in the
     * PlayInstallReferrerInfo preferences. It connects asynchronously; on OK it turns the
     * referrer's utm fields and timestamps into a referrer_event.
     */
    private void initInstallReferrerClient() {
        if (!mIsFireBaseInited) {
            return;
        }
        SharedPreferences pirInfo = mContext.getSharedPreferences("PlayInstallReferrerInfo", Context.MODE_PRIVATE);
        if (pirInfo.getBoolean("HasSendPIRInfo", false)) {
            Log.d(TAG, "App has already sent the Play Install referrer info!");
            return;
        }

        try {
            // The client is kept in a field so the listener can read the details and reconnect
            // with it.
            mReferrerClient = InstallReferrerClient.newBuilder(mContext).build();
            mReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                ReferrerDetails response = mReferrerClient.getInstallReferrer();
                                // With no details, nothing is sent and the flag stays unset, so a
                                // later call tries again.
                                if (response == null) return;
                                Bundle params = new Bundle();
                                String referrer = response.getInstallReferrer();

                                try {
                                    if(!TextUtils.isEmpty(referrer)) {
                                        // Example: "utm_source=google&utm_medium=cpc&x=1" gives
                                        // source=google and medium=cpc; the x piece has no known
                                        // prefix and is ignored. Values are copied as they stand,
                                        // without URL decoding.
                                        String[] referrers = referrer.split("&");
                                        if (referrers != null && referrers.length > 0) {
                                            for (int i = 0; i < referrers.length; i++) {
                                                String r = referrers[i];
                                                if (r.startsWith("utm_source=")) {
                                                    params.putString("source", r.substring("utm_source=".length()));
                                                } else if (r.startsWith("utm_medium=")) {
                                                    params.putString("medium", r.substring("utm_medium=".length()));
                                                } else if (r.startsWith("utm_campaign=")) {
                                                    params.putString("campaign", r.substring("utm_campaign=".length()));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {}

                                // Play reports these in seconds; timeFormat converts them to local
                                // date-time text.
                                params.putString("click_timestamp", timeFormat(response.getReferrerClickTimestampSeconds()));
                                params.putString("install_begin_times", timeFormat(response.getInstallBeginTimestampSeconds()));

                                // Checked again because this callback arrives later and endSession
                                // may have cleared the flag in the meantime. The flag is stored
                                // only when the event is actually sent.
                                if (mIsFireBaseInited) {
                                    TLog.d(TAG, params.toString());
                                    // Stored before sending, so the referrer event goes out at
                                    // most once per install.
                                    pirInfo.edit().putBoolean("HasSendPIRInfo", true).apply();
                                    sendEvent2Firebase("referrer_event", params);
                                }
                                mReferrerClient.endConnection();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        // FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE are only logged, and codes
                        // not listed fall through the switch. In all these cases the preference
                        // flag stays unset.
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            TLog.e(TAG, "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            TLog.e(TAG, "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    TLog.e(TAG, "onInstallReferrerServiceDisconnected");
                    if (mReferrerClient != null) {
                        TLog.e(TAG, "start connection again.....");
                        mReferrerClient.startConnection(this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private InstallReferrerClient mReferrerClient;

    @SuppressLint("SimpleDateFormat")
    private String timeFormat(long second) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(second * 1000));
    }

    /**
     * The bCheckedGpInfo check runs on the caller's thread, and the work runs on a new sub thread.
     * For each of the two packages that is installed, it sends gp_store_info or gp_service_info
     * with the version, first install time and last update time.
     */
    void checkGooglePlayInfo() {
        if(bCheckedGpInfo) {
            return;
        }
        // Package lookups and preference reads happen off the calling thread; the flags are
        // written from the worker thread.
        BaseInternalManager.getInstance().runOnNewSubThread(()->{
            if (mContext != null) {
                String sGpInfo = AppUtils.getStringMetaData(mContext, "NeedGooglePlayInfo");//true,false
                if (sGpInfo != null && sGpInfo.equalsIgnoreCase("true")) {
                    bNeedCheckGpInfo = true;
                }
                if (bNeedCheckGpInfo) {
                    SharedPreferences sp = mContext.getSharedPreferences("Local", Context.MODE_PRIVATE);
                    // A true value persisted by an earlier run skips the whole report.
                    bCheckedGpInfo = sp.getBoolean("Check_GP_Info", false);
                    if (!bCheckedGpInfo) {
                        List<String> packageList = Arrays.asList(new String[]{
                                "com.android.vending",//google play store
                                "com.google.android.gms",}); //GooglePlayService

                        for (int i = 0; i < packageList.size(); i++) {
                            String package_name = packageList.get(i);
                            try {
                                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(package_name, PackageManager.GET_META_DATA);
                                if (pInfo != null) {
                                    String key = "gp_store_info";
                                    // Only the Play services package ends in ".gms", so it gets
                                    // gp_service_info and the store package keeps gp_store_info.
                                    if (package_name.endsWith(".gms")) {
                                        key = "gp_service_info";
                                    }
                                    Bundle parameters = new Bundle();
                                    parameters.putString("version", pInfo.versionName);
                                    // Second precision, formatted in the device's default time
                                    // zone.
                                    @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String firstInstallTime = sdf.format(new Date(pInfo.firstInstallTime));
                                    parameters.putString("first_install_time",firstInstallTime);
                                    String lastUpdateTime = sdf.format(new Date(pInfo.lastUpdateTime));
                                    parameters.putString("last_update_time",lastUpdateTime);
                                    sendEvent2Firebase(key, parameters);
                                    // Completion is recorded only when the last package, Play
                                    // services, is found. If only the store is missing, the run is
                                    // still marked done; if Play services is missing, nothing is
                                    // stored and the next call reports again.
                                    if(i == packageList.size()-1) {
                                        bCheckedGpInfo = true;
                                        sp.edit().putBoolean("Check_GP_Info", bCheckedGpInfo).apply();
                                    }
                                }
                            } catch (Exception e) {
                                // A package that is not installed throws here; the loop goes on to
                                // the next package.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only clears the flag; the FirebaseAnalytics object is kept. A later startSession sees the
     * flag as false and repeats the setup steps.
     */
    public void endSession() {
        if (mIsFireBaseInited) {
            mIsFireBaseInited = false;
        }
    }

    public boolean getDebugMode() {
        return mIsDubug;
    }

    public String getSubAppName() {
        return subAppName;
    }

    /**
     * Needs startSession to have set mContext, and needs both arguments to be non-empty. It goes
     * through sendEvent2Firebase, so the exclude list, debug toasts and the Firebase check all
     * apply.
     */
    public void sendAdsEvents(String eventName, String creative_id) {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(creative_id) ) {
            TLog.e(TAG, "sendAdsEvents:IllegalArguments!");
            return;
        }

        Bundle params = new Bundle();
        params.putString("ads_id", creative_id);

        if(!TextUtils.isEmpty(getSubAppName())) {
            params.putString("subapp_id", getSubAppName());
        }
        sendEvent2Firebase(eventName, params);
    }

    /**
     * Like sendAdsEvents, with optional extras. is_new_creative is copied unless it is missing or
     * "-1". ads_number is copied unless it is -1, and it brings time_interval from AdsEventToggle
     * with it. Example: an extra holding only ads_number=3 adds ads_number=3 and time_interval.
     */
    public void sendAdsEventsWithExtra(String eventName, String creative_id, Bundle extra) {
        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(creative_id) ) {
            TLog.e(TAG, "SendAdsEvents:IllegalArguments!");
            return;
        }
        Bundle params = new Bundle();
        params.putString("ads_id", creative_id);
        if (!TextUtils.isEmpty(getSubAppName())) {
            params.putString("subapp_id", getSubAppName());
        }
        if (extra != null) {
            String is_new_creative = extra.getString("is_new_creative", "-1");
            if (!is_new_creative.equals("-1")) {
                params.putString("is_new_creative", is_new_creative);
            }
            int ads_number = extra.getInt("ads_number", -1);
            if (ads_number != -1) {
                params.putInt("ads_number", ads_number);
                params.putLong("time_interval", AdsEventToggle.getTimeInterval());
            }
        }
        sendEvent2Firebase(eventName, params);
    }

    private void sendGACustomDimension(String value) {
    }

    /**
     * The null category becomes CATEGORY_USER, and -1 means no value is attached.
     */
    public void sendEvent(String action, String label) {
        sendEvent(null, action, label, -1);
    }

    /**
     * The category is used directly as the Firebase event name, and each map entry becomes a
     * string parameter. params must not be null, since isEmpty is called on it.
     */
    public void sendEvent(String category, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        if (!params.isEmpty()) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key, value);
            }
        }
        sendEvent2Firebase(category, bundle);
    }

    /**
     * Order matters. Excluded names return first, so they are neither logged nor toasted. In debug
     * mode, an event on DebugUtil's toast exclude list is logged and returns here without reaching
     * Firebase; other events show a toast and go on. Only then are Firebase readiness and a
     * non-empty name required.
     */
    public void sendEvent2Firebase(String eventName, Bundle param) {
        if(checkEventsIsContainedInExcludeList(eventName)) {
            Log.e(TAG, eventName + " is in exclude list, cancel send to firebase");
            return;
        }
        if (param == null) {
            // Lets callers pass null; a null Bundle becomes an empty parameter set.
            param = new Bundle();
        }
        String message = "Send to firebase,event = " + eventName + ", data = " + param;
        if (mIsDubug) {
            TLog.d(TAG, message);
            if (DebugUtil.isEventContainedInToastExcludeList(eventName)) {
                TLog.i(TAG, "EventContainedInToastExcludeList: eventName = ", eventName, ", data:", param.toString());
                return;
            }
            // 只有在mIsDubug 为true的情况下显示Tost
            DebugUtil.showToast(mContext, message);
        }

        if (!mIsFireBaseInited) {
            TLog.e(TAG, "Analytics is disabled, can not be send to firebase");
            return;
        }

        // eventName  只要不为空，都需要发送数据
        if (!TextUtils.isEmpty(eventName)) {
            TLog.i(TAG, message);
            mFirebaseAnalytics.logEvent(eventName, param);
        } else {
            TLog.e(TAG, "Data error, send to firebase failed");
        }
    }

    /**
     * Builds the Firebase event name from category and action. Before Firebase is set up, valid
     * events are dropped silently. Example: label "level" with value 5 gives label="level" and
     * value="5". Label "" with value 5 sends no parameters, and value -1 from the two-argument
     * overload is never attached.
     */
    public void sendEvent(String category, String action, String label, long value) {
        // The filter runs before the category gets its default, so a null category is never
        // filtered.
        if (isInEventsFilter(category)) {
            return;
        }

        if (category == null || category.length() < 1) {
            category = CATEGORY_USER;
        }

        if (action == null || action.length() < 1) {
            TLog.e(TAG, "sendEvent error action can not be null or be \"\" ");
            return;
        }

        if (label == null) {
            label = "";
        }

        if (mIsFireBaseInited) {
            // The event name is category + "_" + action, for example "UserEvent_click". An empty
            // action is logged as an error and not sent.
            String eventName = category + "_" + action;
            // Names that DebugUtil reports as reserved by Firebase are dropped without logging.
            if(DebugUtil.isFirebaseReserved(eventName)) {
                return;
            }
            Bundle params = new Bundle();
            // network_status is refreshed as a user property on every event, before the event is
            // logged.
            setUserProperties("network_status", NetworkUtil.getInstance().checkNetworkAvailable() ? "available" : "unavailable");
            if (label != null && label.length() > 0) {
                params.putString("label", label);
                if (value >= 0) {
                    params.putString("value", "" + value);
                }
            }
            // The exclude check uses the combined name, for example "UserEvent_click", not the
            // category or action alone.
            if(checkEventsIsContainedInExcludeList(eventName)) {
                Log.e(TAG, eventName + " is in exclude list, cancel send to firebase");
                return;
            }
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * In debug mode this only records the screen through DebugUtil, for both GOOGLE and FIREBASE,
     * and never calls Firebase. Otherwise setCurrentScreen runs on the UI thread, with the passed
     * Activity or else the top Activity from CustomActivityManager; the second path needs mContext
     * to be set.
     */
    public void sendScreenEvent(Context currentContext, String screenName) {
        if (mIsDubug) {
            TLog.d(TAG, "JavaLog sendScreenEvent, screenName = ", screenName);

            DebugUtil.logScreenEvent(
                    mContext, AnalyticsCenter.GOOGLE, true, screenName);

            DebugUtil.logScreenEvent(
                    mContext, AnalyticsCenter.FIREBASE, true, screenName);
        } else {
            if (mIsFireBaseInited && !DebugUtil.isFirebaseReserved(screenName)) {
                if (currentContext != null && currentContext instanceof Activity) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TLog.d(TAG, "JavaLog sendScreenEvent,Firebase ----> screenName = ", screenName);
                            mFirebaseAnalytics.setCurrentScreen((Activity) currentContext, screenName, null /* class override */);
                        }
                    });

                } else if (mContext != null) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TLog.d(TAG, "JavaLog sendScreenEvent,Firebase ----> screenName = ", screenName);
                            Activity activity = CustomActivityManager.getInstance().getTopActivity();
                            mFirebaseAnalytics.setCurrentScreen(
                                    activity, screenName, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * With no context, the screen is attached to the current top Activity.
     */
    public void sendScreenEvent(String screen) {
        sendScreenEvent(null, screen);
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDubug = isDebugMode;
    }

    /**
     * Accepts only COMSCORE (32) or 33; any other value leaves mPlateform unchanged.
     */
    public void setPlateform(int platform) {
        if (platform == COMSCORE || platform == 33) {
            mPlateform = platform;
        }
    }

    public void setSubAppName(String name) {
        subAppName = name;
    }

    /**
     * Rejects an empty key or value. Before startSession creates mFirebaseAnalytics, the property
     * is skipped without a log.
     */
    public void setUserProperties(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            TLog.e(TAG, "property : key or value can not be null object!!");
            return;
        }

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * Sets up Firebase only, the one SDK that startSession acts on.
     */
    public void startAllSession(Context context) {
        startSession(context, FIREBASE);
    }

    /**
     * 开始某个组件的使用- 初始化
     *
     * @param context
     * @param who SDK flags, e.g. FIREBASE
     */
    public void startSession(Context context, int who) {
        // Stores the application context rather than the Activity, so the shared instance does not
        // keep a reference to the Activity.
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }

        // Bit test: who = FIREBASE | QUANTCAST = 72 gives 72 & 64 = 64, so Firebase starts; the
        // other bits are ignored here.
        if ((who & FIREBASE) == FIREBASE) {
            if (!mIsFireBaseInited) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                // 5 * 60 * 1000 = 300000 ms, so a Firebase session ends after five minutes of
                // inactivity.
                mFirebaseAnalytics.setSessionTimeoutDuration(5 * 60 * 1000);

                mIsFireBaseInited = true;
                // This runs after mFirebaseAnalytics exists, which setUserProperties needs; the
                // property carries the session count from BaseApplication.
                setUserProperties("session_num", "" + BaseApplication.appSessionNum);
                checkGooglePlayInfo();
            }
            mInitedSDKList.add(FIREBASE);
        }

        if (mIsDubug) {
            // Uses the context as passed in, not the stored application context.
            DebugUtil.checkSdkInitInfo(context, getSdkIndexs(), true);
        }
    }

    /**
     * All the lifecycle callbacks have empty bodies, so registering this object changes no
     * analytics behaviour.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void endGoogleSession() {}

    // for unused variable
    protected boolean mIsAnalyticsInited = false;

    /**
     * Matches whole items case-sensitively: "app" and "cross_promotion" are filtered, but "App"
     * (CATEGORY_APP) and "IAP" are not.
     */
    private boolean isInEventsFilter(String category) {
        if (category != null) {
            String filterStr = "app,iap,cross_promotion";
            // Whole items only; a null or empty category is not filtered and is sent as
            // CATEGORY_USER.
            return Arrays.asList(filterStr.split(",")).contains(category);
        } else {
            return false;
        }
    }

    /**
     * Clears the list, then refills it inside the read callback. The stored "exclude_events" value
     * is tried first, then the exclude-events.json asset, then the defaults. A configured list
     * replaces the defaults instead of adding to them.
     */
    public void updateEventsExcludeListSync() {
        if (mExcludeEvents != null) {
            mExcludeEvents.clear();
        }
        BaseInternalManager.ReadLocalValueFromFile("exclude_events", (json)->{
            if (TextUtils.isEmpty(json)) {
                TLog.d(TAG,"从远程配置的中读取为空，读取工程配置中的值");
                // An empty stored value falls back to the copy bundled in the app's assets.
                json = MkSDK.getInstance().loadLocalJsonFromAssets("exclude-events.json");
            }
            if (!TextUtils.isEmpty(json)) {
                TLog.d(TAG, "exclude-events json:", json);
                ExcludeEvents excludeEvents  =  AppUtils.fromJson(json, ExcludeEvents.class);
                // When parsing gives null or an empty list, the default names are used so the list
                // is not left empty.
                if (excludeEvents != null && !excludeEvents.mExcludeEvents.isEmpty()) {
                    mExcludeEvents.addAll(excludeEvents.mExcludeEvents);
                } else {
                    mExcludeEvents.addAll(DEFAULT_EXCLUDE_LIST);
                }
            } else {
                TLog.d(TAG,"从远程配置的中读取为空，读取工程配置中的值也为空；使用默认的exclude-events");
                mExcludeEvents.addAll(DEFAULT_EXCLUDE_LIST);
            }
        });
    }
}
