/*
 * Checks device-facing helpers in a Robolectric app: the mail and share intents, the in-app web
 * view, the loading overlays, the network alert and the rate dialog. Each test gets a fresh
 * activity and a SystemFunction built from the application and the number 32. tearDown destroys
 * SystemFunction, RemoteAdsConfig and CustomActivityManager after every test.
 */
package com.common.android.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.android.R;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.InnerWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

import loading.RemoteAdsConfig;
import share.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {
    private Application app;
    private Activity activity;
    private SystemFunction system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can host overlays and
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attaching the provider drops the file roots FileProvider cached for an earlier test's app.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".fileprovider").close();
        system = SystemFunction.getInstance(app, 32);
    }

    @After
    public void tearDown() {
        SystemFunction.destroy();
        RemoteAdsConfig.destroy();
        CustomActivityManager.destroy();
    }

    private byte[] read(Uri uri) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void mailGoesWithoutAnAttachmentWhenThePictureCannotBeRead() {
        // (a readable picture rides along: the facade's GameSystemJobsTest)
        system.sendEmailAndAssetPic("Hi", "Look", "missing.png");
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // missing.png cannot be read, so no EXTRA_STREAM is attached, yet the mail is still
        // offered.
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareStartsTheChooserForResult161WithTheBytes() throws Exception {
        // Two bytes with an empty name; the test expects them back through a content Uri.
        ShareHelper.getInstance(activity).shareVideoTo(0, new byte[]{7, 8}, "", "Share");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 161.
        assertEquals(161, started.requestCode);
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", share.getType());
        // Reading the Uri through the content resolver must return the same two bytes, served
        // through the provider attached in setUp.
        assertArrayEquals(new byte[]{7, 8}, read(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void webViewScreenLoadsItsUrl() {
        Activity web = Robolectric.buildActivity(InnerWebViewActivity.class,
                new Intent().putExtra("KEY_URL", "https://www.company.example/privacy-policy")).setup().get();
        // The web view is expected to be the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.company.example/privacy-policy", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void loadingOverlayShowsAndGoes() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        system.showLoadingView();
        // The overlay sits in the content frame under view id -1001, and closing it removes that
        // view.
        assertNotNull(content.findViewById(-1001));
        system.closeLoadingView();
        assertNull(content.findViewById(-1001));

        // RemoteAdsConfig's own loading view must go when the config is destroyed, which leaves
        // the content frame with no children.
        RemoteAdsConfig.getInstance().showLoading(activity, -999, 0);
        RemoteAdsConfig.destroy();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void networkAlertInflatesAndOpensSettings() {
        system.showNetworkAlertDlg();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both texts come from string resources, set in the dialog's own title and content views.
        assertEquals(app.getString(R.string.network_dlg_title2), ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
        assertEquals(app.getString(R.string.network_dlg_msg1), ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens wireless settings and dismisses the dialog.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsOpensTheStorePageOnceAndIsNotAskedAgain() {
        system.showRateUsDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is the market URI for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // The click marks the app as rated.
        assertTrue(system.isRated());

        system.showRateUsDialog();
        // A second call shows no new dialog, so the latest dialog is still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
