/*
 * Runs the planner's single activity. onCreate picks the phone or tablet layout and the theme,
 * starts DPService, routes the navigation buttons and header tabs to the current screen, and, when
 * a password is set, calls start only after the password dialog is dismissed. Screens are
 * MiddleViewTemplate objects that handleMenuItemSelection builds from a numeric id and a HashMap
 * bundle; the one shown is kept in currentView, which receives back presses, picker results, menu
 * actions, resume and activity results. The options menu is rebuilt from currentView's type and
 * state each time it is prepared, and the date and time pickers store their values for getDate and
 * getTime before notifying the screen.
 */
package com.jalreza.android.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.BillingService;
import com.jalreza.android.schedule.alarmservice.DPService;
import com.jalreza.android.schedule.data.DbWork;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.DateInputDialog;
import com.jalreza.android.schedule.helpers.InputPasswordDialog;
import com.jalreza.android.schedule.helpers.TabletInputPasswordDialog;
import com.jalreza.android.schedule.helpers.TimeInputDialog;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.provider.PlannerContract;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.CalendarView;
import com.jalreza.android.schedule.views.ChartsCategoryListView;
import com.jalreza.android.schedule.views.ChartsView;
import com.jalreza.android.schedule.views.FeedbackFormView;
import com.jalreza.android.schedule.views.HelpDialog;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedule.views.NotesView;
import com.jalreza.android.schedule.views.TaskEditView;
import com.jalreza.android.schedule.views.TaskRepeatTypeView;
import com.jalreza.android.schedule.views.TasksView;
import com.jalreza.android.schedule.views.settings.SettingsGeneralView;
import com.jalreza.android.schedule.views.settings.SettingsInAppView;
import com.jalreza.android.schedule.views.settings.SettingsInfoView;
import com.jalreza.android.schedule.views.settings.SettingsMainView;
import com.jalreza.android.schedule.views.settings.SettingsServicesView;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's single activity: it holds the top, middle, bottom and navigation panels and shows one
 * screen (a MiddleViewTemplate) at a time in the middle panel.
 */
public class MainActivity extends FragmentActivity {

	private static final String TAG = "MainActivity";

	/** Extras that widgets and alarms start the activity with. */
	public static final String KEY_FROM_WIDGET = "key_from_widget";
	/**
	 * An alarm starts the activity with KEY_FROM_ALERT true and KEY_ALARM_ID set to the event id,
	 * whose planned start date gives the day that start opens.
	 */
	public static final String KEY_FROM_ALERT = "key_from_alert";
	public static final String KEY_ALARM_ID = "key_alarm_id";

	/** key_from_widget values: the "+" button (a new task) and a tap on a task row. */
	private static final int WIDGET_NEW_TASK = 0;
	/**
	 * start only branches on WIDGET_NEW_TASK; a task-row tap, like no widget extra at all, opens
	 * today's tasks.
	 */
	private static final int WIDGET_TASK_ROW = 2;

	/** Dialog ids of showDialog: the "from" and "to" date pickers and the time picker. */
	private static final int DIALOG_DATE_FROM = 0;
	private static final int DIALOG_DATE_TO = 1;
	/**
	 * onCreateDialog builds dialogs for these three ids only and passes any other to the
	 * superclass.
	 */
	private static final int DIALOG_TIME = 3;

	/** The screen ids the start tries, in order, until one exists: tasks, calendar, charts, settings. */
	private static final int[] START_SCREENS = {0, 3, 2, 4};


	/** Ids of the options menu's items. */
	static final int MENU_TODAY = 1, MENU_SEARCH = 2, MENU_EDIT = 3, MENU_CALENDAR_APPEARANCE = 4, MENU_CHARTS_MODE = 5,
			MENU_CHARTS_COVERAGE = 6, MENU_CATEGORIES_EDIT = 7, MENU_SEND_STATISTICS = 8, MENU_CHANGE_GOOGLE_ACCOUNT = 9,
			MENU_LOGOUT = 10, MENU_INFO = 11, MENU_SAVE_REPEAT = 12;

	/**
	 * Set in every onCreate from the configuration's screen-size bits before setContentView, and
	 * read statically by getLayoutID and the options menu.
	 */
	public static boolean is_large_screen = false;
	/**
	 * Derived from themeID in onCreate.
	 */
	public static boolean is_theme_2 = false;

	/**
	 * Applied in onCreate before super.onCreate.
	 */
	public int themeID = R.style.Theme1;

	private ViewGroup layoutTop, layoutBottom;
	private LinearLayout layoutMiddle;
	private View layoutHeadersEdit, layoutHeaders, naviPanel, globalProgressBar;
	/**
	 * The three header tabs; a tab's index is the mode passed to the current screen.
	 */
	private TextView[] headerTabs;
	/**
	 * The five navigation buttons; a click passes the button's view id to
	 * currentView.handleTabBtn.
	 */
	private final int[] naviPanelIds = {R.id.naviPanelTasks, R.id.naviPanelCharts, R.id.naviPanelCalendar,
			R.id.naviPanelReports, R.id.naviPanelSettings};

	private MiddleViewTemplate currentView;
	private GestureDetector gestureDetector;
	/**
	 * Filled through setCalendarsToCopy and read back through getCalendarsToCopy.
	 */
	private ArrayList<?> calendarsToCopy;
	private DbWork db;
	private MenuItem searchItem;
	/** The settings screen whose categories are being edited through the menu. */
	private MiddleViewTemplate categoriesEditedIn;

	/**
	 * null until a date is picked or after clearDate; when set, the date pickers open on it.
	 */
	private int[] date;
	private int[] time;
	/**
	 * -1 means no time was set, so the time picker opens on the current hour or minute.
	 */
	private int pickerHour = -1, pickerMinute = -1;
	private boolean pickerIs24Hour = true;

	public static int getLayoutID(int phoneLayout, int tabletLayout) {
		return is_large_screen ? tabletLayout : phoneLayout;
	}

	/** The date in the format the system settings choose. */
	public static String SystemformatDate(Context context, Date date) {
		return DateFormat.getDateFormat(context).format(date);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both large and extra-large screens count as large, since the size bits are compared with
		// >=.
		is_large_screen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The theme is set before super.onCreate and before the content view, so it applies to the
		// inflated views.
		setTheme(themeID);
		is_theme_2 = themeID == R.style.Theme2;
		super.onCreate(savedInstanceState);
		// The minute alarm that posts the reminders is armed from the app's start too, not only after a reboot.
		startService(new Intent(this, DPService.class));

		Settings settings = Settings.getInstance(this);
		setContentView(getLayoutID(R.layout.main, R.layout.tablet_main));

		layoutTop = (ViewGroup) findViewById(R.id.layoutTop);
		layoutMiddle = (LinearLayout) findViewById(R.id.layoutMiddle);
		layoutBottom = (ViewGroup) findViewById(R.id.layoutBottom);
		layoutHeaders = findViewById(R.id.layoutHeaders);
		layoutHeadersEdit = findViewById(R.id.layoutHeadersEdit);
		naviPanel = findViewById(R.id.naviPanel);
		globalProgressBar = findViewById(R.id.globalProgressBar);

		// Clicks are ignored while no screen is shown, such as while the password dialog is up.
		for (int id : naviPanelIds) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentView != null)
						currentView.handleTabBtn(v.getId());
				}
			});
		}
		headerTabs = new TextView[] {(TextView) findViewById(R.id.headerTab1), (TextView) findViewById(R.id.headerTab2),
				(TextView) findViewById(R.id.headerTab3)};
		for (int i = 0; i < headerTabs.length; i++) {
			final int mode = i;
			headerTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentView != null)
						currentView.handleHeaderBtn(mode);
				}
			});
		}

		// A set password must be typed before anything of the planner shows.
		if (Boolean.TRUE.equals(settings.getObject("password_enabled"))) {
			// Made non-cancellable so back cannot dismiss it; start runs from its dismiss
			// listener.
			Dialog passwordDialog = is_large_screen ? new TabletInputPasswordDialog(this) : new InputPasswordDialog(this);
			passwordDialog.setCancelable(false);
			passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					start();
				}
			});
			passwordDialog.show();
		} else {
			start();
		}
	}

	/** Opens the screen the intent asks for (the tasks of today by default), and the help at first start. */
	private void start() {
		// Categories are imported first, so the screens opened next already find them.
		importLegacyCategories();
		Intent intent = getIntent();
		Calendar today = Calendar.getInstance();
		// getIntExtra returns -1 when the extra is absent, so only the widget's "+" opens the
		// editor on today with no event.
		if (intent != null && intent.getIntExtra(KEY_FROM_WIDGET, -1) == WIDGET_NEW_TASK) {
			showEditScreen(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
		} else if (intent != null && intent.getBooleanExtra(KEY_FROM_ALERT, false)) {
			// The alarm's task opens on its own day.
			Cursor c = getContentResolver().query(
					PlannerContract.Events.buildEventUri(String.valueOf(intent.getIntExtra(KEY_ALARM_ID, -1))),
					new String[] {PlannerContract.Events.PLANNED_START_DATE}, null, null, null);
			// If the event is not found, today stays the current day.
			if (c != null) {
				if (c.moveToFirst())
					today.setTimeInMillis(c.getLong(0));
				c.close();
			}
			showTaskScreen(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
		} else {
			showTaskScreen(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
		}
		// If no screen is shown yet, each id of START_SCREENS is tried in order until one sets
		// currentView.
		if (currentView == null) {
			for (int id : START_SCREENS) {
				handleMenuItemSelection(id, null);
				if (currentView != null)
					break;
			}
		}

		Settings settings = Settings.getInstance(this);
		Object helpCounter = settings.getObject("SETTINGS_HELP_COUNTER");
		// Help shows when no counter has been saved yet and while the saved counter is positive.
		if (helpCounter == null || (Integer) helpCounter > 0)
			new HelpDialog(this, true).show();
	}

	/**
	 * A planner without categories takes the categories of the older database (its defaults on a
	 * new install): every task's head refers to one.
	 */
	private void importLegacyCategories() {
		// Runs only when the provider has no category yet and the older database opens; each of
		// that database's categories is then saved through the provider.
		if (!ProviderHelper.getAllCategoriesMap(this).isEmpty() || getDB() == null)
			return;
		for (com.jalreza.android.schedule.data.Category legacy : getDB().getAllCategories(false).values())
			ProviderHelper.saveCategory(this, new Category(legacy));
	}

	// //////////////////////////////////
	// 	Panels
	// //////////////////////////////////

	public ViewGroup getLayoutTop() {
		return layoutTop;
	}

	public LinearLayout getLayoutMiddle() {
		return layoutMiddle;
	}

	public ViewGroup getLayoutBottom() {
		return layoutBottom;
	}

	public View getLayoutHeadersEdit() {
		return layoutHeadersEdit;
	}

	/** Shows a header tab per caption; null hides the header tabs. */
	public void updateHeadersText(int[] captionResIds) {
		// Tabs beyond the captions are hidden and captions beyond three are ignored; two captions
		// show tabs 1 and 2 and hide tab 3.
		if (captionResIds == null) {
			layoutHeaders.setVisibility(View.GONE);
			return;
		}
		layoutHeaders.setVisibility(View.VISIBLE);
		for (int i = 0; i < headerTabs.length; i++) {
			if (i < captionResIds.length) {
				headerTabs[i].setText(captionResIds[i]);
				headerTabs[i].setVisibility(View.VISIBLE);
			} else {
				headerTabs[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects the tab at mode and deselects the others; a mode outside 0..2 deselects all of them.
	 */
	public void highlightHeader(int mode) {
		for (int i = 0; i < headerTabs.length; i++)
			headerTabs[i].setSelected(i == mode);
	}

	/** Marks the navigation panel's entry of the screen. */
	public void updateNaviPanelHL(int screenId) {
		int selected;
		// Screens 0 and 1 mark tasks, 2 and 22 charts, 3 calendar and 19 reports; every other id
		// marks settings.
		if (screenId == 0 || screenId == 1)
			selected = R.id.naviPanelTasks;
		else if (screenId == 2 || screenId == 22)
			selected = R.id.naviPanelCharts;
		else if (screenId == 3)
			selected = R.id.naviPanelCalendar;
		else if (screenId == 19)
			selected = R.id.naviPanelReports;
		else
			selected = R.id.naviPanelSettings;
		for (int id : naviPanelIds)
			findViewById(id).setSelected(id == selected);
	}

	public void hideNaviPanel() {
		naviPanel.setVisibility(View.GONE);
	}

	public void showNaviPanel() {
		naviPanel.setVisibility(View.VISIBLE);
	}

	public void showGlobalProgressBar() {
		globalProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideGlobalProgressBar() {
		globalProgressBar.setVisibility(View.GONE);
	}

	public boolean isGlobalProgressVisible() {
		return globalProgressBar.getVisibility() == View.VISIBLE;
	}

	/** Closes the action-bar search of the phone layouts, if it is open. */
	public void cancelActionBarSearch() {
		if (searchItem != null)
			searchItem.collapseActionView();
	}

	/** The resource id that the current theme gives the attribute, or 0. */
	public int getThemeAttribute(int attrId) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, references are followed to the final resource; an attribute the
		// theme does not define gives 0.
		return getTheme().resolveAttribute(attrId, value, true) ? value.resourceId : 0;
	}

	// //////////////////////////////////
	// 	Screens
	// //////////////////////////////////

	public void setMiddleView(MiddleViewTemplate view) {
		// onPrepareOptionsMenu depends on currentView's type, so the menu is invalidated with
		// every change of screen.
		currentView = view;
		invalidateOptionsMenu();
	}

	public MiddleViewTemplate getCurrentView() {
		return currentView;
	}

	/**
	 * Builds the screen of the id with the bundle and shows it in the middle panel.
	 */
	public void handleMenuItemSelection(int id, HashMap<String, Object> bundle) {
		// The first switch picks the state passed to the settings screens (-1 for screens without
		// one) and rejects unknown ids with a warning before the shown screen is touched; for
		// example id 12 opens SettingsGeneralView in state 1 and id 16 SettingsServicesView in
		// state 3.
		int state;
		switch (id) {
		case 5: case 15: state = 0; break;
		case 16: state = 3; break;
		case 6: case 7: state = 0; break;
		case 12: state = 1; break;
		case 13: state = 3; break;
		case 19: state = 4; break;
		case 14: state = 5; break;
		case 0: case 1: case 2: case 3: case 4: case 8: case 9: case 10: case 11: case 22: state = -1; break;
		default:
			Log.w(TAG, "No screen has the id " + id);
			return;
		}
		// The previous screen's id is added only if the caller did not supply one; with no screen
		// shown it is 0.
		if (state >= 0) {
			// These screens read the id of the screen they came from, and the services screen its state.
			if (bundle == null)
				bundle = new HashMap<String, Object>();
			if (!bundle.containsKey(MiddleViewTemplate.GLOBAL_KEY_VIEW_ID))
				bundle.put(MiddleViewTemplate.GLOBAL_KEY_VIEW_ID, currentView != null ? currentView.getScreenID() : 0);
			// For id 5 only, an Integer GLOBAL_KEY_MODE in the bundle replaces state 0, so mode 2
			// opens SettingsServicesView in state 2.
			if (id == 5 && bundle.get(MiddleViewTemplate.GLOBAL_KEY_MODE) instanceof Integer)
				state = (Integer) bundle.get(MiddleViewTemplate.GLOBAL_KEY_MODE);
		}
		// The old screen gets onGone before the new one is constructed.
		if (currentView != null)
			currentView.onGone();
		MiddleViewTemplate view;
		switch (id) {
		case 0: view = new TasksView(this, bundle); break;
		case 1: view = new TaskEditView(this, bundle); break;
		case 2: view = new ChartsView(this, bundle); break;
		case 3: view = new CalendarView(this, bundle); break;
		case 4: view = new SettingsMainView(this, bundle); break;
		case 5: case 15: case 16: view = new SettingsServicesView(this, bundle, state); break;
		case 6: case 12: case 13: case 14: case 19: view = new SettingsGeneralView(this, bundle, state); break;
		case 7: view = new SettingsInfoView(this, bundle, state); break;
		case 8: view = new SettingsInAppView(this, bundle); break;
		case 9: view = new FeedbackFormView(this, bundle); break;
		case 10: view = new NotesView(this, bundle); break;
		case 11: view = new TaskRepeatTypeView(this, bundle); break;
		// Only id 22 reaches the default, since the first switch already returned for every
		// unlisted id.
		default: view = new ChartsCategoryListView(this, bundle); break;
		}
		setMiddleView(view);
	}

	/** Opens the tasks screen on the day (month zero-based). */
	public void showTaskScreen(int year, int month0, int day, HashMap<String, Object> savedState) {
		// A saved state is reused as the bundle and its date keys are overwritten, so the caller's
		// map is changed.
		HashMap<String, Object> bundle = savedState != null ? savedState : new HashMap<String, Object>();
		bundle.put(MiddleViewTemplate.TASKS_KEY_YEAR, year);
		bundle.put(MiddleViewTemplate.TASKS_KEY_MONTH, month0);
		bundle.put(MiddleViewTemplate.TASKS_KEY_DAY, day);
		handleMenuItemSelection(0, bundle);
	}

	/**
	 * Opens the task editor on the day (month zero-based), for the event or, with null, a new task;
	 * it returns to the screen shown.
	 */
	public void showEditScreen(int year, int month0, int day, Object event) {
		// saveState runs before savedState is read, so the bundle holds the shown screen's current
		// state.
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		if (currentView != null) {
			currentView.saveState();
			bundle.put(MiddleViewTemplate.GLOBAL_KEY_PREVIOUS_BUNDLE, currentView.savedState);
		}
		if (event != null)
			bundle.put(MiddleViewTemplate.TASKS_EDIT_KEY_EVENT, event);
		bundle.put(MiddleViewTemplate.TASKS_EDIT_KEY_CREATING_NEW, event == null);
		bundle.put("TASKS_EDIT_KEY_YEAR", year);
		bundle.put("TASKS_EDIT_KEY_MONTH", month0);
		bundle.put("TASKS_EDIT_KEY_DAY", day);
		handleMenuItemSelection(1, bundle);
	}

	/** Drops the date carried between screens, so that the tasks open on the default date. */
	public void clearCurrentDate() {
		Settings settings = Settings.getInstance(this);
		// The removal is saved at once so it persists beyond this activity.
		settings.dict.remove("current_date");
		settings.save();
	}

	@Override
	public void onBackPressed() {
		// While a screen is shown it alone handles back; the activity only falls to the default
		// (finishing) when none is.
		if (currentView != null)
			currentView.handleBackBtn();
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the Dropbox sign-in.
		if (currentView != null)
			currentView.checkDropboxAuthSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The purchase screen's billing answer.
		if (currentView instanceof SettingsInAppView)
			((SettingsInAppView) currentView).handleActivityResult(requestCode, resultCode, data);
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the views do, and its result never stops normal
		// dispatch.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// //////////////////////////////////
	// 	Options menu
	// //////////////////////////////////

	/**
	 * The current screen's actions. On phones it also holds those that the tablet top panel
	 * offers: today, search, edit, the charts' mode and period, categories' edit, statistics' send.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every prepare; searchItem is reset so
		// cancelActionBarSearch never collapses an item of an older menu.
		menu.clear();
		searchItem = null;
		boolean phone = !is_large_screen;
		Calendar now = Calendar.getInstance();
		if (currentView instanceof CalendarView) {
			CalendarView calendar = (CalendarView) currentView;
			// On phones, Today is offered only when the calendar shows another month or year than
			// the current one.
			if (phone && (calendar.getCurrentYear() != now.get(Calendar.YEAR) || calendar.getCurrentMonth() != now.get(Calendar.MONTH)))
				menu.add(0, MENU_TODAY, 0, R.string.menu_today);
			if (phone && calendar.isInListMode()) {
				addSearchItem(menu);
				menu.add(0, MENU_EDIT, 0, calendar.isInEditMode() ? R.string.menu_done : R.string.menu_edit);
			}
			menu.add(0, MENU_CALENDAR_APPEARANCE, 0, R.string.menu_calendar_appearance);
		} else if (currentView instanceof ChartsView && phone) {
			ChartsView charts = (ChartsView) currentView;
			int[] date = charts.getCurrentDate();
			// getCurrentDate is read as {day, month, year}; Today is offered when the charts are
			// off position 0 or on any other day.
			if (charts.getCurrentPosition() != 0 || date[0] != now.get(Calendar.DAY_OF_MONTH) || date[1] != now.get(Calendar.MONTH)
					|| date[2] != now.get(Calendar.YEAR))
				menu.add(0, MENU_TODAY, 0, R.string.menu_today);
			menu.add(0, MENU_CHARTS_MODE, 0, isBarChartsMode() ? R.string.menu_charts_pie : R.string.menu_charts_bar);
			menu.add(0, MENU_CHARTS_COVERAGE, 0, R.string.menu_charts_coverage);
		} else if (currentView instanceof ChartsCategoryListView && phone) {
			addSearchItem(menu);
		} else if (currentView instanceof SettingsGeneralView && phone) {
			int state = ((SettingsGeneralView) currentView).getCurrentState();
			// The item reads Done while this very screen is the one whose categories are being
			// edited.
			if (state == SettingsGeneralView.STATE_GENERAL_CATEGORIES)
				menu.add(0, MENU_CATEGORIES_EDIT, 0, categoriesEditedIn == currentView ? R.string.menu_done : R.string.menu_edit);
			else if (state == SettingsGeneralView.STATE_GENERAL_STATISTICS)
				menu.add(0, MENU_SEND_STATISTICS, 0, R.string.menu_send_statistics);
		} else if (currentView instanceof SettingsServicesView) {
			SettingsServicesView services = (SettingsServicesView) currentView;
			int state = services.getCurrentState();
			// Changing the Google account is offered only when signed in to the calendar and on
			// the main or Google Calendar state.
			if (services.isCalendarLoggedIn()
					&& (state == SettingsServicesView.STATE_SERVICES_MAIN || state == SettingsServicesView.STATE_SERVICES_GOOGLE_CAL))
				menu.add(0, MENU_CHANGE_GOOGLE_ACCOUNT, 0, R.string.menu_change_google_account);
			if (phone && state == SettingsServicesView.STATE_SERVICES_BACKUP)
				menu.add(0, MENU_LOGOUT, 0, R.string.menu_logout);
		} else if (currentView instanceof SettingsMainView) {
			menu.add(0, MENU_INFO, 0, R.string.menu_info);
		} else if (currentView instanceof TaskRepeatTypeView && phone) {
			menu.add(0, MENU_SAVE_REPEAT, 0, R.string.menu_save);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** The action-bar search: what is typed filters the screen's list. */
	private void addSearchItem(Menu menu) {
		SearchView searchView = new SearchView(this);
		// Submit returns false, leaving it to the default handling; each change of the query
		// filters the calendar's or the category list's entries at once.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				if (currentView instanceof CalendarView)
					((CalendarView) currentView).handleSearch(text);
				else if (currentView instanceof ChartsCategoryListView)
					((ChartsCategoryListView) currentView).handleSearch(text);
				return true;
			}
		});
		searchItem = menu.add(0, MENU_SEARCH, 0, R.string.menu_search).setActionView(searchView);
		// The search shows as an action when there is room and collapses to its icon until opened.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	/** The charts' mode that ChartsView keeps in Settings "charts_mode": 0 pie (the default), 1 bars. */
	private boolean isBarChartsMode() {
		// Integer.valueOf(1).equals treats a missing (null) setting as the pie mode.
		return Integer.valueOf(1).equals(Settings.getInstance(this).getObject("charts_mode"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The casts rely on onPrepareOptionsMenu adding each item only for the matching screen
		// type.
		switch (item.getItemId()) {
		case MENU_TODAY:
			currentView.handleGoToTaskMenuItem();
			break;
		case MENU_EDIT:
			((CalendarView) currentView).handleEditActionClick();
			break;
		case MENU_CALENDAR_APPEARANCE:
			((CalendarView) currentView).showCalendarAppearancePrompt();
			break;
		case MENU_CHARTS_MODE:
			((ChartsView) currentView).updateChartsMode(isBarChartsMode() ? 0 : 1);
			break;
		case MENU_CHARTS_COVERAGE:
			((ChartsView) currentView).showChartsCoveragePopup(R.string.menu_charts_coverage,
					new int[] {R.string.menu_charts_coverage_today, R.string.menu_charts_coverage_week,
							R.string.menu_charts_coverage_month, R.string.menu_charts_coverage_custom},
					new int[] {0, 1, 2, 3}, (Integer) Settings.getInstance(this).getObject("charts_coverage", 0));
			break;
		case MENU_CATEGORIES_EDIT:
			// Toggles editing; categoriesEditedIn records the screen so the next menu shows Done
			// for it and Edit elsewhere.
			if (categoriesEditedIn == currentView) {
				categoriesEditedIn = null;
				((SettingsGeneralView) currentView).endCategoriesEditing();
			} else {
				categoriesEditedIn = currentView;
				((SettingsGeneralView) currentView).startCategoriesEditing();
			}
			break;
		case MENU_SEND_STATISTICS:
			((SettingsGeneralView) currentView).sendStatistics();
			break;
		case MENU_CHANGE_GOOGLE_ACCOUNT:
			((SettingsServicesView) currentView).loginToGoogle();
			break;
		case MENU_LOGOUT:
			((SettingsServicesView) currentView).logoutFromBackupService();
			break;
		case MENU_INFO:
			// The current screen's saved state becomes the bundle of screen 7, the info view in
			// state 0.
			currentView.saveState();
			handleMenuItemSelection(7, currentView.savedState);
			break;
		case MENU_SAVE_REPEAT:
			((TaskRepeatTypeView) currentView).saveRepeat();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Every handled item rebuilds the menu, since titles such as Edit or Done and the Today
		// item depend on the new state.
		invalidateOptionsMenu();
		return true;
	}

	// //////////////////////////////////
	// 	Date and time pickers
	// //////////////////////////////////

	/** {year, month (zero-based), day} of the last picked date. */
	public int[] getDate() {
		return date;
	}

	public void clearDate() {
		date = null;
	}

	/** {hourOfDay, minute} of the last picked time. */
	public int[] getTime() {
		return time;
	}

	/**
	 * Called before showing DIALOG_TIME so that the picker opens on these values instead of the
	 * current time.
	 */
	public void setTimeForPickers(int hour, int minute, boolean is24Hour) {
		pickerHour = hour;
		pickerMinute = minute;
		pickerIs24Hour = is24Hour;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Calendar now = Calendar.getInstance();
		Dialog dialog;
		if (id == DIALOG_DATE_FROM || id == DIALOG_DATE_TO) {
			// Date pickers open on the last picked date, or on today when none is kept.
			int[] initial = date != null ? date
					: new int[] {now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)};
			dialog = new DateInputDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The date is stored before the screen is notified, since the screen reads it
					// through getDate; the flag tells whether the "from" picker set it.
					date = new int[] {year, monthOfYear, dayOfMonth};
					if (currentView != null)
						currentView.updateDate(id == DIALOG_DATE_FROM);
				}
			}, initial[0], initial[1], initial[2]);
		} else if (id == DIALOG_TIME) {
			dialog = new TimeInputDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The time is stored before updateTime so the screen can read it through
					// getTime.
					time = new int[] {hourOfDay, minute};
					if (currentView != null)
						currentView.updateTime();
				}
			}, pickerHour >= 0 ? pickerHour : now.get(Calendar.HOUR_OF_DAY), pickerMinute >= 0 ? pickerMinute : now.get(Calendar.MINUTE),
					pickerIs24Hour);
		} else {
			return super.onCreateDialog(id);
		}
		// Built anew each time, so that each opens on the values of the moment.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// removeDialog drops the cached instance, so the next showDialog calls
				// onCreateDialog again.
				removeDialog(id);
			}
		});
		return dialog;
	}

	// //////////////////////////////////
	// 	Data
	// //////////////////////////////////

	/** The older database (time_management), opened on first use; null if it can't be opened. */
	public DbWork getDB() {
		// A failure is logged and leaves db null, so the next call tries to open the database
		// again.
		if (db == null) {
			try {
				db = new DbWork(this);
			} catch (Exception e) {
				Log.e(TAG, "Unable to open the database", e);
			}
		}
		return db;
	}

	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only mobile and Wi-Fi connections count; a network type with no info is treated as not
		// connected.
		return (mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
				|| (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
	}

	/** The in-app items the user owns, as the store answers: RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST; null on failure. */
	public Bundle getOwnedPurchases() {
		try {
			// Asks the billing service, API version 3, for the "inapp" items, with a null
			// continuation token for the first page; runtime failures give null.
			return BillingService.getInstance().getPurchases(3, getPackageName(), "inapp", null);
		} catch (RuntimeException e) {
			Log.e(TAG, "Unable to read the purchases", e);
			return null;
		}
	}

	/** The tasks checked for cut or copy on the calendar. */
	public Collection<?> getCalendarsToCopy() {
		return calendarsToCopy;
	}

	public void setCalendarsToCopy(ArrayList<?> tasks) {
		calendarsToCopy = tasks;
	}
}
