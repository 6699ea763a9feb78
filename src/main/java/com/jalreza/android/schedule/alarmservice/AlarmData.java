/*
 * Serializable holder for an array of calendar events, with a fixed serial version identifier.
 */
package com.jalreza.android.schedule.alarmservice;

import com.jalreza.android.schedule.data.CalendarEvent;

import java.io.Serializable;

public class AlarmData implements Serializable {

	private static final long serialVersionUID = -8382502096922627455L;

	public CalendarEvent[] events;

}
