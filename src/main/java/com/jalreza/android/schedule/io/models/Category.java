/*
 * Represents a category and converts it between the app's data.Category, a JSON object and an
 * Android Parcel, with getJson writing the same keys the JSON constructor reads. The color is held
 * as a '#'-prefixed hex string: the '#' is added when reading JSON and removed when writing JSON
 * or building the identifier. As a Checkable it also carries a selection flag for list UIs, which
 * stays outside the parcel, the JSON and equality.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalreza.android.schedule.data.Checkable;
import com.jalreza.android.schedule.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable, Checkable {
	/**
	 * Selection state only: it is not parceled, written to JSON or used by equals and hashCode, so
	 * every newly built Category starts unchecked.
	 */
	private boolean isChecked;
	public int id;
	public String title;
	public String color;
	public int iconId;
	public int position;
	public boolean isDefault;
	public boolean isRemoved;
	public long updateDate;
	public String identifier;

	public Category() {
		id = -1;
		title = null;
		color = null;
		iconId = -1;
		position = 0;
		isDefault = false;
		isRemoved = false;
		updateDate = 0;
		identifier = null;
	}

	public Category(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them; reordering either side
		// shifts every later value.
		id = in.readInt();
		title = in.readString();
		color = in.readString();
		iconId = in.readInt();
		position = in.readInt();
		// Must have length 2 to match the two-element array writeToParcel writes, since Parcel
		// rejects a length mismatch; index 0 is isDefault and index 1 is isRemoved.
		boolean[] boolArray = new boolean[2];
		in.readBooleanArray(boolArray);
		isDefault = boolArray[0];
		isRemoved = boolArray[1];
		updateDate = in.readLong();
		identifier = in.readString();
	}

	public Category(com.jalreza.android.schedule.data.Category category) {
		this.id = category.id;
		this.title = category.getLabel();
		// Masks off the top byte and formats the low 24 bits as six uppercase, zero-padded hex
		// digits, e.g. 0xFF3366CC becomes "#3366CC" and 0x0A becomes "#00000A".
		this.color = String.format("#%06X", 0xFFFFFF & category.color);
		this.iconId = -1;
		this.position = category.sortKey;
		this.isRemoved = false;
		this.updateDate = 0;
		try {
			// Joins Utils.md5 of the title with the color's hex digits, so color "#3366CC"
			// contributes "3366CC" after the colon; if either checked exception is thrown,
			// identifier stays null.
			this.identifier = Utils.md5(title) + ":" + color.replace("#", "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public Category(JSONObject jsonCategory) {
		this.id = -1;
		this.title = jsonCategory.optString("title");
		// A missing key gives optString's empty string, so color becomes just "#"; "FF0000"
		// becomes "#FF0000", which getJson strips back to "FF0000".
		this.color = "#"+jsonCategory.optString("color");
		this.iconId = -1;
		this.position = jsonCategory.optInt("sortIndex");
		// Only the value 1 counts as true; a missing key reads as 0 and so as false.
		this.isDefault = jsonCategory.optInt("isDefault") == 1 ? true : false;
		this.isRemoved = jsonCategory.optInt("isRemoved") == 1 ? true : false;
		this.updateDate = jsonCategory.optLong("updatedAt");
		this.identifier = jsonCategory.optString("identifier");
	}

	/**
	 * Refreshes an existing instance from JSON with the same 1-means-true and '#' rules, leaving
	 * id, iconId, identifier and the selection flag as they were.
	 */
	public void copyCategory(JSONObject jsonCategory) {
		this.title = jsonCategory.optString("title");
		this.color = "#"+jsonCategory.optString("color");
		this.position = jsonCategory.optInt("sortIndex");
		this.isDefault = jsonCategory.optInt("isDefault") == 1 ? true : false;
		this.isRemoved = jsonCategory.optInt("isRemoved") == 1 ? true : false;
		this.updateDate = jsonCategory.optLong("updatedAt");		
	}

	@Override
	public String getLabel() {
		return title;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean bIsChecked) {
		isChecked = bIsChecked;
	}

	@Override
	public void toggleChecked() {
		isChecked = !isChecked;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(color);
		dest.writeInt(iconId);
		dest.writeInt(position);
		dest.writeBooleanArray(new boolean[]{isDefault, isRemoved});
		dest.writeLong(updateDate);
		dest.writeString(identifier);
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Category)) return false;

		Category category = (Category) o;

		if (isDefault != category.isDefault) return false;
		if (isRemoved != category.isRemoved) return false;
		if (iconId != category.iconId) return false;
		if (id != category.id) return false;
		if (position != category.position) return false;
		if (color != null ? !color.equals(category.color) : category.color != null) return false;
		if (title != null ? !title.equals(category.title) : category.title != null) return false;
		if (identifier != null ? !identifier.equals(category.identifier) : category.identifier != null) return false;
		if (iconId != category.iconId) return false;
		if (updateDate != category.updateDate) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the persisted fields with the 31-multiplier pattern; updateDate is folded to 32
		// bits by XORing its high half into its low half.
		int result = id;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		result = 31 * result + iconId;
		result = 31 * result + position;
		result = 31 * result + (isDefault ? 1 : 0);
		result = 31 * result + (isRemoved ? 1 : 0);
		result = 31 * result + (int) (updateDate ^ (updateDate >>> 32));
		result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
		return result;
	}

	public JSONObject getJson() {
		JSONObject jsonCategory = new JSONObject();
		try {
			jsonCategory.put("identifier", identifier);
			jsonCategory.put("title", title);
			jsonCategory.put("color", color.replace("#", ""));
			jsonCategory.put("sortIndex", position);
			jsonCategory.put("isDefault", isDefault == true ? 1 : 0);
			// updateDate is kept on the server's scale, so updatedAt goes out as the JSON constructor
			// reads it back: unchanged.
			jsonCategory.put("updatedAt", updateDate);
			jsonCategory.put("isRemoved", isRemoved == true ? 1 : 0);
		} catch (JSONException e) {
			// On a JSONException the object is returned holding only the keys put before the
			// failure.
			e.printStackTrace();
		}
		return jsonCategory;
	}	
}
