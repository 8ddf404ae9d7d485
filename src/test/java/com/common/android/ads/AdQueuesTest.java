/*
 * Robolectric tests showing that failed ad loads are retried by the queue timers, and that
 * interruptAds stops requests, shows and banner rotation until recoveryAds runs. Each test
 * launches the game with FAILING_ADS and observes it only through log lines and AdsManager's
 * current ids; tearDown shuts the game down.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdQueuesTest {
    /** An id without a unit after its vendor prefix gets no fill; the queues run every second. */
    private static final String FAILING_ADS = "{\"PHONE_BANNER_IDS\": \"APPLOVIN-b1, APPLOVIN-, APPLOVIN-b2\", \"PHONE_INTERSTITIAL_IDS\": \"ADMOB-\","
            + " \"PHONE_INTERSTITIAL_CROSS_IDS\": \"ADMOB_NATIVE-\", \"PHONE_REWARD_IDS\": \"ADMOB-\", \"BANNER_Q1_TIMER\": 1,"
            + " \"BANNER_Q2_TIMER\": 1, \"INTERSTITIAL_Q1_TIMER\": 1, \"INTERSTITIAL_Q2_TIMER\": 1}";
    /**
     * queueRequests sums, across these tags, the lines that contain both Requesting and queue_.
     */
    private static final String[] TAGS = {"BannerLog", "InterstitialLog", "HouseLog", "RewardedLog"};

    private final AdsManager ads = AdsManager.getInstance();

    @After
    public void tearDown() {
        AdsGame.shutDown();
    }

    private static long queueRequests() {
        long n = 0;
        for (String tag : TAGS) n += AdsGame.logged(tag, "Requesting", "queue_");
        return n;
    }

    @Test
    public void failedLoadsOfEveryFormatAreRequestedAgainByTheQueueTimers() throws Exception {
        AdsGame.launch(FAILING_ADS, "");
        // Waits up to 20 seconds for two queued requests under every tag. After that, no queued
        // banner request may name b1.
        AdsGame.await("each format retried twice", () -> {
            for (String tag : TAGS) if (AdsGame.logged(tag, "Requesting", "queue_") < 2) return false;
            return true;
        }, 20000);
        assertEquals(0, AdsGame.logged("BannerLog", "queue_", "id = b1"));
    }

    @Test
    public void interruptedAdsRequestRotateAndShowNothingUntilRecovered() throws Exception {
        AdsGame.launch(FAILING_ADS, "");
        // Waits for four queued requests in all and for b2 to load, so that a banner exists to
        // show and rotate.
        AdsGame.await("retries", () -> queueRequests() >= 4 && AdsGame.logged("BannerLog", "loaded, id = b2") > 0, 20000);
        ads.setRefreshInterval(AdsManager.AD_BANNER, 1);
        assertTrue(ads.showAd(AdsManager.AD_BANNER));
        AdsGame.await("rotation", () -> "b2".equals(ads.getAdid(AdsManager.AD_BANNER)), 4000);

        ads.interruptAds();
        assertFalse(ads.showAd(AdsManager.AD_INTERSTITIAL));
        // The condition never holds, so this runs the game for the full 300 ms before the counts
        // are taken.
        GameHost.runUntil(() -> false, 300);
        long before = queueRequests();
        long requests = AdsGame.logged("InterstitialLog", "Requesting");
        ads.preloadAd(AdsManager.AD_INTERSTITIAL);
        GameHost.runUntil(() -> false, 2500);
        // While ads are interrupted, neither the queues nor the explicit preload may request
        // anything, and the banner stays on b2.
        assertEquals(before, queueRequests());
        assertEquals(requests, AdsGame.logged("InterstitialLog", "Requesting"));
        assertTrue(AdsGame.logged("InterstitialLog", "is interrupted") > 0);
        assertEquals("b2", ads.getAdid(AdsManager.AD_BANNER));

        ads.recoveryAds();
        // More than three new queued requests, followed by rotation back to b1, show that both the
        // timers and the refresh have resumed.
        AdsGame.await("retries again", () -> queueRequests() > before + 3, 5000);
        AdsGame.await("rotation again", () -> "b1".equals(ads.getAdid(AdsManager.AD_BANNER)), 4000);
        assertTrue(ads.showAd(AdsManager.AD_BANNER));
    }
}
