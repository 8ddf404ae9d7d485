package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.android.utils.amz.AmzApsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private final AdsManager ads = AdsManager.getInstance();

    @After
    public void tearDown() {
        AdsGame.shutDown();
    }

    @Test
    public void everyNetworkLoadsThroughItsPluginAndServesTheGame() throws Exception {
        AdsGame.launch("{\"PHONE_BANNER_IDS\": \"APPLOVIN-b1|x/AMAZON-s1, IRONSOURCE-b2, ADCOLONY-b3, UNITY-b4, VUNGLE-b5, FAN-b6, FYBER-b7\","
                + " \"PHONE_INTERSTITIAL_IDS\": \"IRONSOURCE-i1, APPLOVIN-i2|x/AMAZON-s2, ADCOLONY-i3, UNITY-i4, VUNGLE-i5, FAN-i6, FYBER-i7\","
                + " \"PHONE_REWARD_IDS\": \"MINTEGRAL-r1|p1, APPLOVIN-r2, ADCOLONY-r3, UNITY-r4, VUNGLE-r5, FAN-r6, FYBER-r7, IRONSOURCE-r8\"}", "");
        AdsGame.await("every unit", () -> {
            for (int i = 1; i <= 7; i++) {
                if (AdsGame.logged("BannerLog", "loaded, id = b" + i) == 0 || AdsGame.logged("InterstitialLog", "Loaded", "id = i" + i) == 0) return false;
            }
            for (int i = 1; i <= 8; i++) if (AdsGame.logged("RewardedLog", "Loaded", "id = r" + i) == 0) return false;
            return true;
        }, 30000);
        // Amazon APS bid for the AppLovin units whose extra names an APS slot
        for (String unit : new String[]{"b1", "i2"}) {
            assertEquals(unit, 1, AdsGame.logged("AppLovinMAX", "loadAd " + unit + ",", AmzApsUtil.KEY_AD_RESPONSE));
        }
        assertEquals(0, AdsGame.logged("AppLovinMAX", "loadAd r2,", AmzApsUtil.KEY_AD_RESPONSE));

        assertTrue(ads.showAd(AdsManager.AD_INTERSTITIAL));
        AdsGame.await("ironSource interstitial", () -> AdsGame.got("OnAdsExpanded({\"ad_type\":\"4\",\"ad_id\":\"i1\"})")
                && AdsGame.got("OnAdsCollapsed({\"ad_type\":\"4\"})"), 3000);
        assertTrue(ads.showAd(AdsManager.AD_REWARDED));
        AdsGame.await("Mintegral video", () -> AdsGame.got("OnRewarded({\"item_name\":\"r1\",\"amount\":\"1\",\"isskipped\":\"0\"})"), 3000);
        assertTrue(ads.showAd(AdsManager.AD_BANNER));
        AdsGame.await("AppLovin banner", () -> "b1".equals(ads.getAdid(AdsManager.AD_BANNER)), 2000);
    }
}
