/*
 * Holds a lazily created shared instance with two date formatters, and converts epoch milliseconds
 * into a Google Calendar EventDateTime in the device's default time zone.
 */
package com.jalreza.android.schedule.service;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.EventDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeEncode {

    private SimpleDateFormat mdyFormatter;
    private SimpleDateFormat ymdFormatter;
    private static TimeEncode instance;

    private TimeEncode() {
        // The doubled quote is a literal apostrophe, so a date prints like Thu, Aug 15, '13.
        this.mdyFormatter = new SimpleDateFormat("EEE, MMM d, ''yy");
        this.ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static TimeEncode getInstance() {
        if (instance == null) {
            instance = new TimeEncode();
        }
        return instance;
    }

    public static EventDateTime getEventDateTime(long millisecond) {
        EventDateTime result = null;
        // Zero or negative times give null rather than an EventDateTime at the epoch.
        if (millisecond > 0) {
            result = new EventDateTime().setDateTime(new DateTime(new Date(millisecond), TimeZone.getDefault()));
            result.setTimeZone(TimeZone.getDefault().getID());
        }
        return result;
    }

}
