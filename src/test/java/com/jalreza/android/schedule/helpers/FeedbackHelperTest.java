/*
 * Robolectric tests that call FeedbackHelper.write against a loopback FeedbackTracker, then check
 * the tickets the tracker received and the latest shadow Toast. Feedback should be filed while a
 * network is active and refused with the connection-problem message otherwise. In the first test
 * the network is removed only after the ticket has been checked, because both cases share one
 * context.
 */
package com.jalreza.android.schedule.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalreza.android.schedule.service.CloudSyncJobsTest;
import com.jalreza.android.schedulelib.R;

import localservers.FeedbackTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Feedback becomes a ticket at the tracker while online; offline the user is told so. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {

    @Test
    public void sendsTheFormAsATicketOnlyWhileOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes the tracker even when an assertion fails, so no server is left
        // listening for a later test.
        try (FeedbackTracker tracker = new FeedbackTracker()) {
            assertTrue(new FeedbackHelper(context).write("The week view is great", "ann@example.org", "Praise", "1"));
            List<Map<String, String>> tickets = tracker.tickets(10000);
            assertEquals(1, tickets.size());
            assertEquals("The week view is great", tickets.get(0).get("description"));
            assertEquals("ann@example.org", tickets.get(0).get("email"));
            // The project value is not one of write's arguments, so the helper adds it to every
            // ticket itself.
            assertEquals("sp-android", tickets.get(0).get("project"));

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device look offline, so write returns false before
            // any request is made.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertFalse(new FeedbackHelper(context).write("again", "ann@example.org", "Praise", "1"));
            // This is read straight after write with no waiting, so on the offline path the Toast
            // is shown before write returns.
            assertEquals(context.getString(R.string.feedback_connection_problem), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void saysTheFeedbackWasNotSentWhenTheTrackerCannotBeReached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A tracker is started and closed at once, so no server answers while the device still
        // reports a network.
        new FeedbackTracker().close();
        new FeedbackHelper(context).write("The week view is great", "ann@example.org", "Praise", "1");
        // This failure is reported later than the call, so the test polls until a Toast appears;
        // the count of exactly one shows it is reported only once.
        CloudSyncJobsTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.feedback_connection_problem), ShadowToast.getTextOfLatestToast());
    }
}
