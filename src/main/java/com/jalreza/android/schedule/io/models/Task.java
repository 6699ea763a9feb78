/*
 * Bundles one scheduled item (its Event, Category, EventHead, RecurrenceRule, calendars, Actual
 * times, reminders and a date) into a single object. That object can be passed through an Android
 * Parcel, selected in lists through Checkable, and converted to and from a Google Calendar API
 * Event. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * getGoogleEventObject builds outgoing events from the planned dates, reminders and recurrence.
 * The Google-event constructor parses incoming ones, turning all-day dates into local day bounds
 * and deriving at most one reminder. Recurrence text is produced and parsed by ICalendarHelper in
 * both directions.
 */
package com.jalreza.android.schedule.io.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventExtendedProperties;
import com.google.api.services.calendar.model.EventReminders;
import com.jalreza.android.schedule.data.Checkable;
import com.jalreza.android.schedule.service.ICalendarHelper;
import com.jalreza.android.schedule.service.TimeEncode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the data from one or more tables representing a Task/Event entity.
 */
public class Task implements Parcelable, Checkable {
	/**
	 * Stored in the parcel as its int id and restored through EventType.getTypeFromId.
	 */
	public EventType eventType = EventType.DEFAULT;
	public Event event = new Event();
	public Category category = new Category();
	public EventHead eventHead = new EventHead();
	public RecurrenceRule recurrenceRule = new RecurrenceRule();
	/**
	 * Serialized with writeMap and read back with readHashMap, so values are rebuilt with
	 * Calendar's class loader.
	 */
	public HashMap<Integer, Calendar> calendars = new HashMap<Integer, Calendar>();
	public Actual actual = new Actual();
	public ArrayList<Reminder> reminders = new ArrayList<Reminder>();
	/**
	 * Takes part in equals, hashCode and the parcel like every component except isChecked.
	 */
	public long date = 0;

	public Task() {
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone
	 * misaligns every later field.
	 */
	public Task(Parcel in) {
		eventType = EventType.getTypeFromId(in.readInt());
		event = in.readParcelable(Event.class.getClassLoader());
		category = in.readParcelable(Category.class.getClassLoader());
		eventHead = in.readParcelable(EventHead.class.getClassLoader());
		recurrenceRule = in.readParcelable(RecurrenceRule.class
				.getClassLoader());
		calendars = in.readHashMap(Calendar.class.getClassLoader());
		actual = in.readParcelable(Actual.class.getClassLoader());
		reminders = in.readArrayList(Reminder.class.getClassLoader());
		date = in.readLong();
	}

	/**
	 * Shares the event, category, eventHead, recurrenceRule and actual objects with the source, so
	 * edits to them show in both Tasks; only calendars and reminders get new containers, holding
	 * the same elements.
	 */
	public Task(Task task) {
		event = task.event;
		category = task.category;
		eventHead = task.eventHead;
		recurrenceRule = task.recurrenceRule;
		calendars.putAll(task.calendars);
		actual = task.actual;
		reminders.addAll(task.reminders);
		date = task.date;
	}

	// //////////////////////////////////
	// 	Checkable Interface
	// //////////////////////////////////

	@Override
	public int getId() {
		// The Checkable id is the event's eventId, so Tasks for the same event report the same id.
		return event.eventId;
	}

	/**
	 * Selection state for Checkable lists; it is not parceled, not compared in equals and not
	 * copied by the copy constructor.
	 */
	private boolean isChecked;

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean bIsChecked) {
		isChecked = bIsChecked;
	}

	@Override
	public void toggleChecked() {
		isChecked = !isChecked;
	}
	
	@Override
	public String getLabel() {
		return event.title;
	}

	// //////////////////////////////////
	// 	Methods
	// //////////////////////////////////

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Task))
			return false;

		Task task = (Task) o;

		// Compares every component except eventType and isChecked; hashCode below uses the same
		// set, so equal Tasks hash equally.
		return date == task.date && calendars.equals(task.calendars)
				&& category.equals(task.category)
				&& event.equals(task.event)
				&& eventHead.equals(task.eventHead)
				&& recurrenceRule.equals(task.recurrenceRule)
				&& actual.equals(task.actual)
				&& reminders.equals(task.reminders);
	}

	@Override
	public int hashCode() {
		int result = event.hashCode();
		result = 31 * result + category.hashCode();
		result = 31 * result + eventHead.hashCode();
		result = 31 * result + recurrenceRule.hashCode();
		result = 31 * result + calendars.hashCode();
		result = 31 * result + actual.hashCode();
		result = 31 * result + reminders.hashCode();
		// Folds the 64-bit date into 32 bits by XOR of its halves, e.g. date 2^32 + 5 gives 1 ^ 5
		// = 4.
		result = 31 * result + (int) (date ^ (date >>> 32));
		return result;
	}

	// //////////////////////////////////
	// 	Android Parcelable
	// //////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		public Task createFromParcel(Parcel in) {
			return new Task(in);
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(eventType.getTypeId());
		dest.writeParcelable(event, flags);
		dest.writeParcelable(category, flags);
		dest.writeParcelable(eventHead, flags);
		dest.writeParcelable(recurrenceRule, flags);
		// Paired with readHashMap in the Parcel constructor.
		dest.writeMap(calendars);
		dest.writeParcelable(actual, flags);
		// written in the format readArrayList expects
		dest.writeList(reminders);
		dest.writeLong(date);
	}

	/**
	 * A planned or actual time of 0 means unset; these checks decide whether an outgoing event is
	 * sent as all-day.
	 */
	public boolean isStartValid() {
		return event.plannedStartDate != 0;
	}
	
	public boolean isEndValid() {
		return event.plannedEndDate != 0;
	}

	public boolean isActualStartValid() {
		return actual.actualStartDate != 0;
	}
	
	public boolean isActualEndValid() {
		return actual.actualEndDate != 0;
	}

	public com.google.api.services.calendar.model.Event getGoogleEventObject() {
		com.google.api.services.calendar.model.Event ev = new com.google.api.services.calendar.model.Event();
		ev.setDescription(event.notes);
		ev.setSummary(event.title);

		ev.setId(event.googleId);

		// Only set times are sent.
		if (event.plannedStartDate != 0) {
			ev.setStart(TimeEncode.getEventDateTime(event.plannedStartDate));
		}
		if (event.plannedEndDate != 0) {
			// An end earlier than the start is moved a day later, e.g. start 22:00 and end 01:00
			// on the same date becomes an end at 01:00 the next day.
			long endData = (event.plannedEndDate < event.plannedStartDate ? event.plannedEndDate
					+ DateUtils.DAY_IN_MILLIS
					: event.plannedEndDate);
			ev.setEnd(TimeEncode.getEventDateTime(endData));
		}
		// With neither planned time set, start and end are replaced by date-only values formatted
		// in the device's zone, overriding anything set above.
		if (!isStartValid() && !isEndValid()) {
			// all-day event: send dates only
			SimpleDateFormat    sdf = new SimpleDateFormat("yyyy-MM-dd");
			String startDateString = sdf.format(new Date(event.plannedStartDate));
			ev.setStart(new EventDateTime().setDate(startDateString));
			           
			String endDateString = sdf.format(new Date(event.plannedEndDate));
			ev.setEnd(new EventDateTime().setDate(endDateString));	
		}
				
		// With no local reminders the event explicitly turns off the calendar's default reminders;
		// otherwise no reminders object is attached.
		if ( reminders.size()== 0){
			EventReminders	er = new EventReminders();
			
			er.setUseDefault(false);
			
			ev.setReminders(er);
		}
		
		// createRecurence returns null when there is nothing to repeat; otherwise its single
		// string becomes a one-element recurrence list.
		String rec = ICalendarHelper.createRecurence(this);
		if (rec != null){
			List<String> rs = new ArrayList<String>();
			rs.add(rec);
			ev.setRecurrence(rs);
		}
		
		return ev;
	}
	/**
	 * Same as the no-argument version, but also stores the category title under the shared
	 * extended property "Category", where other readers of the calendar event can see it.
	 */
	public com.google.api.services.calendar.model.Event getGoogleEventObject(String categoryTitle) {
		com.google.api.services.calendar.model.Event ev = new com.google.api.services.calendar.model.Event();
		ev.setDescription(event.notes);
		ev.setSummary(event.title);

		ev.setId(event.googleId);
		EventExtendedProperties eep = new EventExtendedProperties();
		Map<String, String> shared = new HashMap<String, String>();
		shared.put("Category", categoryTitle);
		eep.setShared(shared);
		ev.setExtendedProperties(eep);
		if (event.plannedStartDate != 0) {
			ev.setStart(TimeEncode.getEventDateTime(event.plannedStartDate));
		}
		if (event.plannedEndDate != 0) {
			long endData = (event.plannedEndDate < event.plannedStartDate ? event.plannedEndDate
					+ DateUtils.DAY_IN_MILLIS
					: event.plannedEndDate);
			ev.setEnd(TimeEncode.getEventDateTime(endData));
		}
		if (!isStartValid() && !isEndValid()) {
			// all-day event: send dates only
			SimpleDateFormat    sdf = new SimpleDateFormat("yyyy-MM-dd");
			String startDateString = sdf.format(new Date(event.plannedStartDate));
			ev.setStart(new EventDateTime().setDate(startDateString));
			           
			String endDateString = sdf.format(new Date(event.plannedEndDate));
			ev.setEnd(new EventDateTime().setDate(endDateString));	
		}
				
		if ( reminders.size()== 0){
			EventReminders	er = new EventReminders();
			
			er.setUseDefault(false);
			
			ev.setReminders(er);
		}
		
		String rec = ICalendarHelper.createRecurence(this);
		if (rec != null){
			List<String> rs = new ArrayList<String>();
			rs.add(rec);
			ev.setRecurrence(rs);
		}
		
		return ev;
	}
	/**
	 * Fills a Task from a Google event; categoryId is set to Integer.MIN_VALUE and every part not
	 * read here keeps its default. A malformed all-day date makes parse throw out of the
	 * constructor.
	 */
	public Task(com.google.api.services.calendar.model.Event googleRow) throws Exception {
		eventHead.categoryId = Integer.MIN_VALUE;

		event.title = googleRow.getSummary();
		event.notes = googleRow.getDescription();
		event.googleId = googleRow.getId();
		// The event's last-update time serves as creationDate, or 0 when Google gives none.
		event.creationDate = googleRow.getUpdated() != null ? googleRow
				.getUpdated().getValue() : 0;

		if (googleRow.getStart() != null) {
			java.util.Calendar eventTime = new GregorianCalendar();
			// A timed start keeps its exact instant.
			if (googleRow.getStart().getDateTime() != null) {
				event.plannedStartDate = googleRow.getStart().getDateTime()
						.getValue();
				eventTime.setTimeInMillis(googleRow.getStart().getDateTime()
						.getValue());

				eventTime.set(java.util.Calendar.HOUR_OF_DAY, 0);
				eventTime.set(java.util.Calendar.MINUTE, 0);
			} else {

				SimpleDateFormat gmtSDF = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Dates in all-day events carry no zone, so they are parsed as midnight in the
				// device's zone. The hour and minute are then reset in the device's zone.
				Date m = gmtSDF.parse(googleRow.getStart().getDate()
						.toString());

				eventTime.setTimeInMillis(m.getTime());

				// All-day start: the parsed local midnight is reset to hour 0 and minute 0 and
				// stored as the planned start.
				eventTime.set(java.util.Calendar.HOUR_OF_DAY, 0);
				eventTime.set(java.util.Calendar.MINUTE, 0);

				event.plannedStartDate = eventTime.getTimeInMillis();
			}
		}

		if (googleRow.getEnd() != null) {
			if (googleRow.getEnd().getDateTime() != null) {
				// A timed end is copied unchanged; no earlier-than-start adjustment happens on
				// this side.
				event.plannedEndDate = googleRow.getEnd().getDateTime()
						.getValue();
			} else {
				java.util.Calendar eventTime = new GregorianCalendar();
				SimpleDateFormat gmtSDF = new SimpleDateFormat(
						"yyyy-MM-dd");
				Date m = gmtSDF
						.parse(googleRow.getEnd().getDate().toString());

				eventTime.setTimeInMillis(m.getTime());

				// An all-day end date is exclusive, so the end is moved to 23:59 of the day before
				// it, the last day of the event.
				eventTime.add(java.util.Calendar.DATE, -1);
				eventTime.set(java.util.Calendar.HOUR_OF_DAY, 23);
				eventTime.set(java.util.Calendar.MINUTE, 59);

				event.plannedEndDate = eventTime.getTimeInMillis();
			}
		}

		EventReminders eventReminders = googleRow.getReminders();

		// Only a task with a start gets a derived reminder, at most one.
		if (event.plannedStartDate != 0 && reminders != null) {
			// Lead time in minutes: 10 unless defaults are off and a first override exists, in
			// which case that override's minutes are used.
			int startTime = 10;
			// If Google sent no reminders object, getUseDefault throws, the catch below swallows
			// it, and the task gets no reminder.
			try {
				if (eventReminders.getUseDefault() == false
						&& eventReminders.getOverrides() != null
						&& eventReminders.getOverrides().size() > 0
						&& eventReminders.getOverrides().get(0) != null) {
					startTime = eventReminders.getOverrides().get(0)
							.getMinutes();
				}

				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTimeInMillis(event.plannedStartDate);
				int last_date = calendar.get(java.util.Calendar.DATE);
				calendar.add(java.util.Calendar.MINUTE, -startTime);

				// only add the reminder if it falls on the same day as the start
				if (last_date == calendar.get(java.util.Calendar.DATE)
						&& (eventReminders.getUseDefault() == true || eventReminders
								.getOverrides() != null)) {
					Reminder rmd = new Reminder();
					rmd.minutes = calendar.getTimeInMillis();
					reminders.add(rmd);
				}
			} catch (Exception e) {

			}
		}
		// Only the first recurrence entry is parsed; with none, repeatType is set to NONE.
		List<String> list = googleRow.getRecurrence();
		if (list != null && list.size() > 0) {
			String rec = list.get(0);
			ICalendarHelper.parseRecurence(this, rec);
		} else {
			recurrenceRule.repeatType = RepeatType.NONE.getTypeId();
		}

	}
}
