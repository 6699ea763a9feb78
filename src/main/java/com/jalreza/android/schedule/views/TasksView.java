/*
 * Shows one day's tasks in a list and lets the user step between days, search, sort, tick tasks to
 * cut, copy, paste or remove, and open an editor. The constructor fills the activity's middle area
 * with the layout and restores day and state from the bundle. It then wires the widgets and calls
 * setMode, which runs reloadData. reloadData queries the provider for the day's range, keeps only
 * tasks with actual times outside mode 0, sorts, reapplies the search text and refreshes the date
 * label. saveState packs the day, tab, edit mode, scroll position and sort order for other
 * screens, and previousBundle chains Back to the screen that opened this one.
 */
package com.jalreza.android.schedule.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.PlannerProvider;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The tasks screen (screen 0): the tasks of one day, planned (mode 0) or actual (mode 1), with a
 * search filter, an editing mode that ticks tasks to cut, copy or remove, and a sort order.
 */
public class TasksView extends MiddleViewTemplate {

	/** Sorting criteria kept under TASKS_KEY_SORTING_CRITERIA. */
	public static final int SORT_BY_START = 0;
	/**
	 * These values double as item indexes in the tasks_sorting_criteria array, because
	 * showSortingPrompt stores the tapped index directly.
	 */
	public static final int SORT_BY_TITLE = 1;
	public static final int SORT_BY_CATEGORY = 2;

	/**
	 * Midnight of the shown day: every place that assigns it builds it from year, month and day
	 * only, and changeDay shifts it in place.
	 */
	private GregorianCalendar calendar;
	private TasksAdapter adapter;
	private ListView lvTasks;
	private TextView tvDate, tvEmpty;
	private EditText etSearch;
	private View editBar;
	/**
	 * readBundle may set it directly, and the constructor then pushes it through setIsEditing so
	 * the adapter and edit bar match.
	 */
	private boolean isEditing;
	/**
	 * Start-time order applies when the bundle carries no criteria.
	 */
	private int sortingCriteria = SORT_BY_START;
	/** The bundle of the screen that opened this one with its own state (the calendar), for Back. */
	private HashMap<String, Object> previousBundle;

	public TasksView(MainActivity act, HashMap<String, Object> bundle) {
		super(act, 0, 0);
		act.setMiddleView(this);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The previous screen's views are cleared first, so only this screen's layout sits in the
		// middle area.
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_tasks, R.layout.tablet_content_tasks), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// readBundle must run before setupScreen and setMode: the adapter is built with the
		// restored mode, and the first load uses the restored day and sort order.
		readBundle(bundle);
		setupScreen();
		// On large screens the search field and edit toggle move to the top panel, and
		// setupTopPanel hides the in-layout search box.
		if (MainActivity.is_large_screen) {
			layoutTopPanel();
			setupTopPanel();
		}
		// setMode reloads the data, so this is where the list is first filled.
		setMode(mode);
		setIsEditing(isEditing);
		// The scroll position is applied after setMode has loaded rows, so it refers to real
		// entries.
		if (bundle != null && bundle.get(TASKS_KEY_CURRENT_POSITION) instanceof Integer)
			lvTasks.setSelection((Integer) bundle.get(TASKS_KEY_CURRENT_POSITION));
	}

	/**
	 * The day comes from the bundle's TASKS_KEY_* keys, else from the date another screen left in
	 * Settings "current_date", else it is today. A bundle that also holds the state of the screen
	 * that opened this one (GLOBAL_KEY_VIEW_ID) is where Back returns to.
	 */
	@SuppressWarnings("unchecked")
	private void readBundle(HashMap<String, Object> bundle) {
		Settings settings = Settings.getInstance(mActivity);
		if (bundle != null && bundle.containsKey(TASKS_KEY_YEAR)) {
			// Month is Calendar's zero-based month, as saveState stores it, so a saved 2 comes
			// back as March.
			calendar = new GregorianCalendar((Integer) bundle.get(TASKS_KEY_YEAR), (Integer) bundle.get(TASKS_KEY_MONTH),
					(Integer) bundle.get(TASKS_KEY_DAY));
		} else if (settings.containsKey("current_date")) {
			// Only the date is taken from the stored Calendar; its time of day is dropped.
			Calendar saved = (Calendar) settings.getObject("current_date");
			calendar = new GregorianCalendar(saved.get(Calendar.YEAR), saved.get(Calendar.MONTH), saved.get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar today = Calendar.getInstance();
			calendar = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		}
		// With no bundle, editing and sort order keep their field defaults.
		if (bundle == null)
			return;
		if (bundle.get(TASKS_KEY_IS_EDITING) instanceof Boolean)
			isEditing = (Boolean) bundle.get(TASKS_KEY_IS_EDITING);
		if (bundle.get(TASKS_KEY_SORTING_CRITERIA) instanceof Integer)
			sortingCriteria = (Integer) bundle.get(TASKS_KEY_SORTING_CRITERIA);
		Object viewId = bundle.get(GLOBAL_KEY_VIEW_ID);
		if (viewId instanceof Integer && (Integer) viewId == screen) {
			// The tasks screen's own state, handed back by a screen it opened.
			if (bundle.get(GLOBAL_KEY_MODE) instanceof Integer)
				mode = (Integer) bundle.get(GLOBAL_KEY_MODE);
			if (bundle.get(GLOBAL_KEY_PREVIOUS_BUNDLE) instanceof HashMap)
				previousBundle = (HashMap<String, Object>) bundle.get(GLOBAL_KEY_PREVIOUS_BUNDLE);
		} else if (viewId instanceof Integer) {
			previousBundle = bundle;
		}
	}

	private void setupScreen() {
		View middle = mActivity.getLayoutMiddle();
		lvTasks = (ListView) middle.findViewById(R.id.lvTasks);
		tvDate = (TextView) middle.findViewById(R.id.tvTasksDate);
		tvEmpty = (TextView) middle.findViewById(R.id.tvTasksEmpty);
		etSearch = (EditText) middle.findViewById(R.id.etTasksSearch);
		editBar = middle.findViewById(R.id.llTasksEditBar);

		adapter = new TasksAdapter(this);
		// The adapter starts empty; setMode in the constructor fills it.
		adapter.setEvents(new ArrayList<Task>(), mode);
		lvTasks.setAdapter(adapter);
		lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTaskEditView((Task) adapter.getItem(position));
			}
		});
		lvTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Task task = (Task) adapter.getItem(position);
				// Tasks that already have an actual record get no prompt, and returning false
				// leaves the long press unconsumed.
				if (task.actual != null)
					return false;
				showMoveToActualPrompt(task);
				return true;
			}
		});

		middle.findViewById(R.id.btnTasksPrevDay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeDay(-1);
			}
		});
		middle.findViewById(R.id.btnTasksNextDay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeDay(1);
			}
		});
		middle.findViewById(R.id.btnTasksAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTaskEditView(null);
			}
		});
		middle.findViewById(R.id.btnTasksEdit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setIsEditing(!isEditing);
			}
		});
		middle.findViewById(R.id.btnTasksSort).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSortingPrompt();
			}
		});
		middle.findViewById(R.id.btnTasksCut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copyCheckedTasks(true);
			}
		});
		middle.findViewById(R.id.btnTasksCopy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copyCheckedTasks(false);
			}
		});
		middle.findViewById(R.id.btnTasksPaste).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pasteTasks();
			}
		});
		middle.findViewById(R.id.btnTasksRemove).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeCheckedTasks();
			}
		});
		// The same watcher serves both search fields, so typing in either one re-filters the list.
		etSearch.addTextChangedListener(searchWatcher);
	}

	private void setupTopPanel() {
		topPanelLabel.setVisibility(View.VISIBLE);
		topPanelEditText.setVisibility(View.VISIBLE);
		topPanelEditText.addTextChangedListener(searchWatcher);
		etSearch.setVisibility(View.GONE);
		// The left top button jumps to today through handleGoToTaskMenuItem.
		topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_gototoday));
		topPanelButtonLeft1.setVisibility(View.VISIBLE);
		topPanelButtonLeft1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleGoToTaskMenuItem();
			}
		});
		topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_edit));
		topPanelButtonRight.setVisibility(View.VISIBLE);
		topPanelButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setIsEditing(!isEditing);
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so the watcher already exists when
	 * setupScreen and setupTopPanel attach it.
	 */
	private final TextWatcher searchWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// The list is re-filtered on every edit, and the empty label is then shown if nothing
			// matches.
			adapter.filterEvents(s.toString());
			updateEmptyText();
		}
	};

	@Override
	protected int[] getHeadersCaptions() {
		// Captions follow mode order: index 0 is planned, 1 is actual.
		return new int[] {R.string.tab_planned, R.string.tab_actual};
	}

	@Override
	protected void setMode(int mode) {
		super.setMode(mode);
		// Every tab switch reloads, because the actual tab shows a filtered subset.
		reloadData();
	}

	/** Reads the shown day's tasks again; the actual tab lists those that have actual times. */
	public void reloadData() {
		// The range runs from midnight of the shown day to the next midnight, e.g. 5 March 00:00
		// to 6 March 00:00; the clones leave calendar itself unchanged.
		GregorianCalendar from = (GregorianCalendar) calendar.clone();
		GregorianCalendar to = (GregorianCalendar) calendar.clone();
		to.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<Task> tasks = ProviderHelper.readTasks(mActivity, ProviderHelper.getCursorForEventsWithFullInfo(mActivity,
				PlannerProvider.SELECT_TASKS, from.getTimeInMillis(), to.getTimeInMillis()));
		// Any mode other than 0 keeps only tasks that carry an actual record.
		if (mode != 0) {
			ArrayList<Task> actualTasks = new ArrayList<Task>();
			for (Task task : tasks) {
				if (task.actual != null)
					actualTasks.add(task);
			}
			tasks = actualTasks;
		}
		sortTasks(tasks);
		adapter.setEvents(tasks, mode);
		// The sorted list becomes the base that later searches filter.
		adapter.setDataToFilter(tasks);
		// A search typed before the reload is applied again, so the new list still matches it.
		String filter = getSearchText();
		if (filter.length() > 0)
			adapter.filterEvents(filter);
		adapter.notifyDataSetChanged();
		tvDate.setText(MainActivity.SystemformatDate(mActivity, calendar.getTime()));
		// On large screens the top panel label repeats the date.
		if (MainActivity.is_large_screen)
			topPanelLabel.setText(tvDate.getText());
		updateEmptyText();
	}

	private String getSearchText() {
		EditText field = MainActivity.is_large_screen ? topPanelEditText : etSearch;
		// A missing field counts as an empty search.
		return field == null ? "" : field.getText().toString();
	}

	private void updateEmptyText() {
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void sortTasks(ArrayList<Task> tasks) {
		// Categories are read once per sort rather than once per comparison.
		final HashMap<Integer, Category> categories = ProviderHelper.getAllCategoriesMap(mActivity);
		Collections.sort(tasks, new Comparator<Task>() {
			public int compare(Task a, Task b) {
				// Category order falls back to start time when positions tie; title order returns
				// its result even on a tie, and start order or any other stored value uses start
				// time alone.
				switch (sortingCriteria) {
				case SORT_BY_TITLE:
					return title(a).compareToIgnoreCase(title(b));
				case SORT_BY_CATEGORY:
					// For example, positions 2 and 5 give -3, so the position-2 task comes first;
					// a category missing from the map counts as Integer.MAX_VALUE.
					int byCategory = position(categories.get(a.category.id)) - position(categories.get(b.category.id));
					if (byCategory != 0)
						return byCategory;
					break;
				}
				return Long.compare(startOfDay(a), startOfDay(b));
			}
		});
	}

	private static String title(Task task) {
		// A null title compares as the empty string, which comes ahead of any non-empty title.
		return task.event.title == null ? "" : task.event.title;
	}

	private static int position(Category category) {
		return category == null ? Integer.MAX_VALUE : category.position;
	}

	/** The occurrence's start: its day (date) at the planned start's time, or the planned start for a task read without one. */
	private static long startOfDay(Task task) {
		if (task.date == 0)
			return task.event.plannedStartDate;
		// For example, a planned start of 9:30 on 1 March with a date of 4 March gives 4 March
		// 9:30; seconds and milliseconds come from date.
		GregorianCalendar start = new GregorianCalendar();
		start.setTimeInMillis(task.event.plannedStartDate);
		GregorianCalendar day = new GregorianCalendar();
		day.setTimeInMillis(task.date);
		day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		return day.getTimeInMillis();
	}

	private void showSortingPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.tasks_sort_title);
		// The current criteria is shown as checked, and the tapped index becomes the new criteria
		// as is.
		builder.setSingleChoiceItems(R.array.tasks_sorting_criteria, sortingCriteria, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sortingCriteria = which;
				dialog.dismiss();
				// The reload re-sorts freshly read provider data with the new criteria.
				reloadData();
			}
		});
		builder.create().show();
	}

	private void changeDay(int days) {
		// Calendar.add rolls months and years over, e.g. 31 January plus one day gives 1 February.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		reloadData();
	}

	/** Shows today. */
	@Override
	public void handleGoToTaskMenuItem() {
		Calendar today = Calendar.getInstance();
		// The time fields are dropped so the day stays at midnight, matching the range reloadData
		// builds.
		calendar = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		reloadData();
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
		adapter.setIsEditing(isEditing);
		// The rows are redrawn so they pick up the new editing flag.
		adapter.notifyDataSetChanged();
		editBar.setVisibility(isEditing ? View.VISIBLE : View.GONE);
	}

	public ArrayList<Task> getCheckedEvents() {
		return adapter.getCheckedEvents();
	}

	/** Puts the ticked tasks on the clipboard that the calendar pastes from. */
	private void copyCheckedTasks(boolean cut) {
		ArrayList<Task> checked = getCheckedEvents();
		// If nothing is ticked, the clipboard and the cut flag stay as they were.
		if (checked.isEmpty())
			return;
		mActivity.setCalendarsToCopy(checked);
		cutting = cut;
		setIsEditing(false);
	}

	/**
	 * This stays true after Cut until the next paste. A new instance of this screen starts with
	 * false, so pasting a cut made before leaving the screen copies instead of moving.
	 */
	private boolean cutting;

	/** Pastes the clipboard's tasks onto the shown day: moved after a cut, copied otherwise. */
	private void pasteTasks() {
		Collection<?> tasks = mActivity.getCalendarsToCopy();
		// A null or empty clipboard does nothing.
		if (tasks == null || tasks.isEmpty())
			return;
		for (Object task : tasks) {
			if (cutting)
				ProviderHelper.moveTask(mActivity, (Task) task, calendar);
			else
				ProviderHelper.copyTask(mActivity, (Task) task, calendar);
		}
		// After a move the clipboard is cleared, so the same tasks cannot be moved twice; copied
		// tasks stay for further pastes.
		if (cutting)
			mActivity.setCalendarsToCopy(null);
		cutting = false;
		setIsEditing(false);
		reloadData();
	}

	/** Removes the ticked tasks after a confirmation; removal is the REMOVED status, saved. */
	private void removeCheckedTasks() {
		// Final, so the dialog callback works on the ticks taken when Remove was pressed.
		final ArrayList<Task> checked = getCheckedEvents();
		if (checked.isEmpty())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.tasks_delete_message);
		builder.setPositiveButton(R.string.dlg_yes_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				for (Task task : checked) {
					task.event.status = EventStatus.REMOVED.getTypeId();
					ProviderHelper.saveTask(mActivity, task, false);
				}
				setIsEditing(false);
				reloadData();
			}
		});
		// Choosing No leaves the ticks and edit mode unchanged.
		builder.setNegativeButton(R.string.dlg_no_btn, null);
		builder.create().show();
	}

	/**
	 * Offers to record the task as done as planned: its actual times become the occurrence's
	 * planned ones.
	 */
	public void showMoveToActualPrompt(final Task task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.tasks_move_to_actual_msg);
		builder.setPositiveButton(R.string.dlg_yes_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Actual actual = new Actual();
				// The actual record is tied to the task's head and to the occurrence start. For
				// example, a task planned for 9:30–10:15 and dated 4 March gets an actual of 4
				// March 9:30 to 10:15.
				actual.headId = task.eventHead.id;
				actual.date = startOfDay(task);
				actual.actualStartDate = task.isStartValid() ? startOfDay(task) : 0;
				// The end keeps the planned duration after the computed start, e.g. 45 minutes
				// planned gives start plus 45 minutes; an invalid start or end is stored as 0.
				actual.actualEndDate = task.isEndValid()
						? actual.date + (task.event.plannedEndDate - task.event.plannedStartDate) : 0;
				ProviderHelper.saveActual(mActivity, actual);
				// Attaching the record makes a later long press on this same object skip the
				// prompt, even before the reload.
				task.actual = actual;
				reloadData();
			}
		});
		builder.setNegativeButton(R.string.dlg_no_btn, null);
		builder.create().show();
	}

	/** Opens the editor for the task, or for a new task on the shown day when it is null. */
	public void showTaskEditView(Task task) {
		// saveState runs first so that savedState, which carries this screen's day, tab, scroll
		// position and sort, goes into the editor's bundle for the way back.
		saveState();
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		if (task != null)
			bundle.put(TASKS_EDIT_KEY_EVENT, task);
		bundle.put(TASKS_EDIT_KEY_CREATING_NEW, task == null);
		// The shown day is passed as Calendar fields, with a zero-based month.
		bundle.put("TASKS_EDIT_KEY_YEAR", calendar.get(Calendar.YEAR));
		bundle.put("TASKS_EDIT_KEY_MONTH", calendar.get(Calendar.MONTH));
		bundle.put("TASKS_EDIT_KEY_DAY", calendar.get(Calendar.DAY_OF_MONTH));
		bundle.put(GLOBAL_KEY_PREVIOUS_BUNDLE, savedState);
		mActivity.handleMenuItemSelection(1, bundle);
	}

	/** Keeps the shown day for the other screens (Settings "current_date"). */
	public void saveCurrentDate() {
		// readBundle reads this key back when no bundle supplies a day.
		Settings settings = Settings.getInstance(mActivity);
		settings.dict.put("current_date", calendar);
		settings.save();
	}

	@Override
	public void saveState() {
		// A new map is built on each call, so a bundle handed out earlier keeps the values of its
		// own moment.
		savedState = new HashMap<String, Object>();
		savedState.put(GLOBAL_KEY_VIEW_ID, screen);
		savedState.put(GLOBAL_KEY_MODE, mode);
		savedState.put(TASKS_KEY_YEAR, calendar.get(Calendar.YEAR));
		savedState.put(TASKS_KEY_MONTH, calendar.get(Calendar.MONTH));
		savedState.put(TASKS_KEY_DAY, calendar.get(Calendar.DAY_OF_MONTH));
		savedState.put(TASKS_KEY_IS_EDITING, isEditing);
		// The first visible row, which the constructor restores with setSelection.
		savedState.put(TASKS_KEY_CURRENT_POSITION, lvTasks.getFirstVisiblePosition());
		savedState.put(TASKS_KEY_SORTING_CRITERIA, sortingCriteria);
		// The Back target is nested inside, so coming back to this screen keeps the chain to the
		// screen before it.
		if (previousBundle != null)
			savedState.put(GLOBAL_KEY_PREVIOUS_BUNDLE, previousBundle);
	}

	@Override
	public void handleBackBtn() {
		// Back first leaves edit mode, then returns to the screen that opened this one; only when
		// neither applies does the activity finish.
		if (isEditing) {
			setIsEditing(false);
		} else if (previousBundle != null && previousBundle.get(GLOBAL_KEY_VIEW_ID) instanceof Integer) {
			mActivity.handleMenuItemSelection((Integer) previousBundle.get(GLOBAL_KEY_VIEW_ID), previousBundle);
		} else {
			mActivity.finish();
		}
	}

	@Override
	public void onGone() {
		// The top area is emptied only on large screens, where the constructor set up the top
		// panel.
		if (MainActivity.is_large_screen)
			mActivity.getLayoutTop().removeAllViews();
	}
}
