/*
 * Builds and drives the screen where a task's recurrence is chosen: none, daily, weekly, monthly
 * by day of month or by day of week, or yearly, with an interval of 1 to 30, an optional end date,
 * weekday checkboxes and a multi-select month calendar. The constructor reads the shared bundle
 * for the task, its date and the previous repeat type, then finds and wires the controls.
 * Listeners keep repeatValue, state, intervalIdx, monthlyTypeIdx and weeklyRepeatMask current, and
 * call updateBlockVisibility and updateRepeatSummary after each change. saveRepeat, bound to the
 * tablet checkmark, runs setNewRepeatMode, which writes the choice into the task's recurrence rule
 * and the previous screen's bundle; save() then sets interval, end date and planned dates, and
 * handleBackBtn closes the screen, first rolling back the type and mask when nothing was saved.
 */
package com.jalreza.android.schedule.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.CustomFontCheckBox;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedule.views.calendar.Cell;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedulelib.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Implements the calendar's cell callbacks so taps in the multi-select month grid toggle day
 * selection.
 */
public class TaskRepeatTypeView extends MiddleViewTemplate implements CalendarWidget.OnCellTouchListener{

	/**
	 * Local repeat-type codes matched by the switches in updateRepeatSummary and setItemChecked;
	 * the rest of the code compares against RepeatType.getTypeId(), so both sets must hold the
	 * same numbers for the summary and radio buttons to follow the saved type.
	 */
	private static final int REPEAT_NONE		= -1;

	private static final int REPEAT_DAILY		= 0;
	private static final int REPEAT_WEEKLY		= 1;
	private static final int REPEAT_MONTHLY_DOW	= 2;
	private static final int REPEAT_MONTHLY_DOM	= 3;
	private static final int REPEAT_YEARLY		= 4;

	/**
	 * Screen states that decide which blocks updateBlockVisibility shows; both monthly types share
	 * STATE_REPEAT_MONTHLY. The field starts at STATE_REPEAT_NONE, which the constructor keeps for
	 * any repeat type it does not match.
	 */
	private static final int STATE_REPEAT_NONE		= 0;
	private static final int STATE_REPEAT_DAILY		= 1;
	private static final int STATE_REPEAT_WEEKLY	= 2;
	private static final int STATE_REPEAT_MONTHLY	= 3;
	private static final int STATE_REPEAT_YEARLY	= 4;

	private static final int DAY_OF_MONTH = 0;
	private static final int DAY_OF_WEEK = 1;

	/**
	 * Repeat type id currently chosen on screen; it reaches the task only when setNewRepeatMode
	 * runs on save.
	 */
	private int repeatValue		= REPEAT_DAILY;

	/**
	 * Dates picked through the from and to buttons. A null toDate means no end, which save()
	 * stores as endDate 0.
	 */
	private Date fromDate		= null;
	private Date toDate			= null;

	private int state			= 0;

	/**
	 * Task start date with the time of day cleared; supplies the week-in-month and weekday for the
	 * monthly day-of-week summary.
	 */
	private GregorianCalendar gregorianCalendar;

	/**
	 * Labels "1" to "30"; intervalIdx indexes this array, and the stored repeat interval is
	 * intervalIdx + 1, so index 2 means every 3 units.
	 */
	private String[] intervals = new String[30];
	private Integer intervalIdx = 0;

	/**
	 * Repeat type and weekday mask that handleBackBtn puts back into the previous bundle when the
	 * screen is left without saving.
	 */
	private int oldRepeatType;
	private String oldRepeatMask;

	/**
	 * Index 0 is repeat by day of month (MONTHLY_DOM), index 1 by day of week (MONTHLY_DOW).
	 */
	private CharSequence[] monthlyTypes = new CharSequence[2];
	private Integer monthlyTypeIdx = 0;

	/**
	 * Date from the bundle keys; the month is zero-based as GregorianCalendar expects, and save()
	 * uses these for the planned dates.
	 */
	private int year;
	private int month;
	private int day;

	private LinearLayout calendarLayout;

	private CalendarWidget calendarWidget;

	// Repeat data
	private Task eventToEdit;

	// View controls
	private Button btnFrom, btnTo, btnRepeatInterval, btnRepeatMonthlyType;
	private TextView tvFrom, tvTo, tvRepeatInterval, tvRepeatMonthlyType, tvRepeatSummary;
	private RadioButton rbRepeatOnce, rbRepeatDaily, rbRepeatWeekly, rbRepeatMonthly, rbRepeatYearly;
	private RadioGroup rgRepeatTypes;
	private LinearLayout llRepeatMonthlyType, blockDays, llConfigure;
	/**
	 * Long weekday names read by index in the summary, in the same Sunday-first order as
	 * weeklyRepeatMask.
	 */
	private String[] days;
	private View middleView;

	// Days of week
	private CustomFontCheckBox cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday;

	// Interval suffix text
	private String everyText = " ";

	/**
	 * Short month names are indexed by zero-based month for the date labels; shortDays is indexed
	 * by Calendar.DAY_OF_WEEK minus one.
	 */
	private String[] months, shortDays;

	private LayoutInflater inflater;
	/*
	 * Listeners
	 */
    // In case of long press We will show clear time dialog
    private View.OnLongClickListener clearTimeLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Offers to clear the end date only when the end label shows one.
			if (!tvTo.getText().equals("")) {
				showClearTimeDialog();
			}
			// Returning true consumes the long press, so the button's ordinary click, which asks
			// for the end-date dialog, does not also fire.
			return true;
		}
	};

	// Handle Checkboxes
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		// Each checkbox writes a fixed slot, 0 for Sunday through 6 for Saturday, whichever of the
		// Sunday-first or Monday-first blocks is on screen, so the mask order never depends on the
		// week-start setting.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.cbDaysOfWeekSunday) {
				weeklyRepeatMask[0] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekMonday) {
				weeklyRepeatMask[1] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekTuesday) {
				weeklyRepeatMask[2] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekWednesday) {
				weeklyRepeatMask[3] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekThursday) {
				weeklyRepeatMask[4] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekFriday) {
				weeklyRepeatMask[5] = isChecked;
			}
			else if (id == R.id.cbDaysOfWeekSaturday) {
				weeklyRepeatMask[6] = isChecked;
			}
			// Every toggle, including those caused by setCheckedItems while the screen is built,
			// refreshes blocks and summary, so the views these two calls touch must already be
			// found by then.
			updateBlockVisibility();
			updateRepeatSummary();
		}
	};

	private View.OnClickListener mBtnStatisticsFromListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Asks the activity for dialog id 0; the end-date button below asks for id 1.
            mActivity.showDialog(0);
        }
    };

	private View.OnClickListener mBtnStatisticsToListener = new View.OnClickListener() {
        public void onClick(View v) {
            mActivity.showDialog(1);
        }
    };

	private View.OnClickListener mBtnRepeatIntervalListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Tablets get a translucent list dialog that applies a pick at once; phones get an
        	// AlertDialog that applies the pick only on Set.
        	if(MainActivity.is_large_screen) {
        		final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);

        		dlg.setCanceledOnTouchOutside(true);
        		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		dlg.setContentView(R.layout.tablet_dialog_choice_list);

        		TextView title = (TextView)dlg.findViewById(R.id.dialog_caption);
        		title.setText(R.string.dlg_interval_picker_title);


        		ListView modeList = (ListView)dlg.findViewById(R.id.dialog_content_list);
        		modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        		int resourceID = R.layout.tablet_simple_list_item_single_choice;

        		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity, resourceID,
        				android.R.id.text1, intervals){

        			@Override
        			public View getView(int position, View convertView, ViewGroup parent) {
        				final View v = super.getView(position, convertView, parent);

        				// The last row takes the bottom selector and every other row the cell
        				// selector, so the list's lower edge matches the popup.
        				if(position == getCount()-1){
        					v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_bottom_selector));
        				}
        				else {
        					v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_selector));
        				}

        				return v;
        			}
        		};

        		modeList.setAdapter(modeAdapter);
        		// A zero cache-colour hint stops the list from painting a solid background behind
        		// rows while scrolling over the translucent dialog.
        		modeList.setCacheColorHint(0);
        		// Checks and scrolls to the current interval so the list opens on it.
        		modeList.setItemChecked(intervalIdx, true);
        		modeList.setSelection(intervalIdx);

        		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,
        					int item, long id) {

        				// The tapped position becomes the index directly: position 4 means every 5
        				// units.
        				intervalIdx = item;
        				updateRepeatSummary();
        				dlg.cancel();

        			}
        		});

        		dlg.show();
        	}
        	else {
	            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	            builder.setTitle(mActivity.getString(R.string.dlg_interval_picker_title));
	            builder.setPositiveButton(R.string.settings_set, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    // Set takes the checked item as intervalIdx and refreshes the summary;
	                    // Cancel leaves the index as it was.
	                    intervalIdx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
	                    updateRepeatSummary();
	                    dialog.cancel();
	                }
	            });
	            builder.setNegativeButton(R.string.settings_cancel, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    			}
	    		});
	            // Pre-checks the current interval; taps only move the check until Set reads it.
	            builder.setSingleChoiceItems(intervals, intervalIdx.intValue(), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// The checked item is applied on Set.
	                }
	            });
	            AlertDialog alert = builder.create();
	            alert.setCanceledOnTouchOutside(true);
	            alert.show();
        	}
        }
    };

	private View.OnClickListener mBtnMonthlyTypeListener = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.repeat_by));
            builder.setPositiveButton(R.string.settings_set, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// monthlyTypeIdx, repeatValue and the label change only on Set.
                	monthlyTypeIdx = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                	// Index 0 maps to day of month and 1 to day of week, the same mapping the
                	// monthly radio button uses.
                	repeatValue = (monthlyTypeIdx.intValue() == 0) ? RepeatType.MONTHLY_DOM.getTypeId() : RepeatType.MONTHLY_DOW.getTypeId();
                	tvRepeatMonthlyType.setText(monthlyTypes[monthlyTypeIdx.intValue()]);
                    updateRepeatSummary();
                    // Needed as well as the summary refresh, because the month calendar shows only
                    // for day of month.
                    updateBlockVisibility();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(R.string.settings_cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		});
            builder.setSingleChoiceItems(monthlyTypes, monthlyTypeIdx.intValue(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The checked item is applied on Set.
                }
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * Set by save(); handleBackBtn reads it to decide whether to roll the repeat type back.
     */
    boolean saved = false;

    private Calendar calendar;

    private Cell prevFocusedCell = null;

    /**
     * Seven flags, Sunday first; created in the constructor before setupScreen pushes them into
     * the checkboxes.
     */
    private boolean[] weeklyRepeatMask;

	public TaskRepeatTypeView(MainActivity activity, HashMap<String, Object> bundle) {
		super(activity, 1, -1);

		Resources res = activity.getResources();

		months = res.getStringArray(R.array.month_names_short);
		shortDays = res.getStringArray(R.array.shortDays);

		// Fill intervals
		for (int i=0; i < intervals.length; i++) {
			intervals[i] = Integer.toString(i+1);
		}

		monthlyTypes[0] = mActivity.getString(R.string.repeat_day_of_month);
		monthlyTypes[1] = mActivity.getString(R.string.repeat_day_of_week);

	    inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Replaces whatever the middle area held with this screen's phone or tablet layout, so
		// every findViewById in setupScreen searches this layout.
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_tasks_repeat, R.layout.tablet_content_tasks_repeat), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		TimeZone timeZone = TimeZone.getDefault();
        calendar = Calendar.getInstance(timeZone);

		// Must run first: it loads eventToEdit, the date fields, the start-date calendar and
		// oldRepeatType that everything after depends on.
		readBundle(bundle);

		// The screen opens on the previously chosen type; for a new task readBundle set that to 0,
		// the value REPEAT_DAILY uses.
		repeatValue = oldRepeatType;

		// All days start unchecked; only a weekly task loads its stored mask, and a null stored
		// mask is read as seven zeros.
		weeklyRepeatMask = new boolean[7];
		if (repeatValue == RepeatType.DAILY.getTypeId()) {
			state = STATE_REPEAT_DAILY;
		}
		else if (repeatValue == RepeatType.WEEKLY.getTypeId()) {
			weeklyRepeatMask = unpackMask((eventToEdit.recurrenceRule.daysOfTheWeek == null) ? "0000000" : eventToEdit.recurrenceRule.daysOfTheWeek);
			state = STATE_REPEAT_WEEKLY;
		}
		else if (repeatValue == RepeatType.MONTHLY_DOW.getTypeId()) {
			state = STATE_REPEAT_MONTHLY;
		}
		else if (repeatValue == RepeatType.YEARLY.getTypeId()) {
			state = STATE_REPEAT_YEARLY;
		}
		else if (repeatValue == RepeatType.MONTHLY_DOM.getTypeId()) {
			state = STATE_REPEAT_MONTHLY;
		}

		setMode(mode);
		setupScreen(bundle);

		if(MainActivity.is_large_screen) {
    		layoutTopPanel();
    		setupTopPanel();
    	}

		// Runs last because checking a radio button fires the group listener set up in
		// setupScreen, which fills everyText with the unit and refreshes blocks and summary; one
		// monthly button serves both monthly types.
		setItemChecked(repeatValue);
	}

	public void saveRepeat() {
		// Saves through updateEvent, whose path also leaves the screen.
		updateEvent();
	}

	private void setupScreen(HashMap<String, Object> bundle) {
		// The constructor has just filled the middle layout, so all controls are looked up inside
		// it.
		middleView = mActivity.getLayoutMiddle();

		Settings settings;
		int startDay = Calendar.SUNDAY;

		llConfigure = (LinearLayout) middleView.findViewById(R.id.llRepeatConfigure);

		// From - To
		btnFrom = (Button) middleView.findViewById(R.id.btnSettingsStatisticsFrom);
		btnFrom.setOnClickListener(mBtnStatisticsFromListener);

		btnTo = (Button) middleView.findViewById(R.id.btnSettingsStatisticsTo);
		btnTo.setOnClickListener(mBtnStatisticsToListener);
		btnTo.setOnLongClickListener(clearTimeLongClickListener);

		tvFrom = (TextView) middleView.findViewById(R.id.tvSettingsStatisticsFrom);
		tvTo = (TextView) middleView.findViewById(R.id.tvSettingsStatisticsTo);

		// An endDate of 0 or less means no end; otherwise the label reads the short month name,
		// the day, a comma and the year, with a trailing space.
		if (eventToEdit.recurrenceRule.endDate > 0) {
			toDate = new Date(eventToEdit.recurrenceRule.endDate);

			calendar.setTime(toDate);
        	tvTo.setText(months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR) + " ");
		}

		// Repeat interval
		btnRepeatInterval = (Button) middleView.findViewById(R.id.btnRepeatInterval);
		btnRepeatInterval.setOnClickListener(mBtnRepeatIntervalListener);

		tvRepeatInterval = (TextView) middleView.findViewById(R.id.tvRepeatInterval);
		// A stored interval of 3 shows "3" and sets intervalIdx 2; a missing interval keeps index
		// 0, every 1. Stored intervals are expected within 1..30, the range of the intervals
		// array.
		if (eventToEdit.recurrenceRule.repeatInterval > 0) {
			Integer interval = eventToEdit.recurrenceRule.repeatInterval;
			tvRepeatInterval.setText(interval.toString() + everyText);
			intervalIdx = eventToEdit.recurrenceRule.repeatInterval - 1;

		}
		else {
			tvRepeatInterval.setText("1" + everyText);
		}

		llRepeatMonthlyType = (LinearLayout) middleView.findViewById(R.id.llRepeatMonthlyType);

		// Montly type
		btnRepeatMonthlyType = (Button) middleView.findViewById(R.id.btnRepeatMonthlyType);
		btnRepeatMonthlyType.setOnClickListener(mBtnMonthlyTypeListener);

		tvRepeatMonthlyType = (TextView) middleView.findViewById(R.id.tvRepeatMonthlyType);
		// Day of week selects list item 1; every other type keeps index 0, day of month.
		if (repeatValue == RepeatType.MONTHLY_DOW.getTypeId()) {
			monthlyTypeIdx = 1;
		}
		tvRepeatMonthlyType.setText(monthlyTypes[monthlyTypeIdx.intValue()]);

		// Summary
		tvRepeatSummary = (TextView) middleView.findViewById(R.id.tvRepeatSummary);

		// Repeat types
		rbRepeatOnce = (RadioButton) middleView.findViewById(R.id.rbRepeatOnce);
		rbRepeatDaily = (RadioButton) middleView.findViewById(R.id.rbRepeatDaily);
		rbRepeatWeekly = (RadioButton) middleView.findViewById(R.id.rbRepeatWeekly);
		rbRepeatMonthly = (RadioButton) middleView.findViewById(R.id.rbRepeatMonthly);
		rbRepeatYearly = (RadioButton) middleView.findViewById(R.id.rbRepeatYearly);

		rgRepeatTypes = (RadioGroup) middleView.findViewById(R.id.rgRepeatTypeDlg);
		// Each pick resets everyText to a single space and appends the unit string for that type;
		// the interval label and summary then show it after the number.
		rgRepeatTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				everyText = " ";
				if (checkedId == R.id.rbRepeatOnce) {
					repeatValue = RepeatType.NONE.getTypeId();
					state = STATE_REPEAT_NONE;
				}
				else if (checkedId == R.id.rbRepeatDaily) {
					repeatValue = RepeatType.DAILY.getTypeId();
					state = STATE_REPEAT_DAILY;
					everyText = everyText + mActivity.getString(R.string.repeat_days);
				}
				else if (checkedId == R.id.rbRepeatWeekly) {
					repeatValue = RepeatType.WEEKLY.getTypeId();
					state = STATE_REPEAT_WEEKLY;
					everyText = everyText + mActivity.getString(R.string.repeat_weeks);
				}
				else if (checkedId == R.id.rbRepeatMonthly) {
					// The monthly button has no type of its own; the earlier monthly-type choice
					// decides between day of month and day of week.
					repeatValue = (monthlyTypeIdx.intValue() == 0) ? RepeatType.MONTHLY_DOM.getTypeId() : RepeatType.MONTHLY_DOW.getTypeId();
					state = STATE_REPEAT_MONTHLY;
					everyText = everyText + mActivity.getString(R.string.repeat_months);
				}
				else if (checkedId == R.id.rbRepeatYearly) {
					repeatValue = RepeatType.YEARLY.getTypeId();
					state = STATE_REPEAT_YEARLY;
					everyText = everyText + mActivity.getString(R.string.repeat_years);
				}

				updateBlockVisibility();
				updateRepeatSummary();
			}
		});

		settings = Settings.getInstance(mActivity);
		// Week start defaults to Sunday; any stored value other than Calendar.SUNDAY selects the
		// Monday-first checkbox block.
		if (settings.containsKey("week_start_day")) {
			startDay = (Integer) settings.dict.get("week_start_day");
		}

		// Fill day names
		days = mActivity.getResources().getStringArray(R.array.long_day_names);

		// Both blocks use the same checkbox ids, so the lookups below run inside the chosen block
		// to get its own boxes.
		blockDays = (LinearLayout)((startDay == Calendar.SUNDAY) ? middleView.findViewById(R.id.blockDays) : middleView.findViewById(R.id.blockDaysMonday));

		// Handle Checkboxes
		cbSunday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekSunday);
		cbMonday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekMonday);
		cbTuesday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekTuesday);
		cbWednesday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekWednesday);
		cbThursday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekThursday);
		cbFriday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekFriday);
		cbSaturday = (CustomFontCheckBox) blockDays.findViewById(R.id.cbDaysOfWeekSaturday);

		cbSunday.setOnCheckedChangeListener(checkedListener);
		cbMonday.setOnCheckedChangeListener(checkedListener);
		cbTuesday.setOnCheckedChangeListener(checkedListener);
		cbWednesday.setOnCheckedChangeListener(checkedListener);
		cbThursday.setOnCheckedChangeListener(checkedListener);
		cbFriday.setOnCheckedChangeListener(checkedListener);
		cbSaturday.setOnCheckedChangeListener(checkedListener);

		// Found before setCheckedItems because the checkbox listener calls updateBlockVisibility,
		// which reads calendarLayout.
		calendarLayout = (LinearLayout) middleView.findViewById(R.id.llTasksRepeatCalendar);

		setCheckedItems(weeklyRepeatMask);

		updateBlockVisibility();
		updateRepeatSummary();

		// Sets up the month calendar, showing the bundle's calendar year and month when it carries
		// them.
		setupCalendarData(bundle);

		// Restores day-of-month checks stored under the multiple-mode key, or 31 unchecked days.
		selection = readSelection(bundle);
		updateCellsSelection(selection);
	}

	/**
	 * Writes '1' or '0' per flag in order: Sunday and Friday checked give "1000010".
	 */
	private String packMask(boolean[] days) {
		String mask = "";

		for (int i = 0; i < days.length; i++) {
			mask += days[i] ? "1" : "0";
		}

		return mask;
	}

	/**
	 * Reverse of packMask: only '1' counts as checked and the result has the mask's length, so
	 * callers pass seven characters for the weekday boxes.
	 */
	private boolean[] unpackMask(String mask) {
		boolean[] days = new boolean[mask.length()];

		for (int i = 0; i < mask.length(); i++) {
			days[i] = (mask.charAt(i) == '1');
		}

		return days;
	}

	private void showClearTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		// Buttons and message are set on the created dialog rather than the builder so the
		// listeners can dismiss it through the final reference.
		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.setMessage(mActivity.getString(R.string.dlg_clear_time_msg));
		alert.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.dlg_yes_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes drops the end date here and in the activity and empties the label, so the
				// summary loses its until part and save() writes endDate 0.
				toDate = null;
				mActivity.clearDate();

				tvTo.setText("");
				updateRepeatSummary();
				alert.dismiss();
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.dlg_no_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Expects at least seven entries in Sunday-first order; each change fires checkedListener,
	 * which writes the same value back into weeklyRepeatMask.
	 */
	public void setCheckedItems(boolean[] items) {
		cbSunday.setChecked(items[0]);
    	cbMonday.setChecked(items[1]);
    	cbTuesday.setChecked(items[2]);
    	cbWednesday.setChecked(items[3]);
    	cbThursday.setChecked(items[4]);
    	cbFriday.setChecked(items[5]);
    	cbSaturday.setChecked(items[6]);
	}

	/**
	 * The configuration area hides for no repeat; weekday boxes show only for weekly, the
	 * monthly-type row for either monthly type, and the calendar only for monthly by day of month.
	 */
	private void updateBlockVisibility() {
		llConfigure.setVisibility((state == STATE_REPEAT_NONE)?View.GONE:View.VISIBLE);

		blockDays.setVisibility((state == STATE_REPEAT_WEEKLY)?View.VISIBLE:View.GONE);
		llRepeatMonthlyType.setVisibility((state == STATE_REPEAT_MONTHLY)?View.VISIBLE:View.GONE);

		calendarLayout.setVisibility((state == STATE_REPEAT_MONTHLY && monthlyTypeIdx.intValue() == 0)?View.VISIBLE:View.GONE);
	}

	/**
	 * Rebuilds the interval label and the summary sentence from repeatValue, intervalIdx,
	 * everyText, the weekday mask, the start date and the end-date label.
	 */
	private void updateRepeatSummary() {
		String summary = " ";

		String on = mActivity.getString(R.string.repeat_on);
		// Number plus unit suffix: index 1 while weekly gives "2", a space and the weeks string.
		tvRepeatInterval.setText(intervals[intervalIdx.intValue()] + everyText);

		// No repeat matches no case and keeps the single-space summary, plus any until part.
		switch (repeatValue) {
			case REPEAT_DAILY:
				// An index above 0 means an interval of 2 or more and reads as "every" plus the
				// interval label; index 0 uses the plain mode text.
				if (intervalIdx.intValue() > 0) {
					summary = mActivity.getString(R.string.repeat_every) + " " + tvRepeatInterval.getText();
				}
				else {
					summary = mActivity.getString(R.string.repeat_mode_daily);
				}
				break;
			case REPEAT_WEEKLY:
				if (intervalIdx.intValue() > 0) {
					summary = mActivity.getString(R.string.repeat_every) + " " + tvRepeatInterval.getText();
				}
				else {
					summary = mActivity.getString(R.string.repeat_mode_weekly);
				}

				summary = summary + " " + on ;

				boolean first = true;
				// Lists checked weekdays in Sunday-first order: the first preceded by a space,
				// later ones by a comma and space.
				for (int i = 0; i < weeklyRepeatMask.length; i++) {
					if (weeklyRepeatMask[i]) {
						String day = first?(" " + days[i]):(", " + days[i]);
						first = false;
						summary = summary + day;
					}
				}

				break;
			case REPEAT_MONTHLY_DOW:
				if (intervalIdx.intValue() > 0) {
					summary = mActivity.getString(R.string.repeat_every) + " " + tvRepeatInterval.getText();
				}
				else {
					summary = mActivity.getString(R.string.repeat_mode_monthly);
				}

				// Week-in-month and weekday come from the start date: a start on the second
				// Tuesday appends "2 " and shortDays[2], since DAY_OF_WEEK runs from 1 for Sunday
				// to 7 for Saturday.
				summary = summary + " " + on + " " + gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH) + " " + shortDays[gregorianCalendar.get(GregorianCalendar.DAY_OF_WEEK)-1];
				break;
			case REPEAT_MONTHLY_DOM:
				if (intervalIdx.intValue() > 0) {
					summary = mActivity.getString(R.string.repeat_every) + " " + tvRepeatInterval.getText();
				}
				else {
					summary = mActivity.getString(R.string.repeat_mode_monthly);
				}
				break;
			case REPEAT_YEARLY:
				if (intervalIdx.intValue() > 0) {
					summary = mActivity.getString(R.string.repeat_every) + " " + tvRepeatInterval.getText();
				}
				else {
					summary = mActivity.getString(R.string.repeat_annually);
				}
				break;
		}

		// Append To if it is
		if (tvTo.getText() != null && tvTo.getText().length() > 0) {
			// The until part reuses the end-date label text exactly as displayed.
			summary = summary + ", " + mActivity.getString(R.string.repeat_until) + " " + tvTo.getText();
		}

		tvRepeatSummary.setText(summary);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveState() {
		// Only screen id and mode are stored; savedState is the very map given to readBundle.
		savedState.put("GLOBAL_KEY_VIEW_ID", screen);
		savedState.put("GLOBAL_KEY_MODE", mode);
	}

	@SuppressWarnings("unchecked")
	public void readBundle(HashMap<String, Object> bundle) {
		// Keeps the caller's map itself, so every later put into savedState or its PREVIOUS_BUNDLE
		// is seen by the screens that share it.
		savedState = bundle;

		// Init year,month,day
		year = (Integer) bundle.get("TASKS_EDIT_KEY_YEAR");
		// These keys and the year key are required: a missing one fails when unboxed. The month is
		// zero-based.
		month = (Integer) bundle.get("TASKS_EDIT_KEY_MONTH");
		day = (Integer) bundle.get("TASKS_EDIT_KEY_DAY");

		// Default start-date calendar at midnight of that day; replaced below when the task has
		// its own start date.
		gregorianCalendar = new GregorianCalendar(year, month, day, 0, 0);

		// Screen id and mode are read back only when saveState stored them earlier.
		if (bundle.containsKey("GLOBAL_KEY_VIEW_ID")) {
			screen = (Integer) bundle.get("GLOBAL_KEY_VIEW_ID");
			mode = (Integer) bundle.get("GLOBAL_KEY_MODE");
		}

		eventToEdit = (Task) bundle.get("TASKS_EDIT_KEY_EVENT");

		// No task in the bundle means creating one: a new Task with category id -1 goes into the
		// bundle with the creating-new flag, a starting repeat type 0 and a mask of seven zeros,
		// so later visits read the same values.
		if (eventToEdit == null) {
			eventToEdit = new Task();
			eventToEdit.category.id = -1;

			if (bundle.containsKey("PREVIOUS_BUNDLE")) {
				int prevMode = (Integer) ((HashMap<String, Object>) bundle.get("PREVIOUS_BUNDLE")).get("GLOBAL_KEY_MODE");
			}

			bundle.put("TASKS_EDIT_KEY_EVENT", eventToEdit);
			bundle.put("TASKS_EDIT_KEY_CREATING_NEW", new Boolean(true));

			oldRepeatType = 0;
			bundle.put("TASKS_EDIT_KEY_OLD_REPEAT", oldRepeatType);

			oldRepeatMask = "0000000";
			bundle.put("TASKS_EDIT_KEY_OLD_REPEAT_MASK", oldRepeatMask);
		}
		else {
			// A repeat type already stored in the bundle takes precedence over the one in the
			// task's rule.
			if (bundle.containsKey("TASKS_EDIT_KEY_OLD_REPEAT")) {
				oldRepeatType = (Integer) bundle.get("TASKS_EDIT_KEY_OLD_REPEAT");
			}
			else {
				oldRepeatType = eventToEdit.recurrenceRule.repeatType;
			}

			// A positive start date replaces the bundle date; hours, minutes and seconds are
			// zeroed so the calendar sits at that day's start.
			if (eventToEdit.event.plannedStartDate > 0) {
				gregorianCalendar.setTimeInMillis(eventToEdit.event.plannedStartDate);
				gregorianCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
				gregorianCalendar.set(GregorianCalendar.MINUTE, 0);
				gregorianCalendar.set(GregorianCalendar.SECOND, 0);
			}

			if (bundle.containsKey("PREVIOUS_BUNDLE")) {
				int prevMode = (Integer) ((HashMap<String, Object>) bundle.get("PREVIOUS_BUNDLE")).get("GLOBAL_KEY_MODE");
			}
		}
	}

	/**
	 * Both monthly codes check the single monthly button; the subtype lives in monthlyTypeIdx.
	 * Unknown codes check nothing.
	 */
	public void setItemChecked(int repeat) {
		switch (repeat) {
			case REPEAT_NONE:
				rbRepeatOnce.setChecked(true);
				break;
			case REPEAT_DAILY:
				rbRepeatDaily.setChecked(true);
				break;
			case REPEAT_WEEKLY:
				rbRepeatWeekly.setChecked(true);
				break;
			case REPEAT_MONTHLY_DOW:
				rbRepeatMonthly.setChecked(true);
				break;
			case REPEAT_MONTHLY_DOM:
				rbRepeatMonthly.setChecked(true);
				break;
			case REPEAT_YEARLY:
				rbRepeatYearly.setChecked(true);
				break;
			default:
				break;
		}
	}

	private void updateEvent() {
		// Applies the on-screen type held in repeatValue, not a fresh read of the radio group.
		setNewRepeatMode(repeatValue);
	}

	@SuppressWarnings("unchecked")
	private void setNewRepeatMode(int newMode) {
		int i;

		// The loop only tests whether any day is checked; with none checked, daysOfTheWeek keeps
		// its earlier value. A checked mask is packed into the rule and copied to the previous
		// bundle's old-mask key.
		if (newMode == RepeatType.WEEKLY.getTypeId()) {
			for (i = 0; i < weeklyRepeatMask.length; i++) {
				if (weeklyRepeatMask[i]) {
					eventToEdit.recurrenceRule.daysOfTheWeek = packMask(weeklyRepeatMask);

					if (savedState != null){
						if (savedState.containsKey("PREVIOUS_BUNDLE")) {
							HashMap<String, Object> bundle = (HashMap<String, Object> ) savedState.get("PREVIOUS_BUNDLE");
							bundle.put("TASKS_EDIT_KEY_OLD_REPEAT_MASK", eventToEdit.recurrenceRule.daysOfTheWeek);
						}
					}

					break;
				}
			}

			eventToEdit.recurrenceRule.repeatType = RepeatType.WEEKLY.getTypeId();
            save();
        	handleBackBtn();

		} else if ( newMode == RepeatType.MONTHLY_DOM.getTypeId()){
			// Needs a PREVIOUS_BUNDLE in savedState once any day is selected. Coming from another
			// type resets daysOfTheMonth to 31 zeros; the checked cells and the calendar's shown
			// year and month go into the previous bundle.
			boolean [] selected = calendarWidget.getCheckedCells();

			for (i = 0; i < selected.length; i++) {
				if (selected[i]) {
					if (eventToEdit.recurrenceRule.repeatType != RepeatType.MONTHLY_DOM.getTypeId()) {
						eventToEdit.recurrenceRule.daysOfTheMonth = "0000000000000000000000000000000";
					}

					saveSelection((HashMap<String, Object>) savedState.get("PREVIOUS_BUNDLE"), selected);
					HashMap<String, Object> bundle = (HashMap<String, Object> ) savedState.get("PREVIOUS_BUNDLE");
					bundle.put("CALENDAR_KEY_MULTIPLE_MODE_YEAR", calendarWidget.getYear());
					bundle.put("CALENDAR_KEY_MULTIPLE_MODE_MONTH", calendarWidget.getMonth());
					break;
				}
			}

			// The type is set before save() so save reads it as repeatMode.
			eventToEdit.recurrenceRule.repeatType = RepeatType.MONTHLY_DOM.getTypeId();
            save();
        	handleBackBtn();
		}
		else {
			// Every other type, including none and monthly by weekday, stores the chosen id and
			// clears both masks: seven zeros for weekdays and 31 for month days.
			eventToEdit.recurrenceRule.repeatType = newMode;
			eventToEdit.recurrenceRule.daysOfTheWeek = "0000000";
			eventToEdit.recurrenceRule.daysOfTheMonth = "0000000000000000000000000000000";
			// save() must come before handleBackBtn so the saved flag stops the rollback.
			save();
        	handleBackBtn();
		}
	}

	private void save() {
		// Marks the edit as committed for handleBackBtn.
		saved = true;
		// Read after setNewRepeatMode has set the new type.
		int repeatMode = eventToEdit.recurrenceRule.repeatType;

		if (intervalIdx.intValue() >= 0) {
			// intervalIdx is never negative on these paths, so the rule gets index + 1, from 1 to
			// 30.
			eventToEdit.recurrenceRule.repeatInterval = intervalIdx.intValue()+1;
		}

		// Check date
        if (fromDate != null && toDate != null && fromDate.after(toDate)) {
        	// Reached only when the start is later than the end; both are cleared, so the rule is
        	// stored without an end.
        	fromDate = null;
    		toDate = null;
		}

        if (repeatMode == RepeatType.WEEKLY.getTypeId() && eventToEdit.recurrenceRule.repeatInterval > 1) {
        	Settings settings;
        	int startDay = Calendar.SUNDAY;
        	settings = Settings.getInstance(mActivity);
        	if (settings.containsKey("week_start_day")) {
        		startDay = (Integer) settings.dict.get("week_start_day");
        	}
        	GregorianCalendar weekStart = (GregorianCalendar) gregorianCalendar.clone();
        	weekStart.setFirstDayOfWeek(startDay);
        	weekStart.set(GregorianCalendar.DAY_OF_WEEK, startDay);
        }

        // A cleared end date is stored as zero, meaning the rule has no end.
        if (toDate != null) {
        	eventToEdit.recurrenceRule.endDate = toDate.getTime();
        }
        else {
        	eventToEdit.recurrenceRule.endDate = 0;
        }

        // Planned dates are rebuilt when the type changed or the new type is day of month;
        // otherwise they stay as they were.
        if (eventToEdit.recurrenceRule.repeatType != oldRepeatType || repeatMode == RepeatType.MONTHLY_DOM.getTypeId()) {
			if (eventToEdit.event.plannedStartDate > eventToEdit.event.plannedEndDate) {

			}

			// Both dates keep their time of day; only year, month and day are replaced.
			// Date.setYear counts from 1900, hence the subtraction.
			Date dateStart = new Date(eventToEdit.event.plannedStartDate);
			Date dateEnd = new Date(eventToEdit.event.plannedEndDate);

			// Day of month: both dates move to the screen's year and month, then each gets back
			// its own original day of month.
			if(repeatMode  == RepeatType.MONTHLY_DOM.getTypeId()){
				int multyYear = year;
				int multyMonth = month;

				dateStart.setYear(multyYear - 1900);
				dateStart.setMonth(multyMonth);
				dateStart.setDate(1);

				dateEnd.setYear(multyYear - 1900);
				dateEnd.setMonth(multyMonth);
				dateEnd.setDate(1);

				Date oldDateStart = new Date(eventToEdit.event.plannedStartDate);
				Date oldDateEnd = new Date(eventToEdit.event.plannedEndDate);
				dateStart.setDate(oldDateStart.getDate());
				dateEnd.setDate(oldDateEnd.getDate());
			} else if (repeatMode != RepeatType.MONTHLY_DOM.getTypeId()){
				// Day 1 is set before year and month so the month change cannot roll the date
				// over: a date on the 31st moved straight into a 30-day month would land on the
				// 1st of the next month.
				dateStart.setDate(1);
				dateStart.setYear(year - 1900);
				dateStart.setMonth(month);
				dateStart.setDate(day);

				dateEnd.setDate(1);
				dateEnd.setYear(year - 1900);
				dateEnd.setMonth(month);
				dateEnd.setDate(day);
			}

			// The rebuilt dates overwrite the task's planned times.
			eventToEdit.event.plannedStartDate = dateStart.getTime();
			eventToEdit.event.plannedEndDate = dateEnd.getTime();

		}
	}

	private void setupTopPanel() {
		// Tablet top panel: a title plus a checkmark that saves.
		topPanelLabel.setVisibility(View.VISIBLE);
		topPanelLabel.setText(R.string.repeats);

		topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_checkmark));
		topPanelButtonRight.setVisibility(View.VISIBLE);
		topPanelButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveRepeat();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleBackBtn() {
		// Unsaved exit: the task's type goes back to the old one, and the previous bundle gets the
		// old mask and type back.
		if (!saved) {
			eventToEdit.recurrenceRule.repeatType = oldRepeatType;

			if (savedState != null){
				if (savedState.containsKey("PREVIOUS_BUNDLE")) {
					HashMap<String, Object> bundle = (HashMap<String, Object> ) savedState.get("PREVIOUS_BUNDLE");
					bundle.put("TASKS_EDIT_KEY_OLD_REPEAT_MASK", oldRepeatMask);
					bundle.put("TASKS_EDIT_KEY_OLD_REPEAT", oldRepeatType);
				}
			}
		}

		// Leaves the screen in both cases.
		showPreviousView();
	}

	@Override
	public void onGone() {
	}

	public void onHideKeyboard() {
	}

	@Override
	public void updateDate(boolean bFrom) {
		// date holds year, zero-based month and day: {y, 0, 5} shows months[0] followed by " 5, y
		// " and gives a Date at local midnight.
		int[] date = mActivity.getDate();

		if (bFrom) {
			tvFrom.setText(months[date[1]] + " " + date[2] + ", " + date[0] + " ");

			GregorianCalendar calendar = new GregorianCalendar(date[0], date[1], date[2]);
			fromDate = calendar.getTime();
		}
		else {
			tvTo.setText(months[date[1]] + " " + date[2] + ", " + date[0] + " ");

			GregorianCalendar calendar = new GregorianCalendar(date[0], date[1], date[2]);
			toDate = calendar.getTime();

		}

		// Refreshes so the until part follows the new end date.
		updateRepeatSummary();
	}

	/**
	 * Last touch point on the calendar, kept for the click that follows it.
	 */
	private int xEvent;
	private int yEvent;

	/**
	 * Day-of-month checks carried across month paging and re-layouts.
	 */
	boolean[] selection;

	public void updateLayout(){

		// Keeps the last known selection when the widget returns none.
		boolean [] newSel = calendarWidget.getCheckedCells();
		if(newSel != null){
			selection = newSel;
		}

		calendarWidget.getYear();
		calendarWidget.getMonth();

		// The shown month is reset to the bundle's task year and month, not the month being
		// browsed.
		int yearValue = (Integer) savedState.get("TASKS_EDIT_KEY_YEAR");
		int monthValue = (Integer) savedState.get("TASKS_EDIT_KEY_MONTH");

		// Rebinds listeners and size without a bundle, then sets year and month explicitly.
		setupCalendarData(null);
		calendarWidget.setYearAndMonth(yearValue, monthValue, true);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		if(MainActivity.is_large_screen) {
			int orientation = mActivity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				calendarWidget.getLayoutParams().height = displaymetrics.widthPixels;
			}
			else {
				// Landscape tablets subtract 700 px (500 * 1.4) from the screen width, so a 1280
				// px wide screen gives a 580 px calendar; portrait uses the full width as the
				// height.
				calendarWidget.getLayoutParams().height = displaymetrics.widthPixels - (int)(500 *1.4);
			}
		}

		updateYearMonth();
		// Reapplies the selection after the 200 ms delay in updateCellsSelection.
		updateCellsSelection(selection);
	}

	public void setupCalendarData(HashMap<String, Object> bundle) {
		// Setup calendar view
		calendarWidget = (CalendarWidget) middleView.findViewById(R.id.cwTasksRepeatCalendar);
		calendarWidget.setOnCellTouchListener(this);
		// Multi-select lets several month days be checked at once for day-of-month repeats.
		calendarWidget.setIsMultipleSelectMode(true);
		calendarWidget.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch is not consumed and the click listener below still
				// fires, using these coordinates.
				xEvent = (int)event.getX();
				yEvent = (int)event.getY();
				return false;
			}
		});

		calendarWidget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarWidget.goToDayTask(xEvent, yEvent);
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		if(MainActivity.is_large_screen) {
			int orientation = mActivity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				calendarWidget.getLayoutParams().height = displaymetrics.widthPixels;
			}
			else {
				calendarWidget.getLayoutParams().height = displaymetrics.widthPixels - (int)(500 *1.4);
			}
		}

		// Shows the bundle's calendar month when present; otherwise the widget keeps its current
		// month.
		if (bundle != null && bundle.containsKey("CALENDAR_KEY_YEAR")) {
			int year = (Integer) bundle.get("CALENDAR_KEY_YEAR");
			int month = (Integer) bundle.get("CALENDAR_KEY_MONTH");

			calendarWidget.setYearAndMonth(year, month);
		}

		updateYearMonth();

		View prev = middleView.findViewById(R.id.llTasksRepeatPrevBtn);
		prev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The current checks are read before paging and pushed back afterwards, so the
				// same selection array is applied to the new month.
				selection = calendarWidget.getCheckedCells();
				calendarWidget.previousMonth();

				updateYearMonth();
				updateCellsSelection(selection);
			}
		});
		View next = middleView.findViewById(R.id.llTasksRepeatNextBtn);
		next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				selection = calendarWidget.getCheckedCells();
				calendarWidget.nextMonth();

				updateYearMonth();
				updateCellsSelection(selection);
			}
		});
	}

	private void updateYearMonth() {
		TextView monthYear = (TextView) middleView.findViewById(R.id.tvTasksRepeatMonthYear);

		// Label reads the month name, a comma and the year for the month the widget shows.
		monthYear.setText(MonthConstants.getMonthName(mActivity, calendarWidget.getMonth()) + ", " + calendarWidget.getYear());
	}

	private void updateCellsSelection(final boolean[] selection){

		if(selection != null){

			// Runs on this thread's looper 200 ms later, so until then getCheckedCells still
			// reports the widget's old cells. Toggling visibility after setCheckedCells makes the
			// grid redraw with the new checks.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					calendarWidget.setCheckedCells(selection);
					calendarWidget.setVisibility(View.INVISIBLE);
					calendarWidget.setVisibility(View.VISIBLE);
				}
			}, 200);
		}

	}

	private void saveSelection(HashMap<String, Object> map, boolean[] selection){
		// Stores the raw array under the multiple-mode key, where readSelection looks for it.
		map.put("CALENDAR_KEY_IS_MULTIPLE_MODE", selection);
	}

	private boolean[] readSelection(HashMap<String, Object> map){
		if(map != null && map.containsKey("CALENDAR_KEY_IS_MULTIPLE_MODE")){

			Object obj = map.get("CALENDAR_KEY_IS_MULTIPLE_MODE");
			// Accepts the stored value only when it is an array; otherwise, or with no map or key,
			// returns 31 unchecked days, one per possible day of month.
			if(obj != null && obj.getClass().isArray()){
				return (boolean[])obj;
			}
		}

		return new boolean[31];
	}

    public static interface TaskRepeatDialogListener {
    	public void onClick(int button);
    }

    @Override
    public void onTouch(Cell cell) {

    	// Gray cells never toggle; any other cell flips its selection and the grid is redrawn.
    	if(!(cell instanceof CalendarWidget.GrayCell)){
			cell.toggleSelected();
			calendarWidget.invalidate();
    	}
    }

	@Override
	public void onFocus(Cell cell) {
		//Focus event handling

		if(prevFocusedCell != null){
			// Turns focus off the previously focused cell before turning it on for the new one.
			prevFocusedCell.toggleFocused();
		}

		prevFocusedCell = cell;
		cell.toggleFocused();
		calendarWidget.invalidate();
	}

}
