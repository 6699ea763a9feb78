/*
 * Lists the calendar sources, each with a numeric id (stored in Calendar.type) and a display name.
 */
package com.jalreza.android.schedule.io.models;

public enum  CalendarType {
	NONE(0x00, "None"),
	GOOGLE(0x01, "Google"),
	ICAL(0x02, "iCal"),
	SPCS(0x03, "SP Cloud Sync");

	private int mTypeId;
	private String mTypeNameId;

	private CalendarType(int typeId, String typeName) {
		this.mTypeId = typeId;
		this.mTypeNameId = typeName;
	}

	/**
	 * Scans the four values in turn. An unknown id, such as 7, falls back to NONE rather than
	 * null.
	 */
	public static CalendarType getTypeFromId(int id) {
		for (CalendarType v : values()) {
			if (v.getTypeId() == id) {
				return v;
			}
		}
		return NONE;
	}

	public String getTypeNameId() {
		return this.mTypeNameId;
	}

	public int getTypeId() {
		return this.mTypeId;
	}


}
