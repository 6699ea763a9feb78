/*
 * Shows, in MainActivity's middle area, one category's tasks over a period picked by the
 * charts_coverage setting: a day, a week, a month or a custom range, shifted by currentPosition
 * periods from the stored current date. The constructor inflates the layout, sets up the top panel
 * on large screens and reads the date and coverage settings. setupData then restores the saved
 * state and builds the TasksExpandableAdapter. When a category is set, updateScreen runs loadData
 * on a background AsyncTask. loadData queries the period's tasks, groups them by day and hands the
 * groups to the adapter on the UI thread. On large screens a top-panel search field filters the
 * adapter.
 */
package com.jalreza.android.schedule.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.CalendarEvent;
import com.jalreza.android.schedule.data.CompositeCalendarEvent;
import com.jalreza.android.schedule.data.DbWork;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.CompositeEventsUtils;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.DayOfWeekConstants;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class ChartsCategoryListView extends MiddleViewTemplate {
	private DbWork db;
	private Calendar calendar;
	public ListView lv; 
	private TasksExpandableAdapter mAdapter;
	/**
	 * -1 means no category; setupData loads nothing until restoreState sets one.
	 */
	private int categoryId = -1;
	/**
	 * Offset in coverage periods from the stored current date; for example, -1 with week coverage
	 * shows the week before.
	 */
	private int currentPosition = 0;
	/**
	 * Small-screen label for the shown period, built by loadData and returned by getDateText.
	 */
	String dateText = "";
	String tabletDateText = "";
	private Integer dayToSave = null;
	private Integer monthToSave = null;
	private Integer yearToSave = null;
	private int settingChartsCoverage;
	
	View.OnClickListener mTopPanelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final int vId = v.getId();
			if (vId == R.id.topPanelIconRight2) {
				handleSearchButton(true);
			}
		}
	};
	
	private boolean isSearch = false;
	
	public ChartsCategoryListView(MainActivity mActivity, HashMap<String, Object> bundle) {
		super(mActivity, 22, -1);
		mActivity.setMiddleView(this);
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.charts_category_list, R.layout.tablet_charts_category_list), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
        if (MainActivity.is_large_screen) {
        	layoutTopPanel();
        	setupTopPanel();
        }

		Settings settings = Settings.getInstance(mActivity);
		if (settings.containsKey("current_date")) {
			this.calendar = (GregorianCalendar)settings.getObject("current_date");
		} else {
			this.calendar = Calendar.getInstance();
		}
		if (settings.containsKey("charts_coverage")) {
			this.settingChartsCoverage = (Integer) settings.dict.get("charts_coverage");
		} else {
			settingChartsCoverage = 0;
			// A missing coverage setting is stored as 0, the single-day view, so later reads find
			// it.
			settings.dict.put("charts_coverage", settingChartsCoverage);
			settings.save();
		}
		db = mActivity.getDB();
		setupData(bundle);
	}

	@Override
	public void handleBackBtn() {
		// While a search is open, back only closes it; otherwise the state is saved and passed to
		// menu item 2.
		if (isSearch) {
			handleSearchButton(false);
		} else {
			saveState();
			mActivity.handleMenuItemSelection(2, savedState);
		}
	}

	@Override
	public void onGone() {
		if (MainActivity.is_large_screen) {
			mActivity.getLayoutTop().removeAllViews();
			// Closes any open search, which also clears its filter text.
			handleSearchButton(false);
		}
		
		ViewGroup vgMiddle = mActivity.getLayoutMiddle(); 
		vgMiddle.setClickable(false);
		vgMiddle.setOnTouchListener(null);
	}
	
	public void setupData(HashMap<String, Object> bundle) {
	   	// restoreState runs first, so categoryId and currentPosition are set before the check at
	   	// the end of this method decides whether to load.
	   	restoreState(bundle);
	   	if (bundle != null && bundle.containsKey("GLOBAL_KEY_MODE")) {
			mode = (Integer)bundle.get("GLOBAL_KEY_MODE");
	   	} else {
		   mode = 0;
	   	}
		lv = (ListView)mActivity.getLayoutMiddle().findViewById(R.id.lvCategoryList);
		mAdapter = new TasksExpandableAdapter(mActivity, lv);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Opens the edit screen on the calendar day of the tapped task's date.
				Task event = (Task) mAdapter.getItem(position);
				Calendar c = new GregorianCalendar();
				c.setTimeInMillis(event.date);
				mActivity.showEditScreen(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), event);
			}
		});
		// A transparent selector and cache color hint keep list rows from painting a selection or
		// scroll background.
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		if (categoryId != -1) {
			updateScreen();
		}
	}

    private void setupTopPanel() {
    	topPanelLabel.setVisibility(View.VISIBLE);
    	// Shows today's date until loadData supplies the period label.
    	topPanelLabel.setText(MainActivity.SystemformatDate(mActivity, Calendar.getInstance().getTime()));
    	topPanelButtonRight2.setVisibility(View.VISIBLE);
        topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_search));
        topPanelButtonRight2.setOnClickListener(mTopPanelClickListener);
       
        topPanelEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-filters the adapter with the whole current text.
				handleSearch(topPanelEditText.getText().toString());
			}
		});
        
        topPanelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				// Posting defers the keyboard call until the focus change has been handled.
				topPanelEditText.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (hasFocus) {
							imm.showSoftInput(topPanelEditText, InputMethodManager.SHOW_IMPLICIT );
						} else {
							imm.hideSoftInputFromWindow(topPanelEditText.getWindowToken(), 0);
						}
					}
				});
			}
		});
    }
	
	private void updateScreen() {
		AsyncTask<Void,Void,Void> gt = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				loadData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (MainActivity.is_large_screen) {
					topPanelLabel.setText(tabletDateText);
				}
				// The adapter's new data is queued on the UI thread from loadData before
				// doInBackground returns.
				mAdapter.notifyDataSetChanged();
			}
			
		};
		gt.execute((Void[])null);
	}
	
	private void loadData() {
		Date startTime = null;
		Date endTime = null;
		Vector<CalendarEvent>[] events;
		ArrayList<String> dates = new ArrayList<String>();
		if (settingChartsCoverage == 0) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			GregorianCalendar gcal = new GregorianCalendar(year, month, day);
			// The three-argument constructor already sets midnight; the window is [midnight of day
			// + currentPosition, next midnight).
			gcal.set(Calendar.HOUR_OF_DAY, 0);
			gcal.set(Calendar.MINUTE, 0);
			gcal.set(Calendar.SECOND, 0);
			gcal.add(Calendar.DAY_OF_MONTH, currentPosition);
			// DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives an index from 0 to 6.
			String dayOfWeek = DayOfWeekConstants.getDayName(mActivity, gcal.get(Calendar.DAY_OF_WEEK) - 1);
			dateText = dayOfWeek + " - " + gcal.get(Calendar.DATE)+" "+MonthConstants.getMonthName(mActivity, gcal.get(Calendar.MONTH))+" "+gcal.get(Calendar.YEAR);
			tabletDateText = formatDate(mActivity, gcal);
			startTime= gcal.getTime();
			gcal.add(Calendar.DATE, 1);
			endTime = gcal.getTime();
		} else if (settingChartsCoverage == 1) {
			GregorianCalendar gcal = new GregorianCalendar();
			gcal.clear();
			gcal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			// Steps back to the locale's first day of the week; for example, Thursday (5) with a
			// Monday (2) start gives (5 - 2 + 7) % 7 = 3 days back, and with a Sunday (1) start
			// gives 4.
			gcal.add(Calendar.DATE, -((gcal.get(Calendar.DAY_OF_WEEK) - gcal.getFirstDayOfWeek() + 7) % 7));
			gcal.add(Calendar.WEEK_OF_YEAR, currentPosition);
	    	int dayStart = gcal.get(Calendar.DAY_OF_MONTH);
	    	int monthStart = gcal.get(Calendar.MONTH);
	    	int yearStart = gcal.get(Calendar.YEAR);
	    	startTime = gcal.getTime();
			// The label ends on the week's last day, start + 6, while endTime is start + 7, the
			// exclusive end.
			gcal.add(Calendar.WEEK_OF_YEAR, 1);
			gcal.add(Calendar.DATE, -1);
			int dayEnd = gcal.get(Calendar.DAY_OF_MONTH);
	    	int monthEnd = gcal.get(Calendar.MONTH);
	    	int yearEnd = gcal.get(Calendar.YEAR);
			gcal.add(Calendar.DATE, 1);
			tabletDateText = formatDate(mActivity, yearStart, monthStart, dayStart) +" - "+ formatDate(mActivity, yearEnd, monthEnd, dayEnd);
			// The year is repeated only if the week crosses a year, and the month only if it
			// crosses a month, e.g. "29 <month> - 4 <next month> <year>".
			if (yearStart != yearEnd) {
				dateText = dayStart+" "+MonthConstants.getMonthName(mActivity, monthStart)+" "+yearStart+" - "+dayEnd+" "+MonthConstants.getMonthName(mActivity, monthEnd)+" "+yearEnd;
			} else {
				if (monthStart != monthEnd) {
					dateText = dayStart+" "+MonthConstants.getMonthName(mActivity, monthStart)+" - "+dayEnd+" "+MonthConstants.getMonthName(mActivity, monthEnd)+" "+yearEnd;
				} else {
					dateText = dayStart+" - "+dayEnd+" "+MonthConstants.getMonthName(mActivity, monthEnd)+" "+yearEnd;
				}
			}
			endTime = gcal.getTime();
		} else if (settingChartsCoverage == 2) {
			GregorianCalendar gcal = new GregorianCalendar();
			gcal.clear();
			// After clear() the day of month is 1, so startTime is the first of the month, and
			// adding months rolls into the next year past month 11.
			gcal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			gcal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			gcal.add(Calendar.MONTH, currentPosition);
			tabletDateText = formatDate(mActivity, gcal);
			dateText = MonthConstants.getMonthName(mActivity, gcal.get(Calendar.MONTH)) + " " + gcal.get(Calendar.YEAR);
			startTime = gcal.getTime();
			// Moves to the month's last day for the label, e.g. +30 for a 31-day month; endTime is
			// the exclusive start of the next month.
			gcal.add(Calendar.DATE, gcal.getActualMaximum(Calendar.DATE) - 1); 
			tabletDateText += " - " + formatDate(mActivity, gcal);
			gcal.add(Calendar.DATE, 1);
			endTime = gcal.getTime();
		} else if (settingChartsCoverage == 3) {
			Settings set = Settings.getInstance(mActivity);
			// Both custom dates come from settings; the end day is inclusive here and is used
			// as-is for the label.
			startTime = (Date)set.dict.get("charts_custom_start_date");
			endTime = (Date)set.dict.get("charts_custom_end_date");
			tabletDateText = formatDate(mActivity, startTime) + " - " + formatDate(mActivity, endTime);
			// The query end is exclusive: 00:00 of the day after the end day.
			endTime = new Date(endTime.getYear(), endTime.getMonth(), endTime.getDate() + 1);
		}
		
		// The category's tasks of the period, by day ("<day> <month name> <year>", the groups the
		// adapter reads); the actual tab of small screens lists those with actual times.
		final Vector<String> filteredDates = new Vector<String>();
		final HashMap<String, ArrayList<Task>> filteredEvents = new HashMap<String, ArrayList<Task>>();
		ArrayList<Task> tasks = ProviderHelper.readTasks(mActivity,
				ProviderHelper.getCursorForEventsWithFullInfo(mActivity, 0, startTime.getTime(), endTime.getTime()));
		// A single calendar is reused for each task to turn its millisecond date into a day key.
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		for (Task task : tasks) {
			if (task.category.id != categoryId || (!MainActivity.is_large_screen && mode != 0 && task.actual == null))
				continue;
			c.setTimeInMillis(task.date);
			String day = formatDate(mActivity, c);
			if (!filteredEvents.containsKey(day)) {
				// Days are listed in the order their first task appears in the query result.
				filteredDates.add(day);
				filteredEvents.put(day, new ArrayList<Task>());
			}
			filteredEvents.get(day).add(task);
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The same collections feed both the displayed data and the base the search filter
				// works from.
				mAdapter.setData(filteredDates, filteredEvents, 0, MainActivity.is_large_screen);
				mAdapter.setDataToFilter(filteredDates, filteredEvents);
			}
		});
	}
	
	private String formatDate(Context context, Calendar cal) {
		return formatDate(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	private String formatDate(Context context, Date date) {
		// Date.getYear counts from 1900, and getMonth is zero-based like Calendar.MONTH.
		return formatDate(context, date.getYear() + 1900, date.getMonth(), date.getDate());
	}

	private String formatDate(Context context, int year, int month, int day) {
		// Produces day, month name and year separated by spaces; this is also the format of the
		// day keys loadData groups by.
		return day + " " + MonthConstants.getMonthName(context, month)+ " " + year;
	}
	
	public void saveState() {
		// A new map replaces any earlier state, and the screen id and mode are kept so the view
		// can be rebuilt on return.
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", screen);
		savedState.put("GLOBAL_KEY_MODE", mode);
		savedState.put("CHARTS_KEY_CATEGORY", categoryId);
		savedState.put("CHARTS_KEY_POSITION", currentPosition);
		savedState.put("TASKS_KEY_YEAR", yearToSave);
		savedState.put("TASKS_KEY_MONTH", monthToSave);
		savedState.put("TASKS_KEY_DAY", dayToSave);
	}

	private void restoreState(HashMap<String, Object> bundle) {
		// Keys missing from the bundle leave categoryId and currentPosition at their current
		// values.
		if (bundle != null && bundle.containsKey("CHARTS_KEY_CATEGORY")) {
			categoryId = (Integer) bundle.get("CHARTS_KEY_CATEGORY");
		}		
		if (bundle != null && bundle.containsKey("CHARTS_KEY_POSITION")) {
			currentPosition = (Integer) bundle.get("CHARTS_KEY_POSITION");
		}
		if (bundle != null) {
			// With a bundle present, an absent key sets the field to null.
			yearToSave = (Integer) bundle.get("TASKS_KEY_YEAR");
			monthToSave = (Integer) bundle.get("TASKS_KEY_MONTH");
			dayToSave = (Integer) bundle.get("TASKS_KEY_DAY");
		}
	}

	public String getDateText() {
		return dateText;
	}
	
	private void handleSearchButton(boolean flag) {
        // Opens search only when it is closed and flag is true; any other call, including a second
        // true, closes it. Clearing the text fires the TextWatcher, so the filter is reset to an
        // empty string.
        if (!isSearch && flag) {
    		topPanelLabel.setVisibility(View.GONE);
    		topPanelEditText.setVisibility(View.VISIBLE);
    		topPanelEditText.requestFocus();
    		isSearch = true;
        } else {
        	 topPanelEditText.setVisibility(View.GONE);
        	 topPanelEditText.setText("");
        	 topPanelLabel.setVisibility(View.VISIBLE);
        	 isSearch = false;
        }
	}
	
	public void handleSearch(String filter) {
		// The TextWatcher is registered in the constructor before setupData creates the adapter,
		// so an early call does nothing.
		if (mAdapter != null) {
			mAdapter.filterEvents(filter);
		}
	}
	
}
