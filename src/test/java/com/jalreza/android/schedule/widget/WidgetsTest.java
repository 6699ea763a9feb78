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
import com.jalreza.android.schedulelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The home-screen widgets show today and their buttons open the app with the widget's extras. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void theTasksWidgetShowsTodayAndItsPlusOpensANewTask() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);

        GregorianCalendar today = new GregorianCalendar();
        String month = context.getResources().getStringArray(R.array.month_names_short)[today.get(Calendar.MONTH)];
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + month + "'" + String.valueOf(today.get(Calendar.YEAR)).substring(2),
                ((TextView) view.findViewById(R.id.tvTaskWidgetDate)).getText().toString());

        view.findViewById(R.id.ibTaskWidgetNew).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("key_from_widget", -1));
    }

    @Test
    public void theMonthWidgetDrawsTheMonthOutsideTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.calendar_widget_layout);
        View view = widgets.getViewFor(id);

        GregorianCalendar today = new GregorianCalendar();
        assertTrue(((TextView) view.findViewById(R.id.tvCalendarWidgetDate)).getText().toString()
                .endsWith(" " + today.get(Calendar.YEAR)));
        assertNotNull(((ImageView) view.findViewById(R.id.ivCalWidgetCalendar)).getDrawable());
    }
}
