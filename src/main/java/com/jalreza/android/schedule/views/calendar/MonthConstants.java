/*
 * Converts between month indexes and month names from string resources.
 */
package com.jalreza.android.schedule.views.calendar;

import android.content.Context;

import com.jalreza.android.schedulelib.R;

public class MonthConstants {

	public static String getMonthName( Context context, int idx ){
	   	 String[] monthName = context.getResources().getStringArray( R.array.month_names );
		 return monthName[idx];
	}
	
	/**
	 * Matches case-insensitively from the end down to index 1. Index 0 is never matched, and 0 is
	 * also returned when no name fits.
	 */
	public static int getMonthIndex( Context context, String month ){
	   	 String[] monthName = context.getResources().getStringArray( R.array.month_names );
	   	 for( int i = monthName.length-1; i >= 1; i-- )
	   		 if( month.equalsIgnoreCase( monthName[i]) )
	   			 return i;
	   	 return 0;
	}

	public static String getShortMonthName(Context context, int idx) {
		String[] monthNameShort = context.getResources().getStringArray(R.array.month_names_short);
		return monthNameShort[idx];
	}

 
}
