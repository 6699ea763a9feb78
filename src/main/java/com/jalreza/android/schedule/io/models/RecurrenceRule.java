/*
 * Holds one repeat rule and moves it between three forms: a JSON object (read by the JSON
 * constructor or copyRecurrenceRule, written by getJson), an Android Parcel (writeToParcel and the
 * Parcel constructor via CREATOR), and plain public fields. repeatType stores a RepeatType id, and
 * the three day and month fields are strings of '0' characters of lengths 7, 31 and 12 unless JSON
 * supplies other text. equals and hashCode cover the same nine fields, so two rules match only
 * when every field, id and occurrenceCount included, matches.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalreza.android.schedule.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurrenceRule implements Parcelable {
    public int id;
    public int repeatInterval;
    public int repeatType;
    public String daysOfTheWeek;
    public String daysOfTheMonth;
    public String monthsOfTheYear;
    public String setPositions;
    public long endDate;
    public int occurrenceCount;

    /**
     * Defaults describe a rule that does not repeat: type NONE (id -1), interval 1, all flag
     * strings zeroed, no end date (0) and no set positions.
     */
    public RecurrenceRule(){
        id = 0;
        repeatInterval = 1;
        repeatType = RepeatType.NONE.getTypeId();
        daysOfTheWeek = "0000000";
        daysOfTheMonth = "0000000000000000000000000000000";
        monthsOfTheYear = "000000000000";
        setPositions = null;
        endDate = 0;
        occurrenceCount = 0;
    }

    /**
     * optInt returns 0 for a missing key, so an object without "frequency" yields type 0 (DAILY)
     * and one without "interval" yields 0, not the default 1. optString gives "" for a missing
     * key, which sends each string field to its zeroed default. setPositions is not read and stays
     * null; occurrenceCount stays 0.
     */
    public RecurrenceRule(JSONObject jsonRecurrenceRule){
        id = 0;
        repeatType = jsonRecurrenceRule.optInt("frequency");
        repeatInterval = jsonRecurrenceRule.optInt("interval");
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("daysOfTheWeek"))) {
            daysOfTheWeek = jsonRecurrenceRule.optString("daysOfTheWeek");
        } else {
            daysOfTheWeek = "0000000";
        }
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("daysOfTheMonth"))) {
            daysOfTheMonth = jsonRecurrenceRule.optString("daysOfTheMonth");
        }else {
            daysOfTheMonth = "0000000000000000000000000000000";
        }
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("monthsOfTheYear"))) {
            monthsOfTheYear = jsonRecurrenceRule.optString("monthsOfTheYear");
        } else {
            monthsOfTheYear = "000000000000";
        }
        // endDate is set only when a recurrenceEnd object is present; otherwise it keeps its field
        // default of 0, which getJson treats as no end.
        JSONObject jsonRecurrenceEnd = jsonRecurrenceRule.optJSONObject("recurrenceEnd");
        if (jsonRecurrenceEnd != null) {
            endDate = Utils.getTimeWithoutNanos(jsonRecurrenceEnd.optLong("endDate"));
        }
    }

    /**
     * Overwrites the JSON-backed fields in place and keeps id, setPositions and occurrenceCount.
     * Unlike the constructor, a missing recurrenceEnd leaves the current endDate unchanged instead
     * of leaving it 0.
     */
    public void copyRecurrenceRule(JSONObject jsonRecurrenceRule){
        repeatType = jsonRecurrenceRule.optInt("frequency");
        repeatInterval = jsonRecurrenceRule.optInt("interval");
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("daysOfTheWeek"))) {
            daysOfTheWeek = jsonRecurrenceRule.optString("daysOfTheWeek");
        } else {
            daysOfTheWeek = "0000000";
        }
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("daysOfTheMonth"))) {
            daysOfTheMonth = jsonRecurrenceRule.optString("daysOfTheMonth");
        }else {
            daysOfTheMonth = "0000000000000000000000000000000";
        }
        if (!TextUtils.isEmpty(jsonRecurrenceRule.optString("monthsOfTheYear"))) {
            monthsOfTheYear = jsonRecurrenceRule.optString("monthsOfTheYear");
        } else {
            monthsOfTheYear = "000000000000";
        }
        JSONObject jsonRecurrenceEnd = jsonRecurrenceRule.optJSONObject("recurrenceEnd");
        if (jsonRecurrenceEnd != null) {
            endDate = Utils.getTimeWithoutNanos(jsonRecurrenceEnd.optLong("endDate"));
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so changing one side means
     * changing the other. occurrenceCount is set to 0 here rather than read from the parcel.
     */
    public RecurrenceRule(Parcel in){
        id = in.readInt();
        repeatInterval = in.readInt();
        repeatType = in.readInt();
        daysOfTheWeek = in.readString();
        daysOfTheMonth = in.readString();
        monthsOfTheYear = in.readString();
        setPositions = in.readString();
        endDate = in.readLong();
        occurrenceCount = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(repeatInterval);
        dest.writeInt(repeatType);
        dest.writeString(daysOfTheWeek);
        dest.writeString(daysOfTheMonth);
        dest.writeString(monthsOfTheYear);
        dest.writeString(setPositions);
        dest.writeLong(endDate);
        dest.writeInt(occurrenceCount);
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<RecurrenceRule> CREATOR = new Parcelable.Creator<RecurrenceRule>() {
        @Override
        public RecurrenceRule[] newArray(int size) {
            return new RecurrenceRule[size];
        }

        @Override
        public RecurrenceRule createFromParcel(Parcel in) {
            return new RecurrenceRule(in);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof RecurrenceRule)) return false;

        RecurrenceRule recurrenceRule = (RecurrenceRule) o;

        if (endDate != recurrenceRule.endDate) return false;
        if (id != recurrenceRule.id) return false;
        if (repeatInterval != recurrenceRule.repeatInterval) return false;
        if (repeatType != recurrenceRule.repeatType) return false;
        // The three flag strings are dereferenced directly, while setPositions, which the
        // constructors leave null, is compared with TextUtils.equals, which accepts null.
        if (!daysOfTheWeek.equals(recurrenceRule.daysOfTheWeek)) return false;
        if (!daysOfTheMonth.equals(recurrenceRule.daysOfTheMonth)) return false;
        if (!monthsOfTheYear.equals(recurrenceRule.monthsOfTheYear)) return false;
        if (!TextUtils.equals(setPositions, recurrenceRule.setPositions)) return false;
        if (occurrenceCount != recurrenceRule.occurrenceCount) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + repeatInterval;
        result = 31 * result + repeatType;
        result = 31 * result + daysOfTheWeek.hashCode();
        result = 31 * result + daysOfTheMonth.hashCode();
        result = 31 * result + monthsOfTheYear.hashCode();
        result = 31 * result + (setPositions != null ? setPositions.hashCode() : 0);
        result = 31 * result + occurrenceCount;
        // Folds the 64-bit endDate into an int by XOR of its high and low halves, the same result
        // Long.hashCode gives.
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        return result;
    }

    /**
     * Builds the JSON form the JSON constructor reads: frequency and interval always, each flag
     * string only when it holds at least one '1', setPositions only when non-null, and the end
     * only when endDate is positive. An all-zero flag string is therefore left out and read back
     * as the zeroed default.
     */
    public JSONObject getJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("frequency", repeatType);
            jsonObject.put("interval", repeatInterval);
            if(daysOfTheWeek != null && daysOfTheWeek.contains("1")) {
                jsonObject.put("daysOfTheWeek", daysOfTheWeek);
            }
            if(daysOfTheMonth != null && daysOfTheMonth.contains("1")) {
                jsonObject.put("daysOfTheMonth", daysOfTheMonth);
            }
            if(monthsOfTheYear != null && monthsOfTheYear.contains("1")) {
                jsonObject.put("monthsOfTheYear", monthsOfTheYear);
            }
            if (setPositions != null) {
                jsonObject.put("setPositions", setPositions);
            }
            if (endDate > 0) {
                JSONObject jsonEndDate = new JSONObject();
                // Converted with Utils.getTimeWithNanos; the JSON constructor converts incoming
                // values with Utils.getTimeWithoutNanos.
                jsonEndDate.put("endDate", Utils.getTimeWithNanos(endDate));
                jsonObject.put("recurrenceEnd", jsonEndDate);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }

}
