/*
 * Returns the entry at idx from the shortDays string array; idx must lie inside its bounds.
 */
package com.jalreza.android.schedule.views.calendar;

import android.content.Context;

import com.jalreza.android.schedulelib.R;

public class DayOfWeekConstants {
	
	public static String getDayName(Context context, int idx) {
		String [] dayName = context.getResources().getStringArray(R.array.shortDays);
		return dayName[idx];
	}

}
