/*
 * Stand-in for Amazon APS's bid (com.amazon.device.ads.DTBAdResponse), which is not served.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String slotUUID;

    DTBAdResponse(String slotUUID) {
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() {
        return slotUUID;
    }
}
