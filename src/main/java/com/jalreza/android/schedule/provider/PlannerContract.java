package com.jalreza.android.schedule.provider;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class PlannerContract {

    /**
     * The private constructor keeps this class from being created; all members are static
     * constants and helpers.
     */
    private PlannerContract() {
    }

    /**
     * Every URI built here carries this authority, so it has to match the authority the URIs are
     * resolved against.
     */
    public static final String CONTENT_AUTHORITY = "com.jalreza.android.schedulenew";

    private static final String PATH_EVENT_HEADS_CALENDARS = "event_heads_calendars";

    private static final String PATH_EVENT_HEADS = "event_heads";

    private static final String PATH_EVENTS = "events";

    private static final String PATH_REMINDERS = "reminders";

    private static final String PATH_RECURRENCE_RULES = "recurrence_rules";

    private static final String PATH_ICONS = "icons";

    private static final String PATH_ACCOUNTS = "accounts";

    private static final String PATH_CALENDARS = "calendars";

    private static final String PATH_CATEGORIES = "categories";

    private static final String PATH_ACTUALS = "actuals";

    /**
     * Appended after an event id by buildFullEventInfoUri, giving events/<id>/full.
     */
    private static final String PATH_EVENTS_FULL = "full";


    /**
     * Path segment index 0 of every derived URI is the table segment appended to this base, which
     * is why the getters below start reading ids at index 1.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The column interfaces are package-private, but their constants still reach other packages
     * through the public classes that implement them, for example Events.TITLE or Dates.DATE.
     */
    interface DatesColumns {
        String DATE = "datefield";
    }

    /**
     * EVENT_HEAD_ID and CALENDAR_ID reuse the exact strings of EventColumns.HEAD_ID and
     * CalendarColumns.ID.
     */
    interface EventHeadsCalendarsColumns {
        String ID = "event_head_calendar_id";
        String EVENT_HEAD_ID = "event_head_id";
        String CALENDAR_ID = "calendar_id";
    }

    interface ActualColumns {
        String ID = "actual_id";
        String HEAD_ID = "actual_head_id";
        String DATE = "date";
        String ACTUAL_START_DATE = "actual_start_date";
        String ACTUAL_END_DATE = "actual_end_date";
    }

    /**
     * URIs here take the shape actuals/<actualId>, built by buildActualUri.
     */
    public static class Actuals implements ActualColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.actuals";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.planner.actual";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACTUALS).build();

        public static Uri buildActualUri(String actualId) {
            return CONTENT_URI.buildUpon().appendPath(actualId).build();
        }
    }

    /**
     * UPDATED_AT and CREATED_AT hold the same strings as EventColumns.UPDATED_AT and CREATED_AT,
     * so in a result holding both tables these names clash unless aliased.
     */
    interface AccountColumns {
        String ID = "account_id";
        String USERNAME = "username";
        String TOKEN = "token";
        String PASSWORD = "password";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";

    }

    interface IconColumns {
        String ID = "icon_id";
        String NAME = "name";

    }

    /**
     * ID holds the same string as EventHeadsCalendarsColumns.CALENDAR_ID; the other names carry a
     * calendar_ prefix, except SYNC_ENABLED.
     */
    interface CalendarColumns {
        String ID = "calendar_id";
        String TITLE = "calendar_title";
        String CATEGORY_ID = "calendar_category_id";
        String TYPE = "calendar_type";
        String IDENTIFIER = "calendar_identifier";
        String SYNC_ENABLED = "sync_enabled";
        String IS_DEFAULT = "calendar_is_default";
        String UPDATED_AT = "calendar_updated_at";
        String IS_REMOVED = "calendar_is_removed";

    }

    interface RecurrenceRulesColumns {
        String ID = "recurrence_id";
        String REPEAT_TYPE = "repeat_type";
        String REPEAT_INTERVAL = "repeat_interval";
        String END_DATE = "end_date";
        String OCCURRENCE_COUNT = "occurrence_count";
        String SET_POSITIONS = "set_positions";
        String DAYS_OF_THE_WEEK = "days_of_the_week";
        String DAYS_OF_THE_MONTH = "days_of_the_month";
        String MONTHS_OF_THE_YEAR = "months_of_the_year";

    }

    interface SortIndexesColumns {
        String ID = "sort_id";
        String HEAD_ID = "head_id";
        String DATE = "date";
        String INDEX = "index_id";
    }

    interface RemindersColumns {
        String ID = "reminder_id";
        String MINUTES = "minutes";
        String METHOD = "method";
        String EVENT_ID = "reminder_event_id";

    }

    /**
     * ID is "_id", the column name the platform's CursorAdapter requires, unlike the other tables'
     * ids.
     */
    interface CategoryColumns {
        String ID = "_id";
        String IDENTIFIER = "category_identifier";
        String TITLE = "category_title";
        String POSITION = "position";
        String COLOR = "color";
        String ICON_ID = "category_icon_id";
        String IS_REMOVED = "category_is_removed";
        String UPDATED_AT = "category_updated_at";
        String IS_DEFAULT = "is_default";
    }

    /**
     * ID holds the same string as SortIndexesColumns.HEAD_ID.
     */
    interface EventHeadColumns {
        String ID = "head_id";
        String CATEGORY_ID = "head_category_id";
        String ACCOUNT_ID = "head_account_id";
        String RECURRENCE_RULE_ID = "head_recurrence_rule_id";

        String UPDATED_AT = "head_updated_at";
        String GOOGLE_CALENDAR_ID = "head_google_calendar_id";
    }


    interface EventColumns {
        String ID = "event_id";
        String HEAD_ID = "event_head_id";
        String IS_ALL_DAY = "is_all_day";
        String PLANNED_START_DATE = "planned_start_date";
        String PLANNED_END_DATE = "planned_end_date";
        String TITLE = "event_title";
        String NOTES = "notes";
        String UPDATED_AT = "updated_at";
        String CREATED_AT = "created_at";
        String IS_REMOVED = "is_removed";
        String LOCATION_LATITUDE = "location_latitude";
        String LOCATION_LONGITUDE = "location_longitude";
        String EVENT_IDENTIFIER = "event_identifier";
        String GOOGLE_IDENTIFIER = "event_google_identifier";
        String LOCATION_ADDRESS = "location_address";
        String IS_ACTUAL_ONLY = "is_actual_only";
        String VIBRATION = "vibration";
        String IS_ORIGINAL = "is_original";
    }

    /**
     * Unlike the other column interfaces, this one is public and no class in this file implements
     * it.
     */
    public interface SyncColumns {
        String UPDATED = "updated";
    }

    /**
     * Each events URI starts with the events segment. The builders below append an id or a
     * selector, two bounds and a trailing literal that tells the shapes apart.
     */
    public static class Events implements EventColumns {

        /**
         * Follows the platform's cursor MIME convention: the dir type for a set of rows, the item
         * type for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.planner.event";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).build();


        /**
         * Reads segment 1, which is the id for events/<eventId> from buildEventUri. On a URI from
         * the other builders it returns whatever was appended first.
         */
        public static String getEventId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildEventUri(String eventId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(eventId)
                    .build();
        }

        /**
         * Produces events/<eventId>/full; the int is turned into text with String.valueOf.
         */
        public static Uri buildFullEventInfoUri(int eventId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).appendPath(PATH_EVENTS_FULL).build();
        }

        /**
         * Produces events/<ruleId>/<minDate>/<maxDate>/event_recurrence; getIntervalStart and
         * getIntervalEnd read minDate and maxDate back from indexes 2 and 3.
         */
        public static Uri buildEventsWithRecurrence(int ruleId, long minDate, long maxDate) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(ruleId)).appendPath(String.valueOf(minDate)).appendPath(String.valueOf(maxDate)).appendPath("event_recurrence").build();
        }

        /**
         * Same shape as buildEventsWithRecurrence with a category id at index 1 and the literal
         * event_recurrence_category last.
         */
        public static Uri buildEventsWithRecurrenceCategory(int categoryId, long minDate, long maxDate) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(categoryId)).appendPath(String.valueOf(minDate)).appendPath(String.valueOf(maxDate)).appendPath("event_recurrence_category").build();
        }

        /**
         * Produces events/<ruleId>/<minDate>/<maxDate>/event_full, the same positions as the
         * recurrence builders.
         */
        public static Uri buildEventsWithFullInfo(int ruleId, long minDate,long maxDate) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(ruleId)).appendPath(String.valueOf(minDate)).appendPath(String.valueOf(maxDate)).appendPath("event_full").build();
        }

        /**
         * Takes no arguments and gives the fixed events/event_full_sync.
         */
        public static Uri buildEventsWithFullInfo() {
            return CONTENT_URI.buildUpon().appendPath("event_full_sync").build();
        }

        /**
         * Segment order differs from the parameter order. For example ("1", 1000L, "sel") gives
         * events/sel/1/1000/10/date. The limit segment is always 10 here, so getLimit on such a
         * URI returns 10.
         */
        public static Uri buildEventsWithDateWithLimit(String isActualOnly, long date, String paramsSelection) {
            return CONTENT_URI.buildUpon()
                    .appendPath(paramsSelection)
                    .appendPath(isActualOnly)
                    .appendPath(String.valueOf(date))
                    .appendPath(String.valueOf(10))
                    .appendPath("date")
                    .build();
        }
        /**
         * Produces events/<categoryId>/<minDate>/<maxDate>/interval. categoryId is appended as
         * given, with no String.valueOf conversion.
         */
        public static Uri buildEventsWithInterval(String categoryId, long minDate, long maxDate) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(String.valueOf(minDate)).appendPath(String.valueOf(maxDate)).appendPath("interval").build();
        }



        /**
         * Returns segment 1, which on a buildEventsWithDateWithLimit URI is the paramsSelection
         * argument, for example "sel".
         */
        public static String getIsPlannedForSelection(Uri uri) {
            return  uri.getPathSegments().get(1);
        }

        /**
         * Returns segment 2, which on a buildEventsWithDateWithLimit URI is the isActualOnly
         * argument, for example "1".
         */
        public static String getSelection(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Returns segment 3, the date as text, for example "1000".
         */
        public static String getDate(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Parses segment 4. Integer.valueOf throws NumberFormatException if that segment is not an
         * integer, and get throws IndexOutOfBoundsException on a URI with fewer segments.
         */
        public static Integer getLimit(Uri uri) {
            return Integer.valueOf(uri.getPathSegments().get(4));
        }

        /**
         * Index 2 holds minDate for the interval, recurrence and full-info builders alike, so this
         * getter works on all of them.
         */
        public static String getIntervalStart(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Index 3 holds maxDate in those same URI shapes.
         */
        public static String getIntervalEnd(Uri uri) {
            return uri.getPathSegments().get(3);

        }

    }

    public static class EventHeads implements EventHeadColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.event_heads";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.event_heads";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_HEADS).build();

        /**
         * Produces event_heads/<headID>.
         */
        public static Uri buildEventHeadsUri(String headID) {
            return CONTENT_URI.buildUpon().appendPath(headID).build();
        }
        /**
         * Produces event_heads/<headID>/calendars, the calendars under one head.
         */
        public static Uri buildCalendarsDirUri(String headID) {
            return CONTENT_URI.buildUpon()
                    .appendPath(headID)
                    .appendPath(PATH_CALENDARS).build();
        }
    }



    public static class Reminders implements RemindersColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.reminders";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.reminder";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_REMINDERS).build();

        /**
         * Produces reminders/<reminderId>.
         */
        public static Uri buildReminderUri(String reminderId) {
            return CONTENT_URI.buildUpon().appendPath(reminderId).build();
        }

    }

    public static class RecurrenceRules implements RecurrenceRulesColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.recurrence_rules";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.recurrence_rule";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECURRENCE_RULES).build();

        /**
         * Takes the last segment, so for recurrence_rules/<id> it returns the id. With extra
         * trailing segments it would return the last of those.
         */
        public static String getRuleId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildRecurrenceUri(String recurrenceId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(recurrenceId)
                    .build();
        }

    }

    public static class Icons implements IconColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.icons";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.icon";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ICONS).build();

        /**
         * appendPath encodes its argument as one segment, so a value such as "a/b" stays a single
         * segment instead of adding a level.
         */
        public static Uri buildIconPathUri(String iconPath) {
            return CONTENT_URI.buildUpon()
                    .appendPath(iconPath).build();
        }

        /**
         * getPathSegments decodes segments, so this returns the value passed to buildIconPathUri,
         * "a/b" in the example above.
         */
        public static String getIconPath(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class Calendars implements CalendarColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.calendars";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.calendar";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_CALENDARS).build();


        public static Uri buildCalendarUri(String calendarId) {
            return CONTENT_URI.buildUpon().appendPath(calendarId).build();
        }
        /**
         * Produces calendars/<calendarId>/categories.
         */
        public static Uri buildCalendarWithCategoryUri(String calendarId) {
            return CONTENT_URI.buildUpon().appendPath(calendarId).appendPath(PATH_CATEGORIES).build();
        }

        /**
         * Produces calendars/categories. A calendar id equal to "categories" passed to
         * buildCalendarUri yields this same URI, and getCalendarId on it returns "categories".
         */
        public static Uri buildDefaultCalendarWithCategoryUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();
        }


        /**
         * Reads segment 1, the id in calendars/<calendarId> and calendars/<calendarId>/categories.
         */
        public static String getCalendarId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static class EventHeadsCalendars implements EventHeadsCalendarsColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.event_heads_calendars";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.event_head_calendar";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_HEADS_CALENDARS).build();

    }

    public static class Accounts implements AccountColumns {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.accounts";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.account";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACCOUNTS).build();


        /**
         * The account URI ends in the user name, not a numeric id: accounts/<userName>.
         */
        public static Uri buildAccountUri(String userName) {
            return CONTENT_URI.buildUpon().appendPath(userName).build();
        }

    }


    /**
     * Holds no members of its own; it exposes the DATE column name as Dates.DATE.
     */
    public static class Dates implements DatesColumns {

    }

    public static class Categories implements CategoryColumns {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.planner.categories";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.planner.category";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();


        public static Uri buildCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }
        /**
         * Produces categories/icons, which occupies the position a category id has in
         * buildCategoryUri.
         */
        public static Uri buildCategoriesWithIconUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_ICONS).build();
        }

        /**
         * Produces categories/default, so getCategoryId on it returns "default".
         */
        public static Uri buildDefaultCategoryWithIconUri() {
            return CONTENT_URI.buildUpon().appendPath("default").build();
        }

        /**
         * Reads segment 1, the id in categories/<categoryId>.
         */
        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


    /**
     * Adds the platform's caller-is-sync-adapter query parameter set to "true". Calling it twice
     * on the same URI appends the parameter twice rather than replacing it.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * TextUtils.equals accepts null, so a URI without the parameter gives false. Only the exact
     * lowercase "true" counts, so "TRUE" or "1" also give false.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }
}
