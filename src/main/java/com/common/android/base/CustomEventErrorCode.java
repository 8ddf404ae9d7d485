package com.common.android.base;

/**
 * Error codes a Google Mobile Ads custom event reports for a network that failed.
 */
public enum CustomEventErrorCode {
    UNKNOWN,
    BAD_REQUEST,
    NETWORK_ERROR,
    NO_INVENTORY
}
