/*
 * Backs up and restores the app's database file through the Drive v2 REST API over
 * HttpURLConnection, authorising each request with the access token read from
 * SharedPreferencesCredentialStore. upload and download each run their network work in an
 * AsyncTask, with a progress dialog and a toast on the UI thread (skipped for upload when the
 * helper was built for AutoBackupService). Both first call search, which looks up backups by a
 * fixed title and stores the chosen file's id and download URL in Settings. upload then reads that
 * stored id to decide between updating the file with PUT and creating it with POST, and saves the
 * returned id and URL again. getUserInfo stores the account name, and the token methods check or
 * clear the stored Drive credentials.
 */
package com.jalreza.android.schedule.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;
import com.jalreza.android.schedule.alarmservice.AutoBackupService;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.data.SharedPreferencesCredentialStore;
import com.jalreza.android.schedule.util.Utils;
import com.jalreza.android.schedulelib.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleDriveHelper {

	/**
	 * Built by upload (interactive runs only) and by download, then shown, updated and dismissed
	 * from that task's UI-thread callbacks.
	 */
	private ProgressDialog mDialog;
	/**
	 * Last whole percentage received in onProgressUpdate, reset to 0 when a transfer starts.
	 */
	private int mProgress;
	/**
	 * Holds only the most recently started upload or download task.
	 */
	AsyncTask<Void, Long, Boolean> mAsyncTask;

	private Context context;
	/**
	 * One shared helper, tied to the context it was created with.
	 */
	private static GoogleDriveHelper instance;

	private GoogleDriveHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the shared helper with a new one whenever a different context object is passed
	 * (compared by reference), so dialogs, toasts and the AutoBackupService check use the latest
	 * caller's context.
	 */
	public static GoogleDriveHelper getInstance(Context context) {

		if (instance != null && context != instance.context) {
			instance = null;
		}

		instance = instance != null ? instance : new GoogleDriveHelper(context);
		return instance;
	}

	/**
	 * Drops the shared helper so the next getInstance call builds a new one even for the same
	 * context.
	 */
	public static void clearInstance() {
		instance = null;
	}

	@SuppressWarnings("deprecation")
	public void upload(final File file, final TextView tvLastBackup) {
		mProgress = 0;
		// True only when the helper was created with AutoBackupService as its context; then no
		// dialog is built, shown or updated, no toast appears and tvLastBackup is never touched.
		final boolean isAutoBackup = context instanceof AutoBackupService;

		if (!isAutoBackup) {
			mDialog = new ProgressDialog(context);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setProgress(0);
			mDialog.setMax(100);
			mDialog.setMessage(context.getString(R.string.dropbox_upload_db));
		}

		mAsyncTask = new AsyncTask<Void, Long, Boolean>() {

			@Override
			protected void onPreExecute() {
				if (!isAutoBackup) {
					mDialog.show();
				}
			}

			@SuppressWarnings({ "unused", "resource" })
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;

				// search runs first, on this background thread, because it may save the found
				// file's id under settings_drive_file_id, which is read just below; its false
				// result (no match, bad status or error) selects the create path.
				boolean isUpdate = search();

				try {
					Settings preferences = Settings.getInstance(context);
					SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
							.getInstance(context);
					AccessTokenResponse drive = auth.readDrive();

					String fileId = null;
					if (preferences.containsKey("settings_drive_file_id")) {
						fileId = preferences
								.getObject("settings_drive_file_id").toString();
					}

					JSONObject json = new JSONObject();
					json.put("title", "SP_Android_database");

					// The id goes into the metadata only when updating a known file; a new upload
					// sends the title alone.
					if (isUpdate && !TextUtils.isEmpty(fileId)) {
						json.put("id", fileId);
					}

					// Multipart body: JSON metadata part, then the file part
					String preString = "--sp_backup\r\n"
							+ "Content-Type: application/json; charset=UTF-8\r\n\r\n"
							+ json + "\r\n" + "\r\n" + "--sp_backup\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n";

					// Closing boundary; its bytes are counted in totalLength, so the trailer
					// written after the file must stay byte-for-byte equal to this string.
					String postString = "\r\n" + "--" + "sp_backup" + "--"
							+ "\r\n";

					// Content-Length covers the whole body: header part, raw file bytes and the
					// 17-byte trailer, e.g. a 200-byte header and a 5000-byte file give 5217.
					Long totalLength = preString.getBytes().length
							+ file.length() + postString.getBytes().length;

					HttpURLConnection conn;
					// Updating addresses the existing file id and uses PUT; creating posts to the
					// files collection. The base URL can be redirected through the drive.url
					// system property.
					if (isUpdate) {
						URL url = new URL(
								System.getProperty("drive.url", "https://www.googleapis.com") + "/upload/drive/v2/files/"
										+ fileId + "?uploadType=multipart");
						conn = (HttpURLConnection) url.openConnection();
					} else {
						URL url = new URL(
								System.getProperty("drive.url", "https://www.googleapis.com") + "/upload/drive/v2/files?uploadType=multipart");
						conn = (HttpURLConnection) url.openConnection();
					}
					try {
						if (isUpdate) {
							conn.setRequestMethod("PUT");
						} else {
							conn.setRequestMethod("POST");
						}
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setAllowUserInteraction(false);

						if (isUpdate) {
							conn.setRequestProperty("fileId", fileId);
						}

						conn.setRequestProperty("Content-Type",
								"multipart/related; boundary=sp_backup");
						conn.setRequestProperty("Content-Length",
								totalLength.toString());
						conn.setRequestProperty("Authorization", "OAuth "
								+ drive.accessToken);
					} catch (ProtocolException e) {
						// A rejected request method ends the task with false before any body is
						// sent.
						return false;
					}

					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());
					dos.writeBytes(preString);

					FileInputStream fileInputStream = new FileInputStream(file);
					// The file is sent in chunks of at most 1024 bytes sized from available();
					// once nothing is available a zero-length read returns 0 and the loop stops.
					int bytesAvailable = fileInputStream.available();

					int maxBufferSize = 1024;
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					int totallength = bytesAvailable;
					int totalDownloaded = 0;

					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bufferSize);
						totalDownloaded += bufferSize;

						Long[] values = new Long[1];
						// Whole percent of the file sent so far: for a 2500-byte file the chunks
						// 1024, 1024 and 452 publish 40, 81 and 100.
						values[0] = 100L * totalDownloaded / totallength;
						publishProgress(values);

						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
					// These two writes form the same bytes as postString, keeping the body length
					// equal to the declared Content-Length.
					dos.writeBytes("\r\n");
					dos.writeBytes("--sp_backup--\r\n");
					fileInputStream.close();
					dos.flush();
					dos.close();

					// Response code from the server
					int serverResponseCode = conn.getResponseCode();
					// Only 200 counts as success; the reply describes the stored file, and its id
					// and downloadUrl replace the saved ones so a later restore or update targets
					// this file.
					if (serverResponseCode == HttpStatus.SC_OK) {
						String response = "";
						// Read the response body
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						String line;
						StringBuilder builder = new StringBuilder();
						while ((line = rd.readLine()) != null) {
							builder.append(line + "\n");
						}
						rd.close();

						response = builder.toString();

						JSONObject jsonResp = new JSONObject(response);

						String downloadUrl = jsonResp
								.getString("downloadUrl");
						String fId = jsonResp.getString("id");
						preferences.dict.put("settings_drive_restore_url",
								downloadUrl);
						preferences.dict.put("settings_drive_file_id", fId);
						preferences.save();

						result = true;
						conn.disconnect();
					} else {
						System.out.println(serverResponseCode);
						result = false;
						conn.disconnect();
					}
				} catch (ClientProtocolException e) {
					result = false;
				} catch (IOException e) {
					result = false;
				} catch (Exception e) {
					result = false;
				}

				return result;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Boolean res) {
				// On success the finish time is formatted and saved as DRIVE_LAST_DATE; on failure
				// lastDate stays empty, so the label is cleared.
				TimeZone timeZone = TimeZone.getDefault();
				String last = DateFormat.format("yyyy-MM-dd hh:mm",
								Calendar.getInstance(timeZone).getTime())
								.toString();
				String lastDate = "";
				if (res) {
					Settings settings = Settings.getInstance(context);

					settings.dict.put("DRIVE_LAST_DATE", last);

					settings.save();
					lastDate = last;
				}

				if (!isAutoBackup) {
					FlurryAgent.logEvent("settings_backup_success");
					mDialog.dismiss();
					tvLastBackup.setText(lastDate);
					Toast toast = Toast
							.makeText(
									context,
									context.getString(res ? R.string.dropbox_upload_success
											: R.string.drive_upload_fail),
									Toast.LENGTH_LONG);
					toast.show();
				}
			}

			@Override
			protected void onProgressUpdate(Long... values) {
				// Values are whole percentages from doInBackground, narrowed to int for a dialog
				// whose maximum is 100.
				mProgress = (int) ((double) values[0]);
				if (!isAutoBackup) {
					mDialog.setProgress(mProgress);
				}
			}
		}.execute();
	}

	@SuppressWarnings({ "deprecation", "resource", "unused" })
	public void download(final String downloadUrl) {
		mProgress = 0;

		// Unlike upload, download always builds and shows a dialog and a toast, whatever the
		// helper's context is.
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setMax(100);
		mDialog.setMessage(context.getString(R.string.dropbox_download_db));

		mAsyncTask = new AsyncTask<Void, Long, Boolean>() {

			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;

				// The restore runs only when search finds at least one backup; the URL fetched is
				// the one passed in, not the one search may store.
				if (search()) {

					try {
						Settings preferences = Settings.getInstance(context);
						SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
								.getInstance(context);
						AccessTokenResponse drive = auth.readDrive();

						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						try {
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							conn.setUseCaches(false);
							conn.setAllowUserInteraction(false);
							conn.setRequestProperty("Authorization", "Bearer "
									+ drive.accessToken);
						} catch (ProtocolException e) {
							// A rejected method is only printed; the request still goes on to
							// getResponseCode.
							e.printStackTrace();
						}

						// Response code from the server
						int serverResponseCode = conn.getResponseCode();
						if (serverResponseCode == HttpStatus.SC_OK) {
							InputStream input = new BufferedInputStream(
									conn.getInputStream());
							// The response is written to a temporary file beside the database,
							// which is copied into the database file in place only once the whole
							// transfer has completed, so the open database reads the restored data.
							File dbFile = context.getDatabasePath("schedule_planner.db");
							File tmpFile = new File(dbFile.getPath() + ".tmp");
							OutputStream output = new FileOutputStream(tmpFile);

							byte data[] = new byte[1024];
							int count;
							long totaldownloaded = 0;
							// Progress is measured against the reported Content-Length: 3000 of
							// 4000 bytes received gives 75.
							int totallength = conn.getContentLength();
							while ((count = input.read(data)) != -1) {
								output.write(data, 0, count);

								totaldownloaded += count;
								Long[] values = new Long[1];
								values[0] = (long) ((100 * totaldownloaded) / totallength);
								publishProgress(values);
							}
							output.flush();
							output.close();
							input.close();

							// Called after both streams are closed, so the database file changes
							// only after the whole body is on disk.
							Utils.copyInPlace(tmpFile, dbFile);

							result = true;
						} else {
							System.out.println(serverResponseCode);
							result = false;
						}
					} catch (ClientProtocolException e) {
						result = false;
					} catch (IOException e) {
						result = false;
					} catch (Exception e) {
						// Any failure, including one while copying, ends the task with false.
						result = false;
					}
				} else {
					result = false;
				}

				return result;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Boolean res) {
				FlurryAgent.logEvent("settings_restore_success");
				mDialog.dismiss();

				Toast toast = Toast
						.makeText(
								context,
								context.getString(res ? R.string.dropbox_download_success
										: R.string.drive_download_fail),
								Toast.LENGTH_LONG);
				toast.show();
			}

			@Override
			protected void onProgressUpdate(Long... values) {
				mProgress = (int) ((double) values[0]);
				mDialog.setProgress(mProgress);
			}
		}.execute();
	}

	/**
	 * Lists files titled SP_Android_database and returns true when at least one exists, saving the
	 * chosen file's id and downloadUrl in Settings. Returns false when the list is missing or
	 * empty, the status is not 200, or any exception occurs; an opened connection is disconnected
	 * in finally on every path.
	 */
	public boolean search() {
		boolean isUpdate = true;
		HttpURLConnection conn = null;
		try {
			Settings preferences = Settings.getInstance(context);
			SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
					.getInstance(context);
			AccessTokenResponse drive = auth.readDrive();

			URL url = new URL(
					System.getProperty("drive.url", "https://www.googleapis.com") + "/drive/v2/files?q=title='SP_Android_database'");
			conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setAllowUserInteraction(false);
				conn.setRequestProperty("Authorization", "Bearer "
						+ drive.accessToken);
			} catch (ProtocolException e) {
				return false;
			}

			// Response code from the server
			int serverResponseCode = conn.getResponseCode();
			if (serverResponseCode == HttpStatus.SC_OK) {

				String response = "";
				// Read the response body
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					builder.append(line + "\n");
				}
				rd.close();

				response = builder.toString();

				JSONObject jsonResp = new JSONObject(response);
				JSONArray jArray = jsonResp.optJSONArray("items");
				// Exactly one match: its values are stored directly without reading any dates.
				if (jArray != null && jArray.length() == 1) {
					JSONObject json = jArray.getJSONObject(0);
					String downloadUrl = json.getString("downloadUrl");
					String fId = json.getString("id");
					preferences.dict.put("settings_drive_restore_url", downloadUrl);
					preferences.dict.put("settings_drive_file_id", fId);
					preferences.save();
				} else if (jArray != null && jArray.length() > 1) {
					// Several backups found: remember the most recently modified one
					JSONObject json;
					// Starts at 0, so the first item with a positive time is taken; later items
					// replace it only when strictly newer, and each replacement is saved at once,
					// leaving the newest item's values stored after the loop.
					long lastUploadNum = 0;
					for (int i = 0; i < jArray.length(); i++) {
						json = jArray.getJSONObject(i);

						String dateStr = json.getString("modifiedDate");

						GregorianCalendar gc = new GregorianCalendar(
								TimeZone.getDefault());

						// modifiedDate is read by fixed positions: year 0–4, month 5–7, day 8–10,
						// hour 11–13, minute 14–16, second 17–19; the month is lowered by one
						// because Calendar months start at 0. A shorter or non-numeric string
						// throws and makes search return false.
						gc.set(Calendar.YEAR,
								Integer.parseInt(dateStr.substring(0, 4)));
						gc.set(Calendar.MONTH,
								Integer.parseInt(dateStr.substring(5, 7)) - 1);
						gc.set(Calendar.DATE,
								Integer.parseInt(dateStr.substring(8, 10)));

						gc.set(Calendar.HOUR,
								Integer.parseInt(dateStr.substring(11, 13)));
						gc.set(Calendar.MINUTE,
								Integer.parseInt(dateStr.substring(14, 16)));
						gc.set(Calendar.SECOND,
								Integer.parseInt(dateStr.substring(17, 19)));

						long uploadNum = gc.getTimeInMillis();

						if (uploadNum > lastUploadNum) {
							lastUploadNum = uploadNum;
							String downloadUrl = json.getString("downloadUrl");
							String fId = json.getString("id");
							preferences.dict
									.put("settings_drive_restore_url", downloadUrl);
							preferences.dict.put("settings_drive_file_id", fId);
							preferences.save();
						}
					}

				} else {
					isUpdate = false;
				}

			} else {
				isUpdate = false;
			}
		} catch (ClientProtocolException e) {
			isUpdate = false;
		} catch (IOException e) {
			isUpdate = false;
		} catch (Exception e) {
			isUpdate = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return isUpdate;
	}

	/**
	 * Fetches the Drive about resource and saves its name field as DRIVE_ACCOUNT_NAME; returns
	 * true only on status 200 with a readable name, false on any other status or error.
	 */
	public boolean getUserInfo() {
		boolean result = false;

		try {
			Settings preferences = Settings.getInstance(context);
			SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
					.getInstance(context);
			AccessTokenResponse drive = auth.readDrive();

			URL url = new URL(System.getProperty("drive.url", "https://www.googleapis.com") + "/drive/v2/about");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setAllowUserInteraction(false);
				conn.setRequestProperty("Authorization", "Bearer "
						+ drive.accessToken);
			} catch (ProtocolException e) {
				// A rejected method is only printed; the request still proceeds.
				e.printStackTrace();
			}

			// Response code from the server
			int serverResponseCode = conn.getResponseCode();
			if (serverResponseCode == HttpStatus.SC_OK) {

				String response = "";
				// Read the response body
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					builder.append(line + "\n");
				}
				rd.close();

				response = builder.toString();

				JSONObject json = new JSONObject(response);

				String name = json.getString("name");
				preferences.dict.put("DRIVE_ACCOUNT_NAME", name);
				preferences.save();

				result = true;
			} else {
				System.out.println(serverResponseCode);
				result = false;
			}
		} catch (ClientProtocolException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * True only when stored Drive credentials exist, are not empty, and hold both a non-empty
	 * access token and a non-empty refresh token.
	 */
	public boolean isAccessTokenEnable() {
		SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
				.getInstance(context);
		AccessTokenResponse drive = auth.readDrive();

		return (drive != null && !drive.isEmpty()
				&& drive.accessToken != null && drive.accessToken.length() > 0
				&& drive.refreshToken != null && drive.refreshToken.length() > 0);
	}
	
	/**
	 * Removes the stored Drive credentials, after which isAccessTokenEnable returns false.
	 */
	public void clearAccessToken() {
		SharedPreferencesCredentialStore auth = SharedPreferencesCredentialStore
				.getInstance(context);
		auth.clearCredentialsDrive();
	}
}
