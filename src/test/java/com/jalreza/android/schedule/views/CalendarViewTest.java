/*
 * Robolectric tests of the calendar screen in MainActivity. Tasks are created with the task
 * screen's buttons, the calendar is opened from the navigation panel, and the month grid is read
 * through CalendarWidget.getPlashkes. tasksOf reads one day's tasks straight from ProviderHelper,
 * so each test compares what the grid or the copy-to-days flow shows with what the database holds.
 * setUp calls MainActivityTest.helpSeen before building the activity, and Settings is cleared
 * after each test.
 */
package com.jalreza.android.schedule.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedule.views.calendar.Cell;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/** The calendar's month grid, opened from the navigation panel. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    private MainActivity activity;
    /**
     * The test's today is taken when the test object is created, so a run that crosses midnight
     * can look in the wrong day.
     */
    private final Calendar today = new GregorianCalendar();

    @Before
    public void setUp() {
        MainActivityTest.helpSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the next findViewById sees the
        // new screen.
        ShadowLooper.idleMainLooper();
    }

    private void createTask(String title) {
        // Only a title is entered; the tests then find the task on today's date.
        click(R.id.btnTasksAdd);
        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText(title);
        click(R.id.btnTaskSave);
    }

    private ArrayList<Task> tasksOf(int year, int month, int day) {
        GregorianCalendar from = new GregorianCalendar(year, month, day);
        GregorianCalendar to = (GregorianCalendar) from.clone();
        // One added day gives a half-open day range, for example 22 Dec 00:00 up to 23 Dec 00:00.
        // The month is Calendar's zero-based month.
        to.add(Calendar.DAY_OF_MONTH, 1);
        return ProviderHelper.readTasks(activity,
                ProviderHelper.getCursorForEventsWithFullInfo(activity, 0, from.getTimeInMillis(), to.getTimeInMillis()));
    }

    /** The number of grid cells that show category colours, and the colour of the last one. */
    private int[] markedCells(CalendarWidget widget) {
        int count = 0, color = 0;
        // As read here, a cell's element 0 above zero means it is marked and element 1 is its
        // colour. Later cells overwrite color, so the last marked cell's colour is returned.
        for (int[][] row : widget.getPlashkes())
            for (int[] cell : row)
                if (cell[0] > 0) {
                    count++;
                    color = cell[1];
                }
        return new int[] {count, color};
    }

    @Test
    public void theMonthGridMarksTheDaysTasksByCategoryAndPages() {
        createTask("Report");
        Task task = tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).get(0);

        click(R.id.naviPanelCalendar);
        assertTrue(activity.getCurrentView() instanceof CalendarView);
        CalendarWidget widget = (CalendarWidget) activity.findViewById(R.id.calendar);
        assertEquals(today.get(Calendar.MONTH), widget.getMonth());
        int[] marked = markedCells(widget);
        assertEquals(1, marked[0]);
        // parseColor turns the stored "#1E88E5"-style string into the int the grid holds.
        assertEquals(Color.parseColor(task.category.color), marked[1]);

        click(R.id.nextBtn);
        // Modulo 12 makes December's next month January (0).
        assertEquals((today.get(Calendar.MONTH) + 1) % 12, widget.getMonth());
        assertEquals(0, markedCells(widget)[0]);
        click(R.id.prevBtn);
        assertEquals(1, markedCells(widget)[0]);
    }

    @Test
    public void aTapOnADayOpensItsTasks() {
        click(R.id.naviPanelCalendar);
        CalendarView calendar = (CalendarView) activity.getCurrentView();
        // A cell for day 15 is passed straight to onTouch, just as a tap on the grid would pass
        // it; the saved state checked below confirms day 15.
        calendar.onTouch(new Cell(15, new Rect(), 10f, null, null, null, new int[7]));
        // The screen change is delayed, so the looper is advanced 600 ms before the current view
        // is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        assertTrue(activity.getCurrentView() instanceof TasksView);
        activity.getCurrentView().saveState();
        assertEquals(15, activity.getCurrentView().savedState.get(MiddleViewTemplate.TASKS_KEY_DAY));
        activity.onBackPressed();
        assertTrue(activity.getCurrentView() instanceof CalendarView);
    }

    @Test
    public void multipleSelectionCopiesTheEditedTaskToTheMarkedDays() {
        createTask("Gym");
        ((TasksView) activity.getCurrentView()).showTaskEditView(
                tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).get(0));
        click(R.id.btnTaskCopyToDays);
        assertTrue(activity.getCurrentView() instanceof CalendarView);
        CalendarWidget widget = (CalendarWidget) activity.findViewById(R.id.calendar);
        // Indexes 0 and 1 mark the 1st and 2nd of the shown month, the two days the loop below
        // checks.
        boolean[] days = new boolean[31];
        days[0] = true;
        days[1] = true;
        widget.setCheckedCells(days);
        click(R.id.calendar_btn_save);
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
        click(R.id.btnTaskSave);

        // Year and month come from the widget, since the days were marked in the month it shows.
        int year = widget.getYear(), month = widget.getMonth();
        for (int day = 1; day <= 2; day++) {
            ArrayList<Task> tasks = tasksOf(year, month, day);
            assertEquals(1, tasks.size());
            assertEquals("Gym", tasks.get(0).event.title);
        }
        // When today is the 3rd, the original task is on that day, so the check for no copy there
        // is skipped.
        if (today.get(Calendar.DAY_OF_MONTH) != 3)
            assertEquals(0, tasksOf(year, month, 3).size());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheTopCheckmarkSavesTheMarkedDays() {
        createTask("Gym");
        ((TasksView) activity.getCurrentView()).showTaskEditView(
                tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).get(0));
        click(R.id.btnTaskCopyToDays);
        assertTrue(activity.getCurrentView() instanceof CalendarView);
        assertTrue(activity.findViewById(R.id.topPanelIconRight).isShown());
        click(R.id.topPanelIconRight);
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
    }

    @Test
    public void theListNamesTheTasksOfADeletedCategory() {
        createTask("Gym");
        Category category = tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).get(0).category;
        // The category is marked removed and saved, and its task keeps pointing at it.
        category.isRemoved = true;
        ProviderHelper.saveCategory(activity, category);

        click(R.id.naviPanelCalendar);
        click(R.id.headerTab2);
        ListView list = ((CalendarView) activity.getCurrentView()).lv;
        TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvCalendarName);
        assertEquals(category.title, name.getText().toString());
    }

    @Test
    public void aMonthThatStartsOnTheWeeksFirstDayFillsTheFirstCell() {
        // The 1st of the current month at 9:00.
        GregorianCalendar first = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1, 9, 0);
        Settings settings = Settings.getInstance(activity);
        // The week start is set to the weekday of the 1st, so the month begins in the grid's first
        // cell. That cell's element 0 is then 1.
        settings.dict.put("week_start_day", first.get(Calendar.DAY_OF_WEEK));
        settings.save();
        Task task = new Task();
        task.event.title = "First";
        task.category = ProviderHelper.getCategories(activity).get(0);
        task.event.plannedStartDate = first.getTimeInMillis();
        task.event.plannedEndDate = first.getTimeInMillis() + 3600000L;
        ProviderHelper.saveTask(activity, task, false);

        click(R.id.naviPanelCalendar);
        CalendarWidget widget = (CalendarWidget) activity.findViewById(R.id.calendar);
        assertEquals(1, widget.getPlashkes()[0][0][0]);
        assertEquals(1, markedCells(widget)[0]);
    }
}
