package com.common.android.ads.platform.multiple.promoad;

import java.util.ArrayList;
import java.util.List;

import creative.PromoCreative;

/**
 * The promo creatives of one ad unit as PromoAdCreative keeps them in its cache file (JSON).
 */
public class CachedCreativeData {
    public List<PromoCreative> cachedDfpCustomPromoList = new ArrayList<>();
}
