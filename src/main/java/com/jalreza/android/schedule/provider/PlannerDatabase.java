/*
 * Defines and opens the SQLite schema for the planner. It creates a fixed set of tables, seeds
 * placeholder rows that other rows point at by id, and installs triggers that keep category
 * positions and recurrence rules tidy. Tables holds table names plus prebuilt LEFT OUTER JOIN
 * clauses that chain events to their heads, recurrence rules, categories, icons, calendars and
 * actuals. SQLiteOpenHelper calls onCreate once for a new file, onUpgrade when the stored version
 * differs, and onOpen on every open; onOpen switches on foreign key enforcement for writable
 * connections. deleteDatabase removes the whole file.
 */
package com.jalreza.android.schedule.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.provider.PlannerContract.AccountColumns;
import com.jalreza.android.schedule.provider.PlannerContract.ActualColumns;
import com.jalreza.android.schedule.provider.PlannerContract.CalendarColumns;
import com.jalreza.android.schedule.provider.PlannerContract.CategoryColumns;
import com.jalreza.android.schedule.provider.PlannerContract.EventColumns;
import com.jalreza.android.schedule.provider.PlannerContract.EventHeadColumns;
import com.jalreza.android.schedule.provider.PlannerContract.EventHeadsCalendarsColumns;
import com.jalreza.android.schedule.provider.PlannerContract.IconColumns;
import com.jalreza.android.schedule.provider.PlannerContract.RecurrenceRulesColumns;
import com.jalreza.android.schedule.provider.PlannerContract.RemindersColumns;
import com.jalreza.android.schedule.provider.PlannerContract.SortIndexesColumns;

public class PlannerDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
     * version passed as oldVersion.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The constructor and deleteDatabase both use this name, so renaming it leaves any file under
     * the old name untouched.
     */
    public static final String DATABASE_NAME = "schedule_planner.db";

    /**
     * Table names used in the SQL below; the join strings are FROM clauses ready to hand to a
     * query.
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
         * The left outer join keeps every event row even when no head matches its head id; head
         * columns are then null.
         */
        String EVENTS_JOIN_EVENT_HEADS = EVENTS + " LEFT OUTER JOIN " + EVENT_HEADS + " ON " +
                EVENTS + "." + EventColumns.HEAD_ID + "=" +
                EVENT_HEADS + "." + EventHeadColumns.ID;

        /**
         * Extends the event/head join to the recurrence rule named by the head. An event whose
         * head uses the seeded rule 0 joins to that no-repeat row rather than to nulls.
         */
        String EVENTS_JOIN_RECURRENCE = EVENTS + " LEFT OUTER JOIN " +
                EVENT_HEADS + " ON " +
                EVENTS + "." + EventColumns.HEAD_ID + "=" +
                EVENT_HEADS + "." + EventHeadColumns.ID +
                " LEFT OUTER JOIN " +
                RECURRENCE_RULES + " ON " +
                EVENT_HEADS + "." + EventHeadColumns.RECURRENCE_RULE_ID + "=" +
                RECURRENCE_RULES + "." + RecurrenceRulesColumns.ID;

        /**
         * Adds the head's category and then that category's icon. Each later join hangs off a
         * table joined earlier, so the order of the clauses matters.
         */
        String EVENTS_JOIN_RECURRENCE_CATEGORIES = EVENTS_JOIN_RECURRENCE +
                " LEFT OUTER JOIN " +
                CATEGORIES + " ON " +
                EVENT_HEADS + ". " + EventHeadColumns.CATEGORY_ID + "=" +
                CategoryColumns.ID +
                " LEFT OUTER JOIN " +
                ICONS + " ON " +
                CATEGORIES + "." + CategoryColumns.ICON_ID + "=" +
                ICONS + "." + IconColumns.ID;

        /**
         * Adds the calendar row chosen by the head's calendar id, which can be the seeded calendar
         * 0.
         */
        String EVENTS_JOIN_CATEGORIES_RECURRENCE_CALENDARS =
                EVENTS_JOIN_RECURRENCE_CATEGORIES + " LEFT OUTER JOIN " +
                        CALENDARS + " ON " +
                        EVENT_HEADS + "." + EventHeadColumns.GOOGLE_CALENDAR_ID + "=" +
                        CALENDARS + "." + CalendarColumns.ID;

        /**
         * Adds actuals by head id. A head with several actuals yields one result row per actual,
         * so the same event can appear more than once in the result.
         */
        String EVENTS_JOIN_CATEGORIES_REMINDERS_RECURRENCE_CALENDARS_ACTUALS =
                EVENTS_JOIN_CATEGORIES_RECURRENCE_CALENDARS
                        + " LEFT OUTER JOIN " +
                        ACTUALS + " ON " +
                        EVENT_HEADS + "." + EventHeadColumns.ID + "=" +
                        ACTUALS + "." + ActualColumns.HEAD_ID;

        /**
         * Categories with their icon; a category whose icon id is -1 matches the seeded default
         * icon row.
         */
        String CATEGORY_JOIN_ICON = CATEGORIES + " LEFT OUTER JOIN " +
                ICONS + " ON " + CATEGORIES + "." + CategoryColumns.ICON_ID + "=" + ICONS + "." + IconColumns.ID;


        /**
         * Link rows paired with the calendar each one points to, one result row per link.
         */
        String EVENT_HEADS_CALENDARS_JOIN_CALENDARS = EVENT_HEADS_CALENDARS + " LEFT OUTER JOIN " +
                CALENDARS + " ON " +
                EVENT_HEADS_CALENDARS + "." + EventHeadsCalendarsColumns.CALENDAR_ID + "=" +
                CALENDARS + "." + CalendarColumns.ID;

    }

    /**
     * Trigger names, kept here so onUpgrade can drop the triggers by name.
     */
    public interface Triggers {
        String ON_EVENTHEAD_UPDATE = "on_event_head_update_trigger";
        String ON_EVENT_WITH_RECURRENCE_UPDATE = "on_event_with_recurrence_update_trigger";
        String ON_CATEGORY_ADD = "on_category_add_trigger";
        String ON_CATEGORY_DELETE = "on_category_delete_trigger";
        String ON_CATEGORY_UPDATE = "on_category_update_trigger";
    }

    /**
     * A null cursor factory gives default cursors. The file is opened lazily, when a readable or
     * writable database is first requested.
     */
    public PlannerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on the primary key with ON CONFLICT REPLACE means that inserting an existing id
        // overwrites that row instead of failing. The same clause recurs in most tables below.
        db.execSQL("CREATE TABLE " + Tables.ICONS + " (" +
                IconColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                IconColumns.NAME + " TEXT NOT NULL," +
                "UNIQUE (" + IconColumns.ID + ") ON CONFLICT REPLACE)");
        // This positional insert relies on the column order just above. The -1 row is a fixed icon
        // that categories can reference.
        db.execSQL("INSERT INTO " + Tables.ICONS + " VALUES (-1, 'default')");

        db.execSQL("CREATE TABLE " + Tables.CALENDARS + " (" +
                CalendarColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CalendarColumns.SYNC_ENABLED + " INTEGER NOT NULL," +
                CalendarColumns.IDENTIFIER + " TEXT," +
                CalendarColumns.IS_DEFAULT + " INTEGER NOT NULL," +
                CalendarColumns.TITLE + " TEXT NOT NULL," +
                CalendarColumns.CATEGORY_ID + " INTEGER NOT NULL," +
                CalendarColumns.UPDATED_AT + " INTEGER," +
                CalendarColumns.TYPE + " INTEGER NOT NULL," +
                CalendarColumns.IS_REMOVED + " INTEGER NOT NULL," +
                "UNIQUE (" + CalendarColumns.ID + ") ON CONFLICT REPLACE)");
        // Values are positional in column order, so adding or reordering calendar columns requires
        // changing this insert too. Row 0 exists before any event head, so heads can point at
        // calendar 0.
        db.execSQL("INSERT INTO " + Tables.CALENDARS + " VALUES (0, 1, '', 1, 'None', -1, 0, 0, 0)");

        // Head id has no foreign key here, so cascades from deleted event heads do not reach these
        // rows.
        db.execSQL("CREATE TABLE " + Tables.SORT_INDEXES + " (" +
                SortIndexesColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SortIndexesColumns.HEAD_ID + " INTEGER NOT NULL," +
                SortIndexesColumns.DATE + " INTEGER NOT NULL," +
                SortIndexesColumns.INDEX + " INTEGER NOT NULL," +
                "UNIQUE (" + SortIndexesColumns.ID + ") ON CONFLICT REPLACE)");

        // Position orders the categories and is kept contiguous by the two category triggers
        // created at the end of onCreate.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIES + " (" +
                CategoryColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                CategoryColumns.TITLE + " TEXT NOT NULL," +
                CategoryColumns.COLOR + " TEXT NOT NULL," +
                CategoryColumns.ICON_ID + " INTEGER NOT NULL," +
                CategoryColumns.IS_DEFAULT + " INTEGER NOT NULL," +
                CategoryColumns.IS_REMOVED + " INTEGER NOT NULL," +
                CategoryColumns.POSITION + " INTEGER NOT NULL," +
                CategoryColumns.UPDATED_AT + " INTEGER," +
                CategoryColumns.IDENTIFIER + " TEXT NOT NULL," +
                "FOREIGN KEY (" + CategoryColumns.ICON_ID + ") REFERENCES " +
                Tables.ICONS + "(" + IconColumns.ID + ")," +
                "UNIQUE (" + CategoryColumns.ID + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.ACCOUNTS + " (" +
                AccountColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AccountColumns.CREATED_AT + " INTEGER," +
                AccountColumns.PASSWORD + " TEXT," +
                AccountColumns.TOKEN + " TEXT," +
                AccountColumns.UPDATED_AT + " INTEGER," +
                AccountColumns.USERNAME + " TEXT," +
                "UNIQUE (" + AccountColumns.ID + ") ON CONFLICT REPLACE)");
        // Only id and username are given, so the other account columns start null. Account 0 lets
        // event heads fill their NOT NULL account id before any real account exists.
        db.execSQL("INSERT INTO " + Tables.ACCOUNTS + "(" + AccountColumns.ID + ", " + AccountColumns.USERNAME + " ) VALUES (0, 'Default')");

        db.execSQL("CREATE TABLE " + Tables.RECURRENCE_RULES + " (" +
                RecurrenceRulesColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RecurrenceRulesColumns.REPEAT_INTERVAL + " INTEGER," +
                RecurrenceRulesColumns.REPEAT_TYPE + " INTEGER NOT NULL," +
                RecurrenceRulesColumns.DAYS_OF_THE_WEEK + " TEXT," +
                RecurrenceRulesColumns.DAYS_OF_THE_MONTH + " TEXT," +
                RecurrenceRulesColumns.MONTHS_OF_THE_YEAR + " TEXT," +
                RecurrenceRulesColumns.SET_POSITIONS + " TEXT," +
                RecurrenceRulesColumns.END_DATE + " INTEGER," +
                RecurrenceRulesColumns.OCCURRENCE_COUNT + " INTEGER)");
        // Rule 0 is the shared no-repeat rule, and the event head update trigger never deletes id
        // 0. For example, a head moving from rule 5 to rule 7 deletes rule 5; a head moving off
        // rule 0 deletes nothing; an update that keeps the same rule deletes nothing.
        db.execSQL("INSERT INTO " + Tables.RECURRENCE_RULES + "(" + RecurrenceRulesColumns.ID + ", " + RecurrenceRulesColumns.REPEAT_TYPE + " ) VALUES (0, " + RepeatType.NONE.getTypeId() + ")");

        // Every head must name a category, a calendar, a rule and an account. The seeded rows with
        // id 0 give defaults for the calendar, rule and account.
        db.execSQL("CREATE TABLE " + Tables.EVENT_HEADS + " (" +
                EventHeadColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                EventHeadColumns.CATEGORY_ID + " INTEGER NOT NULL," +
                EventHeadColumns.GOOGLE_CALENDAR_ID + " INTEGER NOT NULL," +
                EventHeadColumns.RECURRENCE_RULE_ID + " INTEGER NOT NULL," +
                EventHeadColumns.ACCOUNT_ID + " INTEGER NOT NULL," +
                EventHeadColumns.UPDATED_AT + " INTEGER," +
                " FOREIGN KEY (" + EventHeadColumns.CATEGORY_ID + ") REFERENCES " + Tables.CATEGORIES + " (" + CategoryColumns.ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.GOOGLE_CALENDAR_ID + ") REFERENCES " + Tables.CALENDARS + " (" + CalendarColumns.ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.RECURRENCE_RULE_ID + ") REFERENCES " + Tables.RECURRENCE_RULES + " (" + RecurrenceRulesColumns.ID + ")," +
                " FOREIGN KEY (" + EventHeadColumns.ACCOUNT_ID + ") REFERENCES " + Tables.ACCOUNTS + " (" + AccountColumns.ID + "))"
        );

        // The UNIQUE pair with REPLACE keeps one link per head and calendar; re-inserting an
        // existing pair replaces the old row.
        db.execSQL("CREATE TABLE " + Tables.EVENT_HEADS_CALENDARS + " (" +
                EventHeadsCalendarsColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                EventHeadsCalendarsColumns.EVENT_HEAD_ID + " INTEGER NOT NULL," +
                EventHeadsCalendarsColumns.CALENDAR_ID + " INTEGER NOT NULL," +
                " FOREIGN KEY (" + EventHeadsCalendarsColumns.EVENT_HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.ID + ")," +
                " FOREIGN KEY (" + EventHeadsCalendarsColumns.CALENDAR_ID + ") REFERENCES " + Tables.CALENDARS + " (" + CalendarColumns.ID + ")," +
                "UNIQUE (" + EventHeadsCalendarsColumns.EVENT_HEAD_ID + "," + EventHeadsCalendarsColumns.CALENDAR_ID + ") ON CONFLICT REPLACE)");

        // ON DELETE CASCADE removes a head's events when the head is deleted, but only on
        // connections where onOpen turned foreign keys on.
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " (" +
                EventColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EventColumns.HEAD_ID + " INTEGER NOT NULL," +
                EventColumns.LOCATION_LATITUDE + " REAL," +
                EventColumns.LOCATION_LONGITUDE + " REAL," +
                EventColumns.LOCATION_ADDRESS + " TEXT," +
                EventColumns.TITLE + " TEXT," +
                EventColumns.NOTES + " TEXT," +
                EventColumns.CREATED_AT + " INTEGER," +
                EventColumns.UPDATED_AT + " INTEGER," +
                EventColumns.PLANNED_START_DATE + " INTEGER," +
                EventColumns.PLANNED_END_DATE + " INTEGER," +
                EventColumns.IS_ALL_DAY + " INTEGER NOT NULL," +
                EventColumns.IS_ORIGINAL + " INTEGER NOT NULL," +
                EventColumns.IS_REMOVED + " INTEGER NOT NULL," +
                EventColumns.IS_ACTUAL_ONLY + " INTEGER NOT NULL," +
                EventColumns.VIBRATION + " INTEGER NOT NULL," +
                EventColumns.GOOGLE_IDENTIFIER + " TEXT," +
                EventColumns.EVENT_IDENTIFIER + " TEXT NOT NULL," +
                " FOREIGN KEY (" + EventColumns.HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.ID + ") ON DELETE CASCADE)"
        );

        // Actual start and end times are recorded per head and date, separate from the planned
        // dates in events, and cascade away with the head.
        db.execSQL("CREATE TABLE " + Tables.ACTUALS + " (" +
                ActualColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ActualColumns.HEAD_ID + " INTEGER NOT NULL," +
                ActualColumns.DATE + " INTEGER," +
                ActualColumns.ACTUAL_START_DATE + " INTEGER," +
                ActualColumns.ACTUAL_END_DATE + " INTEGER," +
                " FOREIGN KEY (" + ActualColumns.HEAD_ID + ") REFERENCES " + Tables.EVENT_HEADS + " (" + EventHeadColumns.ID + ") ON DELETE CASCADE)"
        );

        // Each reminder belongs to a single event and is deleted along with it.
        db.execSQL("CREATE TABLE " + Tables.REMINDERS + " (" +
                RemindersColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RemindersColumns.EVENT_ID + " INTEGER NOT NULL," +
                RemindersColumns.METHOD + " INTEGER NOT NULL," +
                RemindersColumns.MINUTES + " INTEGER NOT NULL," +
                " FOREIGN KEY (" + RemindersColumns.EVENT_ID + ") REFERENCES " + Tables.EVENTS + " (" + EventColumns.ID + ") ON DELETE CASCADE)");

        // Positional seed: id 0, event id -1, method 0, minutes -1. It can be inserted only
        // because foreign keys are still off while onCreate runs, since onOpen is called
        // afterwards.
        db.execSQL("INSERT INTO " + Tables.REMINDERS + " VALUES (0, -1, 0, -1)");

        // Keep category positions contiguous when categories are added or deleted
        db.execSQL("CREATE TRIGGER " + Triggers.ON_CATEGORY_ADD +
                " BEFORE INSERT ON " + Tables.CATEGORIES +
                " FOR EACH ROW BEGIN UPDATE " + Tables.CATEGORIES +
                " SET " + CategoryColumns.POSITION + " = " + CategoryColumns.POSITION + "+1" +
                " WHERE " + CategoryColumns.POSITION + " >= NEW." + CategoryColumns.POSITION + "; END");

        // Worked case: with positions 0,1,2, inserting a category at 1 first shifts rows 1 and 2
        // to 2 and 3. The trigger runs BEFORE INSERT, so the new row is not yet present to be
        // shifted. Deleting position 1 later pulls 2 and 3 back to 1 and 2. Setting the is-removed
        // flag is an update, so it fires neither trigger.
        db.execSQL("CREATE TRIGGER " + Triggers.ON_CATEGORY_DELETE +
                " AFTER DELETE ON " + Tables.CATEGORIES +
                " FOR EACH ROW BEGIN UPDATE " + Tables.CATEGORIES +
                " SET " + CategoryColumns.POSITION + " = " + CategoryColumns.POSITION + "-1" +
                " WHERE " + CategoryColumns.POSITION + " > OLD." + CategoryColumns.POSITION + "; END");

        // Remove the previous recurrence rule once an event head switches to another one
        db.execSQL("CREATE TRIGGER " + Triggers.ON_EVENTHEAD_UPDATE +
                " AFTER UPDATE ON " + Tables.EVENT_HEADS +
                " FOR EACH ROW BEGIN DELETE FROM " + Tables.RECURRENCE_RULES +
                " WHERE OLD." + EventHeadColumns.RECURRENCE_RULE_ID +
                " != NEW." + EventHeadColumns.RECURRENCE_RULE_ID +
                " AND OLD." + EventHeadColumns.RECURRENCE_RULE_ID + " != 0" +
                " AND " + RecurrenceRulesColumns.ID
                + " = OLD." + EventHeadColumns.RECURRENCE_RULE_ID + "; END");
    }

    /**
     * Any stored version other than 1 drops every table and the named triggers and rebuilds
     * through onCreate, losing all data. An upgrade from version 1 leaves the schema and rows as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_ADD);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_DELETE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_CATEGORY_UPDATE);
            db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.ON_EVENTHEAD_UPDATE);
            // Recreates the tables, seed rows and triggers exactly as for a fresh install.
            onCreate(db);
        }
    }

    /**
     * Runs on every open, after onCreate or onUpgrade when either of those applies.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Removes the file named DATABASE_NAME through Context. A later open through a helper finds no
     * file and runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
