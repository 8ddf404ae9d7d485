package com.common.android.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

/**
 * Time-zone and country helpers for the China region check.
 */
public class ZoneUtil {

    public static boolean isAutoTimeZone(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }

    /**
     * The device locale's country, upper case; never null.
     */
    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
