/*
 * A settings list adapter that shows each calendar list entry as a row with its name and a
 * checkbox. Tapping the checkbox flips the entry's selected flag and adds or removes its id in a
 * "secondary_calendars" set held in Settings. Tapping the row makes that entry the current sync
 * calendar: it stores the entry's id, name and access role in Settings and updates the caller's
 * text view. Rows are recycled through a ViewHolder kept in the row's tag, and each listener is
 * attached once per inflated row. Each listener finds its entry through an index tag that getView
 * refreshes on every bind, then calls notifyDataSetChanged so all rows redraw from the shared list
 * and Settings.
 */
package com.jalreza.android.schedule.views.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SyncCalendarsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CalendarListEntry> calendarListEntries;
	private TextView tvPrimaryCal;
	private LayoutInflater inflater;
		
	/**
	 * Keeps a reference to the caller's list, so selection changes made by the listeners alter the
	 * caller's entries too.
	 */
	public SyncCalendarsAdapter(Context context, ArrayList<CalendarListEntry> calendarListEntries, TextView tvPrimaryCal) {
		this.context = context;
		this.calendarListEntries = calendarListEntries;
		this.tvPrimaryCal = tvPrimaryCal;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return calendarListEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return calendarListEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so items carry no distinct ids.
		return 0;
	}
	
	/**
	 *
	 * Holds the child views of a row view for reuse.
	 *
	 */
	class ViewHolder {
		RelativeLayout rlCalendarsListItem;
		TextView tvCalendarName;
		CheckBox cbCalendar;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row with no holder tag is treated like a missing one and inflated anew, so
		// the later cast to ViewHolder never sees a foreign tag.
		if (convertView == null || convertView.getTag() == null) {
			// Passing false for attachToRoot leaves attaching the row to the list itself.
			convertView = inflater.inflate(MainActivity.getLayoutID(R.layout.calendar_list_item, R.layout.tablet_calendar_list_item), parent, false);
			holder = new ViewHolder();
			holder.rlCalendarsListItem = (RelativeLayout) convertView.findViewById(R.id.rlSyncCalendarsListItem);
			holder.tvCalendarName = (TextView) convertView.findViewById(R.id.tvSyncCalendarsListItem);
			holder.cbCalendar = (CheckBox) convertView.findViewById(R.id.cbSyncCalendarsListItem);
			View.OnClickListener cbCalendarClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts as an empty set, so a missing "secondary_calendars" key still gives a
					// set to add to.
					Set<String> secondaryCalendars = new HashSet<String>();
					Settings settings = Settings.getInstance(context);
					if (settings.containsKey("secondary_calendars")) {				
						secondaryCalendars = (HashSet<String>) settings.getObject("secondary_calendars");
					}

					// The tag is the entry's index, written into the checkbox each time getView
					// binds the row, so a recycled row acts on its current entry.
					Integer tag = (Integer) v.getTag();
					CalendarListEntry calendar = calendarListEntries.get(tag);
					
					// Falls back to "primary" when no current calendar id has been stored.
					String primaryCalId = (String) settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID", "primary");
					// the primary calendar's selection is not toggled
					if(!calendar.getId().equalsIgnoreCase(primaryCalId)){
						// A null selected flag counts as false, so null becomes true and true
						// becomes false; the current sync calendar keeps its flag.
						calendar.setSelected(!Boolean.TRUE.equals(calendar.getSelected()));
					}

					// Set/Unset the secondary calendar id to/from set
					if (Boolean.TRUE.equals(calendar.getSelected())) {
						secondaryCalendars.add(calendar.getId());
					}
					else if (!Boolean.TRUE.equals(calendar.getSelected()) && secondaryCalendars.contains(calendar.getId())) {
						secondaryCalendars.remove(calendar.getId());
					}
					
					// Writes straight into the settings map; save then persists it.
					settings.dict.put("secondary_calendars", secondaryCalendars);
					settings.save();

					notifyDataSetChanged();
				}
			};
			View.OnClickListener llCalendarClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the index tag that getView stored on the row layout.
					Integer tag = (Integer) v.getTag();
					CalendarListEntry calendar = calendarListEntries.get(tag);
					// Marks the chosen calendar selected, but adds nothing to the
					// "secondary_calendars" set.
					calendar.setSelected(true);
					Settings settings = Settings.getInstance(context);
					settings.dict.put("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID", calendar.getId());
					settings.dict.put("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_NAME", calendar.getSummary());
					settings.dict.put("SETTINGS_SERVICES_SYNC_GCAL_ACCESS_ROLE", calendar.getAccessRole());
					settings.save();
					// Updates the label the caller passed in, so the new name shows without
					// reloading.
					tvPrimaryCal.setText(calendar.getSummary());
					notifyDataSetChanged();
				}
			};
			holder.cbCalendar.setOnClickListener(cbCalendarClickListener);
			holder.rlCalendarsListItem.setOnClickListener(llCalendarClickListener);
			// Tagging the row with its holder lets later getView calls reuse it instead of
			// inflating.
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CalendarListEntry calendar = (CalendarListEntry)getItem(position);
		
		holder.rlCalendarsListItem.setClickable(true);
		holder.rlCalendarsListItem.setFocusable(true);
		// indexOf looks the entry up by equality, so with equal entries in the list every such row
		// gets the first one's index.
		holder.rlCalendarsListItem.setTag(calendarListEntries.indexOf(calendar));
		if(!MainActivity.is_large_screen)
			holder.rlCalendarsListItem.setBackgroundResource(R.drawable.settings_row_selector);

		// Check if the calendar is primary calendar by matching its ID
		String primaryId = " ";
		// primaryId stays a single space unless a current id is stored, so normally no row shows
		// as pressed until a calendar is chosen.
		Settings settings = Settings.getInstance(context);
    	if(settings.containsKey("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID")){
    		primaryId = settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID", null).toString();
    	}
    	String id = calendarListEntries.get(position).getId();
    	// The pressed state highlights the current sync calendar; this check is case-sensitive,
    	// unlike the equalsIgnoreCase check in the checkbox listener.
    	holder.rlCalendarsListItem.setPressed(id.equals(primaryId));

		holder.tvCalendarName.setText(calendar.getSummary());
		holder.cbCalendar.setTag((Integer)calendarListEntries.indexOf(calendar));
		// A null selected flag shows as unchecked.
		holder.cbCalendar.setChecked(Boolean.TRUE.equals(calendarListEntries.get(position).getSelected()));
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Logs every refresh, including those the click listeners trigger.
		Log.i("showCalendarsSelection","notifyDataSetChanged=");
	}
}
