package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.mkcustomevent.ApplovinRewardedCustomEventLoader;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MkAdPluginsTest {
    /** vendor prefix, app id (Mintegral's carries its key), ad unit id, banner served */
    private static final Object[][] NETWORKS = {
            {"APPLOVIN-", null, "max-unit", true},
            {"IRONSOURCE-", "is-app-key", "is-unit", true},
            {"ADCOLONY-", "ac-app", "ac-zone", true},
            {"UNITY-", "unity-game", "unity-placement", true},
            {"VUNGLE-", "vungle-app", "vungle-placement", true},
            {"FAN-", null, "fan-placement", true},
            {"FYBER-", "fyber-app", "fyber-spot", true},
            {"MINTEGRAL-", "mb-app/mb-key", "mb-unit", false},
    };

    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = AdNetworks.startGame();
    }

    @After
    public void tearDown() {
        AmzApsUtil.setMediationSDKInitUtil(null);
        CustomActivityManager.destroy();
    }

    @Test
    public void eachNetworkLoadsAndShowsThroughItsPlugin() throws Exception {
        // Amazon APS bids first for an AppLovin unit whose slot names an APS slot, as AdsManager sets it up.
        MkBaseMediationSDKInitUtil aps = (MkBaseMediationSDKInitUtil) Class.forName(AppUtils.getStringMetaData(
                RuntimeEnvironment.getApplication(), "AMAZON-InitializerClassName")).newInstance();
        Bundle init = new Bundle();
        init.putInt("ACTION", AmzApsUtil.ACTION_INIT_SDK);
        init.putString("APP_ID", "aps-app");
        aps.handleExtraWork(init);
        AmzApsUtil.setMediationSDKInitUtil(aps);

        Map<String, AdNetworks.Events> fullScreen = new LinkedHashMap<>();
        Map<String, MkAdAdapter> units = new LinkedHashMap<>();
        Map<String, AdNetworks.Events> banners = new LinkedHashMap<>();
        Map<String, MkAdAdapter> bannerUnits = new LinkedHashMap<>();
        for (Object[] n : NETWORKS) {
            for (boolean reward : new boolean[]{false, true}) {
                String key = n[0] + (reward ? "rewarded" : "interstitial");
                AdNetworks.Events events = new AdNetworks.Events();
                fullScreen.put(key, events);
                units.put(key, AdNetworks.unit((String) n[0], (String) n[1], (String) n[2], "mb-placement", true, reward, events));
            }
            if ((Boolean) n[3]) {
                AdNetworks.Events events = new AdNetworks.Events();
                banners.put((String) n[0], events);
                bannerUnits.put((String) n[0], AdNetworks.unit((String) n[0], (String) n[1], (String) n[2], null, false, false, events));
            }
        }
        AdNetworks.Events apsEvents = new AdNetworks.Events();
        MkAdAdapter apsUnit = AdNetworks.unit("APPLOVIN-", null, "max-aps-unit", "x/AMAZON-aps-slot", true, false, apsEvents);
        apsUnit.getAdUnitConfig().setSupportAmazonAps(true);
        fullScreen.put("APS for APPLOVIN-", apsEvents);
        units.put("APS for APPLOVIN-", apsUnit);

        units.values().forEach(MkAdAdapter::requestInterstitialAd);
        bannerUnits.values().forEach(MkAdAdapter::requestBannerAd);
        AdNetworks.await("every load", () -> fullScreen.values().stream().allMatch(AdNetworks.Events::answered)
                && banners.values().stream().allMatch(AdNetworks.Events::answered), 8000, () -> fullScreen + " " + banners);

        for (Map.Entry<String, AdNetworks.Events> e : banners.entrySet()) {
            assertTrue(e.getKey() + " banner " + e.getValue().list, e.getValue().list.contains("loaded"));
            assertNotNull(e.getKey() + " banner view", bannerUnits.get(e.getKey()).getAdView());
        }
        for (Map.Entry<String, AdNetworks.Events> e : fullScreen.entrySet()) {
            assertTrue(e.getKey() + " " + e.getValue().list, e.getValue().list.contains("loaded"));
            assertTrue(e.getKey() + " show", units.get(e.getKey()).showInterstitialAd());
        }
        assertTrue(ShadowLog.getLogsForTag("AppLovinMAX").stream()
                .anyMatch(l -> l.msg.contains("max-aps-unit") && l.msg.contains(AmzApsUtil.KEY_AD_RESPONSE)));

        AdNetworks.await("every close", () -> fullScreen.values().stream().allMatch(e -> e.list.contains("closed:COMPLETED")), 3000);
        for (Map.Entry<String, AdNetworks.Events> e : fullScreen.entrySet()) {
            List<String> events = e.getValue().list;
            assertTrue(e.getKey() + " " + events, events.indexOf("opened") > events.indexOf("loaded"));
            assertTrue(e.getKey() + " " + events, events.indexOf("closed:COMPLETED") > events.indexOf("opened"));
        }
    }

    @Test
    public void aLoadWithoutAnAdUnitIdFails() throws Exception {
        List<AdNetworks.Events> all = new ArrayList<>();
        for (Object[] n : NETWORKS) {
            if (n[0].equals("IRONSOURCE-")) continue; // ironSource loads by app key alone
            AdNetworks.Events events = new AdNetworks.Events();
            all.add(events);
            AdNetworks.unit((String) n[0], (String) n[1], "", null, true, false, events).requestInterstitialAd();
        }
        AdNetworks.await("every load", () -> all.stream().allMatch(AdNetworks.Events::answered), 8000);
        for (AdNetworks.Events events : all) {
            assertTrue(events.list.toString(), events.list.contains("failed"));
            assertTrue(events.list.toString(), !events.list.contains("loaded"));
        }
    }

    @Test
    public void customEventServesAppLovinRewardedAdsToAdMob() throws Exception {
        // (Mintegral's custom event: the ads' MediationTest)
        List<String> applovin = new CopyOnWriteArrayList<>();
        List<String> empty = new CopyOnWriteArrayList<>();
        ApplovinRewardedCustomEventLoader applovinLoader = new ApplovinRewardedCustomEventLoader(config("max-rewarded"), AdNetworks.admob(applovin));
        applovinLoader.loadAd();
        new ApplovinRewardedCustomEventLoader(config(""), AdNetworks.admob(empty)).loadAd();
        assertEquals(List.of("failure:" + 101), empty);

        AdNetworks.await("custom event loads", () -> applovin.contains("success"), 5000);
        applovinLoader.showAd(game);
        AdNetworks.await("custom event shows", () -> applovin.equals(List.of("success", "opened", "reward:rewardType x1", "closed")), 3000);
    }

    private static MediationRewardedAdConfiguration config(String parameter) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        return new MediationRewardedAdConfiguration(serverParameters);
    }
}
