/*
 * Exercises the more-games job end to end against a loopback HTTP server that serves one 8x8 PNG
 * for every path and a 404 with no body for any path containing "gone". The first test writes a
 * remote config file, launches the game with it, waits for the images-finished message, opens the
 * more-games screen, taps an entry to reach a registered store activity and closes the screen
 * through lifecycle changes. The second test builds MoreGames by hand on the Unity platform with
 * only failing image URLs and checks that it keeps the paths from the last complete config. Both
 * tests share the server and base URL set up before each one.
 */
package com.common.android.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.MoreGamesActivityForJNI;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Job 20: the remote more-games config, its images from a loopback server, the more-games screen
 * and the store page it opens, and the fallback when an image cannot be had.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesJobTest {
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Binding port 0 lets the system pick a free port, so the base URL is built afterwards
        // from the port the server actually got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean gone = exchange.getRequestURI().getPath().contains("gone");
            // A length of -1 sends the 404 with no body, while 200 announces exactly the PNG's
            // size before it is written.
            exchange.sendResponseHeaders(gone ? 404 : 200, gone ? -1 : png.size());
            if (!gone) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        GameHost.shutDown();
        AppPlateform.setPlateform(AppPlateform.ANDROID);
    }

    /**
     * Builds a more-games JSON config with bundle ids and icon names numbered from 0; for example
     * config("b", "x") gives {"btn_img": "b", "apps": [{"bundle_id": "com.example.game0", "icon":
     * "x", "icon_name": "game0"}]}.
     */
    private static String config(String button, String... icons) {
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < icons.length; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"bundle_id\": \"com.example.game").append(i)
                    .append("\", \"icon\": \"").append(icons[i]).append("\", \"icon_name\": \"game").append(i).append("\"}");
        }
        return "{\"btn_img\": \"" + button + "\", \"apps\": [" + apps + "]}";
    }

    @Test
    public void moreGamesFromTheRemoteConfigToTheStore() throws Exception {
        File remote = new File(app.getCacheDir(), "remote-config.json");
        // The config sits under the more_games key of the remote file the launch reads, with a
        // button and two icons all served by the loopback server.
        Files.writeString(remote.toPath(), "{\"more_games\": " + config(base + "abc_btn.png", base + "a.png", base + "b.png") + "}");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Registering an activity with a market-scheme VIEW filter lets the store page resolve to
        // a component, which the tap later checks.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        ActivityController<UnityPlayerActivity> game = Game.start(remote);
        assertTrue(GameHost.runUntil(() -> GameHost.received("OnMoreGameDownloadImagesFinished"), 10000));
        MoreGames moreGames = MoreGames.getInstance();
        assertTrue(new File(moreGames.getButtonImagePath()).isFile());
        // Icon paths come back joined with commas, one per configured app.
        String[] icons = moreGames.getIconsPathForUntiy3D().split(",");
        assertEquals(2, icons.length);
        assertTrue(new File(icons[1]).isFile());

        InternalInterfaceManager.getInstance().showMoreGame();
        Intent shown = Game.started();
        // The "an" extra carries the animation as its ordinal, here the bounce.
        assertEquals(MoreGameAnimation.MGAT_BOUNCE.ordinal(), shown.getIntExtra("an", -1));
        assertTrue(GameHost.heard("OnMoreGameDidAppear(more game appeared)"));
        // The game is paused before the screen is built, as happens when another activity comes to
        // the front.
        game.pause();
        ActivityController<MoreGamesActivityForJNI> screen = Robolectric.buildActivity(MoreGamesActivityForJNI.class, shown).setup();
        GridView grid = screen.get().findViewById(R.id.more_games_grid);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping position 1 picks com.example.game1; its referrer is URL-encoded and its campaign
        // game1-abc ends with the same abc that begins the button image name.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent page = Game.started();
        assertEquals(store, page.getComponent());
        assertEquals("market://details?id=com.example.game1&referrer=utm_source%3Dmoregame%26utm_medium%3Dmoregame"
                + "%26utm_campaign%3Dgame1-abc", page.getDataString());
        // The screen goes through a full stop and restart before the close button is tapped, so
        // closing is checked on a restarted screen.
        screen.pause().stop().restart().start().resume();
        screen.get().findViewById(R.id.more_games_close).performClick();
        assertTrue(GameHost.heard("OnMoreGameDidDisappear(more game disappeared)"));
        screen.pause();
        game.resume();
        screen.stop().destroy();

        game.pause().stop().restart().start().resume();
        // Across the whole run the game reports entering the foreground exactly twice, and the
        // screen's later stop and destroy do not send the disappear message again.
        assertEquals(2, Collections.frequency(GameHost.messages(), "[GlobalManager].OnApplicationWillEnterForeground()"));
        assertEquals(1, GameHost.count("OnMoreGameDidDisappear(more game disappeared)"));
    }

    @Test
    public void aFailedImageFallsBackToTheLastCompleteConfig() throws Exception {
        // The Unity platform is set for this test only; tearDown puts ANDROID back.
        AppPlateform.setPlateform(AppPlateform.UNITY3D);
        BaseInternalManager.APP_FILES_DIR = new File(app.getFilesDir(), "MkSDK");
        BaseInternalManager.saveLocalValueToFile("more_games", config(base + "gone_btn.png", base + "gone.png"));
        // Both URLs in the new config hit the 404 path, while the last complete config holds local
        // paths that are never downloaded.
        BaseInternalManager.saveLocalValueToFile(MoreGames.KEY_LAST_MOREGAME_JSON, config("/kept/btn.png", "/kept/icon.png"));
        MoreGames moreGames = MoreGames.getInstance(app, 32);
        // Routing messages through UnityPlayer.UnitySendMessage lets GameHost record the finished
        // message this test waits for.
        moreGames.setUnityMessageListener(UnityPlayer::UnitySendMessage);
        moreGames.setGameObjName(GameHost.GAME_OBJECT);
        moreGames.download(MoreGames.LOAD_REMOTE);
        assertTrue(GameHost.runUntil(() -> GameHost.received("OnMoreGameDownloadImagesFinished"), 5000));
        // Even though every image failed, the finished message still arrives and the paths come
        // from the last complete config.
        assertEquals("/kept/btn.png", moreGames.getButtonImagePath());
        assertEquals("/kept/icon.png", moreGames.getIconsPathForUntiy3D());
    }
}
