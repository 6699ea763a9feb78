/*
 * Turns one Google Calendar event into a single insert operation for the events table and appends
 * it to a batch owned by the caller. The URI is marked as coming from the sync adapter. Nothing is
 * applied here; the caller runs the batch.
 */
package com.jalreza.android.schedule.io;

import android.content.ContentProviderOperation;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.jalreza.android.schedule.provider.PlannerContract;

import java.util.ArrayList;

public class EventsHandler {

	public static void addEventToBatch(Event googleEvent, ArrayList<ContentProviderOperation> batchOperation) {
		DateTime created = googleEvent.getCreated();
		DateTime updated = googleEvent.getUpdated();
		getDateTimeValue(googleEvent.getOriginalStartTime());
		// The head id and coordinates are fixed at 0, and a missing created or updated timestamp
		// is stored as 0 rather than null.
		batchOperation.add(ContentProviderOperation.newInsert(PlannerContract.addCallerIsSyncAdapterParameter(PlannerContract.Events.CONTENT_URI))
				.withValue("event_head_id", 0)
				.withValue("location_latitude", 0)
				.withValue("location_longitude", 0)
				.withValue("event_title", googleEvent.getSummary())
				.withValue("notes", googleEvent.getDescription())
				.withValue("created_at", created == null ? 0L : created.getValue())
				.withValue("updated_at", updated == null ? 0L : updated.getValue())
				.withValue("planned_start_date", getDateTimeValue(googleEvent.getStart()))
				.withValue("planned_end_date", getDateTimeValue(googleEvent.getEnd()))
				.withValue("is_original", 1)
				.withValue("is_removed", 0)
				.withValue("event_google_identifier", googleEvent.getId())
				.build());
	}

	/**
	 * Returns epoch milliseconds for a timed start or end. A null value gives 0, and so does an
	 * all-day value, which carries only a date and no dateTime.
	 */
	private static long getDateTimeValue(EventDateTime eventDateTime) {
		long result = 0;
		if (eventDateTime != null) {
			DateTime dateTime = eventDateTime.getDateTime();
			if (dateTime != null) {
				result = dateTime.getValue();
			}
		}
		return result;
	}
}
