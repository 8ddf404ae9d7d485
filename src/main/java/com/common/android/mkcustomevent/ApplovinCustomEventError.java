/*
 * Builds AdError values under one error domain; each factory pairs a fixed code with a message,
 * and network errors take the caller's message.
 */
package com.common.android.mkcustomevent;

import com.google.android.gms.ads.AdError;

/**
 * Errors the AppLovin rewarded custom event hands to Google Mobile Ads.
 */
public class ApplovinCustomEventError {
    /**
     * The domain string sets these errors apart from other sources that use the same numeric
     * codes.
     */
    public static final String CUSTOM_EVENT_ERROR_DOMAIN = "com.common.android.mkcustomevent.applovin";
    public static final int ERROR_NO_AD_UNIT_ID = 101;
    public static final int ERROR_NO_ACTIVITY_CONTEXT = 102;
    /**
     * Used for every error whose message the caller supplies.
     */
    public static final int ERROR_AD_NETWORK = 103;

    public static AdError createCustomEventNoAdIdError() {
        return new AdError(ERROR_NO_AD_UNIT_ID, "Missing ad unit id in the server parameter.", CUSTOM_EVENT_ERROR_DOMAIN);
    }

    public static AdError createCustomEventNoActivityContextError() {
        return new AdError(ERROR_NO_ACTIVITY_CONTEXT, "An activity context is required to show the ad.", CUSTOM_EVENT_ERROR_DOMAIN);
    }

    public static AdError createCustomEventWithError(String message) {
        return new AdError(ERROR_AD_NETWORK, message, CUSTOM_EVENT_ERROR_DOMAIN);
    }
}
