/*
 * Edits one Task in place. readBundle takes the task from the bundle or makes one for the bundle's
 * day and records its values at first opening; setupScreen binds each control so a change writes
 * straight into eventToEdit and redraws through updateFields. updateDate and updateTime move
 * planned times, reminders and actual times together. saveTask stores the task, its actual times
 * and copies through ProviderHelper; the delete prompt cancels one occurrence, ends the series or
 * removes the task; each path leaves through finishTaskEditing. savedState carries the day, the
 * task and its original values across sub-screens.
 */
package com.jalreza.android.schedule.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Event;
import com.jalreza.android.schedule.io.models.EventStatus;
import com.jalreza.android.schedule.io.models.EventType;
import com.jalreza.android.schedule.io.models.Reminder;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The task editor (screen 1): title, category, planned day and times, actual times of a task
 * moved to actual, reminder, repeat (TaskRepeatTypeView) and notes (NotesView). The bundle it is
 * given is kept as its state, so that the sub-screens, which return with showPreviousView, hand
 * it back with their changes made on the same Task.
 */
public class TaskEditView extends MiddleViewTemplate {

	/** The reminder advances offered, in minutes; -1 is no reminder. */
	private static final int[] REMINDER_ADVANCES = {-1, 0, 5, 15, 30, 60};
	/** The editable values of the task when the editor first opened, to tell unsaved changes. */
	private static final String KEY_ORIGINAL = "TASKS_EDIT_KEY_ORIGINAL";

	/**
	 * Which time the picker was opened for; held in timeBeingSet from the tap until updateTime.
	 */
	private static final int TIME_START = 0, TIME_END = 1, TIME_ACTUAL_START = 2, TIME_ACTUAL_END = 3;

	private Task eventToEdit;
	private boolean creatingNew;
	/**
	 * The edited day; month counts from 0, as GregorianCalendar takes it.
	 */
	private int year, month, day;
	private int timeBeingSet;

	private EditText etTitle;
	private Button btnCategory, btnDate, btnStart, btnEnd, btnActualStart, btnActualEnd, btnReminder, btnRepeat;
	private CheckBox cbAllDay;

	/**
	 * Registers as the middle view, then replaces the middle layout's contents with the phone or
	 * tablet editor; the top bar is set up on large screens only.
	 */
	public TaskEditView(MainActivity act, HashMap<String, Object> bundle) {
		super(act, 1, -1);
		act.setMiddleView(this);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_tasks_edit, R.layout.tablet_content_tasks_edit), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A null bundle is read as an empty one: a new task on today.
		readBundle(bundle != null ? bundle : new HashMap<String, Object>());
		setupScreen();
		if (MainActivity.is_large_screen) {
			layoutTopPanel();
			setupTopPanel();
		}
	}

	private void readBundle(HashMap<String, Object> bundle) {
		savedState = bundle;
		Calendar today = Calendar.getInstance();
		// A date key holding anything but an Integer falls back to today's value.
		year = bundle.get("TASKS_EDIT_KEY_YEAR") instanceof Integer ? (Integer) bundle.get("TASKS_EDIT_KEY_YEAR") : today.get(Calendar.YEAR);
		month = bundle.get("TASKS_EDIT_KEY_MONTH") instanceof Integer ? (Integer) bundle.get("TASKS_EDIT_KEY_MONTH") : today.get(Calendar.MONTH);
		day = bundle.get("TASKS_EDIT_KEY_DAY") instanceof Integer ? (Integer) bundle.get("TASKS_EDIT_KEY_DAY") : today.get(Calendar.DAY_OF_MONTH);

		eventToEdit = (Task) bundle.get(TASKS_EDIT_KEY_EVENT);
		// Also true when the flag is left in the bundle from an earlier pass, so a new task coming
		// back from a sub-screen still hides Delete.
		creatingNew = eventToEdit == null || Boolean.TRUE.equals(bundle.get(TASKS_EDIT_KEY_CREATING_NEW));
		if (eventToEdit == null) {
			eventToEdit = newTask();
			bundle.put(TASKS_EDIT_KEY_CREATING_NEW, true);
		}
		bundle.put(TASKS_EDIT_KEY_EVENT, eventToEdit);
		// Recorded at first opening only, so later passes keep the repeat the task had then; a
		// rule without days of the week gets a mask of seven zeros.
		if (!bundle.containsKey(TASKS_EDIT_KEY_OLD_REPEAT)) {
			bundle.put(TASKS_EDIT_KEY_OLD_REPEAT, eventToEdit.recurrenceRule.repeatType);
			bundle.put(TASKS_EDIT_KEY_OLD_REPEAT_MASK,
					eventToEdit.recurrenceRule.daysOfTheWeek == null ? "0000000" : eventToEdit.recurrenceRule.daysOfTheWeek);
		}
		// Likewise kept from first opening, so unsaved changes are judged against the task as it
		// was then, not as a sub-screen returned it.
		if (!bundle.containsKey(KEY_ORIGINAL))
			bundle.put(KEY_ORIGINAL, signature(eventToEdit));
		saveState();
	}

	/**
	 * A new task on the editor's day, from the next full hour for the default task duration of the
	 * settings (an hour when none is set), in the first category.
	 */
	private Task newTask() {
		Task task = new Task();
		task.actual = null;
		task.event.title = "";
		Calendar now = Calendar.getInstance();
		// At 23:40 on the 5th the start is 23:00, then 00:00 on the 6th, which leaves the day and
		// is moved back to 23:00 on the 5th.
		GregorianCalendar start = new GregorianCalendar(year, month, day, now.get(Calendar.HOUR_OF_DAY), 0);
		start.add(Calendar.HOUR_OF_DAY, 1);
		if (start.get(Calendar.DAY_OF_MONTH) != day)
			start.add(Calendar.HOUR_OF_DAY, -1);
		task.event.plannedStartDate = start.getTimeInMillis();
		long duration = 3600000L;
		Settings settings = Settings.getInstance(mActivity);
		if (settings.containsKey("average_task_duration")) {
			// Kept as a time of day: its hours and minutes are the duration.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis((Long) settings.getObject("average_task_duration"));
			// A stored 1:30 gives 90 minutes, that is 5,400,000 ms.
			duration = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60000L;
		}
		task.event.plannedEndDate = start.getTimeInMillis() + duration;
		task.date = task.event.plannedStartDate;
		ArrayList<Category> categories = ProviderHelper.getCategories(mActivity);
		// With no categories the task keeps the category it was built with.
		if (!categories.isEmpty()) {
			task.category = categories.get(0);
			task.eventHead.categoryId = task.category.id;
		}
		return task;
	}

	private void setupScreen() {
		View middle = mActivity.getLayoutMiddle();
		etTitle = (EditText) middle.findViewById(R.id.etTaskTitle);
		btnCategory = (Button) middle.findViewById(R.id.btnTaskCategory);
		btnDate = (Button) middle.findViewById(R.id.btnTaskDate);
		btnStart = (Button) middle.findViewById(R.id.btnTaskStart);
		btnEnd = (Button) middle.findViewById(R.id.btnTaskEnd);
		btnActualStart = (Button) middle.findViewById(R.id.btnTaskActualStart);
		btnActualEnd = (Button) middle.findViewById(R.id.btnTaskActualEnd);
		btnReminder = (Button) middle.findViewById(R.id.btnTaskReminder);
		btnRepeat = (Button) middle.findViewById(R.id.btnTaskRepeat);
		cbAllDay = (CheckBox) middle.findViewById(R.id.cbTaskAllDay);

		etTitle.setText(eventToEdit.event.title == null ? "" : eventToEdit.event.title);
		etTitle.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Each edit reaches the model at once, so sub-screens and the unsaved-change check see
			// the current title.
			public void afterTextChanged(Editable s) {
				eventToEdit.event.title = s.toString();
			}
		});
		cbAllDay.setChecked(eventToEdit.event.isAllDay);
		cbAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				eventToEdit.event.isAllDay = isChecked;
				updateFields();
			}
		});
		// The actual section, and so the actual time buttons that read eventToEdit.actual, is
		// shown only when the task has actual times.
		middle.findViewById(R.id.llTaskActual).setVisibility(eventToEdit.actual != null ? View.VISIBLE : View.GONE);
		middle.findViewById(R.id.btnTaskDelete).setVisibility(creatingNew ? View.GONE : View.VISIBLE);

		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCategoryPrompt();
			}
		});
		btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.showDialog(0);
			}
		});
		btnStart.setOnClickListener(timeListener(TIME_START));
		btnEnd.setOnClickListener(timeListener(TIME_END));
		btnActualStart.setOnClickListener(timeListener(TIME_ACTUAL_START));
		btnActualEnd.setOnClickListener(timeListener(TIME_ACTUAL_END));
		btnReminder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showReminderPrompt();
			}
		});
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSubScreen(11);
			}
		});
		middle.findViewById(R.id.btnTaskNotes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSubScreen(10);
			}
		});
		middle.findViewById(R.id.btnTaskCopyToDays).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The calendar in multiple selection mode marks the days and hands them back.
				savedState.put(CALENDAR_KEY_IS_MULTIPLE_MODE, new boolean[31]);
				// saveTask later reads this array together with the multiple mode year and month
				// keys.
				mActivity.handleMenuItemSelection(3, savedState);
			}
		});
		middle.findViewById(R.id.btnTaskDelete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeletePrompt();
			}
		});
		middle.findViewById(R.id.btnTaskSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTask();
			}
		});
		// Fills every button from the task before any change.
		updateFields();
	}

	private void setupTopPanel() {
		topPanelLabel.setVisibility(View.VISIBLE);
		topPanelLabel.setText(R.string.title);
		topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
		topPanelButtonLeft1.setVisibility(View.VISIBLE);
		topPanelButtonLeft1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBackBtn();
			}
		});
		topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_checkmark));
		topPanelButtonRight.setVisibility(View.VISIBLE);
		topPanelButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveTask();
			}
		});
	}

	private View.OnClickListener timeListener(final int which) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				timeBeingSet = which;
				Calendar c = Calendar.getInstance();
				// 0 marks an unset time; the picker then starts at the current time.
				long value = timeValue(which);
				if (value != 0)
					c.setTimeInMillis(value);
				mActivity.setTimeForPickers(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(mActivity));
				mActivity.showDialog(3);
			}
		};
	}

	private long timeValue(int which) {
		switch (which) {
		case TIME_START: return eventToEdit.event.plannedStartDate;
		case TIME_END: return eventToEdit.event.plannedEndDate;
		case TIME_ACTUAL_START: return eventToEdit.actual.actualStartDate;
		default: return eventToEdit.actual.actualEndDate;
		}
	}

	private void updateFields() {
		// A category id not found among all categories shows as none.
		Category category = ProviderHelper.getAllCategoriesMap(mActivity).get(eventToEdit.category.id);
		btnCategory.setText(mActivity.getString(R.string.dlg_category) + ": "
				+ (category != null ? category.title : mActivity.getString(R.string.none)));
		btnDate.setText(MainActivity.SystemformatDate(mActivity, new GregorianCalendar(year, month, day).getTime()));
		// setup3LinesTask writes the start and end into the two buttons; its third output goes to
		// a throwaway TextView.
		TasksAdapter.setup3LinesTask(LayoutInflater.from(mActivity), eventToEdit.event.plannedStartDate, eventToEdit.event.plannedEndDate,
				btnStart, btnEnd, new android.widget.TextView(mActivity));
		btnStart.setVisibility(eventToEdit.event.isAllDay ? View.GONE : View.VISIBLE);
		btnEnd.setVisibility(eventToEdit.event.isAllDay ? View.GONE : View.VISIBLE);
		if (eventToEdit.actual != null)
			TasksAdapter.setup3LinesTask(LayoutInflater.from(mActivity), eventToEdit.actual.actualStartDate, eventToEdit.actual.actualEndDate,
					btnActualStart, btnActualEnd, new android.widget.TextView(mActivity));
		// Only the first reminder is shown, as minutes before the start: start 10:00 and a
		// reminder at 9:45 show 15.
		if (eventToEdit.reminders.isEmpty())
			btnReminder.setText(R.string.task_reminder_none);
		else
			btnReminder.setText(mActivity.getString(R.string.task_reminder) + ": " + mActivity.getString(R.string.task_reminder_minutes,
					(int) ((eventToEdit.event.plannedStartDate - eventToEdit.reminders.get(0).minutes) / 60000L)));
		btnRepeat.setText(mActivity.getString(R.string.repeats) + ": "
				+ mActivity.getString(RepeatType.getTypeFromId(eventToEdit.recurrenceRule.repeatType).getTypeNameId()));
	}

	private void showCategoryPrompt() {
		final ArrayList<Category> categories = ProviderHelper.getCategories(mActivity);
		String[] titles = new String[categories.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = categories.get(i).title;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.dlg_category);
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				eventToEdit.category = categories.get(which);
				eventToEdit.eventHead.categoryId = eventToEdit.category.id;
				updateFields();
			}
		});
		builder.create().show();
	}

	private void showReminderPrompt() {
		String[] items = new String[REMINDER_ADVANCES.length];
		items[0] = mActivity.getString(R.string.task_reminder_none);
		for (int i = 1; i < items.length; i++)
			items[i] = mActivity.getString(R.string.task_reminder_minutes, REMINDER_ADVANCES[i]);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.task_reminder);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Any earlier reminder is replaced, so a task has at most one; index 0 is the -1
				// of no reminder.
				eventToEdit.reminders.clear();
				if (REMINDER_ADVANCES[which] >= 0)
					// A reminder holds the moment it rings.
					eventToEdit.reminders.add(new Reminder(-1,
							eventToEdit.event.plannedStartDate - REMINDER_ADVANCES[which] * 60000L));
				updateFields();
			}
		});
		builder.create().show();
	}

	/** The picked day moves the planned times (and a reminder) to it, keeping the times of day. */
	@Override
	public void updateDate(boolean bFrom) {
		int[] date = mActivity.getDate();
		if (date == null)
			return;
		// The shift runs from midnight to midnight: moving the 5th to the 8th adds three days.
		GregorianCalendar from = new GregorianCalendar(year, month, day);
		GregorianCalendar to = new GregorianCalendar(date[0], date[1], date[2]);
		long shift = to.getTimeInMillis() - from.getTimeInMillis();
		year = date[0];
		month = date[1];
		day = date[2];
		shiftPlanned(shift);
		saveState();
		updateFields();
	}

	private void shiftPlanned(long shift) {
		// A zero time is unset and stays zero.
		if (eventToEdit.event.plannedStartDate != 0)
			eventToEdit.event.plannedStartDate += shift;
		if (eventToEdit.event.plannedEndDate != 0)
			eventToEdit.event.plannedEndDate += shift;
		for (Reminder reminder : eventToEdit.reminders)
			reminder.minutes += shift;
	}

	/**
	 * The picked time sets the start (the end and reminder keep their distance to it) or the end;
	 * an end before its start is on the next day, so a task may end after midnight. Actual times
	 * may lie before the planned ones.
	 */
	@Override
	public void updateTime() {
		int[] time = mActivity.getTime();
		if (time == null)
			return;
		if (timeBeingSet == TIME_START) {
			// On the day of the planned start, which a series keeps when a later occurrence is edited.
			GregorianCalendar planned = new GregorianCalendar(year, month, day);
			if (eventToEdit.event.plannedStartDate != 0)
				planned.setTimeInMillis(eventToEdit.event.plannedStartDate);
			// Picking 14:30 for a 10:00 to 11:00 task shifts by 4.5 hours: the end becomes 15:30
			// and the reminder moves along.
			long start = atTime(planned, time);
			shiftPlanned(start - eventToEdit.event.plannedStartDate);
			// With no end yet, the end starts equal to the new start.
			if (eventToEdit.event.plannedEndDate == 0)
				eventToEdit.event.plannedEndDate = start;
			eventToEdit.event.plannedStartDate = start;
		} else if (timeBeingSet == TIME_END) {
			eventToEdit.event.plannedEndDate = endAfter(eventToEdit.event.plannedStartDate, new GregorianCalendar(year, month, day), time);
		} else {
			GregorianCalendar occurrence = new GregorianCalendar();
			// Actual times are placed on the actual occurrence's day, or on the planned start's
			// when it has none.
			occurrence.setTimeInMillis(eventToEdit.actual.date != 0 ? eventToEdit.actual.date : eventToEdit.event.plannedStartDate);
			if (timeBeingSet == TIME_ACTUAL_START)
				eventToEdit.actual.actualStartDate = atTime(occurrence, time);
			else
				eventToEdit.actual.actualEndDate = endAfter(eventToEdit.actual.actualStartDate, occurrence, time);
		}
		updateFields();
	}

	private static long atTime(GregorianCalendar day, int[] time) {
		GregorianCalendar c = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
				time[0], time[1]);
		return c.getTimeInMillis();
	}

	/** The time on the start's day, or on the next day when it is earlier than the start. */
	private static long endAfter(long start, GregorianCalendar day, int[] time) {
		GregorianCalendar c = new GregorianCalendar();
		// Without a start the end falls on the given day and is never moved forward.
		c.setTimeInMillis(start != 0 ? start : day.getTimeInMillis());
		long end = atTime(c, time);
		// Start 22:00 and a picked 01:00 give 01:00 on the next day, three hours later.
		if (start != 0 && end < start)
			end += 24 * 3600000L;
		return end;
	}

	/**
	 * Opens the repeat (11) or notes (10) screen on the task; they come back through
	 * showPreviousView. The notes screen takes the editor's state as its bundle, the repeat screen
	 * a bundle of its own that holds the editor's state as the previous one.
	 */
	private void openSubScreen(int id) {
		saveState();
		if (id == 10) {
			// The notes screen works on savedState itself, so its changes land in the editor's own
			// bundle.
			mActivity.handleMenuItemSelection(id, savedState);
			return;
		}
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		bundle.put(TASKS_EDIT_KEY_EVENT, eventToEdit);
		bundle.put("TASKS_EDIT_KEY_YEAR", year);
		bundle.put("TASKS_EDIT_KEY_MONTH", month);
		bundle.put("TASKS_EDIT_KEY_DAY", day);
		bundle.put(CALENDAR_KEY_YEAR, year);
		bundle.put(CALENDAR_KEY_MONTH, month);
		bundle.put(TASKS_EDIT_KEY_OLD_REPEAT, savedState.get(TASKS_EDIT_KEY_OLD_REPEAT));
		bundle.put(TASKS_EDIT_KEY_OLD_REPEAT_MASK, savedState.get(TASKS_EDIT_KEY_OLD_REPEAT_MASK));
		// The repeat screen's own bundle keeps the editor's state under the previous-bundle key.
		bundle.put(GLOBAL_KEY_PREVIOUS_BUNDLE, savedState);
		mActivity.handleMenuItemSelection(id, bundle);
	}

	@Override
	public void saveState() {
		// Writes the screen, mode and day into savedState, so a return to this editor reopens on
		// the same day.
		savedState.put(GLOBAL_KEY_VIEW_ID, screen);
		savedState.put(GLOBAL_KEY_MODE, mode);
		savedState.put("TASKS_EDIT_KEY_YEAR", year);
		savedState.put("TASKS_EDIT_KEY_MONTH", month);
		savedState.put("TASKS_EDIT_KEY_DAY", day);
	}

	/** The values the editor changes, to tell whether anything is left unsaved. */
	private static String signature(Task task) {
		StringBuilder s = new StringBuilder();
		// Reminders and actual times are appended after the fixed fields, so adding or removing
		// either changes the signature.
		s.append(task.event.title).append('|').append(task.event.notes).append('|').append(task.category.id).append('|')
				.append(task.event.plannedStartDate).append('|').append(task.event.plannedEndDate).append('|')
				.append(task.event.isAllDay).append('|').append(task.recurrenceRule.repeatType).append('|')
				.append(task.recurrenceRule.repeatInterval).append('|').append(task.recurrenceRule.daysOfTheWeek).append('|')
				.append(task.recurrenceRule.daysOfTheMonth).append('|').append(task.recurrenceRule.endDate);
		for (Reminder reminder : task.reminders)
			s.append('|').append(reminder.minutes);
		if (task.actual != null)
			s.append('|').append(task.actual.actualStartDate).append('|').append(task.actual.actualEndDate);
		return s.toString();
	}

	public boolean hasNotSavedData() {
		// Unsaved when the flag is set or any tracked value differs from the first opening.
		return Boolean.TRUE.equals(savedState.get(TASKS_EDIT_KEY_HAS_NOT_SAVED_DATA))
				|| !signature(eventToEdit).equals(savedState.get(KEY_ORIGINAL));
	}

	/**
	 * Stores the task, its actual times and the copies on the days picked in the calendar, then
	 * returns to the screen that opened the editor.
	 */
	private void saveTask() {
		// Read again from the field before saving.
		eventToEdit.event.title = etTitle.getText().toString();
		Object selection = savedState.get(CALENDAR_KEY_IS_MULTIPLE_MODE);
		if (selection instanceof boolean[] && eventToEdit.recurrenceRule.repeatType == RepeatType.MONTHLY_DOM.getTypeId()) {
			// The days ticked on the repeat screen are the rule's days of the month, not days to copy to.
			StringBuilder mask = new StringBuilder();
			// Ticks on the 1st and the 15th give a 31-character mask with 1 in places 1 and 15.
			for (boolean ticked : (boolean[]) selection)
				mask.append(ticked ? '1' : '0');
			eventToEdit.recurrenceRule.daysOfTheMonth = mask.toString();
			// The ticks are used up as the rule's days, so no copies are made from them.
			selection = null;
		}
		ProviderHelper.saveTask(mActivity, eventToEdit, false);
		if (eventToEdit.actual != null) {
			// Set after saving the task, so the actual times carry eventToEdit.eventHead.id as it
			// stands after the save.
			eventToEdit.actual.headId = eventToEdit.eventHead.id;
			ProviderHelper.saveActual(mActivity, eventToEdit.actual);
		}
		eventToEdit.date = eventToEdit.event.plannedStartDate;
		if (selection instanceof boolean[] && savedState.get(CALENDAR_KEY_MULTIPLE_MODE_YEAR) instanceof Integer) {
			boolean[] days = (boolean[]) selection;
			int selectionYear = (Integer) savedState.get(CALENDAR_KEY_MULTIPLE_MODE_YEAR);
			int selectionMonth = (Integer) savedState.get(CALENDAR_KEY_MULTIPLE_MODE_MONTH);
			for (int i = 0; i < days.length; i++) {
				// Index i is day i + 1; the editor's own day is skipped, since the task itself is
				// there. With the 3rd and 5th ticked in the editor's month and the editor on the
				// 5th, one copy goes to the 3rd.
				if (days[i] && !(selectionYear == year && selectionMonth == month && i + 1 == day))
					ProviderHelper.copyTask(mActivity, eventToEdit, new GregorianCalendar(selectionYear, selectionMonth, i + 1));
			}
		}
		finishTaskEditing();
	}

	/** Leaves the editor for the screen that opened it, or for the tasks of the edited day. */
	public void finishTaskEditing() {
		// When there is no previous view, the tasks of the edited day are shown.
		if (!showPreviousView())
			mActivity.showTaskScreen(year, month, day, null);
	}

	private void showDeletePrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// A repeating task that isn't cancelled offers this occurrence, this and following, or
		// all; any other task gets a plain yes or no.
		if (eventToEdit.recurrenceRule.repeatType != RepeatType.NONE.getTypeId() && eventToEdit.event.status != EventStatus.CANCELED.getTypeId()) {
			builder.setMessage(R.string.delete_repeat_task_msg);
			builder.setPositiveButton(R.string.edit_task_only_this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The series stays; this day gets an excluded copy, saved as CANCELED for a
					// fresh id and then as REMOVED, as the calendar does.
					Task excluded = new Task(eventToEdit);
					excluded.event = new Event();
					excluded.event.title = eventToEdit.event.title;
					long duration = eventToEdit.event.plannedEndDate - eventToEdit.event.plannedStartDate;
					// The excluded copy sits on the occurrence's date and keeps the series'
					// duration.
					excluded.event.plannedStartDate = eventToEdit.date != 0 ? eventToEdit.date : eventToEdit.event.plannedStartDate;
					excluded.event.plannedEndDate = excluded.event.plannedStartDate + duration;
					excluded.event.status = EventStatus.CANCELED.getTypeId();
					excluded.event.isOriginal = false;
					excluded.eventType = EventType.EXCLUDED;
					excluded.reminders.clear();
					excluded.event.eventId = ProviderHelper.saveTask(mActivity, excluded, false);
					excluded.event.status = EventStatus.REMOVED.getTypeId();
					ProviderHelper.saveTask(mActivity, excluded, false);
					finishTaskEditing();
				}
			});
			builder.setNeutralButton(R.string.edit_task_following, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTimeInMillis(eventToEdit.date != 0 ? eventToEdit.date : eventToEdit.event.plannedStartDate);
					// An occurrence on the 12th ends the series on the 11th, dropping the 12th and
					// later while earlier days stay.
					cal.add(Calendar.DAY_OF_MONTH, -1);
					eventToEdit.recurrenceRule.endDate = cal.getTimeInMillis();
					ProviderHelper.saveTask(mActivity, eventToEdit, false);
					finishTaskEditing();
				}
			});
			builder.setNegativeButton(R.string.edit_task_all_tasks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					removeTask();
				}
			});
		} else {
			builder.setMessage(R.string.task_delete_msg);
			builder.setPositiveButton(R.string.dlg_yes_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeTask();
				}
			});
			// No only closes the dialog.
			builder.setNegativeButton(R.string.dlg_no_btn, null);
		}
		builder.create().show();
	}

	private void removeTask() {
		// A task is removed by its status and saved through the same path as an edit.
		eventToEdit.event.status = EventStatus.REMOVED.getTypeId();
		ProviderHelper.saveTask(mActivity, eventToEdit, false);
		finishTaskEditing();
	}

	/** Back asks whether to save changes that aren't saved yet. */
	@Override
	public void handleBackBtn() {
		// Nothing changed: leave without asking.
		if (!hasNotSavedData()) {
			finishTaskEditing();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.task_not_saved_msg);
		builder.setPositiveButton(R.string.task_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveTask();
			}
		});
		builder.setNegativeButton(R.string.task_discard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishTaskEditing();
			}
		});
		builder.create().show();
	}

	@Override
	public void onGone() {
		// The top bar is filled only on large screens, so only there is it emptied on leaving.
		if (MainActivity.is_large_screen)
			mActivity.getLayoutTop().removeAllViews();
	}
}
