/*
 * Models one event reminder whose minutes field holds the JSON minute offset converted to
 * milliseconds plus the event start, not a minute count. Both the JSON constructor and
 * copyReminder(JSONObject, long) add the start, and getJson subtracts it again, so callers must
 * pass the same eventStart both ways. Parcel writing and reading use the same four-field order.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder implements Parcelable{
    public int id;
    public int eventId;
    public int method;
    public long minutes;

    /**
     * id and eventId start at -1 here, while the two-argument constructor leaves eventId and
     * method at Java's default 0.
     */
    public Reminder(){
        id = -1;
        eventId = -1;
        method = 0;
        minutes = 0;
    }

    public Reminder(int id, long minutes){
        this.id = id;
        this.minutes = minutes;
    }

    /**
     * Example: JSON minutes 10 with eventStart 1,000,000 gives 10 × 60000 + 1,000,000 = 1,600,000.
     */
    public Reminder(JSONObject jsonReminder, long eventStart){
        id = -1;
        eventId = -1;
        method = jsonReminder.optInt("method");
        minutes = jsonReminder.optLong("minutes") * 60000L + eventStart;
    }

    /**
     * Copies every field except id, so the target keeps its own id.
     */
    public void copyReminder(Reminder reminder){
        this.eventId = reminder.eventId;
        this.method = reminder.method;
        this.minutes = reminder.minutes;
    }

    public void copyReminder(JSONObject jsonReminder, long eventStart){
        this.method = jsonReminder.optInt("method");
        this.minutes = jsonReminder.optLong("minutes") * 60000L + eventStart;
    }

    public Reminder(Parcel in) {
        id = in.readInt();
        eventId = in.readInt();
        method = in.readInt();
        minutes = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof Reminder)) return false;
        Reminder reminder = (Reminder) o;

        if (eventId != reminder.eventId) return false;
        if (id != reminder.id) return false;
        if (method != reminder.method) return false;
        if (minutes != reminder.minutes) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + eventId;
        result = 31 * result + method;
        result = 31 * result + (int) (minutes ^ (minutes >>> 32));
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
        dest.writeInt(method);
        dest.writeLong(minutes);
    }

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    public JSONObject getJson(long eventStart){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            // Reverses the JSON read: (1,600,000 − 1,000,000) / 60000 = 10; long division
            // truncates toward zero, so leftover milliseconds are dropped.
            long reminderMinutes = (minutes - eventStart) / 60000L;
            jsonObject.put("minutes", reminderMinutes);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }

}
