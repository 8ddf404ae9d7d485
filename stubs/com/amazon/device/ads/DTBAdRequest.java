/*
 * Stand-in for Amazon APS's bid request (com.amazon.device.ads.DTBAdRequest), which is not served:
 * once registered with an app key, a slot with a non-empty id gets a bid, otherwise the request
 * fails; the answer arrives on the main thread.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String slot = sizes.length > 0 ? sizes[0].getSlotUUID() : null;
            if (TextUtils.isEmpty(AdRegistration.getAppKey())) {
                callback.onFailure(new AdError("Not registered"));
            } else if (TextUtils.isEmpty(slot)) {
                callback.onFailure(new AdError("No slot"));
            } else {
                callback.onSuccess(new DTBAdResponse(slot));
            }
        });
    }
}
