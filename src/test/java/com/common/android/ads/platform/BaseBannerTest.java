/*
 * Checks BaseBanner's lifecycle forwarding. A Banner subclass registers itself as its own
 * BannerViewLifecycleCallback and records each event it receives. The Game activity is registered
 * with AppUtils.registerContextForBanner, and both Game and an unregistered Other are run through
 * their lifecycles. Only Game's resume, pause and destroy should reach the banner, in that order.
 */
package com.common.android.ads.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseBannerTest {
    public static class Game extends Activity {
    }

    public static class Other extends Activity {
    }

    /**
     * Every abstract member is empty; only the three lifecycle callbacks do anything, each adding
     * the event name and the activity's simple class name.
     */
    static class Banner extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback {
        final List<String> events = new ArrayList<>();

        Banner() {
            setBannerViewLifecycleCallback(this);
        }

        public void onBannerViewPause(Activity a) { events.add("pause " + a.getClass().getSimpleName()); }
        public void onBannerViewResume(Activity a) { events.add("resume " + a.getClass().getSimpleName()); }
        public void onBannerViewDestory(Activity a) { events.add("destroy " + a.getClass().getSimpleName()); }
        protected void initBanner() { }
        public void preload() { }
        public void show() { }
        public void destory() { }
        public void remove() { }
        public void setLayout(FrameLayout.LayoutParams layout) { }
        public View getAdView() { return null; }
        public void recoveryRequests() { }
        public void interruptRequests() { }
    }

    private Activity registered;

    @After
    public void tearDown() {
        // Unregisters the Game activity so its registration does not carry into later tests;
        // CustomActivityManager is destroyed after it.
        AppUtils.unRegisterContextForBanner(registered);
        CustomActivityManager.destroy();
    }

    @Test
    public void forwardsPauseResumeDestroyOfRegisteredActivitiesOnly() {
        CustomActivityManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Banner banner = new Banner();
        // Only create() runs before registration, so Game's creation is never forwarded.
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).create();
        registered = game.get();
        AppUtils.registerContextForBanner(registered);
        game.start().resume().pause();
        // Other is never registered, so its full lifecycle adds no events.
        Robolectric.buildActivity(Other.class).setup().pause().stop().destroy();
        game.stop().destroy();
        // Start and stop have no callback, which leaves resume, pause and destroy.
        assertEquals(Arrays.asList("resume Game", "pause Game", "destroy Game"), banner.events);
    }
}
