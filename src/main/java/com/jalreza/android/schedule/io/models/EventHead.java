/*
 * Holds an id, four integer references named for a category, a Google calendar, a recurrence rule
 * and an account, and an update time. It is parceled field by field and compared by value over all
 * six fields.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EventHead implements Parcelable {
	public int id;
	public int categoryId;
	public int googleCalendarId;
	public int recurrenceRuleId;
	public int accountId;
	public long updateDate; //last change date

	public EventHead() {
		// id starts at -1 while the four references start at 0.
		id = -1;
		categoryId = 0;
		googleCalendarId = 0;
		recurrenceRuleId = 0;
		accountId = 0;
		updateDate = 0;
	}

	public EventHead(Parcel in) {
		// Reads in exactly the order writeToParcel writes; both sides must change together.
		id = in.readInt();
		categoryId = in.readInt();
		googleCalendarId = in.readInt();
		recurrenceRuleId = in.readInt();
		accountId = in.readInt();
		updateDate = in.readLong();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EventHead)) return false;

		EventHead eventHead = (EventHead) o;

		if (categoryId != eventHead.categoryId) return false;
		if (googleCalendarId != eventHead.googleCalendarId) return false;
		if (id != eventHead.id) return false;
		if (recurrenceRuleId != eventHead.recurrenceRuleId) return false;
		if (accountId != eventHead.accountId) return false;
		if (updateDate != eventHead.updateDate) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines all six fields with the 31-multiplier pattern, folding updateDate's high 32
		// bits into its low 32 by XOR.
		int result = id;
		result = 31 * result + categoryId;
		result = 31 * result + googleCalendarId;
		result = 31 * result + recurrenceRuleId;
		result = 31 * result + accountId;
		result = 31 * result + (int) (updateDate ^ (updateDate >>> 32));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(categoryId);
		dest.writeInt(googleCalendarId);
		dest.writeInt(recurrenceRuleId);
		dest.writeInt(accountId);
		dest.writeLong(updateDate);
	}

	public static final Parcelable.Creator<EventHead> CREATOR = new Parcelable.Creator<EventHead>() {
		public EventHead createFromParcel(Parcel in) {
			return new EventHead(in);
		}

		public EventHead[] newArray(int size) {
			return new EventHead[size];
		}
	};

}
