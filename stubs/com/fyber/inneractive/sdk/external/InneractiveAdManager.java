/*
 * Stand-in for Fyber's (DT Exchange) SDK entry
 * (com.fyber.inneractive.sdk.external.InneractiveAdManager), which is not served: initialisation
 * with an app id succeeds, without one it reports INVALID_APP_ID, on the main thread.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {
    private static volatile boolean initialized;

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        InneractiveAdSpotManager.post(() -> {
            initialized = !TextUtils.isEmpty(appId);
            listener.onFyberMarketplaceInitialized(initialized
                    ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                    : OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID);
        });
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setLogLevel(int level) {
    }
}
