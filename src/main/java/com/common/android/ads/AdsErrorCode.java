package com.common.android.ads;

/**
 * Why an ad failed to load or show.
 */
public enum AdsErrorCode {
    INTERNAL_ERROR,
    NETWORK_ERROR,
    NETWORK_NO_FILL,
    INVALID_REQUEST
}
