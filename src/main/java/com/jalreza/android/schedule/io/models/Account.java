/*
 * A mutable account record that can be passed in a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, and CREATOR lets Android rebuild instances from
 * that order. equals and hashCode cover all six fields, and a null string only matches another
 * null.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Account implements Parcelable {
	public int id;
	public long creationDate;
	public String password;
	public String token;
	public long updateDate;
	public String username;

	public Account() {
		id = 0;
		creationDate = 0L;
		password = null;
		token = null;
		updateDate = 0L;
		username = null;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, creationDate, password,
	 * token, updateDate, username. Changing one side without the other corrupts every field after
	 * the change.
	 */
	public Account(Parcel source){
		id = source.readInt();
		creationDate = source.readLong();
		password = source.readString();
		token = source.readString();
		updateDate = source.readLong();
		username = source.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Account)) return false;

		Account account = (Account) o;

		if (id != account.id) return false;
		if (creationDate != account.creationDate) return false;
		if (password != null ? !password.equals(account.password) : account.password != null) return false;
		if (token != null ? !token.equals(account.token) : account.token != null) return false;
		if (updateDate != account.updateDate) return false;
		return !(username != null ? !username.equals(account.username) : account.username != null);
	}

	@Override
	public int hashCode() {
		int result = id;
		// Folds the 64-bit value into an int by XOR-ing its high and low halves, the same way
		// Long.hashCode does.
		result = 31 * result + (int) (creationDate ^ (creationDate >>> 32));
		result = 31 * result + (int) (updateDate ^ (updateDate >>> 32));
		result = 31 * result + (password != null ? password.hashCode() : 0);
		result = 31 * result + (token != null ? token.hashCode() : 0);
		result = 31 * result + (username != null ? username.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(creationDate);
		dest.writeString(password);
		dest.writeString(token);
		dest.writeLong(updateDate);
		dest.writeString(username);
	}

	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};
}
