/*
 * Shows a month calendar inside an AlertDialog and lets the user page between months and pick a
 * single day. The CalendarWidget reports cell touches and focus changes back through the
 * OnCellTouchListener methods. A touch on a selectable cell stores its year, month and day in this
 * dialog's fields. The constructor adds no buttons: callers add them with setPositiveButton and
 * setNegativeButton, and the positive one hands the stored date to the CalendarDialogListener.
 */
package com.jalreza.android.schedule.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedule.views.calendar.Cell;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedulelib.R;

import java.util.GregorianCalendar;

public class CalendarDialog extends AlertDialog implements CalendarWidget.OnCellTouchListener 
{

	// Variables
	private CalendarWidget 				calendarWidget;
	private MainActivity 				mActivity;
	private View 						calendarDialogView;
	private int 						year;
	private int 						month;
	/**
	 * Stays null until a selectable cell is touched; the positive button reports nothing while it
	 * is null.
	 */
	private Integer 					day = null;
	private Cell 						prevFocusedCell = null;
	private final CalendarDialogListener calendarListener;
	/**
	 * Last touch coordinates on the widget, recorded by the touch listener and used by the click
	 * listener.
	 */
	private int 						xEvent;
	private int 						yEvent;

	public CalendarDialog(MainActivity activity, int year, int month, CalendarDialogListener clickListener) {
		super(activity);
		mActivity = activity;
		this.year = year;
		this.month = month;
		this.calendarListener = clickListener;

		buildDialog();

	}

	private void buildDialog() {
		// Get calendar dialog from the layout.xml. It is a custom-made view
		// which has calendar widget embedded to it.
		LayoutInflater lf = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.calendarDialogView = lf.inflate(
				MainActivity.getLayoutID(R.layout.calendar_dialog, R.layout.tablet_calendar_dialog), null);

		calendarWidget = (CalendarWidget) this.calendarDialogView
				.findViewById(R.id.cwCalDialogCalendar);
		calendarWidget.setOnCellTouchListener(this);
		calendarWidget.setIsMultipleSelectMode(false);
		// Returning false leaves the touch unconsumed, so the widget's own handling, including the
		// click that follows, still runs with the coordinates saved here.
		calendarWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				xEvent = (int) event.getX();
				yEvent = (int) event.getY();
				return false;
			}
		});
		calendarWidget.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				calendarWidget.goToDayTask(xEvent, yEvent);
			}
		});

		if (MainActivity.is_large_screen) 
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			boolean isVerticalOrientation = mActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
            // Size the dialog and the calendar by the shorter screen side
			int size = isVerticalOrientation?displaymetrics.widthPixels:displaymetrics.heightPixels;

            // Example: in portrait with a width of 800 pixels, the dialog content becomes 750 wide
            // and the calendar 533 high, (int)(800 / 1.5).
            android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size - 50,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            calendarDialogView.findViewById(R.id.llCalendarDialog).setLayoutParams(lp);
            calendarWidget.getLayoutParams().height = (int) (size / 1.5);
		}
		calendarWidget.setYearAndMonth(year, month);
		// The label text is read back from the widget, so this call must follow setYearAndMonth.
		updateYearMonth();

		View previousMonth = calendarDialogView.findViewById(R.id.llCalendarDialogPrevBtn);
		previousMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarWidget.previousMonth();
				// Paging changes only the widget; the year and month fields keep the last touched
				// date until another cell is touched.
				CalendarDialog.this.updateYearMonth();
			}
		});

		View nextMonth = calendarDialogView.findViewById(R.id.llCalendarDialogNextBtn);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarWidget.nextMonth();
				CalendarDialog.this.updateYearMonth();
			}
		});
		setView(calendarDialogView);

	}

	public void setPositiveButton() {

        super.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.settings_set),
                new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
                        // Nothing is sent to the listener until a day has been chosen; year and
                        // month come from the last touch, not from the month now shown.
                        if (day != null) 
						{
                            calendarListener.onClick(new GregorianCalendar(year, month, day));
                            CalendarDialog.this.dismiss();
                        }
					}
				});

	}

	public void setNegativeButton() {

        super.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString( R.string.settings_cancel),
                new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						CalendarDialog.this.dismiss();
					}
				});

	}

	private void updateYearMonth() {
		TextView monthYear = (TextView) this.calendarDialogView
				.findViewById(R.id.tvCalendarDialogMonthYear);
		monthYear
				.setText(MonthConstants.getMonthName(mActivity, calendarWidget.getMonth()) + ", "
						+ calendarWidget.getYear());
	}

	@Override
	public void onTouch(Cell cell) 
	{
		if ((cell instanceof CalendarWidget.GrayCell)) 
		{

        // gray cells can't be selected
		} 
		else 
		{
			// A fresh array of 31 false values, one per possible day, clears every previous check
			// so that only the touched cell stays selected.
			calendarWidget.setCheckedCells(new boolean[31]);
			calendarWidget.selectCell(cell);
			calendarWidget.invalidate();// you have to tell it to redraw
			// your new checked cell
			year = calendarWidget.getYear();
			month = calendarWidget.getMonth();
			this.day = cell.getDayOfMonth();

		}
	}

	@Override
	public void onFocus(Cell cell) 
	{
		// Toggling the old cell and then the new one leaves a single focused cell; if the same
		// cell gets focus twice, the two toggles leave it focused.
		if (prevFocusedCell != null)
			prevFocusedCell.toggleFocused();
		prevFocusedCell = cell;
		cell.toggleFocused();
		calendarWidget.invalidate();
	}

	public interface CalendarDialogListener 
	{
		public void onClick(GregorianCalendar gregorianCalendar);
	}

    public void updateLayout() {

    }
}
