/*
 * Maps content URIs onto the planner's SQLite tables and expands stored events into one row per
 * occurrence. Plain table URIs go through table, where and whereArgs to the database, and every
 * change is reported on the URI. The full-info paths instead read every event joined to its rule
 * and category. They first collect the days each head's series must skip, then emit rows into a
 * MatrixCursor through occurrences and occursOn, which walk the days of the requested period. The
 * selector in the URI picks which rows are emitted.
 */
package com.jalreza.android.schedule.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.Query;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.provider.PlannerDatabase.Tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the URIs of PlannerContract over PlannerDatabase: each table as a directory
 * (path) and an item (path/id), and the events with their full info, one row per occurrence,
 * as events/selector/min/max/event_full (selector 0: the tasks of the period; 3: the events
 * whose heads are uploaded; 4: the excluded occurrences) or events/event_full_sync (all heads).
 */
public class PlannerProvider extends ContentProvider {

	/**
	 * Selector values are read from the second path segment of a full-info URI. Any other value
	 * takes the per-occurrence branch of queryEventsFull.
	 */
	public static final int SELECT_TASKS = 0;
	public static final int SELECT_HEADS = 3;
	public static final int SELECT_EXCLUDES = 4;

	private static final String EVENT_FULL = "event_full";
	private static final String EVENT_FULL_SYNC = "event_full_sync";
	private static final String DATE_COLUMN = PlannerContract.Dates.DATE;

	/** Path of each table's URIs, its table and its id column. */
	private static final String[][] TABLES = {
		{"events", Tables.EVENTS, PlannerContract.Events.ID},
		{"event_heads", Tables.EVENT_HEADS, PlannerContract.EventHeads.ID},
		{"reminders", Tables.REMINDERS, PlannerContract.Reminders.ID},
		{"recurrence_rules", Tables.RECURRENCE_RULES, PlannerContract.RecurrenceRules.ID},
		{"icons", Tables.ICONS, PlannerContract.Icons.ID},
		{"accounts", Tables.ACCOUNTS, PlannerContract.Accounts.ID},
		{"calendars", Tables.CALENDARS, PlannerContract.Calendars.ID},
		{"categories", Tables.CATEGORIES, PlannerContract.Categories.ID},
		{"actuals", Tables.ACTUALS, PlannerContract.Actuals.ID},
		{"event_heads_calendars", Tables.EVENT_HEADS_CALENDARS, PlannerContract.EventHeadsCalendars.ID},
	};

	private PlannerDatabase mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new PlannerDatabase(getContext());
		return true;
	}

	private static String[] table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Only one segment (a directory) or two (an item) match. Longer paths, an empty path or an
		// unknown first segment throw IllegalArgumentException.
		if (!segments.isEmpty() && segments.size() <= 2) {
			for (String[] t : TABLES) {
				if (t[0].equals(segments.get(0)))
					return t;
			}
		}
		throw new IllegalArgumentException("Unknown uri: " + uri);
	}

	/** The selection of the URI's row (path/id) joined to the caller's selection. */
	private static String where(Uri uri, String[] t, String selection) {
		if (uri.getPathSegments().size() < 2)
			return selection;
		String byId = t[2] + " = ?";
		// Example: the item URI events/7 with the selection title = ? gives "id column = ? AND
		// (title = ?)", and whereArgs gives {"7", the caller's argument}. The parentheses keep an
		// OR in the caller's selection from escaping the id condition.
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	/** The row id of an item URI, as the first argument, before the caller's. */
	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes through Long.parseLong, so a non-numeric item segment throws
		// NumberFormatException instead of reaching SQL.
		args[0] = String.valueOf(Long.parseLong(uri.getPathSegments().get(1)));
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	@Override
	public String getType(Uri uri) {
		String[] t = table(uri);
		return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/vnd.planner." : "vnd.android.cursor.item/vnd.planner.") + t[0];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		// The full-info paths are checked before table. Otherwise events/event_full_sync would be
		// read as an item of the events table, and the five-segment form would be rejected.
		if (segments.size() == 2 && EVENT_FULL_SYNC.equals(segments.get(1)))
			return queryEventsFull(projection, SELECT_HEADS, Long.MIN_VALUE, Long.MAX_VALUE);
		if (segments.size() == 5 && EVENT_FULL.equals(segments.get(4)))
			return queryEventsFull(projection, Integer.parseInt(segments.get(1)),
					Long.parseLong(PlannerContract.Events.getIntervalStart(uri)),
					Long.parseLong(PlannerContract.Events.getIntervalEnd(uri)));
		String[] t = table(uri);
		Cursor c = mOpenHelper.getReadableDatabase().query(t[1], projection, where(uri, t, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Registers the cursor for change notification on this URI, so its observers hear of the
		// changes that insert, update and delete below report.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = table(uri);
		long id = mOpenHelper.getWritableDatabase().insertOrThrow(t[1], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI is always the table's directory plus the new id, whatever form the
		// inserted URI had.
		return ContentUris.withAppendedId(Uri.withAppendedPath(PlannerContract.BASE_CONTENT_URI, t[0]), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = table(uri);
		int count = mOpenHelper.getWritableDatabase().update(t[1], values, where(uri, t, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = table(uri);
		int count = mOpenHelper.getWritableDatabase().delete(t[1], where(uri, t, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The events joined with head, recurrence rule and category, one row per occurrence, with the
	 * occurrence's day (its 00:00) in the date column.
	 */
	private Cursor queryEventsFull(String[] projection, int selector, long min, long max) {
		if (projection == null)
			projection = Query.EventsQueryFull.PROJECTION;
		// The caller's array is cloned before the date column is replaced, so the projection
		// passed as the MatrixCursor's columns keeps the plain date name.
		String[] columns = projection.clone();
		int dateIndex = Arrays.asList(columns).indexOf(DATE_COLUMN);
		if (dateIndex >= 0)
			columns[dateIndex] = PlannerContract.Events.PLANNED_START_DATE + " AS " + DATE_COLUMN;
		// Nine helper columns are appended after the caller's columns, starting at index k. addRow
		// copies only the first columns.length values, so the helper columns never reach the
		// result.
		String[] all = new String[columns.length + 9];
		System.arraycopy(columns, 0, all, 0, columns.length);
		int k = columns.length;
		all[k] = PlannerContract.Events.PLANNED_START_DATE;
		all[k + 1] = PlannerContract.Events.IS_ORIGINAL;
		all[k + 2] = PlannerContract.Events.IS_REMOVED;
		all[k + 3] = PlannerContract.Events.HEAD_ID;
		all[k + 4] = PlannerContract.RecurrenceRules.REPEAT_TYPE;
		all[k + 5] = PlannerContract.RecurrenceRules.REPEAT_INTERVAL;
		all[k + 6] = PlannerContract.RecurrenceRules.END_DATE;
		all[k + 7] = PlannerContract.RecurrenceRules.DAYS_OF_THE_WEEK;
		all[k + 8] = PlannerContract.RecurrenceRules.DAYS_OF_THE_MONTH;

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		MatrixCursor result = new MatrixCursor(projection);
		Cursor c = db.query(Tables.EVENTS_JOIN_RECURRENCE_CATEGORIES, all, null, null, null, null,
				PlannerContract.Events.PLANNED_START_DATE + " ASC");
		try {
			// The days on which each head's series doesn't occur: excluded or moved occurrences.
			Set<String> skipped = new HashSet<String>();
			// First pass: every non-original row, whatever its status, marks its head and start
			// day as skipped. The series' own occurrence on that day then gives way to the
			// exception or the changed copy.
			while (c.moveToNext()) {
				if (c.getInt(k + 1) == 0)
					skipped.add(c.getLong(k + 3) + ":" + dayKey(c.getLong(k)));
			}
			// Rewinds to before the first row so the second pass sees every row again.
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				long start = c.getLong(k);
				boolean original = c.getInt(k + 1) == 1;
				int status = c.getInt(k + 2);
				boolean cancelled = status == EventStatus.CANCELED.getTypeId() || status == EventStatus.REMOVED.getTypeId();
				if (selector == SELECT_EXCLUDES) {
					if (!original && cancelled && start >= min && start < max)
						addRow(result, c, columns.length, dateIndex, start);
				} else if (selector == SELECT_HEADS) {
					if (original) {
						// Uses a limit of 1 and no skip set, so a head is reported once, at its
						// first occurrence in the range, even if that day is excluded.
						List<Long> dates = occurrences(c, k, min, max, null, 1);
						if (!dates.isEmpty())
							addRow(result, c, columns.length, dateIndex, dates.get(0));
					}
				} else if (original && status != EventStatus.REMOVED.getTypeId()) {
					// Originals whose status isn't REMOVED are expanded into every occurrence of
					// the period. All of a series' rows are appended together, so the result is
					// grouped by event rather than sorted by date.
					for (long date : occurrences(c, k, min, max, skipped, Integer.MAX_VALUE))
						addRow(result, c, columns.length, dateIndex, date);
				} else if (!original && !cancelled && start >= dayStart(min) && start < max) {
					addRow(result, c, columns.length, dateIndex, start);
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static void addRow(MatrixCursor result, Cursor c, int count, int dateIndex, long date) {
		Object[] row = new Object[count];
		for (int i = 0; i < count; i++) {
			switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
			case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
			case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
			default: row[i] = c.getString(i); break;
			}
		}
		if (dateIndex >= 0)
			row[dateIndex] = dayStart(date);
		result.addRow(row);
	}

	private static String dayKey(long millis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		// Builds a day key in the default time zone, year then day of the year: the 32nd day of a
		// year gives the year followed by -32.
		return cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.DAY_OF_YEAR);
	}

	private static long dayStart(long millis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * The starts of the series' occurrences on the days from min (its day) to before max, at most
	 * limit of them, leaving out the skipped days of its head.
	 */
	private static List<Long> occurrences(Cursor c, int k, long min, long max, Set<String> skipped, int limit) {
		List<Long> dates = new ArrayList<Long>();
		long start = c.getLong(k);
		long headId = c.getLong(k + 3);
		int repeatType = c.isNull(k + 4) ? RepeatType.NONE.getTypeId() : c.getInt(k + 4);
		// An interval below 1 is raised to 1, so the modulo tests in occursOn never divide by
		// zero.
		int interval = Math.max(1, c.getInt(k + 5));
		long endDate = c.getLong(k + 6);
		RepeatType type = RepeatType.getTypeFromId(repeatType);

		GregorianCalendar first = new GregorianCalendar();
		first.setTimeInMillis(start);
		GregorianCalendar day = new GregorianCalendar();
		// Walking starts on the later of start's day and min's day, at the first occurrence's time
		// of day. Adding whole days below keeps that wall-clock time across time-zone shifts.
		day.setTimeInMillis(dayStart(Math.max(start, min)));
		day.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
		day.set(Calendar.SECOND, first.get(Calendar.SECOND));
		day.set(Calendar.MILLISECOND, first.get(Calendar.MILLISECOND));
		if (type == RepeatType.NONE) {
			// For a one-time series, the lower bound fails only when start lies on a day before
			// min's day, so an event earlier on min's own day still counts.
			if (start >= dayStart(Math.max(start, min)) && start < max && (skipped == null || !skipped.contains(headId + ":" + dayKey(start))))
				dates.add(start);
			return dates;
		}
		String weekMask = c.getString(k + 7);
		String monthMask = c.getString(k + 8);
		for (; day.getTimeInMillis() < max && dates.size() < limit; day.add(Calendar.DAY_OF_MONTH, 1)) {
			// An end date of 0 or less means no end. The end date is compared with each day's
			// midnight, so the day that starts exactly at the end date is still walked.
			if (endDate > 0 && dayStart(day.getTimeInMillis()) > endDate)
				break;
			if (occursOn(type, interval, first, day, weekMask, monthMask)
					&& (skipped == null || !skipped.contains(headId + ":" + dayKey(day.getTimeInMillis()))))
				dates.add(day.getTimeInMillis());
		}
		return dates;
	}

	/** Whether a series of this type and interval, starting on first, occurs on day (not before first). */
	static boolean occursOn(RepeatType type, int interval, GregorianCalendar first, GregorianCalendar day, String weekMask, String monthMask) {
		// Rounding absorbs the 23- and 25-hour days of daylight-saving shifts.
		long days = Math.round((dayStart(day.getTimeInMillis()) - dayStart(first.getTimeInMillis())) / 86400000.0);
		if (days < 0)
			return false;
		int months = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
		switch (type) {
		case DAILY:
			return days % interval == 0;
		case WEEKLY: {
			// Weeks counted from the Sunday of the first occurrence's week; the mask runs Sunday to Saturday.
			long firstSunday = days + (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			if ((firstSunday / 7) % interval != 0)
				return false;
			int dow = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (weekMask == null || weekMask.indexOf('1') < 0)
				return dow == first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			return dow < weekMask.length() && weekMask.charAt(dow) == '1';
		}
		case MONTHLY_DOM: {
			if (months % interval != 0)
				return false;
			int dom = day.get(Calendar.DAY_OF_MONTH);
			if (monthMask == null || monthMask.indexOf('1') < 0)
				return dom == first.get(Calendar.DAY_OF_MONTH);
			// The mask holds day 1 at position 0, so day 15 reads character 14. Days past the
			// mask's length never match.
			return dom <= monthMask.length() && monthMask.charAt(dom - 1) == '1';
		}
		case MONTHLY_DOW:
			return months % interval == 0
					&& day.get(Calendar.DAY_OF_WEEK) == first.get(Calendar.DAY_OF_WEEK)
					&& day.get(Calendar.DAY_OF_WEEK_IN_MONTH) == first.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		case YEARLY:
			// Matches the same month and day of month in a year that is a multiple of the interval
			// after the first. A series that starts on the 29th of February matches only in leap
			// years.
			return (months / 12) % interval == 0 && months % 12 == 0
					&& day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH);
		default:
			// NONE and any other type occur only on the first day.
			return days == 0;
		}
	}
}
