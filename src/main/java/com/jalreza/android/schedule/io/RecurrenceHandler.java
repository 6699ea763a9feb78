/*
 * Holds the string pieces of a recurrence rule (separator, FREQ, INTERVAL, BYDAY keys and
 * frequency words), weekday codes and a timestamp format.
 */
package com.jalreza.android.schedule.io;

import java.text.SimpleDateFormat;

public class RecurrenceHandler {

	private static final String TAG = RecurrenceHandler.class.getSimpleName();

	private static final String SC = ";";
	private static final String BYDAY = "BYDAY=";
	private static final String FREQ = "FREQ=";
	private static final String INTERVAL = "INTERVAL=";

	private static final String DAILY = "DAILY";
	private static final String WEEKLY = "WEEKLY";
	private static final String MONTHLY = "MONTHLY";
	private static final String YEARLY = "YEARLY";
	private static final String BYMONTHDAY = "BYMONTHDAY";

	/**
	 * Weekday codes run Monday first, so index 0 is MO and index 6 is SU.
	 */
	private static final String[] WEEK_DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
	/**
	 * The pattern is 24-hour: year-month-day, then hour:minute:second.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
