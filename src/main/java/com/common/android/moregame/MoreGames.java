/*
 * Loads a cross-promotion list of apps from a JSON config, saves the button image and each app
 * icon as local files, and lets callers read those paths, open an app's store page, and receive
 * show, close and download-finished events. The main path is download(loadType). It reads the
 * cached JSON, then either maps paths straight from it through parseWithLocal or queues one Glide
 * download per image on a thread pool, with results coming back through onSuccess or onFail on
 * this same object. onSuccess fills moreGamesReultBean. Once isFinishedIconDownload holds, it
 * posts notifyUpdateUI and saves the JSON that exceptionNotify later falls back to. The deprecated
 * path through init, requestMoreGameData, parseJson, DownloadThread and downloadCallback fills the
 * same result bean using raw threads. The getters read moreGamesReultBean and mLoadType, which
 * those paths rewrite, so their answers depend on which path ran last.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.common.android.utils.PlatformCode;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.GsonBuilder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageLoadListener so that download can pass this object itself to downLoadImage,
 * which routes every finished image into onSuccess and every failure into onFail.
 */
public class MoreGames implements ImageLoadListener {

    /**
     * Key under which onSuccess and parseWithLocal store the JSON of a fully resolved config;
     * exceptionNotify reads it back as the first fallback before trying the bundled asset file.
     */
    public static final String KEY_LAST_MOREGAME_JSON = "LastMoreGameJson";

    /**
     * Event names accepted by sendMoreGameEvent; only the impression and click events get the icon
     * and store id parameters, while the show event is sent with an empty parameter map.
     */
    public static final String MORE_GAME_EVENT_SHOW = "moregame_show"; //! 展示更多游戏
    public static final String MORE_GAME_EVENT_IMPRESSION = "moregame_impression";
    public static final String MORE_GAME_EVENT_CLICK = "moregame_click"; //!

    public static final String MORE_GAME_EVENT_PARAM_SHOW = "show";
    public static final String MORE_GAME_EVENT_PARAM_ICON = "icon";
    public static final String MORE_GAME_EVENT_PARAM_STORE_ID = "store_id";

    /**
     * Static, so it is shared by every instance; the platform-taking constructor and setPlatform
     * both overwrite it.
     */
    static protected int mPlatform = PlatformCode.GOOGLEPLAY;
    /**
     * LOAD_LOCAL makes the path getters return stored paths without checking the disk, while
     * LOAD_REMOTE makes them return only paths whose files exist.
     */
    public static final int LOAD_LOCAL = 1;
    public static final int LOAD_REMOTE = 2;

    private static final String TAG = "MoreGames";
    private String extMoreGameUrl = null;

    /**
     * Set by download and forced to LOAD_LOCAL by parseWithLocal; each path getter reads it to
     * decide whether a stored path must exist on disk before being returned.
     */
    private int mLoadType = LOAD_REMOTE;

    protected MoreGameListener listener = null;

    private String testUrl = "http://10.0.18.5:6789/more/android_amazon_magicalpony_paid/?platform=33&top=";
    private String testIosUrl = "https://services.studio.example/more/princessnewmommybaby/en-US/8FB40395-8F2B-48B4-BF25-478B84B0660B/?model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.examplestudio.princessnewmommybaby&title=&v=2&top=&landscape=1";
    /**
     * 更多游戏功能请求生成的 json 数据
     */
    protected MoreGameBean moreGameBean = null;


    /**
     * 解析 json 数据返回的结果。
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();
    private File dirFile = null;

    /**
     * Referrer prefix for the store link; clickedMoreGameButton appends the app's icon_name and a
     * prefix taken from the button image file name to it.
     */
    private static final String extMoreGameUrl1 = "&referrer=utm_source%3Dmoregame%26utm_medium%3Dmoregame%26utm_campaign%3D";
    private static final String extMoreGameUrl2 = "%26utm_campaign%3D";


    /**
     * The tag constants travel with each download and tell onSuccess and downloadCallback which
     * result field receives the saved path; single images use index -1, app icons their list
     * index.
     */
    public static final String STR_DOMIN = "ServerBaseUrl";
    public static final String TAG_APP = "app";
    public static final String TAG_BTN_IMG = "btn_img";
    public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
    public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
    /**
     * Shared by all instances and only emptied by cleanStringCache.
     */
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();
    public static final String TYPE_PNG = "png";
    public static final String TYPE_JPG = "jpg";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_BMP = "bmp";
    public static final String TYPE_UNKNOWN = "unknown";
    protected Context mContext;

    protected int downloadFlag;


    private String gameObjName;//用于在Unity3D中的gameobject的名称

    private UnityMessageListener unityMessageListener; //Unity消息监听回调

    /**
     * Preferences file and key used only by the deprecated init to remember the last JSON fetched
     * from mUrl.
     */
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    private final String JSON = "json";
    private SharedPreferences sharedPreferences = null;

    /**
     * Singleton slot filled by the getInstance overloads that take a Context and cleared by
     * destroy.
     */
    protected static MoreGames instance = null;

    /**
     * Created lazily by downLoadImage. It is shut down and set to null when every image has
     * resolved, or in destroy, so a later download builds a fresh pool.
     */
    private ExecutorService fixedThreadPool = null;

    private String mUrl = null;
    /**
     * Only stored and returned by setBackFromGP and isBackFromGP in this class.
     */
    private boolean bBackFromGP = false;

    long time = 0;

    /**
     * Cache for getIconsPath; once it holds any path it is returned as is and not rebuilt.
     */
    private ArrayList<String> mIconsPathList = new ArrayList<>();

    /**
     * Guard counter for exceptionNotify: it is raised while a fallback runs and lowered
     * afterwards, and the fallback runs only when the counter reads zero.
     */
    private Integer mExceptionIndex = 0;
    /**
     * Does not create the singleton; before one of the Context overloads has run, this logs an
     * error and returns null.
     */
    public static MoreGames getInstance() {
        if (instance == null) {
            TLog.e(TAG, "MoreGames is not inited");
            return null;
        }
        return instance;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static MoreGames getInstance(Context context) {
        if (instance == null) {
            synchronized (MoreGames.class) {
                if (instance == null) {
                    instance = new MoreGames(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds without locking, and when an instance already exists it is returned unchanged, so
     * platform is then not applied.
     */
    public static MoreGames getInstance(Context context, int platform) {
        if (instance == null) {
            instance = new MoreGames(context, platform);
        }
        return instance;
    }

    /**
     * An Activity is swapped for its application context so that the long-lived singleton does not
     * keep a reference to the Activity.
     */
    protected MoreGames(Context context) {
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        // Only a starting value; parseUrlToFilePath rereads the directory on every call and falls
        // back to the app's files dir when this is null.
        dirFile = BaseInternalManager.APP_FILES_DIR;
    }

    /**
     * Same as the other constructor, but it also overwrites the static platform shared by all
     * instances.
     */
    protected MoreGames(Context context, int platform) {
        if (context instanceof Activity) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        dirFile = BaseInternalManager.APP_FILES_DIR;
        mPlatform = platform;
    }

    public static void setPlatform(int platform) {
        mPlatform = platform;
    }

    public static int getPlatform() {
        return mPlatform;
    }

    @Deprecated
    protected static void cleanStringCache() {
        // Empties the shared builder in place without replacing it.
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }

    @Deprecated
    public void init() {
        // Deprecated flow: the JSON at mUrl is fetched on a new thread and compared with the copy
        // cached in preferences, then icons are downloaded with DownloadThread.
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);
        Thread downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String newJson = requestMoreGameData();
                String oldJson = sharedPreferences.getString(JSON, "");
                // The new JSON wins only when it is non-empty and differs from the cached copy, or
                // no copy exists. For example, with new "A" and cached "B", "A" is stored and
                // parsed; with an empty response, the cached "B" is parsed instead.
                if (!TextUtils.isEmpty(newJson) && (!newJson.equals(oldJson) || TextUtils.isEmpty(oldJson))) {
                    TLog.d(TAG, "new json:", newJson);
                    sharedPreferences.edit().putString(JSON, newJson).apply();
                    moreGameBean = parseJson(newJson);
                } else {
                    TLog.d(TAG, "old json:", oldJson);
                    moreGameBean = parseJson(oldJson);
                }
                // A null bean, which parseJson returns for empty input, makes downLoadIcon do
                // nothing.
                downLoadIcon(moreGameBean);
            }
        });
        downLoadThread.start();
    }


    @Deprecated
    private void registerMoreGamesActionReceiver() {
        // Listens for the dismiss and display actions declared in the receiver, and only when a
        // context is present.
        MoreGameActionBroadcastReceiver receiver = new MoreGameActionBroadcastReceiver();
        IntentFilter filter = new IntentFilter(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISMISS);
        filter.addAction(MoreGameActionBroadcastReceiver.ACTION_MOREAPPS_DISPLAY);
        if (mContext != null) {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Deprecated
    private class MoreGameActionBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_MOREAPPS_DISMISS = "com.chartboost.MORE_APPS.DISMISS";
        public static final String ACTION_MOREAPPS_DISPLAY = "com.chartboost.MORE_APPS.DISPLAY";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismiss and display each notify Unity first, and only on the Unity platform with a
            // listener set, then the Java listener; display also sends a cross_promotion analytics
            // event.
            if (ACTION_MOREAPPS_DISMISS.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
                }

                if (listener != null) {
                    listener.onMoreGameDidDisappeared();
                }

            } else if (ACTION_MOREAPPS_DISPLAY.equals(intent.getAction())) {
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
                }

                if (listener != null) {
                    listener.onMoreGameDidAppeared();
                }
                TLog.d(TAG, "show more game web page and send event by analytics");
                AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1L);
            }
        }
    }


    /**
     * Turns each byte into two lowercase hex digits; null or empty input gives null. For example,
     * bytes {0x0A, -1} give "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF makes a negative byte positive, so -1 becomes 255 and then "ff",
            // instead of a sign-extended int.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops the leading zero, so 10 becomes "a" and is padded to "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the first four bytes of the stream and checks them against the signatures the code
     * maps to JPEG, PNG, GIF and BMP. The stream is closed before returning, whatever the result.
     */
    public static String getPicType(FileInputStream fileInputStream) {
        // 读取文件的前几个字节来判断图片格式
        byte[] b = new byte[4];
        try {
            // A file shorter than four bytes leaves the remaining array slots at zero, and they
            // are still part of the hex string that is checked.
            fileInputStream.read(b, 0, b.length);
            String type = bytesToHexString(b).toUpperCase();
            // Checks run in order and use contains on the eight hex digits, so the first listed
            // signature found anywhere in them decides the type.
            if (type.contains("FFD8FF")) {
                return TYPE_JPG;
            } else if (type.contains("89504E47")) {
                return TYPE_PNG;
            } else if (type.contains("47494638")) {
                return TYPE_GIF;
            } else if (type.contains("424D")) {
                return TYPE_BMP;
            }
            return TYPE_UNKNOWN;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here on every path, so callers such as isPicFormatRight must
            // not reuse it.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * True only when the detected content type matches the file name's suffix, ".jpeg" counting
     * for JPEG. A missing file or unknown content gives false, and callers then delete the file and
     * fetch it again.
     */
    public static boolean isPicFormatRight(String filePath) {
        try {
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            String type = getPicType(inputStream);
            if (type == null || type.equals(TYPE_UNKNOWN)) {
                return false;
            }
            // The suffix test has no dot, so "/d/x.png" with type "png" passes. "/d/x.jpeg" with
            // type "jpg" fails the first test but passes the second.
            return filePath.endsWith(type) || (TYPE_JPG.equals(type) && filePath.endsWith(".jpeg"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 图片下载的线程。
     */
    @Deprecated
    class DownloadThread implements Runnable {
        public static final String TAG_APP = "app";
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
        private String url;
        private String tag;
        private int index;

        /**
         * index is -1 for the button image and the app's position in the list for icons;
         * downloadCallback uses it to pick the result field.
         */
        public DownloadThread(String url, String tag, int index) {
            this.url = url;
            this.tag = tag;

            this.index = index;
        }

        @Override
        public void run() {
            // The target name comes from the URL hash, so a repeat download of the same URL maps
            // to the same file.
            File file = new File(parseUrlToFilePath(this.url));


            //判断文件是否已经存在
            if (file.exists()) {
                // A readable cached file is reported as a success without any network access; a
                // file whose content and suffix disagree is deleted and fetched again.
                if (isPicFormatRight(file.getAbsolutePath())) {
                    TLog.i(TAG, "file : ", file.getName(), ", has been downloaded, return.");
                    downloadCallback(true, file.getAbsolutePath(), tag, index);
                    return;
                } else {
                    TLog.e(TAG, "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                    file.delete();
                }
            }

            InputStream is = null;
            try {
                String isURL = this.url;
                if (isURL != null && isURL.length() > 0) {
                    URL url = new URL(this.url);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                    // Waits up to five seconds to connect. Any status other than 200 ends the
                    // thread with a failed callback, as do an empty URL and any exception.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                    } else {
                        downloadCallback(false, null, tag, index);

                        TLog.w(TAG, "run: DownloadThread exception errorCode : ", conn.getResponseCode());
                        return;
                    }
                } else {
                    downloadCallback(false, null, tag, index);

                    TLog.w(TAG, "run: DownloadThread error url is null");
                    return;
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);

                TLog.w(TAG, "run: DownloadThread Exception : ", e.getMessage());
                e.printStackTrace();
                return;
            }

            try {
                // The response is decoded to a Bitmap and encoded again in the format chosen from
                // the file suffix; when decoding gives null, a failure is reported.
                Bitmap imageFromNetwork = BitmapFactory.decodeStream(is);
                if (imageFromNetwork != null) {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

                    if (file.getName().endsWith("png")) {
                        TLog.d(TAG, file.getName(), ">>pic will be saved as png ");
                        imageFromNetwork.compress(Bitmap.CompressFormat.PNG, 80, bos);
                    } else if (file.getName().endsWith("jpg") || file.getName().endsWith("jpeg")) {
                        TLog.d(TAG, file.getName(), ">>pic will be saved as jpg ");
                        imageFromNetwork.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    }
                    bos.flush();
                    bos.close();
                } else {
                    downloadCallback(false, null, tag, index);
                    return;
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);

                TLog.w(TAG, "run: DownloadThread save file IOException : ", e.getMessage());
                e.printStackTrace();
                return;
            }

            // Success is reported only after the stream has been flushed and closed, so the file
            // is complete when downloadCallback reads the path.
            downloadCallback(true, file.getAbsolutePath(), tag, index);
        }
    }

    @Deprecated
    private void downLoadIcon(MoreGameBean mMoreGameBean) {
        if (mMoreGameBean != null) {
            if (!TextUtils.isEmpty(mMoreGameBean.btn_img)) {
                Thread thread = new Thread(new DownloadThread(mMoreGameBean.btn_img, TAG_BTN_IMG, -1));
                thread.start();
            }

            for (int i = 0; i < mMoreGameBean.apps.size(); i++) {
                AppsBean apps = mMoreGameBean.apps.get(i);
                if (apps != null && !TextUtils.isEmpty(apps.icon)) {
                    Thread thread = new Thread(new DownloadThread(apps.icon, TAG_APP, i));
                    thread.start();
                }
            }
        }
    }

    /**
     * Runs on a pool of up to ten threads. A cached file that passes isPicFormatRight is reported
     * at once; otherwise Glide fetches the URL and the result is copied to the URL-hashed path.
     */
    private void downLoadImage(final Context context, final String url, final String tag, final int fileIndex, final ImageLoadListener imageListener) {
        if (null == fixedThreadPool) {
            fixedThreadPool = Executors.newFixedThreadPool(10);
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                TLog.e(TAG, Thread.currentThread().getName());
                // The file is copied to this fixed path rather than kept at Glide's location,
                // because the getters and later cache checks look for the hashed name.
                final File targetFile = new File(parseUrlToFilePath(url));
                FutureTarget target;
                if (targetFile.exists()) {
                    if (isPicFormatRight(targetFile.getAbsolutePath())) {
                        imageListener.onSuccess(tag, fileIndex, targetFile);
                        TLog.e(TAG, "file already exists:", targetFile.getAbsolutePath());
                        return;
                    } else {
                        TLog.e(TAG, "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                        targetFile.delete();
                    }
                }
                try {
                    // get() blocks this pool thread until Glide finishes, so each of the ten
                    // threads handles one image at a time.
                    target = Glide.with(context).asFile().load(url).submit();
                    //this will block current thread
                    File loadedFile = (File) target.get();
                    // onSuccess is called only when the copy reports success; a failed copy calls
                    // neither onSuccess nor onFail.
                    if (Utils.copyFile(loadedFile, targetFile)) {
                        if (null != imageListener) {
                            imageListener.onSuccess(tag, fileIndex, targetFile);
                            TLog.e(TAG, "download success:", targetFile.getAbsolutePath());
                        }
                    }
                } catch (Exception ee) {
                    // Any exception from Glide or the copy is passed to onFail, which starts the
                    // local-JSON fallback.
                    if (null != imageListener) {
                        TLog.e(TAG, "download failed:", ee.getMessage());
                        imageListener.onFail(ee);
                    }
                }

            }
        });
    }

    /**
     * 保存本地下载路径。
     *
     * @param isSuccess
     * @param localPath
     * @param tag
     * @param index
     */
    @Deprecated
    private synchronized void downloadCallback(boolean isSuccess, String localPath, String tag, int index) {
        TLog.d(TAG, "isSuccess: ", isSuccess, " tag: ", tag, " localPath: ", localPath, " index:", index);

        if (isSuccess && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(localPath)) {
            // Single images are accepted only with a negative index and app icons only with index
            // 0 or more, so a mismatched pair is ignored.
            if (tag.equals(TAG_BTN_IMG) && index < 0) {
                moreGamesReultBean.buttonImagePath = localPath;
            }
            if (tag.equals(TAG_DEFAULT_APP_ICON) && index < 0) {
                moreGamesReultBean.defaultAppIconPath = localPath;
            }
            if (tag.equals(TAG_SECONDARY_BTN_IMG) && index < 0) {
                moreGamesReultBean.smallButtonImagePath = localPath;
            }
            if (tag.equals(TAG_APP) && index >= 0) {
                if (moreGamesReultBean.IconsPath == null) {
                    moreGamesReultBean.IconsPath = new ConcurrentHashMap<>();
                }
                moreGamesReultBean.IconsPath.put(index, localPath);
            }
        }

        boolean isFinishedIconDownload = false;
        // Done means the button path is set and there is one non-empty icon path per app. For
        // example, with three apps and icons 0 and 1 saved, the size is 2, not 3, so nothing fires
        // until icon 2 arrives.
        if (!TextUtils.isEmpty(moreGamesReultBean.buttonImagePath)) {
            if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() == moreGameBean.apps.size()) {
                // every icon path must be filled, and there must be at least one
                boolean isAllProcessed = false;
                for (Map.Entry<Integer, String> entry : moreGamesReultBean.IconsPath.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        isAllProcessed = true;
                    } else {
                        isAllProcessed = false;
                        break;
                    }
                }
                isFinishedIconDownload = isAllProcessed;
            }
        }

        if (isFinishedIconDownload) {
            notifyUpdateUI();
        }
    }

    /**
     * 更新 json 解析结果主线程，更新 UI 。
     */
    private void notifyUpdateUI() {
        //更新UI的操作放在UI线程中执行。
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "MoreGameIconDowloaded 下载完成");
                // Runs on the UI thread: the Java listener is told first, then Unity, which needs
                // both the Unity platform and a message listener.
                if (listener != null) {
                    listener.onMoreGameIconDowloaded();
                }
                if (AppPlateform.isUnity3D()) {
                    if (unityMessageListener != null) {
                        unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDownloadImagesFinished", "icons download finished");
                    }
                }
            }
        });
    }

    /**
     * Done means a parsed bean, a button image path, and a non-empty downloaded-icon map with one
     * entry per deduplicated app. For example, five apps that deduplicate to four need four
     * entries.
     */
    private boolean isFinishedIconDownload() {
        if (moreGamesReultBean == null) {
            return false;
        }
        if (moreGameBean == null) {
            return false;
        } else if (TextUtils.isEmpty(moreGamesReultBean.buttonImagePath)) {
            return false;
        } else {
            final ConcurrentHashMap<Integer, String> downloadedIconsPath = moreGamesReultBean.DownloadedIconsPath;
            if (downloadedIconsPath != null && !downloadedIconsPath.isEmpty()) {
                final List<AppsBean> deduplicatedApps = moreGameBean.getDeduplicatedApps();
                if (downloadedIconsPath.size() != deduplicatedApps.size()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Builds a result bean from the hashed paths each URL would be saved to, without downloading
     * or checking the files.
     */
    @Deprecated
    private MoreGamesReultBean parseToReult(MoreGameBean mMoreGameBean) {
        MoreGamesReultBean result = new MoreGamesReultBean();
        result.buttonImagePath = parseUrlToFilePath(mMoreGameBean.btn_img);

        List<AppsBean> apps = mMoreGameBean.apps;
        final int size = apps != null ? apps.size() : 0;
        for (int i = 0; i < size; i++) {
            AppsBean appsBean = mMoreGameBean.apps.get(i);
            String icon = appsBean.icon;
            String iconPath = parseUrlToFilePath(icon);
            result.IconsPath.put(i, iconPath);
        }
        return result;
    }

    /**
     * Maps a URL to files dir + MD5 of the URL + an extension from getExt; an empty URL or a
     * missing directory gives null.
     */
    private String parseUrlToFilePath(String url) {
        // Reread on every call, so a change to the shared files dir is picked up; the directory is
        // created when missing.
        dirFile = BaseInternalManager.APP_FILES_DIR;
        if (dirFile == null) {
            dirFile = mContext.getFilesDir();
        }
        if (!TextUtils.isEmpty(url) && dirFile != null) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String name = MD5Util.getValueEncodeByMD5(url);

            int lastIdx = url.lastIndexOf(".");
            if (lastIdx != -1) {
                String extb = url.substring(lastIdx);
                String pathExt = getExt(extb);
                return dirFile.getAbsolutePath() + File.separator + name + pathExt;
            }
            return dirFile.getAbsolutePath() + File.separator + name;
        }
        return null;
    }

    /**
     * Lowercases the input and returns the first known extension it starts with, ".png", ".jpeg"
     * or ".jpg". Anything else, or empty input, gives "".
     */
    private String getExt(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        path = path.toLowerCase();
        if (path.startsWith(".png")) {
            return ".png";
        } else if (path.startsWith(".jpeg")) {
            return ".jpeg";
        } else if (path.startsWith(".jpg")) {
            return ".jpg";
        }
        return "";
    }

    /**
     * Empty input gives null. On a JSON error the bean is still returned, keeping whatever fields
     * were set before the failure, and apps is then not set by this method.
     */
    @Deprecated
    private MoreGameBean parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        MoreGameBean bean = new MoreGameBean();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // getString and getJSONArray throw when a key is missing, which sends control to the
            // catch below.
            bean.btn_img = jsonObject.getString(TAG_BTN_IMG);
            TLog.i("parseJson------>", "btn_img: ", bean.btn_img);

            JSONArray apps = jsonObject.getJSONArray("apps");
            bean.apps = parseJsonAppBean(apps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;

    }

    /**
     * Each member needs both bundle_id and icon; the first bad member stops the loop, and the apps
     * read before it are kept in the returned list.
     */
    @Deprecated
    private ArrayList<AppsBean> parseJsonAppBean(JSONArray array) {
        JSONObject jsonMember;
        ArrayList<AppsBean> list = new ArrayList<>();
        AppsBean app;
        try {
            for (int i = 0; i < array.length(); i++) {
                jsonMember = array.getJSONObject(i);
                app = new AppsBean();
                app.bundle_id = jsonMember.getString("bundle_id");
                app.icon = jsonMember.getString("icon");
                list.add(app);

                TLog.i("parseJson-app----->", "bundle_id: ", app.bundle_id);
                TLog.i("parseJson-app----->", "icon: ", app.icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when mUrl is empty or the status is not 200. Lines are joined with no
     * separator, and an exception partway through returns whatever was read, possibly "".
     */
    @Deprecated
    private synchronized String requestMoreGameData() {
        StringBuilder json = new StringBuilder();

        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }

        TLog.d(TAG, "icon url:", mUrl);

        HttpsURLConnection conn = null;

        BufferedReader br = null;
        try {
            URL url = new URL(mUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                return null;
            }

            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    /**
     * Stops the image pool and clears the singleton, so the next getInstance(context) builds a new
     * object.
     */
    public void destroy() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
        fixedThreadPool = null;

        instance = null;
    }

    /**
     * Called from pool threads. It stores the path under the tag's field, and app icons are keyed
     * by fileIndex, which download sets to the position in the deduplicated list.
     */
    @Override
    public void onSuccess(String tag, int fileIndex, File file) {
        String path = file.getAbsolutePath();
        if (tag.equals(TAG_BTN_IMG)) {
            moreGamesReultBean.buttonImagePath = path;
        }
        if (tag.equals(TAG_DEFAULT_APP_ICON)) {
            moreGamesReultBean.defaultAppIconPath = path;
        }
        if (tag.equals(TAG_SECONDARY_BTN_IMG)) {
            moreGamesReultBean.smallButtonImagePath = path;
        }
        if (tag.equals(TAG_APP)) {
            if (moreGamesReultBean.DownloadedIconsPath == null) {
                moreGamesReultBean.DownloadedIconsPath = new ConcurrentHashMap<Integer, String>();
            }
            moreGamesReultBean.DownloadedIconsPath.put(fileIndex, path);
        }
        // Once all images are in, the UI is notified and the bean is saved as JSON, so
        // exceptionNotify can rebuild the same config later without the network.
        if (isFinishedIconDownload()) {
            notifyUpdateUI();
            GsonBuilder builder = new GsonBuilder();
            com.google.gson.Gson gson = builder.create();
            final String jsonStr = gson.toJson(moreGameBean);
            TLog.i(TAG, "UPDATE LAST JSON = ", jsonStr);
            BaseInternalManager.saveLocalValueToFile(KEY_LAST_MOREGAME_JSON, jsonStr);
            // shutdown lets tasks already queued run but accepts no more, and the null lets the
            // next download create a new pool.
            if (fixedThreadPool != null) {
                fixedThreadPool.shutdown();
            }
            fixedThreadPool = null;
        }
    }

    /**
     * Every failed image triggers the fallback, and the guard counter in exceptionNotify decides
     * whether it actually runs.
     */
    @Override
    public void onFail(Exception e) {
        exceptionNotify();
    }

    /**
     * Fallback order: first the last fully resolved JSON, then a bundled asset file. Both go
     * through parseWithLocal, which switches to local mode.
     */
    private void exceptionNotify() {
        synchronized (mExceptionIndex) {
            if (mExceptionIndex == 0) {
                mExceptionIndex++;
                String json = BaseInternalManager.getLocalValueFromFile(KEY_LAST_MOREGAME_JSON);
                if (TextUtils.isEmpty(json)) {
                    String localMoreGameJsonFileName = null;
                    if (mContext != null) {
                        // Google Play uses "moregames.json"; any other store uses its name, so a
                        // store named X reads "moregames-X.json".
                        if (PlatformCode.getStoreCode(mContext) == PlatformCode.GOOGLEPLAY) {
                            localMoreGameJsonFileName = "moregames.json";
                        } else {
                            localMoreGameJsonFileName = "moregames-" + PlatformCode.getAppStoreName(mContext) + ".json";
                        }
                    }
                    if (!TextUtils.isEmpty(localMoreGameJsonFileName)) {
                        TLog.i(TAG, "localMoreGameJsonFileName:", localMoreGameJsonFileName);
                        json = MkSDK.getInstance().loadLocalJsonFromAssets(localMoreGameJsonFileName);
                        parseWithLocal(json);
                    }
                } else {
                    parseWithLocal(json);
                }
                mExceptionIndex--;
            }
        }

    }

    /**
     * Rebuilds the result bean straight from JSON without downloading. Entries starting with
     * "http" become their hashed cache paths, and any other value is used as given.
     */
    private void parseWithLocal(String json) {
        if (!TextUtils.isEmpty(json)) {
            moreGameBean = AppUtils.fromJson(json, MoreGameBean.class);
            if (moreGameBean != null) {
                moreGamesReultBean = new MoreGamesReultBean();
                // Local mode makes the getters return these paths without checking that the files
                // exist.
                mLoadType = LOAD_LOCAL;

                if (moreGameBean.btn_img.startsWith("http")) {
                    moreGamesReultBean.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
                } else {
                    moreGamesReultBean.buttonImagePath = moreGameBean.btn_img;
                }
                // IconsPath is keyed by position in the full apps list, while DownloadedIconsPath
                // below is keyed by position in the deduplicated list, which
                // isFinishedIconDownload counts against.
                moreGamesReultBean.IconsPath.clear();
                moreGamesReultBean.DownloadedIconsPath.clear();
                for (int i = 0; i < moreGameBean.apps.size(); i++) {
                    AppsBean bean = moreGameBean.apps.get(i);
                    if (bean.icon.startsWith("http")) {
                        moreGamesReultBean.IconsPath.put(i, parseUrlToFilePath(bean.icon));
                    } else {
                        moreGamesReultBean.IconsPath.put(i, bean.icon);
                    }
                }
                for (int i = 0; i < moreGameBean.getDeduplicatedApps().size(); i++) {
                    final AppsBean bean = moreGameBean.getDeduplicatedApps().get(i);
                    if (bean.icon.startsWith("http")) {
                        moreGamesReultBean.DownloadedIconsPath.put(i, parseUrlToFilePath(bean.icon));
                    } else {
                        moreGamesReultBean.DownloadedIconsPath.put(i, bean.icon);
                    }
                }
                // With a button image and at least one deduplicated app this normally holds at
                // once, so listeners are told right away and the JSON is saved again as the last
                // known config.
                if (isFinishedIconDownload()) {
                    notifyUpdateUI();
                    TLog.i(TAG, "UPDATE LAST JSON = ", json);
                    BaseInternalManager.saveLocalValueToFile(KEY_LAST_MOREGAME_JSON, json);
                }
            }
        }
    }

    /**
     * Impression and click events carry the app's icon_name and bundle_id, and the show event goes
     * out with an empty map.
     */
    private void sendMoreGameEvent(String eventName, AppsBean bean) {
        HashMap<String, String> eventParam = new HashMap<>();
        if (MORE_GAME_EVENT_IMPRESSION.equals(eventName) || MORE_GAME_EVENT_CLICK.equals(eventName)) {
            eventParam.put(MORE_GAME_EVENT_PARAM_ICON, bean.icon_name);
            eventParam.put(MORE_GAME_EVENT_PARAM_STORE_ID, bean.bundle_id);
        } else if (MORE_GAME_EVENT_SHOW.equals(eventName)) {
        }
        AnalyticsManager.getInstance().sendEventByMap(eventName, eventParam);
    }


    public void setBackFromGP(boolean isBackFromGP) {
        bBackFromGP = isBackFromGP;
    }

    public boolean isBackFromGP() {
        return bBackFromGP;
    }

    public void moreGameIconChanged(int index) {
    }

    /**
     * Opens MoreGamesActivityForJNI with a fixed 0 under "or" and the orientation under "an". The
     * new-task flag is needed because mContext is an application context, not an Activity.
     */
    @Deprecated
    public void show(int orientation, HashMap<String, String> options) {
        Intent it = new Intent(mContext, MoreGamesActivityForJNI.class);

        it.putExtra("or", 0);
        it.putExtra("an", orientation);

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);

        notifyMoreGamesShowed();

    }

    /**
     * Unity gets the message only on the Unity platform with a message listener set; the Java
     * listener is told independently.
     */
    public void notifyMoreGamesClosed() {
        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidDisappear", "more game disappeared");
        }

        if (listener != null) {
            listener.onMoreGameDidDisappeared();
        }
    }

    /**
     * Besides the listener calls, each call sends one cross_promotion analytics event.
     */
    public void notifyMoreGamesShowed() {
        if (AppPlateform.isUnity3D() && unityMessageListener != null) {
            unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDidAppear", "more game appeared");
        }

        if (listener != null) {
            listener.onMoreGameDidAppeared();
        }

        TLog.d(TAG, "show more game web page and send event by analytics");
        AnalyticsCenter.getInstace().sendEvent("cross_promotion", "moregame", null, -1L);
    }

    /**
     * Does nothing without apps. Otherwise it logs a click event and opens the app's store page
     * with a referrer, then fires the showed notifications.
     */
    public void clickedMoreGameButton(int index) {
        if (moreGameBean == null || moreGameBean.apps == null || moreGameBean.apps.isEmpty()) {
            return;
        }
        // index is used as is, so it must lie within the apps list.
        AppsBean appsBean = moreGameBean.apps.get(index);
        sendMoreGameEvent(MORE_GAME_EVENT_CLICK, appsBean);
        extMoreGameUrl = extMoreGameUrl1 + appsBean.icon_name;
        String buttonImage = moreGameBean.btn_img;
        if (!TextUtils.isEmpty(buttonImage)) {
            // The text after the last "/" in the button URL is split on "_". For example,
            // ".../ab12_big.png" appends "-ab12" after the icon name.
            String md5 = buttonImage.substring(buttonImage.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(md5)) {
                String[] md5Arry = md5.split("_");
                if (md5Arry != null && md5Arry.length > 0) {
                    extMoreGameUrl += "-" + md5Arry[0];
                }
            }
        }
        TLog.d(TAG, "More game ext = ", extMoreGameUrl);
        if (TextUtils.isEmpty(appsBean.icon_name)) {
            Log.e(TAG, "icon index = " + index + " icon_name is null");
        }
        String url = "market://details?id=" + appsBean.bundle_id + extMoreGameUrl;
        TLog.d(TAG, "Clicked TO Martket, url = ", url);
        AppUtils.openAppStore(mContext, url);
        notifyMoreGamesShowed();
    }

    @Deprecated
    public void show(int orientation) {
        show(orientation, null);
    }

    // returns a copy of the bitmap with rounded corners, or the original bitmap on failure
    public Bitmap getRoundRectBitmap(Bitmap bm, int radius) {
        try {
            Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();

            Rect draw = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            RectF rect = new RectF(new Rect(0, 0, bm.getWidth(), bm.getHeight()));
            paint.setAntiAlias(true);
            // The output starts fully transparent, and the black rounded rectangle marks the area
            // to keep.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);

            canvas.drawRoundRect(rect, radius, radius, paint);
            // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, so the
            // corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), draw, paint);

            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bm;
    }

    /**
     * @see #getIconsPath()
     */
    @Deprecated
    public String getFirstAppIconPath() {
        // Key 0 is the first app in the full apps list; no icons gives null, and then "".
        String iconPath = moreGamesReultBean.IconsPath == null || moreGamesReultBean.IconsPath.size() <= 0 ? null : moreGamesReultBean.IconsPath.get(0);
        TLog.d(TAG, "getFirstAppIconPath is called , value: ", iconPath);
        if (TextUtils.isEmpty(iconPath)) {
            return "";
        }
        // In remote mode the path is returned only if the file exists, so a download not yet
        // finished gives "".
        if (mLoadType == LOAD_LOCAL || new File(iconPath).exists()) {
            return iconPath;
        } else {
            return "";
        }
    }

    /**
     * Returns "" when unset, and in remote mode also when the file is not on disk yet.
     */
    public String getButtonImagePath() {
        String buttonImagePath = moreGamesReultBean.buttonImagePath;
        TLog.d(TAG, "getButtonImagePath is called , value: ", buttonImagePath);

        if (TextUtils.isEmpty(buttonImagePath)) {
            return "";
        }

        if (mLoadType == LOAD_LOCAL || new File(buttonImagePath).exists()) {
            return buttonImagePath;
        } else {
            return "";
        }
    }

    /**
     * Same rule as getButtonImagePath, for the secondary button image.
     */
    @Deprecated
    public String getSmallButtonImagePath() {
        String smallButtonImagePath = moreGamesReultBean.smallButtonImagePath;

        TLog.d(TAG, "getSmallButtonImagePath is called , value: ", smallButtonImagePath);

        if (TextUtils.isEmpty(smallButtonImagePath)) {
            return "";
        }

        if (mLoadType == LOAD_LOCAL || new File(smallButtonImagePath).exists()) {
            return smallButtonImagePath;
        } else {
            return "";
        }
    }

    /**
     * Same rule as getButtonImagePath, for the default app icon.
     */
    @Deprecated
    public String getDefaultAppIconPath() {
        String defaultAppIconPath = moreGamesReultBean.defaultAppIconPath;
        TLog.d(TAG, "getDefaultAppIconPath is called , value: ", defaultAppIconPath);

        if (TextUtils.isEmpty(defaultAppIconPath)) {
            return "";
        }

        if (mLoadType == LOAD_LOCAL || new File(defaultAppIconPath).exists()) {
            return defaultAppIconPath;
        } else {
            return "";
        }
    }

    /**
     * Name of the Unity object that every Unity message in this class is sent to.
     */
    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameName) {
        gameObjName = gameName;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public void setListener(MoreGameListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the cache once, from keys 0 up to the map size. Missing or empty entries are skipped,
     * and in remote mode so are files not on disk.
     */
    public ArrayList<String> getIconsPath() {
        if (mIconsPathList == null) {
            mIconsPathList = new ArrayList<String>();
        }
        // Because the list is filled only while empty, paths added by a later download do not
        // appear once it holds any entry.
        if (mIconsPathList.isEmpty()) {
            if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
                for (int i = 0; i < moreGamesReultBean.IconsPath.size(); i++) {
                    String path = moreGamesReultBean.IconsPath.get(i);
                    if (!TextUtils.isEmpty(path)) {
                        if (mLoadType == LOAD_LOCAL) {
                            mIconsPathList.add(path);
                        } else if (new File(path).exists()) {
                            mIconsPathList.add(path);
                        }
                    }
                }
            }
        }
        return mIconsPathList;
    }

    /**
     * Joins the icon paths with commas for Unity; ["a", "b"] becomes "a,b", and no icons gives "".
     */
    public String getIconsPathForUntiy3D() {

        ArrayList<String> list = getIconsPath();
        String iconsPath = "";
        if (list != null && !list.isEmpty()) {
            for (String icon : list) {
                iconsPath += icon + ",";
            }
            // The loop leaves a trailing comma, which is cut off here.
            if (iconsPath.endsWith(",")) {
                iconsPath = iconsPath.substring(0, iconsPath.lastIndexOf(","));
            }
        }
        return iconsPath;
    }

    /**
     * Entry point: reads the JSON stored under "more_games", falls back through exceptionNotify
     * when none exists, and otherwise resolves images locally or downloads them according to
     * loadType.
     */
    public void download(int loadType) {
        mLoadType = loadType;
        time = System.currentTimeMillis();
        String json = BaseInternalManager.getLocalValueFromFile("more_games");
        if (!TextUtils.isEmpty(json)) {
            moreGameBean = AppUtils.fromJson(json, MoreGameBean.class);
            if (moreGameBean != null) {
                // Deduplicates before any indexes are assigned, so the download indexes below
                // match the count that isFinishedIconDownload expects.
                moreGameBean.deDuplicatedApps();
                if (mLoadType == LOAD_LOCAL) {
                    parseWithLocal(json);
                    return;
                } else {
                    // A fresh result bean drops paths from an earlier run; IconsPath is then
                    // filled with the expected paths for every app in the full list.
                    moreGamesReultBean = new MoreGamesReultBean();
                    moreGamesReultBean.DownloadedIconsPath.clear();
                    moreGamesReultBean.IconsPath.clear();
                    for (int i = 0; i < moreGameBean.apps.size(); i++) {
                        final AppsBean bean = moreGameBean.apps.get(i);
                        if (bean != null) {
                            if (bean.icon.startsWith("http")) {
                                moreGamesReultBean.IconsPath.put(i, parseUrlToFilePath(bean.icon));
                            } else {
                                moreGamesReultBean.IconsPath.put(i, bean.icon);
                            }
                        }
                    }
                    final Context context = mContext;
                    // The button image and each deduplicated icon are queued as separate pool
                    // tasks, and icons carry their deduplicated position as the index.
                    downLoadImage(context, moreGameBean.btn_img, TAG_BTN_IMG, -1, this);
                    for (int i = 0; i < moreGameBean.getDeduplicatedApps().size(); i++) {
                        final AppsBean bean = moreGameBean.getDeduplicatedApps().get(i);
                        downLoadImage(context, bean.icon, TAG_APP, i, this);
                    }
                }
            }
        } else {
            // With no stored config, the app goes straight to the fallback: the last saved JSON,
            // or the bundled asset file.
            exceptionNotify();
        }
    }

    @Deprecated
    public void refreshIcons() {
    }
}
