/*
 * Converts a task's repeat settings to and from an iCalendar RRULE string. parseRecurence reads
 * FREQ, INTERVAL, BYDAY, BYMONTHDAY, UNTIL and COUNT into a new RecurrenceRule and stores it on
 * the task. createRecurence writes FREQ, an optional BYDAY or BYMONTHDAY, INTERVAL and UNTIL back
 * out. Both sides share WEEK_DAYS, whose index ties a character of the weekly day mask to an
 * iCalendar day code. Every key is looked up through getProperty, which cuts the value out of the
 * rule text.
 */
package com.jalreza.android.schedule.service;

import com.jalreza.android.schedule.io.models.RecurrenceRule;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ICalendarHelper {
	
	/**
	 * Sunday comes first, in the same order as the weekly mask: index 0 is SU. The index plus one
	 * equals Calendar.DAY_OF_WEEK, and createRecurence relies on that.
	 */
	private static final String[] WEEK_DAYS = new String[] {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	/**
	 * Full line format: RRULE:FREQ=WEEKLY;INTERVAL=1;UNTIL=20130815T161202Z
	 */	
    public static void parseRecurence(Task event, String recurrence) {
        // A fresh rule is always built and assigned to the task at the end. Any earlier rule on
        // the task is therefore replaced, even when the input is null or empty, which gives type
        // NONE.
        RecurrenceRule recurrenceRule = new RecurrenceRule();
        if (recurrence != null && recurrence.length() > 0) {

            // An unknown FREQ value falls through to NONE. MONTHLY starts as the day-of-month type
            // and may be switched to the day-of-week type further down.
            String freq = getProperty(recurrence, "FREQ=");
            if (freq.equals("DAILY")){
                recurrenceRule.repeatType = RepeatType.DAILY.getTypeId();
            }else if (freq.equals("WEEKLY")){
                recurrenceRule.repeatType = RepeatType.WEEKLY.getTypeId();
            }else if (freq.equals("MONTHLY")){
                recurrenceRule.repeatType = RepeatType.MONTHLY_DOM.getTypeId();
            }else if (freq.equals("YEARLY")){
                recurrenceRule.repeatType = RepeatType.YEARLY.getTypeId();
            } else {
                recurrenceRule.repeatType = RepeatType.NONE.getTypeId();        		
            }

            // A missing or non-numeric INTERVAL makes parseInt throw. The trace is printed and
            // repeatInterval keeps its initial value; the COUNT step treats that value as 1 when
            // it is not positive.
            try {
                String sInterval = getProperty(recurrence, "INTERVAL=");
                recurrenceRule.repeatInterval = Integer.parseInt(sInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (recurrenceRule.repeatType == RepeatType.WEEKLY.getTypeId()){
                // Example: BYDAY=MO,WE gives the mask 0101000. Codes that are not in WEEK_DAYS,
                // such as ordinal forms like 2MO, match nothing and leave their day at 0.
                String daysString = getProperty(recurrence, "BYDAY=");
                if (daysString != null && daysString.length() > 0){
                    String mask = "";
                    String[] days = daysString.split(",");
                    // One character per week day, '1' if that day is listed
                    for(int i=0; i<WEEK_DAYS.length; i++){
                    	boolean selected = false;
                    	for (String day : days){
                    		if (WEEK_DAYS[i].equals(day)) selected = true;
                    	}
                    	mask += (selected ? "1" : "0");
                    }
                    recurrenceRule.daysOfTheWeek = mask;
                }

            } else if (recurrenceRule.repeatType == RepeatType.MONTHLY_DOM.getTypeId()) {
                String daysString = getProperty(recurrence, "BYMONTHDAY=");
                if (daysString != null && daysString.length() > 0){
                    String mask = "";
                    String[] days = daysString.split(",");
                    for (String day : days){
                    }
                    recurrenceRule.daysOfTheMonth = mask;
                }

                // Any BYDAY on a monthly rule turns it into the day-of-week-in-month type. The
                // value itself is not read, because createRecurence rebuilds it from the start
                // date.
                String daysOfWeekString = getProperty(recurrence, "BYDAY=");
                if (daysOfWeekString != null && daysOfWeekString.length() > 0){
                	recurrenceRule.repeatType = RepeatType.MONTHLY_DOW.getTypeId();
                }
            }

            // Example: 20130815T161202Z gives 2013-08-15 16:12, read in the default time zone;
            // seconds are ignored. An eight-digit date-only value gives midnight, and anything
            // shorter than eight characters skips the field.
            String until = getProperty(recurrence, "UNTIL=");
            if (until != null && until.length() > 7) {

                int hour = 0;
                int minute = 0;
                try {
                    int year = Integer.parseInt(until.substring(0,4));
                    int month = Integer.parseInt(until.substring(4,6));
                    int day = Integer.parseInt(until.substring(6,8));
                    if (until.length() > 12){
                        hour = Integer.parseInt(until.substring(9,11));
                        minute = Integer.parseInt(until.substring(11,13));
                    }

                    // GregorianCalendar months start at zero, hence month-1.
                    GregorianCalendar cal = new GregorianCalendar(year, month-1, day, hour, minute);
                    recurrenceRule.endDate = cal.getTimeInMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This step runs after UNTIL. When both are present, a positive COUNT on a known
            // frequency overwrites endDate. A COUNT of zero or less is ignored.
            String count = getProperty(recurrence, "COUNT=");
            if (count != null) {
                try {
                    int occurrences = Integer.parseInt(count);

                    if (occurrences > 0) {

                        // The interval falls back to 1 when INTERVAL was absent or not positive.
                        int interval = 1;
                        if (recurrenceRule.repeatInterval > 0){
                            interval = recurrenceRule.repeatInterval;
                        }

                        long duration = -1;
                        GregorianCalendar last = new GregorianCalendar();
                        last.setTimeInMillis(event.event.plannedStartDate);
                        // The span counts gaps between occurrences, so daily COUNT=3 with
                        // INTERVAL=2 gives 4 days. The other frequencies do the same; months and
                        // years are counted on the calendar, and a weekday of the month may fall
                        // up to 6 days after the same day of the month.
                        if (recurrenceRule.repeatType == RepeatType.DAILY.getTypeId()) {
                            duration = (occurrences - 1) * interval * 86400000L;
                        } else if (recurrenceRule.repeatType == RepeatType.WEEKLY.getTypeId()) {
                            // Example: weekly COUNT=3 with INTERVAL=2 gives 2 * 2 * 7 = 28 days
                            // after the start.
                            duration = interval * (occurrences - 1) * 86400000L * 7;
                        } else if (recurrenceRule.repeatType == RepeatType.MONTHLY_DOM.getTypeId() || recurrenceRule.repeatType == RepeatType.MONTHLY_DOW.getTypeId()) {
                            // Calendar arithmetic keeps the time of day and clamps to the month's
                            // last day. So a start on 31 January plus one month ends on the last
                            // day of February.
                            last.add(Calendar.MONTH, interval * (occurrences - 1));
                            if (recurrenceRule.repeatType == RepeatType.MONTHLY_DOW.getTypeId())
                                last.add(Calendar.DATE, 6);
                            duration = last.getTimeInMillis() - event.event.plannedStartDate;
                        } else if (recurrenceRule.repeatType == RepeatType.YEARLY.getTypeId()) {
                            last.add(Calendar.YEAR, interval * (occurrences - 1));
                            duration = last.getTimeInMillis() - event.event.plannedStartDate;
                        }

                        // The type NONE leaves the duration at -1, so endDate stays untouched.
                        if (duration >= 0){
                            recurrenceRule.endDate = event.event.plannedStartDate + duration;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            recurrenceRule.repeatType = RepeatType.NONE.getTypeId();
        }

        event.recurrenceRule = recurrenceRule;
    }

    /**
     * Returns null when the type is NONE or is not one of the four known frequencies. Otherwise it
     * builds FREQ, then the optional day list, then INTERVAL and UNTIL. COUNT is never written, so
     * an end date is always given.
     */
    public static String createRecurence(Task event) {
        String result = null;
        // The builder collects the day list for whichever of the weekly or day-of-month branches
        // runs; only one of them can run per call.
        StringBuilder builder = new StringBuilder();
        RecurrenceRule recurrenceRule = event.recurrenceRule;
        if (recurrenceRule.repeatType != RepeatType.NONE.getTypeId()) {

            int repeat = recurrenceRule.repeatType;
            String rule = null, custom_rule = null;

            if (repeat == RepeatType.DAILY.getTypeId()){
                rule = "DAILY";
            } else if (repeat == RepeatType.WEEKLY.getTypeId()){
                rule = "WEEKLY";
            } else if (repeat == RepeatType.MONTHLY_DOM.getTypeId() || repeat == RepeatType.MONTHLY_DOW.getTypeId()){
                rule = "MONTHLY";
            } else if (repeat == RepeatType.YEARLY.getTypeId()){
                rule = "YEARLY";
            }

            if (repeat == RepeatType.WEEKLY.getTypeId()){
                String mask = recurrenceRule.daysOfTheWeek;
                // Each '1' at index i adds WEEK_DAYS[i], so 0101000 becomes BYDAY=MO,WE. A mask
                // with no '1' adds no BYDAY part.
                for(int i=0; i<mask.length(); i++){
                    if (mask.charAt(i) == '1'){
                    	builder.append((builder.length() > 0 ? "," : "") + WEEK_DAYS[i]);
                    }
                }
                if (builder.length() > 0){
                    custom_rule = "BYDAY="+builder.toString();
                }
            } else if (repeat == RepeatType.MONTHLY_DOM.getTypeId()){
                String mask = recurrenceRule.daysOfTheMonth;
                // Index i stands for day i+1, so a mask with '1' at indexes 0 and 14 becomes
                // BYMONTHDAY=1,15.
                for(int i=0; i<mask.length(); i++){
                    if (mask.charAt(i) == '1'){
                    	builder.append((builder.length() > 0 ? "," : "") + (i+1));
                    }
                }
                if (builder.length() > 0){
                    custom_rule = "BYMONTHDAY="+builder.toString();
                }
            } else if (repeat == RepeatType.MONTHLY_DOW.getTypeId()){
                // Example: a start on the third Tuesday of its month gives DAY_OF_WEEK_IN_MONTH 3
                // and DAY_OF_WEEK 3. That is index 2, so the result is BYDAY=3TU. Without a
                // positive start date, only FREQ=MONTHLY is written.
                if (event.event.plannedStartDate > 0){
                    GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
                    cal.setTimeInMillis(event.event.plannedStartDate);
                    int week_in_month = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    int day_idx = cal.get(Calendar.DAY_OF_WEEK)-1;
                    custom_rule = "BYDAY="+week_in_month+WEEK_DAYS[day_idx];
                }
            }
            // The Z is quoted literal text. The time is formatted in the formatter's default zone,
            // in the same layout that parseRecurence reads back.
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

            Date date = new Date();
            // An endDate of zero or less counts as having no end date.
            if (recurrenceRule.endDate > 0) {
                date.setTime(recurrenceRule.endDate);
            } else {
                date.setYear(date.getYear() + 10);	// no end date: repeat for ten years
            }

            Integer interval = recurrenceRule.repeatInterval;
            // Zero or negative intervals are written as 1.
            if (interval < 2) {
                interval = 1;
            }
            String add = "INTERVAL="+interval+";UNTIL="+dFormat.format(date);
            // Example result: RRULE:FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;UNTIL=20130815T161202Z.
            if (rule != null && rule.length() > 0 && custom_rule != null && custom_rule.length() > 0){
                result = String.format("RRULE:FREQ=%s;%s;%s", rule, custom_rule, add);
            } else if (rule != null && rule.length() > 0){
                result = String.format("RRULE:FREQ=%s;%s", rule, add);
            }
        }
        return result;
    }
	
    /**
     * Returns the text after the first occurrence of the key, up to the next ';' or the end of the
     * string. It returns null when either argument is null or empty, or when the key is absent.
     * Example: from FREQ=WEEKLY;INTERVAL=1, the key INTERVAL= gives 1.
     */
    private static String getProperty(String from, String what){
        String result = null;
        if (from != null && from.length() > 0 && what != null && what.length() > 0) {
            int freqPositionStart = from.indexOf(what);
            // When the key is absent, the start is -1 and this search begins at 0. The start check
            // below then discards the result.
            int freqPositionEnd = from.indexOf(";", freqPositionStart);
            if (freqPositionEnd < 0) {
                freqPositionEnd = from.length();
            }

            if (freqPositionStart >= 0 && freqPositionEnd >= 0) {
                result = from.substring(freqPositionStart+what.length(), freqPositionEnd);
            }
        }
        return result;
    }
}
