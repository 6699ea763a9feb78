/*
 * Draws a month calendar as a 6×7 grid of day cells over a stretched background image, and marks
 * each in-month day with up to six category colours taken from stored tasks. The shown month lives
 * in a MonthDisplayHelper. Every month change (setTimeInMillis, setYearAndMonth, nextMonth,
 * previousMonth) rebuilds the grid through initCells. initCells first calls initPlashkes, which
 * queries tasks for the 42-day window, fills the per-cell colour arrays and gives the tasks,
 * grouped by date key, to the TasksExpandableAdapter; it then lays out the Cell objects. onLayout
 * sizes cells from the background's bounds before building them. Trackball movement moves a focus
 * position and reports it through OnCellTouchListener.
 */
package com.jalreza.android.schedule.views.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.CalendarView;
import com.jalreza.android.schedule.views.TasksExpandableAdapter;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

public class CalendarWidget extends ImageView {

	private static final String TAG = "CalendarView";
	
	/**
	 * These sizes are static, so every instance shares them. initCalendarView loads them from
	 * dimension resources, and onLayout later replaces them with sizes taken from the drawable and
	 * zero margins.
	 */
	private static float CELL_WIDTH = 58;
	private static int CELL_HEIGH = 53;
	private static int CELL_MARGIN_TOP = 92;
	private static int CELL_MARGIN_LEFT = 39;
	private static float CELL_TEXT_SIZE;
	
	private int color = Color.BLACK;
	private int colorShadow = 0;
	private int colorDisabled = 0xff9e9e9e;
	private int colorDisabledShadow = 0;
	private int colorToday = Color.BLACK;
	private int colorTodayShadow = 0;

	
	private Paint mPaint = null; 
	
	MonthDisplayHelper mHelper;
	private Calendar mRightNow = null;
	private Cell mToday = null;
	private Cell[][] mCells = new Cell[6][7];
	private OnCellTouchListener mOnCellTouchListener = null;
	Drawable mDecoration = null; 
    Drawable mBackgroundNormal;
    Drawable mBackgroundFocused;
    Drawable mBackgroundPressed;
    Drawable mBackgroundToday;
    Drawable mBackgroundDisabled;
    /**
     * Indexed [row][column][slot]: slot 0 holds how many colours (0 to 6) are stored, and slots 1
     * to 6 hold the colours themselves.
     */
    private int plashkes[][][] ;
    /**
     * Month and year that plashkes was last computed for; -1 until the first computation.
     */
    private int plashkesMonth;
    private int plashkesYear;
    private TasksExpandableAdapter mAdapter;
    private ScrollView mScrollView;
    private Context context = null;
    /**
     * When true, initCells gives no cell the today background and colours.
     */
    private boolean isMultipleSelectMode;
    private boolean bLargeScreen;

    /**
     * Passed to every MonthDisplayHelper built here as the first column's weekday; 1 is
     * Calendar.SUNDAY.
     */
    private int weekStartDay = 1;


	public CalendarWidget(Context context) {
		this(context, null);
		this.context = context;
	}

	public CalendarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public CalendarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		Settings settings = Settings.getInstance(context);

        // The stored value is cast to Integer, so a value of any other type throws
        // ClassCastException.
        if (settings.containsKey("week_start_day")) {
            weekStartDay = (Integer) settings.dict.get("week_start_day");
        }

		// In the layout editor, MainActivity's static state and theme lookups are unavailable, so
		// the large-screen path uses fixed tablet drawables instead.
		if (isInEditMode()) {
			bLargeScreen = true;
		} else {
			bLargeScreen = MainActivity.is_large_screen;
		}
		
		if (bLargeScreen) {
			if (isInEditMode()) {
				mDecoration = context.getResources().getDrawable(R.drawable.tablet_4_bg_calendar_date_pressed);
				mBackgroundNormal = context.getResources().getDrawable(R.drawable.tablet_4_bg_calendar_date);
				mBackgroundDisabled = context.getResources().getDrawable(R.drawable.tablet_4_bg_calendar_date_disabled);
		        mBackgroundFocused = context.getResources().getDrawable(R.drawable.tablet_4_bg_calendar_date_active);
		        mBackgroundToday = context.getResources().getDrawable(R.drawable.tablet_4_bg_calendar_date_active);
			} else {
		        // The cast requires this view to be hosted by a MainActivity; the theme attribute
		        // is resolved to a drawable id first.
		        mDecoration = context.getResources().getDrawable(((MainActivity)context).getThemeAttribute(R.attr.bg_calendar_date_pressed));
		        mBackgroundNormal = context.getResources().getDrawable(((MainActivity)context).getThemeAttribute(R.attr.bg_calendar_date));
		        mBackgroundDisabled = context.getResources().getDrawable(((MainActivity)context).getThemeAttribute(R.attr.bg_calendar_date_disabled));
		        mBackgroundFocused = context.getResources().getDrawable(((MainActivity)context).getThemeAttribute(R.attr.bg_calendar_date_active));
		        mBackgroundToday = context.getResources().getDrawable(((MainActivity)context).getThemeAttribute(R.attr.bg_calendar_date_active));
			}
		} else {
	        mDecoration = context.getResources().getDrawable(R.drawable.calendar_cell_pressed);
	        mBackgroundNormal = context.getResources().getDrawable(R.drawable.calendar_cell_normal);
	        mBackgroundDisabled = context.getResources().getDrawable(R.drawable.calendar_cell_disabled);
	        mBackgroundFocused = context.getResources().getDrawable(R.drawable.calendar_field_rollover);
	        // mBackgroundPressed is assigned only on this small-screen path and stays null on
	        // large screens.
	        mBackgroundPressed = context.getResources().getDrawable(R.drawable.calendar_cell_pressed);
	        mBackgroundToday = context.getResources().getDrawable(R.drawable.calendar_cell_today);
		}

        isMultipleSelectMode=false;
		
        plashkesMonth=-1;
        plashkesYear=-1;

        // Must run before initCalendarView, whose layout pass ends in initPlashkes reading
        // populateMode.
        resetPopulateMode();
        
		// Creates mHelper, which getYear, getMonth and every cell build depend on, so it must come
		// before any month call.
		initCalendarView();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setScrollView(ScrollView scrollView){
	    mScrollView=scrollView;
	}
	
	public void setIsMultipleSelectMode(boolean isMultiple){
	    isMultipleSelectMode=isMultiple;
	}
	
	public void setAdapter(TasksExpandableAdapter adapter){
	    mAdapter=adapter;
	}
	
    /**
     * The mode is used once: the next initPlashkes or reloadData passes it to the adapter and then
     * resets it to 0.
     */
    public void setPopulateMode(int newPopulateMode) {
    	populateMode=newPopulateMode;
	}
    
    public void resetPopulateMode() {
    	setPopulateMode(0);
	}
    
    /**
     * checkedDays is read in grid order, one entry per in-month cell, so index 0 is day 1; it
     * needs at least as many entries as the month has days, and the cells must already be built.
     */
    public void setCheckedCells(boolean[] checkedDays){
        if (mCells==null) return;
        
        int dayCounter=0;
        
        for (int j = 0; j < 6; j++){
            for (int k=0; k< 7; k++){
                if (mHelper.isWithinCurrentMonth(j, k)){
                    mCells[j][k].setSelected(checkedDays[dayCounter]);
                    dayCounter++;
                }
            }
        }
    }
    
    /**
     * Always 31 slots; entries past the month's length stay false, so a 28-day February fills
     * indexes 0 to 27 and leaves 28 to 30 false.
     */
    public boolean[] getCheckedCells(){
        boolean[] res=new boolean[31];
        int dayCounter=0;
        
        if (mCells==null) return null;
        
        for (int j = 0; j < 6; j++){
            for (int k=0; k< 7; k++){
                if (mHelper.isWithinCurrentMonth(j, k )){
                    res[dayCounter]=mCells[j][k].isChecked();
                    dayCounter++;
                }
            }
        }
        return res;
    }
    
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		
		Resources resources = getResources();
		// The float dimension is cast to int, so a fractional cell width is cut off here; onLayout
		// later sets the exact fraction.
		CELL_WIDTH = (int)resources.getDimension(R.dimen.cell_width);
		CELL_HEIGH = (int)resources.getDimension(R.dimen.cell_heigh);
		CELL_MARGIN_TOP = (int)resources.getDimension(R.dimen.cell_margin_top);
		CELL_MARGIN_LEFT = (int)resources.getDimension(R.dimen.cell_margin_left);
		CELL_TEXT_SIZE = resources.getDimension(R.dimen.cell_text_size);
		
		if (bLargeScreen) {

			// The values below are read by position, so indexes 0 to 6 must match the order of
			// this array.
			TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] {
				R.attr.calendar_cell_disabled_color,
				R.attr.calendar_cell_disabled_shadow,
				R.attr.calendar_cell_color,
				R.attr.calendar_cell_shadow,				
				R.attr.calendar_cell_color,
				R.attr.calendar_cell_shadow,				
				R.attr.calendar_cell_font_size });
			
			colorDisabled = a.getColor(0, colorDisabled);
			colorDisabledShadow = a.getColor(1, colorDisabledShadow);
			color = a.getColor(2, color);
			colorShadow = a.getColor(3, colorShadow);
			colorToday = a.getColor(4, colorToday);
			colorTodayShadow = a.getColor(5, colorTodayShadow);
			// On large screens the theme's font size overrides the dimension resource.
			CELL_TEXT_SIZE = a.getDimension(6, CELL_TEXT_SIZE);
			
			a.recycle();
			
			// The paint is created only on large screens; on small screens the cells receive a
			// null paint.
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			// The font asset is not loaded in the layout editor.
			if (!isInEditMode())
				mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro_Regular.otf"));
			mPaint.setTextSize(CELL_TEXT_SIZE);
		} else {
	        colorDisabled = context.getResources().getColor(R.color.calendar_view_disabled_cell);
	        colorDisabledShadow = context.getResources().getColor(R.color.calendar_view_disabled_cell_shadow);
	        color = context.getResources().getColor(R.color.calendar_view_cell);
	        colorShadow = context.getResources().getColor(R.color.calendar_view_cell_shadow);
		}

		// FIT_XY stretches the image over the whole view, and onLayout divides the drawable's
		// bounds into the grid.
		setImageResource(R.drawable.calendar_background);
		setScaleType(ScaleType.FIT_XY);
		
	    // The grid starts at the month of the current time.
	    mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), weekStartDay);
	    
	}

	/**
	 * Builds "day name year" from MonthConstants' month name, such as "5 " plus the name for month
	 * index 2 plus " " and the year. This is the same shape as the date keys built in
	 * initPlashkes.
	 */
	public String formatDateString(
			   			  Context context, 
			   			  int day,
			              int month,
			              int year)
    {
        String dateFormat;

        dateFormat = MonthConstants.getMonthName(context, month);
        return (String.format("%d %s %d",
                              day, dateFormat, year));
	}
	
    /**
     * Adapter display mode for the next data load; 0 after each reset.
     */
    private int populateMode;
	/**
	 * Collects the tasks in the 42 days the grid shows. It gives each in-month cell one colour per
	 * distinct task category, and sends the tasks grouped by "day month-name year" keys to the
	 * adapter.
	 */
	private void initPlashkes(CalendarDay days[][], boolean bInvalidate) {
		plashkes = new int[6][7][7];
		long startMillis = System.currentTimeMillis();
		
		int y = getYear();
		int m = getMonth();
		int d = days[0][0].day;
		// A first cell outside the shown month belongs to the previous month, and January rolls
		// back to December of the previous year. Example: if March is shown and the grid opens
		// with 26, the window runs from 26 February 00:00 to 9 April 00:00 in a non-leap year.
		if (!days[0][0].thisMonth) {//previous month
			if (--m<0) {
				m=11;
				y--;
			}
		}
	    // Category colours are looked up by id; ids missing from this map get defColor.
	    HashMap<Integer, Category> categories =  ProviderHelper.getCategoriesMap(context);
	    int defColor = Constants.CALENDARS_CATEGORY_COLOR;
			
		GregorianCalendar startDate = new GregorianCalendar(y, m, d, 0, 0);
		GregorianCalendar endDate = new GregorianCalendar(y, m, d, 0, 0);
		
		long start = startDate.getTimeInMillis();
		endDate.add(Calendar.DATE, 42);
		long end = endDate.getTimeInMillis();

		Vector<String> filteredTaskDates = new Vector<String>();

		HashMap<String, ArrayList<Task>> filteredTasks = new HashMap<String, ArrayList<Task>>();

    	ArrayList<Task> tasks = ProviderHelper.readTasks(context, ProviderHelper.getCursorForEventsWithFullInfo(context, 0, start, end));
    	
    	int monthNow=getMonth();
		int yearNow=getYear();
		
    	// With the day number prepended, this gives keys such as "7" + " <month name> <year>",
    	// which matches the format of formatDateString.
    	String currMonth=String.format(" %s %d", MonthConstants.getMonthName(context, monthNow), yearNow);

		GregorianCalendar dCalendar=new GregorianCalendar();
    	
		// Cells are visited in grid order and every task is checked against each cell, so the cost
		// is 42 times the task count. The date list therefore fills in ascending day order.
		for (int i=0; i<42; i++){
			// Reset per cell so that each category adds at most one colour to that cell.
			Vector<Integer> catIDs=new Vector<Integer>();
			
    		for (Task t:tasks){
    			
    			// The task time is read in the device's default time zone.
    			dCalendar.setTimeInMillis(t.date);
    			
    			String compareDate=currMonth;
    			CalendarDay cd=days[(i/7)][(i % 7)];
    			d=cd.day;
    			
    			//skip cells that don't belong to the current month
    			if (!cd.thisMonth) continue;
    			//skip tasks whose month or day don't match the cell
    			if ((monthNow!=dCalendar.get(Calendar.MONTH)) || (d!=dCalendar.get(Calendar.DAY_OF_MONTH))) continue;
    			
				// Vector.contains is linear, but it keeps each date key once, in first-seen order.
				if (!filteredTaskDates.contains(d+compareDate)){
					filteredTaskDates.add(d+compareDate);
				}
				
				if (filteredTasks.containsKey(d+compareDate)){
					ArrayList<Task> oldValues = filteredTasks.get(d+compareDate);
					oldValues.add(t);
				}else{
				    ArrayList<Task> newValues = new ArrayList<Task>();
				    newValues.add(t);
				    filteredTasks.put(d+compareDate, newValues);
				}
				
				if (!catIDs.contains(t.category.id)){
				    catIDs.add(t.category.id);
				    
				    int[] plashkeLine=plashkes[(i/7)][(i % 7)];
				    // At most six colours fit in slots 1 to 6, and later categories are dropped.
				    // Example: two categories give [2, c1, c2, 0, 0, 0, 0].
				    if (plashkeLine[0]<6){
				        plashkeLine[0]++;
				        // Color.parseColor throws IllegalArgumentException on a colour string it
				        // cannot parse.
				        plashkeLine[plashkeLine[0]]=categories.containsKey(t.category.id) ? Color.parseColor(categories.get(t.category.id).color) : defColor;
				    }
				}
    		}
			
		}
		
        // The populate mode is used and reset only when an adapter is attached.
        if (mAdapter!=null){ 
    	    mAdapter.setData(filteredTaskDates, filteredTasks, populateMode, bLargeScreen);
            mAdapter.setDataToFilter(filteredTaskDates, filteredTasks);
            // With bInvalidate false, the adapter is not notified, and the caller must refresh it
            // later.
            if (bInvalidate){
            	mAdapter.notifyDataSetChanged();
            }
            resetPopulateMode();
        }        
		
  	  	long time = System.currentTimeMillis() - startMillis;
  	  	System.out.println("TIME for plashkes: " + time);
	}
	
	private void initCells() {
		initCells(true);
	}
	
	/**
	 * Builds the day table from the helper, refreshes the stripe data, then creates a Cell for
	 * each of the 42 positions with pixel bounds.
	 */
	private void initCells(boolean bInvalidate) {
		CalendarDay days[][] = new CalendarDay[6][7];
		
		for (int j = 0; j < days.length; j++) {
			int dm[] = mHelper.getDigitsForRow(j);
			for (int i = 0; i < dm.length; i++) {
				if (mHelper.isWithinCurrentMonth(j, i)) {
					days[j][i] = new CalendarDay(dm[i], true);
				} else {
					days[j][i] = new CalendarDay(dm[i]);
				}
			}
		}
		
		if (isInEditMode()) {
			plashkes = new int[6][7][7];
		} else {
		    if (CalendarView.bAfterRotate){
		        if (plashkes!=null){
		            plashkesMonth=getMonth();
		            plashkesYear=getYear();
		        }
		    }
		    
			initPlashkes(days, bInvalidate);
			
			// Records which month the stripe arrays now describe.
			plashkesMonth=getMonth();
            plashkesYear=getYear();
		}
		
		Calendar start = Calendar.getInstance();
		int day = 0;
        mToday = null;
        
        // day stays 0 unless the shown month is the current month; grid digits start at 1, so no
        // cell then gets the today highlight.
        if (mHelper.getYear() == start.get(Calendar.YEAR) && mHelper.getMonth() == start.get(Calendar.MONTH))
            day = start.get(Calendar.DATE);
        
		// A single moving rectangle walks the grid; each cell gets its own copy, so later offsets
		// do not move cells already built.
		Rect Bound = new Rect(CELL_MARGIN_LEFT,
							  CELL_MARGIN_TOP,
							  (int)CELL_WIDTH + CELL_MARGIN_LEFT,
							  CELL_HEIGH + CELL_MARGIN_TOP);
		
		int BASE_WIDTH = (int)CELL_WIDTH;
		int cellWidthes[] = new int[] {BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, 
										BASE_WIDTH, BASE_WIDTH, BASE_WIDTH};
		
		// spread the fractional part of the cell width over the columns
		float dX = CELL_WIDTH - BASE_WIDTH;
		float dXHandled = 0;
		
		// Example: CELL_WIDTH 58.4 gives base 58 and dX 0.4. The running sums are 0.4, 0.8 and
		// 1.2, so column 2 becomes 59 and the sum drops to 0.2; the sums 0.6 and 1.0 (not over 1)
		// add nothing; 1.4 widens column 5. The widths are 58,58,59,58,58,59,58, which total 408.
		for (int i = 0; i < 7; i++) {
			dXHandled += dX;
			if (dXHandled > 1) {
				cellWidthes[i] += 1;
				dXHandled -= 1;
			}
		}
		
		for (int j = 0; j < mCells.length; j++) {
			for (int i = 0; i < mCells[j].length; i++) {
				int cellWidth = cellWidthes[i];
				Bound.right = Bound.left + cellWidth;
				
				if (days[j][i].thisMonth) {
		            if (i==0 || i==6){
                        mCells[j][i] = new BlackCell(mPaint, days[j][i].day, 
                                          new Rect(Bound), 
                                          CELL_TEXT_SIZE, 
                                             mBackgroundNormal, 
                                             mDecoration,
                                             plashkes[j][i]);

                    }else{
		                mCells[j][i] = new BlackCell(mPaint, days[j][i].day, 
		                                  new Rect(Bound), 
		                                  CELL_TEXT_SIZE, 
		                                 mBackgroundNormal, 
		                                 mDecoration,
		                                 plashkes[j][i]);
                    }
		            mCells[j][i].setColors(color		,colorShadow		);
				} else {
				    if (bLargeScreen) {
						mCells[j][i] = new GrayCell(mPaint, days[j][i].day, 
								  new Rect(Bound), 
								  CELL_TEXT_SIZE, 
								 mBackgroundDisabled, 
								 mDecoration,
								 plashkes[j][i]);
						mCells[j][i].setColors(colorDisabled, colorDisabledShadow);
				    } else {
						mCells[j][i] = new GrayCell(mPaint, days[j][i].day, 
								  new Rect(Bound), 
								  CELL_TEXT_SIZE, 
								 mBackgroundDisabled, 
								 mDecoration,
								 plashkes[j][i]);
						mCells[j][i].setColors(colorDisabled, colorDisabledShadow);
				    }
				}
				
				// Moves right by this column's own width so that the columns touch without gaps.
				Bound.offset(cellWidth, 0);
				
				if (!isMultipleSelectMode){ 
				    if (days[j][i].day == day && days[j][i].thisMonth) {
	                    mToday = mCells[j][i];
	                    mToday.setBackground(mBackgroundToday);
	                    mToday.setColors(colorToday, colorTodayShadow);
	        			// The pressed decoration is placed over today's cell.
	        			mDecoration.setBounds(mToday.getBound());
	
	        			if (bLargeScreen) {
			        		// On large screens, today's text is forced to opaque white.
			        		mToday.setColor(0xFFFFFFFF);
	        			}
	                }
				}
			}

			// Next row: down one cell height, with left and right reset to the first column.
			Bound.offset(0, CELL_HEIGH);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = (int)CELL_WIDTH + CELL_MARGIN_LEFT;
		}
		
	}
	
	@Override
	public void onLayout(boolean changed,
						 int l,
						 int t,
						 int r,
						 int b) {
					
		// With FIT_XY, the drawable is stretched to the view, so its bounds give the area the grid
		// fills. The width stays fractional, but the height is cut to whole pixels: 410×320 gives
		// 58.57 and 53.
		Rect DrawableRect = getDrawable().getBounds();
		CELL_WIDTH = DrawableRect.width() / 7.f;
		CELL_HEIGH = DrawableRect.height() / 6;
		CELL_MARGIN_TOP = 0;
		CELL_MARGIN_LEFT = 0;
		
		// After a rotation, the existing cells are kept and are not rebuilt here.
		if (!CalendarView.bAfterRotate) {
			initCells();
		}

		super.onLayout(changed, l, t, r, b);
    }  	
	
	/**
	 * Returns the live array itself, so the caller's changes show up in the cells that share its
	 * rows.
	 */
	public int[][][] getPlashkes() {
		return plashkes;
	}
	
	public void setPlashkes(int[][][] plashkes) {
		this.plashkes = plashkes;
	}
	
	/**
	 * Only this method and construction set mRightNow, so getDate does not follow nextMonth,
	 * previousMonth or setYearAndMonth.
	 */
	public void setTimeInMillis(long milliseconds) {
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH), weekStartDay);
		initCells();
		invalidate();
		
	}

    public void setYearAndMonth(int year, int month) {
    	setYearAndMonth(year, month, true);
    }
    
	/**
	 * With false, only the helper changes and the cells keep showing the old month until initCells
	 * runs again.
	 */
	public void setYearAndMonth(int year, int month, boolean initCellsAndInvalidate) {
		mHelper = new MonthDisplayHelper(year, month, weekStartDay);
		
		if (initCellsAndInvalidate) {
			initCells();
			invalidate();
		}
	}

	public int getYear() {
		return mHelper.getYear();
	}
	
	public int getMonth() {
		return mHelper.getMonth();
	}
	
	/**
	 * Clears trackball focus, so the next move starts again at the top-left cell.
	 */
	public void nextMonth(boolean bInvalidate) {
		pos[0]=-1;
        pos[1]=-1;
        mHelper.nextMonth();
		initCells(bInvalidate);
		if (bInvalidate) {
		    invalidate();
		}
	}

	public void previousMonth(boolean bInvalidate) {
	    pos[0]=-1;
        pos[1]=-1;
	    mHelper.previousMonth();
		initCells(bInvalidate);
		if (bInvalidate) {
		    invalidate();
		}
	}
	
	public void nextMonth() {
		nextMonth(true);
	}

	public void previousMonth() {
		previousMonth(true);
	}

	public Calendar getDate() {
		return mRightNow;
	}
	
	/**
	 * x and y are in view coordinates; every cell whose hitTest passes is reported through
	 * onTouch.
	 */
	public void goToDayTask(int x, int y) {
		if (mOnCellTouchListener != null) {
			for (Cell[] cellL : mCells) {
				for (Cell cell : cellL) {
					if (cell.hitTest(x, y)) {
						mOnCellTouchListener.onTouch(cell);
					}
				}
			}
		}
	}
	
	
	/**
	 * pos[0] is the column and pos[1] is the row; -1 means no cell has trackball focus.
	 */
	private int[] pos = new int[]{-1, -1};
	/**
	 * Trackball motion adds up here until it reaches half a unit on either axis.
	 */
	private float deltaX = 0;
	private float deltaY = 0;
	@Override 
	public boolean onTrackballEvent(MotionEvent event) {
		if (mOnCellTouchListener == null)
    		return true;
		
		String info = "";

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			float x = event.getX();
			float y = event.getY();
			deltaX += x;
			deltaY += y;
			if (Math.abs(deltaX) < 0.5 && Math.abs(deltaY) < 0.5)
				return true;

			deltaX = 0;
			deltaY = 0;

			int sizex = 6;
			int sizey = mCells.length - 1;
			
			if (pos[0] == -1) {
				pos[0] = 0;
				pos[1] = 0;
			} else {
				// Horizontal motion wins: each event moves one step along one axis only.
				if (x != 0)
					pos[0] += x>0?1:-1;
				else
					pos[1] += y>0?1:-1;
			}

			// Moving left past column 0 wraps to column 6 of the row above, except on row 0, where
			// the position is clamped. Moving right past column 6 wraps to column 0 of the next
			// row, except on the last row. Example: (-1, 2) becomes (6, 1).
			if (pos[0] < 0 && pos[1] > 0) {
				pos[0] = sizex;
				pos[1]--;
			} else if (pos[0] < 0) {
				pos[0] = 0;
			} else if (pos[0] > sizex && pos[1] < sizey) {
				pos[0] = 0;
				pos[1]++;
			} else if (pos[0] > sizex) {
				pos[0] = sizex;
			}
			
			// Moving above the top row clamps the position, passes focus to the view above and
			// returns false so the event is not consumed.
			if (pos[1] < 0) {
				pos[1] = 0;
				this.requestFocus(FOCUS_UP);
				return false;
			}
			if (pos[1] > sizey) {
				pos[1] = sizey;
			}
			
			info="pos[0]="+pos[0]+" pos[1]="+pos[1];
			
			mOnCellTouchListener.onFocus(mCells[pos[1]][pos[0]]);
			// Scrolls so the focused row's top edge is at the top of the scroll view; row 3 with a
			// height of 53 scrolls to 159.
			int fy = CELL_HEIGH * pos[1];
			
			if (this.mScrollView != null) {
				mScrollView.smoothScrollTo(0, fy);
			}

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			info = "ACTION_DOWN";
			// no cell is focused until the trackball has moved
			if (pos[0] != -1) {
				// The press goes to the cell that has focus; before any move, pos[0] is -1 and
				// nothing is sent.
				mOnCellTouchListener.onTouch(mCells[pos[1]][pos[0]]);
			}

		}

		Log.i("onTrackballEvent", info);

		return true;
	}
	
	public void setOnCellTouchListener(OnCellTouchListener p) {
		mOnCellTouchListener = p;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Cell[] cellL : mCells) {
			for (Cell cell : cellL) {
				cell.draw(canvas);
			}
		}
		if (!bLargeScreen) {
			drawGrid(canvas);
		}
	}
	
	/**
	 * Draws 5 horizontal lines under rows 0 to 4 and 6 vertical lines on the right of columns 0 to
	 * 5, so the outer border is not drawn.
	 */
	private void drawGrid(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		
		Path p = new Path();
		
		for (int i = 0; i < 5; i++) {
			addHorizontalLine(mCells[i][0], mCells[i][6], p);
		}
		for (int i = 0; i < 6; i++) {
			addVerticalLine(mCells[0][i], mCells[5][i], p);
		}
		
		canvas.drawPath(p, paint);
	}
	
	private void addHorizontalLine(Cell a, Cell b, Path p) {
		Rect boundsA = a.getBound();
		Rect boundsB = b.getBound();
		p.moveTo(boundsA.left, boundsA.bottom);
		p.lineTo(boundsB.right, boundsB.bottom);
	}
	
	private void addVerticalLine(Cell a, Cell b, Path p) {
		Rect boundsA = a.getBound();
		Rect boundsB = b.getBound();
		p.moveTo(boundsA.right, boundsA.top);
		// Runs from the top of the row-0 cell's right edge to the bottom of the row-5 cell,
		// spanning the full height of the grid.
		p.lineTo(boundsB.right, boundsB.bottom);
	}
	
	/**
	 * onFocus is called on trackball moves; onTouch is called on trackball presses and from
	 * goToDayTask.
	 */
	public interface OnCellTouchListener {
		/*
		 * call when a cell focused
		 */
		public void onFocus(Cell cell);
		/*
		 * call when a cell touched. 
		 */
		public void onTouch(Cell cell);
	}
	
	public class BlackCell extends Cell {
		/**
		 * Every cell here gets mBackgroundFocused as its focused background and false as its final
		 * argument.
		 */
		public BlackCell (Paint p, int d, Rect b, float s, Drawable back, Drawable decoration, int[] plashkes) {
			super(p, d, b, s, back, decoration, mBackgroundFocused, plashkes, false);
		}
	}
	
	public class GrayCell extends Cell {
		public GrayCell (Paint p, int d, Rect b, float s, Drawable back, Drawable decoration, int[] plashkes) {
			super(p, d, b, s, back, decoration, mBackgroundFocused, plashkes, false);
			mPaint.setColor(0xff9e9e9e);
		}
	}
	
	public void setToday(Cell cell) {
		mToday = cell;
		
		// mBackgroundToday is a single shared drawable, so its bounds follow whichever cell was
		// set last.
		mBackgroundToday.setBounds(mToday.getBound());
		mToday.setBackground(mBackgroundToday);
	}
	
	public void selectCell(Cell cell){
	    if (bLargeScreen) {
	    	// Both screen sizes toggle the selection the same way.
	    	cell.toggleSelected();
		} else {
			cell.toggleSelected();
		}
	}
		
	/////////////////////////////////////////////////////////////////////////
	// Day number of a grid cell and whether it belongs to the shown month
	class CalendarDay {
		public int day;
		public boolean thisMonth;

		public CalendarDay(int d, boolean b) {
			day = d;
			thisMonth = b;
		}
		
		public CalendarDay(int d) {
			this(d, false);
		}
	}


	/**
	 * Rebuilds the task grouping for the shown grid without colour stripes, then calls initCells,
	 * which queries again and rebuilds both. Without an adapter, nothing is refreshed.
	 */
	public void reloadData() {
		
		CalendarDay days[][] = new CalendarDay[6][7];
		
		for (int j = 0; j < days.length; j++) {
			int dm[] = mHelper.getDigitsForRow(j);
			for (int i = 0; i < dm.length; i++) {
				if (mHelper.isWithinCurrentMonth(j, i)) {
					days[j][i] = new CalendarDay(dm[i], true);
				} else {
					days[j][i] = new CalendarDay(dm[i]);
				}
			}
		}
		
		int y = getYear();
		int m = getMonth();
		int d = days[0][0].day;
		// The same previous-month rollback as in initPlashkes, so both methods query the same
		// 42-day window.
		if (!days[0][0].thisMonth) {//previous month
			if (--m<0) {
				m=11;
				y--;
			}
		}
		
		GregorianCalendar startDate = new GregorianCalendar(y, m, d, 0, 0);
		GregorianCalendar endDate = new GregorianCalendar(y, m, d, 0, 0);
		
		Date start = startDate.getTime();
		endDate.add(Calendar.DATE, 42);
		Date end = endDate.getTime();

		Vector<String> filteredTaskDates = new Vector<String>();

		HashMap<String, ArrayList<Task>> filteredTasks = new HashMap<String, ArrayList<Task>>();

    	ArrayList<Task> tasks = ProviderHelper.readTasks(context, ProviderHelper.getCursorForEventsWithFullInfo(context, 0, start.getTime(), end.getTime()));

    	int monthNow=getMonth();
		int yearNow=getYear();
		
    	String currMonth=String.format(" %s %d", MonthConstants.getMonthName(context, monthNow), yearNow);

		GregorianCalendar dCalendar=new GregorianCalendar();
    	
		for (int i=0; i<42; i++){
			
    		for (Task t:tasks){
    			
    			dCalendar.setTimeInMillis(t.date);
    			
    			String compareDate=currMonth;
    			CalendarDay cd=days[(i/7)][(i % 7)];
    			d=cd.day;
    			
    			//skip cells that don't belong to the current month
    			if (!cd.thisMonth) continue;
    			//skip tasks whose month or day don't match the cell
    			if ((monthNow!=dCalendar.get(Calendar.MONTH)) || (d!=dCalendar.get(Calendar.DAY_OF_MONTH))) continue;
    			
				if (!filteredTaskDates.contains(d+compareDate)){
					filteredTaskDates.add(d+compareDate);
				}
				
				if (filteredTasks.containsKey(d+compareDate)){
					ArrayList<Task> oldValues = filteredTasks.get(d+compareDate);
					oldValues.add(t);
				}else{
				    ArrayList<Task> newValues = new ArrayList<Task>();
				    newValues.add(t);
				    filteredTasks.put(d+compareDate, newValues);
				}
    		}
			
		}
		
        if (mAdapter!=null){
   	    	mAdapter.setData(filteredTaskDates, filteredTasks, populateMode, bLargeScreen);
            mAdapter.setDataToFilter(filteredTaskDates, filteredTasks);
            // The mode is reset before initCells, so the second setData, inside initPlashkes, uses
            // mode 0.
            resetPopulateMode();
            initCells();
			invalidate();
        }
	}
}
