/*
 * Shows a time-only picker in a title-less translucent dialog built from a shared date/time
 * layout. The Set button dismisses the dialog and passes the picked hour and minute to the
 * listener given to the constructor. Cancel only dismisses. The Clear button does nothing from
 * this class until setClearListener attaches a handler.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.jalreza.android.schedulelib.R;

public class TimeInputDialog extends Dialog {

	private Context context;
	private TimePicker timePicker;
	private TimePickerDialog.OnTimeSetListener callBack;
	private View btnClear;

	public TimeInputDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,
	                       int hourOfDay, int minute, boolean is24HourView) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.context = context;
		this.callBack = callBack;

		// The dialog is built inside the constructor because updateTime and setClearListener use
		// timePicker and btnClear, which are only assigned in buildDialog.
		buildDialog(hourOfDay, minute, is24HourView);
	}

	private void buildDialog(int hourOfDay, int minute, boolean is24HourView) {

		View dateDialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tablet_dialog_time_picker, null);
		// The layout also holds a date picker, so hiding it leaves only the time picker on screen.
		dateDialogView.findViewById(R.id.datePicker).setVisibility(View.GONE);
		timePicker = (TimePicker) dateDialogView.findViewById(R.id.timePickerFrom);
		timePicker.setAddStatesFromChildren(true);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);

		btnClear = dateDialogView.findViewById(R.id.dialogClear);

		View btnSet = dateDialogView.findViewById(R.id.dialogSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Clearing focus lets the picker commit a value still being typed in its text
				// field before the hour and minute are read.
				timePicker.clearFocus();
				callBack.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
		});

		View btnCancel = dateDialogView.findViewById(R.id.dialogCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(dateDialogView);
	}

	public void updateTime(int hour, int minute, boolean is24HourView) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setIs24HourView(is24HourView);
	}

	/**
	 * The wrapper dismisses the dialog first and then forwards the click with btnClear as the
	 * view, whatever view the system passed in.
	 */
	public void setClearListener(final View.OnClickListener listener) {
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				listener.onClick(btnClear);
			}
		});
	}
}
