/*
 * Runs once per broadcast, normally the minute tick from DPService, and turns today's tasks into
 * status-bar notifications. onReceive records the run time and reads all tasks from today's
 * midnight to the next midnight. filterEvents then sorts into four vectors the tasks whose
 * reminder, advance alert, start or end minute-of-day equals the current minute. Settings may then
 * empty the start, end and advance lists, and each remaining entry gets one notification through
 * sendTrayNotification. The vectors are instance state that filterEvents recreates, so it must run
 * before onReceive reads them.
 */
package com.jalreza.android.schedule.alarmservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class RepeatingAlarmService extends BroadcastReceiver {

	/**
	 * Recreated by filterEvents on each receive, holding the tasks whose first reminder, start,
	 * end or advance alert falls on the current minute.
	 */
	private Vector<Task> alarmedEvents;
	private Vector<Task> startedEvents;
	private Vector<Task> endedEvents;
	private Vector<Task> advancedEvents;
	boolean bAlarmTaskBadeg;

	/**
	 * Kept so that sendTrayNotification can pass it to stopService after posting.
	 */
	private Intent serviceIntent;

	public static final String CUSTOM_INTENT = "time to write";

	public static final String GF_SETTINGS = "ScheduleProSettings";
	public static final String GFS_LAST_ALARM_TIME = "LastAlarmTime";

	/**
	 * Static and overwritten on each receive; filterEvents and sendTrayNotification read settings
	 * and resources through it.
	 */
	public static Context mcontext = null;
	public static Handler mHandler;

	final CharSequence[] items = { "None", "Default sound", "Low Tone",
			"High Tone", "Alarm Tone", "Guitar", "Proggy", "Saxx" };
	/**
	 * Indexed by the stored notification_sound value: 0 plays no sound, 1 uses the system default,
	 * and 2 to 7 are bundled raw sounds, in the same order as the labels above.
	 */
	final int[] notificationSounds = { 0, 0, R.raw.alarm1, R.raw.alarm2,
			R.raw.alarm3, R.raw.guitar_short, R.raw.proggy, R.raw.sax };

	/**
	 * Added to the notification ID in sendTrayNotification, so that the kind of alert is part of
	 * the ID.
	 */
	final int NOTIF_STARTED = 0;
	final int NOTIF_FINISHED = 1;
	final int NOTIF_REMIND = 2;
	final int NOTIF_ADVANCE = 3;

	public RepeatingAlarmService() {
	}

	@Override
	public void onReceive(Context cxt, Intent intent) {
		serviceIntent = intent;
		mcontext = cxt;
		Date current = Calendar.getInstance().getTime();
		// Seconds are zeroed, so the stored HH:mm:ss time always ends in :00.
		current.setSeconds(0);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String ts = df.format(current);

		SharedPreferences settings = cxt.getSharedPreferences(GF_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(GFS_LAST_ALARM_TIME, ts);
		editor.commit();

		GregorianCalendar gcal = new GregorianCalendar();
		gcal.set(Calendar.HOUR_OF_DAY, 0);
		gcal.set(Calendar.MINUTE, 0);
		gcal.set(Calendar.SECOND, 0);

		Date startTime = gcal.getTime();
		gcal.add(Calendar.DATE, 1);
		Date endTime = gcal.getTime();

		GregorianCalendar nowCal = new GregorianCalendar();
		int hours = nowCal.get(Calendar.HOUR_OF_DAY);
		int minutes = nowCal.get(Calendar.MINUTE);
		// Current time as minutes since midnight, for example 14:05 gives 14 * 60 + 5 = 845; all
		// matching in filterEvents uses this scale.
		int currentMinutes = hours * 60 + minutes;

		ArrayList<Task> allPlannedEvents = ProviderHelper.readTasks(mcontext,
				ProviderHelper.getCursorForEventsWithFullInfo(mcontext, 0,
						startTime.getTime(), endTime.getTime()));
		filterEvents(allPlannedEvents, currentMinutes);

		Settings.clearInstance();
		Settings mSettings = Settings.getInstance(mcontext);

		// Each of these flags is true when its key is missing.
		boolean bAlarmTaskStart = (Boolean) (mSettings
				.containsKey("task_start") ? mSettings
				.getObject("task_start") : true);

		boolean bAlarmTaskEnd = (Boolean) (mSettings
				.containsKey("task_finish") ? mSettings
				.getObject("task_finish") : true);

		bAlarmTaskBadeg = (Boolean) (mSettings
				.containsKey("task_badge") ? mSettings
				.getObject("task_badge") : true);
		boolean bAlarm = (Boolean) (mSettings
				.containsKey("notification_alert") ? mSettings
				.getObject("notification_alert") : true);

		// Disabled kinds are emptied after filtering; with notification_alert off, start, end and
		// advance alerts are cleared but reminders still fire.
		if (!bAlarmTaskStart)
			startedEvents.setSize(0);
		if (!bAlarmTaskEnd)
			endedEvents.setSize(0);
		if (!bAlarm) {
			advancedEvents.setSize(0);
			startedEvents.setSize(0);
			endedEvents.setSize(0);
		}

		int numItems = alarmedEvents.size() + startedEvents.size()
				+ endedEvents.size() + advancedEvents.size();

		System.out.println("We have: " + numItems + " alarmed items for today");

		// ALARM is written to the same preferences as LastAlarmTime, and only when at least one
		// notification will be sent.
		if (numItems > 0) {
			editor.putBoolean("ALARM", true).commit();

			try {
				PowerManager pm = (PowerManager) mcontext
						.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "gesund");
				// The wake lock releases itself after 20000 ms, or 20 seconds; if getting it
				// throws, the error is printed and the notifications still go out.
				wl.acquire(20000);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Notifications go out in the order reminders, advance alerts, starts, then ends, and
			// each loop walks its vector from the last element.
			for (int i = alarmedEvents.size() - 1; i >= 0; i--) {
				sendTrayNotification(mcontext, alarmedEvents.elementAt(i),
						mcontext.getString(R.string.alarm_for_task), NOTIF_REMIND);
			}

			for (int i = advancedEvents.size() - 1; i >= 0; i--) {
				sendTrayNotification(mcontext, advancedEvents.elementAt(i),
						mcontext.getString(R.string.alarm_task_started),
						NOTIF_ADVANCE);
			}

			for (int i = startedEvents.size() - 1; i >= 0; i--) {
				sendTrayNotification(mcontext, startedEvents.elementAt(i),
						mcontext.getString(R.string.alarm_task_started),
						NOTIF_STARTED);
			}

			for (int i = endedEvents.size() - 1; i >= 0; i--) {
				sendTrayNotification(mcontext, endedEvents.elementAt(i),
						mcontext.getString(R.string.alarm_task_finished),
						NOTIF_FINISHED);
			}

		}

		Log.v(this.getClass().getName(), "AlarmManger started at "
				+ new Timestamp(System.currentTimeMillis()).toString());
	}

	/**
	 * Starts all four vectors empty, so nothing carries over from an earlier receive. A task joins
	 * a vector when the matching time's hour and minute equal currentMinutes; the date is checked
	 * only for a wrapped advance alert.
	 */
	private void filterEvents(ArrayList<Task> events, int currentMinutes) {
		alarmedEvents = new Vector<Task>();
		startedEvents = new Vector<Task>();
		endedEvents = new Vector<Task>();
		advancedEvents = new Vector<Task>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Task event = events.get(i);
			Settings mSettings = Settings.getInstance(mcontext);

			// Only the first reminder counts; its minutes value is treated as a timestamp and
			// reduced to a minute of the day. With no reminders it becomes 0, and the size check
			// below keeps the task out.
			int remindMinutes = getMinutesOfDay(event.reminders.size() > 0 ? event.reminders
					.get(0).minutes : 0);
			int startMinutes = getMinutesOfDay(event.event.plannedStartDate);
			int endMinutes = getMinutesOfDay(event.event.plannedEndDate);

			try {
				// compare the task's start day with today; an advance alert
				// that falls before midnight belongs to the previous day
				GregorianCalendar gcal = new GregorianCalendar();
				gcal.setTimeInMillis(event.event.plannedStartDate);
				gcal.set(Calendar.HOUR_OF_DAY, 0);
				gcal.set(Calendar.MINUTE, 0);
				gcal.set(Calendar.SECOND, 0);
				Date startDate = gcal.getTime();

				gcal.setTimeInMillis(System.currentTimeMillis());
				gcal.set(Calendar.HOUR_OF_DAY, 0);
				gcal.set(Calendar.MINUTE, 0);
				gcal.set(Calendar.SECOND, 0);
				Date currentDate = gcal.getTime();

				boolean isTaskDateCheckNotNeeded = true;

				// The advance time is the start minute minus notification_advance_time, for
				// example a start of 09:00 (540) with 30 gives 510, which is 08:30.
				int advanceMinutes = startMinutes
						- (Integer) (mSettings
								.containsKey("notification_advance_time") ? mSettings
								.getObject("notification_advance_time")
								: 0);
				// For example, a start of 00:10 (10) with 30 gives -20, which wraps to 1420
				// (23:40) on the day before, so the date check is switched on.
				if (advanceMinutes < 0) {
					advanceMinutes = 24 * 60 + advanceMinutes; // 00:00 - 30
																// minutes
					isTaskDateCheckNotNeeded = false;
				}

				// Without a wrap, the date is not checked; with a wrap, the alert fires only if
				// today is strictly before the task's start day.
				boolean isTaskDateCheckOK = (isTaskDateCheckNotNeeded ? true
						: (currentDate.compareTo(startDate) < 0));
				// An advance setting of 0 makes the advance minute equal the start minute, so it
				// is skipped and the start notification covers that case.
				if (advanceMinutes == currentMinutes
						&& advanceMinutes != startMinutes && isTaskDateCheckOK)
					advancedEvents.add(event);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A task can join several vectors in one run, for example when its reminder and its
			// start fall on the same minute.
			if (remindMinutes == currentMinutes && event.reminders.size() > 0)
				alarmedEvents.add(event);
			if (startMinutes == currentMinutes && event.isStartValid())
				startedEvents.add(event);
			if (endMinutes == currentMinutes && event.isEndValid())
				endedEvents.add(event);
		}
	}

	/**
	 * Local hour and minute of a timestamp as minutes since midnight, from 0 to 1439; for example
	 * 13:47 gives 13 * 60 + 47 = 827.
	 */
	private int getMinutesOfDay(long millis) {
		GregorianCalendar gcal = new GregorianCalendar();
		Date date = new Date(millis);
		gcal.setTime(date);
		int hours = gcal.get(Calendar.HOUR_OF_DAY);
		int minutes = gcal.get(Calendar.MINUTE);
		int result = hours * 60 + minutes;
		return result;
	}

	/**
	 * Show notification in status bar
	 * 
	 */
	private void sendTrayNotification(Context ctx, Task event, String text,
			int id) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String message = ctx.getString(R.string.alarm_appname);
		String eventTitle = "";
		String tmp = null;

		if (event.event.title != null && event.event.title.length() > 0)
			eventTitle = event.event.title;
		else
			eventTitle = ctx.getString(R.string.alarm_no_title);
		// The category title is always appended in parentheses, even when the task has no title of
		// its own.
		tmp = " (" + event.category.title + ")";
		eventTitle += tmp;
		int alarmID = event.getId();
		CharSequence tickerText = message;

		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar
				.getInstance();
		long time = cal.getTimeInMillis();

		// The status bar icon is needed whether badges are on or off.
		int icon = R.drawable.icon_statusbar;

		Notification notification = new Notification(icon, tickerText, time);

		Intent intent = new Intent(ctx, MainActivity.class);

		// The extras tell MainActivity that it was opened from an alert, and for which task ID.
		intent.putExtra("key_from_alert", new Boolean(true));
		intent.putExtra("key_alarm_id", alarmID);

		// The current time in milliseconds, cast to int, gives each notification its own
		// PendingIntent unless two are built in the same millisecond.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, requestID,
				intent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT
						| Notification.FLAG_ONGOING_EVENT);

		notification.setLatestEventInfo(ctx, message, eventTitle, contentIntent);

		notification.defaults |= Notification.DEFAULT_LIGHTS;

		if (event.event.vibration) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Settings.clearInstance();
		Settings settings = Settings.getInstance(mcontext
				.getApplicationContext());
		// notification_sound 0 leaves the sound off, 1 uses the system default, and 2 to 7 play
		// the raw resource at that index; with no saved value the default sound is used.
		if (settings.containsKey("notification_sound")) {
			int soundID = (Integer) settings
					.getObject("notification_sound");
			if (soundID == 1)
				notification.defaults |= Notification.DEFAULT_SOUND;
			else if (soundID > 1)
				notification.sound = Uri.parse("android.resource://"
						+ mcontext.getPackageName() + "/"
						+ notificationSounds[soundID]);

		} else {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// The ID is 17301659 + alarmID * 3 + id; for example, task 5 starting gives 17301659 + 15
		// + 0 = 17301674, so the same alert for the same task replaces the earlier notification.
		mNotificationManager.notify(17301659 + alarmID * 3 + id, notification);
		mNotificationManager.cancel(requestID);
		ctx.stopService(serviceIntent);
	}

}
