/*
 * Drives the settings screen's services and backup panels inside a MainActivity run by
 * Robolectric, clicking the real views and then checking the Settings store, the credential store,
 * toasts, dialogs and the content provider. Every network test opens a local server in
 * try-with-resources, so the server is closed even when an assertion fails. Setup builds a fresh
 * activity and reports a connected Wi-Fi network. Teardown clears settings and stored credentials,
 * so each test starts from the same signed-out state. The two backup tests share one
 * back-up-and-restore routine and differ only in the service picked and how its sign-in finishes.
 */
package com.jalreza.android.schedule.views.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.data.SharedPreferencesCredentialStore;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.PlannerContract;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.service.CalendarSynchronizer;
import com.jalreza.android.schedule.service.CloudSyncJobsTest;
import com.jalreza.android.schedule.service.GoogleDriveHelper;
import com.jalreza.android.schedulelib.R;

import localservers.CalendarApiServer;
import localservers.CloudSyncServer;
import localservers.DriveServer;
import localservers.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import static com.jalreza.android.schedule.service.CloudSyncJobsTest.waitFor;

/**
 * The services tab from the app's start, through its own buttons: Google Calendar is linked and a
 * calendar picked; the database is backed up to Dropbox and to Google Drive and restored; cloud
 * sync stays behind its purchase, and behind it signs up, signs in and syncs both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServicesViewTest {

    /**
     * Kept beside the activity so a test can pause and resume it, as when returning from a
     * service's sign-in.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // These resets come before buildActivity, so they are in place when the activity's
        // creation runs inside setup().
        MainActivityTest.helpSeen();
        CalendarSynchronizer.clearInstance();
        GoogleDriveHelper.clearInstance();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected Wi-Fi network, so code that checks
        // connectivity before a request goes ahead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
        // The credential store is static and outlives the test: the next one starts signed out.
        SharedPreferencesCredentialStore.getInstance(activity).clearCredentials();
    }

    /**
     * performClick runs the listener synchronously, and idling the main looper then runs whatever
     * it posted, so the next step sees the panel or state that the click produced.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out as the screen's next layout pass does. */
    private static ListView layOut(ListView list) {
        // A ListView adds row views only when it is laid out, so getChildAt finds a row only after
        // this measure and layout at a fixed 480 by 800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void linksGoogleCalendarAndPicksACalendar() throws Exception {
        try (CalendarApiServer server = new CalendarApiServer()) {
            click(R.id.naviPanelSettings);
            click(R.id.btnSettingsMainSync);
            click(R.id.tbSettingsServicesGoogle);
            // The account name arrives after an asynchronous sign-in, so the test polls until the
            // label has text.
            waitFor(() -> text(R.id.tvSettingsSyncAccount).length() > 0);
            String account = text(R.id.tvSettingsSyncAccount);
            assertEquals(Settings.getInstance(activity).getObject("SETTINGS_SERVICES_SYNC_GCAL_LOGIN"), account);

            String token = SharedPreferencesCredentialStore.getInstance(activity).read().accessToken;
            // Registers the calendar under the token just read, so a calendar-list request made
            // with that token returns it.
            server.addCalendar(token, "team@group.calendar.local", "Team", "writer");
            click(R.id.btnSettingsSyncCalendar);
            ListView list = (ListView) activity.findViewById(R.id.listViewCategory);
            waitFor(() -> list.getAdapter() != null);
            // The added calendar is the second of the two rows, which is why the rows below are
            // taken at index 1.
            assertEquals(2, list.getAdapter().getCount());

            // Ticking the row's checkbox is expected to add the calendar id to the
            // "secondary_calendars" set read next.
            layOut(list).getChildAt(1).findViewById(R.id.cbSyncCalendarsListItem).performClick();
            @SuppressWarnings("unchecked")
            Set<String> picked = (Set<String>) Settings.getInstance(activity).getObject("secondary_calendars");
            assertTrue(picked.contains("team@group.calendar.local"));

            // The row's tap makes the calendar the primary one; the list is laid out again after it.
            layOut(list).getChildAt(1).findViewById(R.id.rlSyncCalendarsListItem).performClick();
            // Runs the work the row tap posted before the list is laid out again.
            ShadowLooper.idleMainLooper();
            // A second layout makes the list rebuild its rows from the changed data, so the row
            // label read below reflects the new primary calendar.
            layOut(list);
            assertEquals("team@group.calendar.local",
                    Settings.getInstance(activity).getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID"));
            assertEquals("Team", text(R.id.tvSettingsSyncPrimaryCal));
            assertEquals("Team", ((TextView) list.getChildAt(1).findViewById(R.id.tvSyncCalendarsListItem)).getText().toString());
        }
    }

    @Test
    public void aCalendarListTheServerRefusesLeavesTheAccountButtonWorking() throws Exception {
        try (CalendarApiServer server = new CalendarApiServer()) {
            click(R.id.naviPanelSettings);
            click(R.id.btnSettingsMainSync);
            click(R.id.tbSettingsServicesGoogle);
            waitFor(() -> text(R.id.tvSettingsSyncAccount).length() > 0);
            // Expires the stored token on the server, so the calendar-list request that follows is
            // refused.
            server.expire(SharedPreferencesCredentialStore.getInstance(activity).read().accessToken);
            click(R.id.btnSettingsSyncCalendar);
            // The progress indicator going away shows that the refused request finished and its
            // failure was handled.
            waitFor(() -> !activity.isGlobalProgressVisible());
            // Signs in again with the account button.
            click(R.id.btnSettingsSyncAccount);
            waitFor(() -> text(R.id.tvSettingsSyncAccount).length() > 0);
            // The label is checked against the stored login, so a sign-in that failed to save the
            // login would not pass.
            assertEquals(Settings.getInstance(activity).getObject("SETTINGS_SERVICES_SYNC_GCAL_LOGIN"), text(R.id.tvSettingsSyncAccount));
        }
    }

    @Test
    public void cloudSyncStaysOffUntilItIsBought() {
        click(R.id.naviPanelSettings);
        click(R.id.btnSettingsMainSync);
        // No purchase has been made, so this tap must not turn cloud sync on.
        click(R.id.tbSettingsServicesCloudSync);
        // The toggle stays unchecked, the panel stays hidden and the latest dialog carries the
        // upgrade prompt.
        assertFalse(((ToggleButton) activity.findViewById(R.id.tbSettingsServicesCloudSync)).isChecked());
        assertFalse(activity.findViewById(R.id.llSettingsServicesCloudSync).isShown());
        assertEquals(activity.getString(R.string.inapp_upgrade_prompt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens the backup panel and picks the service in its list, which signs in to it. */
    private void chooseBackupService(int position) {
        click(R.id.naviPanelSettings);
        click(R.id.btnSettingsMainBackup);
        ((Spinner) activity.findViewById(R.id.icssSettingsBackupService)).setSelection(position);
        // Selection is handled through posted work, so the looper is drained before the panel is
        // used.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cloudSyncSignsUpSignsInAndSyncsBothWaysFromItsPanel() throws Exception {
        try (CloudSyncServer server = new CloudSyncServer()) {
            // Prepares the device before the panel opens; the task saved below takes the first of
            // its categories.
            CloudSyncJobsTest.deviceWithACategory(activity);
            click(R.id.naviPanelSettings);
            click(R.id.btnSettingsMainSync);
            // The switch asks for the purchase (above); the test begins behind it, in the panel it opens.
            ((SettingsServicesView) activity.getCurrentView()).setupState(SettingsServicesView.STATE_SERVICES_CLOUD);
            click(R.id.btnSettingsCloudSyncBottom);
            ((EditText) activity.findViewById(R.id.etSettingsCloudSyncEmail)).setText("ann@example");
            ((EditText) activity.findViewById(R.id.etSettingsCloudSyncPassword)).setText("secret");
            // The address has no dot after the "@", so this press shows the Invalid_email toast
            // and nothing is sent.
            click(R.id.btnSettingsCloudSyncRed);
            assertEquals(activity.getString(R.string.Invalid_email), ShadowToast.getTextOfLatestToast());

            ((EditText) activity.findViewById(R.id.etSettingsCloudSyncEmail)).setText("ann@example.org");
            click(R.id.btnSettingsCloudSyncRed);
            // The toast count tracks server replies: the validation toast was the first, so 2
            // marks the reply to this press and 3 the reply to the next.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            click(R.id.btnSettingsCloudSyncRed);
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            // The account label shows the address only after the sign-in reply.
            assertEquals("ann@example.org", text(R.id.tvSettingsServicesCloudSyncAccount));

            Task task = new Task();
            task.event.title = "Quarterly report";
            // 24L keeps the product a long: the start is 86,400,000 ms from now, and the end adds
            // 3,600,000 ms, one hour.
            task.event.plannedStartDate = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
            task.event.plannedEndDate = task.event.plannedStartDate + 60 * 60 * 1000;
            task.category = ProviderHelper.getCategories(activity).get(0);
            ProviderHelper.saveTask(activity, task, false);
            // Forcing a sync uploads the saved task, and its completion is the fourth toast.
            click(R.id.btnSettingsServicesCloudSyncForce);
            waitFor(() -> ShadowToast.shownToastCount() == 4);
            assertEquals("Synchronization has been successfully completed.", ShadowToast.getTextOfLatestToast());
            // The server now holds one event head for the account, the task just uploaded.
            assertEquals(1, server.headCount("ann@example.org"));

            // As a second install of the account: no local tasks, then a sync.
            activity.getContentResolver().delete(PlannerContract.Events.CONTENT_URI, null, null);
            // Events and their heads are both deleted, so nothing of the task remains locally.
            activity.getContentResolver().delete(PlannerContract.EventHeads.CONTENT_URI, null, null);
            // Cleared together with the tables, as a new install would have neither.
            Settings.getInstance(activity).dict.remove("CLOUD_SYNC_LAST_UPDATE");
            click(R.id.btnSettingsServicesCloudSyncForce);
            waitFor(() -> ShadowToast.shownToastCount() == 5);
            long now = System.currentTimeMillis();
            // The window runs from now to now + 172,800,000 ms, two days, which covers the task
            // that starts one day ahead.
            ArrayList<Task> synced = ProviderHelper.readTasks(activity,
                    ProviderHelper.getCursorForEventsWithFullInfo(activity, 0, now, now + 2 * 24L * 60 * 60 * 1000));
            assertEquals(1, synced.size());
            assertEquals("Quarterly report", synced.get(0).event.title);
        }
    }

    /**
     * Backs the database up with the panel's button, deletes its task, restores it with the other
     * button and finds the task on the tasks screen, with no restart.
     */
    private void backUpAndRestore() throws Exception {
        Task task = new Task();
        task.event.title = "Quarterly report";
        task.event.plannedStartDate = System.currentTimeMillis();
        // One minute long and starting now, so it falls in the range the tasks screen lists.
        task.event.plannedEndDate = task.event.plannedStartDate + 60 * 1000;
        task.category = ProviderHelper.getCategories(activity).get(0);
        ProviderHelper.saveTask(activity, task, false);
        // The file is read after the task is saved, so the snapshot already holds the task that
        // the restore must bring back.
        File database = activity.getDatabasePath("schedule_planner.db");
        byte[] saved = Files.readAllBytes(database.toPath());
        click(R.id.btnSettingsServicesBackup);
        // The upload's result is the first toast; the restore's result will be the second.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.dropbox_upload_success), ShadowToast.getTextOfLatestToast());

        // Deleting the events changes the local data, so the byte comparison after the restore
        // shows the backup was really written back.
        activity.getContentResolver().delete(PlannerContract.Events.CONTENT_URI, null, null);
        // Remembers the upload's dialog, so the wait below can tell when a new dialog, the restore
        // confirmation, replaces it.
        AlertDialog uploadProgress = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.btnSettingsServicesRestore);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != uploadProgress);
        // Confirming the dialog starts the download and the overwrite of the database file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.dropbox_download_success), ShadowToast.getTextOfLatestToast());
        // The restored file must match the snapshot byte for byte.
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
        // The tasks screen must list the restored task from the replaced file without the activity
        // restarting.
        click(R.id.naviPanelTasks);
        ListView tasks = (ListView) activity.findViewById(R.id.lvTasks);
        assertEquals(1, tasks.getAdapter().getCount());
        assertEquals("Quarterly report", ((Task) tasks.getAdapter().getItem(0)).event.title);
    }

    /**
     * Swaps in the spinner shadow below, so the panel's selection listener runs at layout time as
     * it does on a device.
     */
    @Test
    @Config(shadows = ShadowSpinnerAsOnADevice.class)
    public void backsUpToDropboxAndRestoresFromTheBackupPanel() throws Exception {
        try (DropboxServer dropbox = new DropboxServer()) {
            // Position 0 in the service list is Dropbox.
            chooseBackupService(0);
            // Back in the app from the Dropbox sign-in.
            controller.pause().resume();
            Settings settings = Settings.getInstance(activity);
            // The account name is stored asynchronously after the resume, so the test polls for
            // the key.
            waitFor(() -> settings.containsKey("DROPBOX_ACCOUNT_NAME"));
            assertEquals("Local Dropbox user", settings.getObject("DROPBOX_ACCOUNT_NAME"));
            backUpAndRestore();
        }
    }

    @Test
    @Config(shadows = ShadowSpinnerAsOnADevice.class)
    public void backsUpToGoogleDriveAndRestoresFromTheBackupPanel() throws Exception {
        try (DriveServer drive = new DriveServer()) {
            // Position 1 in the service list is Google Drive, whose sign-in ends inside the app
            // with no pause and resume.
            chooseBackupService(1);
            // The account label fills in after the asynchronous sign-in completes.
            waitFor(() -> text(R.id.tvSettingsDBAccount).length() > 0);
            assertEquals("Local Drive user", text(R.id.tvSettingsDBAccount));

            backUpAndRestore();
        }
    }

    /**
     * Lets AbsSpinner's own code run: on a device setSelection reaches the listener at the next
     * layout, while Robolectric's shadow calls it at once, before the panel has its views.
     */
    @Implements(AbsSpinner.class)
    public static class ShadowSpinnerAsOnADevice extends ShadowAdapterView<SpinnerAdapter> {
    }
}
