/*
 * Starts DPService only when the broadcast's data string equals this app's package,
 * case-insensitively; a missing data string throws and is silently ignored.
 */
package com.jalreza.android.schedule.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReinstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getDataString().equalsIgnoreCase(
					"package:" + context.getPackageName())) {
				context.startService(new Intent(context, DPService.class));
			}
		} catch (Exception e) {
		}
	}
}
