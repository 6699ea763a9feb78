/*
 * Drives the alarm chain by hand under Robolectric. A start path, either the activity or the
 * reboot receiver, must have started DPService, which the test then creates itself so that it arms
 * its repeating alarm. The alarm's saved intent is passed to RepeatingAlarmService.onReceive, and
 * the posted notification is looked up by its id. setUp resets the Settings singleton, and
 * taskStartingNow pins the task to the current whole minute, so each test needs the check to run
 * within that same minute.
 */
package com.jalreza.android.schedule.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Reminder;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A task's start and its reminder fire their notifications at their minute, from the app's start
 * and after a reboot: the app's start and the reboot receiver start the service that arms the
 * minute alarm, whose broadcast posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Settings is cached as an instance, so clearing it keeps the sound choice saved by one
        // test out of the next.
        Settings.clearInstance();
        // Keep the task's minute and the check's minute the same.
        if (new GregorianCalendar().get(Calendar.SECOND) > 50) {
            // After second 50 the 11-second wait carries the run into the next minute, leaving
            // about 49 seconds before the minute turns again; for example, a start at 12:00:55
            // resumes at about 12:01:06.
            Thread.sleep(11000);
        }
    }

    /** A task of a new category that starts at the current minute and lasts half an hour, unsaved. */
    private Task taskStartingNow() {
        Category work = new Category();
        work.title = "Work";
        work.color = "#1E88E5";
        // The category is saved before the task links to it, so the task refers to a stored
        // category.
        ProviderHelper.saveCategory(context, work);
        GregorianCalendar now = new GregorianCalendar();
        // Zeroing seconds and milliseconds puts the start exactly on the minute the check compares
        // against; for example, 10:15:42.300 becomes 10:15:00.000.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Task task = new Task();
        task.event.title = "Call the bank";
        task.event.plannedStartDate = now.getTimeInMillis();
        task.event.plannedEndDate = now.getTimeInMillis() + 30 * 60 * 1000;
        task.category = work;
        return task;
    }

    @Test
    public void fromTheAppsStartATasksReminderIsNotifiedWithoutAReboot() {
        MainActivityTest.helpSeen();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService takes the earliest intent passed to startService, so the
        // activity's setup must have started DPService itself, not just some service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DPService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the service is created from
        // the captured intent, and creating it arms the minute alarm.
        Robolectric.buildService(DPService.class, service).create();

        Task task = taskStartingNow();
        Reminder reminder = new Reminder();
        // The reminder's minutes field is given the same instant as the task's start, so the
        // reminder falls due in the current minute.
        reminder.minutes = task.event.plannedStartDate;
        task.reminders.add(reminder);
        ProviderHelper.saveTask(context, task, false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm minute = alarms.getNextScheduledAlarm();
        // The interval check confirms that this is the service's repeating minute alarm and not
        // some other scheduled alarm.
        assertEquals(DPService.INTERVAL, minute.getIntervalMs());
        // Alarms never fire under Robolectric, so the pending intent's saved intent is handed to a
        // fresh receiver by hand.
        new RepeatingAlarmService().onReceive(context, shadowOf(minute.operation).getSavedIntent());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's notification (its id is the task's, + 2).
        Notification remind = shadowOf(manager).getNotification(17301659 + task.getId() * 3 + 2);
        assertNotNull(remind);
    }

    @Test
    public void afterARebootATaskStartingNowIsNotifiedWithItsSound() {
        Task task = taskStartingNow();
        ProviderHelper.saveTask(context, task, false);
        Settings settings = Settings.getInstance(context);
        // The stored value 3 selects the sound that the assertion below expects to be
        // R.raw.alarm2.
        settings.dict.put("notification_sound", 3);
        settings.save();

        // The receiver gets the boot action directly, as the system would deliver it, and must
        // start DPService in turn.
        new RebootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DPService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DPService.class, service).create();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm minute = alarms.getNextScheduledAlarm();
        assertNotNull(minute);
        assertEquals(DPService.INTERVAL, minute.getIntervalMs());
        // check is the intent the alarm would broadcast, and its target must be
        // RepeatingAlarmService.
        Intent check = shadowOf(minute.operation).getSavedIntent();
        assertEquals(RepeatingAlarmService.class.getName(), check.getComponent().getClassName());

        new RepeatingAlarmService().onReceive(context, check);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Slot 0 of the task's three ids holds the notification for the task's start.
        Notification notification = shadowOf(manager).getNotification(17301659 + task.getId() * 3);
        assertNotNull(notification);
        assertEquals(R.drawable.icon_statusbar, notification.icon);
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm2), notification.sound);
        // Tapping must reopen MainActivity, marked as coming from an alert and carrying the task
        // id; the default of -1 makes a missing extra fail the comparison.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("key_from_alert", false));
        assertEquals(task.getId(), open.getIntExtra("key_alarm_id", -1));
    }
}
