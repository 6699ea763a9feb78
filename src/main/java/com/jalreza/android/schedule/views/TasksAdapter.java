/*
 * Binds a list of tasks to list rows in one of two row layouts, chosen by screen size. The phone
 * row shows one time range, planned or actual as mode selects. The tablet row shows planned and
 * actual side by side, with a placeholder for either when missing. Row selection lives in the
 * checked array, which runs parallel to events by position. setEvents and setIsEditing rebuild it,
 * the checkbox listeners update it, and getCheckedEvents reads it. setDataToFilter stores the full
 * list, and filterEvents narrows it by title through setEvents.
 */
package com.jalreza.android.schedule.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class TasksAdapter extends BaseAdapter {

	private MainActivity mContext;
    private TasksView mTasksView;
	private LayoutInflater mInflater;
	
	private ArrayList<Task> events;
	private int mode;
	private boolean isEditing;
	/**
	 * Indexed by list position; it is reallocated only when the new list is non-empty, and a new
	 * array starts with every entry false.
	 */
	private boolean[] checked;
	/**
	 * Loaded once in the constructor; getView looks up each task's category here by id.
	 */
	private HashMap<Integer, Category> categories;
	/**
	 * Full unfiltered list; setDataToFilter must be called before filterEvents iterates it.
	 */
	private ArrayList<Task> eventsToFilter;
	final int ITEM_TYPE_USUAL = 0;
	final int ITEM_TYPE_COMPOSITE =1;
	
	public TasksAdapter(TasksView taskView) {
		mContext = taskView.mActivity;
        mTasksView = taskView;
		mInflater = LayoutInflater.from(mContext);
		categories = ProviderHelper.getAllCategoriesMap(mContext);
	}

	/**
	 * Moves each task's own checked flag into the array and clears it on the task. For example,
	 * tasks [A, B (checked), C] give checked = [false, true, false], and B's flag is reset. A mode
	 * of 0 shows planned times in phone rows, and any other value shows actual times.
	 */
	public void setEvents(ArrayList<Task> events, int mode)
	{
		this.events = events;
		int numTasks = events.size();
		if (numTasks > 0)
		{
			checked = new boolean[numTasks];
			// carry over the selection stored on the events and clear it there
			for (Task event : events)
			{
				if (event.isChecked())
				{
					checked[events.indexOf(event)] = true;
					event.setChecked(false);
				}
			}
		}

		this.mode = mode;
	}
	
	/**
	 * Every toggle of edit mode clears the selection by allocating a fresh array of the current
	 * size.
	 */
	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
		int numTasks = getCount();
		if (numTasks > 0)
			checked = new boolean[numTasks];
	}
	
	/**
	 * Returns the selected tasks in list order by scanning checked against the current positions.
	 */
	public ArrayList<Task> getCheckedEvents()
	{
		ArrayList<Task> ret = new ArrayList<Task>();
		
		int numItems = getCount();
		for (int i = 0; i < numItems; ++i)
		{
			if (checked[i])
				ret.add((Task)getItem(i));
		}
		
		return ret;
	}

	public int getCount() {
		return events.size();
	}

	public Object getItem(int item) {
		return events.get(item);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Composite rows are used exactly when the screen is large, so every row in one list has the
	 * same type.
	 */
	public boolean isCompositeMode() {
		return MainActivity.is_large_screen;
	}

	/**
	 * Reporting two types keeps recycled phone rows and tablet rows from being handed to the wrong
	 * layout.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return isCompositeMode()?ITEM_TYPE_COMPOSITE:ITEM_TYPE_USUAL;
	}
	/**
	 * Caches the child views of a phone row so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		
		CheckBox checkbox;
		TextView tvNum;
		TextView tvDuration;
		TextView tvCalendarName;
		TextView tvEventName;
		ImageView imgSync;
		ImageView imgAlarm;
		ImageView imgNote;
		LinearLayout checkboxLayout;
		ImageView imgActual;
		TextView tvFrom;
		TextView tvTo;
	}

	/**
	 * For tablet rows, planned and actual each have a "First" group with time fields and a
	 * "Second" placeholder, and only one of each pair is visible at a time.
	 */
	public class ViewHolderComposite{
		CheckBox checkbox;
		ImageView tvNum;
		TextView tvCalendarName;
		TextView tvEventName;
		ImageView imgSync;
		ImageView imgAlarm;
		ImageView imgNote;
		LinearLayout checkboxLayout;
		public View vgPlannedFirst;
		public View vgPlannedSecond;
		public TextView tvDurationPlanned;
		public TextView tvFromPlanned;
		public TextView tvToPlanned;
		public TextView tvFromActual;
		public TextView tvToActual;
		public View vgActualFirst;
		public View vgActualSecond;
		public TextView tvDurationActual;
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			if (getItemViewType(position)==ITEM_TYPE_USUAL) 
			{
		
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.task_item, parent, false);


					holder = new ViewHolder();
					holder.checkboxLayout = (LinearLayout)convertView.findViewById(R.id.checkBoxLayout);
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkBox1);
					holder.tvNum = (TextView)convertView.findViewById(R.id.tvNum);
					holder.tvCalendarName = (TextView)convertView.findViewById(R.id.tvCalendarName);
					holder.tvEventName = (TextView)convertView.findViewById(R.id.tvEventName);
					holder.imgSync = (ImageView)convertView.findViewById(R.id.imgSync);
					holder.imgAlarm = (ImageView)convertView.findViewById(R.id.imgAlarm);
					holder.imgNote = (ImageView)convertView.findViewById(R.id.imgNote);
					holder.tvDuration = (TextView)convertView.findViewById(R.id.tvDuration);
					holder.tvFrom = (TextView)convertView.findViewById(R.id.tvFrom);
					holder.tvTo = (TextView)convertView.findViewById(R.id.tvTo);
					holder.imgActual = (ImageView)convertView.findViewById(R.id.imgTriangle);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}

				Task event = (Task)getItem(position);
				Category cat = categories.get(event.category.id);


				// Checkboxes appear only in edit mode.
				holder.checkboxLayout.setVisibility(isEditing?View.VISIBLE:View.GONE);

				if (isEditing)
				{
					// The layout's tag holds its checkbox so that tapping anywhere in the layout
					// toggles that box through layoutListener.
					holder.checkboxLayout.setTag(holder.checkbox);
					holder.checkboxLayout.setOnClickListener(layoutListener);
				}

				// The tag is rewritten on every bind because a recycled row may now sit at another
				// position. If setChecked changes the state, the listener fires and writes the
				// same value back to checked[position].
				holder.checkbox.setTag(new Integer(position));
				holder.checkbox.setOnCheckedChangeListener(mCheckListener);
				holder.checkbox.setChecked(checked[position]);

				// Darkens the category color by scaling its HSV value by 0.8; for example, a value
				// of 1.0 becomes 0.8. The gradient runs from the darkened color at the bottom to
				// the original color at the top.
				float hsv[] = new float[3];
				Color.colorToHSV(Color.parseColor(cat.color), hsv);
				hsv[2] *= 0.8f; // value component
				int darkColor = Color.HSVToColor(hsv);

				holder.tvNum.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, Color.parseColor(cat.color)}));
				holder.tvCalendarName.setText(cat.title);

				holder.tvEventName.setText(event.event.title);
				// The repeat icon shows only for recurring tasks, and its image switches to the
				// exclude icon when the task is canceled.
				holder.imgSync.setVisibility(event.recurrenceRule.repeatType != RepeatType.NONE.getTypeId()?View.VISIBLE:View.INVISIBLE);
				holder.imgSync.setImageResource(event.event.status == EventStatus.CANCELED.getTypeId()? R.drawable.task_bar_icon_exclude:R.drawable.task_bar_icon_sync);
				holder.imgAlarm.setVisibility(event.reminders.size() > 0?View.VISIBLE:View.INVISIBLE);
				holder.imgNote.setVisibility(event.event.notes != null && event.event.notes.length() > 0?View.VISIBLE:View.INVISIBLE);
				holder.imgActual.setVisibility(event.actual == null?View.INVISIBLE:View.VISIBLE);

				// With any mode other than 0, the task must have an actual record, because its
				// actual start and end are read here.
				long startDate;
				if (mode==0){
					startDate=event.event.plannedStartDate;
				}
				else
				{
					startDate=event.actual.actualStartDate;
				}
				long l;
				if (mode==0){
					l=event.event.plannedEndDate;
				}
				else
				{
					l=event.actual.actualEndDate;
				}

				setup3LinesTask(mInflater, startDate, l, holder.tvFrom, holder.tvTo, holder.tvDuration);

				// setup3LinesTask has just made all three fields visible, so all-day tasks hide
				// them afterwards; recycled rows become visible again on the next bind.
				if (event.event.isAllDay)
				{
					holder.tvFrom.setVisibility(View.GONE);
					holder.tvTo.setVisibility(View.GONE);
					holder.tvDuration.setVisibility(View.GONE);
				}



			}
			else // composite item
			{
				ViewHolderComposite holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.tablet_task_item, null);


					holder = new ViewHolderComposite();
					holder.checkboxLayout = (LinearLayout)convertView.findViewById(R.id.checkBoxLayout);
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkBox1);
					holder.tvNum = (ImageView)convertView.findViewById(R.id.tvNum);
					holder.tvCalendarName = (TextView)convertView.findViewById(R.id.tvCalendarName);
					holder.tvEventName = (TextView)convertView.findViewById(R.id.tvEventName);
					holder.vgPlannedFirst = convertView.findViewById(R.id.llTasksCellPlanned);
					holder.tvDurationPlanned = (TextView)holder.vgPlannedFirst.findViewById(R.id.tvDuration);
					holder.tvFromPlanned = (TextView)holder.vgPlannedFirst.findViewById(R.id.tvFrom);
					holder.tvToPlanned = (TextView)holder.vgPlannedFirst.findViewById(R.id.tvTo);
					holder.vgPlannedSecond = convertView.findViewById(R.id.llTasksCellPlannedPlaceholder);
					holder.vgActualFirst = convertView.findViewById(R.id.llTasksCellActual);
					holder.tvDurationActual = (TextView)holder.vgActualFirst.findViewById(R.id.tvDuration);
					holder.tvFromActual = (TextView)holder.vgActualFirst.findViewById(R.id.tvFrom);
					holder.tvToActual = (TextView)holder.vgActualFirst.findViewById(R.id.tvTo);
					holder.vgActualSecond = convertView.findViewById(R.id.llTasksCellActualPlaceholder);

					holder.imgSync = (ImageView)convertView.findViewById(R.id.imgSync);
					holder.imgAlarm = (ImageView)convertView.findViewById(R.id.imgAlarm);
					holder.imgNote = (ImageView)convertView.findViewById(R.id.imgNote);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolderComposite)convertView.getTag();
				}

				Task event = (Task)getItem(position);
				Category cat = categories.get(event.category.id);


				holder.checkboxLayout.setVisibility(isEditing?View.VISIBLE:View.GONE);

				if (isEditing)
				{
					holder.checkboxLayout.setTag(holder.checkbox);
					holder.checkboxLayout.setOnClickListener(layoutListener);
				}

				holder.checkbox.setTag(new Integer(position));
				holder.checkbox.setOnCheckedChangeListener(mCheckListener);
				holder.checkbox.setChecked(checked[position]);

				// Tablet rows use the flat category color instead of the gradient.
				holder.tvNum.setBackgroundColor(Color.parseColor(cat.color));
				holder.tvCalendarName.setText(cat.title);




				holder.tvEventName.setText(event.event.title);
				holder.imgSync.setVisibility(event.recurrenceRule.repeatType != RepeatType.NONE.getTypeId()?View.VISIBLE:View.INVISIBLE);
				holder.imgSync.setImageResource(event.event.status == EventStatus.CANCELED.getTypeId()? R.drawable.task_bar_icon_exclude:R.drawable.task_bar_icon_sync);
				holder.imgAlarm.setVisibility(event.reminders.size() > 0?View.VISIBLE:View.INVISIBLE);
				holder.imgNote.setVisibility(event.event.notes != null && event.event.notes.length() > 0?View.VISIBLE:View.INVISIBLE);

				if (event != null)
				{
					setup3LinesTask(mInflater, event.event.plannedStartDate, event.event.plannedEndDate, holder.tvFromPlanned, holder.tvToPlanned, holder.tvDurationPlanned);

					// The planned times show if either end is valid; otherwise the placeholder
					// takes their place.
					if (event.isStartValid() || event.isEndValid())
					{
						holder.vgPlannedFirst.setVisibility(View.VISIBLE);
						holder.vgPlannedSecond.setVisibility(View.GONE);
					}
					else
					{
						holder.vgPlannedFirst.setVisibility(View.GONE);
						holder.vgPlannedSecond.setVisibility(View.VISIBLE);
					}

					if (event.event.isAllDay)
					{
						holder.tvFromPlanned.setVisibility(View.GONE);
						holder.tvToPlanned.setVisibility(View.GONE);
						holder.tvDurationPlanned.setVisibility(View.GONE);
					}
				}
				else
					setup3LinesTask(mInflater, 0, 0, holder.tvFromPlanned, holder.tvToPlanned, holder.tvDurationPlanned);

				// Tasks without an actual record show the actual placeholder instead of times.
				if (event.actual != null)
				{
					holder.vgActualFirst.setVisibility(View.VISIBLE);
					holder.vgActualSecond.setVisibility(View.GONE);

					setup3LinesTask(mInflater, event.actual.actualStartDate, event.actual.actualEndDate, holder.tvFromActual, holder.tvToActual, holder.tvDurationActual);
				}
				else
				{
					holder.vgActualFirst.setVisibility(View.GONE);
					holder.vgActualSecond.setVisibility(View.VISIBLE);
				}


                // Both actual views carry the position, so a tap on either one reaches
                // actualTabListener with the right task.
                holder.vgActualFirst.setTag(new Integer(position));
                holder.vgActualFirst.setOnClickListener(actualTabListener);

                holder.vgActualSecond.setTag(new Integer(position));
                holder.vgActualSecond.setOnClickListener(actualTabListener);

			}
		}
		catch (Exception e)
		{
			// Any exception while binding returns the row as it stands, or an empty View when
			// there was none, so the list never receives null.
			if (convertView == null)
				convertView = new View(mInflater.getContext());
		}

		return convertView;
	}

    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The position comes from the tag set during binding.
			int tag = (Integer)buttonView.getTag();
			checked[tag] = isChecked;
		}
	};
	
	private View.OnClickListener layoutListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			CheckBox checkbox = (CheckBox)v.getTag();
			checkbox.setChecked(!checkbox.isChecked());
		}
	};


    private View.OnClickListener actualTabListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // A task with no actual record gets the move-to-actual prompt; otherwise its edit view
            // opens.
            int pos = (Integer)v.getTag();
            Task event = (Task)getItem(pos);
            if (mTasksView != null)
            {
                if ( event.actual == null)
                    mTasksView.showMoveToActualPrompt(event);
                else
                    mTasksView.showTaskEditView(event);
            }
        }
    };



	/**
	 * Formats two timestamps in the default time zone and fills three fields, using "kk:mm" for
	 * 24-hour devices and "hh:mm a" otherwise. A timestamp of 0 means no time, and that field gets
	 * time_invalid. The duration uses only hour and minute fields, so it is a wall-clock
	 * difference modulo 24 hours. For example, 22:50 to 01:10 gives minutes 10-50 = -40, which
	 * becomes 20 with hours 1-22-1 = -22, plus 24 = 2, so "02:20".
	 */
	public static void setup3LinesTask(LayoutInflater mInflater, long lStartDate, long lEndDate, TextView tvFrom, TextView tvTo, TextView tvDuration)
	{
		TimeZone timeZone = TimeZone.getDefault();
	    Calendar calendar = Calendar.getInstance(timeZone);

	    String formatString;
	    if (DateFormat.is24HourFormat(mInflater.getContext())) {
	        formatString = "kk:mm";
	    } else {
	        formatString = "hh:mm a";
	    }

	    if (lStartDate != 0)
	    {
	    	calendar.setTimeInMillis(lStartDate);
	    	String temp = DateFormat.format(formatString, calendar.getTime()).toString();
	    	if (temp.contains("\u0434\u043e \u043f\u043e\u043b\u0443\u0434\u043d\u044f")) //replace the Russian "AM" marker with "AM"
	    		temp = temp.replace("\u0434\u043e \u043f\u043e\u043b\u0443\u0434\u043d\u044f", "AM");

	    	if (temp.contains("\u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u043b\u0443\u0434\u043d\u044f")) //replace the Russian "PM" marker with "PM"
	    		temp = temp.replace("\u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u043b\u0443\u0434\u043d\u044f", "PM");

    		tvFrom.setText(temp);
	    	// Each field is forced visible here, so callers hide fields only after this call.
	    	tvFrom.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	tvFrom.setText(R.string.time_invalid);
	    	tvFrom.setVisibility(View.VISIBLE);
	    }

	    if (lEndDate != 0)
	    {
	    	calendar.setTimeInMillis(lEndDate);
	    	String temp = DateFormat.format(formatString, calendar.getTime()).toString();
	    	if (temp.contains("\u0434\u043e \u043f\u043e\u043b\u0443\u0434\u043d\u044f")) //replace the Russian "AM" marker with "AM"
	    		temp = temp.replace("\u0434\u043e \u043f\u043e\u043b\u0443\u0434\u043d\u044f", "AM");

	    	if (temp.contains("\u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u043b\u0443\u0434\u043d\u044f")) //replace the Russian "PM" marker with "PM"
	    		temp = temp.replace("\u043f\u043e\u0441\u043b\u0435 \u043f\u043e\u043b\u0443\u0434\u043d\u044f", "PM");

    		tvTo.setText(temp);
	    	tvTo.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	tvTo.setText(R.string.time_invalid);
	    	tvTo.setVisibility(View.VISIBLE);
	    }

	    if (lStartDate != 0 && lEndDate != 0)
	    {
	    	calendar.setTimeInMillis(lEndDate);

	    	int endHours = calendar.get(Calendar.HOUR_OF_DAY);
	    	int endMinutes = calendar.get(Calendar.MINUTE);

	    	calendar.setTimeInMillis(lStartDate);

	    	int startHours = calendar.get(Calendar.HOUR_OF_DAY);
	    	int startMinutes = calendar.get(Calendar.MINUTE);

	    	int durationMinutes = endMinutes - startMinutes;
	    	int durationHours = endHours - startHours;

	    	if (durationMinutes < 0)
	    	{
	    		durationHours--;
	    		durationMinutes += 60;
	    	}

	    	if (durationHours < 0)
	    		durationHours += 24;

	    	String temp = String.format("%02d:%02d", durationHours, durationMinutes);

	    	tvDuration.setText(temp);
		    tvDuration.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		    tvDuration.setText(R.string.time_invalid);
		    tvDuration.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * Keeps tasks whose title contains the filter, ignoring case; for example, "gym" matches
	 * "Morning Gym", and an empty filter keeps every task. Through setEvents this also resets the
	 * selection before the list is redrawn.
	 */
	public void filterEvents(String filter)
	{
		ArrayList<Task> filteredEvents = new ArrayList<Task>();
		
		for (Task event: eventsToFilter)
		{
			if (event.event.title.toLowerCase().contains(filter.toLowerCase()))
				filteredEvents.add(event);
		}
		
		setEvents(filteredEvents, mode);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list itself as the source for later filtering.
	 */
	public void setDataToFilter(ArrayList<Task> events)
	{
		eventsToFilter = events;
	}
}
