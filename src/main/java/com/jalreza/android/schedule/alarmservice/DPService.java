/*
 * Schedules three repeating broadcasts with AlarmManager when created, and cancels them when
 * destroyed. The alert check goes to RepeatingAlarmService every minute, with the first one at the
 * next whole minute. The backup broadcast goes to AutoBackupReceiver at an interval picked by
 * settings_backup_auto. The sync broadcast goes to CloudSyncReceiver every half hour, and only
 * when a CLOUD_SYNC_TOKEN setting exists. Each PendingIntent has its own request code, and
 * onDestroy rebuilds matching ones from the same target class and code so that cancel finds them.
 */
package com.jalreza.android.schedule.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.service.CloudSyncReceiver;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Background service that schedules the repeating task alert check, auto
 * backup and cloud sync.
 */
public class DPService extends Service {

	ArrayList<PendingIntent> intentArray;
	AlarmManager alarmManager;
	/**
	 * Repeat period of the alert check in milliseconds: 60 * 1000 = 60000, one minute, matching
	 * the minute-of-day comparison that RepeatingAlarmService makes.
	 */
	public static final int INTERVAL = 60 * 1000;
	/**
	 * Request codes keep the three PendingIntents apart; onDestroy must use the same values or its
	 * cancel calls will not match the scheduled alarms.
	 */
	int ALARM_REQUEST_CODE = 223344;
	int BACKUP_REQUEST_CODE = 556677;
	int CLOUD_SYNC_REQUEST_CODE = 889900;

	@Override
	public void onCreate() {
		super.onCreate();
		startService();
		Log.v(this.getClass().getName(), "onCreate(..)");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(this.getClass().getName(), "onBind(..)");
		return null;
	}

	@Override
	public void onDestroy() {
		// alarmManager is only assigned in startService, so null means this instance never
		// scheduled anything.
		if (alarmManager != null) {
			Intent alarmIntent = new Intent(this, RepeatingAlarmService.class);
			Intent backupIntent = new Intent(this, AutoBackupReceiver.class);
			Intent cloudSyncIntent = new Intent(this, CloudSyncReceiver.class);
			// A PendingIntent built from an equal Intent and the same request code matches the
			// scheduled one, so cancel removes that alarm; cancelling one that was never set, such
			// as sync without a token, has no effect.
			alarmManager
					.cancel(PendingIntent.getBroadcast(this,
							ALARM_REQUEST_CODE, alarmIntent, 0));
			alarmManager.cancel(PendingIntent.getBroadcast(this,
					BACKUP_REQUEST_CODE, backupIntent, 0));
			alarmManager.cancel(PendingIntent.getBroadcast(this,
					this.CLOUD_SYNC_REQUEST_CODE, cloudSyncIntent, 0));
		}

		Log.v(this.getClass().getName(),
				"Service onDestroy(). Stop AlarmManager at "
						+ new Timestamp(System.currentTimeMillis()).toString());
	}

	private void startService() {
		Intent alarmIntent = new Intent(this, RepeatingAlarmService.class);
		Intent backupIntent = new Intent(this, AutoBackupReceiver.class);
		Intent cloudSyncIntent = new Intent(this, CloudSyncReceiver.class);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this,
				ALARM_REQUEST_CODE, alarmIntent, 0);
		PendingIntent backupPendingIntent = PendingIntent.getBroadcast(this,
				BACKUP_REQUEST_CODE, backupIntent, 0);
		PendingIntent cloudSyncPendingIntent = PendingIntent.getBroadcast(
				this, CLOUD_SYNC_REQUEST_CODE, cloudSyncIntent, 0);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// The first alert check fires at the start of the next minute and then every INTERVAL, so
		// each check lands near a minute boundary.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + getDelay(), INTERVAL,
				alarmPendingIntent);

		// 0 or a missing key schedules no backup alarm; 1 to 4 give 15 minutes, half an hour, an
		// hour or a day, and the first broadcast is due immediately because the trigger is the
		// current elapsed time.
		int autoBackup = 0;
		Settings settings = Settings.getInstance(this);
		if (settings.containsKey("settings_backup_auto"))
			autoBackup = (Integer) settings.getObject("settings_backup_auto");
		switch (autoBackup) {
		case 1:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, backupPendingIntent);
			break;
		case 2:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HALF_HOUR, backupPendingIntent);
			break;
		case 3:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR, backupPendingIntent);
			break;
		case 4:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, backupPendingIntent);
			break;
		default:
			break;
		}

		// Only the presence of the token key is checked, not its value.
		if (settings.containsKey("CLOUD_SYNC_TOKEN"))
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(),
					AlarmManager.INTERVAL_HALF_HOUR, cloudSyncPendingIntent);
		Log.v(this.getClass().getName(), "AlarmManger started at "
				+ new Timestamp(System.currentTimeMillis()).toString());
	}

	/**
	 * Milliseconds until the next whole minute: at 10:15:42.300 the calendar becomes 10:16:00.000,
	 * giving 17700 ms; at exactly 10:15:00.000 it gives a full 60000 ms.
	 */
	private long getDelay() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis() - System.currentTimeMillis();
	}

}
