package adsevent;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.application.BaseApplication;

/**
 * The "enable_ads_event" switch that gates the SDK's ad events, and the clock those events use.
 */
public class AdsEventToggle {
    private static volatile boolean enabled = false;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * Sends an ad event to Firebase (through AnalyticsCenter's exclude list) while the switch is
     * on; an empty name is dropped.
     */
    public static void logEvent(String eventName, Bundle params) {
        if (!enabled || TextUtils.isEmpty(eventName)) {
            return;
        }
        AnalyticsCenter.getInstace().sendEvent2Firebase(eventName, params);
    }

    /**
     * Milliseconds since the app started.
     */
    public static long getTimeInterval() {
        return BaseApplication.getTimeIntervalFromAppStart();
    }
}
