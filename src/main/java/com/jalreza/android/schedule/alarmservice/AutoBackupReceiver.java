package com.jalreza.android.schedule.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreza.android.schedule.data.Settings;

/**
 * Broadcast receiver that starts the backup service when the device is
 * online and, if backup is limited to Wi-Fi, Wi-Fi is connected.
 */
public class AutoBackupReceiver extends BroadcastReceiver {

	private ConnectivityManager conManager;
	private Context mContext;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		mContext = ctx;
		conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiOnly = false;
		Settings settings = Settings.getInstance(ctx);
		// The Wi-Fi restriction applies only when the setting exists; a missing key means any
		// connection is enough.
		if (settings.containsKey("settings_backup_wifi"))
			isWifiOnly = (Boolean) settings
					.getObject("settings_backup_wifi");
		// When Wi-Fi is required, only a CONNECTED Wi-Fi state passes; a mobile connection alone
		// still counts as online but is rejected here.
		if (isOnline()
				&& (!isWifiOnly || (isWifiOnly && wifiInfo != null && wifiInfo
						.getState() == NetworkInfo.State.CONNECTED))) {

			// The backup service stops itself after its upload finishes, so each broadcast starts
			// at most one run.
			ctx.startService(new Intent(ctx, AutoBackupService.class));
		}
	}

	/**
	 * Used for network state checkup.
	 * 
	 * @return TRUE if device is connected.
	 */
	public final boolean isOnline() {
		// Returns true only if mobile or Wi-Fi reports CONNECTED; a null NetworkInfo for a type is
		// treated as not connected.
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Check if wifi or mobile network is available or not. If any of them
		// is
		// available or connected then it will return true, otherwise false;
		if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
				|| (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.DISCONNECTED)
				|| (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.DISCONNECTED))
			return false;

		return false;
	}

}
