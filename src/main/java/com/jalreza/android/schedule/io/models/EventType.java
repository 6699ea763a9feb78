/*
 * Maps integer ids 0 to 5 to named event types.
 */
package com.jalreza.android.schedule.io.models;

public enum EventType {
	DEFAULT(0),
	DEFAULT_WITH_RECURRENCE(1),
	EXCLUDED(2),
	EXCLUDED_DONE(3),
	REPEAT_CHANGED(4),
	REPEAT_CHANGED_DONE(5);

	private int mTypeId;

	public int getTypeId() {
		return mTypeId;
	}

	EventType(int type) { this.mTypeId = type; }

	public static EventType getTypeFromId(int id) {
		for (EventType type: values()) {
			if (type.getTypeId() == id) {
				return type;
			}
		}
		// Unknown ids, e.g. -1, fall back to DEFAULT.
		return DEFAULT;
	}
}
