package com.common.android.analyticscenter;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's own named events (more games, icon banner) with text parameters. They go to
 * Firebase through AnalyticsCenter.sendEvent2Firebase, so its exclude list and debug mirror apply.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public void sendEventByMap(String eventName, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        AnalyticsCenter.getInstace().sendEvent2Firebase(eventName, bundle);
    }
}
