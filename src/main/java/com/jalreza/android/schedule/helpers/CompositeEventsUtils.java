/*
 * Pairs planned calendar events with the actual events recorded against them, and fills three text
 * views with an event's start time, end time and duration. createCompositeEvent links an actual
 * event to a planned one when the actual event's getIsPlanned value equals the planned event's id.
 * Actual events that match nothing become entries of their own. setup3LinesTask formats times in
 * 12- or 24-hour style depending on the device setting. It needs an instance built with a Context,
 * because it reaches that Context through the stored inflater.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalreza.android.schedule.data.CalendarEvent;
import com.jalreza.android.schedule.data.CompositeCalendarEvent;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * @class CompositeEventsUtils Help class for utilizing composite events (consisting of planned and actual event)
 */
public class CompositeEventsUtils {
    /**
     * Kept only so setup3LinesTask can get a Context for the 12/24-hour check; it stays null when
     * the no-argument constructor is used.
     */
    private LayoutInflater mInflater;

    /**
     * Constructor
     *
     * @param context application Context
     */
    public CompositeEventsUtils(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves mInflater null, so an instance built this way can only use createCompositeEvent.
     */
    public CompositeEventsUtils() {
    }

    /**
     * Creates composite event list from event list containing planned events
     * and event list containing curresponding actual events
     *
     * @param plannedTasks tasks containing planned events
     * @param actualTasks  tasks containing actual events
     * @return list of composite events
     */
    public Vector<CompositeCalendarEvent> createCompositeEvent(Vector<CalendarEvent> plannedTasks, Vector<CalendarEvent> actualTasks) {
        Vector<CompositeCalendarEvent> result = new Vector<CompositeCalendarEvent>();

        // Planned events are walked from last to first, so the result lists them in reverse order
        // of plannedTasks.
        for (int i = plannedTasks.size() - 1; i >= 0; i--) {
            CalendarEvent plannedTask = plannedTasks.elementAt(i);
            CalendarEvent actualTask = null;
            int idx = plannedTask.getId();

            // Searches the actual events from the end, skipping null entries. The first match is
            // removed from the caller's actualTasks vector, so each actual event pairs with at
            // most one planned event and later loops no longer see it.
            for (int j = actualTasks.size() - 1; j >= 0; j--) {
                if (actualTasks.elementAt(j) != null)
                    if (actualTasks.elementAt(j).getIsPlanned() == idx) {
                        actualTask = actualTasks.remove(j);
                        break;
                    }
            }
            // Example: planned ids [1, 2] and actual events with getIsPlanned [2, 0] give (P2,
            // A2), then (P1, null), then the leftover (null, A0).
            result.add(new CompositeCalendarEvent(plannedTask, actualTask));
        }

        // Whatever is left in actualTasks is unmatched; each non-null entry becomes an actual-only
        // composite with no planned event, also added in reverse order.
        for (int i = actualTasks.size() - 1; i >= 0; i--)
            if (actualTasks.elementAt(i) != null)
                result.add(new CompositeCalendarEvent(null, actualTasks.elementAt(i)));

        return result;
    }

    public void setup3LinesTask(CalendarEvent task, TextView tvFrom,
                                TextView tvTo, TextView tvCounter) {

        long lStartDate = task.getStartDate(), lEndDate = task.getEndDate();
        TimeZone timeZone = TimeZone.getDefault();
        String timeFormat;
		/* Setting the date default time zone */
        Calendar cDate = Calendar.getInstance(timeZone);

        if (DateFormat.is24HourFormat(mInflater.getContext()))
            timeFormat = "kk:mm";
        else
            timeFormat = "hh:mm a";
        if (task.getStartValid()) {
            cDate.setTimeInMillis(lStartDate);
            tvFrom.setText(DateFormat.format(timeFormat, cDate.getTime()));
            tvFrom.setVisibility(View.VISIBLE);
        } else {
            // When the start is not valid, cDate still holds the time it was created, so the text
            // is only a placeholder. INVISIBLE hides it but keeps its layout space, so the three
            // columns stay aligned.
            tvFrom.setText(DateFormat.format(timeFormat, cDate.getTime()));
            tvFrom.setVisibility(View.INVISIBLE);
        }

        if (task.getEndValid()) {
            cDate.setTimeInMillis(lEndDate);
            tvTo.setText(DateFormat.format(timeFormat, cDate
                    .getTime()));
            tvTo.setVisibility(View.VISIBLE);
        } else {
            // Here cDate holds the start time if the start was valid, and the creation time
            // otherwise. Either way the view is hidden.
            tvTo.setText(DateFormat.format(timeFormat, cDate
                    .getTime()));
            tvTo.setVisibility(View.INVISIBLE);
        }

        // The duration uses only hour and minute of day; dates and seconds are ignored. A negative
        // hour difference wraps by 24, so spans that cross midnight work, but whole days are lost.
        // Example: 22:50 to 01:10 gives minutes -40 → 20 and hours 1-22-1 = -22 → 2, so "02:20".
        if (task.getStartValid() && task.getEndValid()) {
            cDate.setTimeInMillis(lEndDate);
            int endHour = cDate.get(Calendar.HOUR_OF_DAY);
            int endMinute = cDate.get(Calendar.MINUTE);
            cDate.setTimeInMillis(lStartDate);
            int startHour = cDate.get(Calendar.HOUR_OF_DAY);
            int startMinute = cDate.get(Calendar.MINUTE);
            int dMinutes = endMinute - startMinute;
            int dHours = endHour - startHour;
            if (dMinutes < 0) {
                dMinutes += 60;
                dHours--;
            }
            if (dHours < 0)
                dHours += 24;
            String str = String.format("%02d:%02d", dHours, dMinutes);
            tvCounter.setText(str);
            tvCounter.setVisibility(View.VISIBLE);
        } else {
            // A placeholder keeps the view's size stable while it is hidden.
            tvCounter.setText("00:00");
            tvCounter.setVisibility(View.INVISIBLE);
        }
    }
}
