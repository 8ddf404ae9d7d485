package com.zenbevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.moregame.MoreGames;
import com.common.android.utils.MkSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in a run: a Google Play device, the launcher starting the game screen and
 * giving it focus (once no dialog stands over it), and the engine's part (the game names its object and reports itself ready).
 * Every message the app sends to the game is logged by the engine stand-in under the tag "Unity".
 */
public final class GameHost {
    public static final String GAME_OBJECT = "GameManager";

    private GameHost() {
    }

    public static ActivityController<UnityPlayerActivity> launch() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class.getName());
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            game.windowFocusChanged(true);
        }
        return game;
    }

    /**
     * What the engine does once its scene is up: names the game object for the SDK's parts and
     * calls MkSDK's unityIsReady, which it reaches over JNI.
     */
    public static void engineReady() throws Exception {
        InternalInterfaceManager.getInstance().setGameObjectName(GAME_OBJECT);
        AdsManager.getInstance().setGameObjName(GAME_OBJECT);
        MoreGames.getInstance().setGameObjName(GAME_OBJECT);
        SSCIAPHelper.getInstance().setGameObjName(GAME_OBJECT);
        Method unityIsReady = MkSDK.class.getDeclaredMethod("unityIsReady");
        unityIsReady.setAccessible(true);
        unityIsReady.invoke(MkSDK.getInstance());
    }

    /**
     * Runs the main looper, giving the app's worker threads time, until the condition holds or the
     * time is up.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** What a stand-in or class logged under its tag. */
    public static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The messages the game received, as "object.method(param)".
     */
    public static List<String> messages() {
        return logged("Unity");
    }

    /** How many times the game received "GAME_OBJECT.message", the message given as "method(param)". */
    public static long count(String message) {
        return messages().stream().filter((GAME_OBJECT + "." + message)::equals).count();
    }

    /** Whether the game received "GAME_OBJECT.message", the message given as "method(param)". */
    public static boolean heard(String message) {
        return count(message) > 0;
    }

    public static boolean received(String method) {
        for (String message : messages()) {
            if (message.contains("." + method + "(")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the SDK's process-wide state, as a new process would start without it. The instance
     * goes too: MkSDK.getInstance() sets up a destroyed instance again, and the app's worker
     * threads that are still running would otherwise bring the old one back into the next run.
     */
    public static void shutDown() {
        MkSDK.destroy();
        try {
            Field instance = MkSDK.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BaseInternalManager.APP_FILES_DIR = null;
        System.clearProperty("firebase.remoteconfig.file");
    }
}
