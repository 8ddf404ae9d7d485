/*
 * Tracks device connectivity through one lazily created instance. A connectivity broadcast
 * receiver records each change as a user property. Check runs on background threads post pre-check
 * and post-check messages to a main-looper handler. That handler notifies the NetworkListener,
 * shows or hides a loading view, and on failure shows a non-cancelable dialog whose buttons open
 * system settings or schedule a retry through startCheckingDelay. The flags bChecking,
 * bNetworkAvaliable and bFinishedCheckBeforeGame are shared by the focus handler, the check
 * threads and the dialog, while checkCDN separately probes two HTTP targets and records which one
 * answered.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.android.R;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.listener.AnalyticsListener;

import loading.RemoteAdsConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

/**
 * Implements the activity lifecycle callbacks, but in the shown code they only log or do nothing;
 * activities are tracked through registerActivity and unregisterActivity instead.
 */
public class NetworkUtil implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "NetworkUtil";

    /**
     * Used as both the connect and the read timeout in milliseconds, so one probe in isReachable
     * can block for up to about 5000 + 5000 = 10000 ms.
     */
    private static final int HTTP_TIME_OUT = 5000;

    /**
     * True from the moment startCheckingDelay or a check thread begins until that thread finishes;
     * while it is set, handleWindowFocusChanged and the retry button start no new check.
     */
    private boolean bChecking;
    /**
     * Result of the most recent check thread; it stays false until the first one completes.
     */
    private boolean bNetworkAvaliable;
    /**
     * Request code passed to startActivityForResult when a settings screen is opened.
     */
    public static final int REQ_CODE_SETTING = 1000; // 网络设置界面

    /**
     * Message codes handled by mHandler: pre-check is sent before a check starts, and exactly one
     * of the two post-check codes is sent when it ends.
     */
    private static final int MSG_PRE_CHECK = 1000; // 预检测
    private static final int MSG_POST_CHECK_AVALIABLE = 1001; // 后检测可用
    private static final int MSG_POST_CHECK_NOT_AVALIABLE = 1002; // 后检测不可用

    /**
     * Main-looper handler; destroy sets it to null, which is why the check threads copy it into a
     * local before testing and sending.
     */
    private Handler mHandler = null;

    /**
     * Activities added by registerActivity, with no duplicates.
     */
    private List<Activity> activities;

    // 进入游戏前的检测是否已完成
    private boolean bFinishedCheckBeforeGame;

    // 是否允许检测网络
    private boolean bAllowedToCheckNetwork;

    /**
     * Starts false, so no loading view is shown until a caller opts in.
     */
    private boolean bAllowedToShowLoadingView;

    /**
     * Receives onPreCheck and onPostCheck on the main thread through mHandler; when null, nobody
     * is notified.
     */
    private AnalyticsListener.NetworkListener networkListener;

    //////////// 网络检测失败的弹窗 //////////////////
    private Activity curActivity = null;
    /**
     * The dialog currently built by popupNetworkSetting; while it is non-null and showing, no
     * second dialog is created, and both buttons and closeAlertDlg set it back to null.
     */
    private Dialog mDialog = null;

    private PopupWindow loadingView;

    private Application application;


    /**
     * Tears down the instance: clears the activity list, drops the handler and context,
     * unregisters the connectivity receiver from the application and clears instance, so the next
     * getInstance builds a new object that registers a fresh receiver.
     */
    public static void destroy() {
        if (instance != null) {
            instance.activities.clear();
            instance.mHandler = null;
            instance.mContext = null;

            if (instance.networkBroadcastReceiver != null) {
                MkSDK.getInstance().getApplication().unregisterReceiver(instance.networkBroadcastReceiver);
                instance.networkBroadcastReceiver = null;
            }
            instance = null;
        }
    }

    /**
     * Double-checked locking; whichever call arrives first runs the constructor, which registers
     * the receiver and resolves the probe targets.
     */
    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Once an instance exists, the context passed here is ignored.
     */
    @Deprecated
    public static NetworkUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil(context);
                }
            }
        }
        return instance;
    }

    /** 静态单例实例 */
    private static NetworkUtil instance = null;

    /**
     * Starts with checks allowed and the network assumed unavailable. It then registers the
     * receiver and creates the handler before filling mTargetUrls. A key is added only when its
     * URL is non-empty, so a missing key later makes isReachable return false.
     */
    private NetworkUtil(){
        activities = new ArrayList<Activity>();
        bChecking = false;
        bFinishedCheckBeforeGame = false;
        bAllowedToCheckNetwork = true;
        bAllowedToShowLoadingView = false;
        bNetworkAvaliable = false;
        registerReceiver();
        initHandler();

        String url = parseTargetFirebaseDbUrl();
        if (!TextUtils.isEmpty(url)) {
            mTargetUrls.put("firebase_database_url", url);
        }

        url = parseCloundFlareUrl();
        if (!TextUtils.isEmpty(url)) {
            mTargetUrls.put("CLOUD_FLARE_URL", url);
        }
    }

    @Deprecated
    private NetworkUtil(Context context) {
        activities = new ArrayList<Activity>();
        bChecking = false;
        bFinishedCheckBeforeGame = false;
        bAllowedToCheckNetwork = true;
        bAllowedToShowLoadingView = false;
        bNetworkAvaliable = false;
        // An activity is swapped for its application context so the long-lived instance doesn't
        // keep the activity.
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        registerReceiver();
        initHandler();

        // Unlike the no-argument constructor, any exception while resolving targets is caught and
        // printed, which can leave the map with only some of the keys.
        try {
            String url = parseTargetFirebaseDbUrl();
            if (!TextUtils.isEmpty(url)) {
                mTargetUrls.put("firebase_database_url", url);
            }

            url = parseCloundFlareUrl();
            if (!TextUtils.isEmpty(url)) {
                mTargetUrls.put("CLOUD_FLARE_URL", url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String parseCloundFlareUrl() {
        return "https://files.example/v0/b/YOUR_BUCKET/o/file1.txt?alt=media&token=YOUR_TOKEN";
    }

    /**
     * @description: 读取资源中的 firebase_database_url
     */
    private String parseTargetFirebaseDbUrl() {
        // With no application context this returns null. A missing resource gives identifier 0,
        // and getString(0) throws Resources.NotFoundException, which the catch also turns into
        // null.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            String packageName = context.getApplicationInfo().packageName;
            int resId = context.getResources().getIdentifier("firebase_database_url", "string", packageName);
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Probe result read through getCDNType: 0 for the first target, 1 for the second; it starts at
     * 0 and is written on a worker thread by checkCDN.
     */
    private int mCDNType = 0;

    /**
     * Callback for checkCDN, invoked on the UI thread with the recorded type.
     */
    public interface CDNCheckListener {
        void cdnChecked(int type);
    }

    /**
     * Probes the targets off the main thread: the Firebase database first (type 0), then the
     * CloudFlare one (type 1). When neither answers the type stays as it was. The listener gets the
     * type on the main thread.
     */
    public void checkCDN(CDNCheckListener listener) {
        // The probes run one after another on one worker, so with both targets down the listener
        // waits up to two full probe timeouts, about 20000 ms.
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            if (isReachable(mTargetUrls.get("firebase_database_url"))) {
                mCDNType = 0;
            } else if (isReachable(mTargetUrls.get("CLOUD_FLARE_URL"))) {
                mCDNType = 1;
            }
            if (listener != null) {
                BaseApplication.runOnUiThread(() -> listener.cdnChecked(mCDNType));
            }
        });
    }

    /**
     * Any HTTP response counts as reachable, including error statuses. Only an empty URL or an
     * IOException gives false, and IOException covers malformed URLs, timeouts and refused
     * connections.
     */
    private boolean isReachable(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIME_OUT);
            connection.setReadTimeout(HTTP_TIME_OUT);
            // getResponseCode forces the request to be sent and a status line to be read; the code
            // itself is not examined.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int getCDNType() {
        return mCDNType;
    }

    /**
     * Switches curActivity only to a registered activity that differs from the current one; the
     * following registerReceiver call adds no second receiver because of its null guard.
     */
    private void changeCurActivity(Activity activity) {
        if (curActivity != activity && !activities.isEmpty() && activities.contains(activity)) {
            unRegisterReceiver(curActivity);
            curActivity = activity;
            TLog.d(TAG, "current activity = ", activity);
            registerReceiver();
        }
    }

    public void clear() {

    }

    /**
     * One receiver for connectivity changes is registered on the application, and the null check
     * keeps repeated calls from registering it twice.
     */
    private void registerReceiver() {
        if (networkBroadcastReceiver == null) {
            networkBroadcastReceiver = new NetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            MkSDK.getInstance().getApplication().registerReceiver(networkBroadcastReceiver, filter);
        }
        isAllowedToCheckNetwork();
    }

    private void unRegisterReceiver(Activity activity) {
    }

    private NetworkBroadcastReceiver networkBroadcastReceiver;
    private Context mContext = null;
    /**
     * Initialized at declaration, so the map already exists when the constructor bodies put URLs
     * into it; checkCDN reads it by the same two keys.
     */
    private Map<String, String> mTargetUrls = new HashMap<>();

    /**
     * On every connectivity broadcast it asks the system for the active network and sets the
     * network_status user property to available or unavailable. It does not touch the check flags
     * or the dialog.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        private boolean bFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                TLog.e(TAG, "Network.....");
                String status = "available";
                // 检测网络
                if (!checkNetworkAvailable()) {
                    status = "unavailable";
                }
                AnalyticsCenter.getInstace().setUserProperties("network_status", status);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        TLog.d(TAG, "onActivityResumed = ", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Bound to the main looper so listener calls, dialogs and loading-view changes run on the UI
     * thread whichever thread sends the message.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch(msg.what) {
                        case MSG_PRE_CHECK:
                            // 预检测
                        {
                            // 通知调用者网络检测即将开始
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPreCheck(NetworkUtil.this);
                            }

                            // 显示loading view
                            if (isAllowedToShowLoadingView()) {
                                showLoadingView();
                            }

                        }
                        break;
                        // A success sets bFinishedCheckBeforeGame, which moves
                        // handleWindowFocusChanged to its later branch, and closes any open
                        // failure dialog.
                        case MSG_POST_CHECK_AVALIABLE:
                            // 后检测， 网络可用
                        {
                            // 通知调用者网络可用
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPostCheck(NetworkUtil.this, true);
                            }

                            // 检测后
                            bFinishedCheckBeforeGame = true;

                            // 关闭弹窗
                            closeAlertDlg();
                            if (isAllowedToShowLoadingView()) {
                                closeLoadingView();
                            }
                        }
                        break;
                        // The failure dialog is requested before the listener hears of the
                        // failure, and bFinishedCheckBeforeGame is left as it was.
                        case MSG_POST_CHECK_NOT_AVALIABLE:
                            // 后检测，网络不可用
                        {
                            // 弹出网络设置对话框
                            showInitFlowSettingDlg();
                            // 通知调用者网络不可用
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPostCheck(NetworkUtil.this, false);
                            }
                            // 隐藏loading view
                            if (isAllowedToShowLoadingView()) {
                                closeLoadingView();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public AnalyticsListener.NetworkListener getNetworkListener() {
        return networkListener;
    }

    /**
     * Adds each activity once and makes the most recently added one mContext.
     */
    public void registerActivity(final Activity activity) {
        if (activity != null && activities != null && !activities.contains(activity)) {
            TLog.d(TAG, "+++register activity = ", activity);
            activities.add(activity);
            mContext = activity;
        }
    }

    /**
     * mContext is cleared on any successful removal, whichever activity it pointed to.
     */
    public void unregisterActivity(Activity activity) {
        if (activity != null) {
            if (!activities.isEmpty() && activities.contains(activity)) {
                TLog.d(TAG, "---unregister activity = ", activity);
                activities.remove(activity);
                mContext = null;
            }
        }
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public boolean isAllowedToCheckNetwork() {
        return this.bAllowedToCheckNetwork;
    }

    public void setAllowedToCheckNetwork(boolean allowed) {
        this.bAllowedToCheckNetwork = allowed;
    }

    public void setAllowedToShowLoadingView(boolean allowed) {
        this.bAllowedToShowLoadingView = allowed;
    }

    public boolean isAllowedToShowLoadingView() {
        return this.bAllowedToShowLoadingView;
    }

    public void setNetworkListener(AnalyticsListener.NetworkListener listener) {
        this.networkListener = listener;
    }

    /**
     * Acts only on gaining focus while checks are allowed. After the first success, it does
     * nothing if the network is known to be up or a check is pending. Otherwise it checks at once
     * when the system reports an available network, or after 3000 ms when it does not; for
     * example, coming back to the app with no active network schedules a check 3 s later. Before
     * that first success, it starts an immediate check only when none is running and none has
     * succeeded.
     */
    public void handleWindowFocusChanged(boolean hasFocus) {
        if (isAllowedToCheckNetwork()) {

            if (hasFocus) {
                TLog.d(TAG, "------handleWindowFocusChanged:bFinishedCheckBeforeGame = ", bFinishedCheckBeforeGame, ",bNetworkAvaliable = ", bNetworkAvaliable, ",bChecking = ", bChecking, " ---------");
                if (bFinishedCheckBeforeGame) {
                    if (bNetworkAvaliable || bChecking) {
                        return;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (isNetworkHasSingal()) {
                        TLog.d(TAG, "------network has singal,try to check network right now!---------");
                        startCheckingDelay(0L);
                    } else {
                        TLog.d(TAG, "------network does not have singal,try to check network after 3000 ms---------");
                        startCheckingDelay(3000L);
                    }
                    return;
                }

                // 游戏未进入前
                if (bNetworkAvaliable || bChecking) {
                    // A true result here marks the early check as done even if the success message
                    // has not been handled yet; when only a check is running, the flag stays
                    // false.
                    bFinishedCheckBeforeGame = bNetworkAvaliable;
                    return;
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                startCheckingDelay(0L);
            }
        }
    }

    /**
     * @description: 用于初始化检测网络
     */
    public synchronized void checkingWithUI() {
        // Runs on a new thread: it sends pre-check, takes the system's connectivity answer, sends
        // the matching post-check and finally clears bChecking. The synchronized modifier covers
        // only starting the thread, not its body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "Start checking with UI .....");
                bChecking = true;
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_PRE_CHECK);
                }
                bNetworkAvaliable = checkNetworkAvailable();
                // The handler is read again because destroy may have cleared it while the check
                // ran.
                handler = mHandler;
                if (!bNetworkAvaliable) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_POST_CHECK_NOT_AVALIABLE);
                    }
                } else { //网络连接正常
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_POST_CHECK_AVALIABLE);
                    }
                }
                bChecking = false;
            }
        }).start();
    }

    /**
     * Same flow as checkingWithUI, but without the pre-check message, so neither onPreCheck nor
     * the loading view is triggered.
     */
    public synchronized void checkingWithoutUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "Start checking without UI .....");
                bChecking = true;
                bNetworkAvaliable = checkNetworkAvailable();

                Handler handler = mHandler;
                if (!bNetworkAvaliable) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_POST_CHECK_NOT_AVALIABLE);
                    }
                } else { //网络连接正常
                    // send message for event
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_POST_CHECK_AVALIABLE);
                    }
                }
                bChecking = false;
            }
        }).start();
    }

    /**
     * @description: 初始化检测失败后弹出对话框
     */
    public synchronized void showInitFlowSettingDlg() {
        // Strings are resolved from the application context on the calling thread, and the dialog
        // itself is built on the UI thread.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        final String title = context.getResources().getString(R.string.network_dlg_title3);
        final String msg = context.getResources().getString(R.string.network_dlg_msg3);

        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                popupNetworkSetting(true, title, msg);
            }
        });
    }

    /**
     * Returns early when there is no top activity or a dialog is already showing, so repeated
     * failures do not stack dialogs. The dialog is not cancelable, so its buttons are the only way
     * out. The settings button opens system settings. The try-again button, present when
     * bTryAgainBtn is true, schedules a check 3000 ms later unless one is already running.
     */
    private void popupNetworkSetting(boolean bTryAgainBtn, String title, String content) {
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        //显示新弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, R.style.StackedAlertDialogStyle);
        View view = LayoutInflater.from(topActivity).inflate(R.layout.dlg_layout, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        TextView contentView = view.findViewById(R.id.dialog_content);
        titleView.setText(title);
        contentView.setText(content);
        builder.setView(view);
        builder.setCancelable(false);

        builder.setPositiveButton(topActivity.getResources().getString(R.string.network_dlg_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goOpenOrCloseNetwork();
                dialog.dismiss();
                mDialog = null;
            }
        });

        if (bTryAgainBtn) {
            builder.setNegativeButton(topActivity.getResources().getString(R.string.network_dlg_try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mDialog = null;

                    if (bChecking) {
                        TLog.i(TAG, "Network is checking !");
                        return;
                    }
                    startCheckingDelay(3000);
                }
            });
        }

        mDialog = builder.create();
        if (!mDialog.isShowing()) {
            mDialog.show();
            TLog.d(TAG, "pop dialog = ", mDialog);
        }
    }

    /**
     * @description: 关闭网络提示弹窗
     */
    public void closeAlertDlg() {
        // Dismisses only if the dialog's base context is an activity that is neither finishing nor
        // destroyed, or is not an activity at all. mDialog is set to null in every case so that a
        // later failure can show a new dialog.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                ContextWrapper contextWrapper = (ContextWrapper) mDialog.getContext();
                Context baseContext = contextWrapper.getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                }
            }
            mDialog = null;
        }
    }

    /**
     * True when the system reports an active network marked available; this reflects the device's
     * connection state, not whether any server answers.
     */
    private boolean isNetworkHasSingal() {
        boolean bResult = false;
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        bResult = activeNetwork != null && activeNetwork.isAvailable();
        return bResult;
    }

    /**
     * Runs the system ping command three times at a fixed address and returns true only when it
     * exits with status 0. An IOException or InterruptedException gives false, and the result
     * string is used only for the log in finally.
     */
    private boolean ping(){
        String result = null;
        try {
            String ip = "8.8.8.8";// ping 的地址，可以换成任何一种可靠的外网
            TLog.d(TAG, "start to ping ,ip = ", ip);
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            TLog.d(TAG, "ping result = ", result);
        }
        return false;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @description: 弹出网络设置对话框
     */
    public synchronized void showSettingDlg() {
        // Same flow as showInitFlowSettingDlg with a different title and message; both dialogs
        // include the try-again button.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        final String title = context.getResources().getString(R.string.network_dlg_title2);
        final String msg = context.getResources().getString(R.string.network_dlg_msg1);
        BaseApplication.runOnUiThread(new Runnable() {
            public void run() {
                popupNetworkSetting(true, title, msg);
            }
        });
    }

    /**
     * @description: 打开wifi或者gprs
     */
    public void goOpenOrCloseNetwork() {
        // Chooses the screen from the active network type: Wi-Fi settings for Wi-Fi or when there
        // is no active network, data roaming settings for mobile. For any other type the Intent
        // stays empty. If no activity handles the Intent, a toast is shown instead.
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        if (topActivity != null) {
            ConnectivityManager manager = (ConnectivityManager) topActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            Intent intent = new Intent();
            if (activeNetwork != null) {
                switch (activeNetwork.getType()){
                    case ConnectivityManager.TYPE_WIFI:
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        break;
                }
            } else {
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            }
            try {
                topActivity.startActivityForResult(intent, REQ_CODE_SETTING);
            } catch (ActivityNotFoundException e) {
                // 跳转设置界面失败，请手动开启网络
                BaseApplication.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastCompat.makeText(topActivity, topActivity.getResources().getString(R.string.launch_setting_failed), Toast.LENGTH_SHORT).show();;
                    }
                });
            }
        }
    }

    /**
     * @description: 检查网络是否可用
     * @return : true-网络可用；false-网络不可用
     */
    public boolean checkNetworkAvailable() {
        // Answers from the system's connectivity state alone; no network request is made.
        return isNetworkHasSingal();
    }

    private Timer mTimer;

    /**
     * @param nMillis 检测任务延迟执行时间
     * @Description 延迟触发网络检测
     */
    public synchronized void startCheckingDelay(long nMillis) {

        bChecking = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_PRE_CHECK);
        }

        BaseInternalManager.getInstance().getScheduledThreadPool().schedule(new Runnable() {
            @Override
            public void run() {
                if (bChecking) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TLog.d(TAG, "Checking when time on");
                            checkingWithUI();
                        }
                    });
                }
            }
        }, nMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing when there is no top activity.
     */
    public void showLoadingView() {
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        if (topActivity != null) {
            RemoteAdsConfig.getInstance().showLoading(topActivity, -999, 0);
        }
    }

    /**
     * Called by the handler after each post-check message when loading views are allowed.
     */
    public void closeLoadingView() {
        RemoteAdsConfig.getInstance().dismissLoading();
    }
}
