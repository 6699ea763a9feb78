/*
 * Shows how much time tasks took per category as a pie or bar chart with a category list, for a
 * day, week, month or custom range chosen by the coverage setting. The constructor and
 * updateLayout inflate the layout and call setupViews, then setMode runs setModePartData, which
 * loads tasks through getEventsDataForChart, drops zero-length ones, merges rows of one category
 * and builds parallel color, name and percent lists, and setModePartView, which fills adapters and
 * the chart image from those lists. On large screens setActualChartsDiagram draws a second,
 * actual-only chart, and the list rows compare planned with actual time. Swipes change
 * currentPosition, an offset in periods from the anchor date in calendar, and reload data and
 * views; chart mode, coverage and custom dates persist in Settings.
 */
package com.jalreza.android.schedule.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.charts.ChartBarItem;
import com.jalreza.android.schedule.charts.ChartsBarListAdapter;
import com.jalreza.android.schedule.charts.ChartsTabletBarListAdapter;
import com.jalreza.android.schedule.charts.ChartsWidget;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.DateRangeDialog;
import com.jalreza.android.schedule.helpers.ListViewInScrollViewUtility;
import com.jalreza.android.schedule.helpers.TabletDateRangeDialog;
import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Category;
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
import java.util.Iterator;

/**
 * Class of view with pie and bar charts
 */
public class ChartsView extends MiddleViewTemplate {

	/**
	 * Anchor date of the shown period; the period is this date moved by currentPosition days,
	 * weeks or months depending on coverage. It becomes today on go-to-today, and saveCurrentDate
	 * writes it to settings so the constructor can read it back.
	 */
	private Calendar calendar;
	
	/**
	 * Tasks of the current mode after merging, one row per category; eventsColors, eventsNames and
	 * eventsPercents are built from it index by index, so the list adapter reads all four by the
	 * same position.
	 */
	private ArrayList<Task> events = new ArrayList<Task>();
	/**
	 * Actual-only rows built by setActualChartsDiagram on tablets; setModePartView shows the
	 * no-data panel only when both this and events are empty, and sums it for the actual total
	 * label.
	 */
	private ArrayList<Task> actEvents = new ArrayList<Task>();
	/**
	 * Planned tasks from the last mode 0 load. It is the same list object that
	 * getEventsDataForChart returns, so the category merging in setModePartData changes it too;
	 * getListForTablet copies it and the tablet row adapter reads planned percents from it.
	 */
	private ArrayList<Task> planEvents = new ArrayList<Task>();
	private ArrayList<Integer> eventsColors = new ArrayList<Integer>();
	private ArrayList<String> eventsNames = new ArrayList<String>();
	private ArrayList<Integer> eventsPercents = new ArrayList<Integer>();  
	private LayoutInflater inflater;
	int yScrollPos = 0; 	
	private ListView lvEvents;
	private View mainContent;
	private LinearLayout linearLayoutAnimContent;
	private HashMap<Integer, Category> categories;
	/**
	 * Offset in periods from calendar: a left swipe adds 1, a right swipe subtracts 1, and
	 * go-to-today resets it to 0. It is also saved and restored with the view state.
	 */
	private Integer currentPosition = 0;
	/**
	 * Phone date label written by getEventsDataForChart; tabletDateText below is the shorter
	 * top-panel form written by the same method.
	 */
	String dateText = "";
	String tabletDateText = "";
	private LinearLayout chartsLayout;
	private LinearLayout chartsLayoutActualTab;
	private TextView tvDate;
	Interpolator decelerate = new DecelerateInterpolator();
    Interpolator accelerate = new AccelerateInterpolator();    
    /**
     * Values stored under the charts_mode setting; 0 draws the pie and 1 the bar list.
     */
    private final int CHART_MODE_PIE = 0;
    private final int CHART_MODE_BAR = 1;
    private int chartsMode = CHART_MODE_PIE;  
    /**
     * Chart size in pixels handed to ChartsWidget; setChartScale recomputes it from the screen
     * before each chart is built.
     */
    private int charts_size = 360;
    /**
     * Shapes for ChartsWidget: seven fixed shapes followed by one arc per category. It is set to
     * null when there are no percents to draw.
     */
    private ShapeDrawable[] mDrawables;
    private ListView lvDiagramm = null;
    private ChartsWidget cwChart;
    /**
     * Coverage from the charts_coverage setting: 0 day, 1 week, 2 month, 3 custom range read from
     * the stored start and end dates.
     */
    private int settingChartsCoverage;
    private ChartsBarListAdapter chartsBarAdapter;
    private ChartsTabletBarListAdapter chartsTabletBarAdapter;
    private ArrayList<Task> allEvents;
    private LinearLayout llNoData;
    private LinearLayout llContent;
    private TextView tvPlannedTotal;
    private TextView tvActualTotal;
    /**
     * Filled by saveCurrentDate from calendar and copied into the saved state under the task keys.
     */
    private Integer dayToSave = null;
    private Integer monthToSave = null;
    private Integer yearToSave = null;
    /**
     * Category of the last tapped list row, passed on in the saved state; it stays -1 until a row
     * is tapped.
     */
    private int categoryListId = -1;
    
    /**
     * Corner radii as x and y pairs starting at the top-left corner, so only the two top corners
     * round by 12.
     */
    private float[] outerR = new float[] { 12, 12, 12, 12, 0, 0, 0, 0 };
    /**
     * Thickness of the frame cut out of the rounded rectangles that take an inset, 6 on each side.
     */
    private RectF   inset = new RectF(6, 6, 6, 6);
    /**
     * Corner radii of the inner cut-out, in the same x and y pair order as outerR.
     */
    private float[] innerR = new float[] { 12, 12, 0, 0, 12, 12, 0, 0 };
    /**
     * Diamond path on a 100 by 100 grid; PathShape scales it to the drawable's bounds.
     */
    private Path path = new Path();
    
    {
        // Points run through the middle of the top, left, bottom and right sides of the grid.
        path.moveTo(50, 0);
        path.lineTo(0, 50);
        path.lineTo(50, 100);
        path.lineTo(100, 50);
        path.close();
    }
    private View.OnTouchListener gestureListener;

    /**
     * Builds the screen in a fixed order: the layout is added to the middle container first
     * because setupViews looks up its views through the activity. A saved state wins over the date
     * in settings; missing charts_mode and charts_coverage keys get their defaults written back so
     * later reads find them. On tablets the top panel and the actual chart are prepared before the
     * first setMode.
     */
    public ChartsView(MainActivity mActivity, HashMap<String, Object> savedState) {
        super(mActivity, 2, 0);
        LinearLayout layoutMiddle = mActivity.getLayoutMiddle();
        layoutMiddle.removeAllViews();
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainContent = inflater.inflate(
                MainActivity.getLayoutID(R.layout.charts, R.layout.tablet_charts), null);
        layoutMiddle.addView(mainContent, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
        // The same screen and mode values given to the base constructor; restoreState may
        // overwrite them just below.
        screen = 2;
        mode = 0;
        // get categories
        categories = ProviderHelper.getCategoriesMap(mActivity);
        Settings settings = Settings.getInstance(mActivity);
        // Restore saved state if exists
        if (savedState != null) {
            restoreState(savedState);
        } else {
            // A date written by saveCurrentDate becomes the anchor; the stored object is cast back
            // to GregorianCalendar.
            if(settings.containsKey("current_date")) {
            calendar = (GregorianCalendar) settings.getObject("current_date");
            } else if(settings.containsKey("current_date")) { 
                calendar = (GregorianCalendar) settings.getObject("current_date");
            } else {
                //Default value: The current date
                calendar = Calendar.getInstance();
            }
        }        
        // The setting is cast to Integer, so it must hold one of the two chart mode values.
        if (settings.containsKey("charts_mode")) {
            chartsMode = (Integer) settings.dict.get("charts_mode");       
        } else {
            //Default value: Pie Chart mode
            chartsMode = CHART_MODE_PIE;
            settings.dict.put("charts_mode", chartsMode);
            settings.save();
        }
        

        if (settings.containsKey("charts_coverage")) {
            settingChartsCoverage = (Integer) settings.dict.get("charts_coverage");       
        } else {
            settingChartsCoverage = 0;       //Default value
            settings.dict.put("charts_coverage", 0);
            settings.save();
        }
        // Runs after inflation because every view it looks up must already be attached.
        setupViews();
        if (MainActivity.is_large_screen) {
            layoutTopPanel();
            setupTopPanel();
            // Built before setMode because setModePartView reads actEvents for the no-data check
            // and the actual total.
            setActualChartsDiagram();
        }

        // Uses the mode field, which may have come from the saved state.
        setMode(mode);
    }

    /**
     * Update UI after some changes
     */
    public void updateLayout() {
        // Rebuilds the content from scratch: a fresh layout is inflated, so setupViews looks up
        // every view again and the old adapters and chart images are dropped. Only on phones is
        // the coverage re-read from settings; tablets keep the field value set by the filter
        // listener. The tablet actual chart is rebuilt before setMode for the same reason as in
        // the constructor.
        Settings settings = Settings.getInstance(mActivity);
        if (!MainActivity.is_large_screen) {
            if (settings.containsKey("charts_coverage")) {
                settingChartsCoverage = (Integer) settings.dict
                        .get("charts_coverage");
            } else {
                settingChartsCoverage = 0; // Default value
                settings.dict.put("charts_coverage", 0);
                settings.save();
            }
        }
        LinearLayout layoutMiddle = mActivity.getLayoutMiddle();
        // Clearing first leaves only the newly inflated content in the middle container.
        layoutMiddle.removeAllViews();
        mainContent = inflater.inflate(MainActivity.getLayoutID(
                R.layout.charts, R.layout.tablet_charts), null);
        layoutMiddle.addView(mainContent, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        setupViews();
        if (MainActivity.is_large_screen) {
            setActualChartsDiagram();
        }
        setMode(mode);
    }

    /**
     * Setup views
     */
    private void setupViews() {
        // Looks up the inflated views through the activity and wires the list click and swipe
        // handling. Drawing and animation caches are enabled on the container that the swipe slide
        // animations move.
        linearLayoutAnimContent = (LinearLayout) 
                mActivity.findViewById(R.id.linearLayoutAnimContent);
        linearLayoutAnimContent.setDrawingCacheEnabled(true);
        linearLayoutAnimContent.setAnimationCacheEnabled(true);
        tvDate = (TextView) mActivity.findViewById(R.id.tvChartsTopDate);
        chartsLayout = (LinearLayout) mActivity.findViewById(R.id.chartsLayout);
        if (MainActivity.is_large_screen) {
            llNoData = (LinearLayout) mActivity.findViewById(R.id.llChartsNoData);
            llContent = (LinearLayout) mActivity.findViewById(R.id.llChartsContent);
            tvPlannedTotal = (TextView) mActivity.findViewById(R.id.tvPlannedTotalTime);
            tvActualTotal = (TextView) mActivity.findViewById(R.id.tvActualTotalTime);
            // On tablets the planned pie goes into its own layout, replacing the container looked
            // up a few lines above.
            chartsLayout = (LinearLayout) mActivity.findViewById(R.id.chartsLayoutPlanned);
            chartsLayoutActualTab = (LinearLayout) mActivity.findViewById(R.id.chartsLayoutActual);
        }
        lvEvents = (ListView) mActivity.findViewById(R.id.lvEvents);
        lvEvents.setClickable(true);
        // Items are Task rows from whichever adapter the list holds, so the tapped category comes
        // from the merged row.
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                        int paramInt, long paramLong) {
                    // A category's row opens the list of its tasks.
                    categoryListId = ((Task) paramAdapterView.getItemAtPosition(paramInt)).category.id;
                    showCategoryListScreen();
                }
        });
        
        // Bar list: a transparent background and cache color hint let the layout behind show
        // through while scrolling.
        lvDiagramm = (ListView) mActivity.findViewById(R.id.listBarDiagram);
        lvDiagramm.setBackgroundColor(Color.TRANSPARENT);
        lvDiagramm.setCacheColorHint(Color.TRANSPARENT);
        // Registered again on every rebuild so the detector belongs to this view.
        setupGestureListeners();
    }
    

    
    /**
     * Works out the period from coverage and currentPosition, fills dateText and tabletDateText,
     * and reads the tasks of that range. Mode 0 returns the loaded list and keeps it as
     * planEvents; mode 1 keeps only tasks with an actual record and copies its start and end into
     * the planned fields, so code that reads planned fields then measures actual time; any other
     * mode returns null.
     */
    private ArrayList<Task> getEventsDataForChart(int mode) {
        Date startTime = null;
        Date endTime   = null;
        ArrayList<Task> plannedEvents=new ArrayList<Task>();
        
        // Day coverage: the anchor day at 00:00 moved by currentPosition days; an anchor on the
        // 10th with position −1 covers the 9th at 00:00 up to the 10th at 00:00.
        if (settingChartsCoverage == 0) {
            int year  = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day   = calendar.get(Calendar.DATE);
            GregorianCalendar gcal = new GregorianCalendar(year, month, day);
            gcal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gcal.set(Calendar.MINUTE, 0);
            gcal.set(Calendar.SECOND, 0);
            gcal.add(Calendar.DATE, currentPosition);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
            // index 0 to 6 passed to getDayName.
            String dayOfWeek = DayOfWeekConstants.getDayName(mActivity, gcal.get(Calendar.DAY_OF_WEEK)-1);
            dateText = dayOfWeek + " - " + gcal.get(Calendar.DATE) + " " + 
                    MonthConstants.getMonthName(mActivity,gcal.get(Calendar.MONTH)) + " " + 
                    gcal.get(Calendar.YEAR);
            
            tabletDateText = formatDate(mActivity, gcal);
            
            startTime = gcal.getTime();
            gcal.add(Calendar.DATE, 1);
            endTime = gcal.getTime();
        } else if  (settingChartsCoverage == 1) {
            final GregorianCalendar gcal = new GregorianCalendar();
            // clear() resets every field, so the anchor's day is set at midnight and moved back to
            // the first day of its week.
            gcal.clear();
            gcal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Steps back to the first day of the week: a Thursday (5) with weeks starting on
            // Sunday (1) gives (5 − 1 + 7) % 7 = 4, so four days back lands on Sunday. Adding
            // currentPosition weeks then picks the shown week.
            gcal.add(Calendar.DATE, -((gcal.get(Calendar.DAY_OF_WEEK) - gcal.getFirstDayOfWeek() + 7) % 7));
            gcal.add(Calendar.WEEK_OF_YEAR, currentPosition);

            int dayS   = gcal.get(Calendar.DATE);
            int monthS = gcal.get(Calendar.MONTH);
            int yearS  = gcal.get(Calendar.YEAR);
            startTime = gcal.getTime();
            
            // calculate end date of week
            gcal.add(Calendar.WEEK_OF_YEAR, 1);
            // One week forward and one day back gives the last day for the label, such as a Sunday
            // on the 2nd giving Saturday the 8th.
            gcal.add(Calendar.DATE, -1);
            int dayE   = gcal.get(Calendar.DATE);
            int monthE = gcal.get(Calendar.MONTH);
            int yearE  = gcal.get(Calendar.YEAR);

            // Adding the day back makes the exclusive end, the first day of the next week, read as
            // endTime below.
            gcal.add(Calendar.DATE, 1);
            tabletDateText = formatDate(mActivity, yearS, monthS, dayS) + " - " +
                    formatDate(mActivity, yearE, monthE, dayE);
            
            // Label forms: with different years both dates carry their year; with different months
            // only the end carries the year; in one month it reads as the two day numbers, the
            // month name and the year.
            if (yearS != yearE) {
                dateText = dayS + " " + 
                    MonthConstants.getMonthName(mActivity, monthS) + " " + 
                    yearS + " - " + dayE + " " +
                    MonthConstants.getMonthName(mActivity, monthE) + " " + 
                    yearE;
            } else if (monthS != monthE) {
                dateText = dayS + " " + 
                    MonthConstants.getMonthName(mActivity, monthS) + " - " + 
                    dayE + " " + MonthConstants.getMonthName(mActivity, monthE) + 
                    " " + yearE; 
            } else {
                dateText = dayS + " - " + dayE + " "+ 
                        MonthConstants.getMonthName(mActivity, monthE) + " " + 
                        yearE; 
            }
            endTime = gcal.getTime();            
        } else if (settingChartsCoverage == 2) {
            final GregorianCalendar gcal = new GregorianCalendar();
            gcal.clear();
            // After clear(), setting only month and year leaves the 1st at 00:00. Adding
            // currentPosition months rolls the year as needed, such as month index 11 plus 1
            // giving month 0 of the next year.
            gcal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            gcal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            gcal.add(Calendar.MONTH, currentPosition);
            tabletDateText = formatDate(mActivity, gcal);
            dateText = MonthConstants.getMonthName(mActivity,gcal.get(Calendar.MONTH)) + 
                    " " + gcal.get(Calendar.YEAR);
            startTime = gcal.getTime();
            // Adds (days in month − 1) for the label's last day; e.g. for a 31-day month, start
            // 1st + 30 days = 31st. The query end is exclusive, so it is the next month's first day.
            gcal.add(Calendar.DATE, gcal.getActualMaximum(Calendar.DATE)-1);
            tabletDateText += " - " + formatDate(mActivity, gcal);
            gcal.add(Calendar.DATE, 1);
            endTime = gcal.getTime();
        } else if (settingChartsCoverage == 3) {
            // Custom range: both dates come from settings, where updateChartsWithCustomDates
            // stores them with start not after end.
            Settings settings = Settings.getInstance(mActivity);
            startTime =(Date) settings.dict
                    .get("charts_custom_start_date");
            endTime =(Date) settings.dict
                    .get("charts_custom_end_date");
            tabletDateText = formatDate(mActivity, startTime) + " - "
                    + formatDate(mActivity, endTime);
            final GregorianCalendar gcal = new GregorianCalendar();
            gcal.setTime(startTime);
            int dayS   = gcal.get(Calendar.DATE);
            int monthS = gcal.get(Calendar.MONTH);
            int yearS  = gcal.get(Calendar.YEAR);
            // Hour and minute of the start are zeroed so tasks earlier on the start day fall
            // inside the range.
            gcal.set(Calendar.HOUR_OF_DAY, 0);
            gcal.set(Calendar.MINUTE, 0);

            startTime = gcal.getTime();
            gcal.clear();
            gcal.setTime(endTime);
            // End is moved to 00:00 of its day and then one day is added below, so the query
            // covers the whole end day and ends (exclusive) at 00:00 of the next day.
            gcal.set(Calendar.HOUR_OF_DAY, 0);
            gcal.set(Calendar.MINUTE, 0);
            gcal.set(Calendar.SECOND, 0);
            gcal.set(Calendar.MILLISECOND, 0);
            int dayE   = gcal.get(Calendar.DATE);
            int monthE = gcal.get(Calendar.MONTH);
            int yearE  = gcal.get(Calendar.YEAR);
            
            if (yearS != yearE) {
                dateText = dayS + " " + 
                    MonthConstants.getMonthName(mActivity, monthS) + " " +
                    yearS + " - " + dayE + " " + 
                    MonthConstants.getMonthName(mActivity,monthE) + " " + 
                    yearE;
            } else if (monthS != monthE) {
                dateText = dayS + " " + 
                    MonthConstants.getMonthName(mActivity,monthS) + " - " + 
                    dayE + " " + MonthConstants.getMonthName(mActivity,monthE) + 
                    " " + yearE; 
            } else {
                dateText = dayS + " - " + dayE + " "+ 
                        MonthConstants.getMonthName(mActivity,monthE) + " " + 
                        yearE; 
            }
            gcal.add(Calendar.DATE, 1);
            endTime = gcal.getTime();
        }
       
        // Reads the tasks of the range between the two millisecond bounds into a fresh list.
        plannedEvents.addAll(ProviderHelper.readTasks(mActivity, 
                ProviderHelper.getCursorForEventsWithFullInfo(
                        mActivity, 
                        0, 
                        startTime.getTime(),
                        endTime.getTime())));
        if (mode == 0) {
            planEvents.clear();
            // The returned list and planEvents are now one object, so later in-place changes to
            // the returned list also appear in planEvents.
            planEvents = plannedEvents; // add planned events
        } else if (mode == 1) {
            // Each call removes at most one zero-length or invalid task, so the loop repeats until
            // a call removes nothing.
            for(boolean bSuccess = true; bSuccess;) {
                bSuccess = removeNullTimeEvents(plannedEvents);
            }
            // This local list hides the field of the same name; the field is left unchanged here.
            ArrayList<Task> actEvents = new ArrayList<Task>();
            for (Task task : plannedEvents) {
                if (task.actual != null) { //add only actual events
                    //replace planned for actual for show in chart
                    task.event.plannedStartDate = task.actual.actualStartDate;
                    task.event.plannedEndDate = task.actual.actualEndDate;
                    actEvents.add(task);
                }
            }
            plannedEvents = actEvents;
        } else {
            plannedEvents = null;
        }
        return plannedEvents;      
    }

    /**
     * This method returns the resource identifiers of the two tabs.
     */
    @Override
    protected int[] getHeadersCaptions() {
        // Index 0 is the planned tab and 1 the actual tab, the same numbering
        // getEventsDataForChart uses for its mode.
        return new int[] { R.string.tab_planned, R.string.tab_actual };
    }

    /**
     * Handle pressing of the back button
     */
    @Override
    public void handleBackBtn() {
        // Back closes the whole activity instead of returning to another screen.
        mActivity.finish();
    }

    @Override
    protected void setMode(int mode) {
        // Data comes first because the view part reads events and the three lists derived from it.
        setModePartData(mode);
        setModePartView(mode);
    }
    
    private void setModePartData (int mode) {
        // The base class gets the mode before the data is loaded for it.
        super.setMode(mode);
        events = getEventsDataForChart(mode);
        // Repeats until removeNullTimeEvents removes nothing, since each call removes at most one
        // task.
        boolean bSuccess = true;
        while (bSuccess) {
            bSuccess = removeNullTimeEvents(events);
        }

        for (Task event : events) {
            // Tasks whose category is not in the category map all get id -1, so they merge into
            // one row shown as No Category.
            if (!categories.containsKey(event.category.id)) {
                event.category.id = -1;
            }
        }
        //for all events whose start day is later than the end day - set the end date to the next day.
        for (int i = events.size() -1; i >= 0; i--) {
            Task tmp = events.get(i);
            if (tmp.event.plannedStartDate > tmp.event.plannedEndDate) {
                tmp.event.plannedEndDate += DateUtils.DAY_IN_MILLIS;
            }
        }
        //for all events with their category - summarize their duration
        for (int i = 0; i < events.size(); i++) {
            // Merging both start and end keeps end − start equal to the total: 9:00–10:00 plus
            // 14:00–14:30 gives a summed start and end whose difference is 1.5 hours. Counting j
            // downward means removing row j does not skip rows still to be checked.
            for (int j = events.size() - 1; j >= 0; j--) { 
                if (events.get(i).category.id == events.get(j).category.id && i != j) {
                    //same task: add its duration, otherwise sum start and end dates
                    Task tmp = events.get(j);
                    // Two rows of the same task only add the second row's duration to the first
                    // row's end; the start is left alone.
                    if (events.get(i).getId() == tmp.getId()) {
                        long duration = tmp.event.plannedEndDate - tmp.event.plannedStartDate;
                        events.get(i).event.plannedEndDate += duration;
                    } else {
                        events.get(i).event.plannedStartDate += tmp.event.plannedStartDate;
                        events.get(i).event.plannedEndDate += tmp.event.plannedEndDate;
                    }
                    // Actual times merge the same way, so their difference is also a total; a row
                    // without an actual record takes the other row's record object.
                    if (tmp.actual != null) {
                        if (events.get(i).actual != null) {
                            events.get(i).actual.actualStartDate += tmp.actual.actualStartDate;
                            events.get(i).actual.actualEndDate += tmp.actual.actualEndDate;
                        } else {
                            events.get(i).actual = tmp.actual;
                        }
                    }
                    events.remove(j);
                }
            }
        }

        // The three lists match events position by position; colors here keep full alpha.
        eventsColors = getColorsForEvents(events, false);
        eventsNames = getNamesForEvents(events);
        eventsPercents = getPercentsForEvents(events, true); 
    }
    
    
    /**
     * Shows the loaded data: on tablets it fills totals, the top label, the grouped row list and
     * the planned-against-actual bars; on phones it fills the bar list and the simple row list.
     * Both then draw the pie from eventsColors and eventsPercents and switch which chart is
     * visible.
     */
    private void setModePartView (int mode) {
        tvDate.setText(dateText);
        ChartsListAdapter adapter = new ChartsListAdapter(events);
        if(MainActivity.is_large_screen) {
            try {
                // Exceptions from the panel or total updates are printed and the rest of the view
                // is still built.
                if (actEvents.isEmpty() && events.isEmpty()) {
                    llNoData.setVisibility(View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    llContent.setVisibility(View.VISIBLE);
                    updateTotalTimeLabel(events, tvPlannedTotal, R.string.settings_statistics_planned);
                    updateTotalTimeLabel(actEvents, tvActualTotal, R.string.settings_statistics_actual);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            topPanelLabel.setText(tabletDateText);
            // Copies planEvents into allEvents and then merges the actual records of rows with the
            // same category.
            getListForTablet();
            groupSameCategoryEvents();
            if (chartsMode == CHART_MODE_BAR) {
                if (chartsTabletBarAdapter == null) {
                    chartsTabletBarAdapter = new ChartsTabletBarListAdapter(null, true, mActivity);
                }
                // Every list here is built from allEvents, so the loop below can index them all by
                // the same row; actual bars use colors darkened to 80% value.
                ArrayList<Integer> percentsPlanned = getPercentsForPlannedEvents(allEvents);
                ArrayList<Integer> percentsActual = getPercentsForTabEvents(allEvents);
                ArrayList<Integer> colorPlanned = getColorsForBars(allEvents, false);
                ArrayList<Integer> colorActual = getColorsForBars(allEvents, true);
                ArrayList<String> names = getNamesForEvents(allEvents);
                
                //Merge drawable data in objects of ChartBarItem
                ArrayList<ChartBarItem> chartBarItems = new ArrayList<ChartBarItem>();
                for (int i = 0; i < percentsPlanned.size(); ++i) {
                    chartBarItems.add(new ChartBarItem(names.get(i), 
                        percentsPlanned.get(i), 
                        colorPlanned.get(i), 
                        percentsActual.get(i), 
                        colorActual.get(i)));
                }
                // The tablet adapter is created once and reused across refreshes with new items.
                chartsTabletBarAdapter.setExpanded(true);
                chartsTabletBarAdapter.setItems(chartBarItems);
                if (lvDiagramm != null) {
                    lvDiagramm.setAdapter(chartsTabletBarAdapter);
                    try {
                        ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(lvDiagramm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ChartsListTabAdapter tabAdapter = new ChartsListTabAdapter(allEvents);
            lvEvents.setAdapter(tabAdapter);
            ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(lvEvents);
            // The go-to-today button hides when the anchor is today's date and no period offset is
            // applied.
            int day=calendar.get(Calendar.DAY_OF_MONTH);
            int month=calendar.get(Calendar.MONTH);
            int year=calendar.get(Calendar.YEAR);
            GregorianCalendar gregorianCalendar=new GregorianCalendar();
            int today=gregorianCalendar.get(Calendar.DAY_OF_MONTH);
            int todayMonth=gregorianCalendar.get(Calendar.MONTH);
            int todayYear=gregorianCalendar.get(Calendar.YEAR);
            topPanelButtonLeft1.setVisibility(day == today &&
                    month == todayMonth && 
                    year ==todayYear  && 
                    currentPosition==0 ? View.GONE : View.VISIBLE);     
        } else {
            // The phone bar adapter is created once and reused across refreshes.
            if (chartsMode == CHART_MODE_BAR) {
                if (chartsBarAdapter == null) {
                    chartsBarAdapter = new ChartsBarListAdapter(null, mActivity);
                }
                ArrayList<ChartBarItem> chartBarItems = new ArrayList<ChartBarItem>();
                for (int i = 0; i < eventsPercents.size(); ++i) { 
                    // Phone items repeat the same percent and color for both halves of the bar
                    // item.
                    chartBarItems.add(new ChartBarItem(eventsNames.get(i),
                            eventsPercents.get(i), 
                            eventsColors.get(i), 
                            eventsPercents.get(i), 
                            eventsColors.get(i)));
                }
                chartsBarAdapter.setItems(chartBarItems);
                if (lvDiagramm != null) {
                    lvDiagramm.setAdapter(chartsBarAdapter);
                    try {
                        ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(lvDiagramm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } 
            lvEvents.setAdapter(adapter);
            ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(lvEvents);
        }
        RelativeLayout rLayout = (RelativeLayout)mActivity.findViewById(R.id.chartsRelativeLayout);
        rLayout.setVisibility(View.VISIBLE);
        chartsLayout.removeAllViews();
        // The size must be set before the ChartsWidget below reads it.
        setChartScale();
        // With no percents the widget gets null drawables instead of an empty arc set.
        if (!eventsPercents.isEmpty() && !eventsColors.isEmpty()) {
            createDrawablesForWidget(eventsColors, eventsPercents);
        } else {
            mDrawables = null;
        }
        cwChart = new ChartsWidget(mActivity, mDrawables, charts_size, 
                MainActivity.is_large_screen, true);
        ImageView chartImg = new ImageView(mActivity);
        chartImg.setImageDrawable(cwChart.getDrawableBitmap());
        if(!MainActivity.is_large_screen) {
            updateChartsVisibility();
        }
        chartsLayout.addView(chartImg);
        // A phone with no rows hides both the pie and the bar container.
        if (events.size() == 0 && !MainActivity.is_large_screen) {
            rLayout.setVisibility(View.GONE);
            LinearLayout llBarChartsSubstrate = (LinearLayout)
                    mActivity.findViewById(R.id.llBarChartsSubstrate);
            llBarChartsSubstrate.setVisibility(View.GONE);
        }
        if(MainActivity.is_large_screen) {
            updateTabletChartsVisibility();
        }
        
    }

    /**
     * Updates the mode of charts
     * @param newChartsMode Charts mode
     */
    public void updateChartsMode(int newChartsMode) {
        // Stores the new chart mode, switches the visible container and rebuilds the content.
        chartsMode = newChartsMode;
        // Flurry event
        FlurryAgent.logEvent(chartsMode == CHART_MODE_PIE  ? 
                "charts_mode" : 
                "charts_list"
                );
        Settings set = Settings.getInstance(mActivity);
        set.dict.put("charts_mode", chartsMode);
        set.save();
        updateChartsVisibility();
        updateLayout();
    }

    /**
     * Updates charts visibility based on chart mode
     */
    private void updateChartsVisibility() {

        // Shows exactly one of the pie layout and the bar container, depending on the chart mode.
        boolean isPieMode = (chartsMode == CHART_MODE_PIE);
        LinearLayout llBarChartsSubstrate = (LinearLayout)
                mActivity.findViewById(R.id.llBarChartsSubstrate);
        RelativeLayout rlPieCharts = (RelativeLayout)
                mActivity.findViewById(R.id.chartsRelativeLayout);
        llBarChartsSubstrate.setVisibility(isPieMode ? View.GONE : View.VISIBLE);
        rlPieCharts.setVisibility(isPieMode ? View.VISIBLE : View.GONE);
    }
    
    private void updateTabletChartsVisibility() {
        // Tablet version: the bar list and the two pie layouts are shown or hidden together by
        // chart mode.
        boolean isPieMode = (chartsMode == CHART_MODE_PIE);
        lvDiagramm.setVisibility(isPieMode ? View.GONE : View.VISIBLE);
        mActivity.findViewById(R.id.llTabLayoutPlannedChart).setVisibility(isPieMode ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.llTabLayoutActualChart).setVisibility(isPieMode ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Builds the tablet actual-only pie. Tasks come from mode 1, so their planned fields already
     * hold actual times; zero-length tasks are dropped, overnight ones get a day added to the end,
     * and rows of one category are merged by summing start and end. Unlike setModePartData,
     * unknown category ids are kept as they are.
     */
    private void setActualChartsDiagram() {
        actEvents = getEventsDataForChart(1);
        boolean bSuccess = true;
        while (bSuccess) {
            bSuccess = removeNullTimeEvents(actEvents);
        }
        for (int i = actEvents.size() -1; i >= 0; i--) {
            Task tmp = actEvents.get(i);
            if (tmp.event.plannedStartDate > tmp.event.plannedEndDate) {
                tmp.event.plannedEndDate += DateUtils.DAY_IN_MILLIS;
            }
        } 
        for (int i = 0; i < actEvents.size(); i++) {
            for (int j = actEvents.size() - 1; j >= 0; j--) { 
                if (actEvents.get(i).category.id == actEvents.get(j).category.id && i != j) {
                    Task tmp = actEvents.get(j);
                    // Summing starts and ends keeps end − start equal to the combined actual time
                    // of the merged rows.
                    actEvents.get(i).event.plannedStartDate += tmp.event.plannedStartDate;
                    actEvents.get(i).event.plannedEndDate += tmp.event.plannedEndDate;
                    actEvents.remove(j);
                }
            }
        }
        // Percents use the merged planned fields, which hold the summed actual times of these
        // tasks.
        ArrayList<Integer> actualEventsPersents = getPercentsForEvents(actEvents, true);
        // Actual colors get alpha 200 of 255, so the hue stays and the slices look lighter.
        ArrayList<Integer> actualEventsColors = getColorsForEvents(actEvents, true);
        setChartScale();
        if (!actualEventsPersents.isEmpty() && !actualEventsColors.isEmpty()) {
            createDrawablesForWidget(actualEventsColors, actualEventsPersents);
        } else {
            mDrawables = null;
        }
        ChartsWidget actualChart = new ChartsWidget(mActivity, mDrawables, charts_size, 
                MainActivity.is_large_screen, false);
        ImageView chartImg = new ImageView(mActivity);
        chartImg.setImageDrawable(actualChart.getDrawableBitmap());
        // Clears the previous image so only the current chart is shown.
        chartsLayoutActualTab.removeAllViews();
        chartsLayoutActualTab.addView(chartImg);
    }
    
    private void showCategoryListScreen() {
        // State is saved first so the target screen gets the category, period offset and date.
        saveState();
        mActivity.handleMenuItemSelection(22, savedState);
    }
    
    @Override
    public void saveState() {
        // A new map is built on each call. saveCurrentDate fills the three date fields read just
        // below, and also writes the date to settings, so it must run before those puts.
        savedState = new HashMap<String, Object>();
        savedState.put("GLOBAL_KEY_VIEW_ID", screen);
        savedState.put("GLOBAL_KEY_MODE", mode);
        savedState.put("CHARTS_KEY_CATEGORY", categoryListId);
        savedState.put("CHARTS_KEY_POSITION", currentPosition);
        saveCurrentDate();
        savedState.put("TASKS_KEY_YEAR", yearToSave);
        savedState.put("TASKS_KEY_MONTH", monthToSave);
        savedState.put("TASKS_KEY_DAY", dayToSave);

    }
    
    /**
     * Every key must be present, since each value is unboxed from Integer and a missing one throws
     * NullPointerException. The anchor is rebuilt at 00:00 of the saved day.
     */
    public void restoreState(HashMap<String, Object> savedState) {
        screen = (Integer) savedState.get("GLOBAL_KEY_VIEW_ID"); 
        mode = (Integer) savedState.get("GLOBAL_KEY_MODE");
        int year = (Integer) savedState.get("TASKS_KEY_YEAR");
        int month = (Integer) savedState.get("TASKS_KEY_MONTH");
        int day = (Integer) savedState.get("TASKS_KEY_DAY");
        calendar = new GregorianCalendar(year, month, day, 0, 0);
        currentPosition = (Integer) savedState.get("CHARTS_KEY_POSITION");
    }
    
    /**
     * Sets charts_size as a share of the screen: tablets use 30% of the height in portrait and 20%
     * or 30% of the width in landscape by theme.
     */
    private void setChartScale() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screen_height = display.getHeight();
        int screen_width = display.getWidth();
        boolean bPortrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        lvEvents.setPadding(0, 0, 0, 0);
        if (MainActivity.is_large_screen) {
            if (mActivity.themeID == R.style.Theme2) {
                charts_size = bPortrait ? screen_height * 30 / 100 : screen_width * 20 / 100;
            } else {
                charts_size = bPortrait ? screen_height * 30 / 100 : screen_width * 30 / 100;
            }
        } else {
            // Phones use the height in both orientations: 800 pixels high in portrait gives 400,
            // and 480 high in landscape gives 192.
            charts_size = bPortrait ? screen_height * 50 / 100 : screen_height * 40 / 100;
        }
        
    }

    /**
     * Removes at most one task per call and returns true if it did, so callers loop until it
     * returns false. Before the check, when start and end differ in their last decimal digit, the
     * lowest bit of the end is cleared, such as 1005 becoming 1004. A task whose start equals its
     * end or whose start or end is not valid is removed.
     */
    private boolean removeNullTimeEvents(ArrayList<Task> events) {
        for (int i = 0; i < events.size(); i++) {
            Task event = events.get(i);
            long startDate = event.event.plannedStartDate;
            long endDate = event.event.plannedEndDate;
            long startLastDigit = startDate % 10;
            long endLastDigit = endDate % 10;
            if (startLastDigit != endLastDigit) {
                // find closest even number which is lower
                endDate = endDate & ~1;
                event.event.plannedEndDate = endDate;
            }
            if (event.event.plannedStartDate == event.event.plannedEndDate || 
                    !event.isStartValid() || !event.isEndValid()) {
                events.remove(event);
                return true;
            }
        }
        return false;
    }

    /**
     * Each row gets its category color parsed from the stored string, or the calendars color when
     * the category is not in the map. For actual charts the color is rebuilt from its hue,
     * saturation and value with alpha 200.
     */
    private ArrayList<Integer> getColorsForEvents(ArrayList<Task> events, boolean bActual) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        int color = 0;
        int numEvents = events.size();
        for (int i = 0; i < numEvents; i++) {
            Task event = events.get(i);
            Category cat = categories.get(event.category.id);
            if (cat == null) {
                color = Constants.CALENDARS_CATEGORY_COLOR;
            } else {
                color = Color.parseColor(cat.color);
            }
            if (bActual) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                color = Color.HSVToColor(200, hsv);
            }
            colors.add(color);
        }
        return colors;
    }

    /**
     * Each row gets its category title, or No Category when the category is not in the map.
     */
    private ArrayList<String> getNamesForEvents(ArrayList<Task> events) {
        ArrayList<String> names = new ArrayList<String>();
        String name = "";
        int numEvents = events.size();
        for (int i = 0; i < numEvents; i++) {
            Task event = events.get(i);
            Category cat = categories.get(event.category.id);
            if (cat == null) {
                name = "No Category";
            } else {
                name = cat.title;
            }
            names.add(name);
        }
        return names;
    }

    /**
     * Splits 100 among rows by their share of the total time, truncating each share; the rounding
     * loss goes to the first row. Three equal rows give 33, 33 and 33, a sum of 99, so the first
     * becomes 34. A total of zero leaves every row at 0 with no adjustment. With isPlanned false
     * every row needs an actual record.
     */
    private ArrayList<Integer> getPercentsForEvents(ArrayList<Task> events, boolean isPlanned) {
        ArrayList<Integer> percents = new ArrayList<Integer>();
        long fullTime = 0;
        int fullPercents = 0;
        int percent = 0;
        long startDate, endDate;
        Task event;
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            startDate = (isPlanned) ? event.event.plannedStartDate : event.actual.actualStartDate;
            endDate = (isPlanned) ? event.event.plannedEndDate : event.actual.actualEndDate;
            fullTime += (endDate - startDate);
        }
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            long eventTime = 0;
            startDate = (isPlanned) ? event.event.plannedStartDate : event.actual.actualStartDate;
            endDate = (isPlanned) ? event.event.plannedEndDate : event.actual.actualEndDate;
            eventTime = (endDate - startDate);
            int eventPercent = 0;
            if (fullTime != 0) {
                eventPercent = (int) (100 * eventTime / fullTime);
            }
            percents.add(eventPercent);
        }
        for(Iterator<Integer> iterator = percents.iterator(); iterator.hasNext();) {
            percent = iterator.next();
            fullPercents += percent;
        }
        if (fullPercents !=0 && fullPercents < 100) {
            //compensate difference
            percents.set(0, percents.get(0) + (100 - fullPercents));
        }
        return percents;
    }
    
    /**
     * Same split using actual times only; rows without an actual record count as 0 but stay in the
     * list, so positions match the rows passed in.
     */
    private ArrayList<Integer> getPercentsForTabEvents(ArrayList<Task> events) {
        ArrayList<Integer> percents = new ArrayList<Integer>();
        long fullTime = 0;
        int fullPercents = 0;
        int percent = 0;
        Task event;
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            if (event.actual != null) {
                fullTime += event.actual.actualEndDate - event.actual.actualStartDate;
            }
        }
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            if (event.actual != null) {
                long eventTime = event.actual.actualEndDate - event.actual.actualStartDate;
                int eventPercent = 0;
                if (fullTime != 0) {
                    eventPercent = (int) (100 * eventTime / fullTime);
                }
                percents.add(eventPercent);
            } else {
                percents.add(0);
            }
        }
        for(Iterator<Integer> iterator = percents.iterator(); iterator.hasNext();) {
            percent = iterator.next();
            fullPercents += percent;
        }
        if (fullPercents !=0 && fullPercents < 100) {
            percents.set(0, percents.get(0) + (100 - fullPercents));
        }
        return percents;
    }
    
    /**
     * Same split using planned times, for the planned half of the tablet bars.
     */
    private ArrayList<Integer> getPercentsForPlannedEvents(ArrayList<Task> events) {
        ArrayList<Integer> percents = new ArrayList<Integer>();
        long fullTime = 0;
        int fullPercents = 0;
        int percent = 0;
        Task event;
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            fullTime += event.event.plannedEndDate - event.event.plannedStartDate;
        }
        
        for(Iterator<Task> iterator = events.iterator(); iterator.hasNext();) {
            event = iterator.next();
            if (event != null) {
                long eventTime = event.event.plannedEndDate - 
                        event.event.plannedStartDate;
                int eventPercent = 0;
                if (fullTime != 0) {
                    eventPercent = (int) (100 * eventTime / fullTime);
                }
                percents.add(eventPercent);
            } else {
                percents.add(0);
            }
        }
        for(Iterator<Integer> iterator = percents.iterator(); iterator.hasNext();) {
            percent = iterator.next();
            fullPercents += percent;
        }
        if (fullPercents !=0 && fullPercents < 100) {
            percents.set(0, percents.get(0) + (100 - fullPercents));
        }
        return percents;
    }
    
    /**
     * Planned bars use the category color as is; actual bars use it with value scaled to 80%, so
     * the two halves of a bar differ in shade.
     */
    private ArrayList<Integer> getColorsForBars(ArrayList<Task> allEvents, boolean bForActual) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for (int i=0; i<allEvents.size(); i++) {
            Task event = allEvents.get(i);
            Category cat = categories.get(event.category.id);
            int catColor = (cat == null) ? Constants.CALENDARS_CATEGORY_COLOR : Color.parseColor(cat.color);
            if(!bForActual) {
            	ret.add(catColor);
            } else {
            	float hsv[] = new float[3];
            	Color.colorToHSV(catColor, hsv);
            	hsv[2] *= 0.8f;
            	int darkColor= Color.HSVToColor(hsv);
            	ret.add(darkColor);
            }
        }
        return ret;
    }
    
    /**
     * A copy keeps the row removals of groupSameCategoryEvents from changing planEvents.
     */
    private void getListForTablet() {
        allEvents = new ArrayList<Task>();
        allEvents.addAll(planEvents);
    }
    
    /**
     * Folds the actual record of each later row of the same category into row i and removes that
     * row. Actual starts and ends are summed so their difference is the total actual time. Only
     * rows with an actual record are removed, and the planned fields of a removed row are not
     * added to row i.
     */
    private void groupSameCategoryEvents() {
        for(int i =0; i< allEvents.size(); i++) {
            for(int j = allEvents.size()-1; j>=0; j--) {
                if(allEvents.get(i).category.id == allEvents.get(j).category.id && 
                        i!=j && 
                        allEvents.get(i).event != null && 
                        allEvents.get(j).actual != null) {
                    
                    //merge another actual end/start date (Except planned start/end date)
                    Actual tmp = allEvents.get(j).actual; 
                    if (allEvents.get(i).actual != null) {
                        allEvents.get(i).actual.actualStartDate += tmp.actualStartDate;
                        allEvents.get(i).actual.actualEndDate += tmp.actualEndDate;
                    } else { 
                        allEvents.get(i).actual = tmp;
                    }
                    allEvents.remove(j);
                }
            }
        }
    }
    
    /**
     * Hours are not wrapped at 24, so 93,900,000 ms shows as 26:05 after the label text.
     */
    private void updateTotalTimeLabel(ArrayList<Task> events, TextView tvTotal, int resId) {
        long fullTime = 0;
        for (Task event : events) {
            fullTime += event.event.plannedEndDate - event.event.plannedStartDate;
        }
        int minutes = (int)((fullTime / (1000 * 60)) % 60);
        int hours = (int)((fullTime / (1000 * 60 * 60)));
        String totalTimeText = String.format(" (%02d:%02d)",hours, minutes);
        tvTotal.setText(mActivity.getString(resId) + totalTimeText);
    }
    
    /**
     * Formats end − start as hours and minutes from planned or actual fields. When either time is
     * not valid it returns 0:00, which has no leading zero, unlike the formatted form such as
     * 01:30.
     */
    private String getDuration(Task event, boolean isPlanned) {
        long lStartDate = (isPlanned) ? event.event.plannedStartDate : event.actual.actualStartDate; 
        long lEndDate = (isPlanned) ? event.event.plannedEndDate : event.actual.actualEndDate;
        boolean isStartValid = (isPlanned) ? event.isStartValid() : event.isActualStartValid();
        boolean isEndValid = (isPlanned) ? event.isEndValid() : event.isActualEndValid();
        String duration = "0:00";
        if (isStartValid && isEndValid) {
            long millis = lEndDate - lStartDate;
            int minutes = (int)((millis / (1000 * 60)) % 60);
            int hours = (int)((millis / (1000 * 60 * 60)));
            duration = String.format("%02d:%02d",hours, minutes);
        }
        return duration;
    }
    
    /**
     * Move to next or previous period.
     * @param dX Can be -1 or 1.
     */
    private void openNextDay(final int dX) {
        // The offset changes before any animation, so the refresh below already loads the new
        // period.
        currentPosition += dX;
        // A quick slide out, then on its end a slide in for the new content, both 100 ms; the
        // direction follows the sign of dX.
        Animation shake_before = AnimationUtils.loadAnimation(mActivity, dX > 0 ? 
                R.anim.slide_left_before : R.anim.slide_right_before);
        shake_before.setInterpolator(accelerate);
        shake_before.setFillEnabled(true);
        shake_before.setFillBefore(true);
        shake_before.setDuration(100);
        shake_before.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation shake = AnimationUtils.loadAnimation(
                        mActivity, dX > 0 ? R.anim.slide_left : R.anim.slide_right);
                shake.setInterpolator(decelerate);
                shake.setFillEnabled(true);
                shake.setFillBefore(true);
                shake.setDuration(100);
                shake.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        linearLayoutAnimContent.clearAnimation();
                    }                   
                });
                linearLayoutAnimContent.startAnimation(shake);  
            }});
        // The reload is queued first, then the slide-out starts on the current content.
        refreshScreenOnSwipe();
        linearLayoutAnimContent.startAnimation(shake_before);
    }
    
    /**
     * doInBackground does nothing, so onPostExecute simply runs the reload on the UI thread once
     * the task has been posted and finished.
     */
    private void refreshScreenOnSwipe () {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute () {
            }
            
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                // The reload is skipped when the activity has moved to another view in the
                // meantime.
                if (mActivity.getCurrentView() instanceof ChartsView) {
                    if(MainActivity.is_large_screen) {
                        // On tablets the actual chart is rebuilt before the view part, which reads
                        // actEvents.
                        setActualChartsDiagram();
                    }
                    setModePartData(mode);
                    setModePartView(mode);
                    if (MainActivity.is_large_screen) {
                        int day=calendar.get(Calendar.DAY_OF_MONTH);
                        int month=calendar.get(Calendar.MONTH);
                        int year=calendar.get(Calendar.YEAR);
                        GregorianCalendar gregorianCalendar=new GregorianCalendar();
                        int today=gregorianCalendar.get(Calendar.DAY_OF_MONTH);
                        int todayMonth=gregorianCalendar.get(Calendar.MONTH);
                        int todayYear=gregorianCalendar.get(Calendar.YEAR);
                        topPanelButtonLeft1.setVisibility(day == today 
                                && month == todayMonth 
                                && year == todayYear 
                                && currentPosition == 0  ? View.GONE : View.VISIBLE);
                    } else {
                        mActivity.invalidateOptionsMenu();
                    }
                }
            }
        }.execute((Void[]) null);
    }
    
    /**
     * Handle swipe events to move to the next or previous period.
     */
    private void setupGestureListeners() {
        // Turns horizontal flings into period changes; the distance and speed limits are larger on
        // large screens.
        final GestureDetector gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    private final int SWIPE_MIN_DISTANCE = (MainActivity.is_large_screen ? 170 : 120);
                    private final int SWIPE_MAX_OFF_PATH = (MainActivity.is_large_screen ? 340 : 250);
                    private final int SWIPE_THRESHOLD_VELOCITY = (MainActivity.is_large_screen ? 300 : 200);
                    
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, 
                            float velocityX, float velocityY) {
                        // A custom range has no neighbouring periods, so swipes do nothing there.
                        if (settingChartsCoverage != 3) {
                            try {
                                // A fling that drifts too far vertically does not count as a
                                // swipe.
                                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                                    return false;
                                }
                                // A finger moving left opens the next period and moving right the
                                // previous one, each only when fast enough.
                                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                    openNextDay(1);
                                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                    openNextDay(-1);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Always returns false, so the fling is never marked as consumed.
                        return false;
                    }
                    
                });
        mActivity.setGestureDetector(gestureDetector);
        mActivity.getLayoutMiddle().setClickable(true);
    }
    
    @Override
    public void handleGoToTaskMenuItem() {
        // Resets both the anchor and the offset, so the shown period contains today.
        currentPosition = 0;
        calendar = Calendar.getInstance();
        updateLayout();
        mActivity.invalidateOptionsMenu();
    }
    
    /**
     * Opens the tablet time filter dialog with the current chart mode and coverage; its result
     * sets both.
     */
    private View.OnClickListener mTopPanelTimeFilterListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeFilterDialog filterDialog = new TimeFilterDialog(mActivity, false,
                    (chartsMode == CHART_MODE_PIE), settingChartsCoverage);
            filterDialog.setCanceledOnTouchOutside(true);
            filterDialog.setDialogResult(new TimeFilterDialog.TimeFilterDialogListener(){
                @Override
                public void onClick(int filter, boolean isToggled) {
                    // A toggled dialog means pie mode, otherwise bar mode; the choice is saved
                    // before the coverage is handled.
                    chartsMode = isToggled ? CHART_MODE_PIE :CHART_MODE_BAR;
                    Settings set = Settings.getInstance(mActivity);
                    set.dict.put("charts_mode", chartsMode);
                    set.save();
                    // Filter 3 opens the custom date dialog instead; coverage changes to 3 only
                    // after valid dates are chosen there.
                    if (filter != 3) {
                        settingChartsCoverage = filter;
                        set.dict.put("charts_coverage",settingChartsCoverage);
                        set.save();
                        setMode(mode);
                        updateLayout();
                    } else {
                        showCustomDatesTabletDialog();
                    }
                }
            });
            filterDialog.show();
        }
    };
    
    private View.OnClickListener mTopPanelModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles pie and bar mode; the button then shows the icon of the mode it would switch
            // to.
            chartsMode = (chartsMode == CHART_MODE_PIE) ? CHART_MODE_BAR :CHART_MODE_PIE;
            Settings set = Settings.getInstance(mActivity);
            set.dict.put("charts_mode", chartsMode);
            set.save();
            topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(
                    (chartsMode == CHART_MODE_PIE) ? R.attr.btn_topbar_chart : R.attr.btn_topbar_pie));
            updateLayout();
        }
    };
    
    private View.OnClickListener mTopPanelGoToTodayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar = Calendar.getInstance();
            currentPosition = 0;
            updateLayout();
        }
    };
    
    private void setupTopPanel() {
        // Shows the tablet top panel label and buttons and attaches the filter, mode and
        // go-to-today listeners.
        topPanelLabel.setVisibility(View.VISIBLE);
        topPanelButtonRight.setVisibility(View.VISIBLE);
        topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_calendar));
        topPanelButtonRight.setOnClickListener(mTopPanelTimeFilterListener);
        topPanelButtonRight2.setVisibility(View.VISIBLE);
        topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(
                (chartsMode == CHART_MODE_PIE) ? R.attr.btn_topbar_chart : R.attr.btn_topbar_pie));
        topPanelButtonRight2.setOnClickListener(mTopPanelModeListener);
        topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_gototoday));
        topPanelButtonLeft1.setOnClickListener(mTopPanelGoToTodayListener);
    }
    
    /**
     * Lists the captions and checks the row whose ID equals IDtoHL. A tapped row index is used
     * directly as the coverage value, so captions must be in coverage order 0 to 3, and index 3
     * opens the custom date dialog.
     */
    public void showChartsCoveragePopup(final int title, final int[] captionIDS, 
            final int[] IDS, final int IDtoHL) {
        int numItems = captionIDS.length;
        int selected = -1;      
        String items[] = new String[numItems];
        for (int i = 0; i < items.length; i += 1) {
            items[i] = mActivity.getString(captionIDS[i]);
            if (IDtoHL == IDS[i]) {
                selected = i;
            }
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        final ListView modeList = new ListView(mActivity);
        modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With exactly two items the rows are plain text without radio buttons.
        int i = (numItems == 2) ? android.R.layout.simple_list_item_1 : 
            android.R.layout.simple_list_item_single_choice;
        
        final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(
                mActivity, i, android.R.id.text1, items) {
            public android.view.View getView(int position, android.view.View convertView, 
                    android.view.ViewGroup parent) {
                android.view.View v = super.getView(position, convertView, parent);
                return v;
            }
         };
        
        modeList.setAdapter(modeAdapter);
        modeList.setCacheColorHint(0);
        modeList.setItemChecked(selected, true);
        modeList.setSelection(selected);
        builder.setView(modeList);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // Any row other than 3 is stored as the new coverage and the data and layout are
                // rebuilt.
                if (arg2 != 3) {
                    settingChartsCoverage = arg2;
                    Settings set = Settings.getInstance(mActivity);
                    set.dict.put("charts_coverage", settingChartsCoverage);
                    set.save();
                    setMode(mode); 
                    updateLayout();
                } else {
                    showCustomDatesDialog();
                }
                if (alert != null) {
                    alert.cancel();
                }
            }
        });
        if (alert != null) {
            alert.show(); 
        }
    }
    
    /**
     * Show dialog to get custom start/end dates.
     */
    private void showCustomDatesDialog() {
        // Phone custom range dialog; its result goes to updateChartsWithCustomDates.
        DateRangeDialog dateDialog = new DateRangeDialog(mActivity, 
                new DateRangeDialog.DateRangeDialogListener() {
            @Override
            public void onClick(Date from, Date to) {
                updateChartsWithCustomDates(from, to);
            }
        });
        
        dateDialog.setCanceledOnTouchOutside(true);    
        dateDialog.setPositiveButton();
        dateDialog.setNegativeButton();
        dateDialog.show();
    }
    
    /**
     * Show dialog to get custom start/end dates.
     */
    private void showCustomDatesTabletDialog() {
        // Tablet custom range dialog; the set button passes the two dates on and cancel only
        // closes it.
        TabletDateRangeDialog dateDialog = new TabletDateRangeDialog(mActivity);
        dateDialog.setCanceledOnTouchOutside(true);    
        dateDialog.setPositiveButton(R.string.settings_set,new TabletDateRangeDialog.TabletDateRangeDialogListener() {
            @Override
            public void onClick(Date from, Date to) {
                 updateChartsWithCustomDates(from, to);
            }
        });
        dateDialog.setNegativeButton(R.string.settings_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});
        dateDialog.show();
    }
    
    /**
     * Accepts the range only when start is not after end; equal dates give one full day because
     * the end is moved to the next midnight. A reversed range shows a toast and leaves the
     * settings as they were.
     */
    private void updateChartsWithCustomDates(Date from, Date to) {
        if (from.getTime() <= to.getTime()) {
            // update charts widget
            settingChartsCoverage = 3;
            Settings set = Settings.getInstance(mActivity);
            set.dict.put("charts_coverage", settingChartsCoverage);
            set.dict.put("charts_custom_start_date", from);
            set.dict.put("charts_custom_end_date", to);
            set.save();
            updateLayout();
        } else {
            Toast toast = Toast.makeText(mActivity.getApplicationContext(),
                    R.string.settings_statistics_incorrect_dates, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    
    private String formatDate(Context context, Calendar cal) {
        return formatDate(context,
                cal.get(Calendar.YEAR), 
                cal.get(Calendar.MONTH), 
                cal.get(Calendar.DATE));
    }
    
    private String formatDate(Context context, Date date) {
        // Date years count from 1900 and months from 0, the same month numbering as
        // Calendar.MONTH.
        return formatDate(context, date.getYear() + 1900, date.getMonth(), date.getDate());
    }
    
    /**
     * Formats as the short month name, the day, a comma and the full year, with the month index
     * starting at 0.
     */
    private String formatDate(Context context, int year, int month, int date) {
        return MonthConstants.getShortMonthName(context, month) + 
                    " " + date + ", " + year;
    }
    
    public int getCurrentPosition() {
        return currentPosition;
    }
    
    /**
     * Returns the anchor as day, month counted from 0, and year, in that order.
     */
    public int[] getCurrentDate() {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        return new int[] { day, month, year};
    }
    
    /**
     * Save current date for another view
     */
    public void saveCurrentDate() {
        // Stores the Calendar object itself under current_date, which the constructor reads back
        // as a GregorianCalendar.
        Settings settings = Settings.getInstance(mActivity);
        yearToSave = (Integer) calendar.get(Calendar.YEAR);
        monthToSave = (Integer) calendar.get(Calendar.MONTH); 
        dayToSave = (Integer) calendar.get(Calendar.DATE);
        settings.dict.put("current_date", calendar);
        settings.save();
    }
    
    /**
     * Builds seven fixed shapes and then one arc per category. Each percent becomes 3.6 degrees
     * and each arc starts where the last ended: 50, 30 and 20 give arcs starting at 0, 180 and 288
     * with sweeps of 180, 108 and 72. Each arc takes the color at its own index.
     */
    private void createDrawablesForWidget(ArrayList<Integer> eventsColor, ArrayList<Integer> eventsPercent) {
        
        mDrawables = new ShapeDrawable[eventsColor.size() + 7];
        mDrawables[0] = new ShapeDrawable(new RectShape());
        mDrawables[1] = new ShapeDrawable(new OvalShape());
        mDrawables[2] = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        mDrawables[3] = new ShapeDrawable(new RoundRectShape(outerR, inset, null));
        mDrawables[4] = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
        mDrawables[5] = new ShapeDrawable(new PathShape(path, 100, 100));
        mDrawables[6] = new MyShapeDrawable(new ArcShape(0, -360));
        
        float angleInPercent = 3.6f;
        float startAngle = 0;
        int i = 7;
        int percent = 0;
        float angle;
        for (i = 7; i < mDrawables.length; i++) {
            percent = eventsPercent.get(i - 7);
            angle = angleInPercent * percent;
            mDrawables[i] = new MyShapeDrawable(new ArcShape(startAngle, angle));
            startAngle += angle;
        }
        int color = 0xff777777;
        for (i = 7; i < mDrawables.length; i++) {
            mDrawables[i].getPaint().setColor(eventsColor.get(i - 7));
            color = color + 30;
            eventsColor.add(color);
        }

        // Drawable 3 gets a jagged outline whose corners are then rounded.
        PathEffect pe = new DiscretePathEffect(10, 4);
        PathEffect pe2 = new CornerPathEffect(4);
        mDrawables[3].getPaint().setPathEffect(new ComposePathEffect(pe2, pe));

        // Drawable 6 is a MyShapeDrawable, so the cast holds; its stroke paint is set to 4 pixels
        // wide.
        MyShapeDrawable msd = (MyShapeDrawable) mDrawables[6];
        msd.getStrokePaint().setStrokeWidth(4);
    }

    /**
     * ShapeDrawable with an extra anti-aliased paint in stroke style; onDraw draws the shape with
     * the paint passed in.
     */
    private static class MyShapeDrawable extends ShapeDrawable {
        private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MyShapeDrawable(Shape s) {
            super(s);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }

        public Paint getStrokePaint() {
            return mStrokePaint;
        }

        @Override
        protected void onDraw(Shape s, Canvas c, Paint p) {
            s.draw(c, p);
        }
    }

    @Override
    public void onGone () {
        // Clears the tablet top panel and detaches the swipe detector when this view leaves the
        // screen.
        if (MainActivity.is_large_screen) {
            mActivity.getLayoutTop().removeAllViews();
        }
        mActivity.setGestureDetector(null); 
    }
    
    /**
     * Class which implements the adapter for list of planned/actual events
     */
    private class ChartsListAdapter extends BaseAdapter {

        /**
         * Rows shown in the phone list; getView reads colors and names by the same position, so
         * this must be the events list those were built from.
         */
        private ArrayList<Task> events;

        public ChartsListAdapter(ArrayList<Task> events) {
            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row per call with the category color, name and planned duration; in mode
         * 1 the planned fields hold actual times.
         */
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            View v;
            try {
                Task event = (Task) getItem(position);
                v = inflater.inflate(MainActivity.getLayoutID(
                        R.layout.charts_list_item, R.layout.tablet_charts_list_item_tab),
                        parent, false); 
                // The row is tagged with its task id.
                v.setTag(event.getId());
                
                //Category color cell
                Button btnCategoryColor = (Button) v.findViewById(R.id.btnChartsCategoryColor);
                // The cell shades from the color at the bottom darkened to 80% value up to the
                // color itself at the top.
                int color = eventsColors.get(position);
                float hsv[] = new float[3];
                Color.colorToHSV(color, hsv);
                hsv[2] *= 0.8f; 
                int darkColor = Color.HSVToColor(hsv);
                btnCategoryColor.setBackgroundDrawable(new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, color}));
                //Category name
                TextView tvCategoryName = (TextView) v.findViewById(R.id.tvChartsCategoryName);
                tvCategoryName.setText(eventsNames.get(position));
                //Category duration
                TextView tvCategoryPercent = (TextView) v.findViewById(R.id.tvChartsCategoryPercent);
                tvCategoryPercent.setText(getDuration(event, true));
                
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the old row view is returned, or an empty View when there is
                // none.
                v = convertView;
                if (v == null) {
                    v = new View(mActivity);
                }
            }
            return v;
        }
    }
    
    /**
     * Class which implements the adapter for list of planned/actual events
     */
    private class ChartsListTabAdapter extends BaseAdapter {

        private ArrayList<Task> events = new ArrayList<Task>();
        private ArrayList<Integer> actualPercents;

        /**
         * Actual percents are worked out once for the whole list, so each row reads its own by
         * position.
         */
        public ChartsListTabAdapter(ArrayList<Task> events) {
            this.events = events;
            actualPercents = getPercentsForTabEvents(this.events);
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            // Inflates a new row on each call, showing the category, planned share and time,
            // actual share and time, and their difference.
            View v = inflater.inflate(MainActivity.getLayoutID(
                    R.layout.charts_list_item_tab, R.layout.tablet_charts_list_item_tab),
                            parent, false);
            try {
                Task event = (Task) getItem(position);
                Category cat = categories.get(event.category.id);
                int catColor = (cat == null) ? Constants.CALENDARS_CATEGORY_COLOR : Color.parseColor(cat.color);
                
                //Category color cell
                Button colorCell = (Button)(v.findViewById(R.id.colorTabChartCell));
                float hsv[] = new float[3];
                Color.colorToHSV(catColor, hsv);
                hsv[2] *= 0.8f; 
                int darkColor= Color.HSVToColor(hsv);
                colorCell.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {catColor, darkColor}));
                
                //Category name
                TextView tvCategoryName = (TextView) (v.findViewById(R.id.tvChartsCategoryNameTab));
                tvCategoryName.setText(cat == null ? "No Category" : cat.title);
                
                //Category difference
                TextView tvCategoryDifference = (TextView) (v.findViewById(R.id.tvChartsCategoryDifference));
                
                String durationPlanned = getDuration(event, true);
                // Planned percents are recomputed from planEvents for every row and read by this
                // row's position.
                int plannedPercents = getPercentsForEvents(planEvents, true).get(position);
                String actualText;
                if (event.actual != null) {
                    String durationActual = getDuration(event, false);
                    int actualPercents = this.actualPercents.get(position);
                    actualText = actualPercents + " %" + " - " + durationActual;
                } else {
                    // Rows without an actual record show the not-complete text instead of a share
                    // and duration.
                    actualText = mActivity.getString(R.string.tasks_view_not_complete); 
                }
                
                //Category planned text
                TextView tvCategoryPlanned = (TextView) (v.findViewById(R.id.tvChartsCategoryPlanned));
                tvCategoryPlanned.setBackgroundResource(mActivity.getThemeAttribute(R.attr.tbl_cell_planned_chartscr));
                tvCategoryPlanned.setText(plannedPercents + " %" + " - " + durationPlanned);
                
                //Category actual text
                TextView tvCategoryActual = (TextView) (v.findViewById(R.id.tvChartsCategoryActual));
                tvCategoryActual.setBackgroundResource(mActivity.getThemeAttribute(R.attr.tbl_cell_actual_chartscr));
                tvCategoryActual.setText(actualText);
                
                //Category image
                int red = Color.rgb(195, 46, 46);
                int green = Color.rgb(53, 116, 36);
                ImageView dif = (ImageView)(v.findViewById(R.id.chartDifferenceImg));
                int [] timeDifference = getTimeDifference(event);
                // Red and the down icon when planned time is less than actual time, green and the
                // up icon when it is more, and no icon when they match. Planned 1:00 with actual
                // 1:30 gives 0 hours and −30 minutes, so it is red.
                if (timeDifference[0] < 0 || timeDifference[0] == 0 && timeDifference[1] < 0) {
                    tvCategoryDifference.setTextColor(red);
                    dif.setImageResource(mActivity.getThemeAttribute(R.attr.icn_difference_down));
                }
                else if (timeDifference[0] > 0 || timeDifference[0] == 0 && timeDifference[1] > 0) { 
                    tvCategoryDifference.setTextColor(green);
                    dif.setImageResource(mActivity.getThemeAttribute(R.attr.icn_difference_up));
                }else{
                    dif.setVisibility(View.INVISIBLE);
                }
                // Signs are dropped for display, so the color and icon alone tell which way the
                // difference goes.
                if (timeDifference[0] < 0) {timeDifference[0]=Math.abs(timeDifference[0]);}
                if (timeDifference[1] < 0) {timeDifference[1]=Math.abs(timeDifference[1]);}
                String durationDifference = String.format("%02d:%02d",timeDifference[0], timeDifference[1]);
                tvCategoryDifference.setText(durationDifference);
            } catch (Exception e) {
            }
            return v;
        }
        
        /**
         * Returns planned minus actual time as hours and minutes, or 0 and 0 without an actual
         * record or with invalid planned times. Both parts are truncated toward zero, so −90
         * minutes gives −1 and −30. The branches below make minutes take the sign of the hours
         * when the two differ.
         */
        private int[] getTimeDifference(Task event) {
            int difference[] = {0, 0};
            if (event.actual != null && event.isStartValid() && 
                    event.isEndValid()) {
                long plannedDifference = event.event.plannedEndDate - 
                        event.event.plannedStartDate;
                long actualDifference = event.actual.actualEndDate - 
                        event.actual.actualStartDate;
                long diff = plannedDifference-actualDifference;
                int diffMinutes = (int)((diff / (1000 * 60)) % 60);
                int diffHours = (int)((diff / (1000 * 60 * 60))); 
                if(diffMinutes > 0 && diffHours < 0) {
                    diffMinutes = -diffMinutes;
                    diffHours ++;
                } else if (diffMinutes < 0 && diffHours > 0) {
                    diffMinutes = -diffMinutes;
                    diffHours --;
                }
                difference[0] = diffHours;
                difference[1] = diffMinutes;
            }
            return difference;
        }
    }
}
