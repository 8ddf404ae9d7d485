/*
 * Helpers shared by the mediation tests. startNetworksAfresh clears the SDK start flags, maps,
 * lists and singletons through reflection, and startGame calls it first and then registers Game as
 * the launcher activity so CustomActivityManager takes it as the main activity. unit builds an
 * adapter from an AdUnitConfig and initializes it with an Events recorder, usually after
 * startGame. await idles the main looper until a condition holds and throws with a state
 * description on timeout, and admob and Events record callbacks as strings in the order they
 * arrive.
 */
package com.common.android.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.callback.MkAdAdapterCallback;
import com.common.android.mkadcolonyadapter.MkAdcolonyAdManagerHolder;
import com.common.android.mkadcolonyadapter.MkAdcolonyAdSdkInitializer;
import com.common.android.mkamazonplugin.MkAmazonSdkInitializer;
import com.common.android.mkapplovinadapter.MkApplovinAdSdkInitializer;
import com.common.android.mkfanadapter.MkFanAdSdkInitializer;
import com.common.android.mkfyberplugin.MkFyberSdkInitializer;
import com.common.android.mkironsourceadapter.MkIronSourceAdManagerHolder;
import com.common.android.mkironsourceadapter.MkIronSourceSDKInitializer;
import com.common.android.mkmintegralplugin.MBridgeSDKManager;
import com.common.android.mkmintegralplugin.MkMintegralSdkInitializer;
import com.common.android.mkunityadsadapter.UnityAdManagerHolder;
import com.common.android.mkunityadsadapter.UnityAdSdkInitializer;
import com.common.android.mkvungleplugin.MkVungleSdkInitializer;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;
import com.vungle.ads.VungleAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What the mediation tests share: the game screen as main activity, the network units made as
 * the ad formats make them (class from the manifest meta-data of the vendor prefix), and fresh
 * initializers (their state is static and outlives a test).
 */
public final class AdNetworks {
    /**
     * Each class here must declare a static boolean sdkInited and a public static destory method,
     * or startNetworksAfresh fails with a reflection exception.
     */
    static final Class<?>[] INITIALIZERS = {MkApplovinAdSdkInitializer.class, MkIronSourceSDKInitializer.class,
            MkAdcolonyAdSdkInitializer.class, UnityAdSdkInitializer.class, MkVungleSdkInitializer.class,
            MkFanAdSdkInitializer.class, MkFyberSdkInitializer.class, MkMintegralSdkInitializer.class,
            MkAmazonSdkInitializer.class};
    /** The older adapters' SDK holders, which start their SDK on their own. */
    static final Class<?>[] HOLDERS = {MkIronSourceAdManagerHolder.class, MkAdcolonyAdManagerHolder.class,
            UnityAdManagerHolder.class};
    /** The networks' stand-ins (stubs/), whose SDK state is static too. */
    static final Class<?>[] STAND_INS = {AppLovinSdk.class, MaxRewardedAd.class, IronSource.class, AdColony.class,
            UnityAds.class, VungleAds.class, AudienceNetworkAds.class, InneractiveAdManager.class, AdRegistration.class};

    /**
     * Empty activity that startGame registers with a MAIN/LAUNCHER filter.
     */
    public static class Game extends Activity {
    }

    /**
     * The networks' SDK start is process-wide state (the initializers', holders' and stand-ins' statics):
     * this starts them afresh, as a new process would.
     */
    public static void startNetworksAfresh() throws Exception {
        for (Class<?> initializer : INITIALIZERS) {
            // The flag is cleared before destory is called, and destory is invoked with a null
            // receiver because it is static.
            staticField(initializer, "sdkInited").setBoolean(null, false);
            initializer.getMethod("destory").invoke(null);
        }
        for (Class<?> holder : HOLDERS) {
            // Holders only get their flag cleared, since no destory call is made for them.
            staticField(holder, "sdkInited").setBoolean(null, false);
        }
        // Clears the recorded statuses and the waiting listeners, so no listener from an earlier
        // test is called back.
        MkAdSdkInitializer.initializationStatus.clear();
        ((Map<?, ?>) staticField(MkAdSdkInitializer.class, "sdkInitializeListeners").get(null)).clear();
        // A null singleton means the next use of the manager builds a new one.
        staticField(MBridgeSDKManager.class, "instance").set(null, null);
        for (Class<?> standIn : STAND_INS) {
            // Every static field is handled by its value: maps and collections are emptied in
            // place, which works even when the field is final, other non-final fields become false
            // for boolean and null for anything else, and final non-collection fields are left as
            // they are.
            for (Field field : standIn.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
        // Unity's initialization state lives in SdkProperties rather than in the fields above, so
        // it is reset explicitly.
        SdkProperties.setCurrentInitializationState(SdkProperties.InitializationState.NOT_INITIALIZED);
    }

    static Activity startGame() throws Exception {
        startNetworksAfresh();

        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Removes any activity registered under that name from the package manager, so that it is
        // not taken for the main activity.
        packageManager.removeActivity(new ComponentName(app, "com.zenbevio.game.UnityPlayerActivity"));
        ComponentName game = new ComponentName(app, Game.class);
        packageManager.addActivityIfNotPresent(game);
        // A MAIN action with the LAUNCHER category marks Game as the launcher activity.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, launcher);
        // The manager is destroyed first so that the new instance scans the activities as they are
        // registered now.
        CustomActivityManager.destroy();
        CustomActivityManager.getInstance().filterAllInAppActivities(app);
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Game.class).setup().get();
        // Fails early if Game was not recognized, since the later tests rely on it as the main
        // activity.
        assertTrue(CustomActivityManager.getInstance().isMainActivity(activity));
        return activity;
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, and setAccessible opens
     * private ones.
     */
    static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** An initializer holding its start for the mediation monitor. */
    static boolean holding(Class<?> initializer) {
        try {
            // A reflection failure becomes an AssertionError, so callers need no checked
            // exception.
            return staticField(initializer, "sdkInited").getBoolean(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MkAdAdapter unit(String prefix, String appId, String adUnit, String slot, boolean fullScreen,
                            boolean reward, Events events) throws Exception {
        // The vendor prefix is a manifest meta-data key whose value is the adapter class name, and
        // newInstance needs a public no-argument constructor.
        String className = AppUtils.getStringMetaData(RuntimeEnvironment.getApplication(), prefix);
        return unit((MkAdAdapter) Class.forName(className).newInstance(), prefix, appId, adUnit, slot, fullScreen, reward, events);
    }

    /** A unit of a class given, such as an older adapter that no meta-data names. */
    static MkAdAdapter unit(MkAdAdapter unit, String prefix, String appId, String adUnit, String slot, boolean fullScreen,
                            boolean reward, Events events) {
        AdUnitConfig config = new AdUnitConfig();
        config.setAdUnit(adUnit);
        config.setAdVendorName(prefix);
        config.setIsFullScreenAd(fullScreen);
        config.setIsRewardAd(reward);
        config.setAppId(appId);
        config.setAdSlot(slot);
        // Init receives the config and the events recorder, which becomes the unit's callback to
        // its owner.
        unit.init(config, events);
        return unit;
    }

    static void await(String what, BooleanSupplier done, long millis) throws InterruptedException {
        // The timeout message then carries no extra state.
        await(what, done, millis, () -> "");
    }

    static void await(String what, BooleanSupplier done, long millis, Supplier<String> state) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Unlike the loop in the promo test, this throws on timeout, and it appends state.get() so
        // the failure shows what had happened so far.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out waiting for " + what + " " + state.get());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** AdMob's side of a custom event: what it hears, in order. */
    public static MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> admob(List<String> heard) {
        // onSuccess records "success" and returns a show callback that records each event, e.g.
        // success, opened, reward:coins x5, closed.
        return new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
            @Override
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                heard.add("success");
                return new MediationRewardedAdCallback() {
                    @Override
                    public void onAdOpened() {
                        heard.add("opened");
                    }

                    @Override
                    public void onAdFailedToShow(AdError adError) {
                        // Includes the error code, e.g. "show failed:3".
                        heard.add("show failed:" + adError.getCode());
                    }

                    @Override
                    public void reportAdClicked() {
                        heard.add("clicked");
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        heard.add("reward:" + item.getType() + " x" + item.getAmount());
                    }

                    @Override
                    public void onAdClosed() {
                        heard.add("closed");
                    }
                };
            }

            @Override
            public void onFailure(AdError adError) {
                // Load failures carry the code, e.g. "failure:101".
                heard.add("failure:" + adError.getCode());
            }
        };
    }

    /** The events a unit reports to its owner, in order. */
    static class Events implements MkAdAdapterCallback {
        /**
         * Lets callbacks add entries while an await loop reads the list.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public String toString() {
            return list.toString();
        }

        /**
         * True after a load or any failure, while "before" alone does not count as an answer.
         */
        boolean answered() {
            return list.contains("loaded") || list.stream().anyMatch(e -> e.startsWith("failed"));
        }

        @Override
        public void onAdapterAdBeforeToLoad() {
            list.add("before");
        }

        @Override
        public void onAdapterAdLoaded() {
            list.add("loaded");
        }

        @Override
        public void onAdapterAdFailedToLoad(String error) {
            // The error text is dropped, so every load failure is recorded simply as "failed".
            list.add("failed");
        }

        @Override
        public void onAdapterAdOpened() {
            list.add("opened");
        }

        @Override
        public void onAdapterAdClicked() {
            list.add("clicked");
        }

        @Override
        public void onAdapterAdClosed(AdCloseType closeType) {
            // Records the close type, e.g. "closed:COMPLETED".
            list.add("closed:" + closeType);
        }
    }
}
