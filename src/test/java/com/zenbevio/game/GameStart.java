package com.zenbevio.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The program's start on the Robolectric host: `mvn -q test -Dtest=GameStart`. It creates the
 * application and the launcher screen from the manifest, gives it focus, plays the engine's part,
 * points the remote-config stand-in at start/remote-config.json, runs the main looper and prints
 * every message the app sends to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        System.setProperty("firebase.remoteconfig.file",
                new File(getClass().getResource("/start/remote-config.json").toURI()).getPath());
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        GameHost.launch();
        GameHost.engineReady();
        GameHost.runUntil(() -> false, Long.getLong("start.millis", 8000));
        System.out.println("Messages to the game:");
        for (String message : GameHost.messages()) {
            System.out.println("  " + message);
        }
        assertTrue(GameHost.received("OnNetworkIsReady"));
        GameHost.shutDown();
    }
}
