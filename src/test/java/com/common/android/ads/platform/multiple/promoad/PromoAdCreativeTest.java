/*
 * Drives the promo creative manager against a loopback HTTP server. Promo JSON is handed in under
 * one unit key, and the tests expect each promo's video and image to be cached in the app files
 * dir and the picked promo to be reported through the listener's asset-downloaded callback. setUp
 * starts the server and waits for the app dirs to exist. Each test then polls the Robolectric main
 * looper until a promo arrives or a timeout passes. hits, serverFails and ready are shared between
 * the server thread, the callbacks and the test, and tearDown releases the unit and clears static
 * state so the next test starts empty.
 */
package com.common.android.ads.platform.multiple.promoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PromoAdCreativeTest {
    /**
     * Used both as the manager's key and as the ad unit in load, and released in tearDown.
     */
    private static final String UNIT = "/6499/house-promo";

    private HttpServer server;
    /**
     * Request counts per URL path, written on the server's thread and read by the test thread.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Volatile because the test thread sets it while the server thread reads it for each request.
     */
    private volatile boolean serverFails = false;
    /**
     * Lets the listener add promos while polling lambdas read the list.
     */
    private final List<DfpCustomPromo> ready = new CopyOnWriteArrayList<>();

    /**
     * Only the asset-downloaded callback records anything, so ready fills only once a promo's
     * assets are in place.
     */
    private final PromoAdStateListener listener = new PromoAdStateListener() {
        @Override
        public void onPromoAdChanged(DfpCustomPromo promo) {
        }

        @Override
        public void onPromoAdUpdated(DfpCustomPromo promo) {
        }

        @Override
        public void onPromoAdAssetDownloaded(DfpCustomPromo promo) {
            ready.add(promo);
        }
    };

    @Before
    public void setUp() throws Exception {
        // An 8x8 RGB image encoded as real PNG bytes, served for every path ending in .png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counts each request, e.g. a first hit on /a.mp4 stores 1 and a second one turns it
            // into 2.
            hits.merge(path, 1, Integer::sum);
            // A .png path gets the PNG bytes and any other path gets the five bytes of "video".
            byte[] body = path.endsWith(".png") ? png.toByteArray() : "video".getBytes();
            // In failing mode the server sends status 500 with length -1, which for HttpServer
            // means no response body.
            exchange.sendResponseHeaders(serverFails ? 500 : 200, serverFails ? -1 : body.length);
            if (!serverFails) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange so the client sees the response complete.
            exchange.close();
        });
        server.start();
        CountDownLatch dirs = new CountDownLatch(1);
        // The callback runs once the app dirs exist, and the await fails setUp if that takes over
        // 5 seconds, since file values stay empty without the dirs.
        BaseInternalManager.initAppDirs(RuntimeEnvironment.getApplication(), dirs::countDown);
        assertTrue(dirs.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Drops this unit's creative so its shows and cached choice do not reach the next test.
        PromoAdCreativeManager.releasePromoAdCreative(UNIT);
        server.stop(0);
        // Clears the static dir that setUp filled, so the next test must create it again.
        BaseInternalManager.APP_FILES_DIR = null;
        CustomActivityManager.destroy();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * One promo JSON object with a rank, a frequency of 2 and video and image URLs named after the
     * package, e.g. item(1, "com.other.one") points at /com.other.one.mp4 and /com.other.one.png.
     */
    private String item(int rank, String pkg) {
        return "{\"type\":\"vitial\",\"rank\":" + rank + ",\"frequency\":2,\"store_id\":\"" + pkg + "\",\"video_download_url\":\""
                + url(pkg + ".mp4") + "\",\"image_download_url\":\"" + url(pkg + ".png") + "\"}";
    }

    /**
     * As SingleInterstitial hands on the custom-format ad's "target_txt".
     */
    private void load(String json) {
        // The JSON has to be handed in before the notify, which starts the round that downloads
        // assets and picks a promo.
        PromoAdCreativeManager.getInstance().handlePromoAdCreativeJson(UNIT, UNIT, json, listener);
        PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(UNIT);
    }

    /**
     * Returns quietly on timeout, so callers assert afterwards. Each pass idles the main looper to
     * run posted callbacks, then sleeps 20 ms so background downloads can progress.
     */
    private static void idleMainUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The expected cache path is the MD5 of the URL plus the extension after its last dot, e.g. a
     * URL ending in /x.mp4 maps to <md5>.mp4 in APP_FILES_DIR.
     */
    private static File cached(String url) {
        return new File(BaseInternalManager.APP_FILES_DIR, MD5Util.getValueEncodeByMD5(url) + url.substring(url.lastIndexOf('.')));
    }

    @Test
    public void promoJsonIsPreloadedAndTheLowestLevelPickedUntilItsShowsAreUsedUp() throws Exception {
        // Rank 2 is listed first, so a pick in list order would choose the wrong promo.
        load("[" + item(2, "com.other.two") + "," + item(1, "com.other.one") + "]");
        idleMainUntil(() -> !ready.isEmpty(), 10000);

        // Rank 1 is expected to win as the lowest level.
        DfpCustomPromo picked = ready.get(0);
        assertEquals("com.other.one", picked.getPackageName());
        assertSame(picked, PromoAdCreativeManager.getInstance().getCurrentDfpCustomPromoByKey(UNIT));
        // Every asset is cached, including those of the promo that was not picked.
        for (String file : new String[]{"com.other.one.mp4", "com.other.one.png", "com.other.two.mp4", "com.other.two.png"}) {
            assertTrue(file, cached(url(file)).exists());
        }
        // The raw JSON is kept in a file under the unit key, and it still lists the unpicked
        // package.
        assertTrue(BaseInternalManager.getLocalValueFromFile(UNIT).contains("com.other.two"));

        // shown twice (its frequency), as SingleInterstitial does; the close starts the next round
        for (int i = 0; i < 2; i++) {
            // Each show is counted and written back to the cache, and two shows use up the
            // frequency of 2.
            picked.updateShowedCounter();
            PromoAdCreativeManager.getInstance().updateCachedData(UNIT, picked);
        }
        assertFalse(picked.isAvailableForShow());
        ready.clear();
        // A new round after the picked promo is used up should fall to the next rank.
        PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(UNIT);
        idleMainUntil(() -> !ready.isEmpty(), 10000);
        assertEquals("com.other.two", ready.get(0).getPackageName());
    }

    @Test
    public void aFailedDownloadIsFetchedAgainInTheNextRound() throws Exception {
        // Every request fails from the very first download.
        serverFails = true;
        load("[" + item(1, "com.other.one") + "]");
        // Two distinct paths hit means both the video and the image were requested once.
        idleMainUntil(() -> hits.size() == 2, 10000);
        // The condition is never true, so this just idles the looper for a full second and any
        // late callback would land before the assertions.
        idleMainUntil(() -> false, 1000);
        assertTrue(ready.isEmpty());
        assertFalse(PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(UNIT).isAdAssetsAvailable());

        serverFails = false;
        // The server answers normally again before the next round starts.
        PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(UNIT);
        idleMainUntil(() -> !ready.isEmpty(), 10000);
        assertEquals("com.other.one", ready.get(0).getPackageName());
        // A count of 2 shows the video that failed in the first round was fetched again.
        assertEquals(2, (int) hits.get("/com.other.one.mp4"));
    }

    @Test
    public void aCreativeWithoutItsCardImageIsPreloadedOnItsVideo() throws Exception {
        // Replacing the image URL with "" leaves the promo with an empty image_download_url.
        load("[" + item(1, "com.other.one").replace(url("com.other.one.png"), "") + "]");
        idleMainUntil(() -> !ready.isEmpty(), 10000);
        // Checked again because idleMainUntil does not fail on timeout.
        assertFalse(ready.isEmpty());
    }

    @Test
    public void releasingOneUnitsCreativeKeepsTheOthersAndTheManager() {
        // A second unit key, so that releasing one unit can be checked against the other.
        String other = "/6499/other-promo";
        PromoAdCreativeManager manager = PromoAdCreativeManager.getInstance();
        // No notify follows, so only the manager's entries are created and nothing is downloaded.
        manager.handlePromoAdCreativeJson(UNIT, UNIT, "[" + item(1, "com.other.one") + "]", listener);
        manager.handlePromoAdCreativeJson(other, other, "[" + item(1, "com.other.two") + "]", listener);
        PromoAdCreativeManager.releasePromoAdCreative(other);
        // Releasing a unit must leave the singleton in place rather than build a new one.
        assertSame(manager, PromoAdCreativeManager.getInstance());
        assertNotNull(PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(UNIT));
    }
}
