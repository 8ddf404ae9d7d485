/*
 * Stand-in for Mintegral's ad ids (com.mbridge.msdk.out.MBridgeIds), which are not served.
 */
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
