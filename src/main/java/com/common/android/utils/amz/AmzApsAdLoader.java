package com.common.android.utils.amz;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

/**
 * Requests one APS bid for a slot, in the size its format needs, and hands the response (or the
 * error) on under AmzApsUtil's keys.
 */
public abstract class AmzApsAdLoader {
    protected final String slot;

    protected AmzApsAdLoader(String slot) {
        this.slot = slot;
    }

    protected abstract DTBAdSize getAdSize();

    public void loadAd(AmzApsUtil.OnAmzApsLoadedListener listener) {
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(getAdSize());
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse response) {
                listener.onLoaded(AmzApsUtil.KEY_AD_RESPONSE, response);
            }

            @Override
            public void onFailure(AdError error) {
                listener.onLoaded(AmzApsUtil.KEY_AD_ERROR, error);
            }
        });
    }
}
