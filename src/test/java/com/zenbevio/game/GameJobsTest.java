/*
 * End-to-end Robolectric tests of the game activity running with the SDK. Each test starts through
 * GameHost.launch, which installs a Play services package and starts the launcher screen. It then
 * drives the lifecycle, dialogs, connectivity or a remote-config file. It checks SDK state and the
 * messages the game received, which are logged under the "Unity" tag. Because the SDK keeps
 * process-wide state, every test ends with GameHost.shutDown.
 */
package com.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.AdsManager;
import com.common.android.ads.BannerAds;
import com.common.android.base.AdDFF;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAnrReporter;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs 1-5: start, pause / resume / quit, privacy consent, no-network handling, remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * JUnit makes a new instance for each test, so this is the current test's Robolectric
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the MkSDK instance, the files dir and the config property, which would otherwise
        // carry into the next test.
        GameHost.shutDown();
    }

    /**
     * Writes the JSON to a temporary file and points the system property at it. It must be called
     * before launch so the start-up config work can find the file. shutDown clears the property
     * afterwards.
     */
    private void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    @Test
    public void startSetsUpTheSdkAndTellsTheGameOnceItIsReady() throws Exception {
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        // The first start in a fresh application records session 1 under "App_Session" in the
        // "Local" preferences.
        assertEquals(1, app.getSharedPreferences("Local", Context.MODE_PRIVATE).getLong("App_Session", 0));
        assertTrue(MkSDK.checkSDKInited());
        assertTrue(((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // Readiness comes from the app's worker threads, so the test polls for up to 10 s while it
        // pumps the main looper.
        assertTrue(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 10000));
        assertTrue(BannerAds.getInstance().isInited());
        // The game is not told about the network before the engine reports ready.
        assertFalse(GameHost.received("OnNetworkIsReady"));

        // Names the game object and invokes unityIsReady; only after this does the held network
        // message reach "GameManager".
        GameHost.engineReady();
        assertTrue(GameHost.received("OnNetworkIsReady"));
        assertTrue(GameHost.messages().contains("GameManager.OnNetworkIsReady()"));
    }

    @Test
    public void pauseCoversThePlayerResumeTellsTheGameAndEventsReachThePlayer() throws Exception {
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        UnityPlayerActivity activity = game.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Clears the log so the checks below see only what follows.
        ShadowLog.clear();

        game.pause();
        // Pause puts an ImageView on top of the content to cover the player.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
        game.resume();
        assertTrue(GameHost.messages().contains("[GlobalManager].OnApplicationWillEnterForeground()"));
        // After resume the cover goes, leaving the player as the only child.
        assertTrue(GameHost.runUntil(() -> content.getChildCount() == 1, 3000));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        game.windowFocusChanged(false);
        // Each name must appear as a prefix of at least one UnityPlayer log line. "pause" and
        // "resume" come from the calls above.
        for (String call : new String[]{"injectEvent", "lowMemory", "configurationChanged", "windowFocusChanged false", "pause", "resume"}) {
            assertFalse(call, ShadowLog.getLogsForTag("UnityPlayer").stream().noneMatch(log -> log.msg.startsWith(call)));
        }

        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into an exception, so quitGame cannot end the test JVM. The empty
        // checkPermission lets the test install and later remove this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            activity.quitGame();
        } catch (SecurityException expected) {
            // quitGame is expected to exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the previous manager even when the assertion fails.
            System.setSecurityManager(previous);
        }
        // The activity is finishing whether or not an exit was attempted.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherStoresAskForPrivacyConsentFirstAndRememberIt() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Changed before launch, because the SDK reads this meta-data when it starts up. 35 is a
        // store other than Google Play, for which the consent dialog appears.
        info.metaData.putInt("PlatformCode", 35);
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the consent dialog is open the SDK does not become network-ready, and the full 1.5
        // s passes without it.
        assertFalse(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 1500));

        ((CheckBox) dialog.findViewById(R.id.check_agree_privacy)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        // launch gave no focus because a dialog was showing, so focus is given here once the
        // dialog is closed.
        game.windowFocusChanged(true);
        // The consent is stored as "yes" under "PrivacyAgreed".
        assertEquals("yes", BaseInternalManager.getLocalValueFromSP("PrivacyAgreed"));
        assertTrue(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 10000));
    }

    @Test
    public void withoutNetworkTheGameWaitsBehindTheOverlayAndOffersSettingsAndRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later, then removes it before launch.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<UnityPlayerActivity> game = GameHost.launch();
        // The no-network dialog comes from the start-up work, so the test waits for it.
        assertTrue(GameHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_dlg_title3),
                ((android.widget.TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.network_dlg_msg3),
                ((android.widget.TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());

        // The positive button opens the Wi-Fi settings for a result, with
        // NetworkUtil.REQ_CODE_SETTING as the request code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this call only pumps the main looper for about 100 ms,
        // and its result is ignored.
        GameHost.runUntil(() -> false, 100);
        ShadowActivity.IntentForResult settings = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        assertEquals(NetworkUtil.REQ_CODE_SETTING, settings.requestCode);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone is not enough. The connectivity broadcast is what makes the
        // app log the "available" user property.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(GameHost.runUntil(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("user property network_status=available")), 3000));
        // The negative button retries. A view with id -999 appears while the retry runs, and it is
        // gone once the SDK is ready.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(GameHost.runUntil(() -> game.get().findViewById(-999) != null, 1000));
        assertTrue(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 10000));
        assertNull(game.get().findViewById(-999));
    }

    @Test
    public void remoteConfigIsAppliedAndCachedForTheNextStart() throws Exception {
        // Supplies ad ids, child-directed ad settings, a common key, the disabled subscription
        // indexes and a watchdog flag in a single config file.
        remoteConfig("{\"remote_config\":{\"PHONE_BANNER_IDS\":\"APPLOVIN-rc_banner\",\"BANNER_REFRESH_TIMER\":20},"
                + "\"tag_for_child\":{\"Max_Ad_Content_Rating\":\"PG\",\"Tag_For_Child_Directed_Treatment\":1},"
                + "\"common_key3\":\"three\",\"disable_subscription\":\"0,1\",\"enable_anr_watchdog\":\"false\"}");
        GameHost.launch();
        assertTrue(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 10000));
        assertEquals("APPLOVIN-rc_banner", AdsManager.getInstance().getRemoteConfig().getPhoneBannerIds());
        assertEquals("PG", AdDFF.getInstance().getMaxAdContentRating());
        assertEquals("three", InternalInterfaceManager.getInstance().getCommonKeyValueByIndex(3));
        // "0,1" lists the indexes to disable, so index 1 is disabled.
        assertTrue(InternalInterfaceManager.getInstance().isRemoteDisableSubscription(1));
        // Released at the end of the config worker, which may still run once the network is ready.
        assertTrue(GameHost.runUntil(() -> BaseApplication.checkWatchDogState() == MkAnrReporter.STATE_RELEASED, 3000));

        // Clears the config property as well, so the second start has no config file.
        GameHost.shutDown();
        AdDFF.getInstance().setMaxAdContentRating("T");
        GameHost.launch();
        assertTrue(GameHost.runUntil(() -> InternalInterfaceManager.getInstance().isNetworkIsReady(), 10000));
        // The values still match without the file, so they come from what the first start cached.
        assertEquals("APPLOVIN-rc_banner", AdsManager.getInstance().getRemoteConfig().getPhoneBannerIds());
        assertEquals("three", InternalInterfaceManager.getInstance().getCommonKeyValueByIndex(3));
    }
}
