/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

import com.google.api.client.util.DateTime;

public class EventDateTime {

	private String date;
	private DateTime dateTime;
	private String timeZone;

	/** The day of an all-day event, "yyyy-MM-dd". */
	public String getDate() { return date; }
	public EventDateTime setDate(String date) { this.date = date; return this; }
	public DateTime getDateTime() { return dateTime; }
	public EventDateTime setDateTime(DateTime dateTime) { this.dateTime = dateTime; return this; }
	public String getTimeZone() { return timeZone; }
	public EventDateTime setTimeZone(String timeZone) { this.timeZone = timeZone; return this; }
}
