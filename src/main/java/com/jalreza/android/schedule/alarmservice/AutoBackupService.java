/*
 * Uploads the app's schedule_planner.db database file to the cloud service chosen in settings, as
 * soon as the service is created. startService reads settings_backup_service. With 0 it builds a
 * Dropbox session and hands the file to an UploadData task. With 1 it uploads the file to Google
 * Drive on a background task, which stops the service when it finishes. Any other value, including
 * a missing key, stops the service at once.
 */
package com.jalreza.android.schedule.alarmservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.service.DropBoxAuthSession;
import com.jalreza.android.schedule.service.GoogleDriveHelper;
import com.jalreza.android.schedule.service.UploadData;

import java.io.File;
import java.sql.Timestamp;

public class AutoBackupService extends Service {

	private DropboxAPI<AndroidAuthSession> dropboxApi;
	private DropBoxAuthSession dropboxSession;
	private AndroidAuthSession authSession;

	@Override
	public void onCreate() {
		super.onCreate();
		// The backup starts from onCreate, so it runs once per service instance; later start
		// requests reach only onStart while the instance is alive and do not upload again.
		startService();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
	}

	private void startService() {
		// 0 - Dropbox, 1 - Google Drive, anything else - no backup
		int service = 2;
		Settings settings = Settings.getInstance(this);
		if (settings.containsKey("settings_backup_service"))
			service = (Integer) settings.getObject("settings_backup_service");

		if (service == 0) {
			dropboxSession = new DropBoxAuthSession(this);
			authSession = dropboxSession.buildSession();
			dropboxApi = new DropboxAPI<AndroidAuthSession>(authSession);
			// The API is built over the session's AndroidAuthSession and then handed back to the
			// DropBoxAuthSession helper.
			dropboxSession.setDBApi(dropboxApi);

			UploadData upToDropBox = new UploadData(this, dropboxApi,
					"/Data/", this.getDatabasePath("schedule_planner.db").getPath(), true,
					null);
			upToDropBox.execute();
		} else if (service == 1) {
			File file = this.getDatabasePath("schedule_planner.db");
			autoBackupToDrive(this, file);
		} else {
			this.stopSelf();
		}
	}

	private void autoBackupToDrive(final Context context, final File file) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				GoogleDriveHelper.getInstance(context).upload(file, null);
				// Returns true whenever upload returns without throwing, so onPostExecute then
				// logs the backup time.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result)
					Log.v(getClass().getName(), "Drive backup " + new Timestamp(System.currentTimeMillis()).toString());
				// Stopping here, on the main thread after the background work, keeps the service
				// alive until the Drive upload call has returned.
				context.stopService(new Intent(context, AutoBackupService.class));
			}
		}.execute((Void[]) null);
	}
}
