/*
 * Robolectric tests of AppUtils. The first parses one JSON text into an AdRemoteConfig and checks
 * that the generic id lookup and the named getter agree, how list and timer values are read, and
 * that malformed JSON yields null instead of an exception. The second reads manifest meta-data.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.common.android.ads.AdRemoteConfig;
import com.common.android.ads.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void remoteAdsConfigReadsOneJsonUnderBothNames() {
        Context context = RuntimeEnvironment.getApplication();
        AdRemoteConfig config = AppUtils.fromJson("{\"PHONE_BANNER_IDS\":\"APPLOVIN-b1\",\"BANNER_IN_Q1\":\"1,,x,0,1\","
                + "\"BANNER_Q1_TIMER\":0,\"REQUEST_TIME_INTERVAL\":5,\"MEDIATION_ENABLED\":true,\"MEDIATION_PROVIDER\":\"AdMob\"}",
                AdRemoteConfig.class);
        // The AdType lookup gives back the exact PHONE_BANNER_IDS text, so both ways of asking
        // must stay bound to the same JSON key.
        assertEquals("APPLOVIN-b1", config.getAdIds(context, AdType.AdTypeBannerAds));
        assertEquals(config.getAdsIds(context, AdType.AdTypeBannerAds), config.getPhoneBannerIds());
        // "1,,x,0,1" comes back as [1, 0]: the empty entry, the non-number "x" and the repeated 1
        // are all absent from the list.
        assertEquals(Arrays.asList(1, 0), config.getBannerQueue1Indexes());
        // BANNER_Q1_TIMER is 0 in the JSON, yet the interval reads 10, so a zero timer gives way
        // to a default.
        assertEquals(10, config.getBannerQ1Interval());
        assertEquals(5, config.getQ1Q2Interval());
        assertEquals("AdMob", config.getMediationProvider());
        assertNull(AppUtils.fromJson("{not json", AdRemoteConfig.class));
    }

    @Test
    public void metaDataIsReadAsText() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("32", AppUtils.getMetaData(context, "PlatformCode"));
        // An absent key gives null, not an empty string.
        assertNull(AppUtils.getStringMetaData(context, "NoSuchKey"));
    }
}
