/*
 * Round-trips tasks and categories through ProviderHelper against the app's content provider, then
 * reads the tasks back by date range through getCursorForEventsWithFullInfo and readTasks. setUp
 * stores one category, and every task that newTask builds points to it. tasksOf wraps the range
 * query with 0 as its second argument; one test passes 4 instead and gets the exclusion rows.
 * Removal is checked at two levels: a removed flag or status saved through ProviderHelper hides a
 * row from normal reads, while a delete through the content resolver erases it.
 */
package com.jalreza.android.schedule.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.EventType;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Tasks and categories saved through ProviderHelper come back through the planner's content
 * provider, changed and removed as saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderHelperTest {

    /**
     * One day in milliseconds, 86,400,000; the windows from to from + DAY below cover one calendar
     * day when no clock change falls inside them.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private Category work;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        work = new Category();
        work.title = "Work";
        work.color = "#1E88E5";
        ProviderHelper.saveCategory(context, work);
    }

    /**
     * Returns one entry per occurrence the provider places in the range, so a repeating task
     * yields several entries.
     */
    private ArrayList<Task> tasksOf(long from, long to) {
        return ProviderHelper.readTasks(context, ProviderHelper.getCursorForEventsWithFullInfo(context, 0, from, to));
    }

    private Task newTask(String title, long start) {
        Task task = new Task();
        task.event.title = title;
        task.event.plannedStartDate = start;
        // Every task built here lasts one hour from its start.
        task.event.plannedEndDate = start + 60 * 60 * 1000;
        task.category = work;
        return task;
    }

    @Test
    public void categoriesAreInsertedReadUpdatedAndRemoved() {
        Category home = new Category();
        home.title = "Home";
        home.color = "#43A047";
        home.position = 1;
        ProviderHelper.saveCategory(context, home);
        assertEquals("Home", ProviderHelper.getCategoriesMap(context).get(home.id).title);
        assertEquals(home.identifier, ProviderHelper.getCategoriesByMD5Identifier(context).get(home.identifier).identifier);

        home.title = "House";
        ProviderHelper.saveCategory(context, home);
        // Index 1 matches home.position, with the category from setUp ahead of it.
        assertEquals("House", ProviderHelper.getCategories(context).get(1).title);

        // The removed flag hides the category from getCategoriesMap while getAllCategoriesMap
        // still holds it; only the content resolver delete below drops it from both.
        home.isRemoved = true;
        ProviderHelper.saveCategory(context, home);
        assertFalse(ProviderHelper.getCategoriesMap(context).containsKey(home.id));
        assertTrue(ProviderHelper.getAllCategoriesMap(context).containsKey(home.id));

        context.getContentResolver().delete(PlannerContract.Categories.buildCategoryUri(String.valueOf(home.id)), null, null);
        assertFalse(ProviderHelper.getAllCategoriesMap(context).containsKey(home.id));
    }

    @Test
    public void aTaskIsSavedReadUpdatedAndRemoved() {
        GregorianCalendar day = new GregorianCalendar(2026, 2, 10);
        long from = day.getTimeInMillis();
        Task task = newTask("Report", from + 9 * 60 * 60 * 1000);
        // saveTask returns the event id, which is compared with the copy read back and used for
        // the final delete.
        int id = ProviderHelper.saveTask(context, task, false);

        ArrayList<Task> read = tasksOf(from, from + DAY);
        assertEquals(1, read.size());
        assertEquals(id, read.get(0).event.eventId);
        assertEquals("Report", read.get(0).event.title);
        assertEquals("Work", read.get(0).category.title);
        // date is the day the occurrence falls on, here midnight at from, not the 09:00 start.
        assertEquals(from, read.get(0).date);
        // The next day's window must be empty, so a task is not listed on the days after its own.
        assertTrue(tasksOf(from + DAY, from + 2 * DAY).isEmpty());

        Task saved = read.get(0);
        saved.event.title = "Final report";
        ProviderHelper.saveTask(context, saved, false);
        assertEquals("Final report", tasksOf(from, from + DAY).get(0).event.title);

        // A REMOVED status hides the task from reads but keeps its row, which the delete below
        // still counts as 1.
        saved.event.status = EventStatus.REMOVED.getTypeId();
        ProviderHelper.saveTask(context, saved, false);
        assertTrue(tasksOf(from, from + DAY).isEmpty());

        assertEquals(1, context.getContentResolver().delete(PlannerContract.Events.buildEventUri(String.valueOf(id)), null, null));
    }

    @Test
    public void aRepeatingTaskOccursOnItsDaysButNotOnAnExcludedOne() {
        // Calendar months count from zero, so the 2 here is the third month.
        GregorianCalendar monday = new GregorianCalendar(2026, 2, 2, 8, 0);
        Task task = newTask("Standup", monday.getTimeInMillis());
        task.recurrenceRule.repeatType = RepeatType.WEEKLY.getTypeId();
        task.recurrenceRule.daysOfTheWeek = "0101010"; // Monday, Wednesday, Friday
        ProviderHelper.saveTask(context, task, false);

        long from = new GregorianCalendar(2026, 2, 1).getTimeInMillis();
        ArrayList<Task> week = tasksOf(from, from + 14 * DAY);
        // Two weeks of Monday, Wednesday and Friday give 3 × 2 = 6 occurrences, from day 2 through
        // day 13 of the window.
        assertEquals(6, week.size());
        assertEquals(EventType.DEFAULT_WITH_RECURRENCE, week.get(0).eventType);

        // Delete only the Wednesday, as the calendar screen does.
        Task wednesday = week.get(1);
        // The exclusion copies the Wednesday occurrence into a canceled, non-original event dated
        // at that occurrence; an eventId of -1 keeps it off the series' own row, so the other five
        // occurrences remain.
        Task excluded = new Task(wednesday);
        excluded.event.eventId = -1;
        excluded.event.status = EventStatus.CANCELED.getTypeId();
        excluded.event.isOriginal = false;
        excluded.event.plannedStartDate = wednesday.date;
        ProviderHelper.saveTask(context, excluded, false);

        week = tasksOf(from, from + 14 * DAY);
        assertEquals(5, week.size());
        for (Task t : week)
            assertFalse(new GregorianCalendar(2026, 2, 4).getTimeInMillis() <= t.date && t.date < new GregorianCalendar(2026, 2, 5).getTimeInMillis());
        // With 4 in place of 0 the same range yields exactly one row, and that row's type is
        // EXCLUDED.
        ArrayList<Task> excludes = ProviderHelper.readTasks(context, ProviderHelper.getCursorForEventsWithFullInfo(context, 4, from, from + 14 * DAY));
        assertEquals(1, excludes.size());
        assertEquals(EventType.EXCLUDED, excludes.get(0).eventType);
    }

    @Test
    public void anOccurrenceCopiedOrMovedToAnotherDayKeepsItsTime() {
        GregorianCalendar monday = new GregorianCalendar(2026, 2, 2, 8, 30);
        Task task = newTask("Standup", monday.getTimeInMillis());
        task.recurrenceRule.repeatType = RepeatType.DAILY.getTypeId();
        ProviderHelper.saveTask(context, task, false);

        long wednesday = new GregorianCalendar(2026, 2, 4).getTimeInMillis();
        // The daily series gives a single occurrence on day 4, dated at midnight of that day.
        Task occurrence = tasksOf(wednesday, wednesday + DAY).get(0);
        assertEquals(wednesday, occurrence.date);
        // copyTask adds a task on day 20, and moveTask takes the occurrence off its own day, which
        // is why day 4 comes back empty afterwards.
        ProviderHelper.copyTask(context, occurrence, new GregorianCalendar(2026, 2, 20));
        ProviderHelper.moveTask(context, occurrence, new GregorianCalendar(2026, 2, 21));
        assertTrue(tasksOf(wednesday, wednesday + DAY).isEmpty());
        for (int day = 20; day <= 21; day++) {
            long from = new GregorianCalendar(2026, 2, day).getTimeInMillis();
            ArrayList<Task> tasks = tasksOf(from, from + DAY);
            assertEquals(2, tasks.size()); // the series' occurrence and the copy, at 08:30 of the day
            // The larger of the two starts is compared because the order of the two entries is not
            // fixed, and both lie at 08:30 of the day.
            assertEquals(new GregorianCalendar(2026, 2, day, 8, 30).getTimeInMillis(),
                    Math.max(tasks.get(0).event.plannedStartDate, tasks.get(1).event.plannedStartDate));
        }
    }
}
