/*
 * Stand-in for Mintegral's init listener (com.mbridge.msdk.out.SDKInitStatusListener), which is
 * not served.
 */
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String message);
}
