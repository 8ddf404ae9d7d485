/*
 * Stand-in for Vungle's SDK entry (com.vungle.ads.VungleAds, SDK 7), which is not served:
 * initialisation with an app id succeeds, without one it fails; the result arrives on the main
 * thread.
 */
package com.vungle.ads;

import android.content.Context;
import android.text.TextUtils;

public class VungleAds {
    private static volatile boolean initialized;

    public static void init(Context context, String appId, InitializationListener listener) {
        BaseAd.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onError(new VungleError("App id is required"));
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
