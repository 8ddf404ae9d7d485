/*
 * Loads the icon banner: it reads a stored JSON config, turns the button image and each app icon
 * into local files, and tells an IconBannerListener when they are all ready. loadIcons starts one
 * background download per image through downloadIcon. That method reuses a valid cached copy named
 * by getCachePath, or fetches the image through Glide, and reports back through onSuccess or
 * onFail. onSuccess fills iconData and fires onLoaded when isAllIconsReady holds. parseConfig
 * instead maps the config straight to cache paths without downloading. onIconClicked logs the
 * click and opens the chosen app's store page, in the store app if one is found and otherwise as a
 * web URL.
 */
package app.banner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.moregame.AppsBean;
import com.common.android.moregame.ImageLoadListener;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IconBannerManager implements ImageLoadListener {
    /**
     * Shared by getInstance. resetInstance clears it, so the next call builds a fresh manager with
     * that call's context.
     */
    protected static IconBannerManager instance;
    protected Context context;
    /**
     * Last parsed config. isAllIconsReady and onIconClicked read its apps list, so it has to be
     * set before either one relies on it.
     */
    protected IconBannerConfig config = null;
    /**
     * Replaced by a fresh object on each load, so paths from an earlier config never mix with the
     * new ones. An adapter still holding the old object keeps seeing the old paths.
     */
    protected IconBannerData iconData = new IconBannerData();
    private IconBannerListener listener;

    /**
     * Double-checked creation under the class lock. The context is used only on the first call;
     * contexts passed later are ignored.
     */
    public static IconBannerManager getInstance(Context context) {
        if (instance == null)
            synchronized (IconBannerManager.class) {
                if (instance == null)
                    instance = new IconBannerManager(context);
            }
        return instance;
    }

    protected IconBannerManager(Context context) {
        // Keeps the application context when given an Activity, so the long-lived singleton does
        // not hold on to the activity. Any other context is kept as passed.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        cacheDir = BaseInternalManager.APP_FILES_DIR;
    }

    private int loadMode = 2;
    /* 缓存配置的SP */
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    private final String CONFIG_JSON = "json";
    private SharedPreferences morePicture = null;
    private String cachedJson = null;

    /**
     * Reentry counter for loadConfigLocked, changed only inside its synchronized block.
     */
    private Integer downloadingCount = 0;

    private String getCachePath(String srcUrl) {
        if (TextUtils.isEmpty(srcUrl)||(null==cacheDir)) {//如果文件URL或缓存目录为空，返回空
            return null;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String md5 = MD5Util.getValueEncodeByMD5(srcUrl);
        //URL不一定以完整文件名结尾，纯域名无后缀，有的结尾是带参数的连接
        int pos = srcUrl.lastIndexOf('.');
        if(pos != -1){
            return cacheDir.getAbsolutePath() + File.separator + md5 + getImageSuffix(srcUrl.substring(pos));//文件名格式：MD5+扩展名
        }else{
            return cacheDir.getAbsolutePath() + File.separator + md5;
        }
    }

    private File cacheDir = null;

    /*只有按钮图片和所有动态icon都准备好后才返回true*/
    private boolean isAllIconsReady() {
        if (null == this.iconData) {
            return false;
        }
        //检测btnImage是否为空
        boolean btnImgPrepared = !TextUtils.isEmpty(this.iconData.buttonImage);
        if (!btnImgPrepared) {
            return false;
        }

        //检测动态的icon是否下载完毕
        if ((null == this.iconData.appIconPaths) || (this.iconData.appIconPaths.isEmpty()) || (this.iconData.appIconPaths.size() != config.apps.size())) {
            return false;
        }
        return true;
    }

    /**
     * Only logs, on the UI thread; the callers notify the listener separately.
     */
    private void notifyIconsDownloaded() {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TLog.d("IconBanner","IconDowloaded 下载完成");
            }
        });
    }

    private boolean isCanceled = false;

    /**
     * With a stored config, this starts one download for the button (index -1) and one per app
     * (index i). i is the same key that appIconPaths and onIconClicked use. All downloads run at
     * once, and their results arrive through onSuccess or onFail on background threads. With no
     * stored value it falls through to loadConfigLocked, where parseConfig ignores empty text.
     */
    public void loadIcons() {
        String jsonDataStr = BaseInternalManager.getLocalValueFromFile("custom_icon_banner");
        if (!TextUtils.isEmpty(jsonDataStr)) {
            config = AppUtils.fromJson(jsonDataStr, IconBannerConfig.class);
            //重置icon数据
            iconData = new IconBannerData();
            //下载服务端的最新配置资源
            downloadIcon(context, config.buttonImage, "btn_img", -1, this);
            //下载每个动态icon
            for (int i = 0; i < config.apps.size(); i++) {
                downloadIcon(context, config.apps.get(i).icon, "app", i, this);
            }
            return;
        }
        loadConfigLocked();
    }

    public IconBannerListener getListener() {
        return listener;
    }

    public IconBannerData getIconData() {
        return iconData;
    }

    @Override
    public void onFail(Exception e) {
        if (null != this.getListener()) {
            this.getListener().onError(e.getMessage());
        }
    }

    @Override
    public void onSuccess(String flag, int idx, File imgFile) {
        String imgPath = imgFile.getAbsolutePath();
        if (flag.equals("btn_img")) {
            this.iconData.buttonImage = imgPath;
        }
        if (flag.equals("default_app_icon")) {
            this.iconData.defaultAppIcon = imgPath;
        }
        if (flag.equals("secondary_btn_img")) {
            this.iconData.secondaryButtonImage = imgPath;
        }
        if (flag.equals("app")) {
            if (null == this.iconData.appIconPaths) {
                this.iconData.appIconPaths = new ConcurrentHashMap<>();
            }
            this.iconData.appIconPaths.put(idx, imgPath);
        }
        if (this.isAllIconsReady()) {
            notifyIconsDownloaded();
            // The serialized config is only logged here.
            String icon_data = new GsonBuilder().create().toJson(config);
            TLog.i("IconBanner","UPDATE LAST JSON = ",icon_data);
            if (null != this.getListener()) {
                this.getListener().onLoaded();
            }
        }
    }

    /**
     * 解析配置，http图片使用本地缓存路径（URL的MD5 + 扩展名）
     */
    private void parseConfig(String configStr) {
        if (!TextUtils.isEmpty(configStr)) {
            config = AppUtils.fromJson(configStr, IconBannerConfig.class);
            //重置icon数据
            iconData = new IconBannerData();
            this.loadMode = 1;
            //本地图片与云端公用代码，统一由本函数加载
            if (config.buttonImage.startsWith("http")) {
                iconData.buttonImage = getCachePath(config.buttonImage);
            } else {
                iconData.buttonImage = config.buttonImage;
            }
            iconData.appIconPaths.clear();
            for (int i = 0; i < config.apps.size(); i++) {
                AppsBean app = config.apps.get(i);
                if (app.icon.startsWith("http")) {
                    iconData.appIconPaths.put(i, getCachePath(app.icon));
                } else {
                    iconData.appIconPaths.put(i, app.icon);
                }
            }
            // Every app got a path above, so readiness here depends on a non-empty button image
            // path and a matching app count.
            if (this.isAllIconsReady()) {
                notifyIconsDownloaded();
                if (null != this.getListener()) {
                    this.getListener().onLoaded();
                }
            }
        }
    }

    public void setListener(IconBannerListener newListener) {
        this.listener = newListener;
    }

    public interface IconBannerListener {
        void onLoaded();

        void onError(String errorMsg);
    }

    /**
     * Impression and click events carry the app's icon name and bundle id as 'icon' and
     * 'store_id'. 'icon_banner_show' and any other name are sent with an empty map.
     */
    private void sendAnalyticsEvent(String eventName, AppsBean appInfo) {
        HashMap<String, String> params = new HashMap<>();
        if ("icon_banner_impression".equals(eventName) ||
                "icon_banner_click".equals(eventName)) {
            params.put("icon", appInfo.icon_name);
            params.put("store_id", appInfo.bundle_id);
        } else if ("icon_banner_show".equals(eventName)) {
        }
        AnalyticsManager.getInstance().sendEventByMap(eventName, params);
    }

    /**
     * Rebuilt on every click; it holds the last referrer query suffix.
     */
    private String referrer = null;

    /**
     * iconIdx has to be a valid index into config.apps; the adapter reports the icon key, not the
     * list position. Nothing happens until a config with apps has been loaded.
     */
    public void onIconClicked(int iconIdx) {
        if ((null != this.config) && (null != this.config.apps) && (!this.config.apps.isEmpty())) {
            AppsBean appInfo = this.config.apps.get(iconIdx);
            sendAnalyticsEvent("icon_banner_click", appInfo);
            // Percent-encoded so the store sees one referrer value:
            // utm_source=iconbanner&utm_medium=<package>&utm_campaign=<icon_name>. The icon name is
            // encoded within that value and then with it.
            referrer = "&referrer=utm_source%3Diconbanner%26utm_medium%3D" + this.context.getPackageName() + "%26utm_campaign%3D" + Uri.encode(Uri.encode(appInfo.icon_name));
            TLog.d("IconBanner","More game ext = ",referrer);
            // A missing icon name is only logged, and the URL is still built and opened.
            if (TextUtils.isEmpty(appInfo.icon_name)) {
                TLog.e("IconBanner", "icon index = ", iconIdx, " icon_name is null");
            }
            String targetUrl = "market://details?id=" + appInfo.bundle_id + referrer;
            TLog.d("IconBanner", "Clicked TO Martket, url = ", targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            PackageManager pm = this.context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            boolean hasMarket = false;
            String url = "";
            for (ResolveInfo info : resolveInfos) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    hasMarket = true;
                    ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name);
                    // NEW_TASK is needed because context is the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(componentName);
                    CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);
                    this.context.startActivity(intent);
                    break;
                }
            }
            if (!hasMarket) {
                url = "https://play.google.com/store/apps/details?id=" + appInfo.bundle_id + referrer;
                TLog.d("IconBanner", "Clicked TO Browser, url = ", url);
                InternalInterfaceManager.getInstance().openUrlInAPP(url);
            }
        }
    }

    /**
     * Parses the stored config synchronously under the instance lock. The counter is 0 outside the
     * block, so it only stops a nested call on the same thread. For example, a listener's onLoaded
     * might call loadIcons again during parseConfig; that call sees 1 and returns.
     */
    private void loadConfigLocked() {
        synchronized (this) {
            if (downloadingCount == 0) {
                downloadingCount++;
                String localVal = BaseInternalManager.getLocalValueFromFile("custom_icon_banner");
                parseConfig(localVal);
                downloadingCount--;
            }
        }
    }

    /**
     * Matches by prefix, so trailing query text is dropped: '.jpeg?x' gives '.jpeg'. Anything
     * other than png, jpeg or jpg, such as '.gif' or '.webp', gives no extension. The input is
     * lower-cased first.
     */
    private String getImageSuffix(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return "";
        }
        suffix = suffix.toLowerCase();
        if (suffix.startsWith(".png")) {
            return ".png";
        }
        if (suffix.startsWith(".jpeg")) {
            return ".jpeg";
        }
        if (suffix.startsWith(".jpg")) {
            return ".jpg";
        }
        return "";
    }

    /**
     * Works on a new background thread. A cached file that passes isValidImage is reported at
     * once, and a cached file that fails is deleted. Otherwise Glide fetches the URL into its own
     * cache file, blocking this thread in get(), and that file is copied to the cache path. If the
     * copy returns false, neither callback runs.
     */
    private void downloadIcon(final Context context, final String url, final String flag, final int idx, final ImageLoadListener listener) {
        BaseInternalManager.getInstance().runOnNewSubThread(()->{
                File file = new File(getCachePath(url));
                if (file.exists()) {
                    if (isValidImage(file.getAbsolutePath())) {
                        listener.onSuccess(flag, idx, file);
                        TLog.e("IconBanner", "file already exists:", file.getAbsolutePath());
                        return;
                    } else {
                        TLog.e("IconBanner", "file is alreday existed,maybe not a picture or the suffix is wrong!!");
                        file.delete();
                    }
                }
                try {
                    File f = Glide.with(context).asFile().load(url).submit().get();
                    if (Utils.copyFile(f, file)) {
                        if (null != listener) {
                            listener.onSuccess(flag, idx, file);
                            TLog.e("IconBanner", "download success:", file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    if (null != listener) {
                        TLog.e("IconBanner", "download failed:", e.getMessage());
                        listener.onFail(e);
                    }
                }
            }
        );
    }

    /**
     * True only when the detected type ends the path, ".jpeg" counting for JPEG. For example,
     * "x.png" with a PNG header passes.
     */
    public static boolean isValidImage(String imgPath) {
        try {
            // A missing file lands in the catch and gives false. detectImageType closes this
            // stream.
            FileInputStream imgFile = new FileInputStream(new File(imgPath));
            String imgType = detectImageType(imgFile);
            if (imgType == null || imgType.equals("unknown")) {
                return false;
            } else {
                return imgPath.endsWith(imgType) || ("jpg".equals(imgType) && imgPath.endsWith(".jpeg"));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * to hex string
     */
    public static String toHex(byte[] rawBytes) {
        StringBuilder rawBytesStr = new StringBuilder();
        if (null != rawBytes && rawBytes.length > 0) {
            for (int i = 0; i < rawBytes.length; i++) {
                String hex = Integer.toHexString(rawBytes[i] & 255);
                if (hex.length() < 2) rawBytesStr.append(0);
                rawBytesStr.append(hex);
            }
            return rawBytesStr.toString();
        } else {
            return null;
        }
    }

    /**
     * 检测图片的类型
     */
    public static String detectImageType(FileInputStream imgFile) {
        byte[] rawImg = new byte[4];
        try {
            imgFile.read(rawImg, 0, 4);
            String realHex = toHex(rawImg).toUpperCase();
            if (realHex.contains("FFD8FF")) {
                return "jpg";
            } else if (realHex.contains("89504E47")) {
                return "png";
            } else if (realHex.contains("47494638")) {
                return "gif";
            } else if (realHex.contains("424D")) {
                return "bmp";
            } else {
                return "unknown";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(imgFile!=null){
                try {
                    imgFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "unknown";

    }
    /**
     * Drops the singleton; downloads that are still running call back into the old instance.
     */
    public static void resetInstance() {
        instance =  null;
    }
}
