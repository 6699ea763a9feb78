/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

import java.util.Map;

public class EventExtendedProperties {

	private Map<String, String> shared;

	public EventExtendedProperties setShared(Map<String, String> shared) { this.shared = shared; return this; }
}
