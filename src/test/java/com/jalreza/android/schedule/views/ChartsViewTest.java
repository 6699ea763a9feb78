/*
 * Robolectric tests of the charts screen. Tasks are saved through ProviderHelper with known hours,
 * the screen is opened from the navigation panel, a period is picked from its menu, and the rows
 * in lvEvents are checked for each category's summed time as HH:MM. onlyRowAndItsList opens the
 * single row's drill-down. That list loads in an AsyncTask, so it first sets Robolectric's
 * AsyncTask executor to run work in place. Several tests pin the period edges: a month's last day,
 * a custom range's end day, and a week that crosses the new year.
 */
package com.jalreza.android.schedule.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Executor;

/** Planned time per category over the period of the time filter, and a category's task list. */
@RunWith(RobolectricTestRunner.class)
public class ChartsViewTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivityTest.helpSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    /**
     * Saves a task today from startHour for the given hours, and sets both category and
     * eventHead.categoryId so the charts can group it.
     */
    private void saveTask(String title, Category category, int startHour, int hours) {
        Calendar today = new GregorianCalendar();
        Task task = new Task();
        task.event.title = title;
        task.category = category;
        task.eventHead.categoryId = category.id;
        task.event.plannedStartDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), startHour, 0).getTimeInMillis();
        // For example, 3 hours is 3 * 3,600,000 = 10,800,000 ms; the long literal keeps the
        // product from overflowing int.
        task.event.plannedEndDate = task.event.plannedStartDate + hours * 3600000L;
        ProviderHelper.saveTask(activity, task, false);
    }

    private void saveTaskOn(Category category, Calendar day, int hours) {
        Task task = new Task();
        task.event.title = "On " + day.get(Calendar.DAY_OF_MONTH);
        task.category = category;
        task.eventHead.categoryId = category.id;
        task.event.plannedStartDate = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH), 10, 0).getTimeInMillis();
        task.event.plannedEndDate = task.event.plannedStartDate + hours * 3600000L;
        ProviderHelper.saveTask(activity, task, false);
    }

    /** Picks the row of the charts' period menu (0 today, 1 week, 2 month, 3 custom). */
    private void pickPeriod(int row) {
        MainActivityTest.clickMenuItem(activity, R.string.menu_charts_coverage);
        // The period menu is an AlertDialog list, and clicking a row picks that period the way a
        // user would.
        ListView periods = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        periods.performItemClick(null, row, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The period's only chart row's time, and the count of its drill-down list's rows (days and tasks). */
    private String[] onlyRowAndItsList() {
        ListView rows = (ListView) activity.findViewById(R.id.lvEvents);
        // Exactly one row is expected, meaning only one category has time in the chosen period.
        assertEquals(1, rows.getAdapter().getCount());
        String time = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvChartsCategoryPercent))
                .getText().toString();
        // Each AsyncTask body now runs on the calling thread, and idling the looper then delivers
        // its result to the list.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        rows.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.lvCategoryList);
        return new String[] {time, String.valueOf(list.getAdapter().getCount())};
    }

    @Test
    public void theMonthCountsItsLastDayButNotTheNextMonth() {
        Category home = ProviderHelper.getCategories(activity).get(0);
        Calendar last = new GregorianCalendar();
        // getActualMaximum gives this month's length, for example 30 or 31. Adding one day below
        // moves to the 1st of the next month, and in December into the next year.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        saveTaskOn(home, last, 2);
        last.add(Calendar.DAY_OF_MONTH, 1);
        saveTaskOn(home, last, 1);

        activity.findViewById(R.id.naviPanelCharts).performClick();
        ShadowLooper.idleMainLooper();
        pickPeriod(2);
        String[] shown = onlyRowAndItsList();
        // Only the 2-hour task counts; the 1-hour task on the next month's 1st is left out.
        assertEquals("02:00", shown[0]);
        assertEquals("2", shown[1]); // the last day and its task
    }

    @Test
    public void aCustomRangeCountsItsEndDayButNotTheNext() {
        Category home = ProviderHelper.getCategories(activity).get(0);
        // Month 11 is December in Calendar's zero-based months: 1 hour on the 22nd and 4 hours on
        // the 23rd.
        saveTaskOn(home, new GregorianCalendar(2026, 11, 22), 1);
        saveTaskOn(home, new GregorianCalendar(2026, 11, 23), 4);

        activity.findViewById(R.id.naviPanelCharts).performClick();
        ShadowLooper.idleMainLooper();
        pickPeriod(3);
        Dialog range = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) range.findViewById(R.id.dpDateRangePicker);
        // The picker first sets the From date to 15 Dec. The To field is selected before the
        // second date, 22 Dec, so that date becomes the end.
        picker.updateDate(2026, 11, 15);
        range.findViewById(R.id.tvDateRangeDialogTo).performClick();
        picker.updateDate(2026, 11, 22);
        ((AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String[] shown = onlyRowAndItsList();
        // "01:00" shows that the end day, 22 Dec, is included and the 4 hours of 23 Dec are not.
        assertEquals("01:00", shown[0]);
        assertEquals("2", shown[1]); // 22 Dec and its task
    }

    @Test
    public void aWeekAtTheTurnOfTheYearIsTheWeekOfTheShownDay() {
        saveTaskOn(ProviderHelper.getCategories(activity).get(0), new GregorianCalendar(2024, Calendar.DECEMBER, 31), 2);
        // Showing 31 Dec 2024 first makes the week period follow the shown day rather than today.
        activity.showTaskScreen(2024, Calendar.DECEMBER, 31, null);
        activity.findViewById(R.id.naviPanelCharts).performClick();
        ShadowLooper.idleMainLooper();
        pickPeriod(1);
        String[] shown = onlyRowAndItsList();
        // The week of 31 Dec 2024 runs into 2025, and the task's 2 hours are still found.
        assertEquals("02:00", shown[0]);
        assertEquals("2", shown[1]); // 31 Dec and its task
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletsBarChartListsTheTasksOfADeletedCategory() {
        // Index 1 assumes the database starts with at least two categories.
        Category sport = ProviderHelper.getCategories(activity).get(1);
        saveTask("Gym", sport, 12, 3);
        sport.isRemoved = true;
        ProviderHelper.saveCategory(activity, sport);

        activity.findViewById(R.id.naviPanelCharts).performClick();
        ShadowLooper.idleMainLooper();
        // On the large layout this top-panel icon is pressed before the rows are read.
        activity.findViewById(R.id.topPanelIconRight2).performClick();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) activity.findViewById(R.id.lvEvents);
        assertEquals(1, rows.getAdapter().getCount());
        TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvChartsCategoryNameTab);
        // The removed category's row is labelled "No Category" instead of its own title.
        assertEquals("No Category", name.getText().toString());
    }

    @Test
    public void theChartsShowEachCategorysShareAndOpenItsTasks() {
        Category work = ProviderHelper.getCategories(activity).get(0);
        Category sport = ProviderHelper.getCategories(activity).get(1);
        saveTask("Report", work, 9, 1);
        saveTask("Gym", sport, 12, 3);

        activity.findViewById(R.id.naviPanelCharts).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentView() instanceof ChartsView);
        ListView rows = (ListView) activity.findViewById(R.id.lvEvents);
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            Task row = (Task) rows.getAdapter().getItem(i);
            String time = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvChartsCategoryPercent))
                    .getText().toString();
            // Row order is not assumed; each row is matched by category id, so work shows "01:00"
            // for its 1 hour and sport "03:00" for its 3.
            assertEquals(row.category.id == work.id ? "01:00" : "03:00", time);
        }

        int sportRow = ((Task) rows.getAdapter().getItem(0)).category.id == sport.id ? 0 : 1;
        // The list loads in an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        rows.performItemClick(null, sportRow, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentView() instanceof ChartsCategoryListView);
        ListView list = (ListView) activity.findViewById(R.id.lvCategoryList);
        // Two rows, the day and the Gym task under it, so the task sits at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gym", ((Task) list.getAdapter().getItem(1)).event.title);

        list.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentView() instanceof TaskEditView);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentView() instanceof ChartsCategoryListView);
        // Coming back shows the list again with the same two rows.
        assertEquals(2, ((ListView) activity.findViewById(R.id.lvCategoryList)).getAdapter().getCount());
    }
}
