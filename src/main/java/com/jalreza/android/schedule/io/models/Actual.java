/*
 * Records an actual start and end time for a date, tied to a head id. It can be built from a
 * Parcel or from JSON and exported back to JSON. Times read from JSON go through
 * Utils.getTimeWithoutNanos, and times written to JSON go through Utils.getTimeWithNanos, so the
 * two conversions must stay paired. The JSON form carries no ids.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalreza.android.schedule.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Actual implements Parcelable {
	public int id;
	public int headId;
	public long date;
	public long actualStartDate;
	public long actualEndDate;

	public Actual() {
		// Ids start at -1 and times at 0.
		id = -1;
		headId = -1;
		date = 0L;
		actualStartDate = 0L;
		actualEndDate = 0L;
	}

	public Actual(Parcel source) {
		id = source.readInt();
		headId = source.readInt();
		date = source.readLong();
		actualStartDate = source.readLong();
		actualEndDate = source.readLong();
	}

	/**
	 * JSON carries only the three times, so ids stay -1. A missing key reads as 0 through optLong
	 * before the time conversion is applied.
	 */
	public Actual(JSONObject jsonActual) {
		id = -1;
		headId = -1;
		date = Utils.getTimeWithoutNanos(jsonActual.optLong("date"));
		actualStartDate = Utils.getTimeWithoutNanos(jsonActual.optLong("actualStartDate"));
		actualEndDate = Utils.getTimeWithoutNanos(jsonActual.optLong("actualEndDate"));
	}

	/**
	 * Overwrites only the three times. id and headId are kept, so an existing record can be
	 * refreshed in place.
	 */
	public void copyActual(JSONObject jsonActual) {
		date = Utils.getTimeWithoutNanos(jsonActual.optLong("date"));
		actualStartDate = Utils.getTimeWithoutNanos(jsonActual.optLong("actualStartDate"));
		actualEndDate = Utils.getTimeWithoutNanos(jsonActual.optLong("actualEndDate"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Actual)) return false;

		Actual actual = (Actual) o;

		if (id != actual.id) return false;
		if (headId != actual.headId) return false;
		if (date != actual.date) return false;
		if (actualStartDate != actual.actualStartDate) return false;
		return actualEndDate == actual.actualEndDate;
	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + headId;
		result = 31 * result + (int) (date ^ (date >>> 32));
		result = 31 * result + (int) (actualStartDate ^ (actualStartDate >>> 32));
		result = 31 * result + (int) (actualEndDate ^ (actualEndDate >>> 32));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor: id, headId, date,
		// actualStartDate, actualEndDate.
		dest.writeInt(id);
		dest.writeInt(headId);
		dest.writeLong(date);
		dest.writeLong(actualStartDate);
		dest.writeLong(actualEndDate);
	}

	/**
	 * Writes only the times, not id or headId. If a put fails, the exception is printed and the
	 * partly filled object is still returned.
	 */
	public JSONObject getJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("actualStartDate", Utils.getTimeWithNanos(actualStartDate));
			jsonObject.put("actualEndDate", Utils.getTimeWithNanos(actualEndDate));
			jsonObject.put("date", Utils.getTimeWithNanos(date));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static final Parcelable.Creator<Actual> CREATOR = new Parcelable.Creator<Actual>() {
		@Override
		public Actual createFromParcel(Parcel source) {
			return new Actual(source);
		}

		@Override
		public Actual[] newArray(int size) {
			return new Actual[size];
		}
	};
}
