/*
 * Drives DataBackupHelper against the Firebase database under Robolectric, running pending
 * main-looper work with idle() after each asynchronous step. A RestoreListener from helper()
 * records "success" or the error text in results, and the sync test also records "synced". The
 * tests cover sign-in, upload and sync, including which copy wins, manual restore of another
 * user's data and its limits, and a store error reaching the listener. tearDown destroys the
 * DataBackupHelper, AuthHelper and CustomActivityManager singletons so that no user or listener
 * carries over.
 */
package com.common.android.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.common.android.auth.AuthHelper;
import com.common.android.auth.AuthListener;
import com.common.android.utils.CustomActivityManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBackupHelperTest {
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        DataBackupHelper.destroy();
        AuthHelper.destroy();
        CustomActivityManager.destroy();
    }

    /**
     * Each call attaches a new listener to the singleton, and every listener writes into this test
     * instance's results.
     */
    private DataBackupHelper helper() {
        DataBackupHelper helper = DataBackupHelper.getInstance();
        helper.setRestoreListener(new RestoreListener() {
            @Override
            public void onRestoreSuccess() {
                results.add("success");
            }

            @Override
            public void onRestoreFailed(String error) {
                results.add(error);
            }
        });
        return helper;
    }

    /**
     * Assertions follow an idle() so that callbacks queued on the main looper have run first.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThenSyncWritesTheUserDataReadsItBackAndKeepsNewerLocalData() {
        DataBackupHelper helper = helper();
        helper.setSyncListener(() -> results.add("synced"));
        // The steps run inside onSignInSuccess so that a signed-in user exists. The content
        // {"level":3} is saved first, then local prefs get "v" as "stale" with "t" 1, which is
        // older, so dataSync must keep the saved content.
        AuthHelper.getInstance().signInAnonymously(new AuthListener() {
            @Override
            public void onSignInSuccess() {
                helper.updateContent("{\"level\":3}");
                RuntimeEnvironment.getApplication().getSharedPreferences("userSys", Context.MODE_PRIVATE)
                        .edit().putString("v", "stale").putLong("t", 1L).apply();
                helper.dataSync();
            }

            @Override
            public void onSignInFailed() {
                results.add("sign-in failed");
            }
        });
        // After idling there must be exactly one "synced", the content must be the saved level and
        // isSynced must be true.
        idle();
        assertEquals(List.of("synced"), results);
        assertEquals("{\"level\":3}", helper.getContentValues());
        assertTrue(helper.isSynced());

        // Local data newer than the server's copy (its upload failed) stays.
        RuntimeEnvironment.getApplication().getSharedPreferences("userSys", Context.MODE_PRIVATE)
                .edit().putString("v", "offline").putLong("t", helper.getTimestamp() + 1).apply();
        // With "t" one past getTimestamp() the local copy is newer, so this sync must keep
        // "offline".
        helper.dataSync();
        idle();
        assertEquals("offline", helper.getContentValues());
    }

    @Test
    public void manualRestoreCopiesAnotherUsersDataWithinTheWeeklyLimit() {
        DataBackupHelper helper = helper();
        // A UserProfile ("saved", 5L) is stored under Android/User/old. A manual restore must copy
        // its content and adopt "old" as the helper's user ID.
        FirebaseDatabase.getInstance().getReference("Android/User/old").setValue(new UserProfile("saved", 5L));
        helper.dataManualRestore("old");
        idle();
        assertEquals(List.of("success"), results);
        assertEquals("saved", helper.getContentValues());
        assertEquals("old", helper.getUserID());

        // With a ManualRestroeInfo stamped at the current time for "old", a second restore must
        // fail with errorCode 5, and restoring "nobody", who has no stored data, must fail with
        // errorCode 1. The errors arrive in call order.
        FirebaseDatabase.getInstance().getReference("Android/ManualResotreInfo/old")
                .setValue(new ManualRestroeInfo(System.currentTimeMillis(), 3));
        helper.dataManualRestore("old");
        helper.dataManualRestore("nobody");
        idle();
        assertEquals(List.of("success", "{\"errorCode\":\"5\"}", "{\"errorCode\":\"1\"}"), results);
    }

    @Test
    public void storeErrorReachesTheRestoreListener() throws Exception {
        DataBackupHelper helper = helper();
        // With unparsable text in firebase-database.json in the files directory, the restore is
        // expected to fail and report errorCode 4 to the restore listener.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-database.json").toPath(),
                "{broken".getBytes());
        helper.dataManualRestore("old");
        idle();
        assertEquals(List.of("{\"errorCode\":\"4\"}"), results);
    }
}
