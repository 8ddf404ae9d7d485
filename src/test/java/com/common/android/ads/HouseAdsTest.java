/*
 * Serves house-ad creatives from a local HttpServer, writes the assets file that
 * StandIn.ASSETS_PROPERTY names, launches the game with PHONE_INTERSTITIAL_CROSS_IDS and waits for
 * HouseLog lines. Each show then goes through showAndClose. AdsManager starts a screen activity,
 * which the helper builds by hand from the recorded intent; it checks the unit the intent names,
 * closes the screen and counts expand and collapse messages against a baseline. One test covers
 * each house-ad kind, one covers units whose assets are empty and fail to load, and one covers
 * files named with an upper-case extension or none.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.android.R;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossImageInterstitialActivity;
import com.common.android.ads.platform.multiple.videonative.DfpCustomCrossVideoInterstitialActivity;
import com.google.android.gms.ads.StandIn;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    /**
     * Null until serve() runs; tearDown stops the server only when it has been set.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        AdsGame.shutDown();
    }

    @Test
    public void houseAdsOfEachKindArePreloadedAndShownOnTheirScreens() throws Exception {
        String url = serve();
        // One promo creative of type vitial whose video and image both point at the local server.
        String promo = "[{\"type\":\"vitial\",\"rank\":1,\"frequency\":1,\"store_id\":\"com.other.game\",\"video_download_url\":\""
                + url + "promo.mp4\",\"image_download_url\":\"" + url + "promo.png\"}]";
        String image = "\"h1\": {\"image_url\": \"" + url + "h1.png\"}";
        String video = "\"h2\": {\"video_url\": \"" + url + "h2.mp4\", \"image_url\": \"" + url + "h2.png\"}";
        // Each unit id maps to its assets: h1 an image, h2 a video and an image, h3 the promo list
        // as target_txt; h4 has no entry.
        File assets = AdsGame.write("{" + image + ", " + video + ", \"h3\": {\"target_txt\": " + promo + "}}");
        System.setProperty(StandIn.ASSETS_PROPERTY, assets.getPath());
        // Four house-ad kinds in list order, the first three with a tpl extra; the shows below
        // follow this order.
        AdsGame.launch("{\"PHONE_INTERSTITIAL_CROSS_IDS\": "
                + "\"DFP_IMAGE_NATIVE-h1|tpl, DFP_VIDEO_NATIVE-h2|tpl, DFP_CUSTOM_PROMO-h3|tpl, ADMOB_NATIVE-h4\"}", "");
        AdsGame.await("every house ad", () -> AdsGame.logged("HouseLog", "Loaded") >= 4, 20000);

        // each shown ad gets no fill afterwards, so the next show picks the next kind in the list
        Files.write(assets.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        showAndClose(DfpCustomCrossImageInterstitialActivity.class, "h1", "h1");
        showAndClose(DfpCustomCrossVideoInterstitialActivity.class, "h2", "h2");
        // The promo screen's unit is not h3 but an id of its own, checked only for its length, so
        // the helper skips the unit check.
        Activity promoScreen = showAndClose(DfpCustomCrossVideoInterstitialActivity.class, null, "h3");
        assertTrue(promoScreen.getIntent().getStringExtra("UNIT_ID").length() > 10);
        showAndClose(AdmobNativeInterstitialActivity.class, "h4", "h4");
        // Only the AdMob native screen gets a headline click in showAndClose, so exactly one
        // house-ad click is reported.
        assertEquals(1, GameHost.count("OnAdsClicked({\"ad_type\":\"8\"})"));
    }

    @Test
    public void houseAdsLackingTheirAssetsReportAFailedLoad() throws Exception {
        // Every url and the target_txt are empty, so each unit should log a failed load instead of
        // Loaded.
        File assets = AdsGame.write("{\"h1\": {\"image_url\": \"\"}, \"h2\": {\"video_url\": \"\", \"image_url\": \"\"},"
                + " \"h3\": {\"target_txt\": \"\"}}");
        System.setProperty(StandIn.ASSETS_PROPERTY, assets.getPath());
        AdsGame.launch("{\"PHONE_INTERSTITIAL_CROSS_IDS\": \"DFP_IMAGE_NATIVE-h1|tpl, DFP_VIDEO_NATIVE-h2|tpl, DFP_CUSTOM_PROMO-h3|tpl\"}", "");
        for (String unit : new String[]{"h1", "h2", "h3"}) {
            AdsGame.await(unit + " failed", () -> AdsGame.logged("HouseLog", "Failed", "id = " + unit) > 0, 10000);
        }
    }

    @Test
    public void houseAdFilesNamedWithoutALowerCaseExtensionAreShown() throws Exception {
        String url = serve();
        // h1.PNG has an upper-case extension and h2-video has none; h2-video does not end in .mp4,
        // so the server returns PNG bytes for it.
        File assets = AdsGame.write("{\"h1\": {\"image_url\": \"" + url + "h1.PNG\"},"
                + " \"h2\": {\"video_url\": \"" + url + "h2-video\", \"image_url\": \"" + url + "h2.png\"}}");
        System.setProperty(StandIn.ASSETS_PROPERTY, assets.getPath());
        AdsGame.launch("{\"PHONE_INTERSTITIAL_CROSS_IDS\": \"DFP_IMAGE_NATIVE-h1|tpl, DFP_VIDEO_NATIVE-h2|tpl\"}", "");
        AdsGame.await("both house ads", () -> AdsGame.logged("HouseLog", "Loaded") >= 2, 20000);

        Files.write(assets.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        showAndClose(DfpCustomCrossImageInterstitialActivity.class, "h1", "h1");
        showAndClose(DfpCustomCrossVideoInterstitialActivity.class, "h2", "h2");
    }

    /** Serves an image for every path but a .mp4 one; returns the server's address. */
    private String serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB image encoded as PNG once and reused for every image response.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back below from getAddress; a
        // backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".mp4") ? "video".getBytes() : png.toByteArray();
            // The body length is known up front, so it is sent as a fixed-length response before
            // the body is written and the exchange is closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** showAd(8): the screen the game starts, with the unit it names; the player closes it. */
    private Activity showAndClose(Class<? extends Activity> screen, String unit, String adId) throws Exception {
        // Counts taken before the show serve as baselines, because an earlier show may already
        // have logged the same collapse message.
        long expanded = GameHost.count("OnAdsExpanded({\"ad_type\":\"8\",\"ad_id\":\"" + adId + "\"})");
        long collapsed = GameHost.count("OnAdsCollapsed({\"ad_type\":\"8\"})");
        assertTrue(AdsManager.getInstance().showAd(AdsManager.AD_HOUSE_INTERSITIAL));
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent and set up here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (unit != null) assertEquals(unit, started.getStringExtra("UNIT_ID"));
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        AdsGame.await("expanded " + adId, () -> GameHost.count("OnAdsExpanded({\"ad_type\":\"8\",\"ad_id\":\"" + adId + "\"})") > expanded, 2000);
        if (screen == AdmobNativeInterstitialActivity.class) {
            activity.findViewById(R.id.native_headline).performClick();
        }
        activity.findViewById(R.id.house_ad_close).performClick();
        AdsGame.await("collapsed " + adId, () -> GameHost.count("OnAdsCollapsed({\"ad_type\":\"8\"})") > collapsed, 2000);
        return activity;
    }
}
