/*
 * Drives AdsManager directly on the Robolectric application, with no game activity running. setUp
 * registers the application with CustomActivityManager and then takes the AdsManager singleton.
 * tearDown destroys both singletons, so each test starts from new instances. The queue test feeds
 * cacheToQueue and reads checkContainedInQueue, and the app-id test reads parseAppIDFromConfig
 * after setRemoteConfig. The child-directed test stores a value with saveLocalValueToSP before
 * each initTagForChildAdsConfiguration call and reads the result back from AdDFF.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.android.ads.platform.multiple.AdVendor;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the ads jobs rest on, without a launched game: which retry queue a failed unit joins,
 * where network app ids come from, and where the child-directed settings come from.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdsManager ads;

    @Before
    public void setUp() {
        CustomActivityManager.getInstance().setApplication(app);
        ads = AdsManager.getInstance();
    }

    @After
    public void tearDown() {
        AdsManager.destroy();
        CustomActivityManager.destroy();
    }

    /**
     * Builds an AdMob interstitial whose ad id is "i" plus the index; the index is what places it
     * in a queue when the remote config names none.
     */
    private SingleInterstitial interstitial(int index) {
        return new SingleInterstitial.Builder(app).setAdVendor(AdVendor.ADMOB).setAdID("i" + index).setIndex(index)
                .setAdType(AdType.AdTypeInterstitialAds).build();
    }

    @Test
    public void failedUnitsJoinTheFirstQueueByTheirIndexOrByTheRemoteList() {
        SingleInterstitial[] units = {interstitial(0), interstitial(1), interstitial(2), interstitial(3)};
        // Caches all four units and then unit 0 a second time; the loop below proves the repeat
        // leaves unit 0 in queue 1 alone, not in both queues.
        for (SingleInterstitial unit : units) ads.cacheToQueue(units.length, unit);
        ads.cacheToQueue(units.length, units[0]);
        // without remote ids: the first half and one more
        boolean[] inFirst = {true, true, true, false};
        for (int i = 0; i < units.length; i++) {
            assertEquals("unit " + i, inFirst[i], ads.checkContainedInQueue(units[i], 1));
            assertEquals("unit " + i, !inFirst[i], ads.checkContainedInQueue(units[i], 2));
        }
        // Removal takes the unit out of whichever queue holds it, so neither queue reports it
        // afterwards.
        ads.removeFromQueue(units[0]);
        assertFalse(ads.checkContainedInQueue(units[0], 1) || ads.checkContainedInQueue(units[0], 2));

        // with remote ids: the remote list names the first queue's units, counted from 1
        ads.setRemoteConfig(AppUtils.fromJson("{\"PHONE_BANNER_IDS\": \"APPLOVIN-b\", \"BANNER_IN_Q1\": \"2\"}", AdRemoteConfig.class));
        SingleBanner first = new SingleBanner.Builder(app).setAdUnitId("b0").setIndex(0).build();
        SingleBanner second = new SingleBanner.Builder(app).setAdUnitId("b1").setIndex(1).build();
        ads.cacheToQueue(2, first);
        ads.cacheToQueue(2, second);
        assertTrue(ads.checkContainedInQueue(first, 2) && ads.checkContainedInQueue(second, 1));
        ads.startQueueTimer(AdsManager.AD_BANNER); // a config without queue timers keeps the default ones
    }

    @Test
    public void networkAppIdsComeFromTheRemoteConfigElseTheManifest() {
        // FYBER has an id in the config, UNITY an empty one and MINTEGRAL none, so only FYBER's
        // comes from the config. The empty and absent ones fall back to the manifest, Mintegral's
        // as app id and key joined by a slash. KIDOZ, found in neither place, gives null.
        ads.setRemoteConfig(AppUtils.fromJson("{\"APP_IDS\": \"FYBER-777,UNITY-\"}", AdRemoteConfig.class));
        assertEquals("777", ads.parseAppIDFromConfig("FYBER-"));
        assertEquals("1234567", ads.parseAppIDFromConfig("UNITY-"));
        assertEquals("123456/mintegral_app_key", ads.parseAppIDFromConfig("MINTEGRAL-"));
        assertNull(ads.parseAppIDFromConfig("KIDOZ-"));
    }

    @Test
    public void childDirectedSettingsComeFromTheStoredRemoteValueElseTheManifest() {
        AdDFF dff = AdDFF.getInstance();
        // The stored value is JSON under the tag_for_child key; both of its fields are copied into
        // the AdDFF singleton.
        BaseInternalManager.saveLocalValueToSP("tag_for_child", "{\"Max_Ad_Content_Rating\": \"MA\", \"Tag_For_Child_Directed_Treatment\": -1}");
        ads.initTagForChildAdsConfiguration();
        assertEquals("MA", dff.getMaxAdContentRating());
        assertEquals(-1, dff.getTagForChildDirectedTreatment());

        // An empty stored value falls back to the manifest's rating and treatment.
        BaseInternalManager.saveLocalValueToSP("tag_for_child", "");
        ads.initTagForChildAdsConfiguration();
        assertEquals("T", dff.getMaxAdContentRating());
        assertEquals(AdDFF.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, dff.getTagForChildDirectedTreatment());

        // an unreadable stored value changes nothing and does not stop the ads' set-up
        dff.setMaxAdContentRating("G");
        BaseInternalManager.saveLocalValueToSP("tag_for_child", "{not json");
        // Must return without throwing, and G, set just before, must still be the rating
        // afterwards.
        ads.initTagForChildAdsConfiguration();
        assertEquals("G", dff.getMaxAdContentRating());
    }
}
