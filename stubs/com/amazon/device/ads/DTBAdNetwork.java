/*
 * Stand-in for Amazon APS's mediation networks (com.amazon.device.ads.DTBAdNetwork), which are
 * not served.
 */
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
