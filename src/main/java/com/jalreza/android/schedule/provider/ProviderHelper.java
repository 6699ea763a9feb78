/*
 * Static helpers that turn planner rows, read through the content resolver, into model objects and
 * back. Every write goes through save, which updates a row by id and inserts one when no row
 * matched, keeping a given id even when its row is new. Reading tasks takes a full-info cursor
 * from the provider and adds, per row, the head's actuals, the event's reminders and the head's
 * calendar links. Saving a task writes the rule, head, event, then reminders and links in that
 * order, since each needs the id of the one before it. Moving and copying tasks build new events
 * and save them through the same path.
 */
package com.jalreza.android.schedule.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Calendar;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.EventType;
import com.jalreza.android.schedule.io.models.Query;
import com.jalreza.android.schedule.io.models.Reminder;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.util.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * Reads and writes the planner's tasks, categories, actuals and calendars through the URIs of
 * PlannerContract.
 */
public class ProviderHelper {

	private ProviderHelper() {
	}

	// //////////////////////////////////
	// 	Categories
	// //////////////////////////////////

	public static Cursor getCursorForActiveCategories(Context context) {
		// Active means IS_REMOVED is 0; rows come in their POSITION order.
		return context.getContentResolver().query(PlannerContract.Categories.CONTENT_URI, Query.CategoriesQuery.PROJECTION,
				PlannerContract.Categories.IS_REMOVED + " = ?", new String[] {"0"}, PlannerContract.Categories.POSITION + " ASC");
	}

	/**
	 * withRemoved reads every row in position order; otherwise the active-category cursor is
	 * reused.
	 */
	private static ArrayList<Category> readCategories(Context context, boolean withRemoved) {
		ArrayList<Category> categories = new ArrayList<Category>();
		Cursor c = withRemoved
				? context.getContentResolver().query(PlannerContract.Categories.CONTENT_URI, Query.CategoriesQuery.PROJECTION,
						null, null, PlannerContract.Categories.POSITION + " ASC")
				: getCursorForActiveCategories(context);
		// A null cursor gives an empty list.
		if (c != null) {
			while (c.moveToNext())
				categories.add(readCategory(c));
			c.close();
		}
		return categories;
	}

	private static Category readCategory(Cursor c) {
		Category category = new Category();
		// Each column is found with getColumnIndexOrThrow. Any cursor passed here, the full-info
		// one included, must carry all these category columns, or an IllegalArgumentException is
		// thrown.
		category.id = c.getInt(c.getColumnIndexOrThrow(PlannerContract.Categories.ID));
		category.title = c.getString(c.getColumnIndexOrThrow(PlannerContract.Categories.TITLE));
		category.color = c.getString(c.getColumnIndexOrThrow(PlannerContract.Categories.COLOR));
		category.iconId = c.getInt(c.getColumnIndexOrThrow(PlannerContract.Categories.ICON_ID));
		category.position = c.getInt(c.getColumnIndexOrThrow(PlannerContract.Categories.POSITION));
		category.isDefault = c.getInt(c.getColumnIndexOrThrow(PlannerContract.Categories.IS_DEFAULT)) == 1;
		category.isRemoved = c.getInt(c.getColumnIndexOrThrow(PlannerContract.Categories.IS_REMOVED)) == 1;
		category.updateDate = c.getLong(c.getColumnIndexOrThrow(PlannerContract.Categories.UPDATED_AT));
		category.identifier = c.getString(c.getColumnIndexOrThrow(PlannerContract.Categories.IDENTIFIER));
		return category;
	}

	/** The categories in use, by id. */
	public static HashMap<Integer, Category> getCategoriesMap(Context context) {
		HashMap<Integer, Category> map = new HashMap<Integer, Category>();
		// Categories that share an id overwrite each other, and the later one in position order
		// wins.
		for (Category category : readCategories(context, false))
			map.put(category.id, category);
		return map;
	}

	/** Every category, removed ones too, by id. */
	public static HashMap<Integer, Category> getAllCategoriesMap(Context context) {
		HashMap<Integer, Category> map = new HashMap<Integer, Category>();
		for (Category category : readCategories(context, true))
			map.put(category.id, category);
		return map;
	}

	/** The categories in use, in their order. */
	public static ArrayList<Category> getCategories(Context context) {
		return readCategories(context, false);
	}

	public static HashMap<String, Category> getCategoriesByMD5Identifier(Context context) {
		HashMap<String, Category> map = new HashMap<String, Category>();
		// Removed categories are included. When two share an identifier, the later one in position
		// order wins, and a null identifier is a valid key.
		for (Category category : readCategories(context, true))
			map.put(category.identifier, category);
		return map;
	}

	/** Inserts a category with id -1 (or one whose id has no row yet), else updates it. */
	public static void saveCategory(Context context, Category category) {
		ContentValues values = new ContentValues();
		values.put(PlannerContract.Categories.TITLE, category.title);
		values.put(PlannerContract.Categories.COLOR, category.color);
		values.put(PlannerContract.Categories.ICON_ID, category.iconId);
		values.put(PlannerContract.Categories.POSITION, category.position);
		values.put(PlannerContract.Categories.IS_DEFAULT, category.isDefault ? 1 : 0);
		values.put(PlannerContract.Categories.IS_REMOVED, category.isRemoved ? 1 : 0);
		values.put(PlannerContract.Categories.UPDATED_AT, category.updateDate);
		if (category.identifier == null) {
			try {
				// The identifier is Utils.md5 of the title plus the colour without its '#'. If
				// this throws, for example on a null colour whose replace call throws
				// NullPointerException, a random UUID is used instead.
				category.identifier = Utils.md5(category.title) + ":" + category.color.replace("#", "");
			} catch (Exception e) {
				category.identifier = UUID.randomUUID().toString();
			}
		}
		values.put(PlannerContract.Categories.IDENTIFIER, category.identifier);
		// The identifier is set on the category before saving, so afterwards the caller's object
		// carries it, along with the id that save returns.
		category.id = (int) save(context, PlannerContract.Categories.CONTENT_URI, category.id, values);
	}

	/** Updates the row of the id, or inserts one when there is none; returns the row id. */
	private static long save(Context context, Uri dirUri, long id, ContentValues values) {
		ContentResolver resolver = context.getContentResolver();
		// Example: id 5 with an existing row updates it and returns 5. Id 5 with no row inserts a
		// row with the id column set to 5. Id -1 inserts a row and returns the id the database
		// assigns, parsed from the returned URI.
		if (id >= 0 && resolver.update(ContentUris.withAppendedId(dirUri, id), values, null, null) > 0)
			return id;
		if (id >= 0)
			values.put(idColumn(dirUri), id);
		return ContentUris.parseId(resolver.insert(dirUri, values));
	}

	private static String idColumn(Uri dirUri) {
		if (dirUri.equals(PlannerContract.Categories.CONTENT_URI))
			return PlannerContract.Categories.ID;
		if (dirUri.equals(PlannerContract.Events.CONTENT_URI))
			return PlannerContract.Events.ID;
		if (dirUri.equals(PlannerContract.EventHeads.CONTENT_URI))
			return PlannerContract.EventHeads.ID;
		if (dirUri.equals(PlannerContract.RecurrenceRules.CONTENT_URI))
			return PlannerContract.RecurrenceRules.ID;
		if (dirUri.equals(PlannerContract.Actuals.CONTENT_URI))
			return PlannerContract.Actuals.ID;
		// Any directory not listed falls back to the calendars id column, so a new table saved
		// through save needs its own case here.
		return PlannerContract.Calendars.ID;
	}

	// //////////////////////////////////
	// 	Tasks
	// //////////////////////////////////

	/**
	 * The events of the period with their full info, one row per occurrence (selector 0), the events
	 * whose heads are uploaded (3) or the excluded occurrences (4).
	 */
	public static Cursor getCursorForEventsWithFullInfo(Context context, int selector, long fromMillis, long toMillis) {
		// The selector and period travel in the URI, not in a selection, because the provider
		// builds these rows itself.
		return context.getContentResolver().query(PlannerContract.Events.buildEventsWithFullInfo(selector, fromMillis, toMillis),
				Query.EventsQueryFull.PROJECTION, null, null, null);
	}

	/** One task per row of a full-info cursor, which it closes. */
	public static ArrayList<Task> readTasks(Context context, Cursor c) {
		ArrayList<Task> tasks = new ArrayList<Task>();
		if (c == null)
			return tasks;
		// Actuals are cached per head for this call, so a repeating series with many occurrence
		// rows reads its actuals only once.
		HashMap<Integer, ArrayList<Actual>> actuals = new HashMap<Integer, ArrayList<Actual>>();
		try {
			while (c.moveToNext()) {
				Task task = new Task();
				task.event.eventId = getInt(c, PlannerContract.Events.ID);
				task.event.headId = getInt(c, PlannerContract.Events.HEAD_ID);
				task.event.title = getString(c, PlannerContract.Events.TITLE);
				task.event.notes = getString(c, PlannerContract.Events.NOTES);
				task.event.creationDate = getLong(c, PlannerContract.Events.CREATED_AT);
				task.event.updateDate = getLong(c, PlannerContract.Events.UPDATED_AT);
				task.event.plannedStartDate = getLong(c, PlannerContract.Events.PLANNED_START_DATE);
				task.event.plannedEndDate = getLong(c, PlannerContract.Events.PLANNED_END_DATE);
				task.event.vibration = getInt(c, PlannerContract.Events.VIBRATION) == 1;
				task.event.isActualOnly = getInt(c, PlannerContract.Events.IS_ACTUAL_ONLY) == 1;
				task.event.isAllDay = getInt(c, PlannerContract.Events.IS_ALL_DAY) == 1;
				task.event.isOriginal = getInt(c, PlannerContract.Events.IS_ORIGINAL) == 1;
				// The status is stored in the IS_REMOVED column.
				task.event.status = getInt(c, PlannerContract.Events.IS_REMOVED);
				task.event.identifier = getString(c, PlannerContract.Events.EVENT_IDENTIFIER);
				task.event.googleId = getString(c, PlannerContract.Events.GOOGLE_IDENTIFIER);

				task.eventHead.id = getInt(c, PlannerContract.EventHeads.ID);
				task.eventHead.categoryId = getInt(c, PlannerContract.EventHeads.CATEGORY_ID);
				task.eventHead.googleCalendarId = getInt(c, PlannerContract.EventHeads.GOOGLE_CALENDAR_ID);
				task.eventHead.recurrenceRuleId = getInt(c, PlannerContract.EventHeads.RECURRENCE_RULE_ID);
				task.eventHead.accountId = getInt(c, PlannerContract.EventHeads.ACCOUNT_ID);
				task.eventHead.updateDate = getLong(c, PlannerContract.EventHeads.UPDATED_AT);

				task.recurrenceRule.id = getInt(c, PlannerContract.RecurrenceRules.ID);
				task.recurrenceRule.repeatInterval = getInt(c, PlannerContract.RecurrenceRules.REPEAT_INTERVAL);
				task.recurrenceRule.repeatType = getInt(c, PlannerContract.RecurrenceRules.REPEAT_TYPE);
				task.recurrenceRule.daysOfTheWeek = getString(c, PlannerContract.RecurrenceRules.DAYS_OF_THE_WEEK);
				task.recurrenceRule.daysOfTheMonth = getString(c, PlannerContract.RecurrenceRules.DAYS_OF_THE_MONTH);
				task.recurrenceRule.monthsOfTheYear = getString(c, PlannerContract.RecurrenceRules.MONTHS_OF_THE_YEAR);
				task.recurrenceRule.endDate = getLong(c, PlannerContract.RecurrenceRules.END_DATE);

				// The category id column is null when the event has no category row in the join.
				// readCategory is then skipped, and task.category keeps what a new Task holds.
				if (!c.isNull(c.getColumnIndexOrThrow(PlannerContract.Categories.ID)))
					task.category = readCategory(c);
				task.date = getLong(c, PlannerContract.Dates.DATE);

				// Non-original rows are exceptions to a series: cancelled or removed ones are
				// excluded days, and the others are changed occurrences. An original non-repeating
				// task keeps the Task's default type.
				if (!task.event.isOriginal)
					task.eventType = (task.event.status == EventStatus.CANCELED.getTypeId() || task.event.status == EventStatus.REMOVED.getTypeId())
							? EventType.EXCLUDED : EventType.REPEAT_CHANGED;
				else if (task.recurrenceRule.repeatType != RepeatType.NONE.getTypeId())
					task.eventType = EventType.DEFAULT_WITH_RECURRENCE;

				ArrayList<Actual> headActuals = actuals.get(task.eventHead.id);
				if (headActuals == null) {
					headActuals = readActuals(context, task.eventHead.id);
					actuals.put(task.eventHead.id, headActuals);
				}
				task.actual = null;
				// Actuals come in ascending date order and the loop doesn't stop early, so when
				// several fall on the task's day the last one wins. The result is null when none
				// matches.
				for (Actual actual : headActuals) {
					if (sameDay(actual.date, task.date))
						task.actual = actual;
				}
				// Reminders and calendar links are queried once per row, even for rows of the same
				// head or event.
				task.reminders = readReminders(context, task.event.eventId);
				task.calendars = readHeadCalendars(context, task.eventHead.id);
				tasks.add(task);
			}
		} finally {
			c.close();
		}
		return tasks;
	}

	private static boolean sameDay(long a, long b) {
		// Both instants are compared as calendar days in the default time zone.
		GregorianCalendar ca = new GregorianCalendar();
		ca.setTimeInMillis(a);
		GregorianCalendar cb = new GregorianCalendar();
		cb.setTimeInMillis(b);
		return ca.get(java.util.Calendar.YEAR) == cb.get(java.util.Calendar.YEAR)
				&& ca.get(java.util.Calendar.DAY_OF_YEAR) == cb.get(java.util.Calendar.DAY_OF_YEAR);
	}

	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * A null cursor yields an empty list, and no sort order is asked for.
	 */
	private static ArrayList<Reminder> readReminders(Context context, int eventId) {
		ArrayList<Reminder> reminders = new ArrayList<Reminder>();
		Cursor c = context.getContentResolver().query(PlannerContract.Reminders.CONTENT_URI, Query.RemindersQuery.PROJECTION,
				PlannerContract.Reminders.EVENT_ID + " = ?", new String[] {String.valueOf(eventId)}, null);
		if (c != null) {
			while (c.moveToNext()) {
				Reminder reminder = new Reminder();
				reminder.id = getInt(c, PlannerContract.Reminders.ID);
				reminder.eventId = getInt(c, PlannerContract.Reminders.EVENT_ID);
				reminder.method = getInt(c, PlannerContract.Reminders.METHOD);
				reminder.minutes = getLong(c, PlannerContract.Reminders.MINUTES);
				reminders.add(reminder);
			}
			c.close();
		}
		return reminders;
	}

	private static HashMap<Integer, Calendar> readHeadCalendars(Context context, int headId) {
		HashMap<Integer, Calendar> calendars = new HashMap<Integer, Calendar>();
		// Only the calendar id is read from each link row.
		Cursor c = context.getContentResolver().query(PlannerContract.EventHeadsCalendars.CONTENT_URI,
				new String[] {PlannerContract.EventHeadsCalendars.CALENDAR_ID},
				PlannerContract.EventHeadsCalendars.EVENT_HEAD_ID + " = ?", new String[] {String.valueOf(headId)}, null);
		if (c != null) {
			HashMap<Integer, Calendar> all = null;
			while (c.moveToNext()) {
				// The calendar table is read only when the head has at least one link, and then
				// only once for this call.
				if (all == null) {
					all = new HashMap<Integer, Calendar>();
					for (Calendar calendar : readCalendars(context))
						all.put(calendar.id, calendar);
				}
				Calendar calendar = all.get(c.getInt(0));
				// Links to calendars that are no longer in the table are dropped.
				if (calendar != null)
					calendars.put(calendar.id, calendar);
			}
			c.close();
		}
		return calendars;
	}

	/**
	 * Inserts or updates the task's recurrence rule, head, event, reminders and calendar links, and
	 * returns the event's id. A save from the user's side stamps the head's update date on the sync
	 * scale; one from sync keeps the date the server gave.
	 */
	public static int saveTask(Context context, Task task, boolean fromSync) {
		// One clock reading serves as both creation and update time, so a new event's two dates
		// are equal.
		long now = System.currentTimeMillis();
		// fromSync keeps the server's head update date; otherwise the head and event update dates
		// are stamped now.
		if (!fromSync)
			task.eventHead.updateDate = Utils.getTimeWithNanos(now);

		// For a repeating task, an existing rule id above 0 is updated in place. An id of 0 or
		// less is passed as -1, so save inserts a new row with an id the database assigns.
		if (task.recurrenceRule.repeatType != RepeatType.NONE.getTypeId()) {
			ContentValues rule = new ContentValues();
			rule.put(PlannerContract.RecurrenceRules.REPEAT_TYPE, task.recurrenceRule.repeatType);
			rule.put(PlannerContract.RecurrenceRules.REPEAT_INTERVAL, task.recurrenceRule.repeatInterval);
			rule.put(PlannerContract.RecurrenceRules.DAYS_OF_THE_WEEK, task.recurrenceRule.daysOfTheWeek);
			rule.put(PlannerContract.RecurrenceRules.DAYS_OF_THE_MONTH, task.recurrenceRule.daysOfTheMonth);
			rule.put(PlannerContract.RecurrenceRules.MONTHS_OF_THE_YEAR, task.recurrenceRule.monthsOfTheYear);
			rule.put(PlannerContract.RecurrenceRules.SET_POSITIONS, task.recurrenceRule.setPositions);
			rule.put(PlannerContract.RecurrenceRules.END_DATE, task.recurrenceRule.endDate);
			rule.put(PlannerContract.RecurrenceRules.OCCURRENCE_COUNT, task.recurrenceRule.occurrenceCount);
			// Rule 0 is the shared "no repeat" row: a repeating task gets its own.
			task.recurrenceRule.id = (int) save(context, PlannerContract.RecurrenceRules.CONTENT_URI,
					task.recurrenceRule.id > 0 ? task.recurrenceRule.id : -1, rule);
		} else {
			task.recurrenceRule.id = 0;
		}
		task.eventHead.recurrenceRuleId = task.recurrenceRule.id;
		// Whenever the head has no category id, task.category is read here, so it must be set; its
		// id is copied only when it is above 0.
		if (task.eventHead.categoryId <= 0 && task.category.id > 0)
			task.eventHead.categoryId = task.category.id;

		ContentValues head = new ContentValues();
		head.put(PlannerContract.EventHeads.CATEGORY_ID, task.eventHead.categoryId);
		head.put(PlannerContract.EventHeads.GOOGLE_CALENDAR_ID, task.eventHead.googleCalendarId);
		head.put(PlannerContract.EventHeads.RECURRENCE_RULE_ID, task.eventHead.recurrenceRuleId);
		head.put(PlannerContract.EventHeads.ACCOUNT_ID, task.eventHead.accountId);
		head.put(PlannerContract.EventHeads.UPDATED_AT, task.eventHead.updateDate);
		task.eventHead.id = (int) save(context, PlannerContract.EventHeads.CONTENT_URI, task.eventHead.id, head);

		// A missing identifier gets a random UUID, and a creation date of 0 is set to now. New and
		// copied events get both once and keep them on later saves.
		if (task.event.identifier == null || task.event.identifier.length() == 0)
			task.event.identifier = UUID.randomUUID().toString();
		if (task.event.creationDate == 0)
			task.event.creationDate = now;
		if (!fromSync)
			task.event.updateDate = now;
		task.event.headId = task.eventHead.id;
		ContentValues event = new ContentValues();
		event.put(PlannerContract.Events.HEAD_ID, task.event.headId);
		event.put(PlannerContract.Events.TITLE, task.event.title);
		event.put(PlannerContract.Events.NOTES, task.event.notes);
		event.put(PlannerContract.Events.CREATED_AT, task.event.creationDate);
		event.put(PlannerContract.Events.UPDATED_AT, task.event.updateDate);
		event.put(PlannerContract.Events.PLANNED_START_DATE, task.event.plannedStartDate);
		event.put(PlannerContract.Events.PLANNED_END_DATE, task.event.plannedEndDate);
		event.put(PlannerContract.Events.IS_ALL_DAY, task.event.isAllDay ? 1 : 0);
		event.put(PlannerContract.Events.IS_ORIGINAL, task.event.isOriginal ? 1 : 0);
		event.put(PlannerContract.Events.IS_REMOVED, task.event.status);
		event.put(PlannerContract.Events.IS_ACTUAL_ONLY, task.event.isActualOnly ? 1 : 0);
		event.put(PlannerContract.Events.VIBRATION, task.event.vibration ? 1 : 0);
		event.put(PlannerContract.Events.GOOGLE_IDENTIFIER, task.event.googleId);
		event.put(PlannerContract.Events.EVENT_IDENTIFIER, task.event.identifier);
		event.put(PlannerContract.Events.LOCATION_LATITUDE, task.event.locationLat);
		event.put(PlannerContract.Events.LOCATION_LONGITUDE, task.event.locationLon);
		event.put(PlannerContract.Events.LOCATION_ADDRESS, task.event.locationAddress);
		task.event.eventId = (int) save(context, PlannerContract.Events.CONTENT_URI, task.event.eventId, event);

		ContentResolver resolver = context.getContentResolver();
		// Reminders are replaced rather than merged: every row of the event is deleted, then
		// task.reminders are inserted and given their new ids and the event id.
		resolver.delete(PlannerContract.Reminders.CONTENT_URI, PlannerContract.Reminders.EVENT_ID + " = ?",
				new String[] {String.valueOf(task.event.eventId)});
		for (Reminder reminder : task.reminders) {
			ContentValues values = new ContentValues();
			values.put(PlannerContract.Reminders.EVENT_ID, task.event.eventId);
			values.put(PlannerContract.Reminders.METHOD, reminder.method);
			values.put(PlannerContract.Reminders.MINUTES, reminder.minutes);
			reminder.eventId = task.event.eventId;
			reminder.id = (int) ContentUris.parseId(resolver.insert(PlannerContract.Reminders.CONTENT_URI, values));
		}
		// Calendar links are replaced the same way, by head, so an empty map clears every link of
		// the head.
		resolver.delete(PlannerContract.EventHeadsCalendars.CONTENT_URI, PlannerContract.EventHeadsCalendars.EVENT_HEAD_ID + " = ?",
				new String[] {String.valueOf(task.eventHead.id)});
		for (Calendar calendar : task.calendars.values()) {
			ContentValues values = new ContentValues();
			values.put(PlannerContract.EventHeadsCalendars.EVENT_HEAD_ID, task.eventHead.id);
			values.put(PlannerContract.EventHeadsCalendars.CALENDAR_ID, calendar.id);
			resolver.insert(PlannerContract.EventHeadsCalendars.CONTENT_URI, values);
		}
		return task.event.eventId;
	}

	/** The task's start and end moved to the day, at the same times. */
	private static void moveToDay(Task task, GregorianCalendar toDay) {
		GregorianCalendar from = new GregorianCalendar();
		from.setTimeInMillis(task.event.plannedStartDate);
		// The new start takes toDay's date and the old start's hour and minute. The constructor
		// leaves seconds and milliseconds at 0.
		GregorianCalendar to = new GregorianCalendar(toDay.get(java.util.Calendar.YEAR), toDay.get(java.util.Calendar.MONTH),
				toDay.get(java.util.Calendar.DAY_OF_MONTH), from.get(java.util.Calendar.HOUR_OF_DAY), from.get(java.util.Calendar.MINUTE));
		// The shift is measured from the old start, so task.date moves by the same amount as the
		// start.
		long shift = to.getTimeInMillis() - from.getTimeInMillis();
		long duration = task.event.plannedEndDate - task.event.plannedStartDate;
		task.event.plannedStartDate = to.getTimeInMillis();
		// Example: 09:30 to 10:15 moved to another day becomes 09:30 to 10:15 there. An end of 0
		// stays 0, and task.date moves by the same shift unless it is 0.
		task.event.plannedEndDate = task.event.plannedEndDate == 0 ? 0 : task.event.plannedStartDate + duration;
		task.date = task.date == 0 ? 0 : task.date + shift;
	}

	/**
	 * Moves the task to the day. An occurrence of a repeating task leaves its series: that day is
	 * excluded from the series and the occurrence becomes a task of its own on the new day.
	 */
	public static void moveTask(Context context, Task task, GregorianCalendar toDay) {
		// Only the original of a repeating series is split. A one-time task, or an occurrence
		// already saved on its own, is moved in place.
		if (task.recurrenceRule.repeatType != RepeatType.NONE.getTypeId() && task.event.isOriginal) {
			Task excluded = new Task(task);
			excluded.event = copyEvent(task);
			// task.date is the occurrence's day start from the full-info cursor, so the excluded
			// row's start lies on the day by which the provider's first pass keys its skips.
			excluded.event.plannedStartDate = task.date;
			excluded.event.status = EventStatus.CANCELED.getTypeId();
			excluded.event.isOriginal = false;
			excluded.eventType = EventType.EXCLUDED;
			excluded.reminders.clear();
			saveTask(context, excluded, false);
			// The moved occurrence is saved through copyTask as a new original event with the
			// task's title, times, category, calendars and reminders.
			copyTask(context, task, toDay);
			return;
		}
		moveToDay(task, toDay);
		saveTask(context, task, false);
	}

	/** Adds a copy of the task, without repeat, on the day. */
	public static void copyTask(Context context, Task task, GregorianCalendar toDay) {
		Task copy = new Task();
		copy.event = copyEvent(task);
		// The copy is an original whose date starts as its own planned start, so moveToDay shifts
		// both together.
		copy.event.isOriginal = true;
		copy.date = copy.event.plannedStartDate;
		copy.category = task.category;
		copy.eventHead.categoryId = task.eventHead.categoryId;
		copy.eventHead.googleCalendarId = task.eventHead.googleCalendarId;
		copy.eventHead.accountId = task.eventHead.accountId;
		copy.calendars.putAll(task.calendars);
		// Reminders are copied into new objects, because saveTask writes the new event id and row
		// ids into each reminder it saves.
		for (Reminder reminder : task.reminders) {
			Reminder r = new Reminder();
			r.copyReminder(reminder);
			copy.reminders.add(r);
		}
		moveToDay(copy, toDay);
		saveTask(context, copy, false);
	}

	private static com.jalreza.android.schedule.io.models.Event copyEvent(Task task) {
		// Only content and times are copied. The id, head, identifiers, status and original flag
		// keep what a new Event holds, and saveTask fills in an empty identifier and a creation
		// date of 0.
		com.jalreza.android.schedule.io.models.Event event = new com.jalreza.android.schedule.io.models.Event();
		event.title = task.event.title;
		event.notes = task.event.notes;
		event.plannedStartDate = task.event.plannedStartDate;
		event.plannedEndDate = task.event.plannedEndDate;
		event.isAllDay = task.event.isAllDay;
		event.isActualOnly = task.event.isActualOnly;
		event.vibration = task.event.vibration;
		event.locationLat = task.event.locationLat;
		event.locationLon = task.event.locationLon;
		event.locationAddress = task.event.locationAddress;
		return event;
	}

	/** The excluded occurrences, for sync. */
	public static ArrayList<Task> getCurrentExcludesForSync(Context context) {
		// Uses selector 4 over the period from 0, so it returns every cancelled or removed
		// exception stored at a non-negative time.
		return readTasks(context, getCursorForEventsWithFullInfo(context, PlannerProvider.SELECT_EXCLUDES, 0, Long.MAX_VALUE));
	}

	/** Every head's original event, by its identifier. */
	public static HashMap<String, Task> getCurrentTasksForSync(Context context) {
		HashMap<String, Task> map = new HashMap<String, Task>();
		Cursor c = context.getContentResolver().query(PlannerContract.Events.buildEventsWithFullInfo(),
				Query.EventsQueryFull.PROJECTION, null, null, null);
		for (Task task : readTasks(context, c))
			map.put(task.event.identifier, task);
		return map;
	}

	// //////////////////////////////////
	// 	Actuals
	// //////////////////////////////////

	public static ArrayList<Actual> readActuals(Context context, int headId) {
		ArrayList<Actual> actuals = new ArrayList<Actual>();
		Cursor c = context.getContentResolver().query(PlannerContract.Actuals.CONTENT_URI, Query.ActualsQuery.PROJECTION,
				PlannerContract.Actuals.HEAD_ID + " = ?", new String[] {String.valueOf(headId)}, PlannerContract.Actuals.DATE + " ASC");
		if (c != null) {
			while (c.moveToNext()) {
				Actual actual = new Actual();
				actual.id = getInt(c, PlannerContract.Actuals.ID);
				actual.headId = getInt(c, PlannerContract.Actuals.HEAD_ID);
				actual.date = getLong(c, PlannerContract.Actuals.DATE);
				actual.actualStartDate = getLong(c, PlannerContract.Actuals.ACTUAL_START_DATE);
				actual.actualEndDate = getLong(c, PlannerContract.Actuals.ACTUAL_END_DATE);
				actuals.add(actual);
			}
			c.close();
		}
		return actuals;
	}

	/** The head's actuals by their date. */
	public static HashMap<Long, Actual> readActualsForTask(Context context, int headId) {
		HashMap<Long, Actual> map = new HashMap<Long, Actual>();
		for (Actual actual : readActuals(context, headId))
			map.put(actual.date, actual);
		return map;
	}

	public static void saveActual(Context context, Actual actual) {
		ContentValues values = new ContentValues();
		values.put(PlannerContract.Actuals.HEAD_ID, actual.headId);
		values.put(PlannerContract.Actuals.DATE, actual.date);
		values.put(PlannerContract.Actuals.ACTUAL_START_DATE, actual.actualStartDate);
		values.put(PlannerContract.Actuals.ACTUAL_END_DATE, actual.actualEndDate);
		// An id of -1 inserts a new actual; a non-negative id updates that row, or inserts one
		// with that id.
		actual.id = (int) save(context, PlannerContract.Actuals.CONTENT_URI, actual.id, values);
	}

	// //////////////////////////////////
	// 	Calendars
	// //////////////////////////////////

	public static ArrayList<Calendar> readCalendars(Context context) {
		ArrayList<Calendar> calendars = new ArrayList<Calendar>();
		Cursor c = context.getContentResolver().query(PlannerContract.Calendars.CONTENT_URI, Query.CalendarsQuery.PROJECTION,
				null, null, PlannerContract.Calendars.ID + " ASC");
		if (c != null) {
			while (c.moveToNext()) {
				Calendar calendar = new Calendar();
				calendar.id = getInt(c, PlannerContract.Calendars.ID);
				calendar.type = getInt(c, PlannerContract.Calendars.TYPE);
				calendar.updateDate = getLong(c, PlannerContract.Calendars.UPDATED_AT);
				calendar.categoryId = getInt(c, PlannerContract.Calendars.CATEGORY_ID);
				calendar.isRemoved = getInt(c, PlannerContract.Calendars.IS_REMOVED) == 1;
				calendar.identifier = getString(c, PlannerContract.Calendars.IDENTIFIER);
				calendar.isDefault = getInt(c, PlannerContract.Calendars.IS_DEFAULT) == 1;
				calendar.isSyncEnabled = getInt(c, PlannerContract.Calendars.SYNC_ENABLED) == 1;
				calendar.title = getString(c, PlannerContract.Calendars.TITLE);
				calendars.add(calendar);
			}
			c.close();
		}
		return calendars;
	}

	public static void saveCalendar(Context context, Calendar calendar) {
		ContentValues values = new ContentValues();
		values.put(PlannerContract.Calendars.TYPE, calendar.type);
		values.put(PlannerContract.Calendars.UPDATED_AT, calendar.updateDate);
		values.put(PlannerContract.Calendars.CATEGORY_ID, calendar.categoryId);
		values.put(PlannerContract.Calendars.IS_REMOVED, calendar.isRemoved ? 1 : 0);
		values.put(PlannerContract.Calendars.IDENTIFIER, calendar.identifier);
		values.put(PlannerContract.Calendars.IS_DEFAULT, calendar.isDefault ? 1 : 0);
		values.put(PlannerContract.Calendars.SYNC_ENABLED, calendar.isSyncEnabled ? 1 : 0);
		values.put(PlannerContract.Calendars.TITLE, calendar.title);
		// Saved like the other models: updated by id or inserted, with the resulting id written
		// back to the calendar.
		calendar.id = (int) save(context, PlannerContract.Calendars.CONTENT_URI, calendar.id, values);
	}
}
