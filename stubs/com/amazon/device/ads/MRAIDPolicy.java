/*
 * Stand-in for Amazon APS's MRAID policy (com.amazon.device.ads.MRAIDPolicy), which is not served.
 */
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
