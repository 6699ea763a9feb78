/*
 * Fills the task widget with today's date and up to three of today's tasks that start after now.
 * update loads the category map and queries tasks from the current moment to 23:59 today, then
 * keeps only those getEventsToShow accepts. For each widget instance it fills three slots with the
 * task name, category title, category colour and start and end times, and shows placeholders when
 * there are fewer tasks. A refresh tap broadcasts ACTION_APPWIDGET_UPDATE, and onReceive runs
 * update for any intent with that action; every other intent goes to the framework's default
 * handling. update must set ctx before setupFromTo runs, since setupFromTo reads strings and the
 * clock format through it.
 */
package com.jalreza.android.schedule.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {

	private Context ctx;
	private String[] months_short;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Handling the update action here runs update directly for all widgets, skipping the
		// superclass dispatch to onUpdate; a null action falls through to super.
		if(intent.getAction()!=null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			update(context, appWidgetManager);
		}
		else{
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		update(context, appWidgetManager);
	}
	
	public void update(Context context, AppWidgetManager appWidgetManager) {
		ctx = context;
		Resources res = context.getResources();
		months_short = res.getStringArray(R.array.month_names_short);
		
		// Maps category id to category, used below to look up each task's category title and
		// colour.
		HashMap<Integer, Category> categories = ProviderHelper.getAllCategoriesMap(context);
		
		GregorianCalendar gcal = new GregorianCalendar(TimeZone.getDefault());
		Integer year = gcal.get(Calendar.YEAR);
		int month = gcal.get(Calendar.MONTH);
		int day = gcal.get(Calendar.DAY_OF_MONTH);
		
		// The window starts at the current moment, not at midnight, so tasks that already started
		// today are left out.
		Date startTime = gcal.getTime();
		// Only the hour and minute move, so seconds and milliseconds stay as they are now: at
		// 14:30:12.500 the end is 23:59:12.500.
		gcal.set(Calendar.HOUR_OF_DAY, 23);
		gcal.set(Calendar.MINUTE, 59);
		Date endTime = gcal.getTime();

		ArrayList<Task> eventsToFind = ProviderHelper.readTasks(context,
				ProviderHelper.getCursorForEventsWithFullInfo(context, 0, startTime.getTime(), endTime.getTime()));
		// Applies a further time-of-day filter to the queried tasks; their order is kept.
		ArrayList<Task> events = getEventsToShow(eventsToFind, startTime);

		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	    	
	    	// Add "+"
			Intent addIntent = new Intent(context, MainActivity.class);
			addIntent.putExtra("key_from_widget", 0);
			// A distinct action per build keeps this intent from matching earlier PendingIntents.
			addIntent.setAction("widget" + System.currentTimeMillis());
			PendingIntent pendingAddIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibTaskWidgetNew, pendingAddIntent);
			
			// Refresh widget
			Intent refreshIntent = new Intent();
			refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0x08000000);
			remoteViews.setOnClickPendingIntent(R.id.tvWidgetRefresh, pendingIntent);
			
			Intent taskIntent = new Intent(context, MainActivity.class);
			taskIntent.putExtra("key_from_widget", 2);
			taskIntent.setAction("widget" + System.currentTimeMillis());
			// Request code 2 and extra 2 set the task-slot intent apart from the "+" intent; all
			// three slots share it, so a tap does not say which task was chosen.
			PendingIntent pendingTaskIntent = PendingIntent.getActivity(context, 2, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.llTaskWidgetFirst, pendingTaskIntent);
			remoteViews.setOnClickPendingIntent(R.id.llTaskWidgetSecond, pendingTaskIntent);
			remoteViews.setOnClickPendingIntent(R.id.llTaskWidgetThird, pendingTaskIntent);
			
			// substring(2) keeps the last two digits of a four-digit year, so a year ending in 07
			// is shown as '07 after the day and short month name.
			remoteViews.setTextViewText(R.id.tvTaskWidgetDate, day+" "+months_short[month]+"'"+year.toString().substring(2));
			
			// ev is reused for all three slots and reset to null when a slot has no task.
			Task ev = null;
			int eventsSize = events.size();
			if(eventsSize>0)
			{
				ev = events.get(0);
			}
			if (ev == null) {
				remoteViews.setTextViewText(R.id.tvTaskWidgetFirstName, "-");
				remoteViews.setTextViewText(R.id.tvTaskWidgetFirstCategory, "-");
				remoteViews.setInt(R.id.tvTaskWidgetFirstColor, "setBackgroundColor", 0);
			}
			else {
				remoteViews.setTextViewText(R.id.tvTaskWidgetFirstName, ev.event.title);
				remoteViews.setTextViewText(R.id.tvTaskWidgetFirstCategory, categories.get(ev.eventHead.categoryId).title);
				// The category's stored colour string is parsed into an int for the slot's colour
				// strip.
				remoteViews.setInt(R.id.tvTaskWidgetFirstColor, "setBackgroundColor", Color.parseColor(categories.get(ev.eventHead.categoryId).color));
			}
			// Also called with a null task, in which case both time fields show the invalid-time
			// string.
			setupFromTo(ev, remoteViews, R.id.tvTaskWidgetFirstFrom, R.id.tvTaskWidgetFirstTo);

			if(eventsSize>1)
			{
				ev = events.get(1);
			}
			else {
				ev = null;
			}
			if (ev == null) {
				remoteViews.setTextViewText(R.id.tvTaskWidgetSecondName, "-");
				remoteViews.setTextViewText(R.id.tvTaskWidgetSecondCategory, "-");
				remoteViews.setInt(R.id.tvTaskWidgetSecondColor, "setBackgroundColor", 0);
			}
			else {
				remoteViews.setTextViewText(R.id.tvTaskWidgetSecondName, ev.event.title);
				remoteViews.setTextViewText(R.id.tvTaskWidgetSecondCategory, categories.get(ev.eventHead.categoryId).title);
				remoteViews.setInt(R.id.tvTaskWidgetSecondColor, "setBackgroundColor", Color.parseColor(categories.get(ev.eventHead.categoryId).color));
			}
			setupFromTo(ev, remoteViews, R.id.tvTaskWidgetSecondFrom, R.id.tvTaskWidgetSecondTo);
			
			if(eventsSize>2)
			{
				ev = events.get(2);
			}
			else {
				ev = null;
			}
			if (ev == null) {
				remoteViews.setTextViewText(R.id.tvTaskWidgetThirdName, "-");
				remoteViews.setTextViewText(R.id.tvTaskWidgetThirdCategory, "-");
				remoteViews.setInt(R.id.tvTaskWidgetThirdColor, "setBackgroundColor", 0);
			}
			else {
				remoteViews.setTextViewText(R.id.tvTaskWidgetThirdName, ev.event.title);
				remoteViews.setTextViewText(R.id.tvTaskWidgetThirdCategory, categories.get(ev.eventHead.categoryId).title);
				remoteViews.setInt(R.id.tvTaskWidgetThirdColor, "setBackgroundColor", Color.parseColor(categories.get(ev.eventHead.categoryId).color));
			}
			setupFromTo(ev, remoteViews, R.id.tvTaskWidgetThirdFrom, R.id.tvTaskWidgetThirdTo);

			// Each instance gets its own RemoteViews built from the same task list.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
	
	/**
	 * Reads strings and the 12/24-hour setting through ctx, which update sets first.
	 */
	private void setupFromTo(Task event, RemoteViews remoteViews, int idFrom, int idTo) {
		if (event == null) {
			remoteViews.setTextViewText(idFrom, ctx.getString(R.string.time_invalid));
			remoteViews.setTextViewText(idTo, ctx.getString(R.string.time_invalid));
		}
		else {
			long lStartDate = event.event.plannedStartDate;
			long lEndDate = event.event.plannedEndDate;
			
			TimeZone timeZone = TimeZone.getDefault();
			Calendar calendar = Calendar.getInstance(timeZone);
			
			String formatString = null;
			// Follows the device's 24-hour setting; otherwise the 12-hour pattern adds an AM/PM
			// marker.
			if (DateFormat.is24HourFormat(ctx)) {
				formatString = "kk:mm";
			}
			else {
				formatString = "hh:mm a";
			}

			// A start that isValid rejects shows the invalid-time string rather than a formatted
			// time.
			if (event.isStartValid()) {
				calendar.setTimeInMillis(lStartDate);				
				remoteViews.setTextViewText(idFrom, DateFormat.format(formatString, calendar.getTime()));
			}
			else {
				remoteViews.setTextViewText(idFrom, ctx.getString(R.string.time_invalid));
			}

			// The end time is checked on its own, so a task can show a valid start next to an
			// invalid end.
			if (event.isEndValid()) {
				calendar.setTimeInMillis(lEndDate);
				remoteViews.setTextViewText(idTo, DateFormat.format(formatString, calendar.getTime()));
			}
			else {
				remoteViews.setTextViewText(idTo, ctx.getString(R.string.time_invalid));
			}
		}
	}
	  
	/**
	 * Keeps only tasks whose start, moved onto startDate's day of the month, falls strictly after
	 * startDate. The task keeps its own month, year and time of day. Example: at 14:30 on the
	 * 10th, a task starting at 09:00 on the 9th becomes 09:00 on the 10th and is dropped, while
	 * one at 16:00 is kept.
	 */
	private ArrayList<Task> getEventsToShow(ArrayList<Task> events, Date startDate)
	{
		ArrayList<Task> eventsToShow = new ArrayList<Task>();

		for(Task event : events)
		{
			Date eventStart = new Date(event.event.plannedStartDate);
			// setDate changes only the day of the month, using the default time zone.
			eventStart.setDate(startDate.getDate());
			// after is strict, so a task starting exactly at startDate is dropped.
			if(eventStart.after(startDate))
			{
				eventsToShow.add(event);
			}			
		}

		return eventsToShow;
	}	
}
