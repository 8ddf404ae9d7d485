package adsevent;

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
     * Milliseconds since the app started.
     */
    public static long getTimeInterval() {
        return BaseApplication.getTimeIntervalFromAppStart();
    }
}
