/*
 * An AlertDialog for choosing a from date and a to date with a single shared DatePicker. The bFrom
 * flag decides which end a picker change updates. The from and to buttons and their labels switch
 * that flag and highlight the active row. Both dates start at the current moment, and each button
 * shows the short month name, the day and the year. Callers must add buttons through
 * setPositiveButton and setNegativeButton; the positive one passes fromValue and toValue to the
 * listener.
 */
package com.jalreza.android.schedule.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.jalreza.android.schedulelib.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateRangeDialog extends AlertDialog {

    /**
     * True while picker changes go to the from date. It starts true, so the from side is active
     * first.
     */
    private boolean bFrom = true;
    private View dateDialogView;
    private Context context;
    private LinearLayout llFrom, llTo;
    private Button tvFrom, tvTo, tvFromLabel, tvToLabel;
    /**
     * Both start as the current instant, time of day included. After a picker change, the changed
     * one becomes midnight of the picked day in the default time zone.
     */
    private Date fromValue, toValue;
    /**
     * Short month names indexed by the zero-based Calendar.MONTH, so the array needs an entry for
     * each of the 12 months.
     */
    final String[] months;
    private DateRangeDialogListener dateListener;

    public DateRangeDialog(Context context, DateRangeDialogListener dateListener) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.context = context;
        this.dateListener = dateListener;
        // Loaded before buildDialog, which uses it right away for the button titles.
        months = context.getResources().getStringArray(R.array.month_names_short);

        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateDialogView = mInflater.inflate(R.layout.date_range_dialog,
                null);

        Calendar calendar = Calendar.getInstance();
        fromValue = calendar.getTime();
        toValue = calendar.getTime();

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Produces months[month] + " " + day + ", " + year + " ", with a trailing space. For
        // example, month index 2 and day 5 give months[2] followed by " 5, ", the year and a
        // space.
        StringBuilder btnTitle = new StringBuilder().append(months[month]).append(" ").append(day)
                .append(", ").append(year).append(" ");

        tvFrom = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogFrom);
        tvFrom.setText(btnTitle);
        tvFrom.setOnClickListener(mLlFromListener);

        tvTo = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogTo);
        tvTo.setText(btnTitle);
        tvTo.setOnClickListener(mLlToListener);

        tvFromLabel = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogFromLabel);
        tvFromLabel.setOnClickListener(mLlFromListener);

        tvToLabel = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogToLabel);
        tvToLabel.setOnClickListener(mLlToListener);

        llFrom = (LinearLayout) dateDialogView.findViewById(R.id.llDateRangeDialogFrom);
        llTo = (LinearLayout) dateDialogView.findViewById(R.id.llDateRangeDialogTo);

        // One picker serves both ends. Switching sides does not move the picker to that side's
        // stored date, so it keeps showing the last date picked.
        DatePicker dpDateRangePicker = (DatePicker) dateDialogView.findViewById(R.id.dpDateRangePicker);

        dpDateRangePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // Built from year, month and day only, so the stored Date is midnight of
                        // that day.
                        GregorianCalendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);


                        StringBuilder btnTitle = new StringBuilder().append(months[monthOfYear])
                                .append(" ").append(dayOfMonth)
                                .append(", ").append(year).append(" ");
                        // Only the active side's label and value change; the other side keeps its
                        // earlier date.
                        if (bFrom) {
                            tvFrom.setText(btnTitle);
                            fromValue = c.getTime();
                        } else {
                            tvTo.setText(btnTitle);
                            toValue = c.getTime();
                        }
                    }
                }
        );

        DateRangeDialog.this.setTitle(context.getString(R.string.dlg_pick_date_range));
        DateRangeDialog.this.setView(dateDialogView);
    }

    /**
     * Must be called before the dialog is shown for the button to appear. The listener receives
     * whatever fromValue and toValue hold at the moment of the click.
     */
    public void setPositiveButton() {
        DateRangeDialog.this.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.settings_set),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dateListener.onClick(fromValue, toValue);
                    }
                });
    }

    /**
     * Like setPositiveButton, call this before showing the dialog. The button just closes the
     * dialog without notifying the listener.
     */
    public void setNegativeButton() {
        DateRangeDialog.this.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.settings_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        DateRangeDialog.this.dismiss();
                    }
                });
    }

    public interface DateRangeDialogListener {
        public void onClick(Date from, Date to);
    }

    /**
     * Shared by the from date button and its label. It only redirects future picker changes to the
     * from side and moves the highlight; the picker's displayed date is left unchanged.
     */
    private View.OnClickListener mLlFromListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!bFrom)
                bFrom = true;
            llFrom.setBackgroundResource(R.drawable.bar_cat_checked);
            llTo.setBackgroundResource(R.drawable.bar_cat_unchecked);

        }
    };

    /**
     * The mirror of the from listener: later picker changes write to toValue and the to row is
     * highlighted.
     */
    private View.OnClickListener mLlToListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bFrom)
                bFrom = false;
            llTo.setBackgroundResource(R.drawable.bar_cat_checked);
            llFrom.setBackgroundResource(R.drawable.bar_cat_unchecked);
        }
    };
}
