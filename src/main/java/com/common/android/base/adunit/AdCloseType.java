package com.common.android.base.adunit;

/**
 * How a full-screen ad ended: watched to the end, or skipped.
 */
public enum AdCloseType {
    COMPLETED,
    SKIPPED
}
