/*
 * Places the app's home-screen widgets through Robolectric's ShadowAppWidgetManager and reads the
 * views it renders for them. One test checks the tasks widget's date label against today and that
 * its new-task button starts MainActivity with key_from_widget set to 0. Another saves a category
 * and tasks through ProviderHelper, shifts the default time zone so the current hour is known, and
 * checks the first three task slots before and after a refresh click. The last checks the month
 * widget's date label and its calendar image.
 */
package com.jalreza.android.schedule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The home-screen widgets show today and their buttons open the app with the widget's extras. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void theTasksWidgetShowsTodayAndItsPlusOpensANewTask() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);

        // Expected text is day, a space, the short month name, an apostrophe and the year's last
        // two digits; Calendar.MONTH counts from 0, so it indexes month_names_short directly, and
        // substring(2) turns a year such as 2031 into 31.
        GregorianCalendar today = new GregorianCalendar();
        String month = context.getResources().getStringArray(R.array.month_names_short)[today.get(Calendar.MONTH)];
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + month + "'" + String.valueOf(today.get(Calendar.YEAR)).substring(2),
                ((TextView) view.findViewById(R.id.tvTaskWidgetDate)).getText().toString());

        // The click starts the activity on the application, so the intent is read from the
        // application's shadow; -1 is the default when key_from_widget is absent, so a missing
        // extra fails the check against 0.
        view.findViewById(R.id.ibTaskWidgetNew).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("key_from_widget", -1));
    }

    /**
     * Saves a one-hour task starting at the given hour of today in the default time zone. The end
     * is start plus 3600000 ms, so hour 15 gives 15:00 to 16:00. Both task.category and
     * eventHead.categoryId are set, the latter from category.id as it stands at the call, which is
     * why the test saves the category first.
     */
    private static void saveTaskToday(Context context, Category category, String title, int hour) {
        GregorianCalendar today = new GregorianCalendar();
        Task task = new Task();
        task.event.title = title;
        task.category = category;
        task.eventHead.categoryId = category.id;
        task.event.plannedStartDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), hour, 0).getTimeInMillis();
        task.event.plannedEndDate = task.event.plannedStartDate + 3600000L;
        ProviderHelper.saveTask(context, task, false);
    }

    /**
     * Throws a NullPointerException if the id is not in the view, since findViewById then returns
     * null.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTasksWidgetShowsTodaysComingTasksWhenPlacedAndRefreshed() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 11 o'clock, so that tasks at 13:00 and 15:00 today are still to come.
        int utcHour = new GregorianCalendar(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 11 minus the UTC hour, ranging from +11 to -12: with UTC hour 14 it is -3,
        // and %+03d formats it as GMT-03:00; with UTC hour 2 it is +9, giving GMT+09:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 11 - utcHour)));
        // The finally block restores the default zone even when an assertion fails, so later code
        // in the same JVM does not see the shifted zone.
        try {
            Context context = RuntimeEnvironment.getApplication();
            Category work = new Category();
            work.title = "Work";
            work.color = "#1E88E5";
            ProviderHelper.saveCategory(context, work);
            saveTaskToday(context, work, "Review", 15);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
            int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
            View view = widgets.getViewFor(id);
            // Only the 15:00 task exists when the widget is placed, so the first slot shows it
            // with its category's title and the second shows the placeholder "-".
            assertEquals("Review", text(view, R.id.tvTaskWidgetFirstName));
            assertEquals("Work", text(view, R.id.tvTaskWidgetFirstCategory));
            assertEquals("-", text(view, R.id.tvTaskWidgetSecondName));

            // The 13:00 task is added after placement. After the refresh click and an idle, the
            // view is fetched again and must list 13:00 before 15:00 with the third slot empty.
            saveTaskToday(context, work, "Call", 13);
            view.findViewById(R.id.tvWidgetRefresh).performClick();
            ShadowLooper.idleMainLooper();
            view = widgets.getViewFor(id);
            assertEquals("Call", text(view, R.id.tvTaskWidgetFirstName));
            assertEquals("Review", text(view, R.id.tvTaskWidgetSecondName));
            assertEquals("-", text(view, R.id.tvTaskWidgetThirdName));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theMonthWidgetDrawsTheMonthOutsideTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.calendar_widget_layout);
        View view = widgets.getViewFor(id);

        GregorianCalendar today = new GregorianCalendar();
        // Only the label's ending is checked: a space and the four-digit year. The ImageView must
        // also hold a drawable.
        assertTrue(((TextView) view.findViewById(R.id.tvCalendarWidgetDate)).getText().toString()
                .endsWith(" " + today.get(Calendar.YEAR)));
        assertNotNull(((ImageView) view.findViewById(R.id.ivCalWidgetCalendar)).getDrawable());
    }
}
