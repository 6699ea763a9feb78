/*
 * Shows a date-only picker in an untitled translucent dialog and hands the chosen year, zero-based
 * month and day to a DatePickerDialog.OnDateSetListener when the set button is pressed. It reuses
 * a time-picker layout, hiding that layout's time picker and clear button. Cancel, or a touch
 * outside the dialog, dismisses it without calling the listener.
 */
package com.jalreza.android.schedule.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.jalreza.android.schedulelib.R;

public class DateInputDialog extends Dialog {

    private View dateDialogView;
    private DatePicker dp;
    /**
     * Called only from the set button, so it must be non-null by the time that button is pressed.
     */
    private DatePickerDialog.OnDateSetListener callBack;
    private View btnOK, btnCancel;


    private Context context;

    public DateInputDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int day) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.context = context;
        this.callBack = onDateSetListener;
        setCanceledOnTouchOutside(true);
        buildDialog(year, month, day);
    }


    private void buildDialog(int year, int month, int day) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateDialogView = mInflater.inflate(R.layout.tablet_dialog_time_picker,
                null);

        View timePicker = dateDialogView.findViewById(R.id.timePickerFrom);
        timePicker.setVisibility(View.GONE);
        dp = (DatePicker) dateDialogView.findViewById(R.id.datePicker);
        dp.setAddStatesFromChildren(true);
        // The month is zero-based, as DatePicker expects.
        dp.updateDate(year, month, day);

        dateDialogView.findViewById(R.id.dialogClear).setVisibility(View.GONE);

        btnOK = dateDialogView.findViewById(R.id.dialogSet);
        btnCancel = dateDialogView.findViewById(R.id.dialogCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Clearing focus lets the picker finish any edit in progress before its year,
                // month and day are read for the callback.
                dp.clearFocus();
                callBack.onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dateDialogView);
    }
}
