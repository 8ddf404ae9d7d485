/*
 * Stand-in for Amazon APS's bid callback (com.amazon.device.ads.DTBAdCallback), which is not served.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
