/*
 * Lets the user choose a from date and a to date with a single shared DatePicker. bFrom records
 * which end is being edited: tapping the From label or value selects that end, and tapping the To
 * ones selects the other, with the highlight swapped through MainActivity theme attributes. Each
 * picker change rewrites the selected end's button text and its Date, while the other end keeps
 * its value. Both ends start at the current moment. setPositiveButton passes the two dates to the
 * listener exactly as chosen, without comparing or reordering them.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedulelib.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TabletDateRangeDialog extends Dialog {
	private View btnOK;
	private View btnCancel;
	/**
	 * This starts as true, so picker changes edit the From end until a To control is tapped.
	 */
	private boolean bFrom = true;
	private LinearLayout llFrom;
	private LinearLayout llTo;
	private Button tvFromLabel;
	private Button tvToLabel;
	private Button tvFrom;
	private Button tvTo;
	private Date fromValue;
	private Date toValue;
	private Context context;
	private View dateDialogView;
	/**
	 * These are short month names indexed by Calendar month, with January at index 0, so
	 * months[monthOfYear] needs no offset.
	 */
	final String[] months;

	public interface TabletDateRangeDialogListener {
		void onClick(Date from, Date to);
	}

	private TabletDateRangeDialogListener mListener;

	public TabletDateRangeDialog(Context context) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.context = context;
		// The month names must be loaded before buildDialog, because it indexes them to format the
		// initial text.
		months = context.getResources().getStringArray(R.array.month_names_short);
		buildDialog();
	}

	private void buildDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateDialogView = inflater.inflate(R.layout.tablet_date_range_dialog, null);
		final Calendar calendar = Calendar.getInstance();
		// Both ends start at the current moment including its time of day. Dates set through the
		// picker are at midnight instead, so an end the user never touches keeps a time component.
		fromValue = calendar.getTime();
		toValue = calendar.getTime();
		final int monthOfYear = calendar.get(Calendar.MONTH);
		final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		final int year = calendar.get(Calendar.YEAR);
		// The text is the short month name, day, comma and year, and it ends with a trailing
		// space. For example, month index 0, day 5 and year Y become months[0] + " 5, Y ".
		final StringBuilder date = new StringBuilder().append(months[monthOfYear]).append(" ").append(dayOfMonth).append(", ")
				.append(year).append(" ");
		tvFrom = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogFrom);
		tvFrom.setText(date);
		tvFrom.setOnClickListener(mLlFromListener);
		tvTo = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogTo);
		tvTo.setText(date);
		tvTo.setOnClickListener(mLlToListener);
		tvFromLabel = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogFromLabel);
		tvFromLabel.setOnClickListener(mLlFromListener);
		tvToLabel = (Button) dateDialogView.findViewById(R.id.tvDateRangeDialogToLabel);
		tvToLabel.setOnClickListener(mLlToListener);

		llFrom = (LinearLayout) dateDialogView.findViewById(R.id.llDateRangeDialogFrom);
		llTo = (LinearLayout) dateDialogView.findViewById(R.id.llDateRangeDialogTo);

		DatePicker dpDateRangePicker = (DatePicker) dateDialogView.findViewById(R.id.dpDateRangePicker);
		// The picker starts at today. Its listener fires only on changes, so both ends stay at
		// their initial values until the user moves the picker.
		dpDateRangePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// This local calendar shadows the outer one. The three-argument
						// GregorianCalendar constructor gives midnight of the chosen day.
						GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
						StringBuilder date = new StringBuilder().append(months[monthOfYear]).append(" ").append(dayOfMonth)
								.append(", ").append(year).append(" ");
						if (bFrom) {
							tvFrom.setText(date);
							fromValue = calendar.getTime();
						} else {
							tvTo.setText(date);
							toValue = calendar.getTime();
						}
					}
				});

		btnCancel = dateDialogView.findViewById(R.id.btnDateRangeCancel);
		btnOK = dateDialogView.findViewById(R.id.btnDateRangeSet);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dateDialogView);
	}

	private View.OnClickListener mLlFromListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!bFrom)
				bFrom = true;
			// This highlights the From cell and resets the To cell. The cast requires the context
			// to be a MainActivity.
			llFrom.setBackgroundResource(((MainActivity) context).getThemeAttribute(R.attr.popup_cell_pressed));
			llTo.setBackgroundResource(((MainActivity) context).getThemeAttribute(R.attr.popup_middle));
		}
	};

	private View.OnClickListener mLlToListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bFrom)
				bFrom = false;
			llTo.setBackgroundResource(((MainActivity) context).getThemeAttribute(R.attr.popup_cell_pressed));
			llFrom.setBackgroundResource(((MainActivity) context).getThemeAttribute(R.attr.popup_middle));
		}
	};

	/**
	 * The listener is stored in a field, and the click handler reads that field at click time.
	 */
	public void setPositiveButton(int textID, final TabletDateRangeDialogListener listener) {
		mListener = listener;
		((Button) btnOK).setText(textID);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dates are passed as they currently stand, with no check that from comes
				// before to.
				mListener.onClick(fromValue, toValue);
				TabletDateRangeDialog.this.dismiss();
			}
		});
	}

	/**
	 * Inside a Dialog, the unqualified OnClickListener resolves to
	 * DialogInterface.OnClickListener, because Dialog implements DialogInterface.
	 */
	public void setNegativeButton(int textID, final OnClickListener onClickListener) {
		((Button) btnCancel).setText(textID);
		final DialogInterface.OnClickListener listener = onClickListener;
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The handler only forwards to the caller's listener, passing this dialog and 0 as
				// the button. Closing the dialog is left to that listener.
				listener.onClick(TabletDateRangeDialog.this, 0);
			}
		});
	}

}
