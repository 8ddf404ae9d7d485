/*
 * Builds AdError values under a Mintegral domain: three factories with fixed codes 101 to 103, and
 * one that turns a CustomEventErrorCode into an error.
 */
package com.common.android.mkcustomevent;

import com.common.android.base.CustomEventErrorCode;
import com.google.android.gms.ads.AdError;

/**
 * Errors the Mintegral rewarded custom event hands to Google Mobile Ads.
 */
public class MintegralCustomEventError {
    /**
     * Same codes as the AppLovin errors; only this domain tells them apart.
     */
    public static final String CUSTOM_EVENT_ERROR_DOMAIN = "com.common.android.mkcustomevent.mintegral";
    public static final int ERROR_NO_AD_UNIT_ID = 101;
    public static final int ERROR_NO_ACTIVITY_CONTEXT = 102;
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

    public static AdError createCustomEventMediationSdkError(CustomEventErrorCode errorCode) {
        // Ordinals start at 0, so the first constant reports code 0, and reordering the enum
        // changes every reported code.
        return new AdError(errorCode.ordinal(), "Mintegral SDK error: " + errorCode, CUSTOM_EVENT_ERROR_DOMAIN);
    }
}
