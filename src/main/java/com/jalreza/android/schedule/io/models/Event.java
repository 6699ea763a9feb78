/*
 * Represents one event and converts it between a CalendarEvent, a JSON object and an Android
 * Parcel. The JSON constructor and copyEvent read timestamps through Utils.getTimeWithoutNanos,
 * and getJson writes them through Utils.getTimeWithNanos. getJson also takes a Calendar and the
 * event's Reminder list to fill the identifiers map and the reminders array. status holds an
 * EventStatus id and travels in JSON under the "isRemoved" key.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalreza.android.schedule.data.CalendarEvent;
import com.jalreza.android.schedule.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {
	public int eventId;
	public int headId;
	public String title;
	public String notes;
	public long creationDate;
	public long updateDate; //last change date
	public long plannedStartDate;
	public long plannedEndDate;
	public boolean isAllDay;
	public int status; //EventStatus
	public boolean isOriginal;
	public boolean isActualOnly;
	public boolean vibration;
	public String googleId;
	public float locationLat;
	public float locationLon;
	public String locationAddress;
	public String identifier;

	public Event() {
		eventId = -1;
		headId = -1;
		title = null;
		notes = null;
		creationDate = 0;
		updateDate = 0;
		plannedStartDate = 0;
		plannedEndDate = 0;
		isAllDay = false;
		status = EventStatus.CONFIRMED.getTypeId();
		isOriginal = true;
		isActualOnly = false;
		vibration = false;
		googleId = null;
		locationLat = 0;
		locationLon = 0;
		locationAddress = null;
		identifier = null;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
	 * every later field.
	 */
	public Event(Parcel in) {
		eventId = in.readInt();
		headId = in.readInt();
		title = in.readString();
		notes = in.readString();
		creationDate = in.readLong();
		updateDate = in.readLong();
		plannedStartDate = in.readLong();
		plannedEndDate = in.readLong();
		// Booleans travel as ints, 1 for true and 0 for false; any other int reads as false.
		isAllDay = in.readInt() == 1 ? true : false;
		status = in.readInt();
		isOriginal = in.readInt() == 1 ? true : false;
		isActualOnly = in.readInt() == 1 ? true : false;
		vibration = in.readInt() == 1 ? true : false;
		googleId = in.readString();
		locationLat = in.readFloat();
		locationLon = in.readFloat();
		locationAddress = in.readString();
	}

	public Event(CalendarEvent event) {
		// Fields this constructor does not assign, such as updateDate, identifier, googleId and
		// the location, keep Java's defaults of 0 or null.
		this.eventId = -1;
		this.headId = -1;
		this.title = event.getLabel();
		this.notes = event.getNotes();
		this.creationDate = event.getCreationDate();
		this.plannedStartDate = event.getStartDate();
		this.plannedEndDate = event.getEndDate();
		this.isAllDay = false;
		this.status = EventStatus.CONFIRMED.getTypeId();
		this.isOriginal= true;
		this.isActualOnly = false;
		this.vibration = event.getVibration() == 1 ? true : false;
		this.status = EventStatus.NONE.getTypeId();
	}

	/**
	 * The planned dates, createdAt and updatedAt are converted with
	 * Utils.getTimeWithoutNanos.
	 */
	public Event(JSONObject jsonEvent) {
		this.eventId = -1;
		this.headId = -1;
		this.title = jsonEvent.optString("title");
		this.creationDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("createdAt"));
		this.isActualOnly = jsonEvent.optInt("isActualOnly") == 1 ? true : false;
		// Takes the int under "isRemoved" as-is, with no range check; getJson writes status back
		// under the same key, so the value round-trips unchanged.
		this.status = jsonEvent.optInt("isRemoved"); //EventStatus
		this.plannedStartDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("plannedStartDate"));
		this.plannedEndDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("plannedEndDate"));
		// optString yields "" for a missing key, so title and notes are never null after this
		// constructor.
		this.notes = jsonEvent.optString("notes");
		this.updateDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("updatedAt"));
		this.identifier = jsonEvent.optString("identifier");
		this.vibration = jsonEvent.optInt("vibration") == 1 ? true : false;
		this.isAllDay = jsonEvent.optInt("isAllDay") == 1 ? true : false;
	}

	/**
	 * Uses the same conversions as the JSON constructor, but leaves eventId, headId, creationDate,
	 * identifier, googleId, isOriginal and the location untouched, so local keys and the creation
	 * time survive an update.
	 */
	public void copyEvent(JSONObject jsonEvent) {
		this.title = jsonEvent.optString("title");
		this.isActualOnly = jsonEvent.optInt("isActualOnly") == 1 ? true : false;
		this.status = jsonEvent.optInt("isRemoved");
		this.plannedStartDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("plannedStartDate"));
		this.plannedEndDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("plannedEndDate"));
		this.notes = jsonEvent.optString("notes");
		this.updateDate = Utils.getTimeWithoutNanos(jsonEvent.optLong("updatedAt"));
		this.vibration = jsonEvent.optInt("vibration") == 1 ? true : false;
		this.isAllDay = jsonEvent.optInt("isAllDay") == 1 ? true : false;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Event)) return false;

		Event event = (Event) o;

		if (creationDate != event.creationDate) return false;
		if (eventId != event.eventId) return false;
		if (headId != event.headId) return false;
		if (isAllDay != event.isAllDay) return false;
		if (status != event.status) return false;
		if (isOriginal != event.isOriginal) return false;
		if (isActualOnly != event.isActualOnly) return false;
		if (vibration != event.vibration) return false;
		if (plannedEndDate != event.plannedEndDate) return false;
		if (plannedStartDate != event.plannedStartDate) return false;
		if (updateDate != event.updateDate) return false;
		if (googleId != null ? !googleId.equals(event.googleId) : event.googleId != null) return false;
		if (notes != null ? !notes.equals(event.notes) : event.notes != null) return false;
		if (title != null ? !title.equals(event.title) : event.title != null) return false;
		if (locationAddress != null ? !locationAddress.equals(event.locationAddress) : event.locationAddress != null) return false;
		if (Float.compare(event.locationLat, locationLat) != 0) return false;
		if (Float.compare(event.locationLon, locationLon) != 0) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = eventId;
		result = 31 * result + headId;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (notes != null ? notes.hashCode() : 0);
		// Each long is folded to an int by XORing its upper 32 bits into the lower 32, as
		// Long.hashCode does.
		result = 31 * result + (int) (creationDate ^ (creationDate >>> 32));
		result = 31 * result + (int) (updateDate ^ (updateDate >>> 32));
		result = 31 * result + (int) (plannedStartDate ^ (plannedStartDate >>> 32));
		result = 31 * result + (int) (plannedEndDate ^ (plannedEndDate >>> 32));
		result = 31 * result + (isAllDay ? 1 : 0);
		result = 31 * result + status;
		result = 31 * result + (isOriginal ? 1 : 0);
		result = 31 * result + (isActualOnly ? 1 : 0);
		result = 31 * result + (vibration ? 1 : 0);
		result = 31 * result + (googleId != null ? googleId.hashCode() : 0);
		// +0.0f and -0.0f both hash to 0 because != treats them as equal; equals tells them apart,
		// so they only collide, and equal objects still get equal hashes.
		result = 31 * result + (locationLat != +0.0f ? Float.floatToIntBits(locationLat) : 0);
		result = 31 * result + (locationLon != +0.0f ? Float.floatToIntBits(locationLon) : 0);
		result = 31 * result + (locationAddress != null ? locationAddress.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeInt(eventId);
		dest.writeInt(headId);
		dest.writeString(title);
		dest.writeString(notes);
		dest.writeLong(creationDate);
		dest.writeLong(updateDate);
		dest.writeLong(plannedStartDate);
		dest.writeLong(plannedEndDate);
		dest.writeInt(isAllDay ? 1 : 0);
		dest.writeInt(status);
		dest.writeInt(isOriginal ? 1: 0);
		dest.writeInt(isActualOnly ? 1: 0);
		dest.writeInt(vibration ? 1: 0);
		dest.writeString(googleId);
		dest.writeFloat(locationLat);
		dest.writeFloat(locationLon);
		dest.writeString(locationAddress);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	/**
	 * reminders must not be null, since its size is read; calendar may be null. Each Reminder is
	 * serialized against this event's plannedStartDate.
	 */
	public JSONObject getJson(Calendar calendar, ArrayList<Reminder> reminders) {
		JSONObject jsonEvent = new JSONObject();
		try {
			jsonEvent.put("title", title);
			jsonEvent.put("createdAt", Utils.getTimeWithNanos(creationDate));
			jsonEvent.put("isRemoved", status);
			jsonEvent.put("identifier", identifier);
			jsonEvent.put("updatedAt", Utils.getTimeWithNanos(updateDate));
			jsonEvent.put("isActualOnly", isActualOnly == true ? 1 : 0);
			jsonEvent.put("isAllDay", isAllDay == true ? 1 : 0);
			jsonEvent.put("vibration", vibration == true ? 1 : 0);
			jsonEvent.put("plannedStartDate", Utils.getTimeWithNanos(plannedStartDate));
			jsonEvent.put("plannedEndDate", Utils.getTimeWithNanos(plannedEndDate));
			// Null notes are sent as an empty string.
			jsonEvent.put("notes", notes != null ? notes : "");

			JSONArray jsonParticipants = new JSONArray();
			// participants is always sent as an empty array.
			jsonEvent.put("participants", jsonParticipants);

			JSONObject jsonIdentifiers = new JSONObject();
			// With a calendar, identifiers maps calendar.identifier to this event's identifier;
			// without one it is an empty object, but the key is still present.
			if (calendar != null) {
				jsonIdentifiers.put(calendar.identifier, identifier);
			}
			jsonEvent.put("identifiers", jsonIdentifiers);

			JSONArray jsonReminders = new JSONArray();
			// With no reminders the "reminders" key is left out entirely rather than sent as an
			// empty array.
			if (reminders.size() > 0) {
				for (Reminder reminder : reminders) {
					jsonReminders.put(reminder.getJson(plannedStartDate));
				}
				jsonEvent.put("reminders", jsonReminders);
			}
		} catch (JSONException e) {
			// On a JSONException the object is returned holding only the keys put before the
			// failure.
			e.printStackTrace();
		}
		return jsonEvent;
	}
}
