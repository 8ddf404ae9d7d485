/*
 * Stand-in for Amazon APS's registration (com.amazon.device.ads.AdRegistration), which is not
 * served: it keeps the app key and settings that bid requests need.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();
    private static volatile String appKey;

    /**
     * Only stores the key and ignores the context. APS's own call also initializes its SDK with
     * them.
     */
    public static AdRegistration getInstance(String key, Context context) {
        appKey = key;
        return instance;
    }

    static String getAppKey() {
        return appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        Log.d("AdRegistration", "ad network " + info.getAdNetwork());
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.d("AdRegistration", "MRAID " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.d("AdRegistration", "MRAID policy " + policy);
    }

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }
}
