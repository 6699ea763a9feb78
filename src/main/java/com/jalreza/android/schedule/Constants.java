package com.jalreza.android.schedule;

import android.graphics.Color;

/**
 * Colours of the categories and the month names of the exported reports.
 */
public class Constants {

	/** Colour of the "Calendars" category, and of a task without a category. */
	public static final int CALENDARS_CATEGORY_COLOR = Color.rgb(0x8E, 0x8E, 0x93);

	/** Default colours of the categories a new database starts with, in the order of R.array.categories_names. */
	public static final int[] CATEGORIES_COLORS = {
		Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
		Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0xAC, 0xC1),
		Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0x6D, 0x4C, 0x41), Color.rgb(0xD8, 0x1B, 0x60),
		Color.rgb(0x3F, 0x51, 0xB5), Color.rgb(0x7C, 0xB3, 0x42), Color.rgb(0x54, 0x6E, 0x7A)
	};

	/** Month names of the report dates when the locale is Russian (the report itself is then in English). */
	public static final String[] EXPORT_DATA_MONTHS = {
		"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};
}
