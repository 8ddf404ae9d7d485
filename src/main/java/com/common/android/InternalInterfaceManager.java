/*
 * Acts as a single shared entry point that game code (Unity, Cocos2d-x or plain Android, chosen by
 * AppPlateform) calls for store links, ratings, sharing, album picking, data backup and restore,
 * update checks, notification settings, installed-app queries, a privacy consent dialog and
 * microphone blow detection. Most calls check that another singleton (SystemFunction, NetworkUtil,
 * DataBackupHelper or DataBackupURLHelper, MoreGames) exists and then forward to it. Results go
 * back asynchronously, either as UnityMessageListener.sendMessage calls addressed to
 * gameObjectName or through the nested Java listener interfaces. For Unity messages to arrive,
 * setUnityMessageListener and setGameObjectName must run first. The host activity must pass its
 * results to handleActivityResult for the share, pick-image and notification-settings flows to
 * finish. destroy tears down the related singletons and drops this instance, so that state has to
 * be set up again afterwards.
 */
package com.common.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.auth.AuthHelper;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.BlowingBean;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.datasync.DataBackupURLHelper;
import com.common.android.datasync.RestoreListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionListener;
import com.common.android.system.SystemFunction;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;
import com.common.android.utils.UnityStackTrace;
import com.common.android.utils.Utils;
import com.common.android.utils.ZoneUtil;
import com.common.android.view.InnerWebViewActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import loading.RemoteAdsConfig;
import share.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-process state in one lazily built instance; the fields below are shared across UI,
 * worker and recording threads, and every report back to the caller depends on the listener and
 * gameObjectName fields being set.
 */
public class InternalInterfaceManager {

    /**
     * Request code goNotificationSetting passes to startActivityForResult; when it comes back
     * through handleActivityResult, the current system notification state is read and saved as the
     * user's toggle.
     */
    public static final int REQ_CODE_APP_NOTIFICATION = 163;
    /**
     * Request code used by selectImageFromAlbum; handleActivityResult routes a result carrying it
     * to handlePickImageResult, which answers Unity with OnPickImageFinished.
     */
    public static final int REQ_CODE_SELECT_PIC = 162;

    /**
     * Built on first getInstance call and reset to null by destroy, after which the next
     * getInstance returns a fresh object with every listener, name and cached list empty again.
     */
    private static InternalInterfaceManager instance = null;
    /**
     * Target for all Unity-bound messages in this class; while it is null, every sendMessage
     * branch is skipped and the message is dropped without an error.
     */
    private UnityMessageListener unityMessageListener;
    /**
     * Only the deprecated Context constructor sets this; an instance made by the no-argument
     * getInstance keeps it null, and it is passed as is to NetworkUtil.getInstance in the
     * network-check accessors.
     */
    private Context appContext;
    /**
     * First argument of every sendMessage call, naming the receiving game object; the
     * share-success branch of handleActivityResult sends nothing while it is null.
     */
    private String gameObjectName;
    /**
     * Called by notifyNetworkStatus only on the ANDROID platform and only when the network is
     * reported ready.
     */
    private NetworkCheckListener networkCheckListener;
    /**
     * Called by notifyDataSync only on the ANDROID platform; it receives no data, so the listener
     * has to read it back with getUserData.
     */
    private DataSyncListener dataSyncListener;

    /**
     * Receives the result of checkAppVersion through notifyUpgradeNeeded when the platform is
     * ANDROID; Unity builds get a message instead.
     */
    private AppUpdateListener appUpdateListener;
    /**
     * Created once by initAppUpdateManager and reused by checkAppVersion and
     * removeInstallStateUpdateListener.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Unregistered from appUpdateManager by removeInstallStateUpdateListener when both are
     * non-null.
     */
    private InstallStateUpdatedListener installStateListener;
    /**
     * Recorder owned by the current monitoring thread; the thread keeps looping only while this
     * field still points at the recorder it captured, so nulling it ends that loop, and
     * startMicrophoneMonitor only builds a new recorder while it is null.
     */
    private AudioRecord audioRecord;

    private boolean allowedUserDataSync = true; //是否允许用户数据同步到后端(默认开启)
    private String subAppsJson = null; //子应用列表配置数据
    /**
     * Overwritten from SharedPreferences at the start of every isRemoteDisableSubscription call,
     * so a value stored through setRemoteDisableSubs has no effect on that result.
     */
    private String remoteDisableSubs = null;
    private String moreGameJson = null; //新的moreGameJson数据
    private ExecutorService executorService = null;
    private ScheduledExecutorService scheduledExecutor = null;

    /**
     * Kept in step with unityMessageListener by setUnityMessageListener; handleActivityResult uses
     * it for the share-success message.
     */
    private InternalUnityMsgListener unityInternalMsgListener; //内部接口使用的监听

    private boolean initializedFlag = false;
    //获取到已安装的所有包名列表
    private List<String> packages = new ArrayList<>();
    // Cache Google Play billing state
    private boolean launchBillingFlow = false;

    // 麦克风监听相关变量
    private int threshold = 100;
    private long lastTimestamp = -1;
    /**
     * Loop condition of the recording thread; set true when a recorder is built and cleared by
     * stopCheckingMicrophone.
     */
    private boolean recording = false;
    /**
     * Starts at threshold's value but is replaced by AudioRecord.getMinBufferSize before any
     * recorder is built; the recording thread sizes its buffer and reads with it.
     */
    private int minBufferSize = threshold;

    private boolean pendingFlag = false;
    private MediaRecorder mediaRecorder = null;//录音对象
    /**
     * Nominal milliseconds since the last OK report, advanced by 10 per loop pass; it is an
     * instance field, so a partly counted interval carries over into the next monitoring session.
     */
    private int elapsedCounter = 0;
    /**
     * Net count of loud readings; quiet readings lower it but never below zero, and reaching 3
     * reports BLOWED and stops monitoring.
     */
    private int blowCount = 0;


    public void inAppMsgTriggerEvent(String eventName){
    }

    /**
     * Java-side result of checkAppVersion; needUpdate is true only when Play reports
     * UPDATE_AVAILABLE.
     */
    public interface AppUpdateListener {
        void onUpdateAvailability(boolean needUpdate);
    }

    /**
     * Signals on the ANDROID platform that backed-up user data is ready; the data itself is
     * fetched through getUserData.
     */
    public interface DataSyncListener {
        void onDataSynced();
    }

    /**
     * Fired by notifyNetworkStatus on the ANDROID platform, and only for a ready network, never
     * for a lost one.
     */
    public interface NetworkCheckListener {
        void onNetworkReady();
    }

    /**
     * Called synchronously at the end of queryInstalledPackages, after the packages list has been
     * replaced, so getPackages is current inside the callback.
     */
    public interface PackagesQueryListener {
        void onPackagesCollected();
    }

    /**
     * Stores the user's notification choice in the private "NotificationStatus" preferences under
     * "Toggle"; getUserNotificationStatus reads the same key, and apply writes to disk
     * asynchronously.
     */
    private void saveNotificationToggle(boolean currentStatus) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationStatus",
                Context.MODE_PRIVATE);//指定操作的文件名称
        SharedPreferences.Editor edit = sharedPreferences.edit();//获取编辑器

        edit.putBoolean("Toggle", currentStatus);
        edit.apply();
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * Reads a string meta-data value through the top Activity and returns "" when no Activity is
     * tracked, which makes the URL getters below fall back to their built-in defaults.
     */
    private String getTopActivityMetaData(String metaKey) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null) {
            return AppUtils.getStringMetaData(activity, metaKey);
        }
        return "";
    }


    /**
     * Wraps the listener's sendMessage as a method reference for the internal listener, so both
     * fields are null or non-null together, and passing null turns off every Unity callback.
     */
    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
        this.unityInternalMsgListener = unityMessageListener == null ? null : unityMessageListener::sendMessage;
    }

    public void setMoreGameJson(String moreGameJson) {
        this.moreGameJson = moreGameJson;
    }

    public String getMoreGameJson() {
        return moreGameJson;
    }

    public NetworkCheckListener getNetworkCheckLister() {
        return networkCheckListener;
    }

    public void setNetworkCheckLister(NetworkCheckListener lister) {
        this.networkCheckListener = lister;
    }

    //获取外部存储的可用空间(MB)
    public int getFreeSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        int MB = (int) ((blockSize * availableBlocks) / (1024L * 1024L));
        TLog.e("FreeSpace", "Available MB : ", MB);
        return MB;
    }

    /**
     * Unlike the no-argument overload this one is not synchronized, and if the instance already
     * exists the Context passed here is ignored, so appContext is set only when this overload
     * creates the singleton.
     */
    @Deprecated
    public static InternalInterfaceManager getInstance(Context context) {
        if (instance == null)
            instance = new InternalInterfaceManager(context);
        return instance;
    }

    /**
     * Creates the instance without any Context, leaving appContext null; all other context lookups
     * in this class go through CustomActivityManager instead.
     */
    public static InternalInterfaceManager getInstance() {
        if (instance == null) {
            synchronized (InternalInterfaceManager.class) {
                if (instance == null)
                    instance = new InternalInterfaceManager();
            }
        }
        return instance;
    }

    private InternalInterfaceManager() {
    }

    @Deprecated
    private InternalInterfaceManager(Context context) {
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }
    }

    /**
     * Returns the manifest meta-data value as a string, so an integer entry 5 comes back as "5"; a
     * missing key, an app without a meta-data bundle or any lookup failure all yield null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Deprecated
    public static String getVersion() {
        return "InternalSDK:test-internal_sdk-android-lib-v1.0.10.1";
    }

    /**
     * Returns 0 while SystemFunction is not initialized, so callers cannot tell that case apart
     * from a real scale of zero.
     */
    public float densityScale() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().densityScale();
        else
            return 0F;
    }

    /**
     * Opens the store page for this app's own package name; nothing happens without an application
     * context or SystemFunction.
     */
    public void go2MarketDetail() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx != null && SystemFunction.getInstance() != null) {
            String packageName = ctx.getApplicationInfo().packageName;
            SystemFunction.getInstance().goToMarketDetail(packageName);
        }
    }

    public void goNetworkSetting() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().goNetworkSetting();
    }

    /**
     * Falls back to the Google Play code when SystemFunction is missing; getAppStoreName and
     * getAppStoreShortName use the matching "gp" fallback.
     */
    public int getAppStoreCode() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().getAppStoreCode();
        else
            return PlatformCode.GOOGLEPLAY;
    }


    public String getAppStoreName() {
        if (SystemFunction.getInstance() != null) {
            return PlatformCode.getAppStoreNameByCode(SystemFunction.getInstance().getAppStoreCode());
        }
        return "gp";
    }

    public String getAppStoreShortName() {
        if (SystemFunction.getInstance() != null) {
            return PlatformCode.getAppStoreShortNameByCode(SystemFunction.getInstance().getAppStoreCode());
        }
        return "gp";
    }

    public void setNeedRateUsDlg(boolean needRateUsDlg) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().setNeedRateUsDlg(needRateUsDlg);
    }

    public boolean isRated() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isRated();
        return false;
    }

    public boolean isResumedFromInAppActivity() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isResumedFromInAppActivity();
        return false;
    }

    public void endSession() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().endSession();
    }

    public boolean isNetworkIsReady() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isNetworkReady();
        return false;
    }

    public boolean isTablet() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isTablet();
        return false;
    }

    public void setNetworkIsReady(boolean ready) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().setNetworkIsReady(ready);
    }

    public boolean checkNetworkAvailable() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().isNetworkAvailable();
        return false;
    }

    public void showNetworkAlertDlg() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().showNetworkAlertDlg();
    }

    public void showLoadingView() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().showLoadingView();
    }

    public void closeLoadingView() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().closeLoadingView();
    }

    /**
     * The Google Play store code gets the in-app review flow; every other store code gets the
     * rate-us dialog instead.
     */
    public void rateUsInApp() {
        if (SystemFunction.getInstance() != null) {
            if (SystemFunction.getInstance().getAppStoreCode() == PlatformCode.GOOGLEPLAY) {
                SystemFunction.getInstance().showInAppReview();
            } else {
                SystemFunction.getInstance().showRateUsDialog();
            }
        }
    }

    public void rateUs() {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().rateUs();
        }
    }

    public void dissmissRateUs() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().dismissRateUs();
    }

    public void sendMailByIntent(String subject, String body) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().sendMailByIntent(subject, body);
    }

    public void sendEmailAndAssetPic(String subject, String body, String picName) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().sendEmailAndAssetPic(subject, body, picName);
    }

    public void sendEmailAndFilePic(String subject, String body, String picPath) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().sendEmailAndFilePic(subject, body, picPath);
    }

    /**
     * -1 signals that SystemFunction is not initialized, which keeps it apart from any count it
     * returns.
     */
    public int listAssetFiles(String path) {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().listAssetFiles(path);
        else
            return -1;
    }

    /**
     * Null means SystemFunction is not initialized.
     */
    public String getSdCardPath() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().getSdCardPath();
        else
            return null;
    }

    public void refreshDCIM(String absPath) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().refreshDCIM(absPath);
    }

    /**
     * CDN type 1 routes to DataBackupURLHelper and any other value to DataBackupHelper; every
     * backup and account method below uses the same test, so each call reaches the helper chosen
     * by the CDN type at that moment, and the two helpers keep separate state.
     */
    public void updateUserData(String userData) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().updateContent(userData);
        } else {
            DataBackupHelper.getInstance().updateContent(userData);
        }
    }

    public String getUserData() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            return DataBackupURLHelper.getInstance().getContentValues();
        } else {
            return DataBackupHelper.getInstance().getContentValues();
        }

    }

    public void userDataSync() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().dataSync();
        } else {
            DataBackupHelper.getInstance().dataSync();
        }

    }

    /**
     * Starts an ACTION_PICK for an image from external media; the result comes back to the top
     * Activity, which has to forward it to handleActivityResult. Without a top Activity nothing is
     * launched and Unity is never answered.
     */
    public void selectImageFromAlbum() {
        Activity act = CustomActivityManager.getInstance().getTopActivity();
        if (act != null) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            act.startActivityForResult(i, REQ_CODE_SELECT_PIC);
        }
    }

    public void setDataSyncListener(DataSyncListener listener) {
        this.dataSyncListener = listener;
    }

    public void doNewsBlast() {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().doNewsBlast();
    }

    /**
     * Builds the app notification-settings intent and starts it for a result so that returning
     * from settings triggers the saved-toggle update in handleActivityResult; without an
     * application context nothing happens.
     */
    public void goNotificationSetting() {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (ctx != null) {
            //API level 大于25 时使用带包名的通知设置参数
            Intent intent = new Intent();
            // N_MR1 is API 25, so API 26 and later use the platform EXTRA_APP_PACKAGE, while older
            // versions get the "app_package" and "app_uid" extras.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getApplicationInfo().packageName);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", ctx.getApplicationInfo().packageName);
                intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
            }

            // Launch failures, such as no Activity handling the settings action, are only printed,
            // and no toggle is saved because no result will return.
            try {
                Activity act = CustomActivityManager.getInstance().getTopActivity();
                if (act != null) {
                    act.startActivityForResult(intent, REQ_CODE_APP_NOTIFICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on request code only; the share branch ignores resultCode and data, so any return
     * from the share request reports share_type "0" as OnShareSuccessed, and request codes it does
     * not know are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Context ctx = CustomActivityManager.getInstance().getApplicationContext();
        if (requestCode == ShareHelper.REQ_CODE_SHARE) {
            if (unityInternalMsgListener != null && gameObjectName != null) {
                //分享成功，通知unity
                JSONObject jo = new JSONObject();
                try {
                    jo.put("share_type", String.valueOf(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonStr = jo.toString();
                unityInternalMsgListener.sendMessage(gameObjectName, "OnShareSuccessed", jsonStr);
            }

        } else if (requestCode == REQ_CODE_SELECT_PIC) {
            handlePickImageResult(ctx, requestCode, resultCode, data);
        } else if (requestCode == REQ_CODE_APP_NOTIFICATION) {
            // 从设置界面返回
            boolean status = isSystemNotificationAvailable();
            // Saving the live system state here makes getUserNotificationStatus reflect whatever
            // the user chose in the settings screen.
            saveNotificationToggle(status);
        }
    }

    public void openUrl(String path) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().openUrl(path);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the web view is started from the application
     * context rather than an Activity; an empty path or missing context opens nothing.
     */
    public void openUrlInAPP(String path) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (!TextUtils.isEmpty(path) && context != null) {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(InnerWebViewActivity.KEY_URL, path);
            intent.setClass(context, InnerWebViewActivity.class);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs a default restore listener that forwards to Unity only when none is set, so one
     * given earlier through setDataRestoreListener is kept; the URL-helper branch returns early so
     * DataBackupHelper is not touched.
     */
    public void dataManualRestore(String userId) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            if (DataBackupURLHelper.getInstance().getRestoreListener() == null) {
                DataBackupURLHelper.getInstance().setRestoreListener(new RestoreListener() {
                    @Override
                    public void onRestoreFailed(String error) {
                        // Failure is sent to Unity as OnRestoreUserDataFailed with the error text,
                        // and success as OnRestoreUserDataSuccessfully with an empty payload.
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", error);
                        }
                    }

                    @Override
                    public void onRestoreSuccess() {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnRestoreUserDataSuccessfully", "");
                        }
                    }
                });
            }
            DataBackupURLHelper.getInstance().dataManualRestore(userId);
            return;
        }
        if (DataBackupHelper.getInstance().getRestoreListener() == null) {
            DataBackupHelper.getInstance().setRestoreListener(new RestoreListener() {
                @Override
                public void onRestoreFailed(String error) {
                    if (getUnityMessageListener() != null) {
                        getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataFailed", error);
                    }
                }

                @Override
                public void onRestoreSuccess() {
                    if (getUnityMessageListener() != null) {
                        getUnityMessageListener().sendMessage(getGameObjectName(), "OnRestoreUserDataSuccessfully",
                                "");
                    }
                }
            });
        }
        DataBackupHelper.getInstance().dataManualRestore(userId);
    }

    public boolean isUserDataSynced() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            return DataBackupURLHelper.getInstance().isSynced();
        } else {
            return DataBackupHelper.getInstance().isSynced();
        }
    }

    /**
     * To replace the Unity default, set this before dataManualRestore; it is stored only on the
     * helper chosen by the CDN type at the time of the call.
     */
    public void setDataRestoreListener(RestoreListener listener) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().setRestoreListener(listener);
        } else {
            DataBackupHelper.getInstance().setRestoreListener(listener);
        }
    }

    /**
     * Like the restore listener, stored only on the helper picked by the current CDN type.
     */
    public void setDataBackupSyncListener(DataBackupSyncListener listener) {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().setSyncListener(listener);
        } else {
            DataBackupHelper.getInstance().setSyncListener(listener);
        }
    }

    public String getAccount() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            return DataBackupURLHelper.getInstance().getCurrentAccount();
        } else {
            return DataBackupHelper.getInstance().getCurrentAccount();
        }
    }

    public void goAddAccountSetting() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            DataBackupURLHelper.getInstance().goAccountSetting();
        } else {
            DataBackupHelper.getInstance().goAccountSetting();
        }

    }

    public boolean isAccountLoggedin() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            return DataBackupURLHelper.getInstance().isAccountLoggedin();
        } else {
            return DataBackupHelper.getInstance().isAccountLoggedin();
        }
    }

    public String getUserId() {
        if (NetworkUtil.getInstance().getCDNType() == 1) {
            return DataBackupURLHelper.getInstance().getUserID();
        } else {
            return DataBackupHelper.getInstance().getUserID();
        }
    }

    /**
     * Requires a top Activity, otherwise the share is dropped; a later result with
     * ShareHelper.REQ_CODE_SHARE is reported to Unity by handleActivityResult.
     */
    public void shareImageTo(int channel, byte[] data, String token, String title) {
        Activity act = CustomActivityManager.getInstance().getTopActivity();
        if (act != null) {
            ShareHelper.getInstance(act).shareImageTo(channel, data, token, title);
        }
    }

    public void shareVideoTo(int channel, byte[] data, String token, String title) {
        Activity act = CustomActivityManager.getInstance().getTopActivity();
        if (act != null) {
            ShareHelper.getInstance(act).shareVideoTo(channel, data, token, title);
        }
    }

    /**
     * Reads the "common_key" entry that BaseInternalManager keeps in its local file.
     */
    public String getCommonKeyValue() {
        return BaseInternalManager.getLocalValueFromFile("common_key");
    }

    public String getMainAppDynamicUrls() {
        return BaseInternalManager.getLocalValueFromFile("main_app_urls");
    }

    /**
     * 获取其余SDK上报存放的本地数据
     * @param keyNum 指定存放的key的名称值（例"common_key1或common_key2"）的后面的值(参数取值为：1到10）
     */
    public String getCommonKeyValueByIndex(int keyNum){
        // Indexes 1 to 10 are appended to the key, so 3 reads "common_key3"; 0, negatives and
        // anything above 10 fall back to plain "common_key", the same value as getCommonKeyValue.
        if(keyNum >0 && keyNum <= 10){
            return BaseInternalManager.getLocalValueFromFile("common_key"+ keyNum);
        }else {
            return BaseInternalManager.getLocalValueFromFile("common_key");
        }
    }

    public void makeToast(String message) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().makeToast(message);
    }

    public void popAlertDialog(String message) {
        if (SystemFunction.getInstance() != null)
            SystemFunction.getInstance().popAlertDialog(message);
    }

    /**
     * 初始化App更新管理类
     */
    private void initAppUpdateManager() {
        // Idempotent: the manager is created once an application context exists and kept after
        // that, which is why checkAppVersion can call this every time.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(context);
        }
    }

    /**
     * 通知unity是否需要更新
     *
     * @param needUpgrade
     */
    private void notifyUpgradeNeeded(boolean needUpgrade) {
        // Unity receives the string "true" or "false" in OnNeedUpgradeVersion and the ANDROID
        // platform gets the boolean; any other platform value receives nothing.
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.UNITY3D:
                if (getUnityMessageListener() != null) {
                    String isUpdate = needUpgrade ? "true" : "false";
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnNeedUpgradeVersion", isUpdate);
                }
                break;
            case AppPlateform.ANDROID:
                if (getAppUpdateListener() != null) {
                    getAppUpdateListener().onUpdateAvailability(needUpgrade);
                }
                break;
        }
    }


    /**
     * Asynchronous: only a success listener is attached, so a failed Play query notifies nobody.
     * Any availability other than UPDATE_AVAILABLE, including an update already in progress, is
     * reported as false.
     */
    public void checkAppVersion() {
        initAppUpdateManager();
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    TLog.d("InternalManager", "------getAppUpdateInfo-------UpdateAvailability.UPDATE_AVAILABLE");
                    notifyUpgradeNeeded(true);
                } else {
                    TLog.d("InternalManager", "------getAppUpdateInfo-------UpdateAvailability.UPDATE_NOT_AVAILABLE");
                    notifyUpgradeNeeded(false);
                }
                TLog.d("InternalManager",
                        "------getAppUpdateInfo-------appUpdateInfo.updateAvailability() =" +
                                appUpdateInfo.updateAvailability());
                // In debug builds the raw availability code is also shown as a toast, posted
                // through runOnUiThread.
                if (AppUtils.isDebug()) {//the following just for debug, can be deleted later..
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastCompat.makeText(context,
                                    "appUpdateInfo.updateAvailability() = " + appUpdateInfo.updateAvailability(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Acts only on request code 123 and ignores RESULT_CANCELED; RESULT_OK stores
     * "WillLaunchFromInAppUpdate" as "true" locally, while any other result code runs
     * checkAppVersion again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                BaseInternalManager.saveLocalValueToSP("WillLaunchFromInAppUpdate", "true");
            } else {
                checkAppVersion();
            }
        }
    }

    /**
     * Reads the launcher label of this package; returns "" without a context or on lookup failure,
     * and the privacy dialog puts this value into its title and content.
     */
    public String getAppName() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        final String packageName = context.getApplicationInfo().packageName;
        final PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 把 App 图标保存到本地（用于后面显示app的icon）
     */
    public void saveAppIcon() {
        // Runs the work on a new sub-thread and writes the icon to "AppIcon/appicon.png" under the
        // app's external files dir, the same path getAppIconPath checks; failures are only logged
        // and the caller gets no result.
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        final String packageName = context.getApplicationInfo().packageName;
        BaseInternalManager.getInstance().runOnNewSubThread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                Drawable icon = null;
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    icon = appInfo.loadIcon(pm);
                    String folderPath = context.getExternalFilesDir("AppIcon").getAbsolutePath();
                    FileOutputStream fileOutputStream = null;
                    // The icon is converted before the folder is created, so a null bitmap leaves
                    // the disk untouched.
                    Bitmap bitmap = drawableToBitmap(icon);
                    if (bitmap == null) {
                        return;
                    }
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(folderPath, "appicon.png");
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        // PNG output ignores the quality argument, so 100 has no effect on size.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.close();
                        TLog.d("InternalManager", "AppIcon was saved successfully!!!!!!");
                    } catch (IOException e) {
                        Log.e("InternalManager", "AppIcon Error:" + e.getMessage());
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic width and height.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // 获取本地保存的当前 APP 的 icon 路径
    public String getAppIconPath() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        String uriPath = "";
        try {
            String folderPath = context.getExternalFilesDir("AppIcon").getAbsolutePath();
            File appIconFile = new File(folderPath, "appicon.png");
            if (appIconFile.exists()) {
                uriPath = appIconFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uriPath;
    }

    /**
     * Returns the manifest versionName, or null when there is no context or the package lookup
     * fails.
     */
    public String getAppCurrentVersion() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        String packageName = context.getApplicationInfo().packageName;
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get App version from the store page
     *
     * @param url
     * @return
     */
    public String getPlayStoreAppVersion(String url) {
        String versionCode = null;
        URL myURL = null;
        URLConnection httpsConn = null;
        try {
            myURL = new URL(url);
            httpsConn = myURL.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (httpsConn == null) {
            return null;
        }
        httpsConn.setConnectTimeout(10000);
        httpsConn.setReadTimeout(10000);
        httpsConn.setDoOutput(false);
        // fake Firefox browser
        httpsConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; " +
                "rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

        // Lines are joined with no separator, so both patterns below see the whole page as one
        // line.
        final StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // matchRegexGroup returns only group 1 of the first match, and the second pattern is then
        // searched inside that captured text alone, not the whole page.
        String startToken = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(" +
                ".*?)</span>";
        String versionCodeRegex = "htlgb\">([^<]*)</s";
        final String startString = matchRegexGroup(startToken, result.toString());
        if (startString == null) {
            return null;
        } else {
            versionCode = matchRegexGroup(versionCodeRegex, startString);
        }
        return versionCode;
    }

    /**
     * Returns the live list, which is empty until queryInstalledPackages runs; each query assigns
     * a new list, so references taken earlier keep their old contents.
     */
    public List<String> getPackages() {
        return packages;
    }

    /**
     * Runs synchronously on the caller's thread and keeps only packages without FLAG_SYSTEM; on
     * Android 11 and later the platform's package-visibility rules limit what getInstalledPackages
     * returns. Without a context it returns at once, keeping the old list and not calling the
     * listener.
     */
    public void queryInstalledPackages(PackagesQueryListener lister) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        long t1 = System.currentTimeMillis();
        packages = new ArrayList<>();
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> allPkg = pkgManager.getInstalledPackages(0);
        for (int i = 0; i < allPkg.size(); i++) {//获取到已安装的所有包名，进行遍历(过滤系统应用)
            PackageInfo pkg = allPkg.get(i);
            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //过滤掉系统应用
                String pkgStr = pkg.packageName;
                // The contains check drops repeated names at linear cost per package.
                if (!packages.contains(pkgStr)) {
                    packages.add(pkgStr);
                }
            }
        }
        if (lister != null) {
            lister.onPackagesCollected();
        }
        long t2 = System.currentTimeMillis();
    }

    /**
     * Returns false for a null or empty name or a missing context; the two branches below test
     * installation in different ways depending on the API level.
     */
    public boolean checkAppInstalled(String packageStr) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (packageStr == null || packageStr.isEmpty() || context == null) {
            return false;
        }
        long t1 = System.currentTimeMillis();
        PackageManager manager = context.getPackageManager();
        // On API 30 and later the installed-application list is scanned linearly, logging each
        // name at debug level until a match; older versions ask for the package directly, and a
        // not-found exception means false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 适配
            List<ApplicationInfo> packs = manager.getInstalledApplications(0);
            for (ApplicationInfo pi : packs) {
                String pn = pi.packageName;
                Log.d("InternalManager",
                        "1.Android 11+, checkAppInstalled: 遍历 ResolveInfo list, matched package name:" + pn);
                if (packageStr.equals(pn)) {
                    long t2 = System.currentTimeMillis();
                    TLog.i("InternalManager", "1.Android 11+, checkAppInstalled:", packageStr, " is installed! 耗时：",
                            (t2 - t1), "ms");
                    return true;
                }
            }
        } else {
            try {
                PackageInfo packageInfo = manager.getPackageInfo(packageStr, 0);
                if (packageInfo != null) {//安装就不为空
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public void removeInstallStateUpdateListener() {
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * 判断游戏是否是国服版本
     *
     * @return
     */
    public boolean isCN() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            String flag = AppUtils.getStringMetaData(context, "Need_Real_CN_Check");
            boolean needRealChinaCheck = false;
            if (!TextUtils.isEmpty(flag)) {
                needRealChinaCheck = "true".equalsIgnoreCase(flag);
            }
            if (!needRealChinaCheck) {
                return false;
            }

            if (ZoneUtil.isAutoTimeZone(context)) {
                String timeZoneID = TimeZone.getDefault().getID();
                TLog.i("InternalManager",
                        "isCN: 当前设备支持【通过运营商网络自动设置时区】-->>timeZoneID=" + timeZoneID);
                //判断时区是否是中国时区
                return ("Asia/Shanghai".equals(timeZoneID)
                        || "Asia/Chongqing".equals(timeZoneID)
                        || "Asia/Chungking".equals(timeZoneID)
                        || "Asia/Harbin".equals(timeZoneID)
                        || "Asia/Beijing".equals(timeZoneID)
                        || "Asia/Urumqi".equals(timeZoneID)
                        || "PRC".equals(timeZoneID)
                        || "CTT".equals(timeZoneID));
            } else {
                TLog.i("InternalManager",
                        "isCN:当前设备不支持【通过运营商网络自动设置时区】-->>getCountryCode()=" + getCountryCode());
                return getCountryCode().equals("CN");
            }
        } else {
            // Without a context the meta-data switch cannot be read, so the country-code test is
            // applied directly.
            TLog.i("InternalManager", "isCN:context == null,运行异常-->>getCountryCode()=" + getCountryCode());
            return getCountryCode().equals("CN");
        }
    }

    /**
     * 获取当前设备的国家代码
     *
     * @return
     */
    public String getCountryCode() {
        return ZoneUtil.getCountryCode();
    }

    /**
     * 获取子应用列表 json 数据
     *
     * @return
     */
    public String getSubAppsJson() {
        return subAppsJson;
    }

    /**
     * 设置子应用 json 数据
     */
    public void setSubAppsJson(String subAppsJson) {
        this.subAppsJson = subAppsJson;
    }

    /**
     * The stored value is replaced from preferences before isRemoteDisableSubscription reads it.
     */
    @Deprecated
    public void setRemoteDisableSubs(String remoteDisableSubs) {
        this.remoteDisableSubs = remoteDisableSubs;
    }

    /**
     * 获取 Contact Us Url
     *
     * @return
     */
    public String getContactUsUrl() {
        // A "ContactUsURL" meta-data entry on the top Activity overrides the built-in address;
        // with no Activity or an empty entry the default is returned.
        String uri = getTopActivityMetaData("ContactUsURL");
        if (!TextUtils.isEmpty(uri)) {
            return uri;
        }
        return "https://www.company.example/contact-us-cn";
    }

    /**
     * 获取 PrivacyURL
     *
     * @return
     */
    public String getPrivacyUrl() {
        // Same lookup with the "PrivacyURL" key; the privacy dialog opens this address in the
        // in-app web view.
        String uri = getTopActivityMetaData("PrivacyURL");
        if (!TextUtils.isEmpty(uri)) {
            return uri;
        }
        return "https://www.company.example/privacy-policy-of-china";
    }

    /**
     * 获取 term-of use url
     *
     * @return
     */
    public String getTermOfUseUrl() {
        // Same lookup with the "TermOfUseURL" key, opened from the privacy dialog's terms link.
        String uri = getTopActivityMetaData("TermOfUseURL");
        if (!TextUtils.isEmpty(uri)) {
            return uri;
        }
        return "https://www.company.example/terms-of-use-cn";
    }

    /**
     * Only records the flag for isLaunchBillingFlow; nothing here starts or checks billing.
     */
    public void setLaunchBillingFlow(boolean enable) {
        launchBillingFlow = enable;

    }

    public boolean isLaunchBillingFlow() {
        return launchBillingFlow;
    }

    /**
     * Asks for RECORD_AUDIO and starts monitoring once it is granted. Failures reach Unity as
     * MicrophoneStatusInfo with status FAILED: value 0 when no Activity is tracked and -1 when
     * permission is denied.
     */
    public void startToCheckMicrophone() {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            Log.e("InternalManager", "Activity is null, exception!");
            BlowingBean blowingBean = new BlowingBean("FAILED", 0, "Activity is null, exception!");
            sendBlowingStatus(blowingBean);
            return;
        }

        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted(String... grantedPermissions) {
                startMicrophoneMonitor();
            }

            @Override
            public void onPermissionDenied() {
                BlowingBean blowingBean = new BlowingBean("FAILED", -1, "PermissionDenied");
                sendBlowingStatus(blowingBean);
            }
        };
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionHelper.getInstance().requestPermission(activity, listener, permissions);
    }

    /**
     * Clearing both fields ends the recording loop at its next check, and the loop thread itself
     * stops and releases the recorder it captured; a later startMicrophoneMonitor can then build a
     * new one.
     */
    public synchronized void stopCheckingMicrophone() {
        recording = false;
        audioRecord = null;
    }

    /**
     * Without a context this reports notifications as enabled.
     */
    public boolean isSystemNotificationAvailable() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return true;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        TLog.i("TAG", "Sys notification status = ", notificationsEnabled);
        return notificationsEnabled;
    }

    /**
     * Returns the toggle saved by saveNotificationToggle, or the live system state when no toggle
     * has been saved yet.
     */
    public boolean getUserNotificationStatus() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("NotificationStatus",
                Context.MODE_PRIVATE);//指定操作的文件名称
        return sharedPreferences.getBoolean("Toggle", isSystemNotificationAvailable());
    }

    /**
     * Only opens the system settings; any change the user makes there is saved when the result
     * returns through handleActivityResult.
     */
    public void disableNotificaton() {
        goNotificationSetting();
    }

    /**
     * Opens settings only while notifications are off; if they are already on, nothing is launched
     * and no toggle is written.
     */
    public void enableNotification() {
        boolean status = isSystemNotificationAvailable();
        if (!status) {
            goNotificationSetting();
        }
    }

    public boolean isAllowedUserDataSync() {
        return allowedUserDataSync;
    }

    public void setAllowedUserDataSync(boolean allowedUserDataSync) {
        this.allowedUserDataSync = allowedUserDataSync;
    }

    public boolean isAllowedToCheckNetwork() {
        // appContext is null unless the deprecated Context getInstance created this instance.
        return NetworkUtil.getInstance(appContext).isAllowedToCheckNetwork();
    }

    public void setAllowedToCheckNetwork(boolean allowed) {
        NetworkUtil.getInstance(appContext).setAllowedToCheckNetwork(allowed);
    }

    public boolean isDebug() {
        return Utils.isDebug(CustomActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Reads the comma-separated "disable_subscription" preference on every call, and "1" at the
     * given index means disabled. With "0,1,0", index 1 gives true, index 0 gives false, and index
     * 3 or any negative index is logged and gives false; an empty value enables all.
     */
    public boolean isRemoteDisableSubscription(int subscriptionIndex) {
        remoteDisableSubs = BaseInternalManager.getLocalValueFromSP("disable_subscription");
        if (TextUtils.isEmpty(remoteDisableSubs)) {
            //空值,启用订阅
            return false;
        }
        String[] array = remoteDisableSubs.split(",");
        if ((subscriptionIndex > 0 && subscriptionIndex >= array.length) || subscriptionIndex < 0) {
            Log.e("InternalManager", "<<<Can not find the Specified subscription location, are you sure you have " +
                    "been pass an available Index =  " + subscriptionIndex + " >>>");
            return false;
        }

        // String.split drops trailing empty strings, so a stored "," yields zero elements; index 0
        // passes the range check above, and this test keeps it from indexing an empty array.
        if (array.length > 0) {
            //1:表示禁用订阅
            final String disableFlag = "1";
            String at = array[subscriptionIndex];
            TLog.d("InternalManager", "Check subscription index config: pos=", subscriptionIndex,
                    ",value = ", at);
            if (disableFlag.equals(at)) {
                //禁用订阅
                return true;
            }
        }
        return false;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public void setAppUpdateListener(AppUpdateListener listener) {
        this.appUpdateListener = listener;
    }

    public AppUpdateListener getAppUpdateListener() {
        return appUpdateListener;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    /**
     * 获取数据
     *
     * @param regex 正则
     * @param words “组”中的文字
     * @return 返回“不包含”组的匹配内容
     */
    private String matchRegexGroup(final String regex, final String words) {
        String data = null;
        try {
            Pattern pattern = Pattern.compile(regex);
            if (pattern != null) {
                Matcher m;
                m = pattern.matcher(words);
                if (m != null) {
                    if (m.find()) {
                        data = m.group(1);
                    }
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Does nothing when MkSDK has Crashlytics turned off. Otherwise it builds an Exception whose
     * message is name and reason joined by ":" (for example "NullReferenceException:Object
     * reference not set"), swaps its Java stack for frames parsed from Unity's trace text and
     * records it as a non-fatal.
     */
    public void recordUnityException(String exceptionName, String reason, String stackTrace) {
        if (!MkSDK.getInstance().isNeedCrashlytics()) {
            TLog.w("InternalManager", "MkSDK: Crashlytics is disabled, return");
            return;
        }

        String exceptionMessage = exceptionName + ":" + reason;

        Exception ex = new Exception(exceptionMessage);
        List<Map<String, String>> elements = UnityStackTrace.parseStackTraceString(stackTrace);
        // A trace that parses to no frames is not recorded at all, even though the message is
        // known.
        if (elements.isEmpty()) {
            return;
        }

        StackTraceElement[] stackTraceElements = new StackTraceElement[elements.size()];

        for (int i = 0; i < elements.size(); i++) {
            Map<String, String> element = elements.get(i);
            String className = element.get("class");
            String method = element.get("method");
            String file = element.get("file");
            // Each parsed frame must supply "class", "method", "file" and a numeric "line"; the
            // line text is parsed as a decimal integer.
            int line = Integer.parseInt(element.get("line"));
            StackTraceElement stackTraceElement = new StackTraceElement(className, method, file, line);

            stackTraceElements[i] = stackTraceElement;
        }

        ex.setStackTrace(stackTraceElements);

        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    /**
     * Builds an 8000 Hz mono 16-bit PCM recorder only when none exists and starts a worker thread.
     * About every 10 ms the thread reads a buffer, turns it into a loudness value, and counts
     * readings as loud or quiet using thresholds that depend on the API level.
     */
    private void startMicrophoneMonitor() {
        if (audioRecord == null) {
            int audioSource = MediaRecorder.AudioSource.MIC;
            int sampleRate = 8000;
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
            recording = true;

            // The thread captures this recorder so the loop can notice when stopCheckingMicrophone
            // clears or replaces the field; it then stops and releases its own recorder rather
            // than whatever the field holds.
            final AudioRecord record = audioRecord;
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                record.startRecording();//开始录音

                int bufferSize = minBufferSize;
                byte[] buffer = new byte[bufferSize];
                while (recording && record == audioRecord) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The sum squares every byte of the buffer as a signed value and divides by
                    // the read count plus one; for example, a 640-byte read with a sum of 63,900
                    // gives 63900 / 641 = 99.
                    int bufferReadResult = record.read(buffer, 0, minBufferSize);
                    int sumVolume = 0;
                    for (int i = 0; i < bufferSize; i++) {
                        sumVolume = sumVolume + buffer[i] * buffer[i];
                    }
                    int value = sumVolume / (bufferReadResult + 1);

                    TLog.d("Blowing", "value = ", value);
                    // Counts only the 10 ms sleep, not the read time, so 100 passes count as one
                    // second.
                    elapsedCounter += 10;

                    // O is API 26, so from API 27 a value from 1 to 99 counts as a blow and 100 or
                    // more, or 0 and below, counts as quiet; API 26 and below count only values
                    // above 3500 as a blow.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        if (value >= 100 || value <= 0) {
                            if (--blowCount < 0) {
                                blowCount = 0;
                            }
                            // During quiet readings, an OK status carrying the current value is
                            // sent at most about once per nominal second.
                            if (elapsedCounter >= 1000) {
                                elapsedCounter = 0;
                                BlowingBean ok = new BlowingBean("OK", value, "");
                                sendBlowingStatus(ok);

                            }
                        } else {
                            blowCount++;
                        }
                    } else {
                        if (value > 3500) {
                            blowCount++;
                        } else {
                            if (--blowCount < 0) {
                                blowCount = 0;
                            }
                            if (elapsedCounter >= 1000) {
                                elapsedCounter = 0;
                                BlowingBean ok = new BlowingBean("OK", value, "");
                                sendBlowingStatus(ok);
                            }
                        }
                    }

                    // Three net loud readings send BLOWED with the last value and stop monitoring,
                    // which ends this loop at its next check.
                    if (blowCount >= 3) {
                        blowCount = 0;
                        BlowingBean blowd = new BlowingBean("BLOWED", value, "");
                        sendBlowingStatus(blowd);
                        stopCheckingMicrophone();
                    }
                }
                record.stop();
                record.release();
            });
        }
    }

    /**
     * Serializes the bean with Gson and sends it to Unity as MicrophoneStatusInfo; with no Unity
     * listener the status is dropped.
     */
    private void sendBlowingStatus(BlowingBean blowingStatus) {
        if (blowingStatus != null) {
            Gson gson = new Gson();
            String json = gson.toJson(blowingStatus);
            if (getUnityMessageListener() != null && !TextUtils.isEmpty(json)) {
                getUnityMessageListener().sendMessage(getGameObjectName(),
                        "MicrophoneStatusInfo", json);
            }
        }
    }

    /**
     * 处理用户从相册选择图片的返回结果
     */
    private void handlePickImageResult(Context ctx, int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQ_CODE_SELECT_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                final Context finalCtx = ctx;
                //显示加载界面
                Activity activity = CustomActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    RemoteAdsConfig.getInstance().showLoading(activity, -1000, 153);
                }
                //开启子线程，加载图片到本应用沙盒中
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Single-element array so the inner code can set the path; its "" default
                        // is what Unity receives whenever decoding or saving fails.
                        String[] outPath = new String[]{""};
                        try {
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = finalCtx.getContentResolver().query(uri, proj, null, null, null);
                            cursor.moveToFirst();
                            //获取所选图片的路径
                            String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            //关闭游标
                            cursor.close();
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // The first decode reads only width and height, without allocating
                            // pixels, to pick a sample size.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imgPath, opt);
                            // 读取原图的宽高
                            int olgWid = opt.outWidth;
                            int oldHei = opt.outHeight;
                            // 设置缩放的最大尺寸
                            int maxSize = 2048;
                            float rulerHei = (float) oldHei / (float) maxSize;
                            float rulerWid = (float) olgWid / (float) maxSize;
                            //选一个小的缩放比
                            int beSample = Math.min(Math.round(rulerHei), Math.round(rulerWid));
                            opt.inJustDecodeBounds = false;
                            opt.inSampleSize = beSample;
                            Bitmap bmp = BitmapFactory.decodeFile(imgPath, opt);
                            if (bmp != null) {
                                //获取沙盒图片存放路径
                                File appFilePath = finalCtx.getExternalFilesDir("Pictures");
                                if (appFilePath == null) {
                                    throw new IOException("No external files dir");
                                }
                                if (!appFilePath.exists()) {
                                    appFilePath.mkdirs();
                                }

                                // A fixed file name means each pick overwrites the previous image.
                                File picFile = new File(appFilePath.getAbsolutePath() + "/" + "selected.png");
                                //如果已有同名文件则删除
                                if (picFile.exists()) {
                                    picFile.delete();
                                } else {
                                    picFile.createNewFile();
                                }
                                FileOutputStream fos = new FileOutputStream(picFile);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                                outPath[0] = picFile.getAbsolutePath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //切换到UI线程，关闭加载界面
                        BaseApplication.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteAdsConfig.getInstance().dismissLoading();
                            }
                        });
                        if (getUnityMessageListener() != null) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("path", outPath[0]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String jsonStr = jo.toString();
                            TLog.d("UnityInternalManager", "Selected pic = ", jsonStr);
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnPickImageFinished", jsonStr);
                        }
                    }
                }).start();
            } else {
                //没有选择图片，向unity发送图片路径为空
                if (getUnityMessageListener() != null) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("path", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonStr = jo.toString();
                    TLog.d("UnityInternalManager", "Selected pic = ", jsonStr);
                    getUnityMessageListener().sendMessage(getGameObjectName(),
                            "OnPickImageFinished", jsonStr);
                }
            }
        }

    }

    /**
     * 展示隐私协议同意弹窗
     *
     * @param cancelListener  选择“不同意”触发
     * @param confirmListener 选择“同意”触发
     */
    public void showPrivacyDialog(View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.StackedAlertDialogStyle);
                View customLayout = LayoutInflater.from(activity).inflate(R.layout.dlg_layout_privacy, null);
                final TextView titleView = customLayout.findViewById(R.id.dialog_title);
                final TextView contentView = customLayout.findViewById(R.id.dialog_content);
                final TextView btnOk = customLayout.findViewById(R.id.btnOK);
                final TextView btnCancel = customLayout.findViewById(R.id.btnCancel);
                final TextView policy = customLayout.findViewById(R.id.dialog_privacy);
                final TextView terms = customLayout.findViewById(R.id.dialog_term_of_use);
                final CheckBox checkBox = customLayout.findViewById(R.id.check_agree_privacy);

                // The title and content format strings take the app name; the URL label strings
                // are formatted with "" and stripped of newlines so they stay on one line.
                String title = String.format(AppUtils.getString(R.string.privacy_dlg_title), getAppName());
                String body1 = String.format(AppUtils.getString(R.string.privacy_dlg_content), getAppName())
                        .replace("\n", "");
                String body2 = String.format(AppUtils.getString(R.string.privacy_dlg_url), "").replace(
                        "\n", "");

                titleView.setText(title);
                contentView.setText(body1);
                policy.setText(body2);
                policy.setPaintFlags(policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                //安装使用协议
                String body3 = String.format(AppUtils.getString(R.string.termofuse_dlg_url), "").replace(
                        "\n", "");
                terms.setText(body3);
                terms.setPaintFlags(policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                builder.setView(customLayout);
                builder.setCancelable(false);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_popup",new Bundle());

                // The "exit" analytics event is sent before the dialog closes and cancelListener
                // runs.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bd=new Bundle();
                        bd.putCharSequence("choice","exit");
                        AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_click",bd);
                        alertDialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(btnCancel);
                        }
                    }
                });
                // A tap while the checkbox is clear does nothing; otherwise the dialog closes,
                // confirmListener runs, and the "agree" event is sent after it.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checkBox.isChecked()) {
                            return;
                        }
                        alertDialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(btnOk);
                        }
                        Bundle bd=new Bundle();
                        bd.putCharSequence("choice","agree");
                        AnalyticsCenter.getInstace().sendEvent2Firebase("privacy_click",bd);
                    }
                });

                // The links open the in-app web view on top of the dialog, which stays open.
                policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrlInAPP(getPrivacyUrl());
                    }
                });
                terms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrlInAPP(getTermOfUseUrl());
                    }
                });
            }
        });
    }

    /**
     * 通知网络是否可用
     *
     * @param isReady 当且仅当网络可用时，传true
     */
    public void notifyNetworkStatus(boolean isReady) {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.COCOS2DX:
                if (isReady && SystemFunction.getInstance() != null) {
                    SystemFunction.getInstance().onNetworkReady();
                }
                break;
            case AppPlateform.UNITY3D:
                if (isReady && getUnityMessageListener() != null) {
                    //通知unity网络已就绪
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnNetworkIsReady", "");
                }
                break;
            case AppPlateform.ANDROID:
                if (isReady) {
                    if (getNetworkCheckLister() != null) {
                        getNetworkCheckLister().onNetworkReady();
                    }
                }
                break;
        }
    }

    /**
     * 通知数据同步完成
     *
     * @param data 同步后的数据
     */
    public void notifyDataSync(String data) {
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.UNITY3D:
                if (getUnityMessageListener() != null) {
                    getUnityMessageListener().sendMessage(getGameObjectName(), "OnUserDataIsReady", data);
                }
                break;
            case AppPlateform.ANDROID:
                if (dataSyncListener != null) {
                    dataSyncListener.onDataSynced();
                }
                break;
        }
    }

    /**
     * 检查 cdn 节点
     *
     * @param listener
     */
    public void checkCDN(NetworkUtil.CDNCheckListener listener) {
        // Forwards to NetworkUtil, whose listener receives the result.
        if (NetworkUtil.getInstance() != null) {
            NetworkUtil.getInstance().checkCDN(listener);
        }
    }

    /**
     * 从商店返回时忽略本次 resume 逻辑
     */
    public boolean checkIsIgnoreResume() {
        if (CustomActivityManager.getInstance().isIgnoreResume()) {
            CustomActivityManager.getInstance().setWillIgnoreResumeFlag(false);
            if (MoreGames.getInstance() != null) {
                MoreGames.getInstance().notifyMoreGamesClosed();
                TLog.d("InternalManager", "Maybe clicked more game btn,Back From GP,return resume-logic");
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the more-games view with the bounce animation, passed by its ordinal.
     */
    public void showMoreGame() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null && MoreGames.getInstance(context) != null) {
            MoreGames.getInstance(context).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
        }
    }

    /**
     * 清理 本地 value
     */
    public static void cleanLocalValuce(String key) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Local", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, "").apply();
    }

    /**
     * destroy InternalSDK 的资源，如：登陆、dataSync、IAP
     */
    public static void destroy() {
        SystemFunction.destroy();
        NetworkUtil.destroy();
        DataBackupURLHelper.destroy();
        DataBackupHelper.destroy();
        RemoteAdsConfig.destroy();
        AuthHelper.destroy();
        if (MoreGames.getInstance() != null) {
            MoreGames.getInstance().destroy();
        }
        if (SSCIAPHelper.getInstance() != null) {
            SSCIAPHelper.getInstance().destory();

        }
        if (instance != null) {
            instance.stopCheckingMicrophone();
        }
        instance = null;
    }
}
