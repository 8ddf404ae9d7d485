/*
 * Stand-in for Unity Ads' web view (com.unity3d.services.core.webview.WebView), which is not
 * served: only the debugging switch, handed to Android's WebView.
 */
package com.unity3d.services.core.webview;

public class WebView {
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
