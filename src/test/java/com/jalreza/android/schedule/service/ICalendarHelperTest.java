/*
 * Converts a task's recurrence fields into an RRULE string with createRecurence and parses it back
 * with parseRecurence, checking the full round trip for a weekly rule and only the prefix for a
 * daily one.
 */
package com.jalreza.android.schedule.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A task's repeat rule goes out to Google Calendar as an RRULE and comes back the same. */
@RunWith(RobolectricTestRunner.class)
public class ICalendarHelperTest {

    @Test
    public void dailyAndWeeklyRulesGoOutAsTheirFrequencyAndComeBack() {
        Task weekly = new Task();
        weekly.recurrenceRule.repeatType = RepeatType.WEEKLY.getTypeId();
        weekly.recurrenceRule.repeatInterval = 2;
        // daysOfTheWeek holds one flag per day; with the second and fourth flags set, the rule's
        // BYDAY comes out as MO,WE.
        weekly.recurrenceRule.daysOfTheWeek = "0101000";
        String rule = ICalendarHelper.createRecurence(weekly);
        // Only the prefix is checked because an UNTIL value follows; passing the rule as the
        // assertion message prints it on a mismatch.
        assertTrue(rule, rule.startsWith("RRULE:FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;UNTIL="));

        Task back = new Task();
        ICalendarHelper.parseRecurence(back, rule);
        assertEquals(RepeatType.WEEKLY.getTypeId(), back.recurrenceRule.repeatType);
        assertEquals(2, back.recurrenceRule.repeatInterval);
        assertEquals("0101000", back.recurrenceRule.daysOfTheWeek);

        Task daily = new Task();
        daily.recurrenceRule.repeatType = RepeatType.DAILY.getTypeId();
        // A daily task with no interval set still writes INTERVAL=1, and it gets no BYDAY part.
        assertTrue(ICalendarHelper.createRecurence(daily).startsWith("RRULE:FREQ=DAILY;INTERVAL=1;UNTIL="));
    }
}
