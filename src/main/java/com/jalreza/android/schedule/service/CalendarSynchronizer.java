package com.jalreza.android.schedule.service;

import android.content.Context;

import com.google.api.client.auth.oauth2.draft10.AccessTokenResponse;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.data.SharedPreferencesCredentialStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Calendar access of the sync settings, with the token that the Google sign-in stored in
 * the default credential set (the Drive twin is GoogleDriveHelper).
 */
public class CalendarSynchronizer {

	private static CalendarSynchronizer instance;

	private Context context;

	private CalendarSynchronizer(Context context) {
		this.context = context;
	}

	public static CalendarSynchronizer getInstance(Context context) {
		// As GoogleDriveHelper: the cached instance serves the same Context only.
		if (instance != null && context != instance.context) {
			instance = null;
		}
		instance = instance != null ? instance : new CalendarSynchronizer(context);
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/** Usable only when both the access token and the refresh token are present. */
	public boolean isAccessTokenEnable() {
		AccessTokenResponse token = SharedPreferencesCredentialStore.getInstance(context).read();
		return token != null && token.accessToken != null && token.accessToken.length() > 0
				&& token.refreshToken != null && token.refreshToken.length() > 0;
	}

	public void clearAccessToken() {
		SharedPreferencesCredentialStore.getInstance(context).clearCredentials();
	}

	/** Reads the signed-in account (the primary calendar's id) into the sync settings. */
	public void initAccount() {
		if (!isAccessTokenEnable()) {
			return;
		}
		try {
			JSONObject primary = get("/calendars/primary");
			if (primary != null && primary.has("id")) {
				Settings settings = Settings.getInstance(context);
				// The login stored is the primary calendar's id as the server returns it.
				settings.dict.put("SETTINGS_SERVICES_SYNC_GCAL_LOGIN", primary.getString("id"));
				settings.save();
			}
		} catch (Exception e) {
			// Any failure leaves the stored login unchanged.
			e.printStackTrace();
		}
	}

	/** The account's calendars, or null when the server can't be read. */
	public ArrayList<CalendarListEntry> getCalendars() throws IOException, JSONException {
		JSONObject list = get("/users/me/calendarList");
		if (list == null) {
			return null;
		}
		ArrayList<CalendarListEntry> entries = new ArrayList<CalendarListEntry>();
		JSONArray items = list.optJSONArray("items");
		// A response without "items" gives an empty list. Null means only that the server couldn't
		// be read.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Missing fields become "" (strings) or false (selected) instead of failing the whole
			// list.
			entries.add(new CalendarListEntry().setId(item.optString("id"))
					.setSummary(item.optString("summary"))
					.setAccessRole(item.optString("accessRole"))
					.setSelected(item.optBoolean("selected")));
		}
		return entries;
	}

	/** GET of a Calendar API v3 path; null unless the server answers 200. */
	private JSONObject get(String path) throws IOException, JSONException {
		AccessTokenResponse token = SharedPreferencesCredentialStore.getInstance(context).read();
		// The base address can be replaced through the "gcal.url" system property; the API path
		// always follows "/calendar/v3".
		URL url = new URL(System.getProperty("gcal.url", "https://www.googleapis.com") + "/calendar/v3" + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setRequestProperty("Authorization", "Bearer " + token.accessToken);
			// Any other status, such as a rejected or expired token, gives null instead of an
			// exception. No token refresh happens here.
			if (conn.getResponseCode() != HttpStatus.SC_OK) {
				return null;
			}
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				// Line breaks are put back after each line. JSON parsing ignores them, so the text
				// parses as sent.
				builder.append(line).append('\n');
			}
			rd.close();
			return new JSONObject(builder.toString());
		} finally {
			// Runs on every exit, including the early return on a non-200 status.
			conn.disconnect();
		}
	}
}
