/*
 * Plain holder pairing a date with an int offset; no logic.
 */
package com.jalreza.android.schedule.io.models;

public class EventsGroupHeader {
	public long date;
	public int offset;
}
