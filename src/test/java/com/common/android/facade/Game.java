package com.common.android.facade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The facade tests' side of a run: the launched game (GameHost) with a remote config, the other
 * screens' answers, and the engine stand-in as the facade's listener when no game is launched.
 */
final class Game {
    private Game() {
    }

    static File sampleConfig() throws Exception {
        return new File(Game.class.getResource("/start/remote-config.json").toURI());
    }

    /**
     * The remote config is a JSON file, or none (nothing fetched).
     */
    static ActivityController<UnityPlayerActivity> start(File remoteConfig) throws Exception {
        if (remoteConfig != null) {
            System.setProperty("firebase.remoteconfig.file", remoteConfig.getPath());
        }
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        GameHost.engineReady();
        return game;
    }

    /**
     * Without a launched game: the facade talks to the engine stand-in, so GameHost reads it.
     */
    static InternalInterfaceManager facade() {
        InternalInterfaceManager facade = InternalInterfaceManager.getInstance();
        facade.setUnityMessageListener(UnityPlayer::UnitySendMessage);
        facade.setGameObjectName(GameHost.GAME_OBJECT);
        return facade;
    }

    /**
     * The screen the activity last started for a result answers, as the user leaves it.
     */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
