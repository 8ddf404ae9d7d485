/*
 * Tests user data sync, backup and restore against a Realtime Database that is saved to
 * firebase-database.json and seeded before launch. Device data is written to the userSys
 * preferences. At startup, the game is expected to receive the copy with the later time. Two tests
 * hold remote config back with a named pipe, whose read blocks until the test writes, so that the
 * startup events come in a set order. The last test drives DataBackupHelper alone on the main
 * looper.
 */
package com.common.android.services;

import static com.common.android.services.Game.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.UserProfile;
import com.common.android.utils.CustomActivityManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbevio.game.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 17: user data backup and restore in the Realtime Database stand-in, after anonymous sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UserDataJobTest {

    @After
    public void tearDown() {
        // DataBackupHelper and CustomActivityManager are reached as singletons, so both are
        // destroyed after every test.
        GameHost.shutDown();
        DataBackupHelper.destroy();
        CustomActivityManager.destroy();
    }

    /** This device's saved data (user id, time, content), as an earlier run left it. */
    private static void savedOnDevice(String userId, long time, String data) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userSys", Context.MODE_PRIVATE).edit()
                .putString("u", userId).putLong("t", time).putString("v", data).commit();
    }

    private static JsonObject backedUp(String userId) throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-database.json");
        // Follows Android/User/<id>, the same path the seeding uses.
        return JsonParser.parseString(new String(Files.readAllBytes(store.toPath()))).getAsJsonObject()
                .getAsJsonObject("Android").getAsJsonObject("User").getAsJsonObject(userId);
    }

    @Test
    public void startSyncsThenTheGameBacksUpAndRestores() throws Exception {
        savedOnDevice("player-1", 1L, "{\"coins\":5}");
        // The server copy has time 2, which beats the device's time 1, so the game is expected to
        // get coins 40.
        FirebaseDatabase.getInstance().getReference("Android/User/player-1").setValue(new UserProfile("{\"coins\":40}", 2L));
        // This user exists only on the server and is the target of the manual restore below.
        FirebaseDatabase.getInstance().getReference("Android/User/old-phone").setValue(new UserProfile("{\"coins\":90}", 3L));
        Game.start();
        assertEquals(List.of(msg("OnUserDataIsReady", "{\"coins\":40}")), Game.replies("OnUserDataIsReady").stream()
                .filter(m -> m.contains(".OnUserDataIsReady(")).toList());
        // The first MkAuth line must report that anonymous sign-in succeeded.
        assertTrue(GameHost.logged("MkAuth").get(0).startsWith("signInAnonymously success"));

        InternalInterfaceManager game = InternalInterfaceManager.getInstance();
        game.updateUserData("{\"coins\":41}");
        // updateUserData writes through to the database, as the profile field of the current user.
        assertEquals("{\"coins\":41}", backedUp("player-1").get("profile").getAsString());
        game.dataManualRestore("old-phone");
        assertTrue(Game.replies("OnRestoreUserDataSuccessfully").contains(msg("OnRestoreUserDataSuccessfully", "")));
        // Restoring another id replaces both the data and the user id on this device.
        assertEquals("{\"coins\":90}", game.getUserData());
        assertEquals("old-phone", game.getUserId());
        game.dataManualRestore("nobody");
        // An id with no server record fails with errorCode 1.
        assertTrue(Game.replies("OnRestoreUserDataFailed").contains(msg("OnRestoreUserDataFailed", "{\"errorCode\":\"1\"}")));
    }

    @Test
    public void engineReadyAfterTheSyncButBeforeTheNetworkStillGetsTheData() throws Exception {
        savedOnDevice("player-3", 1L, "{\"coins\":7}");
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-config-server");
        new ProcessBuilder("mkfifo", server.getPath()).start().waitFor(); // the fetch waits until the server answers
        System.setProperty("firebase.remoteconfig.file", server.getPath());
        GameHost.launch();
        // The sync finishes within 4 s while remote config is still blocked, so the network is not
        // ready yet.
        assertTrue(GameHost.runUntil(() -> GameHost.logged("DataBackupHelper").contains("Firebase DB sync finished"), 4000));
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());
        GameHost.engineReady();
        // The engine, arriving after the sync, must already have heard the device's coins 7, with
        // no further waiting.
        assertTrue(GameHost.heard("OnUserDataIsReady({\"coins\":7})"));
        // Writing the bundled config's bytes into the pipe unblocks the fetch, and
        // OnNetworkIsReady should follow.
        Files.write(server.toPath(), Files.readAllBytes(new File(Game.class.getResource("/services/remote-config.json").toURI()).toPath()));
        assertTrue(GameHost.runUntil(() -> GameHost.heard("OnNetworkIsReady()"), 4000));
    }

    @Test
    public void remoteConfigFailingAfterItsTimeoutSetsTheAdsUpOnce() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-config-server");
        new ProcessBuilder("mkfifo", server.getPath()).start().waitFor();
        System.setProperty("firebase.remoteconfig.file", server.getPath());
        GameHost.launch();
        GameHost.engineReady();
        assertTrue(GameHost.runUntil(() -> GameHost.heard("OnNetworkIsReady()"), 10000)); // the cached configs after 5 s
        Files.write(server.toPath(), new byte[0]); // the server answers nothing: the fetch fails
        // The wait's result is ignored: it only gives a second OnNetworkIsReady up to 3 s to
        // appear, and the next line requires that none came.
        GameHost.runUntil(() -> GameHost.count("OnNetworkIsReady()") > 1, 3000); // the cached configs applied again
        assertEquals(1, GameHost.count("OnNetworkIsReady()"));
    }

    @Test
    public void syncWithNothingOnTheServerFinishesOnce() {
        // Without the game, the application has to be set on the activity manager by hand.
        CustomActivityManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        savedOnDevice("player-2", 1L, "{\"coins\":5}");
        List<String> finished = new ArrayList<>();
        DataBackupHelper helper = DataBackupHelper.getInstance();
        // The listener records the content each time a sync finishes, so the list counts the
        // finishes.
        helper.setSyncListener(() -> finished.add(helper.getContentValues()));
        helper.dataSync();
        // Runs whatever the sync posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        helper.updateContent("{\"coins\":6}"); // the first backup of this user
        shadowOf(Looper.getMainLooper()).idle();
        // There must be exactly one finish, with the device data. The backup that follows must not
        // finish the sync a second time.
        assertEquals(List.of("{\"coins\":5}"), finished);
    }
}
