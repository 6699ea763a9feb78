/*
 * Groups constant column-name arrays, each stored as the PROJECTION field of a nested interface,
 * so callers can name the columns they select from event, recurrence, category, actual, reminder
 * and calendar data by pointing at one shared list. The class holds no state or methods, and
 * interface fields are implicitly public, static and final. The event lists overlap: each larger
 * one repeats the event columns and adds recurrence and sometimes category columns, so renaming a
 * column means editing every array that lists it.
 */
package com.jalreza.android.schedule.io.models;

public class Query {

    /**
     * Widest event list: head columns including account and update time, event flags such as
     * vibration, is_actual_only and is_all_day, the full recurrence columns with the days and
     * months fields, then the category columns starting at "_id". Unlike the other event lists it
     * has no location columns.
     */
    public interface EventsQueryFull{
        String[] PROJECTION = {
                "event_id",
                "head_id",
                "event_head_id",
                "head_recurrence_rule_id",
                "head_google_calendar_id",
                "head_category_id",
                "head_account_id",
                "head_updated_at",
                "event_title",
                "notes",
                "created_at",
                "updated_at",
                "planned_start_date",
                "planned_end_date",
                "vibration",
                "is_actual_only",
                "is_all_day",
                "is_original",
                "is_removed",
                "event_identifier",
                "event_google_identifier",
                "recurrence_id",
                "repeat_interval",
                "repeat_type",
                "days_of_the_week",
                "days_of_the_month",
                "months_of_the_year",
                "end_date",
                "datefield",
                "_id",
                "category_title",
                "color",
                "position",
                "category_icon_id",
                "category_is_removed",
                "is_default",
                "category_updated_at",
                "category_identifier"
        };
    }

    /**
     * Event, location, recurrence and category columns, but without days_of_the_week,
     * days_of_the_month, months_of_the_year, head_account_id, vibration or is_all_day.
     */
    public interface EventQueryWithRecurrenceCategory{
        String[] PROJECTION = {
                "event_id",
                "head_id",
                "event_head_id",
                "head_recurrence_rule_id",
                "head_google_calendar_id",
                "head_category_id",
                "location_latitude",
                "location_longitude",
                "event_title",
                "notes",
                "created_at",
                "updated_at",
                "planned_start_date",
                "planned_end_date",
                "is_original",
                "is_removed",
                "event_google_identifier",
                "recurrence_id",
                "repeat_interval",
                "repeat_type",
                "end_date",
                "datefield",
                "_id",
                "category_title",
                "color",
                "category_is_removed",
                "is_default",
                "position",
                "category_icon_id",
                "category_updated_at",
                "category_identifier"

        };
    }

    /**
     * Recurrence columns without recurrence_id and without any category columns; event_head_id
     * comes before head_id here, the reverse of the two lists above, so column positions differ
     * between these arrays.
     */
    public interface EventQueryWithRecurrence{
        String[] PROJECTION = {
                "event_id",
                "event_head_id",
                "head_id",
                "head_recurrence_rule_id",
                "head_google_calendar_id",
                "head_category_id",
                "location_latitude",
                "location_longitude",
                "event_title",
                "notes",
                "created_at",
                "updated_at",
                "planned_start_date",
                "planned_end_date",
                "is_original",
                "is_removed",
                "event_google_identifier",
                "repeat_interval",
                "repeat_type",
                "end_date",
                "datefield"
        };
    }

    /**
     * Same as EventQueryWithRecurrence except that recurrence_id is included and datefield is left
     * out.
     */
    public interface EventQueryWithRecurrenceWithoutDate{
        String[] PROJECTION = {
                "event_id",
                "event_head_id",
                "head_id",
                "head_recurrence_rule_id",
                "head_google_calendar_id",
                "head_category_id",
                "location_latitude",
                "location_longitude",
                "event_title",
                "notes",
                "created_at",
                "updated_at",
                "planned_start_date",
                "planned_end_date",
                "is_original",
                "is_removed",
                "event_google_identifier",
                "recurrence_id",
                "repeat_interval",
                "repeat_type",
                "end_date"
        };
    }

    /**
     * Only the event's own columns plus location: event_head_id is the one head link, with no
     * recurrence or category columns.
     */
    public interface EventQuery{
        String[] PROJECTION = {
                "event_id",
                "event_head_id",
                "location_latitude",
                "location_longitude",
                "event_title",
                "notes",
                "created_at",
                "updated_at",
                "planned_start_date",
                "planned_end_date",
                "is_original",
                "is_removed",
                "event_google_identifier"
        };
    }

    /**
     * Same category column names as the tail of EventsQueryFull, but category_icon_id comes before
     * position here, so the two orders are not interchangeable.
     */
    public interface CategoriesQuery{
        String[] PROJECTION = {
                "_id",
                "category_title",
                "color",
                "category_icon_id",
                "position",
                "category_is_removed",
                "is_default",
                "category_updated_at",
                "category_identifier"
         };
    }

    /**
     * Actual-time rows: their id, head id, date and actual start and end.
     */
    public interface ActualsQuery{
        String[] PROJECTION = {
                "actual_id",
                "actual_head_id",
                "date",
                "actual_start_date",
                "actual_end_date"
        };
    }

    public interface RemindersQuery{
        String[] PROJECTION = {
                "reminder_id",
                "reminder_event_id",
                "method",
                "minutes"};
    }

    /**
     * Calendar columns, including the category a calendar points to and its sync and default
     * flags.
     */
    public interface CalendarsQuery{
        String[] PROJECTION = {
                "calendar_id",
                "calendar_type",
                "calendar_updated_at",
                "calendar_category_id",
                "calendar_is_removed",
                "calendar_identifier",
                "calendar_is_default",
                "sync_enabled",
                "calendar_title"
        };
    }
}
