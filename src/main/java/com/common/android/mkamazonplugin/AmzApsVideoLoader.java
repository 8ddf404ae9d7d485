/*
 * Gives the base APS loader a video size on the slot passed to the constructor, the same on every
 * device.
 */
package com.common.android.mkamazonplugin;

import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.amz.AmzApsAdLoader;

/**
 * APS video bid for rewarded ads, 320x480.
 */
public class AmzApsVideoLoader extends AmzApsAdLoader {
    public AmzApsVideoLoader(String slot) {
        super(slot);
    }

    @Override
    protected DTBAdSize getAdSize() {
        return new DTBAdSize.DTBVideo(320, 480, slot);
    }
}
