/*
 * Drives the InternalInterfaceManager jobs whose results come through handleActivityResult or the
 * microphone, using Robolectric shadows for notifications, audio recording, content providers and
 * started activities. Game.answer plays the other screen's reply for the activity's last request
 * for a result, and GameHost collects the messages sent to the engine so the tests can check them
 * with heard, received, messages and runUntil. setUp opens the app's file provider and registers
 * Gallery under the "gallery" authority; tearDown clears the microphone source and shuts GameHost
 * down. The single launched-game test runs its jobs in a fixed order, and the other tests call the
 * facade on a bare Activity or with none.
 */
package com.common.android.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.common.android.InternalInterfaceManager;
import com.common.android.permission.PermissionHelper;
import com.common.android.permission.PermissionListener;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.game.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Jobs 23, 25, 26, 27 and 32, whose results come back from another screen (chooser, settings,
 * gallery, permission dialog) or from the microphone, as the launched game calls them (one
 * launch), then their rules and error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResultJobsTest {
    /**
     * These are the extra keys of Android's permission request intent, so a result carrying them
     * is read as the user's answer for each named permission.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The engine method that microphone status reports go to; heardCount uses it to count them.
     */
    private static final String MIC = "MicrophoneStatusInfo";

    private Application app;
    private Activity activity;
    private InternalInterfaceManager facade;
    /**
     * Each AudioRecord the shadow source serves, in creation order, so tests can check the first
     * one was released and count how many recordings started.
     */
    private final Set<AudioRecord> recorders = new LinkedHashSet<>();

    /**
     * The gallery's side of a pick: the row of the picked image, with its file path.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; each pick sets
         * it before the pick starts.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row in whatever projection is asked for, with path as its only value, so
            // the first requested column reads as the file path; the selection and arguments are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".fileprovider").close();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        GameHost.shutDown();
    }

    /**
     * The microphone hears every byte at the given level.
     */
    private void microphone(byte level) {
        // Each new AudioRecord gets a source that fills every read with level and reports the full
        // size as read, so reads never come up short.
        ShadowAudioRecord.setSourceProvider(record -> {
            recorders.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    Arrays.fill(data, offset, offset + size, level);
                    return size;
                }
            };
        });
    }

    /**
     * Builds an answer naming a single permission and its single result.
     */
    private static Intent permissionAnswer(String permission, int result) {
        return new Intent().putExtra(PERMISSION_NAMES, new String[]{permission}).putExtra(PERMISSION_RESULTS, new int[]{result});
    }

    /**
     * Matching "." + method + "(" counts only calls to that exact method name.
     */
    private long heardCount(String method) {
        return GameHost.messages().stream().filter(m -> m.contains("." + method + "(")).count();
    }

    @Test
    public void resultJobsFromTheGame() throws Exception {
        // The jobs share one launched activity and run in this order. Each job answers the
        // requests it started, because Game.answer takes the next one started and a leftover
        // request would be answered by the following job.
        activity = Game.start(null).get();
        facade = InternalInterfaceManager.getInstance();
        share();
        notificationSettings();
        microphoneBlowDetection();
        pickImage();
        permissions();
    }

    private void share() {
        // The chooser's wrapped intent must be image/png, and a RESULT_OK answer must report
        // share_type 0.
        facade.shareImageTo(1, new byte[]{1, 2}, "", "Share my cake");
        Intent chooser = Game.answer(activity, Activity.RESULT_OK, null);
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(GameHost.heard("OnShareSuccessed({\"share_type\":\"0\"})"));
    }

    private void notificationSettings() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start off. enableNotification opens the app notification settings for a
        // result, and because notifications are turned on before the cancelled answer, the
        // returning check must find them on.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(facade.isSystemNotificationAvailable());
        facade.enableNotification();
        shadowOf(notifications).setNotificationsEnabled(true);
        Intent settings = Game.answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(facade.getUserNotificationStatus());
    }

    private void microphoneBlowDetection() throws Exception {
        // At level 10, granting RECORD_AUDIO must produce exactly one BLOWED report with value 99.
        // The count is checked again after 200 ms, and the first recorder must by then be
        // uninitialized.
        microphone((byte) 10);
        facade.startToCheckMicrophone();
        Game.answer(activity, Activity.RESULT_OK, permissionAnswer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED));
        assertTrue(GameHost.runUntil(() -> heardCount(MIC) > 0, 3000));
        assertTrue(GameHost.heard(MIC + "({\"status\":\"BLOWED\",\"value\":99,\"message\":\"\"})"));
        Thread.sleep(200);
        assertEquals(1, heardCount(MIC));
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorders.iterator().next().getState());
    }

    private void pickImage() throws Exception {
        // Writes a 40x30 PNG and points Gallery at it. The pick must use ACTION_PICK on the
        // external images URI and report a path ending in Pictures/selected.png whose image still
        // decodes 40 wide.
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        facade.selectImageFromAlbum();
        Intent gallery = Game.answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertTrue(GameHost.runUntil(() -> GameHost.received("OnPickImageFinished"), 3000));
        String picked = GameHost.messages().stream().filter(m -> m.contains("OnPickImageFinished")).findFirst().get();
        // A message has the form name(json), so the JSON argument is cut out between the first '('
        // and the last character.
        String path = new JSONObject(picked.substring(picked.indexOf('(') + 1, picked.length() - 1)).getString("path");
        assertTrue(path.endsWith("Pictures/selected.png"));
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
    }

    private void permissions() {
        List<String> heard = new ArrayList<>();
        // Denying RECORD_AUDIO must tell the listener "denied" once and send OnPermissionDenied
        // with the permission name to [GlobalManager].
        PermissionHelper.getInstance().requestPermission(activity, listener(heard), Manifest.permission.RECORD_AUDIO);
        Game.answer(activity, Activity.RESULT_OK, permissionAnswer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED));
        assertEquals(List.of("denied"), heard);
        assertTrue(GameHost.messages().contains("[GlobalManager].OnPermissionDenied(android.permission.RECORD_AUDIO)"));
    }

    private static PermissionListener listener(List<String> heard) {
        return new PermissionListener() {
            @Override
            public void onPermissionGranted(String... grantedPermissions) {
                heard.add("granted " + String.join(",", grantedPermissions));
            }

            @Override
            public void onPermissionDenied() {
                heard.add("denied");
            }
        };
    }

    @Test
    public void pickImageCancelledOrUnreadableSendsAnEmptyPathAndLiftsTheOverlay() throws Exception {
        // A bare Activity is the current screen, and Game.facade wires the facade to the engine
        // without launching the game. A cancelled pick must send an empty path at once.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facade = Game.facade();
        facade.handleActivityResult(InternalInterfaceManager.REQ_CODE_SELECT_PIC, Activity.RESULT_CANCELED, null);
        assertTrue(GameHost.heard("OnPickImageFinished({\"path\":\"\"})"));

        // A URI from an authority with no provider cannot be read. The view with id -1000 must be
        // present straight after the result, a second, identical empty-path message must follow,
        // and the view must be gone within a second.
        facade.handleActivityResult(InternalInterfaceManager.REQ_CODE_SELECT_PIC, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://elsewhere/images/2")));
        assertNotNull(activity.findViewById(-1000));
        assertTrue(GameHost.runUntil(() -> heardCount("OnPickImageFinished") == 2, 3000));
        assertEquals(1, GameHost.messages().stream().distinct().count());
        assertTrue(GameHost.runUntil(() -> activity.findViewById(-1000) == null, 1000));
    }

    @Test
    public void notificationSettingsOpenOnlyWhenNeededAndTheSavedToggleWins() {
        // With notifications already on, enableNotification must start nothing, while
        // disableNotificaton opens the settings. The user turns them off there, and even after the
        // system turns them back on, getUserNotificationStatus must stay false.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facade = InternalInterfaceManager.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(true);
        facade.enableNotification();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        facade.disableNotificaton();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(notifications).setNotificationsEnabled(false);
        facade.handleActivityResult(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, Activity.RESULT_CANCELED, null);
        shadowOf(notifications).setNotificationsEnabled(true);
        assertFalse(facade.getUserNotificationStatus());
    }

    @Test
    public void microphoneFailsWithoutAScreenOrPermission() {
        // With no activity the check fails at once with value 0. With a screen but a denied
        // permission it fails with value -1 and the message PermissionDenied.
        facade = Game.facade();
        facade.startToCheckMicrophone();
        assertTrue(GameHost.heard(MIC + "({\"status\":\"FAILED\",\"value\":0,\"message\":\"Activity is null, exception!\"})"));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facade.startToCheckMicrophone();
        Game.answer(activity, Activity.RESULT_OK, permissionAnswer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED));
        assertTrue(GameHost.heard(MIC + "({\"status\":\"FAILED\",\"value\":-1,\"message\":\"PermissionDenied\"})"));
    }

    @Test
    public void quietMicrophoneReportsOkUntilStoppedAndThenStartsAgain() throws Exception {
        // Granting RECORD_AUDIO up front skips the dialog. A quiet microphone must report OK with
        // value 0, and stopping must release the first recorder within a second. A new start at
        // level 10 must then use a second recorder and detect a blow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        facade = Game.facade();
        microphone((byte) 0);
        facade.startToCheckMicrophone();
        assertTrue(GameHost.runUntil(() -> GameHost.heard(MIC + "({\"status\":\"OK\",\"value\":0,\"message\":\"\"})"), 3000));
        facade.stopCheckingMicrophone();
        assertTrue(GameHost.runUntil(() -> recorders.iterator().next().getState() == AudioRecord.STATE_UNINITIALIZED, 1000));

        microphone((byte) 10);
        facade.startToCheckMicrophone();
        assertTrue(GameHost.runUntil(() -> GameHost.messages().stream().anyMatch(m -> m.contains("BLOWED")), 3000));
        assertEquals(2, recorders.size());
    }

    @Test
    public void permissionsAskOnlyForWhatIsMissingAndReportTheDenied() {
        // RECORD_AUDIO is already granted, so the dialog must ask only for CAMERA and
        // READ_CONTACTS, in the order requested. The denied READ_CONTACTS must be sent to the
        // engine, and the listener hears "denied" for the mixed answer.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper.getInstance().setUnityMessageListener(UnityPlayer::UnitySendMessage);
        List<String> heard = new ArrayList<>();
        PermissionHelper.getInstance().requestPermission(activity, listener(heard),
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        Intent ask = Game.answer(activity, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS})
                .putExtra(PERMISSION_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},
                ask.getStringArrayExtra(PERMISSION_NAMES));
        assertTrue(GameHost.messages().contains("[GlobalManager].OnPermissionDenied(android.permission.READ_CONTACTS)"));

        // With a context set and no activity, the already granted RECORD_AUDIO must be reported
        // granted and the missing CAMERA denied, both before any answer or idle.
        PermissionHelper.getInstance().setContext(app);
        PermissionHelper.getInstance().requestPermission(null, listener(heard), Manifest.permission.RECORD_AUDIO);
        PermissionHelper.getInstance().requestPermission(null, listener(heard), Manifest.permission.CAMERA);
        assertEquals(List.of("denied", "granted android.permission.RECORD_AUDIO", "denied"), heard);
    }
}
