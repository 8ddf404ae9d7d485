/*
 * Stand-in for Amazon APS's bid (com.amazon.device.ads.DTBAdResponse), which is not served.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    DTBAdResponse(String slotUUID) {
    }
}
