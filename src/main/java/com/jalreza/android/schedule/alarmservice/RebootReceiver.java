/*
 * Starts DPService on any broadcast this receiver gets, so its alarms are scheduled again; a
 * failed start is silently ignored.
 */
package com.jalreza.android.schedule.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.startService(new Intent(context, DPService.class));
		} catch (Exception e) {
		}
	}
}
