package com.common.android.ads;

import static org.junit.Assert.fail;

import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.base.AdNetworks;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ads jobs' start: the game launched by GameHost with a remote config of the test's own, and
 * what the tests read from the run.
 */
final class AdsGame {
    private AdsGame() {
    }

    /**
     * Launches the game with the remote config {"remote_config": adsConfig, ...extra keys}; the
     * engine reports itself ready. The held networks wait, as AdMob's mediation config names their
     * adapters, from before the game starts its own.
     */
    static ActivityController<UnityPlayerActivity> launch(String adsConfig, String extraKeys, String... heldNetworks) throws Exception {
        AdNetworks.startNetworksAfresh();
        if (heldNetworks.length > 0) {
            MkMediationSDKsMonitor.getInstance().setup(List.of(heldNetworks));
            // the hold starts on the monitor's first tick
            await("the hold", () -> logged("MkMediationSDKsMonitor", "Monitor timer is running") >= 2, 5000);
        }
        System.setProperty("firebase.remoteconfig.file", write("{\"remote_config\": " + adsConfig
                + (extraKeys.isEmpty() ? "" : ", " + extraKeys) + "}").getPath());
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        GameHost.engineReady();
        return game;
    }

    static File write(String json) throws IOException {
        File file = File.createTempFile("ads", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static void await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        if (!GameHost.runUntil(condition, millis)) {
            fail("timed out waiting for " + what + "; the game received " + GameHost.messages());
        }
    }

    /** How many app log lines under the tag contain every one of the parts. */
    static long logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> List.of(parts).stream().allMatch(l.msg::contains)).count();
    }

    static void shutDown() {
        BaseInterstitial.isAdsShowing = false;
        System.clearProperty("gma.custom.assets");
        GameHost.shutDown();
    }
}
