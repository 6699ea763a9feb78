/*
 * Starts MainActivity under Robolectric and drives it through the settings screens, checking where
 * each button leads. setUp calls MainActivityTest.helpSeen() before the activity is built, so
 * whatever it arranges is in place when setup() runs the activity's lifecycle. tearDown clears the
 * Settings instance after each test. One test walks the in-app purchase screen and back; the other
 * opens help from the info screen and sends feedback from the form.
 */
package com.jalreza.android.schedule.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.views.FeedbackFormView;
import com.jalreza.android.schedule.views.HelpDialog;
import com.jalreza.android.schedule.views.TasksView;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The settings' info, help and feedback screens and the in-app purchases, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivityTest.helpSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    /**
     * Every click goes through here, so anything the click posts to the main looper has run before
     * the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theProductsAreListedUnpaidAndAPurchaseIsRefused() {
        // Tab 4 is expected to open the purchase screen; the looper is idled first so that any
        // switch the handler posts has finished before the type check.
        activity.getCurrentView().handleTabBtn(4);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentView() instanceof SettingsInAppView);
        assertTrue(activity.findViewById(R.id.btnInappProUpgrade).isShown());

        // With nothing bought, restore must show exactly this toast, and clicking both purchase
        // buttons must store neither flag.
        click(R.id.btnRestorePurchases);
        assertEquals("Nothing to restore", ShadowToast.getTextOfLatestToast());
        click(R.id.btnInappProUpgrade);
        click(R.id.btnInappAdFree);
        Settings settings = Settings.getInstance(activity);
        assertNull(settings.getObject("UPGRADED_TO_PRO"));
        assertNull(settings.getObject("ENABLED_AD_FREE"));

        activity.onBackPressed();
        assertTrue(activity.getCurrentView() instanceof TasksView);
    }

    @Test
    public void theInfoScreenShowsTheHelpAndSendsFeedback() {
        // Menu item 7 is opened with the settings view's savedState, so saveState() has to run
        // first to fill it.
        activity.findViewById(R.id.naviPanelSettings).performClick();
        activity.getCurrentView().saveState();
        activity.handleMenuItemSelection(7, activity.getCurrentView().savedState);
        assertTrue(activity.getCurrentView() instanceof SettingsInfoView);

        click(R.id.btnSettingsInfoHelp);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog);
        assertTrue(help.isShowing());
        help.dismiss();

        // An empty message must raise a dialog and start no activity; the message is typed only
        // after that dialog is dismissed.
        click(R.id.btnSettingsInfoFeedback);
        assertTrue(activity.getCurrentView() instanceof FeedbackFormView);
        click(R.id.btnFeedbackSend);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.etFeedbackMessage)).setText("Works well");
        click(R.id.btnFeedbackSend);
        // The started intent is a chooser, so the mail intent, its SENDTO action and the typed
        // text are read from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Works well", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
