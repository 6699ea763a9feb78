/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

import java.util.List;

public class EventReminders {

	private Boolean useDefault;
	private List<EventReminder> overrides;

	public Boolean getUseDefault() { return useDefault; }
	public EventReminders setUseDefault(Boolean useDefault) { this.useDefault = useDefault; return this; }
	public List<EventReminder> getOverrides() { return overrides; }
	public EventReminders setOverrides(List<EventReminder> overrides) { this.overrides = overrides; return this; }
}
