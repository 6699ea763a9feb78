/*
 * Shows days and their tasks in one flat ListView: each day gives a header row, then one row per
 * task, or a single "No tasks" row when it has none. setData replaces, prepends or appends day
 * names and their task lists. updateIndexes then recomputes the flat position of every header.
 * Every later lookup of row type, item or view walks back from a position to the nearest header to
 * find its day and child offset. In editing mode a checked array, indexed by flat position and
 * reset by setData and setIsEditing, records which task rows are selected. A separate snapshot set
 * by setDataToFilter lets filterEvents rebuild the shown data from a title search.
 */
package com.jalreza.android.schedule.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class TasksExpandableAdapter extends BaseAdapter {

    // Row types: day header, task, or empty-day placeholder
    final int TYPE_SECTION = 0;
    final int TYPE_TASK = 1;
    final int TYPE_EMPTY_TASK = 2;

    /**
     * Flat list position of each day's header row, in the same order as names; rebuilt by
     * updateIndexes.
     */
    private ArrayList<Integer> sectionsIndexes;
    /**
     * Day names in display order; every name must be a key of events, or updateIndexes throws.
     */
    private Vector<String> names;
    /**
     * Snapshot searched by filterEvents; it is separate from the shown data, so searches never
     * shrink it.
     */
    private Vector<String> namesToFilter;
    /**
     * numItems counts all rows (headers, tasks and placeholders); numSections counts days.
     */
    private int numItems, numSections;
    private LayoutInflater mInflater;
    /**
     * Tasks per day name; an empty list yields one placeholder row instead of task rows.
     */
    private HashMap<String, ArrayList<Task>> events;
    private HashMap<String, ArrayList<Task>> eventsToFilter;
    private Context mContext;
    /**
     * Weekday names from resources, indexed by Calendar DAY_OF_WEEK minus one.
     */
    private String[] days;
    /**
     * Selection flag per flat list position, not per task, so it must be reallocated whenever rows
     * move.
     */
    private boolean[] checked;
    /**
     * Categories keyed by id, looked up for each task row's colour and title.
     */
    private HashMap<Integer, Category> categories;
    private ListView list;
    /**
     * Chooses the tablet layout with planned and actual blocks over the compact single-block
     * layout.
     */
    boolean bCompositeMode;
    /**
     * When true, task rows show their checkbox container for multi-selection.
     */
    private boolean isEditing;
    private int lastIndex; // Index of the first event in last added to the end

    /**
     * When true, the next setData scrolls once to the current day and then clears the flag.
     */
    private boolean mIsForcedToScrollToCurrentDay;

    /**
     * Starts with no days, so updateIndexes yields zero rows; the context must be an Activity, and
     * setData later casts it to MainActivity when scrolling is forced.
     */
    public TasksExpandableAdapter(Activity context, ListView list) {
        mContext = context;
        this.list = list;
        events = new HashMap<String, ArrayList<Task>>();
        names = new Vector<String>();
        mInflater = LayoutInflater.from(mContext);
        categories = ProviderHelper.getAllCategoriesMap(context);
        mIsForcedToScrollToCurrentDay = false;
        lastIndex = -1;
        days = context.getResources().getStringArray(R.array.long_day_names);
        updateIndexes();
    }

    /**
     * populateMode 0 replaces, 1 prepends, 2 appends; any other value keeps the current data but
     * still recomputes indexes and selections.
     */
    public void setData(Vector<String> names, HashMap<String, ArrayList<Task>> events, int populateMode, boolean bComposite) {
        this.bCompositeMode = bComposite;
        switch (populateMode) {
        case 0:
            // The adapter keeps the caller's vector and map themselves, so later changes to them
            // change what is shown.
            this.names = names;
            this.events = events;
            lastIndex = -1;
            break;
        case 1:
            // Make sure that current set of data doesn't contain first parsed
            // day
            if (this.names.size() > 0) {
                // Prepend mode: the incoming names are older days placed before the current ones.
                // If the first current day also appears in the incoming list, the incoming list is
                // truncated just before it, so that day appears once and the current days follow.
                int pos = names.indexOf(this.names.elementAt(0));
                if (pos >= 0) {
                    // Cut all from this day on
                    names.setSize(pos);
                }
                // Example: current [C, D], incoming [A, B, C]: pos is 2, incoming shrinks to [A,
                // B], lastIndex becomes 2 and names become [A, B, C, D].
                lastIndex = names.size();
                names.addAll(this.names);
                // Current lists are put over the incoming map, so for a day present in both, the
                // already shown tasks win.
                events.putAll(this.events);
            }
            else {
                // With no current days the incoming data is taken whole, and lastIndex equals its
                // size.
                lastIndex = names.size();
            }
            this.names = names;
            this.events = events;
            break;
        case 2:
            // Make sure that current set of data doesn't contain last parsed
            // day
            if (names.size() > 0) {
                // Append mode: the incoming names follow the current ones. If the first incoming
                // day is already present, it and everything after it are dropped before appending,
                // so that day appears once in names while its map entry is replaced by the incoming list.
                int pos = this.names.indexOf(names.elementAt(0));
                if (pos >= 0) {
                    // Cut all from this day on
                    this.names.setSize(pos);
                }
                // Example: current [A, B, C], incoming [C, D]: pos is 2, current shrinks to [A,
                // B], lastIndex becomes 2 and names become [A, B, C, D].
                lastIndex = this.names.size();
                this.names.addAll(names);
                this.events.putAll(events);
            }
            else {
                // Nothing incoming: the shown data stays the same and lastIndex points just past
                // its end.
                lastIndex = this.names.size();
            }
            break;
        }
        // Must follow the name changes, because numItems, which sizes checked below, comes from
        // it.
        updateIndexes();

        // Init checked
        if (numItems > 0) {
            // A fresh array clears every selection; with zero rows the previous array is kept.
            checked = new boolean[numItems];
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Scroll to current day if forced to do it
                if (mIsForcedToScrollToCurrentDay) {
                    mIsForcedToScrollToCurrentDay = false;
                    MainActivity activity = (MainActivity) mContext;
                    activity.getCurrentView().handleGoToTaskMenuItem();
                }
            }
        });
    }

    /**
     * Returns the live vector, so callers see and can alter the shown day list.
     */
    public Vector<String> getGroups() {
        return this.names;
    }

    HashMap<String, ArrayList<Task>> getChildItems() {
        return this.events;
    }

    /**
     * Each day takes one header row plus max(1, task count). Example: A with 2 tasks, B with 0, C
     * with 1 gives headers at 0, 3 and 5, and numItems 7.
     */
    private void updateIndexes() {
        numSections = names.size();
        sectionsIndexes = new ArrayList<Integer>(numSections);
        // Total count
        int count = 0;
        for (int i = 0; i < numSections; i++) {
            // Add index to sections array
            sectionsIndexes.add(count);
            // Add count of one section (it is 1 for partition)
            count++;
            // Add count of items inside section
            String name = names.get(i);
            count += Math.max(1, events.get(name).size());
        }
        numItems = count;
    }

    /**
     * Returns the flat position of the nearest header at or before start, not the day index, or -1
     * when there is none, as with no days or a negative start; each step searches the whole header
     * list.
     */
    protected int findGroupIndex(int start) {
        int ret = -1;
        int i = -1;
        for (i = start; i >= 0; i--) {
            if (sectionsIndexes.contains(i)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * groupPosition is a day index, and childPosition an index within that day's task list.
     */
    Object getChild(int groupPosition, int childPosition) {
        String name = getGroup(groupPosition);
        Object ret = events.get(name).get(childPosition);
        return ret;
    }

    /**
     * Three types let the ListView recycle headers, task rows and placeholders separately.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * With headers at 0, 3 and 5 as above, position 4 maps to header 3, day B, which has no tasks,
     * so it is a placeholder; position 2 maps to day A and is a task row.
     */
    public int getItemViewType(int position) {
        int ret = TYPE_EMPTY_TASK;
        if (sectionsIndexes.contains(position)) {
            ret = TYPE_SECTION;
        }
        else {
            int groupValue = findGroupIndex(position);
            int groupPos = sectionsIndexes.indexOf(groupValue);
            // No header at or before this position, as happens when there are no days.
            if (groupPos == -1) {
                return TYPE_EMPTY_TASK;
            }
            String name = getGroup(groupPos);
            ret = events.get(name).size() > 0 ? TYPE_TASK : TYPE_EMPTY_TASK;
        }
        return ret;
    }

    public int getCount() {
        return numItems;
    }

    /**
     * Returns the day name String for headers and a Task for task rows; the child index is the
     * offset past the header, so position 2 with header 0 gives child 1.
     */
    public Object getItem(int position) {
        Object ret = null;
        int itemType = getItemViewType(position);
        if (itemType == TYPE_SECTION) {
            ret = names.elementAt(sectionsIndexes.indexOf(position));
        }
        else {
            int groupValue = findGroupIndex(position);
            int groupPos = sectionsIndexes.indexOf(groupValue);
            int childPos = position - groupValue - 1;
            String name = getGroup(groupPos);
            ret = events.get(name).get(childPos);
        }
        return ret;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * False because headers and placeholders are disabled rows.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only task rows can be clicked or selected.
        return getItemViewType(position) == TYPE_TASK;
    }

    /**
     * Resolves the row's day once, then builds a header, a task row in the tablet or compact
     * layout, or a placeholder.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View ret = null;
        int type = getItemViewType(position);
        int groupValue = findGroupIndex(position);
        int groupIndex = sectionsIndexes.indexOf(groupValue);
        if (type == TYPE_SECTION) {
            TextView text;
            // A recycled view is reused only when it is already a TextView; its styling was set
            // when it was created.
            if (view != null && view instanceof TextView) {
                text = (TextView) view;
                ret = text;
            }
            else {
                text = new TextView(mContext);
                ret = text;
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setClickable(false);
                text.setFocusable(false);
                text.setTextSize(18.0f);
                text.setPadding(5, 20, 5, 20);
            }
            String group = names.elementAt(groupIndex);
            // The day name must be "<day> <month name> <year>" split by single spaces; parseInt
            // throws on any other form.
            String[] parts = group.split(" ");
            int day = Integer.parseInt(parts[0]);
            int month = MonthConstants.getMonthIndex(mContext, parts[1]);
            int year = Integer.parseInt(parts[2]);
            GregorianCalendar gcal = new GregorianCalendar(year, month, day);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so days must hold seven names starting with
            // Sunday.
            String dayOfWeek = days[gcal.get(GregorianCalendar.DAY_OF_WEEK) - 1];
            text.setText((dayOfWeek + ", " + group).toUpperCase());
        }
        else if (type == TYPE_TASK) {
            if (bCompositeMode) {
                // In composite mode there are different holder
                ViewHolderComposite holder;
                // The holder is stored in the view's tag so recycled rows skip the findViewById
                // calls.
                if (view == null) {
                    view = mInflater.inflate(R.layout.tablet_task_item, null);
                    holder = new ViewHolderComposite();

                    holder.checkboxLayout = (LinearLayout) view.findViewById(R.id.checkBoxLayout);
                    holder.checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
                    holder.tvNum = (ImageView) view.findViewById(R.id.tvNum);
                    holder.tvCalendarName = (TextView) view.findViewById(R.id.tvCalendarName);
                    holder.tvEventName = (TextView) view.findViewById(R.id.tvEventName);
                    holder.vgPlannedFirst = view.findViewById(R.id.llTasksCellPlanned);
                    holder.tvDurationPlanned = (TextView) holder.vgPlannedFirst.findViewById(R.id.tvDuration);
                    holder.tvFromPlanned = (TextView) holder.vgPlannedFirst.findViewById(R.id.tvFrom);
                    holder.tvToPlanned = (TextView) holder.vgPlannedFirst.findViewById(R.id.tvTo);
                    holder.vgPlannedSecond = view.findViewById(R.id.llTasksCellPlannedPlaceholder);

                    holder.vgActualFirst = view.findViewById(R.id.llTasksCellActual);
                    holder.tvDurationActual = (TextView) holder.vgActualFirst.findViewById(R.id.tvDuration);
                    holder.tvFromActual = (TextView) holder.vgActualFirst.findViewById(R.id.tvFrom);
                    holder.tvToActual = (TextView) holder.vgActualFirst.findViewById(R.id.tvTo);
                    holder.vgActualSecond = view.findViewById(R.id.llTasksCellActualPlaceholder);

                    holder.imgSync = (ImageView) view.findViewById(R.id.imgSync);
                    holder.imgAlarm = (ImageView) view.findViewById(R.id.imgAlarm);
                    holder.imgNote = (ImageView) view.findViewById(R.id.imgNote);
                    view.setTag(holder);
                }
                else {
                    holder = (ViewHolderComposite) view.getTag();
                }
                Task event = (Task) getItem(position);
                Category cat = categories.get(event.category.id);
                // The checkbox container is shown only while editing, and only then is it wired to
                // toggle its checkbox.
                holder.checkboxLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
                if (isEditing) {
                    holder.checkboxLayout.setTag(holder.checkbox);
                    holder.checkboxLayout.setOnClickListener(layoutListener);
                }
                // Tag and listener are set before setChecked: on a recycled row setChecked fires
                // the listener, which must write into this row's slot, not the previous row's.
                holder.checkbox.setTag(position);
                holder.checkbox.setOnCheckedChangeListener(mCheckListener);
                holder.checkbox.setChecked(checked[position]);
                holder.tvNum.setBackgroundColor(Color.parseColor(cat.color));
                holder.tvCalendarName.setText(cat.title);
                holder.tvEventName.setText(event.event.title);
                // The sync icon is active for any repeat type other than NONE.
                holder.imgSync
                    .setImageResource(event.recurrenceRule.repeatType != RepeatType.NONE.getTypeId() ? R.drawable.task_bar_icon_sync_active
                        : R.drawable.task_bar_icon_sync);
                holder.imgAlarm.setImageResource(event.reminders.size() > 0 ? R.drawable.task_bar_icon_alarm_active
                    : R.drawable.task_bar_icon_alarm);
                holder.imgNote.setImageResource(event.event.notes != null && event.event.notes.length() > 0 ? R.drawable.task_bar_icon_note_active
                    : R.drawable.task_bar_icon_note);

                // Planned times are filled every time, even when the block is hidden just below.
                setup3LinesTask(mInflater, event.event.plannedStartDate, event.event.plannedEndDate, holder.tvFromPlanned,
                    holder.tvToPlanned, holder.tvDurationPlanned);

                // The planned block is shown when either end is valid; otherwise its placeholder
                // takes its place.
                if (event.isStartValid() || event.isEndValid()) {
                    holder.vgPlannedFirst.setVisibility(View.VISIBLE);
                    holder.vgPlannedSecond.setVisibility(View.GONE);
                }
                else {
                    holder.vgPlannedFirst.setVisibility(View.GONE);
                    holder.vgPlannedSecond.setVisibility(View.VISIBLE);
                }

                // The actual block is shown only for tasks with actual data, otherwise the
                // placeholder is shown.
                if (event.actual != null) {
                    holder.vgActualFirst.setVisibility(View.VISIBLE);
                    holder.vgActualSecond.setVisibility(View.GONE);
                    setup3LinesTask(mInflater, event.actual.actualStartDate, event.actual.actualEndDate, holder.tvFromActual,
                        holder.tvToActual, holder.tvDurationActual);
                }
                else {
                    holder.vgActualFirst.setVisibility(View.GONE);
                    holder.vgActualSecond.setVisibility(View.VISIBLE);
                }
                ret = view;
            }
            else {
                // Compact layout: one time block plus a triangle marking tasks with actual data;
                // the alarm icon is not updated here.
                ViewHolder holder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.task_item, null);
                    holder = new ViewHolder();

                    holder.checkboxLayout = (LinearLayout) view.findViewById(R.id.checkBoxLayout);
                    holder.checkbox = (CheckBox) view.findViewById(R.id.checkBox1);
                    holder.tvNum = (TextView) view.findViewById(R.id.tvNum);
                    holder.tvCalendarName = (TextView) view.findViewById(R.id.tvCalendarName);
                    holder.tvEventName = (TextView) view.findViewById(R.id.tvEventName);
                    holder.imgSync = (ImageView) view.findViewById(R.id.imgSync);
                    holder.imgAlarm = (ImageView) view.findViewById(R.id.imgAlarm);
                    holder.imgNote = (ImageView) view.findViewById(R.id.imgNote);
                    holder.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
                    holder.tvFrom = (TextView) view.findViewById(R.id.tvFrom);
                    holder.tvTo = (TextView) view.findViewById(R.id.tvTo);
                    holder.imgActual = (ImageView) view.findViewById(R.id.imgTriangle);
                    view.setTag(holder);
                }
                else {
                    holder = (ViewHolder) view.getTag();
                }
                // Offset of the task past its day's header row.
                int childPos = position - groupValue - 1;
                Task event = (Task) getChild(groupIndex, childPos);
                Category cat = categories.get(event.category.id);
                holder.checkboxLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
                if (isEditing) {
                    holder.checkboxLayout.setTag(holder.checkbox);
                    holder.checkboxLayout.setOnClickListener(layoutListener);
                }
                holder.checkbox.setTag(position);
                holder.checkbox.setOnCheckedChangeListener(mCheckListener);
                holder.checkbox.setChecked(checked[position]);
                // Darkens the category colour's HSV value to 80%, e.g. 1.0 becomes 0.8, and draws
                // a gradient from the darker shade at the bottom to the original at the top.
                float[] hsv = new float[3];
                Color.colorToHSV(Color.parseColor(cat.color), hsv);
                hsv[2] *= 0.8f; // value component
                int HSVcolor = Color.HSVToColor(hsv);
                holder.tvNum.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { HSVcolor,
                    Color.parseColor(cat.color) }));
                holder.tvCalendarName.setText(cat.title);
                holder.tvEventName.setText(event.event.title);
                holder.imgSync
                    .setImageResource(event.recurrenceRule.repeatType != RepeatType.NONE.getTypeId() ? R.drawable.task_bar_icon_sync_active
                        : R.drawable.task_bar_icon_sync);
                holder.imgNote.setImageResource(event.event.notes != null && event.event.notes.length() > 0 ? R.drawable.task_bar_icon_note_active
                    : R.drawable.task_bar_icon_note);
                // INVISIBLE rather than GONE keeps the triangle's space, so the row layout does
                // not shift.
                holder.imgActual.setVisibility(event.actual == null ? View.INVISIBLE : View.VISIBLE);

                setup3LinesTask(mInflater, event.event.plannedStartDate, event.event.plannedEndDate, holder.tvFrom, holder.tvTo,
                    holder.tvDuration);
                ret = view;
            }
        }
        else {
            // Placeholder row for a day with no tasks; a recycled TextView keeps its earlier
            // styling.
            TextView text;
            if (view != null && view instanceof TextView) {
                text = (TextView) view;
                ret = text;
            }
            else {
                text = new TextView(mContext);
                ret = text;
                text.setTextColor(Color.WHITE);
                text.setClickable(false);
                text.setFocusable(false);
                text.setTextSize(16.0f);
                text.setPadding(20, 5, 5, 5);
            }
            text.setText("No tasks");
        }
        return ret;
    }

    /**
     * Number of days, not of list rows.
     */
    public int getGroupCount() {
        return names.size();
    }

    public String getGroup(int i) {
        return names.elementAt(i);
    }

    /**
     * Returns the flat position of a day's header, or -1 for an unknown name; with the layout
     * above, C gives 5.
     */
    public int getGroupPosition(String groupName) {
        int idx = names.indexOf(groupName);
        return (idx >= 0 ? sectionsIndexes.get(idx) : -1);
    }

    /**
     * Writes the new state into the slot named by the position tag set in getView.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int tag = (Integer) buttonView.getTag();
            checked[tag] = isChecked;
        }
    };

    /**
     * The container's tag holds its checkbox; toggling it fires mCheckListener, so both tap
     * targets update checked.
     */
    private View.OnClickListener layoutListener = new View.OnClickListener() {

        public void onClick(View v) {
            CheckBox checkbox = (CheckBox) v.getTag();
            checkbox.setChecked(!checkbox.isChecked());
        }
    };

    /**
     * Every call clears all selections, including when leaving edit mode.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        int numTasks = getCount();
        if (numTasks > 0) {
            checked = new boolean[numTasks];
        }
    }

    /**
     * Scans every flat position and casts each selected row to Task, so checked must be allocated
     * and only task rows may be set; results come in list order.
     */
    public ArrayList<Task> getCheckedEvents() {
        ArrayList<Task> ret = new ArrayList<Task>();
        int numItems = getCount();
        for (int i = 0; i < numItems; i++) {
            if (checked[i]) {
                ret.add((Task) getItem(i));
            }
        }
        return ret;
    }

    /**
     * Cached child views of the compact task layout, kept in each row's tag.
     */
    class ViewHolder {
        LinearLayout checkboxLayout;
        CheckBox checkbox;
        TextView tvNum;
        TextView tvCalendarName;
        TextView tvEventName;
        TextView tvFrom;
        TextView tvTo;
        ImageView imgActual;
        TextView tvDuration;
        ImageView imgSync;
        ImageView imgAlarm;
        ImageView imgNote;
    }

    public boolean isCompositeMode() {
        return bCompositeMode;
    }
    
    /**
     * The search works on the snapshot from setDataToFilter, so setDataToFilter must be called
     * first or this throws. It matches titles case-insensitively as substrings and drops days with
     * no matches. Group order follows the snapshot's names order.
     */
    public void filterEvents(String filter) {
        // An empty filter keeps every task, since every title contains the empty string.
        Vector<String> filteredNames = new Vector<String>();
        HashMap<String, ArrayList<Task>> filteredEvents = new HashMap<String, ArrayList<Task>>();
        for (String key : namesToFilter) {
            ArrayList<Task> calEvents = eventsToFilter.get(key);
            // Days with no tasks in the snapshot are never shown while filtering.
            if (calEvents.size() > 0) {
                ArrayList<Task> tmpEvents = new ArrayList<Task>();
                for (Task event : calEvents) {
                    if (event.event.title.toLowerCase().contains(filter.toLowerCase())) {
                        tmpEvents.add(event);
                    }
                }
                if (tmpEvents.size() > 0) {
                    filteredEvents.put(key, tmpEvents);
                    filteredNames.add(key);
                }
            }
        }
        // Mode 0 replaces the shown data while the snapshot stays the same, so each search starts
        // over from it; the layout follows MainActivity.is_large_screen.
        setData(filteredNames, filteredEvents, 0, MainActivity.is_large_screen);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the caller's vector and map themselves as the data later searches run over.
     */
    public void setDataToFilter(Vector<String> names, HashMap<String, ArrayList<Task>> events) {
        this.namesToFilter = names;
        this.eventsToFilter = events;
    }
    
    /**
     * Tells callers whether filterEvents has a snapshot to search.
     */
    public boolean isEventsToFilterExist() {
        return this.eventsToFilter != null;
    }

    /**
     * Cached child views of the tablet layout; the planned and actual parts each have a filled
     * block and a placeholder, and getView shows one of each pair.
     */
    class ViewHolderComposite {
        LinearLayout checkboxLayout;
        CheckBox checkbox;
        ImageView tvNum;
        TextView tvCalendarName;
        TextView tvEventName;
        public TextView tvFromPlanned;
        public TextView tvToPlanned;
        public TextView tvDurationPlanned;
        public View vgPlannedFirst;
        public View vgPlannedSecond;
        public View vgActualFirst;
        public View vgActualSecond;
        public TextView tvFromActual;
        public TextView tvToActual;
        public TextView tvDurationActual;
        ImageView imgSync;
        ImageView imgAlarm;
        ImageView imgNote;
    }

    /**
     * Writes start, end and duration into three TextViews in the default time zone; a zero
     * timestamp counts as unset and shows time_invalid. The inflater is used only for its Context.
     */
    public static void setup3LinesTask(LayoutInflater mInflater, long lStartDate, long lEndDate, TextView tvFrom, TextView tvTo,
        TextView tvDuration) {
        Context context = mInflater.getContext();
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);

        final String formatString;
        // The pattern follows the device's 24-hour setting, otherwise a 12-hour clock with a
        // day-period marker.
        if (DateFormat.is24HourFormat(context)) {
            formatString = "kk:mm";
        }
        else {
            formatString = "hh:mm a";
        }

        // Set from
        if (lStartDate != 0) {
            calendar.setTimeInMillis(lStartDate);
            // In 12-hour format, the two day-period strings checked below are replaced with AM and
            // PM.
            String time = DateFormat.format(formatString, calendar.getTime()).toString();
            // TODO: Fix for localized version (Russian)
            if (time.contains("до полудня")) {
                time = time.replace("до полудня", "AM");
            }
            if (time.contains("после полудня")) {
                time = time.replace("после полудня", "PM");
            }
            tvFrom.setText(time);
            tvFrom.setVisibility(View.VISIBLE);
        }
        else {
            tvFrom.setText(R.string.time_invalid);
            tvFrom.setVisibility(View.VISIBLE);
        }

        // Set to
        if (lEndDate != 0) {
            calendar.setTimeInMillis(lEndDate);
            String time = DateFormat.format(formatString, calendar.getTime()).toString();
            // TODO Fix for localized version (Russian)
            if (time.contains("до полудня")) {
                time = time.replace("до полудня", "AM");
            }
            if (time.contains("после полудня")) {
                time = time.replace("после полудня", "PM");
            }
            tvTo.setText(time);
            tvTo.setVisibility(View.VISIBLE);
        }
        else {
            tvTo.setText(R.string.time_invalid);
            tvTo.setVisibility(View.VISIBLE);
        }

        // Set duration
        if (lStartDate != 0 && lEndDate != 0) {
            calendar.setTimeInMillis(lEndDate);
            int endHour = calendar.get(Calendar.HOUR_OF_DAY);
            int endMinute = calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(lStartDate);
            int startHour = calendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = calendar.get(Calendar.MINUTE);
            int dMinutes = endMinute - startMinute;
            int dHours = endHour - startHour;
            // Borrows an hour when the end minute is earlier than the start minute.
            if (dMinutes < 0) {
                dMinutes += 60;
                dHours--;
            }
            if (dHours < 0) {
                // An end time earlier in the day than the start counts as the next day.
                dHours += 24;
            }
            // TODO: Check if we need hours+days
            String duration = String.format("%02d:%02d", dHours, dMinutes);
            tvDuration.setText(duration);
            tvDuration.setVisibility(View.VISIBLE);
        }
        else {
            tvDuration.setText(R.string.time_invalid);
            tvDuration.setVisibility(View.VISIBLE);
        }
    }
}
