/*
 * Robolectric tests of two dialogs. The privacy dialog is checked for its agreement gate, its exit
 * button and its terms link; the network settings dialog is checked for retrying the network
 * check. setUp builds MkSDK on the test application and starts a plain activity, and tearDown
 * destroys MkSDK so that no state carries into the next test.
 */
package com.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.android.listener.AnalyticsListener;
import com.common.android.utils.MkSDK;
import com.common.android.utils.NetworkUtil;
import com.common.android.view.InnerWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy and no-network dialogs, built by InternalInterfaceManager and NetworkUtil from the
 * system resources.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {
    private Application app;
    private Activity activity;
    /**
     * Listener callbacks append to this list in the order they fire, and each test asserts that
     * exact order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new MkSDK.Builder(app).setApplication(app).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MkSDK.destroy();
    }

    /**
     * Reads the text of the dialog's child view with the given id, cast to TextView.
     */
    private static CharSequence text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void privacyDialogAgreesOnlyWhenTickedExitsAndOpensItsLinks() {
        InternalInterfaceManager.getInstance().showPrivacyDialog(v -> heard.add("exit"), v -> heard.add("agree"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome to Unicorn Cooking", text(dialog, R.id.dialog_title).toString());
        // Pressing OK before the box is ticked must leave the dialog open and record nothing; the
        // final heard list proves no extra agree.
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.check_agree_privacy)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());

        dialog.findViewById(R.id.dialog_term_of_use).performClick();
        // The terms link must start InnerWebViewActivity with the page URL in its KEY_URL extra.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(InnerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.company.example/terms-of-use", web.getStringExtra("KEY_URL"));

        // A second dialog is shown because agreeing dismissed the first one. Its Cancel button
        // fires the exit listener, which gives the order agree then exit.
        InternalInterfaceManager.getInstance().showPrivacyDialog(v -> heard.add("exit"), v -> heard.add("agree"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of("agree", "exit"), heard);
    }

    @Test
    public void networkSettingsDialogTriesTheNetworkAgainBehindTheLoadingOverlay() {
        // (the no-network dialog of the game's start and its Settings button: GameJobsTest)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkUtil network = NetworkUtil.getInstance();
        network.setAllowedToShowLoadingView(true);
        network.setNetworkListener(new AnalyticsListener.NetworkListener() {
            @Override
            public void onPreCheck(NetworkUtil networkUtil) {
                heard.add("pre-check");
            }

            @Override
            public void onPostCheck(NetworkUtil networkUtil, boolean isNetworkAvailable) {
            }
        });
        network.showSettingDlg();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work that the button posted, so the callback and the
        // view exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pre-check"), heard);
        // A view with id -999 must now be in the activity. onPostCheck records nothing, so heard
        // holds only the pre-check.
        assertNotNull(activity.findViewById(-999));
    }
}
