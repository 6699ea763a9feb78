/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

public class EventReminder {

	private String method;
	private Integer minutes;

	public String getMethod() { return method; }
	public EventReminder setMethod(String method) { this.method = method; return this; }
	public Integer getMinutes() { return minutes; }
	public EventReminder setMinutes(Integer minutes) { this.minutes = minutes; return this; }
}
