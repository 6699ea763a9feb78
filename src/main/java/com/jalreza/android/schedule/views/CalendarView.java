/*
 * Shows a month calendar grid and a task list in the activity's middle layout and switches between
 * them by `mode` (0 shows the grid, 1 shows the list). The constructor and updateLayout inflate
 * the content, then setupData wires the CalendarWidget, the list adapter, swipe gestures and the
 * month buttons. State goes into `savedState` and is read back by restoreState when a bundle is
 * passed in. In multiple-select mode the grid collects checked days as a boolean array, which is
 * written into the caller's bundle kept under "PREVIOUS_BUNDLE" before showPreviousView. Edit mode
 * offers move, copy, change-category and remove on the tasks checked in the adapter; these go
 * through ProviderHelper and then reload the calendar and the adapter.
 */
package com.jalreza.android.schedule.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.CalendarDialog;
import com.jalreza.android.schedule.helpers.TabletAlertDialog;
import com.jalreza.android.schedule.helpers.TabletAlertDialog.AlertDialogListener;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.EventType;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedule.views.calendar.CalendarWidget.GrayCell;
import com.jalreza.android.schedule.views.calendar.CalendarWidget.OnCellTouchListener;
import com.jalreza.android.schedule.views.calendar.Cell;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedule.views.settings.SettingsMainView;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Receives cell touch and focus callbacks from CalendarWidget. The middle, top and bottom layouts
 * it fills belong to the activity, so onGone must empty them and detach the gesture detector
 * before another view takes over.
 */
public class CalendarView extends MiddleViewTemplate implements OnCellTouchListener{

	/**
	 * Static flag that is true only while updateLayout rebuilds the screen. While it is set,
	 * setupTopPanel and handleSearchButton reopen an open search field with its text instead of
	 * toggling it shut.
	 */
	public static boolean bAfterRotate = false;
	private CalendarWidget calendar;
	private GestureDetector gestureDetector;
	private OnTouchListener gestureListener;
	private LinearLayout linearLayoutAnimContent;	
	private CalendarDialog cp;
	/**
	 * One adapter serves both the list and the widget (through calendar.setAdapter), so
	 * calendar.reloadData followed by notifyDataSetChanged refreshes both.
	 */
	private TasksExpandableAdapter mAdapter;
	
	public ListView lv;
	
	/**
	 * layouts[0] is the month grid container and layouts[1] the list. setMode and updateLayout
	 * keep exactly one of them visible.
	 */
	private View []layouts;
	private View []bottomPanelItems;	
	private boolean isEditing = false;	
	/**
	 * Mode chosen in the top-panel toggle or the appearance dialog before it is applied through
	 * setMode.
	 */
	protected int modeFromPrompt;
	
	private OnClickListener saveBtnListener;
	public boolean isMultipleSelectMode = false;
	/**
	 * Four ints in the order year, month, year, month. They are reset to the shown month when list
	 * mode starts, and by goToToday while in list mode.
	 */
	private int[] yearMonthScrollBound;
	private Interpolator	accelerate		= new AccelerateInterpolator();
	private String searchString = "";
	private Cell prevFocusedCell = null;
	boolean is_animate = false;
	/**
	 * Last touch position on the widget. The touch listener records it and the click listener
	 * passes it to goToDayTask.
	 */
	private int xEvent, yEvent;
	/**
	 * Checked days in multiple-select mode. It is captured before each month change and reapplied
	 * afterwards, so checks stay with the same day indexes across months.
	 */
	boolean[] selection;
	/**
	 * Year and month shown when list mode was entered. Returning to the grid goes back to this
	 * month, and updateLayout prefers it over the widget's current month.
	 */
	private int[] yearMonthBeforeListView;
	/**
	 * The order of steps matters. The content is inflated into the middle layout before setupData
	 * looks up its views by id. setIsEditMode runs after setupData because it needs the mAdapter
	 * that setupData creates.
	 */
	public CalendarView(MainActivity activity, HashMap<String, Object> bundle) {
		super(activity, 3, 0);
		activity.setMiddleView(this);
		bAfterRotate = false;
		isEditing = false;
		isSearch = false;
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_calendar, R.layout.tablet_content_calendar), null),0,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Multiple-select is decided only by the key being present. The value under the key, if it
		// is an array, becomes the starting checked days in readSelection.
		isMultipleSelectMode = bundle != null && bundle.containsKey("CALENDAR_KEY_IS_MULTIPLE_MODE");	
		if(MainActivity.is_large_screen){
			View bottomPanel = inflater.inflate(MainActivity.getLayoutID(R.layout.bottom_panel_calendar, R.layout.tablet_bottom_panel_calendar), null);
			mActivity.getLayoutBottom().addView(bottomPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layoutTopPanel();
			setupTopPanel();
		}
		setupBottomPanel();
		setupData(bundle);
		yearMonthScrollBound = new int[4];
		setIsEditMode(isEditing);
		// Starts in grid mode. restoreState may overwrite this from "GLOBAL_KEY_MODE", and setMode
		// at the end applies whichever mode results.
		mode = 0;
		if (isMultipleSelectMode) {
			activity.updateHeadersText(getHeadersCaptions());
			selection = readSelection(bundle);
			// saveState creates `savedState` and stores the month. The caller's bundle is kept
			// under "PREVIOUS_BUNDLE" so the save and back handlers can write into it or remove
			// from it. This first saveState runs before that key exists, so its selection write
			// lands in the swallowing catch.
			saveState();
			savedState.put("PREVIOUS_BUNDLE", bundle);
			updateCellsSelection(selection);
		} else if (bundle != null) {
			restoreState(bundle);
		}
		setMode(mode);
	}

	/**
	 * Rebuilds the middle content after a configuration change while carrying over the list groups
	 * and tasks, the plashkes, the month and the checked days. Everything is read from the old
	 * adapter and widget first, because setupData replaces both. bAfterRotate stays true for the
	 * whole rebuild so the top panel restores the search state.
	 */
	public void updateLayout(){
		bAfterRotate = true;
		if (isMultipleSelectMode){
			// A null from getCheckedCells keeps the previous selection rather than wiping it.
			boolean[] newSel = calendar.getCheckedCells();
			if (newSel != null){
				selection = newSel;
			}
		}
		Vector<String> names = mAdapter.getGroups();
		HashMap<String, ArrayList<Task>> events = mAdapter.getChildItems();
		int year = calendar.getYear();
		int month = calendar.getMonth();
		// Month priority: first the month recorded when list mode was entered, then in
		// multiple-select the year and month stored in savedState, and otherwise the widget's own
		// month.
		if (yearMonthBeforeListView != null){
			year = yearMonthBeforeListView[0];
			month = yearMonthBeforeListView[1];
		} else if (isMultipleSelectMode) {
			year = (Integer)savedState.get("TASKS_EDIT_KEY_YEAR");
			month = (Integer)savedState.get("TASKS_EDIT_KEY_MONTH");
		}
		int[][][] plashkes = calendar.getPlashkes();
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_calendar, R.layout.tablet_content_calendar), null),0,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Passing null skips the bundle month. The saved month is applied explicitly below, after
		// the old data is put back into the new adapter.
		setupData(null);
		mAdapter.setData(names, events, 0, MainActivity.is_large_screen);
		mAdapter.notifyDataSetChanged();
		calendar.setPlashkes(plashkes);
		calendar.setYearAndMonth(year, month, true);
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (MainActivity.is_large_screen) {
	    	if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    		// In portrait the widget is as tall as the screen is wide minus 80 pixels; for
	    		// example, a 720-pixel-wide screen gives 640. In landscape, large screens fill the
	    		// parent and small screens keep the layout's height.
	    		calendar.getLayoutParams().height = metrics.widthPixels-80;
	    	} else {
	    		calendar.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	    	}
		} else {
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				calendar.getLayoutParams().height = metrics.widthPixels-80;
			}			
		}
		// Visibility is set directly instead of through setMode. setMode would also log an event,
		// overwrite yearMonthBeforeListView and leave edit mode.
		layouts[0].setVisibility(mode==0?View.VISIBLE:View.GONE);
		layouts[1].setVisibility(mode==0?View.GONE:View.VISIBLE);
		if(MainActivity.is_large_screen) {
			mActivity.getLayoutMiddle().findViewById(R.id.scrollCalendar).setVisibility(mode==0?View.VISIBLE:View.GONE);
			// The top panel is rebuilt only on large screens. With bAfterRotate still true,
			// setupTopPanel can reopen an active search with `searchString`.
			layoutTopPanel();
			setupTopPanel();
		}
		bAfterRotate = false;
		updateYearMonth();
		if (isMultipleSelectMode) {
			updateCellsSelection(selection);
		} 
	}

	@Override
	protected int[] getHeadersCaptions() {
		// No captions in multiple-select mode; otherwise the month and list tab captions.
		return isMultipleSelectMode ? null : new int[] {R.string.tab_month, R.string.tab_list};
	}

	@Override
	public void handleBackBtn() {
		// Removing the key drops any checked days saved into the caller's bundle, so back leaves
		// without returning a selection, unlike the save button. Outside multiple-select, back
		// first closes an open search and finishes the activity only when no search is open.
		if (isMultipleSelectMode) {
			((HashMap<String, Object>)savedState.get("PREVIOUS_BUNDLE")).remove("CALENDAR_KEY_IS_MULTIPLE_MODE");
			showPreviousView();
		} else {
			if(isSearch){
				handleSearchButton(false);
			} else {
				mActivity.finish();
			}
		}
	}

	@Override
	public void handleGoToTaskMenuItem() {
		if (isMultipleSelectMode) {
			// Outside multiple-select this menu item jumps to the current month.
			super.handleGoToTaskMenuItem();
		} else {
			goToToday();
		}
	}
	
	@Override
	protected void setMode(int mode) {
		super.setMode(mode);
		layouts[0].setVisibility(mode==0?View.VISIBLE:View.GONE);
		layouts[1].setVisibility(mode==0?View.GONE:View.VISIBLE);
		if (MainActivity.is_large_screen) {
			mActivity.getLayoutMiddle().findViewById(R.id.scrollCalendar).setVisibility(mode==0?View.VISIBLE:View.GONE);
			topPanelButtonRight2.setVisibility(mode==1?View.VISIBLE:View.GONE);
			topPanelButtonRight.setVisibility((mode==1 || isMultipleSelectMode)?View.VISIBLE:View.GONE);
			if (mode==0) {
				// Switching back to the grid closes any open search field.
				handleSearchButton(false);
			}
		}
		if (mode==0){
			FlurryAgent.logEvent("calendar_mode");
			if (yearMonthBeforeListView != null){
				calendar.setYearAndMonth(yearMonthBeforeListView[0], yearMonthBeforeListView[1]);
			}
			setIsEditMode(false);
			mActivity.invalidateOptionsMenu();
		}
		else {
			FlurryAgent.logEvent("calendar_list");
			yearMonthScrollBound[0] = calendar.getYear();
			yearMonthScrollBound[1] = calendar.getMonth();
			yearMonthScrollBound[2] = calendar.getYear();
			yearMonthScrollBound[3] = calendar.getMonth();
			yearMonthBeforeListView = new int[2];
			yearMonthBeforeListView[0] = calendar.getYear();
			yearMonthBeforeListView[1] = calendar.getMonth();
			mActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public void saveState(){
		// Creates the map lazily, then writes the view id, mode, year and month under the keys
		// restoreState reads.
		if (savedState == null){
			savedState = new HashMap<String, Object>(2);
		}
		savedState.put("GLOBAL_KEY_VIEW_ID", screen);
		savedState.put("GLOBAL_KEY_MODE", mode);
		savedState.put("CALENDAR_KEY_YEAR", calendar.getYear());
		savedState.put("CALENDAR_KEY_MONTH", calendar.getMonth());
		// In multiple-select the checked days are also pushed into the caller's bundle. Any
		// failure, such as "PREVIOUS_BUNDLE" not being set yet, is silently ignored.
		if (isMultipleSelectMode) {
			try {
				boolean[] selected = calendar.getCheckedCells();
				saveSelection((HashMap<String, Object>)savedState.get("PREVIOUS_BUNDLE"), selected);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Requires all four keys. A missing key unboxes null and throws a NullPointerException.
	 */
	public void restoreState(HashMap<String, Object> bundle){
		screen = (Integer)bundle.get("GLOBAL_KEY_VIEW_ID");
		mode = (Integer)bundle.get("GLOBAL_KEY_MODE");
		int year = (Integer)bundle.get("CALENDAR_KEY_YEAR");
		int month = (Integer)bundle.get("CALENDAR_KEY_MONTH");
		calendar.setYearAndMonth(year, month);
		updateYearMonth();
	}

	private boolean[] readSelection(HashMap<String, Object> map){
		// Falls back to 31 unchecked days when the map is null, the key is absent, or the value is
		// null or not an array. An array of another element type would fail the cast.
		if (map != null){
			if (map.containsKey("CALENDAR_KEY_IS_MULTIPLE_MODE")){
				Object obj = map.get("CALENDAR_KEY_IS_MULTIPLE_MODE");
				if (obj != null){
					if (obj.getClass().isArray()){
						boolean[] boolArray = (boolean[]) obj;
						return boolArray;
					} 
				}
			} 
		}
		return new boolean[31];
	}
	
	private void saveSelection(HashMap<String, Object> map, boolean[] selection){
		// Stores the array reference itself, under the same key whose presence turns on
		// multiple-select mode.
		map.put("CALENDAR_KEY_IS_MULTIPLE_MODE", selection);
	}
	
	public void onGone(){
		// Only large screens fill the top panel, so only they clear it and close search. Bottom
		// layout, middle-layout touch handling and the activity's gesture detector are released in
		// every case.
		if(MainActivity.is_large_screen){
			mActivity.getLayoutTop().removeAllViews();	
			handleSearchButton(false);
		}
		mActivity.getLayoutBottom().removeAllViews();		
		ViewGroup vgMiddle = mActivity.getLayoutMiddle();
		vgMiddle.setClickable(false);
		vgMiddle.setOnTouchListener(null);
		mActivity.setGestureDetector(null);
	}

	public void updateYearMonth() {
		TextView monthYear = (TextView)(layouts[0].findViewById(R.id.monthYearTxt));
		// Label reads "<month name>, <year>", built from the widget's month index through
		// MonthConstants.
		monthYear.setText(MonthConstants.getMonthName(mActivity, calendar.getMonth()) + ", " + calendar.getYear());
		if (MainActivity.is_large_screen) {
			topPanelLabel.setText(MonthConstants.getMonthName(mActivity, calendar.getMonth()) + ", " + calendar.getYear());
		}
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		int month = gregorianCalendar.get(Calendar.MONTH);
		int year = gregorianCalendar.get(Calendar.YEAR);
		if (MainActivity.is_large_screen) {
			// The go-to-today button is hidden when the shown month and year equal the device's
			// current month and year. Small screens instead rebuild the options menu so it can
			// reflect the same state.
			topPanelButtonLeft2.setVisibility((month == calendar.getMonth() && year == calendar.getYear()) ? View.GONE : View.VISIBLE);
		}else{
			mActivity.invalidateOptionsMenu();
		}
	}

	/**
	 * Must run after the content layout is inflated into the middle layout, because it finds every
	 * view by id there. Each call creates a new adapter and rebinds all listeners on the new
	 * views.
	 */
	public void setupData(HashMap<String, Object> bundle) {
		linearLayoutAnimContent = (LinearLayout)mActivity.findViewById(R.id.llCalendarAnimContent);
		// Caching helps the slide animation that openNextMonth plays on this layout.
		linearLayoutAnimContent.setDrawingCacheEnabled(true);
		linearLayoutAnimContent.setAnimationCacheEnabled(true);
		layouts = new View[2];
		layouts[0] = mActivity.getLayoutMiddle().findViewById(R.id.llCalenderMonth);
		layouts[1] = mActivity.getLayoutMiddle().findViewById(R.id.listViewCalendar);

		lv = (ListView)layouts[1];
		mAdapter = new TasksExpandableAdapter(mActivity, lv); 
		lv.setAdapter(mAdapter);
		setupGestureListeners();
		lv.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position,long paramLong) {
		        // Taps are ignored while a month slide is running.
		        if (!is_animate) {
		        	Task event = (Task) mAdapter.getItem(position);
		        	final Calendar c = new GregorianCalendar();
		        	c.setTimeInMillis(event.date);
		        	try {
			        	// The group header is split on spaces; the second word is taken as the
			        	// month name and the third as the year. A header that does not parse is
			        	// printed and the widget keeps its month.
			        	int groupIndex = mAdapter.findGroupIndex(position);
			        	String groupText = (String) mAdapter.getItem(groupIndex);
			        	String [] arr_str = groupText.split(" ");
			        	int month = MonthConstants.getMonthIndex(mActivity, arr_str[1]);
			        	int year = Integer.parseInt(arr_str[2]);
						calendar.setYearAndMonth(year, month, false);
		        	} catch (Exception e) {
		        		e.printStackTrace();
					}
		        	// After 500 ms the state is saved, so it includes the month set above, and the
		        	// task screen opens on the tapped task's own date.
		        	new Handler().postDelayed(new Runnable() {
		        		public void run() {
		        			saveState();
		        			mActivity.showTaskScreen(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), savedState);
		        		}
		        	}, 500);
		        }
	        }
	    });
		// A transparent selector and cache color hint keep rows from showing a highlight
		// background.
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		if (isMultipleSelectMode) {
			// Writes the checked days and the shown year and month into the caller's bundle, then
			// returns to the previous view. Small screens use the in-layout save button and large
			// screens the top-right button.
			saveBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean[] selected = calendar.getCheckedCells();
					saveSelection((HashMap<String, Object>)savedState.get("PREVIOUS_BUNDLE"), selected);
					HashMap<String, Object> bundle = (HashMap<String, Object>)savedState.get("PREVIOUS_BUNDLE");
					bundle.put("CALENDAR_KEY_MULTIPLE_MODE_YEAR", calendar.getYear());
					bundle.put("CALENDAR_KEY_MULTIPLE_MODE_MONTH", calendar.getMonth());
					showPreviousView();
				}
			};
			if(!MainActivity.is_large_screen) {
				layouts[0].findViewById(R.id.calendar_btn_save).setVisibility(View.VISIBLE);
				layouts[0].findViewById(R.id.calendar_btn_save).setOnClickListener(saveBtnListener);
			} else {
				topPanelButtonRight.setOnClickListener(saveBtnListener);
			}
		}
		
		calendar = (CalendarWidget)layouts[0].findViewById(R.id.calendar);
		calendar.setOnCellTouchListener(this);
		calendar.setIsMultipleSelectMode(isMultipleSelectMode);
		calendar.setAdapter(mAdapter);
		if(!MainActivity.is_large_screen) {
			calendar.setScrollView((ScrollView)mActivity.getLayoutMiddle().findViewById(R.id.scrollCalendar));
		}
		calendar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires and uses these coordinates.
				xEvent = (int)event.getX();
				yEvent = (int)event.getY();
				return false;
			}
		});
		calendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.goToDayTask(xEvent,yEvent);
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (MainActivity.is_large_screen) {
	    	if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    		calendar.getLayoutParams().height = metrics.widthPixels-80;
	    	} else {
	    		calendar.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	    	}
		} else {
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				calendar.getLayoutParams().height = metrics.widthPixels-80;
			}			
		}
		
		// A bundle month is applied first, but a stored "current_date" setting below overrides it.
		if (bundle != null && bundle.containsKey("CALENDAR_KEY_YEAR")) {
			int year = (Integer)bundle.get("CALENDAR_KEY_YEAR");
			int month = (Integer)bundle.get("CALENDAR_KEY_MONTH");
			calendar.setYearAndMonth(year, month);
		}
	    Settings settings = Settings.getInstance(mActivity);
	    if(settings.containsKey("current_date")){
	    	GregorianCalendar gcal = (GregorianCalendar) settings.getObject("current_date");
			calendar.setYearAndMonth(gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH));
	    }
		updateYearMonth();
		
		View prev = layouts[0].findViewById(R.id.prevBtn);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked days are captured before the month changes and reapplied after it
				// through the delayed updateCellsSelection.
				lv.setSelectionFromTop(0, 0);
				selection = calendar.getCheckedCells();
				calendar.previousMonth();
				updateYearMonth();
				updateCellsSelection(selection);
			}
		});
		View next = layouts[0].findViewById(R.id.nextBtn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selection = calendar.getCheckedCells();
				lv.setSelection(0);
				calendar.nextMonth();
				updateYearMonth();
				updateCellsSelection(selection);
			}
		});
	}
	
	@Override
	public void onTouch(Cell cell) {
		if(!(cell instanceof GrayCell)) {
			final int year = calendar.getYear();
			final int month = calendar.getMonth();
			final int day = cell.getDayOfMonth();
			if (isMultipleSelectMode) {
				cell.toggleSelected();
				calendar.invalidate();
			}
			else {
				calendar.selectCell(cell);
				calendar.invalidate();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						saveState();
						mActivity.showTaskScreen(year, month, day, savedState);
					}
				}, 500);
			}
		}
	}

	@Override
	public void onFocus(Cell cell) {
		if (prevFocusedCell != null) {
			prevFocusedCell.toggleFocused();
		}
		prevFocusedCell = cell;
		cell.toggleFocused();
		calendar.invalidate();
	}
	
	/**
	 * Plays a slide-out on the content, sliding left for the next month and right for the
	 * previous. It lasts 400 ms on large screens and 300 ms otherwise. is_animate blocks list taps
	 * meanwhile, and the month is swapped only when the animation ends.
	 */
	private void openNextMonth(final boolean bNext) {
		Animation shake_before =AnimationUtils.loadAnimation(mActivity, bNext ? R.anim.slide_left_before : R.anim.slide_right_before);
		shake_before.setFillEnabled(false);
		shake_before.setFillBefore(false);
		shake_before.setInterpolator(accelerate);
		shake_before.setDuration(MainActivity.is_large_screen ? 400 : 300);
		shake_before.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				is_animate = true;
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				is_animate = false;
				refreshScreenOnSwipe(bNext);
			}
		});
		linearLayoutAnimContent.startAnimation(shake_before);
	}

	private void refreshScreenOnSwipe(final boolean bNext) {
		// Before the month changes, it saves the checks and empties the list so stale tasks are
		// not shown. The month change runs in doInBackground; onPostExecute redraws, scrolls the
		// list to the top, updates the label and reapplies the checks.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				selection = calendar.getCheckedCells();
				mAdapter.setData(new Vector<String>(), new HashMap<String, ArrayList<Task>>(), 0, MainActivity.is_large_screen);
				mAdapter.notifyDataSetChanged();
				calendar.setPopulateMode(0);
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (bNext) {
					calendar.nextMonth(false);	
				}
				else {
					calendar.previousMonth(false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				calendar.invalidate();
				lv.setSelectionFromTop(0, 0);
				updateYearMonth();
				updateCellsSelection(selection);
				mAdapter.notifyDataSetChanged();
			}			
		}.execute();
		if(MainActivity.is_large_screen) {
			// Runs right after the task is started, without waiting for it, and closes search on
			// large screens.
			handleSearchButton(false);
		}
	}
	private void setupGestureListeners(){
		// A fling counts only when vertical drift is at most 250 px, horizontal travel exceeds 120
		// px and horizontal speed exceeds 200 px/s. For example, moving from x=400 to x=250 (150
		// px) fast enough goes to the next month. It always returns false, and any exception is
		// ignored.
		gestureDetector = new GestureDetector(new SimpleOnGestureListener() {
	        private static final int SWIPE_MIN_DISTANCE = 120;
	        private static final int SWIPE_MAX_OFF_PATH = 250;
	        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
	                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                    return false;
	                // right to left swipe
	                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	openNextMonth(true);
					// left to right swipe
	                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	openNextMonth(false);
	                }
	            } catch (Exception e) {
	            }
	            return false;
			}
		});
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		// The detector is handed to the activity, and the middle layout is made clickable; onGone
		// undoes both.
		mActivity.setGestureDetector(gestureDetector);
		mActivity.getLayoutMiddle().setClickable(true);
	}
	
	private void updateCellsSelection(final boolean[] selection) {
		// Null is skipped. The checks are applied after 200 ms, and hiding then showing the widget
		// forces it to redraw with them.
		if (selection != null){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					calendar.setCheckedCells(selection);
					calendar.setVisibility(View.INVISIBLE);
					calendar.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
	}
	
	
	private void setupTopPanel() {
		// Large screens only. Outside multiple-select, the left button toggles grid and list, the
		// right button opens search, the second right button toggles edit mode and the second left
		// button goes to today. In multiple-select only the checkmark save button is set up.
		topPanelLabel.setVisibility(View.VISIBLE);
		if (!isMultipleSelectMode) {
			modeFromPrompt = mode;
			topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(modeFromPrompt==0?R.attr.btn_toolbar_top_calendar:R.attr.btn_toolbar_top_calendar_pressed));
			topPanelButtonLeft1.setBackgroundColor(0);
			topPanelButtonLeft1.setVisibility(View.VISIBLE);
			topPanelButtonLeft1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving the list also leaves edit mode. The icon shows the pressed variant
					// while the list is active.
					if (modeFromPrompt == 0) {
						modeFromPrompt = 1;
					}
					else {
						modeFromPrompt = 0;
						setIsEditMode(false);
					}
					setMode(modeFromPrompt);
					topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(modeFromPrompt==0?R.attr.btn_toolbar_top_calendar:R.attr.btn_toolbar_top_calendar_pressed));
				}
			});
			topPanelButtonLeft1.setVisibility(View.VISIBLE);
			topPanelButtonRight.setVisibility(mode==1?View.VISIBLE:View.GONE);
			topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_search));
			topPanelButtonRight.setOnClickListener(mBottomPanelClickListener);

			topPanelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, final boolean hasFocus) {
					// Posting lets focus settle before the soft keyboard is shown or hidden.
					topPanelEditText.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							if(hasFocus) {
								imm.showSoftInput(topPanelEditText, InputMethodManager.SHOW_FORCED);
							} else {
								imm.hideSoftInputFromWindow(topPanelEditText.getWindowToken(), 0);
							}
						}
					});
				}
			});

			topPanelEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// The list is filtered only when the adapter has events to filter. The text is
					// always kept in `searchString` so a rotation can restore it.
					if(mAdapter.isEventsToFilterExist()) {
						handleSearch(topPanelEditText.getText().toString());
					}
					searchString = topPanelEditText.getText().toString();
				}
			});
			
			topPanelButtonRight2.setVisibility(mode==1?View.VISIBLE:View.GONE);
			topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_edit));
			topPanelButtonRight2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleEditActionClick();
				}
			});
			
			topPanelButtonLeft2.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_gototoday));
			topPanelButtonLeft2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToToday();
					topPanelButtonLeft2.setVisibility(View.GONE);
				}
			});
			// After a rotation in list mode with search open, the field is reopened; with
			// bAfterRotate and isSearch set, handleSearchButton keeps it open, and the old text is
			// put back.
			if(bAfterRotate && mode==1 && isSearch) {
				handleSearchButton(true);
				topPanelEditText.setText(searchString);
			}
		} else {
			topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_checkmark));
			topPanelButtonRight.setOnClickListener(saveBtnListener);
			topPanelButtonRight.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Moves view to current month
	 */
	private void goToToday() {
		GregorianCalendar cal = new GregorianCalendar();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH);
		// Does nothing when the current month is already shown. In list mode the scroll bounds are
		// reset to the new month.
		if(calendar.getMonth() != month || calendar.getYear() != year){
			calendar.setYearAndMonth(year, month);
			updateYearMonth();
			if (mode == 1){
				yearMonthScrollBound[0] = calendar.getYear();
				yearMonthScrollBound[1] = calendar.getMonth();
				yearMonthScrollBound[2] = calendar.getYear();
				yearMonthScrollBound[3] = calendar.getMonth();
			}
		}
	}
	
	/**
	 * The current mode's row is highlighted. Tapping the list or month row applies that mode at
	 * once and closes the dialog; Set applies `modeFromPrompt` only if it differs from `mode`.
	 */
	public void showCalendarAppearancePrompt() {
		final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
        dlg.setCanceledOnTouchOutside(true);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.tablet_dialog_calendar_appearance);
        final TextView tvList   = (TextView) dlg.findViewById(R.id.tvcalendarAppearanceList);
        final TextView tvMonth = (TextView) dlg.findViewById(R.id.tvcalendarAppearanceMonth);
        TextView tvSet = (TextView) dlg.findViewById(R.id.dialogSet);
        TextView tvCancel = (TextView) dlg.findViewById(R.id.dialogCancel);
        tvList.setBackgroundResource(mActivity.getThemeAttribute((mode == 1) ? R.attr.popup_cell_pressed : R.attr.popup_middle));
        tvMonth.setBackgroundResource(mActivity.getThemeAttribute((mode != 1) ? R.attr.popup_cell_pressed : R.attr.popup_middle));
        modeFromPrompt = mode;
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mode != modeFromPrompt) 
            		setMode(modeFromPrompt);
            	dlg.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dlg.dismiss();
            }
        });
        tvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	tvList.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_pressed));
            	tvMonth.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_middle));
            	modeFromPrompt=1; 
            	if (modeFromPrompt != mode)
            		setMode(modeFromPrompt);
            	dlg.dismiss();
            }
        });
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		tvList.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_middle));
            	tvMonth.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_pressed));
            	modeFromPrompt=0; 
            	if (modeFromPrompt != mode)
            		setMode(modeFromPrompt);
            	dlg.dismiss();
            }
        });
        dlg.show();
	}
	
	OnClickListener mBottomPanelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.botPanelIconCut) {
				FlurryAgent.logEvent("calendar_edit_move");
				// Without the paid upgrade, cut, copy and paste show the purchase dialog and do
				// nothing else.
				if (checkRestriction(R.id.botPanelIconCut)) {
					ArrayList<? extends Object> markedTasks = mAdapter.getCheckedEvents();
					if(markedTasks != null && markedTasks.size() != 0) {
						// The checked tasks are stored in the activity first, because
						// moveMarkedItems reads them from there when a date is chosen.
						copyMarkedTasks();
						cp = new CalendarDialog(mActivity, calendar.getYear(), calendar.getMonth(), 
									new CalendarDialog.CalendarDialogListener() {
							@Override
							public void onClick(GregorianCalendar gCalendar) {
								moveTasks(gCalendar);
							}
						});
						cp.setCanceledOnTouchOutside(true);
						cp.setPositiveButton();
						cp.setNegativeButton();
						cp.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						cp.show();
					}
					else {
						showNoItemsDialog();
					}
				}
				if(isSearch){
					handleSearchButton(false);
				}
				mActivity.cancelActionBarSearch();
			}
			else if(id == R.id.botPanelIconCopy) {
				FlurryAgent.logEvent("calendar_edit_copy");
				if (checkRestriction(R.id.botPanelIconCopy)) {
					ArrayList<? extends Object> markedTasks = mAdapter.getCheckedEvents();
					if(markedTasks != null && markedTasks.size() != 0) {
						// Duplicates are placed on the date of the first checked task.
						long date = ((Task)markedTasks.get(0)).date;
						copyMarkedTasks();
						duplicateTasks(date);
					}
					else {
						showNoItemsDialog();
					}
				}
				if(isSearch){
					handleSearchButton(false);
				}
				mActivity.cancelActionBarSearch();
			}
			else if(id == R.id.botPanelIconPaste) {
				FlurryAgent.logEvent("calendar_edit_change_category");
				if (checkRestriction(R.id.botPanelIconPaste)) {
					ArrayList<? extends Object> markedTasks = mAdapter.getCheckedEvents();
					if(markedTasks != null && markedTasks.size() != 0) {
						showCategoriesSelection(markedTasks);
					}
					else {
						showNoItemsDialog();
					}
				}
				if(isSearch){
					handleSearchButton(false);
				}
				mActivity.cancelActionBarSearch();
			}
			else if(id == R.id.botPanelIconRemove) {
				FlurryAgent.logEvent("calendar_edit_remove");
				removeMarkedTasks();
				if(isSearch){
					handleSearchButton(false);
				}
				mActivity.cancelActionBarSearch();
			}
			else if(id == R.id.topPanelIconRight){
				handleSearchButton(true);
			}
		}
	};
	
	private void setupBottomPanel() {
		// On large screens the four actions sit in the bottom layout, which stays hidden until
		// edit mode. Small screens find the same ids in the headers edit layout.
		if (MainActivity.is_large_screen) {
			View parent = mActivity.getLayoutBottom();
			int []ids = new int[] {R.id.botPanelIconCut, R.id.botPanelIconCopy, R.id.botPanelIconPaste, R.id.botPanelIconRemove};
			bottomPanelItems = new View[ids.length];
			{
				for(int i=ids.length-1;i>=0;i--) {
					bottomPanelItems[i] = parent.findViewById(ids[i]);
					bottomPanelItems[i].setOnClickListener(mBottomPanelClickListener);
				}
			}
			mActivity.getLayoutBottom().setVisibility(View.GONE);
		}else{
			mActivity.getLayoutHeadersEdit().findViewById(R.id.botPanelIconCut).setOnClickListener(mBottomPanelClickListener);
			mActivity.getLayoutHeadersEdit().findViewById(R.id.botPanelIconCopy).setOnClickListener(mBottomPanelClickListener);
			mActivity.getLayoutHeadersEdit().findViewById(R.id.botPanelIconPaste).setOnClickListener(mBottomPanelClickListener);
			mActivity.getLayoutHeadersEdit().findViewById(R.id.botPanelIconRemove).setOnClickListener(mBottomPanelClickListener);
		}
	}
	
	private void moveTasks(final GregorianCalendar gCalendar) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// The count is read from the adapter before moving.
				int count = mAdapter.getCheckedEvents().size();
				moveMarkedItems(gCalendar);
				return count;
			}

			@Override
			protected void onPostExecute(Integer count) {
				calendar.reloadData();
				mAdapter.notifyDataSetChanged();
				int day = gCalendar.get(Calendar.DAY_OF_MONTH);
				int month = gCalendar.get(Calendar.MONTH);
				int year = gCalendar.get(Calendar.YEAR);
				String date = day + " " + MonthConstants.getMonthName(mActivity, month) + " " + year;
				String message;
				// One task uses the singular message. Otherwise the plural message gets the count
				// and a date string such as "<day> <month name> <year>".
				if (count == 1) {
					message = String.format(mActivity.getString(R.string.move_task_msg), date);
				}
				else {
					message = String.format(mActivity.getString(R.string.move_tasks_msg), count, date);
				}
				Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}.execute();
	}
	
	private void duplicateTasks(long date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(date);
		// Copies land on the date the calendar gives for `date`; the widget and the list are then
		// reloaded.
		pasteMarkedItems(cal);
		calendar.reloadData();
		mAdapter.notifyDataSetChanged();
	}
	
	private void moveMarkedItems(GregorianCalendar gregorianCalendar) {
		// Moves the collection stored in the activity by copyMarkedTasks, not the adapter's
		// current checks. A null collection moves nothing.
		Collection<? extends Object> markedEvents = mActivity.getCalendarsToCopy();
		if(markedEvents != null) {
			Iterator<? extends Object> it = markedEvents.iterator();
			while(it.hasNext()) {
				Task task = (Task)it.next();
				ProviderHelper.moveTask(mActivity, task, gregorianCalendar);
			}
		}
	}
	
	private void setIsEditMode(boolean bEdit) {
		// The bottom action panel is visible only while editing. On large screens the edit button
		// turns into a checkmark.
		isEditing = bEdit;
		mAdapter.setIsEditing(isEditing);
		mActivity.getLayoutBottom().setVisibility(isEditing ? View.VISIBLE : View.GONE);
		if (MainActivity.is_large_screen) {
			topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(isEditing ? R.attr.btn_topbar_checkmark : R.attr.btn_topbar_edit));
		}
	}
	
	private boolean checkRestriction(int commandID) {
		// With "UPGRADED_TO_PRO" stored as true, every command is allowed. Otherwise state is
		// saved, so the purchase flow can return here, and cut, copy and paste are refused; any
		// other command, such as remove, is allowed.
		if (Settings.getInstance(mActivity).containsKey("UPGRADED_TO_PRO") && (Boolean)Settings.getInstance(mActivity).getObject("UPGRADED_TO_PRO")) {
			return true;
		} else {
			if (commandID == R.id.botPanelIconCut || commandID == R.id.botPanelIconCopy || commandID == R.id.botPanelIconPaste) {
				saveState();
				SettingsMainView.showPurchaseProVersionDialog(mActivity, savedState);
				return false;
			}
			return true;
		}
	}
	
	private void showNoItemsDialog() {
		if (MainActivity.is_large_screen) {
			TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.dlg_no_items);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setPositiveButton(R.string.dlg_ok_btn);
			dialog.setDialogResult(new AlertDialogListener() {
				@Override
				public void onClick(boolean value) {
					
				}
			});
			dialog.show();
		} else {
			// Small screens show a standard alert with an OK button that cancels it.
			showDialog(mActivity.getString(R.string.dlg_note_btn), mActivity.getString(R.string.dlg_no_items));
		}
	}
	
	private void showDialog(String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(mActivity.getString(R.string.dlg_ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void copyMarkedTasks() {
		ArrayList<? extends Object> markedTasks = mAdapter.getCheckedEvents();
		// An empty selection leaves the previously stored collection in the activity unchanged. On
		// large screens it also shows a note.
		if (markedTasks.size() > 0) {
			mActivity.setCalendarsToCopy(markedTasks);
		}
		else if (MainActivity.is_large_screen) {
			TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.dlg_no_items);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setPositiveButton(R.string.dlg_ok_btn);
			dialog.setDialogResult(new AlertDialogListener() {
				@Override
				public void onClick(boolean value) {
					
				}
			});
			dialog.show();
		}
	}
	
	private ArrayList<Integer> pasteMarkedItems(GregorianCalendar gregorianCalendar) {
		// Copies each stored task onto the given date and collects task.getId() of each task it
		// copies. A null collection gives an empty list.
		Collection<? extends Object> markedEvents = mActivity.getCalendarsToCopy();
		ArrayList<Integer> newIds = new ArrayList<Integer>();
		if(markedEvents != null) {
			Iterator<? extends Object> it = markedEvents.iterator();
			while(it.hasNext()) {
				Task task = (Task)it.next();
				ProviderHelper.copyTask(mActivity, task, gregorianCalendar);
				newIds.add(task.getId());
			}
		}
		return newIds;
	}
	
	private void removeMarkedTasks() {
		final ArrayList<Task> checkedTasks = mAdapter.getCheckedEvents();
		// A single checked task that repeats and is not canceled gets a three-way choice: this
		// occurrence only, this and following, or all. Several checked tasks get one yes/no
		// confirmation. With none checked, only large screens show a note.
		if (checkedTasks.size() == 1 && checkedTasks.get(0).recurrenceRule.repeatType != RepeatType.NONE.getTypeId() && checkedTasks.get(0).event.status != EventStatus.CANCELED.getTypeId()) {
			final Task taskToDelete = checkedTasks.get(0);
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.delete_repeat_task_msg);
			builder.setPositiveButton(R.string.edit_task_only_this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int id) {
					// "Only this" saves a copy as a new event (id -1) marked canceled and
					// EXCLUDED, without reminders and with times moved to this occurrence's day.
					// The save returns the new id, and the copy is then saved again with REMOVED
					// status.
					final Task newEvent = new Task(taskToDelete);
					newEvent.event.eventId = -1;
					newEvent.event.googleId = null;
					newEvent.event.status = EventStatus.CANCELED.getTypeId();
					newEvent.event.isOriginal = false;
					newEvent.eventType = EventType.EXCLUDED;
					newEvent.reminders.clear();
					moveEvent(newEvent);
					newEvent.event.eventId = ProviderHelper.saveTask(mActivity, newEvent, false);
					newEvent.event.status = EventStatus.REMOVED.getTypeId();
					ProviderHelper.saveTask(mActivity, newEvent, false);
					calendar.reloadData();
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNeutralButton(R.string.edit_task_following, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// "Following" ends the series the day before this occurrence; an occurrence on
					// day 15 gives an end date on day 14 at the same time of day.
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTimeInMillis(taskToDelete.date);
					cal.add(Calendar.DAY_OF_MONTH, -1);
					taskToDelete.recurrenceRule.endDate = cal.getTimeInMillis();
					ProviderHelper.saveTask(mActivity, taskToDelete, false);
					calendar.reloadData();
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.edit_task_all_tasks, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// "All" marks the whole series REMOVED.
					taskToDelete.event.status = EventStatus.REMOVED.getTypeId();
					ProviderHelper.saveTask(mActivity, taskToDelete, false);
					calendar.reloadData();
					mAdapter.notifyDataSetChanged();
				}
			});
			AlertDialog editRepeatDialog = builder.create();
			editRepeatDialog.setCanceledOnTouchOutside(true);
			editRepeatDialog.show();
		} else if (checkedTasks.size() > 0) {
			if (MainActivity.is_large_screen) {
				TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.tasks_delete_message);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setPositiveButton(R.string.dlg_yes_btn);
				dialog.setNegativeButton(R.string.dlg_no_btn);
				dialog.setDialogResult(new AlertDialogListener() {
					@Override
					public void onClick(boolean value) {
						if (value) {
							for (Task task : checkedTasks) {
								task.event.status = EventStatus.REMOVED.getTypeId();
								ProviderHelper.saveTask(mActivity, task, false);
							}
							calendar.reloadData();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
				dialog.create();
				dialog.setMessage(mActivity.getString(R.string.tasks_delete_message));
				dialog.setPositiveButton(mActivity.getString(R.string.dlg_yes_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (Task task : checkedTasks) {
							task.event.status = EventStatus.REMOVED.getTypeId();
							ProviderHelper.saveTask(mActivity, task, false);
						}
						calendar.reloadData();
						mAdapter.notifyDataSetChanged();
					}
				});
				dialog.setNegativeButton(mActivity.getString(R.string.dlg_no_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
				dialog.show();
			}
		}
		else if (MainActivity.is_large_screen) {
			TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.dlg_no_items);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setPositiveButton(R.string.dlg_ok_btn);
			dialog.setDialogResult(new AlertDialogListener() {
				@Override
				public void onClick(boolean value) {
					
				}
			});
			dialog.show();
		}
	}
	private void moveEvent(Task newEvent) {
		// Moves the planned times onto the day of newEvent.date while keeping their hours and
		// minutes. Only day-of-month is compared, so an end on any other day moves the end exactly
		// one day later. For example, a plan from 22:00 on day 3 to 01:30 on day 4, with an
		// occurrence on day 10, gives 22:00 on day 10 and 01:30 on day 11.
		GregorianCalendar callToInsert = new GregorianCalendar();
		callToInsert.setTimeInMillis(newEvent.date);
		GregorianCalendar callStart = new GregorianCalendar();
		callStart.setTimeInMillis(newEvent.event.plannedStartDate);
		int startDay = callStart.get(Calendar.DAY_OF_MONTH);
		int startHour = callStart.get(Calendar.HOUR_OF_DAY);
		int startMinute = callStart.get(Calendar.MINUTE);
		callToInsert.set(Calendar.HOUR_OF_DAY, startHour);
		callToInsert.set(Calendar.MINUTE, startMinute);
		long newStartTimeToInsert = callToInsert.getTimeInMillis();
		// Resetting to midnight before the optional day increment leaves the end on the occurrence
		// day, or the next day, before the end hour and minute are set.
		callToInsert.set(Calendar.HOUR_OF_DAY, 0);
		callToInsert.set(Calendar.MINUTE, 0);
		// сейчас узнаем разницу в сутках между начальным и конечным тасками
		GregorianCalendar callEnd = new GregorianCalendar();
		callEnd.setTimeInMillis(newEvent.event.plannedEndDate);
		int oldDayEnd = callEnd.get(Calendar.DAY_OF_MONTH);
		int oldHourEnd = callEnd.get(Calendar.HOUR_OF_DAY);
		int oldMinuteEnd = callEnd.get(Calendar.MINUTE);
		if(startDay != oldDayEnd) {
			// значит в другой день кончился, добавляем день
			callToInsert.add(Calendar.DAY_OF_MONTH, 1);
		}
		callToInsert.set(Calendar.HOUR_OF_DAY, oldHourEnd);
		callToInsert.set(Calendar.MINUTE, oldMinuteEnd);
		newEvent.event.plannedStartDate = newStartTimeToInsert;
		newEvent.event.plannedEndDate = callToInsert.getTimeInMillis();
	}
	
	private void showCategoriesSelection(final Collection<? extends Object> markedEvents) {
		// The category keys are copied into an array so the adapter and the dismiss handler share
		// one order.
		final HashMap<Integer, Category> categories = ProviderHelper.getCategoriesMap(mActivity);
		Set<Integer> keys = categories.keySet();
		Object []keyso = keys.toArray();
		final Integer []categoryKeys = new Integer[keyso.length];
		for (int i=0;i<keyso.length;i++) categoryKeys[i] = (Integer)keyso[i];
		if (MainActivity.is_large_screen) {
			Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
	        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dlg.setContentView(R.layout.tablet_dialog_choice_list);
			TextView title = (TextView)dlg.findViewById(R.id.dialog_caption);
			title.setText(R.string.dlg_category);
			ListView lv = (ListView)dlg.findViewById(R.id.dialog_content_list);
			CategoriesAdapter adapter = new CategoriesAdapter(mActivity, dlg, categories, categoryKeys);
			lv.setAdapter(adapter);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissal is the only exit, including a touch outside. The first category
					// found checked is assigned; if none is checked, nothing is assigned but the
					// calendar still reloads.
					Category cat = null;
					for (int i=0;i<categoryKeys.length;i++) {
						if (categories.get(categoryKeys[i]).isChecked()) {
							cat = categories.get(categoryKeys[i]);
							break;
						}
					}
					if (cat != null) {
						assignCategoryToEvents(cat.id, markedEvents);
					}
					calendar.reloadData();
					mAdapter.notifyDataSetChanged();
				}
			});
			dlg.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			final AlertDialog alert = builder.create();
			LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.dialog_choice_list, null);
			alert.setView(dialogView);
			ListView lv = (ListView)dialogView.findViewById(R.id.dialog_categories_list);
			lv.setFadingEdgeLength(7);
			lv.setAdapter(new CategoriesAdapter(mActivity, alert, categories, categoryKeys));
			alert.setCanceledOnTouchOutside(true);
			alert.setTitle(mActivity.getString(R.string.dlg_category));
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Category cat = null;
					for (int i=0;i<categoryKeys.length;i++) {
						if (categories.get(categoryKeys[i]).isChecked()) {
							cat = categories.get(categoryKeys[i]);
							break;
						}
					}
					if (cat != null) {
						assignCategoryToEvents(cat.id, markedEvents);
					}
					calendar.reloadData();
					mAdapter.notifyDataSetChanged();
				}
			});
			alert.show();
		}
	}
	
	private void assignCategoryToEvents(int catId, Collection<? extends Object> markedEvents) {
		Iterator<? extends Object> it = markedEvents.iterator();
		while(it.hasNext()) {
			Task event = (Task)it.next();
			assignCategoryToEvent(event, catId);
		}
	}
	
	private void assignCategoryToEvent(Task event, int catId) {
		// Sets the id on both the category and the event head before saving; a save failure is
		// only printed.
		event.category.id = catId;
		event.eventHead.categoryId = catId;
		try {
			ProviderHelper.saveTask(mActivity, event, false);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	public void handleEditActionClick() {
		// Each call flips edit mode and redraws the list so the row check controls follow.
		FlurryAgent.logEvent("calendar_edit_mode");
		setIsEditMode(!isEditing);
		mAdapter.notifyDataSetChanged();
	}
	
	private boolean isSearch = false;	
	private void handleSearchButton(boolean flag){
		// Opens search when asked and it is closed (not during a rotation), or when asked, already
		// open and rebuilding after a rotation. Any other call closes it, so a normal second
		// request acts as a toggle. Closing clears the text, which runs the text watcher with an
		// empty string.
		if ((!isSearch && flag && !bAfterRotate) || (isSearch && flag && bAfterRotate)) {			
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
		if(mAdapter != null) {
			// Does nothing before the adapter exists.
			mAdapter.filterEvents(filter);
		}
	}
	
	public boolean isInListMode() {
		return mode == 1;
	}
	
	public boolean isInEditMode() {
		return isEditing;
	}
	
	public int getCurrentYear() {
		return calendar.getYear();
	}
	
	public int getCurrentMonth() {
		return calendar.getMonth();
	}
	
	public void saveCurrentDate(){
		Settings settings = Settings.getInstance(mActivity);
		// Stores the first day of the shown month at midnight, unless the stored date has the same
		// month index, in which case its day is kept. Only the month is compared, not the year. A
		// stored day 17 in the shown month keeps 17; otherwise the day becomes 1.
		int day = 1;
		if(settings.containsKey("current_date")){
			GregorianCalendar cal = (GregorianCalendar)settings.getObject("current_date");
			int month = cal.get(Calendar.MONTH);
			if (month == calendar.getMonth()){
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
		}
		settings.dict.put("current_date", new GregorianCalendar(calendar.getYear(), calendar.getMonth(), day, 0, 0));
		settings.save();
	}
	
	
}
