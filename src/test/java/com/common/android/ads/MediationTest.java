/*
 * Launches the game through AdsGame with units from many networks and checks that each one loads
 * through its plugin and serves the game. Results are judged by the SDK log lines AdsGame.logged
 * counts and the messages GameHost heard. A second test holds Mintegral until AdMob's adapter
 * starts it, with an AdMob custom event loading beside the game's own request. A third checks that
 * the child-directed settings reach Google's request configuration and ironSource's init.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.common.android.base.AdNetworks;
import com.common.android.mkcustomevent.MintegralRewardedCustomEventLoader;
import com.common.android.mkmintegralplugin.MBridgeSDKManager;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private final AdsManager ads = AdsManager.getInstance();

    @After
    public void tearDown() {
        AdsGame.shutDown();
    }

    @Test
    public void everyNetworkLoadsThroughItsPluginAndServesTheGame() throws Exception {
        // Seven networks per format; an extra of the form x/AMAZON-slot asks for an APS bid, and
        // MINTEGRAL-r1 carries p1 as its extra.
        AdsGame.launch("{\"PHONE_BANNER_IDS\": \"APPLOVIN-b1|x/AMAZON-s1, IRONSOURCE-b2, ADCOLONY-b3, UNITY-b4, VUNGLE-b5, FAN-b6, FYBER-b7\","
                + " \"PHONE_INTERSTITIAL_IDS\": \"IRONSOURCE-i1, APPLOVIN-i2|x/AMAZON-s2, ADCOLONY-i3, UNITY-i4, VUNGLE-i5, FAN-i6, FYBER-i7\","
                + " \"PHONE_REWARD_IDS\": \"MINTEGRAL-r1|p1, APPLOVIN-r2, ADCOLONY-r3, UNITY-r4, VUNGLE-r5, FAN-r6, FYBER-r7\"}", "");
        // Passes only once all 21 units, b1 to b7, i1 to i7 and r1 to r7, have logged a load.
        AdsGame.await("every unit", () -> {
            for (int i = 1; i <= 7; i++) {
                if (AdsGame.logged("BannerLog", "loaded, id = b" + i) == 0 || AdsGame.logged("InterstitialLog", "Loaded", "id = i" + i) == 0
                        || AdsGame.logged("RewardedLog", "Loaded", "id = r" + i) == 0) return false;
            }
            return true;
        }, 30000);
        // Amazon APS bid for the AppLovin units whose extra names an APS slot
        for (String unit : new String[]{"b1", "i2"}) {
            // Exactly one AppLovin loadAd line for each of b1 and i2 carries the APS response key;
            // r2, which names no slot, has none.
            assertEquals(unit, 1, AdsGame.logged("AppLovinMAX", "loadAd " + unit + ",", AmzApsUtil.KEY_AD_RESPONSE));
        }
        assertEquals(0, AdsGame.logged("AppLovinMAX", "loadAd r2,", AmzApsUtil.KEY_AD_RESPONSE));

        // i1 is first in the interstitial list, so this show reports i1 and then a collapse.
        assertTrue(ads.showAd(AdsManager.AD_INTERSTITIAL));
        AdsGame.await("ironSource interstitial", () -> GameHost.heard("OnAdsExpanded({\"ad_type\":\"4\",\"ad_id\":\"i1\"})")
                && GameHost.heard("OnAdsCollapsed({\"ad_type\":\"4\"})"), 3000);
        // r1 leads the rewarded list and is played through, so its reward has amount 1 and is not
        // skipped.
        assertTrue(ads.showAd(AdsManager.AD_REWARDED));
        AdsGame.await("Mintegral video", () -> GameHost.heard("OnRewarded({\"item_name\":\"r1\",\"amount\":\"1\",\"isskipped\":\"0\"})"), 3000);
        assertTrue(ads.showAd(AdsManager.AD_BANNER));
        AdsGame.await("AppLovin banner", () -> "b1".equals(ads.getAdid(AdsManager.AD_BANNER)), 2000);
    }

    @Test
    public void heldNetworkWaitsForAdMobsAdapterThenServesTheGameAndAdMobsCustomEvent() throws Exception {
        // AdMob's mediation config names its Mintegral adapter: Mintegral's start is held for it
        UnityPlayerActivity game = AdsGame.launch("{\"PHONE_REWARD_IDS\": \"MINTEGRAL-r1|p1\"}", "", "MINTEGRAL-").get();
        AdsGame.await("the game's request", () -> AdsGame.logged("RewardedLog", "Requesting", "id =r1") > 0, 15000);
        List<String> admob = new CopyOnWriteArrayList<>();
        Bundle server = new Bundle();
        // The server parameter gives the same app id and key as the game, with its own unit r2 and
        // placement p2.
        server.putString("parameter", "{\"appId\":\"123456\",\"appKey\":\"mintegral_app_key\",\"unitId\":\"r2\",\"placementId\":\"p2\"}");
        MintegralRewardedCustomEventLoader customEvent = new MintegralRewardedCustomEventLoader(new MediationRewardedAdConfiguration(server), AdNetworks.admob(admob));
        customEvent.loadAd();
        // A condition that never holds just runs the loop for 2.5 seconds; neither the game's load
        // nor the custom event's may finish while Mintegral is held.
        GameHost.runUntil(() -> false, 2500);
        assertEquals(0, AdsGame.logged("RewardedLog", "Loaded"));
        assertTrue(admob.isEmpty());

        // AdMob's adapter brings Mintegral up: the monitor releases the waiting loads
        MBridgeSDKManager.getInstance().initialize(game, "mintegral_app_key", "123456", false, null, null);
        AdsGame.await("both loads", () -> AdsGame.logged("RewardedLog", "Loaded", "id = r1") > 0 && admob.contains("success"), 5000);
        assertTrue(ads.showAd(AdsManager.AD_REWARDED));
        customEvent.showAd(game);
        AdsGame.await("both shows", () -> GameHost.heard("OnRewarded({\"item_name\":\"r1\",\"amount\":\"1\",\"isskipped\":\"0\"})")
                && admob.contains("closed"), 3000);
        // The custom event's callbacks must arrive in exactly this order, with one reward of type
        // rewardType.
        assertEquals(List.of("success", "opened", "reward:rewardType x1", "closed"), admob);
    }

    @Test
    public void childDirectedSettingsReachGoogleAndTheNetworks() throws Exception {
        // The second argument supplies the stored tag_for_child value: rating G and treatment 1.
        AdsGame.launch("{\"PHONE_BANNER_IDS\": \"IRONSOURCE-b1, APPLOVIN-b2\"}",
                "\"tag_for_child\": {\"Max_Ad_Content_Rating\": \"G\", \"Tag_For_Child_Directed_Treatment\": 1}");
        AdsGame.await("both banners", () -> AdsGame.logged("BannerLog", "loaded, id = b1") > 0
                && AdsGame.logged("BannerLog", "loaded, id = b2") > 0, 15000);
        // Google's request configuration is set exactly once, with treatment 1 and rating G.
        assertEquals(1, AdsGame.logged("GMAStandIn", "setRequestConfiguration", "tagForChildDirectedTreatment=1, maxAdContentRating='G'"));
        // ironSource's init flags child-directed, device-id opt-out and do-not-sell from the same
        // setting.
        assertTrue(AdsGame.logged("IronSource", "init", "is_child_directed=true", "is_deviceid_optout=true", "do_not_sell=true") > 0);
    }
}
