/*
 * Tests how the per-network SDK initializers and MkMediationSDKsMonitor start and restart SDKs and
 * hold or release their ad requests, under Robolectric with a game activity started by AdNetworks
 * for each test. Initializers are reached through getInstance, and every init reports through an
 * SDKInitializeListener. listener() turns each callback into a word ("success", "initializing" or
 * "error") in a list that the assertions compare. tearDown destroys CustomActivityManager after
 * each test, so the next setUp starts a fresh game.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.base.monitor.MkMediationSDKsMonitor;
import com.common.android.mkfyberplugin.MkFyberSdkInitializer;
import com.common.android.mkironsourceadapter.MkIronSourceSDKInitializer;
import com.common.android.mkvungleplugin.MkVungleSdkInitializer;
import com.common.android.utils.CustomActivityManager;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MkMediationSDKsMonitorTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The activity is kept because the ironSource test passes it to IronSource.init.
        game = AdNetworks.startGame();
    }

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
    }

    @Test
    public void initializerStartsOnceTellsWaitersAndAnswersAtOnceWhenUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MkVungleSdkInitializer initializer = MkVungleSdkInitializer.getInstance();
        // The lists are CopyOnWriteArrayList so that callbacks on other threads can add to them
        // while the test thread polls and reads them.
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        List<String> third = new CopyOnWriteArrayList<>();

        // The first call starts the init, so isSdkInitializing with the vendor prefix is true at
        // once. A second call made meanwhile is told only "initializing", synchronously, and then
        // waits for the result.
        initializer.init(context, "vungle-app", listener(first));
        assertTrue(initializer.isSdkInitializing("VUNGLE-"));
        initializer.init(context, "vungle-app", listener(second));
        assertEquals(Arrays.asList("initializing"), second);

        // await polls for up to 5000 ms. Each waiter is then told of success exactly once, and the
        // second one hears it after its earlier "initializing".
        AdNetworks.await("init", () -> first.contains("success"), 5000);
        assertEquals(Arrays.asList("success"), first);
        assertEquals(Arrays.asList("initializing", "success"), second);
        // Once the SDK is up, init answers at once with a single success and no "initializing"
        // step.
        initializer.init(context, "vungle-app", listener(third));
        assertEquals(Arrays.asList("success"), third);
    }

    @Test
    public void monitorReleasesAHeldNetworkAtItsTimeLimit() throws Exception {
        // AdMob's ironSource adapter starts ironSource itself; the monitor only learns it at its time limit
        // (a network whose SDK reports itself up is released at once: the ads' MediationTest).
        IronSource.init(game, "is-app-key");
        // Setting the monitor up with the IRONSOURCE- prefix makes it hold that network's
        // initializer. The test waits up to 2000 ms for AdNetworks to see the hold before it
        // requests an ad.
        MkMediationSDKsMonitor.getInstance().setup(Arrays.asList("IRONSOURCE-"));
        AdNetworks.await("the hold", () -> AdNetworks.holding(MkIronSourceSDKInitializer.class), 2000);

        AdNetworks.Events ironSource = new AdNetworks.Events();
        MkAdAdapter ironSourceUnit = AdNetworks.unit("IRONSOURCE-", "is-app-key", "is-unit", null, true, false, ironSource);
        ironSourceUnit.requestInterstitialAd();
        // After a second of real time and a drained main looper the held request must still have
        // produced no event.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ironSource.list.isEmpty());

        // Up to 25000 ms are allowed for the time limit to release the request. It must then load
        // exactly once, show successfully and end with a completed close.
        AdNetworks.await("ironSource released", ironSource::answered, 25000);
        assertEquals(Arrays.asList("loaded"), ironSource.list);
        assertTrue(ironSourceUnit.showInterstitialAd());
        AdNetworks.await("ironSource shown", () -> ironSource.list.contains("closed:COMPLETED"), 2000);
    }

    @Test
    public void initializerStartsAgainAfterAFailedStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        List<String> offline = new CopyOnWriteArrayList<>();
        List<String> online = new CopyOnWriteArrayList<>();
        // A null active network makes the device look offline, so this first start is expected to
        // end in "error".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MkVungleSdkInitializer.getInstance().init(context, "vungle-app", listener(offline));
        AdNetworks.await("the failed start", () -> offline.contains("error"), 5000);
        // With the saved NetworkInfo back in place, a second init on the same singleton must reach
        // success, so a failed start must not leave it stuck in the initializing state.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MkVungleSdkInitializer.getInstance().init(context, "vungle-app", listener(online));
        AdNetworks.await("the second start", () -> online.contains("success"), 5000, online::toString);
    }

    @Test
    public void requestsHeldForAdMobFailWhenItsAdapterLeavesTheNetworkDown() throws Exception {
        // The static "initialized" flag of InneractiveAdManager is set to false through
        // reflection, so the Fyber SDK counts as not started.
        AdNetworks.staticField(InneractiveAdManager.class, "initialized").setBoolean(null, false);
        List<String> heard = new CopyOnWriteArrayList<>();
        MkFyberSdkInitializer held = new MkFyberSdkInitializer();
        // A separate initializer instance opens the wait for the ad mediation SDK before the
        // shared instance's init, so that init is held. Ending the wait while the SDK is still
        // down must fail the held listener with a single "error", and no await follows, so this
        // happens synchronously.
        held.startWaitingAdMediationSDKInit();
        MkFyberSdkInitializer.getInstance().init(RuntimeEnvironment.getApplication(), "fyber-app", listener(heard));
        held.endWaitingAdMediationSDKInit();
        assertEquals(Arrays.asList("error"), heard);
    }

    /**
     * Only the three status callbacks are recorded. The ad ID marker is always null and the vendor
     * marker is always VUNGLE-, whichever initializer uses the listener.
     */
    private static SDKInitializeListener listener(List<String> heard) {
        return new SDKInitializeListener() {
            @Override
            public void onSDKIntiSuccess() {
                heard.add("success");
            }

            @Override
            public void onSDKInitializing() {
                heard.add("initializing");
            }

            @Override
            public void onSDKInitError(String reason) {
                heard.add("error");
            }

            @Override
            public String getSDKInitAdIDMaker() {
                return null;
            }

            @Override
            public String getSDKInitAdVendorMaker() {
                return "VUNGLE-";
            }
        };
    }
}
