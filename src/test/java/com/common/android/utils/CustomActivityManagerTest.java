/*
 * Robolectric tests of the CustomActivityManager singleton, which follows activity lifecycle
 * callbacks. One test checks when the app counts as in the background. The other checks whether a
 * resume of the game follows a screen the manager knows as the app's own. The app's own screens
 * come from what filterAllInAppActivities finds registered for this package.
 */
package com.common.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityManagerTest {
    public static class Game extends Activity {
    }

    public static class InAppScreen extends Activity {
    }

    public static class OtherAppScreen extends Activity {
    }

    @After
    public void tearDown() {
        // Destroys the singleton after each test, so the next getInstance does not see activities
        // the last test left behind.
        CustomActivityManager.destroy();
    }

    @Test
    public void backgroundWhenNoActivityIsStarted() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        // setup runs create, start and resume, so one visible activity counts as foreground.
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        assertFalse(manager.isAppBackground());
        // The app counts as background only after stop, not after pause alone.
        game.pause().stop();
        assertTrue(manager.isAppBackground());
        game.restart().start().resume();
        assertFalse(manager.isAppBackground());
    }

    @Test
    public void resumeFromInAppActivityOnlyAfterAnotherOwnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers InAppScreen with the shadow package manager under this package; OtherAppScreen
        // is never registered.
        ActivityInfo info = new ActivityInfo();
        info.name = InAppScreen.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        CustomActivityManager manager = CustomActivityManager.getInstance();
        // Runs after the registration, so the screens it collects can include InAppScreen.
        manager.filterAllInAppActivities(app);

        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        game.pause();
        ActivityController<InAppScreen> screen = Robolectric.buildActivity(InAppScreen.class).setup();
        screen.pause();
        game.resume();
        // Game paused, InAppScreen shown and paused, then Game resumed: the resume counts as
        // coming back from an in-app screen.
        assertTrue(manager.resumeFromInAppActivity(game.get()));

        game.pause().stop();
        // A stop and restart with no other screen in between gives false.
        game.restart().start().resume();
        assertFalse(manager.resumeFromInAppActivity(game.get()));

        game.pause();
        Robolectric.buildActivity(OtherAppScreen.class).setup().pause();
        game.resume();
        // An unregistered screen in between also gives false, so only registered screens count.
        assertFalse(manager.resumeFromInAppActivity(game.get()));
    }
}
