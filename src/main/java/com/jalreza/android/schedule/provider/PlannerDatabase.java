package com.jalreza.android.schedule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreza.android.schedule.io.models.RepeatType;

public class PlannerDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs. The check there drops all data
     * for any stored version other than 1.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The file name is shared with deleteDatabase, so both always refer to the same file.
     */
    public static final String DATABASE_NAME = "schedule_planner.db";

    /**
     * These are the table names and join clauses used as query sources. The join strings are plain
     * SQL fragments that go into FROM.
     */
    public interface Tables {
        String CALENDARS = "calendars";
        String ACTUALS = "actuals";
        String EVENTS = "events";
        String EVENT_HEADS = "event_heads";
        String ACCOUNTS = "accounts";
        String EVENT_HEADS_CALENDARS = "event_heads_calendars";
        String CATEGORIES = "categories";
        String PARTICIPANTS = "participants";
        String RECURRENCE_RULES = "recurrence_rule";
        String REMINDERS = "reminders";
        String ICONS = "icons";
        String DATES = "dates";
        String SORT_INDEXES = "sort_indexes";
        String TASKS = "tasks";
        /**
         * The LEFT OUTER JOIN keeps events even when no matching head row exists. Both tables have
         * columns, so projections over these joins should qualify names with the table.
         */
        String EVENTS_JOIN_EVENT_HEADS = EVENTS + " LEFT OUTER JOIN " + EVENT_HEADS + " ON " +
                EVENTS + "." + EventColumns.EVENT_HEAD_ID + "=" +
                EVENT_HEADS + "." + EventHeadColumns.HEAD_ID;

        /**
         * Each join string below builds on an earlier one. Changing one changes every query that
         * uses the strings derived from it.
         */
        String EVENTS_JOIN_RECURRENCE = EVENTS + " LEFT OUTER JOIN " +
                EVENT_HEADS + " ON " +
                EVENTS + "." + EventColumns.EVENT_HEAD_ID + "=" +
                EVENT_HEADS + "." + EventHeadColumns.HEAD_ID +
                " LEFT OUTER JOIN " +
                RECURRENCE_RULES + " ON " +
                EVENT_HEADS + "." + EventHeadColumns.HEAD_RECURRENCE_RULE_ID + "=" +
                RECURRENCE_RULES + "." + RecurrenceRuleColumns.RECURRENCE_ID;

        String EVENTS_JOIN_RECURRENCE_CATEGORIES = EVENTS_JOIN_RECURRENCE +
                " LEFT OUTER JOIN " +
                CATEGORIES + " ON " +
                EVENT_HEADS + ". " + EventHeadColumns.HEAD_CATEGORY_ID + "=" +
                CategoryColumns._ID +
                " LEFT OUTER JOIN " +
                ICONS + " ON " +
                CATEGORIES + "." + CategoryColumns.CATEGORY_ICON_ID + "=" +
                ICONS + "." + IconColumns.ICON_ID;

        String EVENTS_JOIN_CATEGORIES_RECURRENCE_CALENDARS =
                EVENTS_JOIN_RECURRENCE_CATEGORIES + " LEFT OUTER JOIN " +
                        CALENDARS + " ON " +
                        EVENT_HEADS + "." + EventHeadColumns.HEAD_GOOGLE_CALENDAR_ID + "=" +
                        CALENDARS + "." + CalendarColumns.CALENDAR_ID;

        /**
         * Actuals are joined per head. An event whose head has several actuals comes back once for
         * each actual.
         */
        String EVENTS_JOIN_CATEGORIES_REMINDERS_RECURRENCE_CALENDARS_ACTUALS =
                EVENTS_JOIN_CATEGORIES_RECURRENCE_CALENDARS
                        + " LEFT OUTER JOIN " +
                        ACTUALS + " ON " +
                        EVENT_HEADS + "." + EventHeadColumns.HEAD_ID + "=" +
                        ACTUALS + "." + ActualColumns.HEAD_ID;

        /**
         * Categories keep their row even without a matching icon; the icon columns are then NULL.
         */
        String CATEGORY_JOIN_ICON = CATEGORIES + " LEFT OUTER JOIN " +
                ICONS + " ON " + CATEGORIES + "." + CategoryColumns.CATEGORY_ICON_ID + "=" + ICONS + "." + IconColumns.ICON_ID;


        /**
         * Lists each head-calendar link together with its calendar row. The calendar columns are
         * NULL for links whose calendar id matches no row.
         */
        String EVENT_HEADS_CALENDARS_JOIN_CALENDARS = EVENT_HEADS_CALENDARS + " LEFT OUTER JOIN " +
                CALENDARS + " ON " +
                EVENT_HEADS_CALENDARS + "." + EventHeadCalendarColumns.CALENDAR_ID + "=" +
                CALENDARS + "." + CalendarColumns.CALENDAR_ID;

    }

    /**
     * These are the trigger names. They are kept here so onUpgrade can drop them by the same names
     * onCreate uses.
     */
    public interface Triggers {
        String ON_EVENTHEAD_UPDATE = "on_event_head_update_trigger";
        String ON_EVENT_WITH_RECURRENCE_UPDATE = "on_event_with_recurrence_update_trigger";
        String ON_CATEGORY_ADD = "on_category_add_trigger";
        String ON_CATEGORY_DELETE = "on_category_delete_trigger";
        String ON_CATEGORY_UPDATE = "on_category_update_trigger";
    }

    /**
     * Database version 1 is passed here. SQLiteOpenHelper calls onCreate the first time and
     * onUpgrade when the stored version is lower.
     */
    public PlannerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table repeats its primary key in a UNIQUE ... ON CONFLICT REPLACE clause. An
        // insert that reuses an existing id therefore replaces the old row instead of failing.
        db.execSQL("CREATE TABLE " + Tables.ICONS + " (" +
                IconColumns.ICON_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                IconColumns.NAME + " TEXT NOT NULL," +
                "UNIQUE (" + IconColumns.ICON_ID + ") ON CONFLICT REPLACE)");
        // Icon row -1 exists so that categories can reference it as their icon id once foreign
        // keys are enforced.
        db.execSQL("INSERT INTO " + Tables.ICONS + " VALUES (-1, 'default')");

        db.execSQL("CREATE TABLE " + Tables.CALENDARS + " (" +
                CalendarColumns.CALENDAR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CalendarColumns.CALENDAR_SYNC_ENABLED + " INTEGER NOT NULL," +
                CalendarColumns.CALENDAR_IDENTIFIER + " TEXT," +
                CalendarColumns.CALENDAR_IS_DEFAULT + " INTEGER NOT NULL," +
                CalendarColumns.CALENDAR_TITLE + " TEXT NOT NULL," +
                CalendarColumns.CALENDAR_CATEGORY_ID + " INTEGER NOT NULL," +
                CalendarColumns.CALENDAR_UPDATED_AT + " INTEGER," +
                CalendarColumns.CALENDAR_TYPE + " INTEGER NOT NULL," +
                CalendarColumns.CALENDAR_IS_REMOVED + " INTEGER NOT NULL," +
                "UNIQUE (" + CalendarColumns.CALENDAR_ID + ") ON CONFLICT REPLACE)");
        // Calendar row 0 is always present, so event heads and event-head links have a calendar id
        // 0 to reference under foreign key enforcement.
        db.execSQL("INSERT INTO " + Tables.CALENDARS + " VALUES (0, 1, '', 1, 'None', -1, 0, 0, 0)");

        db.execSQL("CREATE TABLE " + Tables.SORT_INDEXES + " (" +
                SortIndexColumns.SORT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SortIndexColumns.HEAD_ID + " INTEGER NOT NULL," +
                SortIndexColumns.DATE + " INTEGER NOT NULL," +
                SortIndexColumns.INDEX_ID + " INTEGER NOT NULL," +
                "UNIQUE (" + SortIndexColumns.SORT_ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.CATEGORIES + " (" +
                CategoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CategoryColumns.CATEGORY_TITLE + " TEXT NOT NULL," +
                CategoryColumns.CATEGORY_COLOR + " TEXT NOT NULL," +
                CategoryColumns.CATEGORY_ICON_ID + " INTEGER NOT NULL," +
                CategoryColumns.CATEGORY_IS_DEFAULT + " INTEGER NOT NULL," +
                CategoryColumns.CATEGORY_IS_REMOVED + " INTEGER NOT NULL," +
                CategoryColumns.CATEGORY_POSITION + " INTEGER NOT NULL," +
                CategoryColumns.CATEGORY_UPDATED_AT + " INTEGER," +
                CategoryColumns.CATEGORY_IDENTIFIER + " TEXT NOT NULL," +
                "FOREIGN KEY (" + CategoryColumns.CATEGORY_ICON_ID + ") REFERENCES " +
                Tables.ICONS + "(" + IconColumns.ICON_ID + ")," +
                "UNIQUE (" + CategoryColumns._ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.ACCOUNTS + " (" +
                AccountColumns.ACCOUNT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AccountColumns.ACCOUNT_CREATED_AT + " INTEGER," +
                AccountColumns.ACCOUNT_PASSWORD + " TEXT," +
                AccountColumns.ACCOUNT_TOKEN + " TEXT," +
                AccountColumns.ACCOUNT_UPDATED_AT + " INTEGER," +
                AccountColumns.ACCOUNT_USERNAME + " TEXT," +
                "UNIQUE (" + AccountColumns.ACCOUNT_ID + ") ON CONFLICT REPLACE)");
        // Account row 0 is always present for event heads to reference. Its other columns stay
        // NULL.
        db.execSQL("INSERT INTO " + Tables.ACCOUNTS + "(" + AccountColumns.ACCOUNT_ID + ", " + AccountColumns.ACCOUNT_USERNAME + " ) VALUES (0, 'Default')");

        db.execSQL("CREATE TABLE " + Tables.RECURRENCE_RULES + " (" +
                RecurrenceRuleColumns.RECURRENCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RecurrenceRuleColumns.REPEAT_INTERVAL + " INTEGER," +
                RecurrenceRuleColumns.REPEAT_TYPE + " INTEGER NOT NULL," +
                RecurrenceRuleColumns.DAYS_OF_THE_WEEK + " TEXT," +
                RecurrenceRuleColumns.DAYS_OF_THE_MONTH + " TEXT," +
                RecurrenceRuleColumns.MONTHS_OF_THE_YEAR + " TEXT," +
                RecurrenceRuleColumns.SET_POSITIONS + " TEXT," +
                RecurrenceRuleColumns.END_DATE + " INTEGER," +
                RecurrenceRuleColumns.OCCURRENCE_COUNT + " INTEGER)");
        // Recurrence rule 0 is a shared "no repeat" row that event heads can point at. The event
        // head update trigger below skips id 0, so switching away from it never deletes this row.
        db.execSQL("INSERT INTO " + Tables.RECURRENCE_RULES + "(" + RecurrenceRuleColumns.RECURRENCE_ID + ", " + RecurrenceRuleColumns.REPEAT_TYPE + " ) VALUES (0, " + RepeatType.NONE.getTypeId() + ")");

        db.execSQL("CREATE TABLE " + Tables.EVENT_HEADS + " (" +
                EventHeadColumns.HEAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                EventHeadColumns.HEAD_CATEGORY_ID + " INTEGER NOT NULL," +
                EventHeadColumns.HEAD_GOOGLE_CALENDAR_ID + " INTEGER NOT NULL," +
                EventHeadColumns.HEAD_RECURRENCE_RULE_ID + " INTEGER NOT NULL," +
                EventHeadColumns.HEAD_ACCOUNT_ID + " INTEGER NOT NULL," +
                EventHeadColumns.HEAD_UPDATED_AT + " INTEGER," +
                " FOREIGN KEY (" + EventHeadColumns.HEAD_CATEGORY_ID + ") REFERENCES " + Tables.CATEGORIES + " (" + CategoryColumns._ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.HEAD_GOOGLE_CALENDAR_ID + ") REFERENCES " + Tables.CALENDARS + " (" + CalendarColumns.CALENDAR_ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.HEAD_RECURRENCE_RULE_ID + ") REFERENCES " + Tables.RECURRENCE_RULES + " (" + RecurrenceRuleColumns.RECURRENCE_ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.HEAD_ACCOUNT_ID + ") REFERENCES " + Tables.ACCOUNTS + " (" + AccountColumns.ACCOUNT_ID + "))"
        );

        // The UNIQUE pair means a head is linked to a given calendar at most once. Re-inserting
        // the same head and calendar replaces the old link row, so it gets a new link id.
        db.execSQL("CREATE TABLE " + Tables.EVENT_HEADS_CALENDARS + " (" +
                EventHeadCalendarColumns.EVENT_HEAD_CALENDAR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                EventHeadCalendarColumns.EVENT_HEAD_ID + " INTEGER NOT NULL," +
                EventHeadCalendarColumns.CALENDAR_ID + " INTEGER NOT NULL," +
                " FOREIGN KEY (" + EventHeadCalendarColumns.EVENT_HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.HEAD_ID + ")," +
                " FOREIGN KEY (" + EventHeadCalendarColumns.CALENDAR_ID + ") REFERENCES " + Tables.CALENDARS + " (" + CalendarColumns.CALENDAR_ID + ")," +
                "UNIQUE (" + EventHeadCalendarColumns.EVENT_HEAD_ID + "," + EventHeadCalendarColumns.CALENDAR_ID + ") ON CONFLICT REPLACE)");

        // Deleting an event head cascades to its events, and through them to their reminders. This
        // only happens while foreign keys are on.
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " (" +
                EventColumns.EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EventColumns.EVENT_HEAD_ID + " INTEGER NOT NULL," +
                EventColumns.LOCATION_LATITUDE + " REAL," +
                EventColumns.LOCATION_LONGITUDE + " REAL," +
                EventColumns.LOCATION_ADDRESS + " TEXT," +
                EventColumns.EVENT_TITLE + " TEXT," +
                EventColumns.NOTES + " TEXT," +
                EventColumns.EVENT_CREATED_AT + " INTEGER," +
                EventColumns.EVENT_UPDATED_AT + " INTEGER," +
                EventColumns.PLANNED_START_DATE + " INTEGER," +
                EventColumns.PLANNED_END_DATE + " INTEGER," +
                EventColumns.IS_ALL_DAY + " INTEGER NOT NULL," +
                EventColumns.IS_ORIGINAL + " INTEGER NOT NULL," +
                EventColumns.IS_REMOVED + " INTEGER NOT NULL," +
                EventColumns.IS_ACTUAL_ONLY + " INTEGER NOT NULL," +
                EventColumns.VIBRATION + " INTEGER NOT NULL," +
                EventColumns.EVENT_GOOGLE_IDENTIFIER + " TEXT," +
                EventColumns.EVENT_IDENTIFIER + " TEXT NOT NULL," +
                " FOREIGN KEY (" + EventColumns.EVENT_HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.HEAD_ID + ") ON DELETE CASCADE)"
        );

        // Actuals also cascade from their event head, not from an individual event.
        db.execSQL("CREATE TABLE " + Tables.ACTUALS + " (" +
                ActualColumns.ACTUAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ActualColumns.HEAD_ID + " INTEGER NOT NULL," +
                ActualColumns.DATE + " INTEGER," +
                ActualColumns.START_DATE + " INTEGER," +
                ActualColumns.END_DATE + " INTEGER," +
                " FOREIGN KEY (" + ActualColumns.HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.HEAD_ID + ") ON DELETE CASCADE)"
        );

        db.execSQL("CREATE TABLE " + Tables.REMINDERS + " (" +
                ReminderColumns.REMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ReminderColumns.REMINDER_EVENT_ID + " INTEGER NOT NULL," +
                ReminderColumns.METHOD + " INTEGER NOT NULL," +
                ReminderColumns.MINUTES + " INTEGER NOT NULL," +
                " FOREIGN KEY (" + ReminderColumns.REMINDER_EVENT_ID + ") REFERENCES " + Tables.EVENTS + " (" + EventColumns.EVENT_ID + ") ON DELETE CASCADE)");

        // Seed reminder row with id 0. Its values are inserted positionally in column order: id,
        // event id, method, minutes.
        db.execSQL("INSERT INTO " + Tables.REMINDERS + " VALUES (0, -1, 0, -1)");

        // Keep category positions contiguous when categories are added or deleted
        db.execSQL("CREATE TRIGGER " + Triggers.ON_CATEGORY_ADD +
                " BEFORE INSERT ON " + Tables.CATEGORIES +
                " FOR EACH ROW BEGIN UPDATE " + Tables.CATEGORIES +
                " SET " + CategoryColumns.CATEGORY_POSITION + " = " + CategoryColumns.CATEGORY_POSITION + "+1" +
                " WHERE " + CategoryColumns.CATEGORY_POSITION + " >= NEW." + CategoryColumns.CATEGORY_POSITION + "; END");

        // AFTER DELETE closes the gap left by the removed row. For example, deleting position 1
        // from 0, 1, 2, 3 moves 2 and 3 to 1 and 2.
        db.execSQL("CREATE TRIGGER " + Triggers.ON_CATEGORY_DELETE +
                " AFTER DELETE ON " + Tables.CATEGORIES +
                " FOR EACH ROW BEGIN UPDATE " + Tables.CATEGORIES +
                " SET " + CategoryColumns.CATEGORY_POSITION + " = " + CategoryColumns.CATEGORY_POSITION + "-1" +
                " WHERE " + CategoryColumns.CATEGORY_POSITION + " > OLD." + CategoryColumns.CATEGORY_POSITION + "; END");

        // Remove the previous recurrence rule once an event head switches to another one
        db.execSQL("CREATE TRIGGER " + Triggers.ON_EVENTHEAD_UPDATE +
                " AFTER UPDATE ON " + Tables.EVENT_HEADS +
                " FOR EACH ROW BEGIN DELETE FROM " + Tables.RECURRENCE_RULES +
                " WHERE OLD." + EventHeadColumns.HEAD_RECURRENCE_RULE_ID +
                " != NEW." + EventHeadColumns.HEAD_RECURRENCE_RULE_ID +
                " AND OLD." + EventHeadColumns.HEAD_RECURRENCE_RULE_ID + " != 0" +
                " AND " + RecurrenceRuleColumns.RECURRENCE_ID
                + " = OLD." + EventHeadColumns.HEAD_RECURRENCE_RULE_ID + "; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any stored version other than 1 is rebuilt from scratch: every table is dropped and
        // onCreate runs again, so all stored rows are lost. A stored version of 1 is left
        // unchanged.
        if (oldVersion != 1) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ACCOUNTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CALENDARS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT_HEADS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT_HEADS_CALENDARS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ICONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.RECURRENCE_RULES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.REMINDERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SORT_INDEXES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTUALS);
            // Dropping a table also drops its triggers. The IF EXISTS drops here make this step
            // harmless when the triggers are already gone.
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_ADD);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_DELETE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_UPDATE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_EVENTHEAD_UPDATE);
            // onCreate reinserts the seed rows (icon -1, calendar 0, account 0, rule 0, reminder
            // 0) that other rows rely on.
            onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Removes the database file by name through the Context. Any open helper for it should not be
     * used afterwards.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
