package com.common.android.analyticscenter;

import java.util.HashMap;

/**
 * Sends the SDK's own named events (more games, icon banner) with text parameters, through
 * AnalyticsCenter.sendEvent(category, params).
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
        AnalyticsCenter.getInstace().sendEvent(eventName, params);
    }
}
