/*
 * Robolectric tests drive CloudSyncHelper, CloudSyncReceiver and CloudSyncService against a
 * CloudSyncServer started new in setUp and closed in tearDown, then check Settings keys, the
 * server's head count and the provider's tasks and categories. Each test starts from one saved
 * category; all but the first register and log in first. Work finishing on other threads is
 * awaited with waitFor, which polls a condition while idling the main looper so results posted
 * there can run. sync() forces a download by removing the last-update key and waits until it is
 * written again.
 */
package com.jalreza.android.schedule.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;

import localservers.CloudSyncServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The rules under cloud sync (its panel's job is in SettingsServicesViewTest), against the loopback
 * sync server: a wrong password, a refused upload, the periodic sync while online, and the merge
 * rule of a conflict.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    /**
     * One day in milliseconds: tasks are planned a day ahead, inside the window tasks() reads (a
     * day back to 30 days ahead).
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private CloudSyncServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.clearInstance();
        // The LocalServer constructor writes the loopback address into the address system
        // properties, so the app's requests reach this server.
        server = new CloudSyncServer();
        deviceWithACategory(context);
    }

    /** A device id (the sync sends it) and one category for the tasks. */
    public static void deviceWithACategory(Context context) {
        // A device answers the Settings.System read of this moved key from Settings.Secure.
        android.provider.Settings.System.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e0c1d2a9b8f7a61");
        Category work = new Category();
        work.title = "Work";
        work.color = "#1E88E5";
        ProviderHelper.saveCategory(context, work);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * round. A timeout does not fail here; the assertions after the call report it.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs whatever was posted after the last check, so results are applied before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Settings settings() {
        return Settings.getInstance(context);
    }

    private void login() throws InterruptedException {
        CloudSyncHelper.registerInCloudSync(context, "ann@example.org", "secret", null);
        CloudSyncHelper.loginToCloudSync(context, "ann@example.org", "secret", null);
        // Registering and logging in each show one Toast, so a count of two means both have
        // answered.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    private Task saveTask(String title, long start) {
        Task task = new Task();
        task.event.title = title;
        task.event.plannedStartDate = start;
        task.event.plannedEndDate = start + 60 * 60 * 1000;
        // The one category saved by deviceWithACategory in setUp.
        task.category = ProviderHelper.getCategories(context).get(0);
        ProviderHelper.saveTask(context, task, false);
        return task;
    }

    private ArrayList<Task> tasks() {
        long now = System.currentTimeMillis();
        return ProviderHelper.readTasks(context, ProviderHelper.getCursorForEventsWithFullInfo(context, 0, now - DAY, now + 30 * DAY));
    }

    private void sync() throws InterruptedException {
        // Removing the key first lets the wait below tell this sync's end by the key's return.
        settings().dict.remove("CLOUD_SYNC_LAST_UPDATE");
        // Uses the token stored at login; if login stored none, getObject gives null and toString
        // throws.
        CloudSyncHelper.downloadFromCloudSync(context, settings().getObject("CLOUD_SYNC_TOKEN").toString(),
                0, null);
        waitFor(() -> settings().containsKey("CLOUD_SYNC_LAST_UPDATE"));
    }

    @Test
    public void wrongPasswordStoresNoToken() throws Exception {
        CloudSyncHelper.registerInCloudSync(context, "bob@example.org", "right", null);
        CloudSyncHelper.loginToCloudSync(context, "bob@example.org", "wrong", null);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Can not sign in at this moment. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(settings().containsKey("CLOUD_SYNC_TOKEN"));
    }

    @Test
    public void aRefusedUploadLeavesTheLastSyncTimeUnset() throws Exception {
        login();
        saveTask("Standup", System.currentTimeMillis() + DAY);
        // Sent with a token the server never issued, so this upload is refused.
        CloudSyncHelper.uploadToCloudSync(context, "expired-token", new JSONObject(), null);
        // AsyncTasks run one after another: once this login's Toast is shown, the upload is over.
        CloudSyncHelper.loginToCloudSync(context, "ann@example.org", "secret", null);
        // The third Toast comes from the second login, queued after the upload.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(settings().containsKey("CLOUD_SYNC_LAST_UPDATE"));
        // The refused upload left no head on the server for this account.
        assertEquals(0, server.headCount("ann@example.org"));
    }

    @Test
    public void theReceiverStartsThePeriodicSyncOnlyWhileOnline() throws Exception {
        login();
        saveTask("Standup", System.currentTimeMillis() + DAY);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi disconnected and no mobile network info below: the receiver sees no connection and
        // must start no service.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        new CloudSyncReceiver().onReceive(context, new Intent());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new CloudSyncReceiver().onReceive(context, new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CloudSyncService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records a started service, so the test builds it from the recorded
        // intent and runs startCommand itself.
        org.robolectric.Robolectric.buildService(CloudSyncService.class, started).create().startCommand(0, 1);
        // Waits for both the upload reaching the server and the last-update time being stored.
        waitFor(() -> server.headCount("ann@example.org") == 1 && settings().containsKey("CLOUD_SYNC_LAST_UPDATE"));
        assertEquals(1, server.headCount("ann@example.org"));
    }

    @Test
    public void aTaskSyncedTwiceIsStillOneTask() throws Exception {
        login();
        saveTask("Standup", System.currentTimeMillis() + DAY);
        sync();
        sync();
        // The second download brings back the task already stored locally; it must update it, not
        // add a copy.
        assertEquals(1, tasks().size());
    }

    @Test
    public void aSyncedCategoryKeepsItsTimeOfChange() throws Exception {
        login();
        Category work = ProviderHelper.getCategories(context).get(0);
        // Whole seconds scaled by 1,000,000: 1,000 s becomes 1,000,000,000, the same scale used
        // for the head's time below.
        work.updateDate = (System.currentTimeMillis() / 1000L) * 1000000L;
        ProviderHelper.saveCategory(context, work);
        // The first sync uploads the category, the second downloads it back.
        sync();
        // A changed or reset time after the round trip fails the equality below.
        sync();
        assertEquals(work.updateDate, ProviderHelper.getCategories(context).get(0).updateDate);
    }

    @Test
    public void aDownloadedHeadReplacesOnlyALocalCopyThatIsOlder() throws Exception {
        login();
        Task task = saveTask("Draft", System.currentTimeMillis() + DAY);
        sync();
        // The server's copy is the one just uploaded; the local one is edited after it.
        task.event.title = "Edited later";
        // One hour past now, so the local copy is newer than the head uploaded by the sync above.
        task.eventHead.updateDate = (System.currentTimeMillis() / 1000L + 3600) * 1000000L;
        ProviderHelper.saveTask(context, task, true);
        sync();
        // The newer local title survives, so the older downloaded head did not replace it.
        assertEquals("Edited later", tasks().get(0).event.title);
    }
}
