/*
 * CalendarEvent holds one schedule item and converts it between three forms: a database row read
 * from a Cursor by fixed column positions, an Event fetched from the Google Calendar API, and an
 * Event built for upload. Every constructor fills the fields through the setters. The Event
 * constructor sets all-day starts to local midnight and all-day ends to 23:59 of the previous day,
 * and it derives a reminder time from the event's reminders. The getGoogleEventObject methods go
 * the other way: getEndAfterStart keeps the end after the start, and for repeat codes 8 and 32 the
 * dates move to the first day set in repeatMask.
 */
package com.jalreza.android.schedule.data;

import android.database.Cursor;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventExtendedProperties;
import com.google.api.services.calendar.model.EventReminders;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.service.TimeEncode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CalendarEvent implements Checkable, Serializable
{
	/**
	 * Kept fixed so serialized instances stay readable after compatible field changes. Fields
	 * missing from an old stream deserialize to their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves id, active_from and active_to at -1 from their initializers. Every other field is
	 * zero, false or null.
	 */
	public CalendarEvent()
	{
	}
	
	/**
	 * Takes the fields in the same order as the Cursor constructor reads its columns. isChecked
	 * always starts false, and durationMinutes is left unset.
	 */
	public CalendarEvent(int id, int isPlanned, int categoryId, 
			String description, String notes, long startDate, 
			long endDate, long creationDate, long remindDate,
			boolean startValid, boolean endValid, boolean remindValid,
			float sortKey, String googleId, int repeat, int repeatMask, int interval,
			long active_from, long active_to, String calendarId, String calendarName, int vibration)
	{
		this.setId(id);
		this.setIsPlanned(isPlanned);
		this.setCategoryId(categoryId);
		this.setDescription(description);
		this.setNotes(notes);
		this.setStartDate(startDate);
		this.setEndDate(endDate);
		this.setCreationDate(creationDate);
		this.setRemindDate(remindDate);
		this.setStartValid(startValid);
		this.setEndValid(endValid);
		this.setRemindValid(remindValid);
		this.setSortKey(sortKey);
		this.setGoogleId(googleId);
		this.setRepeat(repeat);
		this.setRepeatMask(repeatMask);
		this.setInterval(interval);
		this.isChecked = false;
		this.setActive_from(active_from);
		this.setActive_to(active_to);
		this.setCalendarId(calendarId);
		this.setCalendarName(calendarName);
		this.setVibration(vibration);
	}
	
	public CalendarEvent(Cursor c)
	{
		// Columns are read by index 0 to 21, so the query must select them in exactly this order.
		// A reordered projection puts values into the wrong fields without any error.
		this.setId(c.getInt(0));
		this.setIsPlanned(c.getInt(1));
		this.setCategoryId(c.getInt(2));
		this.setDescription(c.getString(3));
		this.setNotes(c.getString(4));
		this.setStartDate(c.getLong(5));
		this.setEndDate(c.getLong(6));
		this.setCreationDate(c.getLong(7));
		this.setRemindDate(c.getLong(8));
		// Flags are stored as integers, and only 1 becomes true; 0, -1 or 2 all become false.
		this.setStartValid( (c.getInt(9) == 1) ? true : false);
		this.setEndValid( (c.getInt(10) == 1) ? true : false);
		this.setRemindValid( (c.getInt(11) == 1) ? true : false);
		this.setSortKey(c.getFloat(12));
		this.setGoogleId(c.getString(13));
		this.setRepeat(c.getInt(14));
		this.setRepeatMask(c.getInt(15));
		this.setInterval(c.getInt(16));
		this.isChecked = false;
		this.setActive_from(c.getLong(17));
		this.setActive_to(c.getLong(18));
		this.setCalendarId(c.getString(19));
		this.setCalendarName(c.getString(20));
		this.setVibration(c.getInt(21));
	}
	
	
	public CalendarEvent(Event ev) throws Exception
	{	
		// The id keeps its default of -1. isPlanned and categoryId get -1 and Integer.MIN_VALUE in
		// place of local values. The constructor throws the ParseException that an unparsable
		// all-day date raises.
		this.setIsPlanned(-1);
		this.setDescription(ev.getSummary());
		this.setNotes(ev.getDescription());
		this.setGoogleId(ev.getId());
		this.setCategoryId(Integer.MIN_VALUE);
		this.isChecked = false;
		// The event's last-update time serves as the creation date, or 0 when the event has none.
		this.setCreationDate(ev.getUpdated() != null ? ev.getUpdated().getValue() : 0);

		// Without a start, startDate stays 0, startValid stays false and active_from keeps its -1.
		if(ev.getStart() != null)
		{
			GregorianCalendar start = new GregorianCalendar();
			
			// For a timed start, startDate is the exact instant, and active_from is the same day
			// with hour and minute zeroed. Seconds and milliseconds are not cleared, so a start at
			// 10:15:30.500 gives an active_from of 00:00:30.500.
			if(ev.getStart().getDateTime() != null)
			{
				this.setStartDate(ev.getStart().getDateTime().getValue());
				start.setTimeInMillis(ev.getStart().getDateTime().getValue());
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				this.setStartValid(true);
			}
			else
			{
				// For an all-day start, the yyyy-MM-dd text is parsed in the default time zone,
				// giving local midnight. startValid false records that the time of day is
				// meaningless.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date start_date = sdf.parse(ev.getStart().getDate().toString());
				start.setTimeInMillis(start_date.getTime());
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				this.setStartDate(start.getTimeInMillis());
				this.setStartValid(false);
			}
			
			this.setActive_from(start.getTimeInMillis());
		}
		
		if(ev.getEnd() != null)
		{
			if(ev.getEnd().getDateTime() != null)
			{
				this.setEndDate(ev.getEnd().getDateTime().getValue());
				this.setEndValid(true);
			}
			else
			{
				// For an all-day end, the end date is moved back one day and the time set to
				// 23:59. An event given as day D to day D+1 therefore ends at 23:59 on D. Seconds
				// and milliseconds come from the parsed midnight, so they stay 0.
				GregorianCalendar end = new GregorianCalendar();
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				Date end_date = sdf2.parse(ev.getEnd().getDate().toString());
				end.setTimeInMillis(end_date.getTime());
				end.add(Calendar.DATE, -1);
				end.set(Calendar.HOUR_OF_DAY, 23);
				end.set(Calendar.MINUTE, 59);
				this.setEndDate(end.getTimeInMillis());
				this.setEndValid(false);
			}
		}
		
		// Reminders are only derived when a start exists.
		EventReminders reminders = ev.getReminders();
		if(this.getStartDate() != 0 && reminders != null)
		{
			try
			{
				// The advance is 10 minutes unless default reminders are off and a first override
				// exists, in which case that override's minutes are used.
				int advanceTime = 10;
				if(!reminders.getUseDefault())
				{
					if(reminders.getOverrides() != null && reminders.getOverrides().size() > 0)
					{
						//try to use first
						if(reminders.getOverrides().get(0) != null)
						{
							advanceTime = reminders.getOverrides().get(0).getMinutes();
						}
					}
				}
				
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(this.getStartDate());
				int last_date = c.get(Calendar.DATE);
				c.add(Calendar.MINUTE, -advanceTime);
				// A reminder is kept only when start minus the advance is still on the start's
				// calendar day. A 00:05 start with the 10-minute advance would fall on the
				// previous day, so remindDate stays 0. Any exception in this block is swallowed
				// and also leaves remindDate unchanged.
				if(last_date == c.get(Calendar.DATE) && (reminders.getUseDefault() || reminders.getOverrides() != null))
				{
					this.setRemindDate(c.getTimeInMillis());
				}
			}
			catch (Exception e) 
			{

			}
		}
		// remindValid depends only on whether a reminder time was set above.
		this.setRemindValid(this.getRemindDate() != 0);
		
		ev.getRecurrence();
	}
	
	/**
	 * The later blocks overwrite the start and end set earlier, so their order decides the result.
	 * The stored googleId is passed through as is.
	 */
	public Event getGoogleEventObject()
	{
		Event ev = new Event();
		
		ev.setDescription(this.getNotes());
		ev.setSummary(this.getDescription());
		ev.setId(this.getGoogleId());

		// A value of 0 means the date is absent and is skipped. Otherwise TimeEncode turns the
		// millisecond value into an EventDateTime.
		if(this.getStartDate() != 0)
		{
			ev.setStart(TimeEncode.getEventDateTime(this.getStartDate()));
		}
		
		if(this.getEndDate() != 0)
		{
			long endDate = getEndAfterStart();
			ev.setEnd(TimeEncode.getEventDateTime(endDate));
		}
		
		//if neither date is valid:
		if(!this.getStartValid() && !this.getEndValid())
		{	
			// When both flags are false, the event is sent as all-day, using only yyyy-MM-dd dates
			// in the default zone. The end here is formatted from endDate directly, not from
			// getEndAfterStart.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = format.format(new Date(this.getStartDate()));
			ev.setStart(new EventDateTime().setDate(dateString));
			dateString = format.format(new Date(this.getEndDate()));
			ev.setEnd(new EventDateTime().setDate(dateString));
		}
		
		if(!this.getRemindValid())
		{
			// Without a reminder, default reminders are turned off explicitly. When remindValid is
			// true, reminders are left unset.
			EventReminders reminder = new EventReminders();
			reminder.setUseDefault(false);
			ev.setReminders(reminder);
		}
		
		// weekly on selected days: move to the first selected weekday after the start day
		if(this.getRepeat() == 8)
		{
			// startDay runs from 0 for Sunday to 6 for Saturday, and bit i of repeatMask stands
			// for that weekday. The first set bit strictly after startDay moves start and end
			// forward by the difference. Example: start on Tuesday (2) with bits 2 and 4 set skips
			// bit 2 and moves both dates 2 days, to Thursday. With no later bit, neither date
			// moves, but they are still re-sent as timed values.
			GregorianCalendar start = new GregorianCalendar(TimeZone.getDefault());
			start.setTimeInMillis(this.getStartDate());
			int startDay = start.get(Calendar.DAY_OF_WEEK) - 1;
			GregorianCalendar end = new GregorianCalendar(TimeZone.getDefault());
			end.setTimeInMillis(getEndAfterStart());
			int mask = this.getRepeatMask();
			for(int i = 0; i < 7; i++)
			{
				int day = mask & (1<<i);
				if(day > 0 && i > startDay)
				{
					start.add(Calendar.DAY_OF_WEEK, i - startDay);
					end.add(Calendar.DAY_OF_WEEK, i - startDay);
					break;
				}
			}
			
			ev.setStart(TimeEncode.getEventDateTime(start.getTimeInMillis()));
			ev.setEnd(TimeEncode.getEventDateTime(end.getTimeInMillis()));
		}
		
		// monthly on selected days: move to the first selected day of month after the start day
		if(this.getRepeat() == 32)
		{
			// Same scheme by day of month: bit 0 is the 1st, and startDOM is zero-based. Example:
			// a start on the 10th (9) with bits 9 and 14 set moves both dates 5 days, to the 15th.
			// Bit 31 never matches, because masking it yields a negative int.
			GregorianCalendar start = new GregorianCalendar(TimeZone.getDefault());
			start.setTimeInMillis(this.getStartDate());
			int startDOM = start.get(Calendar.DAY_OF_MONTH) - 1;
			GregorianCalendar end = new GregorianCalendar(TimeZone.getDefault());
			end.setTimeInMillis(getEndAfterStart());
			int mask = this.getRepeatMask();
			for(int i = 0; i < 32; i++)
			{
				int day = mask & (1<<i);
				if(day > 0 && i > startDOM)
				{
					start.add(Calendar.DAY_OF_MONTH, i - startDOM);
					end.add(Calendar.DAY_OF_MONTH, i - startDOM);
					break;
				}
			}
			
			ev.setStart(TimeEncode.getEventDateTime(start.getTimeInMillis()));
			ev.setEnd(TimeEncode.getEventDateTime(end.getTimeInMillis()));
		}
		
		return ev;
	}
	
	
	/**
	 * Builds the same Event as the one-argument version, and also stores categoryValue under the
	 * shared extended property "Category". The steps after that are identical, so changes must be
	 * made in both methods.
	 */
	public Event getGoogleEventObject(String categoryValue)
	{
		Event ev = new Event();

		ev.setDescription(this.getNotes());
		ev.setSummary(this.getDescription());

		EventExtendedProperties ex = new EventExtendedProperties();
		Map<String, String> shared = new HashMap<String, String>();
		shared.put("Category", categoryValue);
		ex.setShared(shared);
		ev.setExtendedProperties(ex);
		ev.setId(this.getGoogleId());

		if(this.getStartDate() != 0)
		{
			ev.setStart(TimeEncode.getEventDateTime(this.getStartDate()));
		}
		
		if(this.getEndDate() != 0)
		{
			long endDate = getEndAfterStart();
			ev.setEnd(TimeEncode.getEventDateTime(endDate));
		}
		
		//if neither date is valid:
		if(!this.getStartValid() && !this.getEndValid())
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = format.format(new Date(this.getStartDate()));
			ev.setStart(new EventDateTime().setDate(dateString));
			dateString = format.format(new Date(this.getEndDate()));
			ev.setEnd(new EventDateTime().setDate(dateString));
		}

		if(!this.getRemindValid())
		{
			EventReminders reminder = new EventReminders();
			reminder.setUseDefault(false);
			ev.setReminders(reminder);
		}
		
		// weekly on selected days: move to the first selected weekday after the start day
		if(this.getRepeat() == 8)
		{
			GregorianCalendar start = new GregorianCalendar(TimeZone.getDefault());
			start.setTimeInMillis(this.getStartDate());
			int startDay = start.get(Calendar.DAY_OF_WEEK) - 1;
			GregorianCalendar end = new GregorianCalendar(TimeZone.getDefault());
			end.setTimeInMillis(getEndAfterStart());
			int mask = this.getRepeatMask();
			for(int i = 0; i < 7; i++)
			{
				int day = mask & (1<<i);
				if(day > 0 && i > startDay)
				{
					start.add(Calendar.DAY_OF_WEEK, i - startDay);
					end.add(Calendar.DAY_OF_WEEK, i - startDay);
					break;
				}
			}
			
			ev.setStart(TimeEncode.getEventDateTime(start.getTimeInMillis()));
			ev.setEnd(TimeEncode.getEventDateTime(end.getTimeInMillis()));
		}
		
		// monthly on selected days: move to the first selected day of month after the start day
		if(this.getRepeat() == 32)
		{
			GregorianCalendar start = new GregorianCalendar(TimeZone.getDefault());
			start.setTimeInMillis(this.getStartDate());
			int startDOM = start.get(Calendar.DAY_OF_MONTH) - 1;
			GregorianCalendar end = new GregorianCalendar(TimeZone.getDefault());
			end.setTimeInMillis(getEndAfterStart());
			int mask = this.getRepeatMask();
			for(int i = 0; i < 32; i++)
			{
				int day = mask & (1<<i);
				if(day > 0 && i > startDOM)
				{
					start.add(Calendar.DAY_OF_MONTH, i - startDOM);
					end.add(Calendar.DAY_OF_MONTH, i - startDOM);
					break;
				}
			}
			
			ev.setStart(TimeEncode.getEventDateTime(start.getTimeInMillis()));
			ev.setEnd(TimeEncode.getEventDateTime(end.getTimeInMillis()));
		}

		return ev;
	}
	
	public CalendarEvent(CalendarEvent ev)
	{
		// Copies all fields through the full constructor. durationMinutes is not copied and
		// isChecked resets to false. String fields share references, which is harmless because
		// strings are immutable.
		this(	ev.getId(), 
				ev.getIsPlanned(), 
				ev.getCategoryId(), 
				ev.getDescription(), 
				ev.getNotes(), 
				ev.getStartDate(), 
				ev.getEndDate(), 
				ev.getCreationDate(), 
				ev.getRemindDate(),
				ev.getStartValid(), 
				ev.getEndValid(), 
				ev.getRemindValid(), 
				ev.getSortKey(), 
				ev.getGoogleId(),
				ev.getRepeat(),
				ev.getRepeatMask(),
				ev.getInterval(),
				ev.getActive_from(),
				ev.getActive_to(),
				ev.getCalendarId(),
				ev.getCalendarName(),
				ev.getVibration());
	}
	
	/** The end, taken to be on the next day when its time is earlier than the start's. */
	private long getEndAfterStart()
	{
		// Adds 86400000 ms (24 hours) at most once. An end at 01:00 with a start at 22:00 becomes
		// 01:00 the next day. An end more than a day earlier than the start stays before it.
		return this.getEndDate() < this.getStartDate() ? this.getEndDate() + 86400000 : this.getEndDate();
	}
	
	/**
	 * -1 until a stored row or caller supplies an id.
	 */
	private int id = -1;
	private int isPlanned;
	private int categoryId;
	private String description;
	private String notes;
	private long startDate;
	private long endDate;
	private long creationDate;
	private long remindDate;
	private boolean startValid;
	private boolean endValid;
	private boolean remindValid;
	private float sortKey;
	private String googleId;
	private int repeat;
	private int repeatMask;
	private int interval;
	
	private boolean isChecked;
	
	/**
	 * Both stay -1 until set. The Event constructor sets only active_from, and only when the event
	 * has a start.
	 */
	private long active_from = -1;
	private long active_to = -1;
	/**
	 * Set only through setDuration. No constructor, copy or toString touches it.
	 */
	private int durationMinutes;
	private String calendarId;
	private String calendarName;
	private int vibration;
	
	@Override
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getIsPlanned()
	{
		return isPlanned;
	}

	public void setIsPlanned(int isPlanned)
	{
		this.isPlanned = isPlanned;
	}

	public int getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public long getStartDate()
	{
		return startDate;
	}

	public void setStartDate(long startDate)
	{
		this.startDate = startDate;
	}

	public long getEndDate()
	{
		return endDate;
	}

	public void setEndDate(long endDate)
	{
		this.endDate = endDate;
	}

	public long getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(long creationDate)
	{
		this.creationDate = creationDate;
	}

	public long getRemindDate()
	{
		return remindDate;
	}

	public void setRemindDate(long remindDate)
	{
		this.remindDate = remindDate;
	}

	public boolean getStartValid()
	{
		return startValid;
	}

	public void setStartValid(boolean startValid)
	{
		this.startValid = startValid;
	}

	public boolean getEndValid()
	{
		return endValid;
	}

	public void setEndValid(boolean endValid)
	{
		this.endValid = endValid;
	}

	public boolean getRemindValid()
	{
		return remindValid;
	}

	public void setRemindValid(boolean remindValid)
	{
		this.remindValid = remindValid;
	}

	public float getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(float sortKey)
	{
		this.sortKey = sortKey;
	}

	public String getGoogleId()
	{
		return googleId;
	}

	public void setGoogleId(String googleId)
	{
		this.googleId = googleId;
	}
	
	public int getRepeat()
	{
		return repeat;
	}

	public void setRepeat(int repeat)
	{
		this.repeat = repeat;
	}

	public int getRepeatMask()
	{
		return repeatMask;
	}

	public void setRepeatMask(int repeatMask)
	{
		this.repeatMask = repeatMask;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	@Override
	public String toString()
	{
		// The four timestamps are shown as DateTime strings. interval is printed under the label
		// "parent". The calendar id and name, vibration and duration are left out.
		String ret = "id=" + id + 
		"\nisPlanned=" + isPlanned +
		"\ncategoryId=" + categoryId +
		"\ndescription=" + description +
		"\nnotes=" + notes +
		"\nstartDate=" + new DateTime(startDate) +
		"\nendDate=" + new DateTime(endDate) +
		"\ncreationDate=" + new DateTime(creationDate) +
		"\nremindDate=" + new DateTime(remindDate) +
		"\nstartValid=" + startValid +
		"\nendValid=" + endValid +
		"\nremindValid=" + remindValid +
		"\nsortKey=" + sortKey +
		"\ngoogleId=" + googleId + 
		"\nrepeat=" + repeat +
		"\nrepeatMask=" + repeatMask + 
		"\nparent=" + interval +
		"\nactive_from=" + active_from +
		"\nactive_to=" + active_to;
		
		return ret;
	}

	@Override
	public boolean isChecked() 
	{
		return this.isChecked;
	}

	@Override
	public void setChecked(boolean bIsChecked) 
	{
		this.isChecked = bIsChecked;
	}

	@Override
	public void toggleChecked() 
	{
		this.isChecked = !this.isChecked;
	}

	@Override
	public String getLabel() 
	{
		// The label is the description, which holds the event summary and may be null.
		return this.description;
	}

	public long getActive_from() 
	{
		return active_from;
	}

	public void setActive_from(long active_from) 
	{
		this.active_from = active_from;
	}

	public long getActive_to() 
	{
		return active_to;
	}

	public void setActive_to(long active_to) 
	{
		this.active_to = active_to;
	}
	
	public void setDuration(int duration)
	{
		this.durationMinutes = duration;
	}
	
	public int getDuration()
	{
		return durationMinutes;
	}

	public String getCalendarId() 
	{
		return this.calendarId;
	}

	public void setCalendarId(String id) 
	{
		this.calendarId = id;
		
	}

	public String getCalendarName() 
	{
		return this.calendarName;
	}

	public void setCalendarName(String name) 
	{
		this.calendarName = name;
	}

	public int getVibration() {
		return vibration;
	}

	public void setVibration(int vibration) {
		this.vibration = vibration;
	}

	public int getRepeatForConversion() {		
		// Maps the stored repeat codes to RepeatType ids. Codes 7 and 8 both map to WEEKLY; 30 and
		// 32 both map to MONTHLY_DOM; 31 maps to MONTHLY_DOW. Unknown codes fall back to NONE, as
		// 0 does.
		switch (repeat)
		{
			case 0:
				return RepeatType.NONE.getTypeId();
			case 1:
				return RepeatType.DAILY.getTypeId();
			case 7:
				return RepeatType.WEEKLY.getTypeId();
			case 8:
				return RepeatType.WEEKLY.getTypeId();													
			case 30:
				return RepeatType.MONTHLY_DOM.getTypeId();
			case 365:
				return RepeatType.YEARLY.getTypeId();
			case 31:
				return RepeatType.MONTHLY_DOW.getTypeId();
			case 32:
				return RepeatType.MONTHLY_DOM.getTypeId();
		}
		return RepeatType.NONE.getTypeId();
	}

	public String unpackMask(int repeatMaskSize) {
		// Writes one character per bit, bit 0 first. A mask of 5 with size 4 gives "1010". Bits at
		// or above repeatMaskSize are dropped, and bit 31 always prints "0" because its masked
		// value is negative. A size of 0 or less returns an empty string.
		String maskString = "";
		for (int i = 0; i < repeatMaskSize; i++) {
			if ((repeatMask & (1 << i)) > 0) {
				maskString += "1";
			} else {
				maskString += "0";
			}
		}
		
		return maskString;
	}
}
