package com.jalreza.android.schedule.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Makes sure the file of the older database (time_management, read by DbWork and the widgets)
 * exists, with the base tables DbWork reads but never creates.
 */
public class DataBaseHelper {

	private final Context context;
	private final String dbDir;
	private final String dbName;

	public DataBaseHelper(Context context, String dbDir, String dbName) {
		this.context = context;
		this.dbDir = dbDir;
		this.dbName = dbName;
	}

	/**
	 * Creates the database file when it is missing. Returns whether it existed before.
	 */
	public boolean createDataBase() {
		File file = new File(dbDir, dbName);
		// An existing file is kept as it is; its tables are not checked.
		if (file.exists())
			return true;
		// The directory must exist before openOrCreateDatabase can make the file in it.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DbWork.TABLE_TASKS + " (id INTEGER PRIMARY KEY, isPlanned INTEGER,"
					+ " categoryId INTEGER, description VARCHAR, notes VARCHAR, startDate LARGEINT, endDate LARGEINT,"
					+ " creationDate LARGEINT, remindDate LARGEINT, startValid INTEGER, endValid INTEGER,"
					+ " remindValid INTEGER, sortKey REAL, googleId VARCHAR, repeat INTEGER, repeatMask INTEGER, parent INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DbWork.TABLE_CATEGORIES
					+ " (id INTEGER PRIMARY KEY, name VARCHAR, red INTEGER, green INTEGER, blue INTEGER, sortKey INTEGER)");
		} finally {
			db.close();
		}
		// false tells the caller the file was made just now and holds only empty tables.
		return false;
	}
}
