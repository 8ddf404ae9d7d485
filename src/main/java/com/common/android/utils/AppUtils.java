/*
 * Static helpers for an Android app: a lazily cached debug flag and package metadata, Gson JSON
 * conversion, mapping a URL to a cache file path, screen-size and dp math for sizing banner and
 * rectangle slots, per-context registration lists, and opening an app store detail page. State
 * lives in static fields shared by every caller: isDebug reports true only after syncIsDebug has
 * run, and the ApplicationInfo and metadata pair is filled by whichever getter needs it first.
 * openAppStore routes through getStoreCode, which returns the Google Play code, so it takes the
 * Play branch. Some helpers fetch the application context from CustomActivityManager and post
 * toasts through BaseApplication.runOnUiThread.
 */
package com.common.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.drakeet.support.toast.ToastCompat;

/**
 * 常用的工具方法类
 */
public class AppUtils {
    private static String TAG = "AppUtils";
    /**
     * Boxed so that null means "not yet synced"; isDebug treats null as false.
     */
    private static Boolean isDebug;
    /**
     * Cached together with applicationMetaData; while either is null, each metadata getter retries
     * initApplicationInfo.
     */
    private static ApplicationInfo applicationInfo;
    private static Bundle applicationMetaData;

    public static boolean isDebug() {
        return isDebug != null && isDebug;
    }

    /**
     * Only the first call computes the flag; later calls, even with another context, leave it
     * unchanged.
     */
    public static void syncIsDebug(Context mContext) {
        if (isDebug == null) {
            // Debug means the FLAG_DEBUGGABLE bit is set in the application flags; a null
            // ApplicationInfo yields false.
            isDebug = mContext.getApplicationInfo() != null && (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }

    public static boolean isTestAds(Context mContext) {
        return false;
    }

    public static void saveTestAdsInfo(Context mContext, String testAdsCode, String adUnitIdList) {
    }

    /**
     * A serialization failure is printed and turned into an empty string, not null.
     */
    public static String toJson(Object object) {
        try {
            return new Gson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when Gson throws; in debug builds it also posts a toast showing the rejected
     * text.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The context is looked up when the runnable runs, so a missing context simply
                    // skips the toast.
                    Context ctx = CustomActivityManager.getInstance().getApplicationContext();
                    if (ctx != null && isDebug()) {
                        ToastCompat.makeText(ctx, "json字符串格式可能不对哦:" + json, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return null;
    }

    /**
     * Null or empty input is rejected before parsing; after that, any text the parser accepts
     * without throwing counts as JSON.
     */
    public static boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(json);
            return jsonElement != null;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Gives an empty string instead of throwing when no application context is available yet.
     */
    public static String getString(int resId) {
        Context mContext = CustomActivityManager.getInstance().getApplicationContext();
        return mContext != null ? mContext.getString(resId) : "";
    }

    public static String getFileNameFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.substring(url.lastIndexOf(("/")) + 1);
        }
        return "";
    }

    /**
     * The extension keeps its dot and is lowercased; "b.PNG" gives ".png", while "b.png?x=1" gives
     * ".png?x=1" because the query is not stripped.
     */
    public static String getFileExtFromUrl(String url) {
        String file = getFileNameFromUrl(url);
        String ext = "";
        if (!TextUtils.isEmpty(file) && file.lastIndexOf(".") >= 0) {
            ext = file.substring(file.lastIndexOf("."));
        }
        TLog.d("TAG", "getFileExtFromUrl :url = ", url, ",ext = ", ext);
        return ext.toLowerCase();
    }

    /**
     * The same URL always maps to the same file: APP_FILES_DIR, a separator, the MD5 of the URL,
     * then its extension; an empty URL gives null.
     */
    public static String getCachedFilePathByUrl(Context mContext, String url) {
        String hitFileDir = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();
        String filePathSub = "";
        if (!TextUtils.isEmpty(url)) {
            String fileExt = getFileExtFromUrl(url);
            String fileName = MD5Util.getValueEncodeByMD5(url) + fileExt;
            filePathSub = hitFileDir + File.separator + fileName;
            return filePathSub;
        }
        return null;
    }

    /**
     * The size bits of screenLayout are compared with LARGE, so both large and xlarge layouts
     * count as tablets.
     */
    public static boolean isTablet(Context mContext) {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Initialization errors are printed and swallowed, so the result can still be null.
     */
    public static ApplicationInfo getApplicationInfo(Context mContext) {
        if (applicationInfo == null || applicationMetaData == null) {
            try {
                initApplicationInfo(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationInfo;
    }

    /**
     * Same lazy retry as getApplicationInfo; the bundle is null if the lookup failed or the
     * manifest declares no meta-data.
     */
    public static Bundle getApplicationMetaData(Context mContext) {
        if (applicationInfo == null || applicationMetaData == null) {
            try {
                initApplicationInfo(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationMetaData;
    }

    private static void initApplicationInfo(Context mContext) {
        if (applicationInfo == null || applicationMetaData == null) {
            try {
                // GET_META_DATA is required, otherwise metaData on the returned ApplicationInfo is
                // not populated.
                applicationInfo = mContext.getPackageManager().getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                applicationMetaData = applicationInfo.metaData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the cache when both fields are set; otherwise it initializes first, and any failure,
     * including a null bundle after init, ends in the catch and returns null.
     */
    public static String getStringMetaData(Context mContext, String parameterName) {
        String result = null;
        Object object;
        if (applicationInfo != null && applicationMetaData != null) {
            object = applicationMetaData.get(parameterName);
            if (object != null) {
                // Non-string values such as integers are returned through toString.
                result = object.toString();
            }
        } else {
            try {
                initApplicationInfo(mContext);
                object = applicationMetaData.get(parameterName);
                if (object != null) {
                    result = object.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Plain alias kept so both names return the same lookup.
     */
    public static String getMetaData(Context mContext, String parameterName) {
        return getStringMetaData(mContext, parameterName);
    }

    public static int getStoreCode(Context mContext) {
        // No branching on the context: the Google Play code is returned for every caller.
        return PlatformCode.GOOGLEPLAY;
    }

    public static float getDensity(Context mContext) {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns {width, height} in dp: 728x90 when the screen is at least 728 dp wide, else 320x50;
     * 1600 px at density 2 is 800 dp and gives 728x90.
     */
    public static int[] getAdjustBannerSize4Tablet(Context mContext) {
        // The pixel width comes from the context's metrics, while the conversion divides by the
        // system density.
        float width = convertPixelsToDp(mContext.getResources().getDisplayMetrics().widthPixels);
        Log.d("AdsTools", "dp = " + width);
        int bannerWidth;
        int bannerHeight;
        if (width >= 728) {
            bannerWidth = 728;
            bannerHeight = 90;
        } else {
            bannerWidth = 320;
            bannerHeight = 50;
        }
        return new int[]{bannerWidth, bannerHeight};
    }

    /**
     * Needs strictly more than 300 dp per rectangle; with rectCount 2, a 600 dp screen returns
     * false and 601 dp returns true.
     */
    public static boolean isDeviceFit4MultipleRects(Context mContext, int rectCount) {
        float width = convertPixelsToDp(mContext.getResources().getDisplayMetrics().widthPixels);
        Log.d("AdsTools", "dp = " + width);
        if (width > rectCount * 300) {
            return true;
        }
        return false;
    }

    public static float convertPixelsToDp(float px) {
        // Resources.getSystem() lets the conversion run without a context, using the system
        // display density.
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }

    public static float convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * Created on first registration; it holds strong references to each context until it is
     * unregistered.
     */
    private static List<Context> contextForBannerList;

    public static void registerContextForBanner(Context mContext) {
        if (mContext != null) {
            if (contextForBannerList == null) {
                contextForBannerList = new ArrayList<Context>();
            }
            // contains uses equals, so registering the same context twice stores it once.
            if (!contextForBannerList.contains(mContext)) {
                TLog.d(TAG, "++ => registerContextForBanner,context = ", mContext);
                contextForBannerList.add(mContext);
            }
        }
    }

    /**
     * A null context or an unregistered one is ignored.
     */
    public static void unRegisterContextForBanner(Context mContext) {
        if (mContext != null) {
            if (contextForBannerList != null) {
                if (contextForBannerList.contains(mContext)) {
                    Log.d(TAG, "-- => unRegisterContextForBanner,context = " + mContext);
                    contextForBannerList.remove(mContext);
                }
            }
        }
    }

    public static boolean isContextRegisteredForBanner(Context mContext) {
        if (contextForBannerList != null && mContext != null) {
            return contextForBannerList.contains(mContext);
        } else {
            return false;
        }
    }

    /**
     * Kept separate from the banner list, so a context can be registered for either kind or both.
     */
    private static List<Context> contextForRectList;

    public static void registerContextForRect(Context mContext) {
        if (mContext != null) {
            if (contextForRectList == null) {
                contextForRectList = new ArrayList<Context>();
            }
            if (!contextForRectList.contains(mContext)) {
                TLog.d(TAG, "++ => registerContextForRect,context = ", mContext);
                contextForRectList.add(mContext);
            }
        }
    }

    public static void unRegisterContextForRect(Context mContext) {
        if (mContext != null) {
            if (contextForRectList != null) {
                if (contextForRectList.contains(mContext)) {
                    Log.d(TAG, "-- => unRegisterContextForRect,context = " + mContext);
                    contextForRectList.remove(mContext);
                }
            }
        }
    }

    public static boolean isContextRegisteredForRect(Context mContext) {
        if (contextForRectList != null && mContext != null) {
            return contextForRectList.contains(mContext);
        } else {
            return false;
        }
    }

    /**
     * True only if an active network exists and reports itself available; a null context gives
     * false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Despite its name, pkgName is parsed as the detail URI; the intent is pinned to the first
     * resolving activity from the com.android.vending package.
     */
    private static void openGooglePlay(Context context, String pkgName) {
        // Calls within 1000 ms of the previous one are dropped to avoid opening the store twice.
        if ((CheckDoubleClickOrCall.isFastDoubleClickOrCall(1000))) {
            return;
        }
        Uri url = Uri.parse(pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean isAppExist = false;
        for (ResolveInfo resolveInfo : resolves) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (packageName.equals("com.android.vending")) {
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // NEW_TASK lets a non-activity context start the store; the other flags reuse and
                // clear an existing store task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                try {
                    context.startActivity(intent);
                    isAppExist = true;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The loop stops even when starting fails, leaving isAppExist false so the
                    // toast is shown.
                    break;
                }
            }
        }
        if (!isAppExist) {
            ToastCompat.makeText(context, "Google Play store is not installed!!!", Toast.LENGTH_SHORT).show();
        }
        // Set whether or not the store opened, so the next resume is ignored in both cases.
        CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);
    }

    private static void openAmazonAppStore(Context context, String pkgName) {
        try {
            Uri url = Uri.parse(pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // Here the ignore-resume flag is set only after startActivity returns without
            // throwing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);
        } catch (ActivityNotFoundException e) {
            ToastCompat.makeText(context, "Amazon App Store is not installed!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAppStore(Context mContext, String appStoreDetailUrl) {
        // A null context or empty URL makes the whole call a no-op.
        if (TextUtils.isEmpty(appStoreDetailUrl) || mContext == null) {
            return;
        }
        int storeId = getStoreCode(mContext);
        if (storeId == PlatformCode.GOOGLEPLAY) {
            openGooglePlay(mContext, appStoreDetailUrl);
        } else if (storeId == PlatformCode.AMAZON) {
            openAmazonAppStore(mContext, appStoreDetailUrl);
        } else {
            String appStorePkgName = PlatformCode.getAppStorePkgName(mContext);
            if (storeId == PlatformCode.OPPO) {// 特殊处理
                // For OPPO the configured value holds two package names separated by "|"; with
                // "a|b", "a" is used if installed, otherwise "b".
                String[] split = appStorePkgName.split("\\|");
                if (isAvilible(mContext, split[0])) {
                    appStorePkgName = split[0];
                } else {
                    appStorePkgName = split[1];
                }
            }
            launchAppDetail(mContext, appStoreDetailUrl, appStorePkgName);
        }
    }

    /**
     * Builds the list of every installed package name, then checks membership with equals.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有包名为packageName，true为安装了，false为未安装
    }

    /**
     * appPkg is a detail URI, not a package name; the intent is restricted to marketPkg so only
     * that store handles it.
     */
    public static void launchAppDetail(final Context context, final String appPkg,
                                       final String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            // When the store package is not installed, a toast is posted via runOnUiThread and
            // nothing is launched.
            if (!isAvilible(context, marketPkg)) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastCompat.makeText(context, marketPkg + " is not installed!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            Uri uri = Uri.parse(appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // Required when starting an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            CustomActivityManager.getInstance().setWillIgnoreResumeFlag(true);
        } catch (Exception e) {
            // Any failure, including a missing handler for the intent, is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the asset decoded as UTF-8, or null if opening or reading throws an IOException.
     */
    public static String loadLocalJsonFromAssets(Context mContext, String localFileName) {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open(localFileName);
            // The buffer is sized from available() and filled by a single read call.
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

    /**
     * 随机获取列表的指定数量的子列表
     */
    public static <E> List<E> randomSubList(List<E> sourceList, int subCount) {
        // A null list, or one whose size is less than or equal to subCount, yields an immutable
        // empty list, so equal sizes also give an empty result.
        List<E> newListResult = Collections.emptyList();
        if (sourceList == null || sourceList.size() <= subCount) {
            return newListResult;
        }
        newListResult = new ArrayList<>(subCount);
        Random random = new Random();
        // Picks without repeats by drawing an index from the shrinking list; with 5 items and
        // subCount 2 the first index is in 0..4 and the second in 0..3.
        for (int i = 0; i < subCount; i++) {
            int index = random.nextInt(sourceList.size());
            E target = sourceList.get(index);
            newListResult.add(target);
            // Removes by index from the caller's list, so the chosen items are gone from
            // sourceList afterwards.
            sourceList.remove(index);
        }
        return newListResult;
    }
}
