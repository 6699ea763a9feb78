/*
 * Stores one Google Calendar event in the local provider in three dependent steps. It inserts an
 * event head row, then an event row linked to the head id read back from the returned URI. It then
 * batch-inserts each reminder override linked to the new event id. parseEventToContentValues
 * builds the event row and can also be used on its own.
 */
package com.jalreza.android.schedule.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventReminder;
import com.google.api.services.calendar.model.EventReminders;
import com.jalreza.android.schedule.provider.PlannerContract;
import com.jalreza.android.schedule.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventsHelper {

	private static final String TAG = EventsHelper.class.getSimpleName();

	public static ContentValues parseEventToContentValues(Event event, long eventHeadId) {
		ContentValues newEvent = new ContentValues();

		DateTime created = event.getCreated();
		DateTime updated = event.getUpdated();

		// The head id links the event row to a row in the event heads table, such as the one
		// created in persistEventWithHeadAndRemindersToDB.
		newEvent.put("event_head_id", eventHeadId);
		newEvent.put("event_title", event.getSummary());
		newEvent.put("notes", event.getDescription());
		newEvent.put("created_at", created == null ? 0L : created.getValue());
		newEvent.put("updated_at", updated == null ? 0L : updated.getValue());
		newEvent.put("planned_start_date", Utils.getDateTimeValue(event.getStart()));
		newEvent.put("planned_end_date", Utils.getDateTimeValue(event.getEnd()));
		newEvent.put("is_original", 1);
		newEvent.put("is_actual_only", 0);
		newEvent.put("is_removed", 0);
		newEvent.put("event_google_identifier", event.getId());
		// A fresh random UUID is generated on every call, so parsing the same event twice gives
		// two rows with different identifiers.
		newEvent.put("event_identifier", java.util.UUID.randomUUID().toString());
		newEvent.put("vibration", 0);
		// An event whose start has no dateTime is date-only, so it is marked all-day (1). A null
		// start counts as not all-day (0).
		newEvent.put("is_all_day", event.getStart() != null && event.getStart().getDateTime() == null ? 1 : 0);

		return newEvent;
	}

	public static void persistEventWithHeadAndRemindersToDB(Context context,
	                                                        Event event,
	                                                        long headGoogleCalendarId,
	                                                        long headRecurrenceRuleId,
	                                                        int headCategoryId) {

		ContentValues values = new ContentValues();
		values.put("head_category_id", headCategoryId);
		values.put("head_google_calendar_id", headGoogleCalendarId);
		values.put("head_recurrence_rule_id", headRecurrenceRuleId);
		// The account id is always stored as 0 for heads created here.
		values.put("head_account_id", 0);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(PlannerContract.EventHeads.CONTENT_URI, values);
		// Relies on the provider returning a URI that ends in the new row id. For example,
		// ".../heads/42" gives 42.
		long eventHeadID = Long.parseLong(uri.getLastPathSegment());

		uri = resolver.insert(PlannerContract.Events.CONTENT_URI, parseEventToContentValues(event, eventHeadID));
		long eventID = Long.parseLong(uri.getLastPathSegment());

		// Only explicit reminder overrides are copied. If there are no reminders or no overrides,
		// the event is saved without reminder rows.
		EventReminders reminders = event.getReminders();
		if (reminders != null) {
			List<EventReminder> remindersOverrides = reminders.getOverrides();
			if (remindersOverrides != null) {
				ArrayList<ContentProviderOperation> insertList = new ArrayList<ContentProviderOperation>(remindersOverrides.size());
				for (EventReminder reminder: remindersOverrides) {
					String method = reminder.getMethod();
					int minutesBeforeStart = reminder.getMinutes();
					insertList.add(ContentProviderOperation.newInsert(PlannerContract.Reminders.CONTENT_URI)
							.withValue("method", method)
							.withValue("minutes", minutesBeforeStart)
							.withValue("reminder_event_id", eventID)
							.build());
				}
				// Batch failures are only logged. The head and event rows inserted above are not
				// rolled back.
				try {
					resolver.applyBatch("com.jalreza.android.schedulenew", insertList);
				} catch (RemoteException e) {
					Log.e(TAG, e.getMessage());
				} catch (OperationApplicationException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
}
