/*
 * Drives PermissionHelper in a Robolectric activity. The heard list records the listener callbacks
 * and the messages sent to the game, in the order they arrive. In the first request the test
 * answers with a denied result that it builds itself. In the second, the permission is already
 * granted.
 */
package com.common.android.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Both phases of the test share this list, and it is cleared between them.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onPermissionGranted(String... grantedPermissions) {
            heard.add("granted " + String.join(",", grantedPermissions));
        }

        @Override
        public void onPermissionDenied() {
            heard.add("denied");
        }
    };

    @After
    public void tearDown() {
        // The helper is reached only through getInstance, so it is torn down after each test.
        PermissionHelper.destroy();
    }

    @Test
    public void asksAndReportsGrantedOrDeniedToCallerAndGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.getInstance().setUnityMessageListener((obj, method, param) -> heard.add(obj + "." + method + "(" + param + ")"));

        PermissionHelper.getInstance().requestPermission(activity, listener, Manifest.permission.RECORD_AUDIO);
        // Robolectric records the permission request as an activity started for result. The answer
        // below must be delivered against this intent.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the result that the permission screen returns: per-name results in parallel
        // arrays, here with RECORD_AUDIO denied.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
        // The listener callback comes first, then the message to [GlobalManager], with the
        // permission name as the parameter.
        assertEquals(List.of("denied", "[GlobalManager].OnPermissionDenied(android.permission.RECORD_AUDIO)"), heard);

        heard.clear();
        // Once the permission is granted, the second request expects both callbacks at once, with
        // no result fed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper.getInstance().requestPermission(activity, listener, Manifest.permission.RECORD_AUDIO);
        assertEquals(List.of("granted android.permission.RECORD_AUDIO",
                "[GlobalManager].OnPermissionGranted(android.permission.RECORD_AUDIO)"), heard);
    }
}
