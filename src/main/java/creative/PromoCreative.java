package creative;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;

/**
 * The promo creative under the name the promo engine (promoad.PromoAdCreative) uses: it is
 * DfpCustomPromo, which holds all of it.
 */
public class PromoCreative extends DfpCustomPromo {
}
