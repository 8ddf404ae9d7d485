/*
 * Tests how analytics events reach the log lines recorded under FirebaseAnalytics, and how an
 * exclusion list filters them by event name. The first test launches the whole game with its
 * remote config. The other two start only AnalyticsCenter through MkSDK.Builder, then feed it
 * stored exclusion values, categories, debug mode and ad events.
 */
package com.common.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import adsevent.AdsEventToggle;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 15: analytics events to the Firebase Analytics stand-in, the exclusion list, the debug mirror. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @After
    public void tearDown() {
        // Each step resets shared static state: the host, the network helper, and the ad-event
        // switch that the third test turns on.
        GameHost.shutDown();
        NetworkUtil.destroy();
        AdsEventToggle.disable();
    }

    private static List<String> events() {
        return GameHost.logged("FirebaseAnalytics");
    }

    private static boolean sent(String event) {
        // Matches the name exactly up to the " {" that opens the parameters, so "level" would not
        // match "level_complete".
        return events().stream().anyMatch(line -> line.startsWith("event " + event + " {"));
    }

    @Test
    public void gameAndAdEventsReachFirebaseButExcludedOnes() throws Exception {
        Game.start();
        // Waits up to 15 s for the remote exclusion list to be logged and an ad request to be
        // sent, so the events below meet the remote list.
        assertTrue(GameHost.runUntil(() -> GameHost.logged("AnalyticsCenter").contains("exclude-events json:{\"exclude_events\":[\"level_skip\"]}")
                && sent("ads_request"), 15000));
        // Category and action are joined with an underscore, so level/complete is expected as
        // level_complete, with the label and value as parameters.
        MkSDK.getInstance().onAnalytics("level", "complete", "stage_3", 120);
        // level_skip is on the remote exclusion list, so the test expects it to be absent whether
        // it comes from here or from sendEvent below.
        MkSDK.getInstance().onAnalytics("level", "skip", "stage_3", 1);
        MkSDK.getInstance().onAnalytics("level", "start");
        AnalyticsCenter.getInstace().sendEvent("level_reward", new HashMap<>(Map.of("coins", "50", "stage", "3")));
        AnalyticsCenter.getInstace().sendEvent("level_skip", new HashMap<>(Map.of("stage", "3")));
        assertTrue(events().contains("event level_complete {label=stage_3, value=120}"));
        assertTrue(sent("level_start"));
        assertTrue(events().contains("event level_reward {coins=50, stage=3}"));
        assertFalse(sent("level_skip"));
        assertFalse(sent("rc_complete")); // sent before the remote list came: the default list held it back
    }

    /** AnalyticsCenter as MkSDK starts it, without the game. */
    private static AnalyticsCenter started() {
        // Builds MkSDK over the Robolectric application and then starts a Firebase session
        // directly, without the game.
        new MkSDK.Builder(RuntimeEnvironment.getApplication()).setApplication(RuntimeEnvironment.getApplication()).build();
        AnalyticsCenter center = AnalyticsCenter.getInstace();
        center.startSession(RuntimeEnvironment.getApplication(), AnalyticsCenter.FIREBASE);
        return center;
    }

    @Test
    public void excludeListComesFromTheStoredValueElseTheDefaults() {
        AnalyticsCenter center = started();
        BaseInternalManager.APP_FILES_DIR = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MkSDK");
        // There are three rounds. In the first, only level_up is excluded, so rc_timeout is
        // logged. In the second and third, only level_up is logged. So an empty list and text that
        // cannot be parsed both fall back to defaults that hold back rc_timeout but let level_up
        // through.
        String[] stored = {"{\"exclude_events\":[\"level_up\"]}", "{\"exclude_events\":[]}", "not json"};
        for (String value : stored) {
            BaseInternalManager.saveLocalValueToFile("exclude_events", value);
            center.updateEventsExcludeListSync();
            center.sendEvent2Firebase("level_up", null);
            center.sendEvent2Firebase("rc_timeout", null);
        }
        assertEquals(List.of("event rc_timeout {}", "event level_up {}", "event level_up {}"),
                events().stream().filter(line -> line.startsWith("event ")).toList());
    }

    @Test
    public void categoriesTheAdSwitchAndTheDebugMirror() {
        AnalyticsCenter center = started();
        center.sendEvent("tap", "menu"); // no category: a user event
        center.sendEvent("iap", "buy", "gold", 1); // a filtered category
        center.sendEvent("p", "press", "", 2); // only whole categories are filtered
        // From here on, sendEvent2Firebase also shows a toast of the event; the test counts one
        // toast below.
        center.setDebugMode(true);
        Bundle level = new Bundle();
        level.putInt("level", 3);
        center.sendEvent2Firebase("level_up", level);
        AdsMsg.sendAdsEvent("ads_showed", "unit-1"); // ad events are off until enable_ads_event
        AdsEventToggle.enable();
        AdsMsg.sendAdsEvent("ads_showed", "unit-2"); // in debug mode only mirrored to the log
        // tap becomes UserEvent_tap with its label, iap is dropped, and p_press carries neither
        // the empty label nor the value 2. Neither ads_showed event is logged.
        assertEquals(List.of("event UserEvent_tap {label=menu}", "event p_press {}", "event level_up {level=3}"),
                events().stream().filter(line -> line.startsWith("event ")).toList());
        // Only level_up raises a toast. The mirrored ad event appears only in the AnalyticsCenter
        // log, with its unit as ads_id.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Send to firebase,event = level_up, data = Bundle[{level=3}]", ShadowToast.getTextOfLatestToast());
        assertTrue(GameHost.logged("AnalyticsCenter").contains("Send to firebase,event = ads_showed, data = Bundle[{ads_id=unit-2}]"));
    }
}
