/*
 * Checks BaseInternalManager's local storage. File values read as "" until initAppDirs has created
 * the dirs, and once they exist a value saved later reads back both directly and through the
 * callback reader. Preference values are stored in the "Local" shared preferences under the same
 * key.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.common.android.utils.CustomActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseInternalManagerTest {

    @After
    public void tearDown() {
        // Clears the static dir so the next test starts without app dirs.
        BaseInternalManager.APP_FILES_DIR = null;
        CustomActivityManager.destroy();
    }

    @Test
    public void fileValuesAreEmptyUntilTheDirsExistThenKept() throws Exception {
        // With no dirs, the save is lost and the read gives "".
        BaseInternalManager.APP_FILES_DIR = null;
        BaseInternalManager.saveLocalValueToFile("remote_config", "{\"a\":1}");
        assertEquals("", BaseInternalManager.getLocalValueFromFile("remote_config"));

        CountDownLatch dirsReady = new CountDownLatch(1);
        BaseInternalManager.initAppDirs(RuntimeEnvironment.getApplication(), dirsReady::countDown);
        assertTrue(dirsReady.await(5, TimeUnit.SECONDS));
        // Still empty after the dirs exist, so the earlier save was not held back to be written
        // later.
        assertEquals("", BaseInternalManager.getLocalValueFromFile("remote_config"));

        BaseInternalManager.saveLocalValueToFile("remote_config", "{\"a\":1}");
        assertEquals("{\"a\":1}", BaseInternalManager.getLocalValueFromFile("remote_config"));
        String[] read = new String[1];
        // The one-element array lets the lambda hand the value out, and the assertion right after
        // it expects the callback to have run before the call returned.
        BaseInternalManager.ReadLocalValueFromFile("remote_config", value -> read[0] = value);
        assertEquals("{\"a\":1}", read[0]);
    }

    @Test
    public void spValuesLiveInTheLocalPreferences() {
        // A key never saved reads as "".
        assertEquals("", BaseInternalManager.getLocalValueFromSP("PrivacyAgreed"));
        BaseInternalManager.saveLocalValueToSP("PrivacyAgreed", "yes");
        assertEquals("yes", BaseInternalManager.getLocalValueFromSP("PrivacyAgreed"));
        Context context = RuntimeEnvironment.getApplication();
        // The value is written to the "Local" preferences file under the same key, in private
        // mode.
        assertEquals("yes", context.getSharedPreferences("Local", Context.MODE_PRIVATE).getString("PrivacyAgreed", null));
    }
}
