package com.common.android.utils;

import android.app.Application;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.common.android.base.application.BaseApplication;

/**
 * Readies the WebView that ad views are drawn in before the ads SDKs start: from Android 9 a
 * second process of the app gets its own WebView data folder, and the WebView provider is loaded
 * once on the UI thread. The callback runs afterwards on the UI thread, also when WebView failed
 * to load (the ads then do without it).
 */
public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    private static boolean initialized = false;

    public static void initWebComponents(Application application, Runnable callback) {
        BaseApplication.runOnUiThread(() -> {
            if (!initialized) {
                initialized = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !application.getPackageName().equals(Application.getProcessName())) {
                        WebView.setDataDirectorySuffix(Application.getProcessName());
                    }
                    WebSettings.getDefaultUserAgent(application);
                } catch (Exception e) {
                    TLog.e(TAG, "WebView is not available: ", e);
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }
}
