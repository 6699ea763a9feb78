/*
 * Maps integer ids 0 to 4 to named statuses, each with a display name; Event stores the int id.
 */
package com.jalreza.android.schedule.io.models;

public enum EventStatus {
	NONE(0, "None"),
	CONFIRMED(1, "Confirmed"),
	TENTATIVE(2, "Tentative"),
	CANCELED(3, "Canceled"),
	REMOVED(4, "Removed");

	private int mStatusId;
	private String mStatusNameId;

	public int getTypeId() {
		return mStatusId;
	}

	public String getStatusNameId() {
		return mStatusNameId;
	}

	EventStatus(int statusId, String statusNameId) { this.mStatusId = statusId; this.mStatusNameId = statusNameId; }

	public static EventStatus getTypeFromId(int id) {
		for (EventStatus type: values()) {
			if (type.getTypeId() == id) {
				return type;
			}
		}
		// Searches values() linearly; an unknown id such as 7 falls back to NONE.
		return NONE;
	}
}
