/*
 * Stand-in for Vungle's SDK entry (com.vungle.ads.VungleAds, SDK 7), which is not served:
 * initialisation with an app id succeeds, without one or without a network connection it fails;
 * the result arrives on the main thread.
 */
package com.vungle.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class VungleAds {
    private static volatile boolean initialized;

    public static void init(Context context, String appId, InitializationListener listener) {
        BaseAd.post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (TextUtils.isEmpty(appId)) {
                listener.onError(new VungleError("App id is required"));
            } else if (network == null || !network.isConnected()) {
                listener.onError(new VungleError("No network connection"));
            } else {
                initialized = true;
                listener.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
