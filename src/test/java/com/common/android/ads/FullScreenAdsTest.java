/*
 * Launches the game through AdsGame with one full-screen unit list at a time and plays each ad the
 * way a player would, through the Dialog Robolectric records as the latest. One test shows, clicks
 * and closes an interstitial; another skips a rewarded ad and then watches it; a third tries an
 * interstitial whose show fails because the activity is finishing. Outcomes are checked through
 * the messages GameHost heard and the lines AdsGame.logged counts.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    private final AdsManager ads = AdsManager.getInstance();

    @After
    public void tearDown() {
        AdsGame.shutDown();
    }

    @Test
    public void interstitialIsShownClickedAndClosedAndTheReturnIsReported() throws Exception {
        ActivityController<UnityPlayerActivity> game = AdsGame.launch("{\"PHONE_INTERSTITIAL_IDS\": \"ADMOB-i1, ADMOB-i1, APPLOVIN-i2\"}", "");
        AdsGame.await("i1 loaded", () -> AdsGame.logged("InterstitialLog", "Loaded", "id = i1") > 0, 15000);
        // The info map travels with the show; its level=2 comes back in the analytics event logged
        // when the player returns to the game.
        HashMap<String, String> info = new HashMap<>();
        info.put("level", "2");
        assertTrue(ads.showAdWithInfo(AdsManager.AD_INTERSTITIAL, info));
        Dialog ad = shownAd();
        // Part 0 reads "Test ad", a line break and the shown unit's id, which shows i1 is the unit
        // on screen.
        assertEquals("Test ad\ni1", part(ad, 0).getText().toString());
        AdsGame.await("expanded", () -> GameHost.heard("OnAdsExpanded({\"ad_type\":\"4\",\"ad_id\":\"i1\"})"), 2000);
        // a full-screen ad on screen is not covered by another
        assertTrue(ads.showAd(AdsManager.AD_INTERSTITIAL));
        assertEquals(ad, shownAd());

        part(ad, 0).performClick();
        part(ad, 1).performClick();
        AdsGame.await("collapsed", () -> GameHost.heard("OnAdsCollapsed({\"ad_type\":\"4\"})"), 2000);
        assertTrue(GameHost.heard("OnAdsClicked({\"ad_type\":\"4\"})"));
        // Pausing, stopping and restarting the activity plays out a trip away from the app and
        // back; the return must be logged exactly once.
        game.pause().stop().restart().start().resume();
        assertEquals(1, AdsGame.logged("FirebaseAnalytics", "back_to_game_after_ads_out_app", "level=2"));
    }

    @Test
    public void rewardedAdRewardsAWatchedVideoAndNotASkippedOne() throws Exception {
        AdsGame.launch("{\"PHONE_REWARD_IDS\": \"ADMOB-r1\"}", "");
        AdsGame.await("r1 loaded", () -> AdsGame.logged("RewardedLog", "Loaded", "id = r1") > 0, 15000);
        assertTrue(ads.showAd(AdsManager.AD_REWARDED));
        // A back press skips the ad: the reward report carries amount 0 and isskipped 1.
        shownAd().onBackPressed();
        AdsGame.await("skipped", () -> GameHost.heard("OnAdsCollapsed({\"ad_type\":\"16\"})"), 2000);
        assertTrue(GameHost.heard("OnRewarded({\"item_name\":\"r1\",\"amount\":\"0\",\"isskipped\":\"1\"})"));

        // A second Loaded line for r1 (a count above 1) shows the unit loaded again after the
        // skipped show.
        ads.preloadAd(AdsManager.AD_REWARDED);
        AdsGame.await("r1 loaded again", () -> AdsGame.logged("RewardedLog", "Loaded", "id = r1") > 1, 3000);
        assertTrue(ads.showAd(AdsManager.AD_REWARDED));
        // Closing through the Close button, unlike the back press, counts as watched: amount 1 and
        // isskipped 0.
        part(shownAd(), 1).performClick();
        AdsGame.await("rewarded", () -> GameHost.heard("OnRewarded({\"item_name\":\"r1\",\"amount\":\"1\",\"isskipped\":\"0\"})"), 2000);
    }

    @Test
    public void anAdThatFailsToShowLiftsTheLockMaskAtTheTimeout() throws Exception {
        ActivityController<UnityPlayerActivity> game = AdsGame.launch("{\"PHONE_INTERSTITIAL_IDS\": \"ADMOB-i1\"}", "");
        AdsGame.await("i1 loaded", () -> AdsGame.logged("InterstitialLog", "Loaded", "id = i1") > 0, 15000);
        // the game is closing, so the ad cannot show on it
        game.get().finish();
        assertTrue(ads.showAd(AdsManager.AD_INTERSTITIAL));
        // The view with id -1000 is the mask the show lays over the game; it must appear, then go
        // once the showing timeout for i1 is logged.
        AdsGame.await("the mask", () -> game.get().findViewById(-1000) != null, 2000);
        AdsGame.await("the timeout", () -> AdsGame.logged("InterstitialLog", "showing-time-out", "i1") > 0, 10000);
        AdsGame.await("the mask lifted", () -> game.get().findViewById(-1000) == null, 2000);
    }

    private static Dialog shownAd() throws InterruptedException {
        // Polls for up to 2 seconds until the latest dialog exists and is showing, then returns
        // it.
        AdsGame.await("the ad on screen", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        return ShadowDialog.getLatestDialog();
    }

    /** A part of the stand-in's full-screen ad: its text (0) or its Close button (1). */
    private static TextView part(Dialog ad, int index) {
        // Walks from the dialog's content view to its first child and returns that child's child
        // at index, cast to TextView.
        return (TextView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }
}
