package com.common.android.utils;

import android.os.SystemClock;

/**
 * Debounce for clicks and calls: true when called again within the given time of the last call.
 */
public class CheckDoubleClickOrCall {
    private static long lastCallTime = 0;

    public static synchronized boolean isFastDoubleClickOrCall(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastCallTime != 0 && now - lastCallTime < intervalMs) {
            return true;
        }
        lastCallTime = now;
        return false;
    }
}
