/*
 * Checks each network plugin end to end against the SDK classes on the test classpath.
 * Interstitial, rewarded and banner units are built for every vendor prefix, loaded and shown, and
 * each must report loaded, opened and a COMPLETED close in that order. Narrower tests cover loads
 * without an ad unit, Unity's web debugging and a destroyed adapter, how AdColony rewards are
 * routed, ironSource listener events and failed shows, and the custom-event loaders that answer an
 * AdMob-side callback. setUp starts the networks afresh with Game as the main activity, and
 * tearDown clears the APS helper and the activity manager.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.common.android.mkadcolonyadapter.MkAdColonyAdapter;
import com.common.android.mkadcolonyadapter.MkAdColonyPlugin;
import com.common.android.mkcustomevent.ApplovinRewardedCustomEventLoader;
import com.common.android.mkcustomevent.MintegralRewardedCustomEventLoader;
import com.common.android.mkironsourceadapter.MkIronSourceAdapter;
import com.common.android.mkunityadsadapter.MkUnityAdsAdapter;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.amz.AmzApsUtil;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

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

    /**
     * The main activity from startGame, which the custom-event test shows its ad on.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Resets every SDK's static state and makes Game the main activity before each test.
        game = AdNetworks.startGame();
    }

    @After
    public void tearDown() {
        // Removes the APS helper that the first test registers, so later units do not bid through
        // it.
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
                // Keys look like "APPLOVIN-rewarded" or "MINTEGRAL-interstitial".
                String key = n[0] + (reward ? "rewarded" : "interstitial");
                AdNetworks.Events events = new AdNetworks.Events();
                fullScreen.put(key, events);
                // Every full-screen unit gets "mb-placement" as its slot.
                units.put(key, AdNetworks.unit((String) n[0], (String) n[1], (String) n[2], "mb-placement", true, reward, events));
            }
            // A banner unit is made only when the fourth column is true.
            if ((Boolean) n[3]) {
                AdNetworks.Events events = new AdNetworks.Events();
                banners.put((String) n[0], events);
                bannerUnits.put((String) n[0], AdNetworks.unit((String) n[0], (String) n[1], (String) n[2], null, false, false, events));
            }
        }
        AdNetworks.Events apsEvents = new AdNetworks.Events();
        // The slot contains "AMAZON-aps-slot", and APS support is switched on after init through
        // the unit's config.
        MkAdAdapter apsUnit = AdNetworks.unit("APPLOVIN-", null, "max-aps-unit", "x/AMAZON-aps-slot", true, false, apsEvents);
        apsUnit.getAdUnitConfig().setSupportAmazonAps(true);
        fullScreen.put("APS for APPLOVIN-", apsEvents);
        units.put("APS for APPLOVIN-", apsUnit);

        // Interstitial and rewarded units both load through requestInterstitialAd, and the
        // config's reward flag tells them apart.
        units.values().forEach(MkAdAdapter::requestInterstitialAd);
        bannerUnits.values().forEach(MkAdAdapter::requestBannerAd);
        // Waits up to 8 seconds for every unit to answer, and on timeout the message prints both
        // event maps.
        AdNetworks.await("every load", () -> fullScreen.values().stream().allMatch(AdNetworks.Events::answered)
                && banners.values().stream().allMatch(AdNetworks.Events::answered), 8000, () -> fullScreen + " " + banners);

        for (Map.Entry<String, AdNetworks.Events> e : banners.entrySet()) {
            assertTrue(e.getKey() + " banner " + e.getValue().list, e.getValue().list.contains("loaded"));
            assertNotNull(e.getKey() + " banner view", bannerUnits.get(e.getKey()).getAdView());
        }
        for (Map.Entry<String, AdNetworks.Events> e : fullScreen.entrySet()) {
            assertTrue(e.getKey() + " " + e.getValue().list, e.getValue().list.contains("loaded"));
            // Each unit is shown right after all loads, and showInterstitialAd must return true.
            assertTrue(e.getKey() + " show", units.get(e.getKey()).showInterstitialAd());
        }
        // The AppLovinMAX log must name the APS unit together with the APS response key, showing
        // that the bid reached the MAX load.
        assertTrue(ShadowLog.getLogsForTag("AppLovinMAX").stream()
                .anyMatch(l -> l.msg.contains("max-aps-unit") && l.msg.contains(AmzApsUtil.KEY_AD_RESPONSE)));

        // Waits up to 3 seconds for every full-screen unit to close with COMPLETED.
        AdNetworks.await("every close", () -> fullScreen.values().stream().allMatch(e -> e.list.contains("closed:COMPLETED")), 3000);
        for (Map.Entry<String, AdNetworks.Events> e : fullScreen.entrySet()) {
            List<String> events = e.getValue().list;
            // indexOf gives -1 for a missing event, so a missing "opened" or close also fails
            // these order checks.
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
            // An empty ad unit id, which every unit still listed must reject.
            AdNetworks.unit((String) n[0], (String) n[1], "", null, true, false, events).requestInterstitialAd();
        }
        AdNetworks.await("every load", () -> all.stream().allMatch(AdNetworks.Events::answered), 8000);
        for (AdNetworks.Events events : all) {
            assertTrue(events.list.toString(), events.list.contains("failed"));
            assertTrue(events.list.toString(), !events.list.contains("loaded"));
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void unityLeavesWebContentDebuggingOffOutsideADebugBuild() throws Exception {
        // One unit is built through the meta-data class and one is the older adapter, and neither
        // may switch web debugging on.
        AdNetworks.unit("UNITY-", "unity-game", "unity-placement", null, true, false, new AdNetworks.Events()).requestInterstitialAd();
        AdNetworks.unit(new MkUnityAdsAdapter(), "UNITY-", "unity-game", "unity-old", null, true, false, new AdNetworks.Events());
        // The shadow ORs every call, so a single enable anywhere leaves this true.
        assertFalse(DebuggingWebView.switchedOn);
        AdNetworks.await("Unity up", UnityAds::isInitialized, 3000); // no later test finds it still starting
    }

    @Test
    public void unityAdapterMadeAfterAnotherWasDestroyedHearsItsAd() throws Exception {
        // The first adapter is destroyed right after init.
        AdNetworks.unit(new MkUnityAdsAdapter(), "UNITY-", "unity-game", "unity-a", null, true, false, new AdNetworks.Events()).onDestroy();
        AdNetworks.Events events = new AdNetworks.Events();
        MkAdAdapter unit = AdNetworks.unit(new MkUnityAdsAdapter(), "UNITY-", "unity-game", "unity-b", null, true, false, events);
        // The adapter made afterwards must still load its own ad.
        AdNetworks.await("Unity up", unit::isAdLoaded, 3000);
        assertTrue(unit.showInterstitialAd());
        AdNetworks.await("the close", () -> events.list.contains("closed:COMPLETED"), 3000, events::toString);
    }

    @Test
    public void adColonyRewardReachesTheShownAdNotTheLastRequested() throws Exception {
        // The same scenario runs for the older adapter and for the plugin.
        for (Supplier<MkAdAdapter> make : List.<Supplier<MkAdAdapter>>of(MkAdColonyAdapter::new, MkAdColonyPlugin::new)) {
            AdNetworks.Events shown = new AdNetworks.Events();
            AdNetworks.Events other = new AdNetworks.Events();
            // The shown unit is requested first and the other second, so the other is the last one
            // requested.
            MkAdAdapter unit = AdNetworks.unit(make.get(), "ADCOLONY-", "ac-app", "ac-zone-a", null, true, true, shown);
            unit.requestInterstitialAd();
            AdNetworks.unit(make.get(), "ADCOLONY-", "ac-app", "ac-zone-b", null, true, true, other).requestInterstitialAd();
            AdNetworks.await("both loads", () -> shown.answered() && other.answered(), 8000);
            assertTrue(unit.showInterstitialAd());
            AdNetworks.await("the close", () -> shown.list.stream().anyMatch(e -> e.startsWith("closed")), 3000);
            // A COMPLETED close on the shown unit means its reward reached it and not the other
            // zone.
            assertTrue(unit.getClass().getSimpleName() + " " + shown.list, shown.list.contains("closed:COMPLETED"));
        }
    }

    @Test
    public void ironSourceRewardThatFollowsTheCloseCompletesTheVideo() throws Exception {
        AdNetworks.Events events = new AdNetworks.Events();
        AdNetworks.unit("IRONSOURCE-", "is-app-key", "is-unit", null, true, true, events).requestInterstitialAd();
        // The SDK class keeps the registered listener in a static field, which is read here so the
        // test can drive SDK events directly.
        RewardedVideoListener sdk = (RewardedVideoListener) AdNetworks.staticField(IronSource.class, "rewardedVideoListener").get(null);
        sdk.onRewardedVideoAdOpened();
        // The reward arrives after the close, in that order.
        sdk.onRewardedVideoAdClosed();
        sdk.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
        // The late reward still turns the close into COMPLETED and adds no other event.
        assertEquals(List.of("opened", "closed:COMPLETED"), events.list);
    }

    @Test
    public void ironSourceRewardedShowThatFailsIsReported() throws Exception {
        AdNetworks.unit("IRONSOURCE-", "is-app-key", "is-unit", null, true, true, new AdNetworks.Events()).requestInterstitialAd();
        ((RewardedVideoListener) AdNetworks.staticField(IronSource.class, "rewardedVideoListener").get(null))
                .onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
        // The failure has to be logged under the MkAdBasePlugin tag with exactly this text.
        assertTrue(ShadowLog.getLogsForTag("MkAdBasePlugin").stream().anyMatch(l -> l.msg.equals("IRONSOURCE- failed to show: No ads to show")));
    }

    @Test
    public void ironSourceRewardedUnitWithoutAVideoShowsNoInterstitial() throws Exception {
        AdNetworks.Events rewarded = new AdNetworks.Events();
        MkAdAdapter video = AdNetworks.unit("IRONSOURCE-", "is-app-key", "is-unit", null, true, true, rewarded);
        video.requestInterstitialAd();
        MkAdAdapter interstitial = AdNetworks.unit("IRONSOURCE-", "is-app-key", "is-unit", null, true, false, new AdNetworks.Events());
        interstitial.requestInterstitialAd();
        // Waits until the rewarded unit has answered and the SDK reports an interstitial ready.
        AdNetworks.await("both ads", () -> rewarded.answered() && IronSource.isInterstitialReady(), 8000);
        assertTrue(video.showInterstitialAd());
        // With its video shown, the rewarded unit returns false rather than showing the ready
        // interstitial.
        assertFalse(video.showInterstitialAd());
        interstitial.showInterstitialAd(); // no later test finds an interstitial ready
    }

    @Test
    public void ironSourceAdapterReportsAFailedInterstitialLoad() throws Exception {
        AdNetworks.Events events = new AdNetworks.Events();
        // Initializing the older adapter registers its interstitial listener, so no request is
        // needed before the failure is fired.
        AdNetworks.unit(new MkIronSourceAdapter(), "IRONSOURCE-", "is-app-key", "is-unit", null, true, false, events);
        ((InterstitialListener) AdNetworks.staticField(IronSource.class, "interstitialListener").get(null))
                .onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
        // The failure is the only event, with no "before" ahead of it.
        assertEquals(List.of("failed"), events.list);
    }

    @Test
    public void customEventServesAppLovinRewardedAdsToAdMob() throws Exception {
        // (Mintegral's custom event: the ads' MediationTest)
        List<String> applovin = new CopyOnWriteArrayList<>();
        List<String> empty = new CopyOnWriteArrayList<>();
        ApplovinRewardedCustomEventLoader applovinLoader = new ApplovinRewardedCustomEventLoader(config("max-rewarded"), AdNetworks.admob(applovin));
        applovinLoader.loadAd();
        new ApplovinRewardedCustomEventLoader(config(""), AdNetworks.admob(empty)).loadAd();
        // The empty parameter fails at once with code 101, before any waiting.
        assertEquals(List.of("failure:" + 101), empty);

        AdNetworks.await("custom event loads", () -> applovin.contains("success"), 5000);
        applovinLoader.showAd(game);
        // The exact order is success, opened, a reward of type "rewardType" and amount 1, then
        // closed.
        AdNetworks.await("custom event shows", () -> applovin.equals(List.of("success", "opened", "reward:rewardType x1", "closed")), 3000);
    }

    @Test
    public void mintegralCustomEventWithAnUnreadableParameterFails() {
        List<String> admob = new CopyOnWriteArrayList<>();
        new MintegralRewardedCustomEventLoader(config("mb-unit"), AdNetworks.admob(admob)).loadAd();
        // The bare unit id is treated as unreadable and fails at once with code 101.
        assertEquals(List.of("failure:" + 101), admob);
    }

    /**
     * The loaders read their unit from the "parameter" server parameter.
     */
    private static MediationRewardedAdConfiguration config(String parameter) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        return new MediationRewardedAdConfiguration(serverParameters);
    }

    /** Android's WebView, minding whether web content debugging was switched on. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static and volatile so the test can read what any WebView call did.
         */
        static volatile boolean switchedOn;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // ORing keeps the value true once any call has enabled debugging.
            switchedOn |= enabled;
        }
    }
}
