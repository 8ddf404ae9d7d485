/*
 * Stand-in for Mintegral's SDK factory (com.mbridge.msdk.out.MBridgeSDKFactory), which is not
 * served: one SDK per app.
 */
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

public class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }
}
