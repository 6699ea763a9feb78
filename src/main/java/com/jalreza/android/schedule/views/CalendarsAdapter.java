/*
 * Backs a dialog's list of calendar entries, one row per entry showing its summary and a check
 * box, and lets only one entry be selected at a time. getView reuses row views through a
 * ViewHolder tag and writes each entry's list index into the tags of the check box and the name.
 * The shared click listener reads that index back and flips the entry's selected flag. When a
 * click leaves an entry selected, every other entry is deselected, the list is refreshed and the
 * dialog is dismissed; a click that deselects only changes the flag.
 */
package com.jalreza.android.schedule.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;

public class CalendarsAdapter extends BaseAdapter {
	private Dialog dlg;
	/**
	 * Entries are changed in place, and their order defines both row positions and the indices
	 * stored in the row tags.
	 */
	private ArrayList<CalendarListEntry> calendarListEntries;
	private LayoutInflater inflater;

    public CalendarsAdapter(Dialog dlg, ArrayList<CalendarListEntry> data){
    	this.dlg = dlg;
    	this.calendarListEntries = data;
    	inflater = (LayoutInflater)dlg.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount() {
		return calendarListEntries.size();
	}

	@Override
    public Object getItem(int position){
		return calendarListEntries.get(position);
    }

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position and by the index tags
		// set in getView.
		return 0;
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 // A recycled view that has no holder tag is inflated afresh, so the holder cast below
		 // only ever sees views this adapter built.
		 if (convertView == null || convertView.getTag() == null){
             convertView = inflater.inflate(MainActivity.getLayoutID(R.layout.calendars_popup_list_item, R.layout.tablet_calendars_popup_list_item), parent, false);
             holder = new ViewHolder();
             holder.llCalendarsListItem = (LinearLayout)convertView.findViewById(R.id.llCalendarsListItem);
             holder.tvCalendarName = (TextView)convertView.findViewById(R.id.etCalendarName);
             holder.cbCalendar = (CheckBox)convertView.findViewById(R.id.cbCalendarsListItem);
             if (!MainActivity.is_large_screen) {
	            holder.llCalendarsListItem.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
             }
             
             // One listener is created per inflated row and shared by the check box and the name.
             // It reads the index from the clicked view's tag at click time, so it stays correct
             // after getView rebinds the row to another entry.
             View.OnClickListener cbCalendarClickListener = new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					Integer id = (Integer)v.getTag();
 					CalendarListEntry calendar = calendarListEntries.get(id);
 					// A null selected flag counts as false, so a null flag flips to true.
 					calendar.setSelected(!Boolean.TRUE.equals(calendar.getSelected()));
 					if (Boolean.TRUE.equals(calendarListEntries.get(id).getSelected())) {
 						uncheckAllCalendars(id);
 						notifyDataSetChanged();
 						dlg.dismiss();
 					}
 				}
 			};
            
 			holder.cbCalendar.setOnClickListener(cbCalendarClickListener);
 			holder.tvCalendarName.setOnClickListener(cbCalendarClickListener);
            
            convertView.setTag(holder);
		 } else {
           holder = (ViewHolder)convertView.getTag();
		 }
		 final CalendarListEntry calendar = (CalendarListEntry)getItem(position);

		 holder.tvCalendarName.setFocusable(false);
		 holder.tvCalendarName.setText(calendar.getSummary());
		 holder.tvCalendarName.setClickable(true);
		 // indexOf compares by equals, so the tag equals position as long as no earlier entry is
		 // equal to this one.
		 holder.tvCalendarName.setTag(calendarListEntries.indexOf(calendar));
		 holder.cbCalendar.setTag(calendarListEntries.indexOf(calendar));
		 holder.cbCalendar.setChecked(Boolean.TRUE.equals(calendarListEntries.get(position).getSelected()));
		 return convertView;
	 }
	 
	 @Override
	 public void notifyDataSetChanged() {
		 super.notifyDataSetChanged();
		 Log.i("showCalendarsSelection", "notifyDataSetChanged=");
	 }

	 /**
	  * uncheck all calendars other than specified one
	  * @param calendarToSkip index of calendar that shouldn't be unchecked
	  */
	private void uncheckAllCalendars(int calendarToSkip) {
		// Entries are matched through indexOf, so a later entry that is equal to the one at
		// calendarToSkip also keeps its flag.
		for(CalendarListEntry calendar : calendarListEntries) {
			if (calendarListEntries.indexOf(calendar) != calendarToSkip) {
				calendar.setSelected(false);
			}
		}
	}

     /**
      * Caches the row's three child views so that findViewById runs only when a row is inflated.
      */
     class ViewHolder {
         LinearLayout llCalendarsListItem;
         CheckBox cbCalendar;
         TextView tvCalendarName;
     }
    
}
