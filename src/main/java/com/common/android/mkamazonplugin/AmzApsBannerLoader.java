/*
 * Supplies the base APS loader with a banner size chosen per device from the application context.
 */
package com.common.android.mkamazonplugin;

import com.amazon.device.ads.DTBAdSize;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsAdLoader;

/**
 * APS banner bid: 728x90 on tablets, 320x50 otherwise.
 */
public class AmzApsBannerLoader extends AmzApsAdLoader {
    public AmzApsBannerLoader(String slot) {
        super(slot);
    }

    @Override
    protected DTBAdSize getAdSize() {
        boolean tablet = AppUtils.isTablet(CustomActivityManager.getInstance().getApplicationContext());
        // The slot given to the constructor goes into the size, so a phone bid for a slot gets a
        // 320x50 size for that same slot.
        return tablet ? new DTBAdSize(728, 90, slot) : new DTBAdSize(320, 50, slot);
    }
}
