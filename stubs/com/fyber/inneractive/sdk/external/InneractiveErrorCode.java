/*
 * Stand-in for Fyber's error codes (com.fyber.inneractive.sdk.external.InneractiveErrorCode),
 * which are not served.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL;

    public Object getMetricable() {
        return name().toLowerCase();
    }
}
