package com.common.android.services;

import com.zenbevio.game.GameHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launched game for the service jobs: GameHost's start with the remote config of
 * services/remote-config.json.
 */
final class Game {
    private Game() {
    }

    static void start() throws Exception {
        System.setProperty("firebase.remoteconfig.file",
                new File(Game.class.getResource("/services/remote-config.json").toURI()).getPath());
        seen = 0;
        GameHost.launch();
        GameHost.engineReady();
    }

    private static int seen;

    /** The game's messages since the last call, once the given one is among them. */
    static List<String> replies(String lastMethod) throws InterruptedException {
        GameHost.runUntil(() -> GameHost.messages().stream().skip(seen).anyMatch(m -> m.contains("." + lastMethod + "(")), 15000);
        List<String> messages = GameHost.messages();
        List<String> replies = new ArrayList<>(messages.subList(Math.min(seen, messages.size()), messages.size()));
        seen = messages.size();
        return replies;
    }

    static String msg(String method, String param) {
        return GameHost.GAME_OBJECT + "." + method + "(" + param + ")";
    }
}
