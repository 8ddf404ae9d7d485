/*
 * Drives the platform-facing jobs of InternalInterfaceManager on Robolectric, mostly through one
 * launched game and partly with only an application set. The launch test starts the game once and
 * then runs its helper steps in a fixed order against the same facade instance, so state left by
 * one step, such as the rated flag or the fetched remote values, is still there for the next. Each
 * step triggers a facade call, idles the main looper or polls with GameHost.runUntil when the work
 * finishes later, and then checks the intent, dialog, toast, view or message the call produced.
 * The other two tests cover the CN decision and the key and position rules of the stored values
 * without a launch.
 */
package com.common.android.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.InnerWebViewActivity;
import com.zenbevio.game.GameHost;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Jobs 19, 21, 22, 24 and 28 to 31 as the launched game calls them (one launch), then the rules
 * of the CN check and the remote values.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSystemJobsTest {
    private Application app;
    private InternalInterfaceManager facade;
    private UnityPlayerActivity game;

    /**
     * Each test gets the Robolectric application afresh before touching files or settings.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Attaching the provider drops the file roots FileProvider cached for an earlier test's app.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".fileprovider").close();
    }

    /**
     * The store version property is cleared so a later test's update check does not see it, and
     * the game host is shut down so the next launch starts clean.
     */
    @After
    public void tearDown() {
        System.clearProperty("appupdate.store_version_code");
        GameHost.shutDown();
    }

    @Test
    public void systemJobsFromTheGame() throws Exception {
        game = Game.start(Game.sampleConfig()).get();
        facade = InternalInterfaceManager.getInstance();
        updateCheck();
        rateUsAndStorePage();
        openUrl();
        mail();
        installedApps();
        deviceAndAppInfo();
        remoteValues();
        toastAlertAndLoadingView();
    }

    /**
     * The two store codes differ by one, so they sit on either side of the boundary the check uses
     * and one gives an upgrade and the other none.
     */
    private void updateCheck() {
        System.setProperty("appupdate.store_version_code", "20220105");
        facade.checkAppVersion();
        // Idling the main looper runs the callbacks the check posted, so the message to the game
        // has been sent before it is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameHost.heard("OnNeedUpgradeVersion(true)"));
        System.setProperty("appupdate.store_version_code", "20220104");
        facade.checkAppVersion();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameHost.heard("OnNeedUpgradeVersion(false)"));
    }

    private void rateUsAndStorePage() {
        facade.rateUsInApp();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_dlg_title), ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
        facade.dissmissRateUs();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // go2MarketDetail and rateUs open the same store page, but only rateUs turns isRated from
        // false to true.
        facade.go2MarketDetail();
        assertEquals("market://details?id=" + app.getPackageName(), Game.started().getDataString());
        assertFalse(facade.isRated());
        facade.rateUs();
        assertEquals("market://details?id=" + app.getPackageName(), Game.started().getDataString());
        assertTrue(facade.isRated());
    }

    private void openUrl() {
        facade.openUrl("https://www.company.example/faq");
        Intent browser = Game.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.company.example/faq", browser.getDataString());

        // The in-app path starts InnerWebViewActivity and hands it the URL in the KEY_URL extra
        // instead of opening a VIEW intent.
        facade.openUrlInAPP(facade.getPrivacyUrl());
        Intent web = Game.started();
        assertEquals(InnerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.company.example/privacy-policy", web.getStringExtra("KEY_URL"));
    }

    private void mail() throws Exception {
        File shot = new File(app.getFilesDir(), "shot.png");
        // Three known bytes are written so the stream the mail intent carries can be read back and
        // compared byte for byte.
        Files.write(shot.toPath(), new byte[]{4, 5, 6});
        facade.sendEmailAndFilePic("My cake", "Look", shot.getPath());
        Intent chooser = Game.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My cake", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Opening EXTRA_STREAM through the content resolver checks that it is a readable URI for
        // the same file, which is why setUp reattaches the file provider.
        try (InputStream in = app.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(new byte[]{4, 5, 6}, in.readAllBytes());
        }
    }

    private void installedApps() {
        install("com.example.friend", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // A one-element array lets the lambda record the callback while staying effectively final.
        boolean[] collected = {false};
        facade.queryInstalledPackages(() -> collected[0] = true);
        // No idle happens before this assertion, so the query must call back before
        // queryInstalledPackages returns.
        assertTrue(collected[0]);
        assertTrue(facade.getPackages().contains("com.example.friend"));
        // The package installed with FLAG_SYSTEM is left out of the collected list, while the
        // plain one is kept.
        assertFalse(facade.getPackages().contains("com.example.system"));
        assertTrue(facade.checkAppInstalled("com.example.friend"));
        assertFalse(facade.checkAppInstalled("com.example.absent"));
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void deviceAndAppInfo() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
        // The expected megabytes come from the 512 available blocks, not the 600 free or 1000
        // total, times the shadow block size divided by 1024 * 1024.
        assertEquals(512 * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), facade.getFreeSpace());
        assertEquals("Unicorn Cooking", facade.getAppName());
        assertEquals("7.0", facade.getAppCurrentVersion());
        assertEquals(1f, facade.densityScale(), 0f);
        assertFalse(facade.isTablet());
        assertFalse(facade.isCN());
        assertEquals("US", facade.getCountryCode());
        // The icon path is filled in later, so it is polled for up to 3000 ms before its suffix is
        // checked.
        assertTrue(GameHost.runUntil(() -> !facade.getAppIconPath().isEmpty(), 3000));
        assertTrue(facade.getAppIconPath().endsWith("AppIcon/appicon.png"));
    }

    private void remoteValues() throws Exception {
        // Remote values arrive from a background fetch, so they get the longest wait, up to 8000
        // ms.
        assertTrue(GameHost.runUntil(() -> !facade.getCommonKeyValue().isEmpty(), 8000));
        assertEquals("{\"daily_bonus\":50}", facade.getCommonKeyValue());
        assertEquals("{\"faq\":\"https:\\/\\/www.company.example\\/faq\"}", facade.getMainAppDynamicUrls());
        // Position 0 of the remote subscription list gives false and position 1 gives true.
        assertFalse(facade.isRemoteDisableSubscription(0));
        assertTrue(facade.isRemoteDisableSubscription(1));
    }

    private void toastAlertAndLoadingView() {
        facade.makeToast("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        facade.popAlertDialog("Out of coins");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Out of coins", ((TextView) alert.findViewById(R.id.dialog_content)).getText());

        facade.showLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        // The loading view is looked up by the id -1001; findViewById returning null after closing
        // shows the view was taken out of the hierarchy, not just hidden.
        assertNotNull(game.findViewById(-1001));
        facade.closeLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.findViewById(-1001));
    }

    @Test
    public void cnIsCheckedOnlyWithItsFlagThenByTimeZoneOrCountry() {
        // Setting the application directly lets the facade reach a context without launching the
        // game.
        CustomActivityManager.getInstance().setApplication(app);
        InternalInterfaceManager facade = InternalInterfaceManager.getInstance();
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The default zone, locale and meta-data flag are process-wide, so the finally block
        // restores them even when an assertion fails.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
            assertFalse(facade.isCN());

            // The flag is put into the Bundle the facade reads, so the next isCN call sees it
            // without a relaunch.
            AppUtils.getApplicationMetaData(app).putString("Need_Real_CN_Check", "true");
            assertTrue(facade.isCN());
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
            assertFalse(facade.isCN());
            Locale.setDefault(Locale.CHINA);
            assertTrue(facade.isCN());
        } finally {
            AppUtils.getApplicationMetaData(app).remove("Need_Real_CN_Check");
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void remoteValuesPickTheirKeyByIndexAndSubscriptionByPosition() {
        CustomActivityManager.getInstance().setApplication(app);
        BaseInternalManager.APP_FILES_DIR = new File(app.getFilesDir(), "MkSDK");
        BaseInternalManager.saveLocalValueToFile("common_key", "base");
        BaseInternalManager.saveLocalValueToFile("common_key10", "tenth");
        InternalInterfaceManager facade = InternalInterfaceManager.getInstance();
        // Index 10 reads the common_key10 value; index 11 has nothing stored and falls back to
        // common_key, and index 0 also yields the base value.
        assertEquals("tenth", facade.getCommonKeyValueByIndex(10));
        assertEquals("base", facade.getCommonKeyValueByIndex(11));
        assertEquals("base", facade.getCommonKeyValueByIndex(0));

        // With no disable_subscription value stored, position 0 is false.
        assertFalse(facade.isRemoteDisableSubscription(0));
        BaseInternalManager.saveLocalValueToSP("disable_subscription", "1,0,1");
        // For the stored "1,0,1", position 3 past the end and position -1 both give false instead
        // of throwing.
        assertFalse(facade.isRemoteDisableSubscription(3));
        assertFalse(facade.isRemoteDisableSubscription(-1));
    }
}
