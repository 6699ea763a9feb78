/*
 * Robolectric tests of the backup jobs against loopback DropboxServer and DriveServer, which setUp
 * starts and tearDown closes. setUp also resets the Settings and GoogleDriveHelper singletons and
 * saves a category so the database file exists. Dropbox tests first sign in through dropboxSignIn,
 * which stores the token pair that the upload and the automatic backup read. Drive tests show
 * GoogleAuthDialog first. The uploads and downloads finish off the test thread, so results are
 * polled with CloudSyncJobsTest.waitFor and read from Toasts and from the DROPBOX_LAST_DATE and
 * DRIVE_LAST_DATE settings keys.
 */
package com.jalreza.android.schedule.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.jalreza.android.schedule.GoogleAuthDialog;
import com.jalreza.android.schedule.alarmservice.AutoBackupReceiver;
import com.jalreza.android.schedule.alarmservice.AutoBackupService;
import com.jalreza.android.schedule.alarmservice.DPService;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import localservers.DriveServer;
import localservers.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The rules under the backup (the tab's backup and restore are in SettingsServicesViewTest): an
 * expired Dropbox token, and the scheduled automatic backup, with and without the database file.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    private Activity activity;
    private File database;
    private DropboxServer dropbox;
    private DriveServer drive;

    @Before
    public void setUp() throws Exception {
        // Both are per-process singletons; clearing them keeps one test's settings and Drive
        // sign-in from carrying over into the next test.
        Settings.clearInstance();
        GoogleDriveHelper.clearInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Category work = new Category();
        work.title = "Work";
        work.color = "#1E88E5";
        // Saving a category writes to the database, so the path taken on the next line names a
        // real file to upload and restore.
        ProviderHelper.saveCategory(activity, work);
        database = activity.getDatabasePath("schedule_planner.db");
        dropbox = new DropboxServer();
        drive = new DriveServer();
    }

    @After
    public void tearDown() {
        dropbox.close();
        drive.close();
    }

    /** Signs in to Dropbox as the services screen does, and keeps the token pair. */
    private DropboxAPI<AndroidAuthSession> dropboxSignIn() {
        DropBoxAuthSession session = new DropBoxAuthSession(activity);
        DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(session.buildSession());
        session.setDBApi(api);
        session.startSession();
        // The sign-in must already count as successful here; finishAuthentication is what yields
        // the token pair stored below.
        assertTrue(api.getSession().authenticationSuccessful());
        api.getSession().finishAuthentication();
        TokenPair tokens = api.getSession().getAccessTokenPair();
        // The stored keys are what the auto-backup service uses later, since that test passes it
        // no api object.
        session.storeKeys(tokens.key, tokens.secret);
        return api;
    }

    /**
     * waitFor gives up after about five seconds without throwing, so a count never reached fails
     * at the assertion that follows.
     */
    private void waitForToast(int count) throws InterruptedException {
        CloudSyncJobsTest.waitFor(() -> ShadowToast.shownToastCount() >= count);
    }

    @Test
    public void anExpiredDropboxTokenAsksToSignInAgain() throws Exception {
        DropboxAPI<AndroidAuthSession> api = dropboxSignIn();
        // The server now refuses this key while the client still holds it, so the upload fails
        // only on authorization.
        dropbox.expire(api.getSession().getAccessTokenPair().key);
        new UploadData(activity, api, "/Data/", database.getPath(), false, new TextView(activity)).execute();
        waitForToast(1);
        assertEquals(activity.getString(R.string.dropbox_auth_error), ShadowToast.getTextOfLatestToast());
        // No DROPBOX_LAST_DATE key shows that the failed upload recorded no backup time.
        assertFalse(Settings.getInstance(activity).containsKey("DROPBOX_LAST_DATE"));
    }

    @Test
    public void theScheduledAutoBackupUploadsTheDatabase() throws Exception {
        dropboxSignIn();
        Settings settings = Settings.getInstance(activity);
        // Service 0 is the one whose completion writes DROPBOX_LAST_DATE, and 1 writes
        // DRIVE_LAST_DATE, as the other Drive test shows. settings_backup_auto set to 1 is the
        // auto-backup switch.
        settings.dict.put("settings_backup_service", 0);
        settings.dict.put("settings_backup_auto", 1);
        settings.save();

        // Creating DPService sets its alarms. The loop keeps the last alarm whose saved intent
        // targets AutoBackupReceiver; it stays null if none does.
        Robolectric.buildService(DPService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm backup = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AutoBackupReceiver.class.getName())) {
                backup = alarm;
            }
        }
        assertNotNull(backup);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, backup.getIntervalMs());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected before the receiver runs. It gets the alarm's own saved
        // intent, just as a fired alarm would deliver it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new AutoBackupReceiver().onReceive(activity, shadowOf(backup.operation).getSavedIntent());
        // getNextStartedService takes the service start off the queue, and its intent is used to
        // build the service below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoBackupService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(AutoBackupService.class, started).create();
        // The service's upload runs in the background, so the test waits for the date key that
        // marks its end. The assertion after it tells a success apart from a timeout.
        CloudSyncJobsTest.waitFor(() -> Settings.getInstance(activity).containsKey("DROPBOX_LAST_DATE"));
        assertTrue(Settings.getInstance(activity).containsKey("DROPBOX_LAST_DATE"));
    }

    @Test
    public void anAutoBackupWithoutTheDatabaseFileStoresNothing() throws Exception {
        new GoogleAuthDialog(activity, "https://www.googleapis.com/auth/drive").show();
        Settings settings = Settings.getInstance(activity);
        settings.dict.put("settings_backup_service", 1);
        settings.save();
        // With the database file deleted, the service has nothing to upload.
        activity.deleteDatabase("schedule_planner.db");
        Robolectric.buildService(AutoBackupService.class).create();
        // A condition that is never true makes waitFor run all 500 rounds, about five seconds, so
        // the service has had every chance to store something before the assertions.
        CloudSyncJobsTest.waitFor(() -> false);
        assertFalse(Settings.getInstance(activity).containsKey("DRIVE_LAST_DATE"));
        // search returning false means Drive holds no backup file either.
        assertFalse(GoogleDriveHelper.getInstance(activity).search());
    }

    @Test
    public void aDriveRestoreCutOffMidwayLeavesTheDatabaseWhole() throws Exception {
        new GoogleAuthDialog(activity, "https://www.googleapis.com/auth/drive").show();
        // The upload's Toast is awaited so that the restore's failure Toast is the second one. The
        // database bytes are read only after the upload.
        GoogleDriveHelper.getInstance(activity).upload(database, new TextView(activity));
        waitForToast(1);
        byte[] saved = Files.readAllBytes(database.toPath());
        // Announces the whole database, sends half of it and drops the connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Request lines are read up to the blank line that ends the headers, so the
                    // reply is written only after the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // The chunk size announces the whole file, only half of it is written, and
                    // closing the socket then ends the body in mid-chunk. For an 8192-byte file
                    // this is chunk size 2000 followed by 4096 bytes, so the client sees a broken
                    // stream rather than a short, complete body.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(saved.length) + "\r\n").getBytes());
                    out.write(saved, 0, saved.length / 2);
                } catch (IOException e) {
                }
            }).start();
            GoogleDriveHelper.getInstance(activity).download("http://127.0.0.1:" + cut.getLocalPort() + "/");
            // Two Toasts: the upload's, then the one from the failed download.
            waitForToast(2);
        }
        assertEquals(activity.getString(R.string.drive_download_fail), ShadowToast.getTextOfLatestToast());
        // Identical bytes show that the broken download did not overwrite the database with
        // partial data.
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
    }
}
