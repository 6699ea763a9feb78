/*
 * Holds one participant record: an email and name, integer role, status and type codes, and an
 * eventId. It is parceled field by field and compared by value over all seven fields.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Participant implements Parcelable {
	public int id;
	public int eventId;
	public String email;
	public String name;
	public int role;
	public int status;
	public int type;

	public Participant() {
		id = -1;
		eventId = -1;
		email = null;
		name = null;
		role = 0;
		status = 0;
		type = 0;
	}

	/**
	 * eventId is not a parameter, so it keeps Java's default of 0 until set, and it takes part in
	 * equals and hashCode.
	 */
	public Participant(int id, String email, String name, int role, int status, int type) {
		this.id = id;
		this.email = email;
		this.name = name;
		this.role = role;
		this.status = status;
		this.type = type;
	}

	public Participant(Parcel in) {
		// Reads in exactly the order writeToParcel writes; both sides must change together.
		id = in.readInt();
		eventId = in.readInt();
		email = in.readString();
		name = in.readString();
		role = in.readInt();
		status = in.readInt();
		type = in.readInt();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Participant)) return false;

		Participant that = (Participant) o;

		// All seven fields must match; the strings compare by value and two nulls count as equal.
		if (eventId != that.eventId) return false;
		if (id != that.id) return false;
		if (role != that.role) return false;
		if (status != that.status) return false;
		if (type != that.type) return false;
		if (email != null ? !email.equals(that.email) : that.email != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines all seven fields with the 31-multiplier pattern; a null string adds 0.
		int result = id;
		result = 31 * result + eventId;
		result = 31 * result + role;
		result = 31 * result + status;
		result = 31 * result + type;
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(eventId);
		dest.writeString(email);
		dest.writeString(name);
		dest.writeInt(role);
		dest.writeInt(status);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Participant> CREATOR = new Creator<Participant>() {
		@Override
		public Participant createFromParcel(Parcel source) {
			return new Participant(source);
		}

		@Override
		public Participant[] newArray(int size) {
			return new Participant[size];
		}
	};
}
