/*
 * Stand-in for Mintegral's SDK (com.mbridge.msdk.MBridgeSDK), which is not served: initialisation
 * with an app id and key succeeds, without them it fails, on the main thread.
 */
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(configuration.get(KEY_APP_ID)) || TextUtils.isEmpty(configuration.get(KEY_APP_KEY))) {
                listener.onInitFail("App id and app key are required");
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
