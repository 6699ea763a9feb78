/*
 * Stand-in for the Google Calendar API v3 model class of this name (the generated library of this
 * shape, with top-level EventReminders/EventExtendedProperties and a String date, is not served):
 * a plain data holder with the members the app calls.
 */
package com.google.api.services.calendar.model;

import com.google.api.client.util.DateTime;

import java.util.List;

public class Event {

	private String id;
	private String summary;
	private String description;
	private DateTime created;
	private DateTime updated;
	private EventDateTime start;
	private EventDateTime end;
	private EventDateTime originalStartTime;
	private EventReminders reminders;
	private EventExtendedProperties extendedProperties;
	private List<String> recurrence;

	public String getId() { return id; }
	public Event setId(String id) { this.id = id; return this; }
	public String getSummary() { return summary; }
	public Event setSummary(String summary) { this.summary = summary; return this; }
	public String getDescription() { return description; }
	public Event setDescription(String description) { this.description = description; return this; }
	public DateTime getCreated() { return created; }
	public Event setCreated(DateTime created) { this.created = created; return this; }
	public DateTime getUpdated() { return updated; }
	public Event setUpdated(DateTime updated) { this.updated = updated; return this; }
	public EventDateTime getStart() { return start; }
	public Event setStart(EventDateTime start) { this.start = start; return this; }
	public EventDateTime getEnd() { return end; }
	public Event setEnd(EventDateTime end) { this.end = end; return this; }
	/**
	 * Always null here, as nothing sets the field; the library's Event is filled from API
	 * responses.
	 */
	public EventDateTime getOriginalStartTime() { return originalStartTime; }
	public EventReminders getReminders() { return reminders; }
	public Event setReminders(EventReminders reminders) { this.reminders = reminders; return this; }
	/**
	 * The stub has no getExtendedProperties, so the value set is never read back, unlike the
	 * library's Event.
	 */
	public Event setExtendedProperties(EventExtendedProperties extendedProperties) { this.extendedProperties = extendedProperties; return this; }
	public List<String> getRecurrence() { return recurrence; }
	public Event setRecurrence(List<String> recurrence) { this.recurrence = recurrence; return this; }
}
