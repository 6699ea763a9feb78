/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

public class CalendarListEntry {

	private String id;
	private String summary;
	private String accessRole;
	private Boolean selected;

	public String getId() { return id; }
	public CalendarListEntry setId(String id) { this.id = id; return this; }
	public String getSummary() { return summary; }
	public CalendarListEntry setSummary(String summary) { this.summary = summary; return this; }
	public String getAccessRole() { return accessRole; }
	public CalendarListEntry setAccessRole(String accessRole) { this.accessRole = accessRole; return this; }
	public Boolean getSelected() { return selected; }
	public CalendarListEntry setSelected(Boolean selected) { this.selected = selected; return this; }
}
