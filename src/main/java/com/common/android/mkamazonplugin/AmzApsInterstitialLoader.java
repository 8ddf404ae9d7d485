/*
 * Gives the base APS loader a size for interstitial display bids on the constructor's slot.
 */
package com.common.android.mkamazonplugin;

import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.amz.AmzApsAdLoader;

/**
 * APS interstitial (display) bid.
 */
public class AmzApsInterstitialLoader extends AmzApsAdLoader {
    public AmzApsInterstitialLoader(String slot) {
        super(slot);
    }

    @Override
    protected DTBAdSize getAdSize() {
        // This size takes only the slot, with no width or height.
        return new DTBAdSize.DTBInterstitialAdSize(slot);
    }
}
