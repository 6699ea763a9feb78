/*
 * Draws the current month into bitmaps for every home-screen widget of this provider. It draws a
 * CalendarHeader into a 500×50 bitmap and a CalendarWidget for the current year and month into a
 * 500×500 bitmap, then sets both as images on the widget's RemoteViews. It also gives each widget
 * a gray background, a "+" button that opens MainActivity, and a month and year label. A DbWork is
 * opened at the start of onUpdate and closed after every widget has been updated.
 */
package com.jalreza.android.schedule.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.DbWork;
import com.jalreza.android.schedule.views.calendar.CalendarHeader;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedulelib.R;

import java.util.Calendar;

public class CalendarWidgetProvider extends AppWidgetProvider {

	private Context ctx;
	private DbWork dbWork;
	private String[] months;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ctx = context;
		Resources res = context.getResources();
		months = res.getStringArray(R.array.month_names);
		try {
			dbWork = new DbWork(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		
		ComponentName thisWidget = new ComponentName(context, CalendarWidgetProvider.class);
		// Uses every id registered for this provider rather than just the appWidgetIds passed in,
		// so every instance is redrawn on each update.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.calendar_widget_layout);
	    	remoteViews.setInt(R.id.flCalendarWidget, "setBackgroundColor", Color.GRAY);
	    	
	    	CalendarHeader calendarHeader = new CalendarHeader(ctx);
	    	// The header bitmap has a fixed size, whatever size the widget is shown at.
	    	Bitmap bmHeader = Bitmap.createBitmap(500, 50, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bmHeader);
	    	// Laid out at the bitmap's size first: the views build their cells in onLayout.
	    	calendarHeader.layout(0, 0, 500, 50);
	    	calendarHeader.draw(canvas);
			remoteViews.setImageViewBitmap(R.id.ivCalWidgetHeader, bmHeader);
			
	    	CalendarWidget calendarWidget = new CalendarWidget(ctx);
	    	// month is zero-based as Calendar.MONTH returns it, so the first month of the year is
	    	// 0.
	    	calendarWidget.setYearAndMonth(year, month);
	    	Bitmap bmCalendar = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
	    	canvas = new Canvas(bmCalendar);
	    	calendarWidget.layout(0, 0, 500, 500);
	    	calendarWidget.draw(canvas);
			remoteViews.setImageViewBitmap(R.id.ivCalWidgetCalendar, bmCalendar);
			
	    	// Add "+"
			Intent addIntent = new Intent(context, MainActivity.class);
			addIntent.putExtra("key_from_widget", 0);
			// A fresh action on each update makes the intent differ from earlier ones, so
			// getActivity creates a new PendingIntent instead of matching an older one.
			addIntent.setAction("widget" + System.currentTimeMillis());
			PendingIntent pendingAddIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibCalendarWidgetNew, pendingAddIntent);
			
			// months is indexed by the zero-based month, so month 2 with a given year shows
			// months[2] + " " + that year.
			remoteViews.setTextViewText(R.id.tvCalendarWidgetDate, months[month] + " " + year);
	    	
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		// Closes the database only after the loop has updated all widgets.
		dbWork.closeDB();
	}
}
