/*
 * Describes one calendar and its sync flags. It can be created as a local default, from a Google
 * calendar list entry, or from a Parcel, and it can be exported as JSON that references a default
 * category. The Parcel layout is: id, the three flags packed into one boolean array, identifier,
 * title, type, updateDate, categoryId. The constructor and writeToParcel must keep this same
 * order.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information about one calendar.
 */
public class Calendar implements Parcelable {
	public int id;
	public boolean isSyncEnabled;
	public String identifier;
	public boolean isDefault;
	public boolean isRemoved;
	public String title;
	public int type;
	public long updateDate;
	public int categoryId;

	/**
	 * A local default calendar has type NONE, is marked default and sync-enabled, and has no
	 * category (-1).
	 */
	public Calendar() {
		id = -1;
		isSyncEnabled = true;
		identifier = null;
		isDefault = true;
		isRemoved = false;
		title = "";
		type = CalendarType.NONE.getTypeId();
		updateDate = 0L;
		categoryId = -1;
	}

	/**
	 * A Google entry takes its id and summary from the list entry and is not default. Its
	 * categoryId is Integer.MIN_VALUE, which differs from the -1 used by the default constructor.
	 */
	public Calendar(CalendarListEntry googleCal) {
		id = -1;
		isSyncEnabled = true;
		identifier = googleCal.getId();
		isDefault = false;
		isRemoved = false;
		title = googleCal.getSummary();
		type = CalendarType.GOOGLE.getTypeId();
		updateDate = 0L;
		categoryId = Integer.MIN_VALUE;
	}

	public Calendar(Parcel source) {
		id = source.readInt();
		// The three flags travel as one array in the order sync, default, removed, matching the
		// array built in writeToParcel.
		boolean[] booleans = new boolean[3];
		source.readBooleanArray(booleans);
		isSyncEnabled = booleans[0];
		isDefault = booleans[1];
		isRemoved = booleans[2];
		identifier = source.readString();
		title = source.readString();
		type = source.readInt();
		updateDate = source.readLong();
		categoryId = source.readInt();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Calendar)) return false;

		Calendar calendar = (Calendar) o;

		if (id != calendar.id) return false;
		if (type != calendar.type) return false;
		if (isDefault != calendar.isDefault) return false;
		if (isSyncEnabled != calendar.isSyncEnabled) return false;
		if (isRemoved != calendar.isRemoved) return false;
		if (identifier != null ? !identifier.equals(calendar.identifier) : calendar.identifier != null) return false;
		if (!title.equals(calendar.title)) return false;
		if (updateDate != calendar.updateDate) return false;
		return categoryId == calendar.categoryId;
	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (isSyncEnabled ? 1 : 0);
		result = 31 * result + (isDefault ? 1 : 0);
		result = 31 * result + (isRemoved ? 1 : 0);
		result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
		result = 31 * result + title.hashCode();
		result = 31 * result + type;
		result = 31 * result + (int) (updateDate ^ (updateDate >>> 32));
		result = 31 * result + categoryId;
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		boolean[] booleans = {isSyncEnabled, isDefault, isRemoved};
		dest.writeBooleanArray(booleans);
		dest.writeString(identifier);
		dest.writeString(title);
		dest.writeInt(type);
		dest.writeLong(updateDate);
		dest.writeInt(categoryId);
	}

	/**
	 * defaultCategory is encoded as the MD5 of the category title, then ":", then its color
	 * without "#". For example, color "#FF0000" gives "<md5>:FF0000". If MD5 fails, that first put
	 * never happens and the object comes back empty. Other exceptions are printed and the partly
	 * filled object is returned. Flags are written as 1 or 0, and id and categoryId are left out.
	 */
	public JSONObject getJson(Category defaultCategory) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("defaultCategory", Utils.md5(defaultCategory.title) + ":" + defaultCategory.color.replace("#", ""));
			jsonObject.put("identifier", identifier);
			jsonObject.put("title", title);
			jsonObject.put("type", type);
			jsonObject.put("isDefault", isDefault ? 1 : 0);
			jsonObject.put("isSyncEnabled", isSyncEnabled ? 1 : 0);
			// updateDate is written unchanged, with no nanosecond conversion like the one Actual
			// applies.
			jsonObject.put("updatedAt", updateDate);
			jsonObject.put("isRemoved", isRemoved ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public static final Parcelable.Creator<Calendar> CREATOR = new Parcelable.Creator<Calendar>() {
		@Override
		public Calendar createFromParcel(Parcel source) {
			return new Calendar(source);
		}

		@Override
		public Calendar[] newArray(int size) {
			return new Calendar[size];
		}
	};
}
