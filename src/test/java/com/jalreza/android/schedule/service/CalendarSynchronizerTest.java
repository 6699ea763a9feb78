/*
 * Walks the Google Calendar link flow against a local CalendarApiServer. Showing GoogleAuthDialog
 * stores an access token, which the test reads back from SharedPreferencesCredentialStore to
 * register a second calendar under that token. initAccount saves the account login in Settings,
 * and getCalendars lists the account's own calendar first and the added one after it. setUp clears
 * the Settings and CalendarSynchronizer singletons so that each run starts unlinked, and tearDown
 * closes the server.
 */
package com.jalreza.android.schedule.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.GoogleAuthDialog;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.data.SharedPreferencesCredentialStore;

import localservers.CalendarApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Linking Google Calendar: the sign-in stand-in hands a token, the account and its calendars are
 * read from the loopback Calendar API; an expired token reads nothing; logging out drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSynchronizerTest {

    private CalendarApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Settings.clearInstance();
        CalendarSynchronizer.clearInstance();
        server = new CalendarApiServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void linksTheAccountAndListsItsCalendarsUntilTheTokenExpires() throws Exception {
        new GoogleAuthDialog(activity, "https://www.googleapis.com/auth/calendar").show();
        // The synchronizer is fetched after the dialog, so it sees the token the dialog just
        // stored.
        CalendarSynchronizer sync = CalendarSynchronizer.getInstance(activity);
        assertTrue(sync.isAccessTokenEnable());
        String token = SharedPreferencesCredentialStore.getInstance(activity).read().accessToken;
        server.addCalendar(token, "team@group.calendar.local", "Team", "writer");

        sync.initAccount();
        String account = (String) Settings.getInstance(activity).getObject("SETTINGS_SERVICES_SYNC_GCAL_LOGIN");
        ArrayList<CalendarListEntry> calendars = sync.getCalendars();
        // Two entries are expected: the account's calendar, whose id equals the saved login, and
        // the team calendar with its summary and role.
        assertEquals(2, calendars.size());
        assertEquals(account, calendars.get(0).getId());
        assertEquals("Team", calendars.get(1).getSummary());
        assertEquals("writer", calendars.get(1).getAccessRole());

        server.expire(token);
        // Once the server expires the token, getCalendars returns null rather than an empty list.
        assertNull(sync.getCalendars());

        // clearAccessToken drops the stored token, after which isAccessTokenEnable reports false.
        sync.clearAccessToken();
        assertFalse(sync.isAccessTokenEnable());
    }
}
