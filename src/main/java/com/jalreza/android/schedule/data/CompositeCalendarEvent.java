/*
 * Pairs a planned calendar event with its actual one, either possibly null, and reads shared
 * fields from the planned event first.
 */
package com.jalreza.android.schedule.data;

public class CompositeCalendarEvent
{
	public CalendarEvent planned;
	public CalendarEvent actual;
	
	public CompositeCalendarEvent()
	{
	}
	
	public CompositeCalendarEvent(CalendarEvent planned, CalendarEvent actual)
	{
		this.planned = planned;
		this.actual = actual;
	}
	
	/**
	 * Matches when the active event's getIsPlanned value equals the planned event's id; planned
	 * must be non-null.
	 */
	public boolean isActiveEventSuitableForPlanned(CalendarEvent active)
	{
		return (active.getIsPlanned() == planned.getId());
	}
	
	public int getCategoryId()
	{
		// Planned wins over actual; with both null the result is -1.
		return ((this.planned != null) ? this.planned.getCategoryId() : 
			   ((this.actual != null)  ? this.actual.getCategoryId()  : -1));
	}
	
	public String getDescription()
	{
		String tempDescription = "";
		// A non-null planned event hides the actual one even when its own description is null,
		// which gives "".
		if (planned != null) {
			if (planned.getDescription() != null) {
				tempDescription = planned.getDescription();
			}
		} else if (actual != null) {
			if (actual.getDescription() != null) {
				tempDescription = actual.getDescription();
			}
		}
		return tempDescription;
	}
}
