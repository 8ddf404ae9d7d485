package com.common.android.ads.platform.multiple.promoad;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;

/**
 * What a PromoAdCreative tells about the creative it picked for its ad unit.
 */
public interface PromoAdStateListener {
    /**
     * A creative was picked for the next show.
     */
    void onPromoAdChanged(DfpCustomPromo promo);

    /**
     * The picked creative was announced again at the end of a preload round.
     */
    void onPromoAdUpdated(DfpCustomPromo promo);

    /**
     * The picked creative's files are on disk: it can be shown.
     */
    void onPromoAdAssetDownloaded(DfpCustomPromo promo);
}
