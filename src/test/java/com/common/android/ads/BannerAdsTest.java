/*
 * Launches the game with a banner list through AdsGame, waits for b1 and b2 to load, then drives
 * one banner through its life. The banner is shown at the top of the activity's content view,
 * rotated to the next unit by the refresh timer, clicked, moved to x/y margins and removed. Each
 * step is checked on the banner's own view and on the messages GameHost heard from the game side.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    @After
    public void tearDown() {
        AdsGame.shutDown();
    }

    @Test
    public void bannerIsShownRotatedMovedClickedAndRemoved() throws Exception {
        // The list holds a blank entry and b1 twice; the test only waits until b1 and b2 have each
        // logged a load.
        ActivityController<UnityPlayerActivity> game = AdsGame.launch(
                "{\"PHONE_BANNER_IDS\": \"APPLOVIN-b1, , APPLOVIN-b1, APPLOVIN-b2\", \"BANNER_REFRESH_TIMER\": 60}", "");
        AdsGame.await("two banners", () -> AdsGame.logged("BannerLog", "loaded, id = b2") > 0
                && AdsGame.logged("BannerLog", "loaded, id = b1") > 0, 15000);
        AdsManager ads = AdsManager.getInstance();
        // A one-second refresh replaces the config's 60, so the next banner turns up inside the
        // 4-second waits below.
        ads.setRefreshInterval(AdsManager.AD_BANNER, 1);
        ads.setBannerPosition(AdsManager.AD_BANNER, BannerAds.POSITION_TOP);
        assertTrue(ads.showAd(AdsManager.AD_BANNER));
        AdsGame.await("expanded", () -> GameHost.heard("OnAdsExpanded({\"ad_type\":\"1\"})"), 2000);

        ViewGroup banner = (ViewGroup) BannerAds.getInstance().mBanner.getAdView();
        assertSame(game.get().findViewById(android.R.id.content), banner.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(ads.isBannerShowing());
        assertEquals("b1", ads.getAdid(AdsManager.AD_BANNER));
        // The first show uses b1; the refresh timer then swaps in b2.
        AdsGame.await("the next turn", () -> "b2".equals(ads.getAdid(AdsManager.AD_BANNER)), 4000);

        banner.getChildAt(banner.getChildCount() - 1).performClick();
        AdsGame.await("clicked", () -> GameHost.heard("OnAdsClicked({\"ad_type\":\"1\"})"), 2000);
        // After the click the rotation carries on, bringing b1 back in its turn.
        AdsGame.await("another banner after the click", () -> "b1".equals(ads.getAdid(AdsManager.AD_BANNER)), 4000);

        // Setting x/y replaces TOP|CENTER_HORIZONTAL with TOP|LEFT and uses 10 and 20 as the left
        // and top margins on the same layout params.
        ads.setBannerPositionXY(10, 20);
        FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, moved.gravity);
        assertEquals(10, moved.leftMargin);
        assertEquals(20, moved.topMargin);

        // Removal detaches the view from its parent and clears isBannerShowing, and the game hears
        // it as a collapse.
        ads.removeAd(AdsManager.AD_BANNER);
        AdsGame.await("collapsed", () -> GameHost.heard("OnAdsCollapsed({\"ad_type\":\"1\"})"), 2000);
        assertNull(banner.getParent());
        assertFalse(ads.isBannerShowing());
    }
}
