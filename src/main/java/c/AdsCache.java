package c;

import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;

/**
 * The ads' in-memory creative cache, dropped when the ads are torn down.
 */
public class AdsCache {
    public static void clear() {
        PromoAdCreativeManager.getInstance().releaseAll();
    }
}
