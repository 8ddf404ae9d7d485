/*
 * Builds readable debug strings for analytics calls (SDK setup, action-style events, screen views
 * and map events), writes them to the debug log under one tag and can show them as short toasts;
 * nothing here is sent to an SDK. Callers pass either a list of SDK ids or a single id, using the
 * constants from AnalyticsCenter. Each logging method first formats a generic line, then switches
 * over the ids to log a line for each SDK. Every toast goes through showToast, which checks a
 * global debug switch and posts to the UI thread. isFirebaseReserved and
 * isEventContainedInToastExcludeList are pure string checks on names.
 */
package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.widget.Toast;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

public class DebugUtil {

    /**
     * Field prefixes for formatted events: M goes before the map dump, C before the category, A
     * before the action, L before the label and V before the numeric value, so a category of
     * UserEvent prints as "c:UserEvent".
     */
    public final static String M = "m:";
    public final static String C = "c:";
    public final static String A = "a:";
    public final static String L = "l:";
    public final static String V = "v:";
    private static final String TAG = "AnalysticsDebug";

    /**
     * Category put in when a caller passes a null or empty category to either action-style
     * logEvent.
     */
    public static final String CATEGORY_USER = "UserEvent";

    public static final String SDK_NATIVE_NANLYTICS = "NativeAnalytics";
    public static final String SDK_GA = "GoogleAnalytics";
    public static final String SDK_COMSCORE = "ComScore";
    public static final String SDK_FIREBASE = "Firebase";
    public static final String SDK_QUANTCAST = "Quantcast";

    /**
     * Leading words of the formatted strings: events print as "SendEvent(...)" and screens as
     * "SendScreenEvent:name" or "SendScreenEvent(name)".
     */
    public static final String SEND_EVENT = "SendEvent";
    public static final String SEND_SCREEN_EVENT = "SendScreenEvent";

    /**
     * Does nothing for a null or empty list or a null context. Otherwise it adds one line for each
     * recognized id. Google and Quantcast lines also carry a manifest meta-data string read
     * through AppUtils, while Firebase gets only its name; ids with no case add nothing. For
     * [GOOGLE, FIREBASE] the result is "GoogleAnalytics:<meta>\nFirebase\n".
     */
    public static void checkSdkInitInfo(Context context, List<Integer> sdkList, boolean showToast) {
        if (sdkList == null || sdkList.isEmpty() || context == null) {
            return;
        }
        // Each line ends with a newline, so the log entry and the toast show one SDK per line.
        StringBuffer stringBuffer = new StringBuffer();
        for (int sdk : sdkList) {
            switch (sdk) {
                case AnalyticsCenter.GOOGLE:
                    stringBuffer.append("GoogleAnalytics").append(":").append(AppUtils.getStringMetaData(context, "Analytics Platform2")).append("\n");
                    break;
                case AnalyticsCenter.FIREBASE:
                    stringBuffer.append("Firebase").append("\n");
                    break;
                case AnalyticsCenter.QUANTCAST:
                    stringBuffer.append("Quantcast").append(":").append(AppUtils.getStringMetaData(context, "Analytics Platform4")).append("\n");
                    break;
            }
        }
        TLog.d(TAG, stringBuffer.toString());
        if (showToast) {
            showToast(context, stringBuffer.toString());
        }
    }

    /**
     * Does nothing for a null or empty list. Inputs are defaulted so the text never shows "null"
     * for them: category null gives UserEvent, and a null or empty action or a null label gives
     * "". Category null, action "tap" and label "btn" give "SendEvent(c:UserEvent,a:tap,l:btn)".
     * Here that generic string is only toasted; a log line comes only from the Google branch.
     */
    public static void logEvent(Context context, List<Integer> sdkList, boolean showToast, String category, String action, String label, long value) {
        if (sdkList == null || sdkList.isEmpty()) {
            return;
        }
        // length() < 1 only catches the empty string, so a category of spaces is kept as it is.
        if (category == null || category.length() < 1) {
            category = CATEGORY_USER;
        }
        if (action == null || action.length() < 1) {
            action = "";
        }
        if (label == null) {
            label = "";
        }
        StringBuffer stringBuffer = new StringBuffer(SEND_EVENT + "(");
        stringBuffer.append(C + category + ",").append(A + action + ",").append(L + label);
        stringBuffer.append(")");
        String finalEvent = stringBuffer.toString();
        if (showToast) {
            showToast(context, finalEvent);
        }
        for (int sdk : sdkList) {
            switch (sdk) {
                case AnalyticsCenter.GOOGLE:
                    // Only the "session" category with action pause, end or resume produces a
                    // Google line. Other Google events log nothing, and other SDK ids have no case
                    // at all.
                    if ("session".equals(category) && ("pause".equals(action) || "end".equals(action) || "resume".equals(action))) {
                        StringBuffer gaEvent = new StringBuffer("GoogleAnalytics:" + SEND_EVENT + "(");
                        gaEvent.append(C + category + ",").append(A + action + ",").append(L + label);
                        // A negative value means "no value" here: value 3 ends the line with
                        // ",l:,v:3)", while -1 ends it with ",l:)".
                        if (value >= 0) {
                            gaEvent.append("," + V + value + ")");
                        } else {
                            gaEvent.append(")");
                        }
                        TLog.d(TAG, gaEvent.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing for a null or empty list. The generic "SendScreenEvent:<name>" line is logged
     * and may be toasted, then each known SDK gets a "Name:SendScreenEvent(name)" line. A null
     * screenName prints as "null", because StringBuffer.append and string concatenation turn a
     * null String into that text.
     */
    public static void logScreenEvent(Context context, List<Integer> sdkList, boolean showToast, String screenName) {
        if (sdkList == null || sdkList.isEmpty()) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer(SEND_SCREEN_EVENT + ":").append(screenName);
        TLog.d(TAG, stringBuffer.toString());
        if (showToast) {
            showToast(context, stringBuffer.toString());
        }
        for (int sdk : sdkList) {
            switch (sdk) {
                case AnalyticsCenter.GOOGLE:
                    TLog.d(TAG, new StringBuffer("GoogleAnalytics:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                    break;
                case AnalyticsCenter.FIREBASE:
                    // Firebase logs a skip notice instead of the screen line when the name holds a
                    // reserved substring.
                    if (!isFirebaseReserved(screenName)) {
                        TLog.d(TAG, new StringBuffer("Firebase:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                    } else {
                        TLog.d(TAG, "Event contains keywords,give up to upload to FireBase");
                    }
                    break;
                case AnalyticsCenter.QUANTCAST:
                    TLog.d(TAG, new StringBuffer("Quantcast:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                    break;
            }
        }
    }

    /**
     * Matches substrings, not whole names, and is case-sensitive: "my_app_versions" and "iap_buy"
     * return true, "IAP_buy" returns false, and null returns false.
     */
    public static boolean isFirebaseReserved(String eventName) {
        boolean result = false;
        if (eventName != null) {
            if (eventName.contains("app_versions")) {
                result = true;
            } else if (eventName.contains("session_start")) {
                result = true;
            } else if (eventName.contains("iap_")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * When Utils reports that debug toasts are off, the message goes to the log and no toast is
     * made. Otherwise the toast is posted through BaseApplication.runOnUiThread, so callers on
     * background threads can use it, since Android toasts need a thread with a Looper.
     */
    public static void showToast(final Context context, final String msg) {
        if (Utils.isDisableAllToastInDebugMode()) {
            TLog.d(TAG, "Events Toast disabled:", msg);
            return;
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares the whole msg with each entry by exact, case-sensitive equality. A bare event name
     * such as "video_loaded" matches, but a formatted "SendEvent(...)" string or a different case
     * never does, and null returns false. The array and the list view over it are rebuilt on every
     * call.
     */
    public static boolean isEventContainedInToastExcludeList(String msg) {
        String[] excludeFromToast = new String[]{
                "ads_clicked",
                "ads_loaded",
                "ads_request",
                "ads_show_failed",
                "ads_showed",
                "auto_record",
                "banner_clicked",
                "banner_download_start",
                "banner_download_success",
                "banner_load_failed",
                "banner_loaded",
                "banner_showed",
                "call_ads_show",
                "interstitial_clicked",
                "interstitial_load_failed",
                "interstitial_showed",
                "mainapp_resume_ads_showed",
                "moregame_click",
                "moregame_impression",
                "moregame_show",
                "new_interstitial_clicked",
                "new_interstitial_closed",
                "new_interstitial_download_start",
                "new_interstitial_download_success",
                "new_interstitial_load_failed",
                "new_interstitial_loaded",
                "new_interstitial_showed",
                "new_video_clicked",
                "new_video_closed",
                "new_video_download_start",
                "new_video_download_success",
                "new_video_load_failed",
                "new_video_loaded",
                "new_video_request",
                "new_video_showed",
                "video_clicked",
                "video_closed",
                "video_download_start",
                "video_download_success",
                "video_load_failed",
                "video_loaded",
                "video_showed",
                "vitial_load_failed",
                "vitial_loaded",
                "vitial_show",
                "ads_clicked",
                "ads_loaded",
                "ads_loaded_failed",
                "ads_request",
                "ads_showed",
                "auto_record",
                "banner_ads_loaded",
                "banner_ads_loaded_failed",
                "banner_ads_request",
                "banner_ads_show_failed",
                "banner_ads_showed",
                "interstitial_ads_request",
                "interstitial_ads_loaded",
                "interstitial_ads_loaded_failed",
                "interstitial_ads_placement",
                "interstitial_ads_show_failed",
                "interstitial_ads_showed",
                "cross_ads_placement",
                "cross_ads_loaded",
                "cross_ads_loaded_failed",
                "cross_ads_request",
                "cross_ads_show_failed",
                "cross_ads_showed",
                "reward_ads_placement",
                "reward_ads_loaded",
                "reward_ads_loaded_failed",
                "reward_ads_request",
                "reward_ads_show_failed",
                "reward_ads_showed",

                "moki_banner_gif_request",
                "moki_banner_gif_download_start",
                "moki_banner_gif_download_success",
                "moki_banner_gif_load_failed",
                "moki_banner_gif_loaded",
                "moki_banner_gif_clicked",
                "moki_banner_gif_showed",
                "moki_banner_image_request",
                "moki_banner_image_download_start",
                "moki_banner_image_download_success",
                "moki_banner_image_load_failed",
                "moki_banner_image_loaded",
                "moki_banner_image_clicked",
                "moki_banner_image_showed",
                "moki_vitial_image_request",
                "moki_vitial_image_download_start",
                "moki_vitial_image_download_success",
                "moki_vitial_image_load_failed",
                "moki_vitial_image_loaded",
                "moki_vitial_image_clicked",
                "moki_vitial_image_showed",
                "moki_vitial_video_request",
                "moki_vitial_video_download_start",
                "moki_vitial_video_download_success",
                "moki_vitial_video_load_failed",
                "moki_vitial_video_loaded",
                "moki_vitial_video_clicked",
                "moki_vitial_video_closed",
                "moki_vitial_video_showed",
        };
        return Arrays.asList(excludeFromToast).contains(msg);
    }

    /**
     * Single-id form of the action-style logEvent with the same defaulting, formatting and session
     * rule. With no list it has no early return, so the toast still appears for any id, and only
     * GOOGLE can produce a log line.
     */
    public static void logEvent(Context context, int sdkFlag, boolean showToast, String category, String action, String label, long value) {
        if (category == null || category.length() < 1) {
            category = CATEGORY_USER;
        }
        if (action == null || action.length() < 1) {
            action = "";
        }
        if (label == null) {
            label = "";
        }
        StringBuffer stringBuffer = new StringBuffer(SEND_EVENT + "(");
        stringBuffer.append(C + category + ",").append(A + action + ",").append(L + label);
        stringBuffer.append(")");
        String finalEvent = stringBuffer.toString();
        if (showToast) {
            showToast(context, finalEvent);
        }
        // An id with no matching case, or a non-session Google event, leaves the toast as the only
        // output.
        switch (sdkFlag) {
            case AnalyticsCenter.GOOGLE:
                if ("session".equals(category) && ("pause".equals(action) || "end".equals(action) || "resume".equals(action))) {
                    StringBuffer gaEvent = new StringBuffer("GoogleAnalytics:" + SEND_EVENT + "(");
                    gaEvent.append(C + category + ",").append(A + action + ",").append(L + label);
                    if (value >= 0) {
                        gaEvent.append("," + V + value + ")");
                    } else {
                        gaEvent.append(")");
                    }
                    TLog.d(TAG, gaEvent.toString());
                }
                break;
        }
    }

    /**
     * Single-id form of logScreenEvent. Unlike the list form, the generic "SendScreenEvent:" line
     * is only toasted, not logged; the per-SDK lines and the Firebase reserved-name check are the
     * same.
     */
    public static void logScreenEvent(Context context, int sdkFlag, boolean showToast, String screenName) {
        StringBuffer stringBuffer = new StringBuffer(SEND_SCREEN_EVENT + ":").append(screenName);
        if (showToast) {
            showToast(context, stringBuffer.toString());
        }
        switch (sdkFlag) {
            case AnalyticsCenter.GOOGLE:
                TLog.d(TAG, new StringBuffer("GoogleAnalytics:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                break;
            case AnalyticsCenter.FIREBASE:
                if (!isFirebaseReserved(screenName)) {
                    TLog.d(TAG, new StringBuffer("Firebase:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                } else {
                    TLog.d(TAG, "Event contains keywords,give up to upload to FireBase");
                }
                break;
            case AnalyticsCenter.QUANTCAST:
                TLog.d(TAG, new StringBuffer("Quantcast:" + SEND_SCREEN_EVENT + "(").append(screenName + ")").toString());
                break;
        }
    }

    /**
     * Requires a non-empty id list and a non-empty map, otherwise returns early. The category is
     * not defaulted here, so null prints as "c:null". The map is printed with Map.toString, so
     * category game with one entry level=3 gives "SendEvent(c:game,m:{level=3})".
     */
    public static void logEvent(Context context, List<Integer> sdkFlagList, boolean showToast, String category, Map<String, String> map) {
        if (sdkFlagList == null || sdkFlagList.isEmpty()) {
            return;
        }
        if (map == null || map.isEmpty()) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer(SEND_EVENT + "(");
        stringBuffer.append(C + category + ",").append(M + map.toString() + ")");
        String finalEncode = stringBuffer.toString();
        TLog.d(TAG, finalEncode);
        if (showToast) {
            showToast(context, finalEncode);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
        }
        for (int flag : sdkFlagList) {
        }
    }

}
