/*
 * Base class for the screens drawn in the activity's middle area. It keeps the activity, a screen
 * ID, a mode and a state map, and hands all navigation to MainActivity.handleMenuItemSelection
 * with a target ID and an optional map. State maps form a chain: each map may hold the previous
 * screen's map under GLOBAL_KEY_PREVIOUS_BUNDLE, and that map's GLOBAL_KEY_VIEW_ID tells
 * showPreviousView where to return. Subclasses fill in the empty hooks such as saveState, onGone,
 * handleBackBtn and getHeadersCaptions. handleTabBtn saves or trims the state before it switches
 * screens.
 */
package com.jalreza.android.schedule.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.EditTextWithClearButton;
import com.jalreza.android.schedulelib.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MiddleViewTemplate 
{

	/**
	 * Keys for entries in the state maps passed to handleMenuItemSelection. Within this class, the
	 * previous-bundle and view ID keys drive back navigation, and the three date keys feed
	 * showTaskScreen.
	 */
	public static final String GLOBAL_KEY_VIEW_ID = "GLOBAL_KEY_VIEW_ID";
	public static final String GLOBAL_KEY_MODE = "GLOBAL_KEY_MODE";
	public static final String GLOBAL_KEY_PREVIOUS_BUNDLE = "PREVIOUS_BUNDLE";
	public static final String TASKS_KEY_YEAR = "TASKS_KEY_YEAR";
	public static final String TASKS_KEY_MONTH = "TASKS_KEY_MONTH";
	public static final String TASKS_KEY_DAY = "TASKS_KEY_DAY";
	
	public static final String TASKS_KEY_IS_EDITING = "TASKS_KEY_IS_EDITING";
	public static final String TASKS_KEY_CURRENT_POSITION = "TASKS_KEY_CURRENT_POSITION";
	public static final String TASKS_KEY_SORTING_CRITERIA = "TASKS_KEY_SORTING_CRITERIA";
	
	public static final String TASKS_EDIT_KEY_EVENT = "TASKS_EDIT_KEY_EVENT";
	public static final String TASKS_EDIT_KEY_EVENT_ACTUAL = "TASKS_EDIT_KEY_EVENT_ACTUAL";
	public static final String TASKS_EDIT_KEY_CREATING_NEW = "TASKS_EDIT_KEY_CREATING_NEW";
	public static final String TASKS_EDIT_KEY_COMPOSITE_PLANNED = "TASKS_EDIT_KEY_COMPOSITE_PLANNED";
	public static final String TASKS_EDIT_KEY_OLD_REPEAT_MASK = "TASKS_EDIT_KEY_OLD_REPEAT_MASK";
	public static final String TASKS_EDIT_KEY_OLD_REPEAT = "TASKS_EDIT_KEY_OLD_REPEAT";
	public static final String TASKS_EDIT_KEY_HAS_NOT_SAVED_DATA = "TASKS_EDIT_KEY_HAS_NOT_SAVED_DATA";

	public static final String TASKS_NOTES_KEY_EVENT = "TASKS_NOTES_KEY_EVENT";
	
	public static final String CALENDAR_KEY_IS_MULTIPLE_MODE = "CALENDAR_KEY_IS_MULTIPLE_MODE";
	public static final String CALENDAR_KEY_MONTH = "CALENDAR_KEY_MONTH";
	public static final String CALENDAR_KEY_YEAR = "CALENDAR_KEY_YEAR";
	public static final String CALENDAR_KEY_MULTIPLE_MODE_MONTH = "CALENDAR_KEY_MULTIPLE_MODE_MONTH";
	public static final String CALENDAR_KEY_MULTIPLE_MODE_YEAR = "CALENDAR_KEY_MULTIPLE_MODE_YEAR";
	
	public static final String CHARTS_KEY_CATEGORY = "CHARTS_KEY_CATEGORY";
	public static final String CHARTS_KEY_POSITION = "CHARTS_KEY_POSITION";
	

	protected MainActivity mActivity;
	/**
	 * handleTabBtn compares this ID to decide whether a switch is needed; screens that store it
	 * under GLOBAL_KEY_VIEW_ID become return targets.
	 */
	protected int screen;
	/**
	 * Set to -1 by the two-argument constructor and changed through setMode.
	 */
	public int mode;
	
	/**
	 * Null until a subclass sets it. showPreviousView handles null, but
	 * saveStateAndLeaveOnlyRootScreen needs it set.
	 */
	public HashMap <String, Object> savedState;
	
	/**
	 * These stay null until layoutTopPanel fills them.
	 */
	protected ImageView topPanelButtonLeft1, topPanelButtonLeft2, topPanelButtonLeft3;
	protected TextView topPanelLabel;
	protected EditTextWithClearButton topPanelEditText;
	protected ImageView topPanelButtonRight, topPanelButtonRight2, topPanelButtonRight3;
	
	/**
	 * getHeadersCaptions is called from here, so a subclass override runs before that subclass's
	 * own fields are initialized and must not rely on them.
	 */
	public MiddleViewTemplate(MainActivity act, int screen, int mode)
	{
		mActivity = act;
		this.screen = screen;
		this.mode = mode;	
		savedState = null;
		
		/* set the headers for the current screen */ 
		mActivity.updateHeadersText(getHeadersCaptions());
		
		// The navigation panel highlight is updated only on large screens.
		if (MainActivity.is_large_screen)
			mActivity.updateNaviPanelHL(screen);
	}
	
	public MiddleViewTemplate(MainActivity act, int screen)
	{
		this(act, screen, -1);
	}
	
	/**
	 * id is either a small index or a navigation panel view ID, so the menu and the panel reach
	 * the same branch. Each branch switches by passing a target screen number to
	 * handleMenuItemSelection.
	 */
	public void handleTabBtn(int id)
	{
		if ((id == 0) || (id == R.id.naviPanelTasks))
		{
			// Nothing happens when screen is already 0 or 1. Otherwise the charts and calendar
			// screens keep their date, and any other screen clears the activity's current date.
			if ((screen != 0) && (screen != 1))
			{
				if (this instanceof ChartsView)/* when we switch between screens we need save current data */
					((ChartsView)this).saveCurrentDate();
				else if (this instanceof CalendarView)
					((CalendarView)this).saveCurrentDate();
				else
					mActivity.clearCurrentDate();

				mActivity.handleMenuItemSelection(0, null);
			}
		}
		else if ((id == 2) || (id == R.id.naviPanelCharts))
		{
			if (screen != 2)
			{
				/* when we switch between screens we need save current data */
				if (this instanceof TasksView)
					((TasksView)this).saveCurrentDate();
				else if (this instanceof CalendarView)
					((CalendarView)this).saveCurrentDate();
				mActivity.handleMenuItemSelection(2, null);
			}
		}
		else if ((id == 1) || (id == R.id.naviPanelCalendar))
		{
			// Because || short-circuits, the cast runs only when screen is 3. In that case a
			// switch happens only in multiple-select mode.
			if ((screen != 3) || ((CalendarView)this).isMultipleSelectMode)
			{
				/* when we switch between screens we need save current data */
				if (this instanceof TasksView)
					((TasksView)this).saveCurrentDate();
				else if (this instanceof ChartsView)
					((ChartsView)this).saveCurrentDate();
					
				mActivity.handleMenuItemSelection(3, null);
			}
		}
		else if ((id == 3) || (id == R.id.naviPanelReports))
		{
			// Trims the state to the root of the chain, so the target screen receives that root
			// map.
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(19, savedState);
		}
		else if (id == R.id.naviPanelSettings)
		{
			// Does nothing when screen 4 is already showing.
			if (screen != 4)
			{
				saveStateAndLeaveOnlyRootScreen();
				mActivity.handleMenuItemSelection(4, savedState);
			}
		}
		else if (id == 5)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(6, savedState);
		}
		else if (id == 6)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(12, savedState);
		}
		else if (id == 7)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(13, savedState);
		}
		else if (id == 8)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(15, savedState);
		}
		else if (id == 9)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(14, savedState);
		}
		else if (id == 10)
		{
			saveStateAndLeaveOnlyRootScreen();
			mActivity.handleMenuItemSelection(16, savedState);
		}
		else if (id == 11)
		{
			// Logs an analytics event, then builds a mail body with the app version, the
			// three-letter language code (for example "eng"), the device maker and model, and the
			// OS release.
			FlurryAgent.logEvent("settings_support");
			String mailText = "App Version: ";
			try {
				mailText += mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			mailText += "\n";
			mailText += "Language: " + Locale.getDefault().getISO3Language();
			mailText += "\n";
			mailText += "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
			mailText += "\n";
			mailText += "Platform: Android " + Build.VERSION.RELEASE;
			mailText += "\n\n";
			
			String appName = mActivity.getString(R.string.app_name);
			
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@feedback.example", null));
	 		i.putExtra(Intent.EXTRA_SUBJECT, appName + " User Feedback");
	 		i.putExtra(Intent.EXTRA_TEXT, mailText);
	 		
	 		try {
	 			mActivity.startActivity(Intent.createChooser(i, "Send feedback"));
	 		} catch (ActivityNotFoundException ex) { 
	 			Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();                                                                    
	 		}
		}
		else if (id == 4)
		{
			Settings settings = Settings.getInstance(mActivity);
			// A missing UPGRADED_TO_PRO key counts as false; screen 8 opens only when the value is
			// not true.
			boolean havePro = settings.containsKey("UPGRADED_TO_PRO") ? (Boolean)settings.getObject("UPGRADED_TO_PRO") : false;
			if (!havePro)
			{
				saveStateAndLeaveOnlyRootScreen();
				mActivity.handleMenuItemSelection(8, savedState);
			}
		}
	}
	
	/**
	 * Always inflates the tablet top panel and replaces whatever the top container held, then
	 * caches the panel's widgets in the top-panel fields.
	 */
	public void layoutTopPanel()
	{
		ViewGroup llTop = mActivity.getLayoutTop();
		llTop.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View all_layout = inflater.inflate(R.layout.tablet_top_panel_all, null);
		llTop.addView(all_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		topPanelButtonLeft1 = (ImageView) llTop.findViewById(R.id.topPanelIconLeft1);
		topPanelButtonLeft2 = (ImageView) llTop.findViewById(R.id.topPanelIconLeft2);
		topPanelButtonLeft3 = (ImageView) llTop.findViewById(R.id.topPanelIconLeft3);
		topPanelLabel = (TextView) llTop.findViewById(R.id.topPanelLabel);
		topPanelEditText = (EditTextWithClearButton) llTop.findViewById(R.id.topPanelEditField);
		topPanelButtonRight = (ImageView) llTop.findViewById(R.id.topPanelIconRight);
		topPanelButtonRight2 = (ImageView) llTop.findViewById(R.id.topPanelIconRight2);
		topPanelButtonRight3 = (ImageView) llTop.findViewById(R.id.topPanelIconRight3);
	}
	
	public void handleHeaderBtn(int id)
	{
		// The ID of the header button becomes the new mode.
		setMode(id);
	}
	
	protected void setMode(int mode)
	{
		this.mode = mode;
		// Keeps the highlighted header in step with the stored mode.
		mActivity.highlightHeader(this.mode);
	}
	
	public void handleGoToTaskMenuItem()
	{
		mActivity.handleMenuItemSelection(0, null);
	}
	
	/**
	 * Does nothing here; FeedbackFormView overrides it to go back.
	 */
	public void handleBackBtn()
	{

	}
	
	public int getMode()
	{
		return mode;
	}
	
	/**
	 * Returns true only after it navigates. It returns false when there is no state or no previous
	 * bundle, or when the previous bundle or its view ID is missing.
	 */
	public boolean showPreviousView()
	{
		boolean bReturn = false;
		
		if (savedState != null)
		{
			if (savedState.containsKey(GLOBAL_KEY_PREVIOUS_BUNDLE))
			{
				HashMap <String, Object> previousBundle = null;
				int prevScreenID = -1;
				try
				{	
					previousBundle = (HashMap<String, Object>)savedState.get(GLOBAL_KEY_PREVIOUS_BUNDLE);
					// A missing view ID unboxes null and throws a NullPointerException, which the
					// catch turns into false.
					prevScreenID = (Integer)previousBundle.get(GLOBAL_KEY_VIEW_ID);
				}
				catch (NullPointerException e)
				{
					return bReturn;
				}
					
				// The previous screen's own map is sent along with its ID, including any
				// previous-bundle link it holds, so the chain can keep unwinding.
				mActivity.handleMenuItemSelection(prevScreenID, previousBundle);
				bReturn = true;
			}
		}
		
		return bReturn;
	}
	
	public void showTaskScreen()
	{
		// Uses the default time zone and locale; MONTH is zero-based, so March is stored as 2.
		Calendar c = Calendar.getInstance();
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		HashMap <String, Object> bundle = new HashMap <String, Object>();
		
		bundle.put(MiddleViewTemplate.TASKS_KEY_YEAR, year);
		bundle.put(MiddleViewTemplate.TASKS_KEY_MONTH, month);
		bundle.put(MiddleViewTemplate.TASKS_KEY_DAY, day);
		
		// Screen 0 receives today's year, month and day.
		mActivity.handleMenuItemSelection(0, bundle);
	}
	
	public int getScreenID()
	{
		return screen;
	}
	
	public void updateDate(boolean bFrom)
	{
		;
	}
	
	public void updateTime()
	{
		;
	}
	
	public void checkDropboxAuthSession()
	{
		;
	}
	
	public void onGone()
	{
		;
	}
	
	/* subclasses override this to store their state */
	public void saveState()
	{
		;
	}
	
	/**
	 * Example: if savedState links to B, and B links to C, which has no previous bundle, the loop
	 * leaves savedState pointing at C. saveState writes into the current map first, so its entries
	 * are in the result only when that map is already the root.
	 */
	public void saveStateAndLeaveOnlyRootScreen()
	{
		saveState();
		
		// savedState must not be null here, because containsKey is called on it directly.
		while (savedState.containsKey(MiddleViewTemplate.GLOBAL_KEY_PREVIOUS_BUNDLE))
        	savedState = (HashMap <String, Object>) savedState.get(MiddleViewTemplate.GLOBAL_KEY_PREVIOUS_BUNDLE);
	}
	
	public MainActivity getActivity()
	{
		return mActivity;
	}
	
	/**
	 * The base version returns null, which the constructor passes to updateHeadersText; screens
	 * with headers override it.
	 */
	protected int[] getHeadersCaptions()
	{
		return null;
	}
	
	/**
	 * Asks the input method manager to hide the keyboard for the window that holds this field;
	 * flag 0 puts no condition on how the keyboard was shown.
	 */
	public void hideSoftKeyboard(EditText editText) 
	{
	    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
