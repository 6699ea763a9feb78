/*
 * Shows a translucent, full-screen dialog with no title where the user picks a time range from a
 * radio group. In the charts variant the user can also set a pie flag with a toggle. bSync picks
 * the layout: true loads the time-filter layout, and false loads the charts-appearance layout,
 * which must also hold the same radio group and buttons. The radio listener keeps filterValue
 * matched to the checked button. Set passes filterValue and the pie flag to the listener
 * registered through setDialogResult, then dismisses.
 */
package com.jalreza.android.schedule.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.jalreza.android.schedulelib.R;

public class TimeFilterDialog extends Dialog {
	public interface TimeFilterDialogListener {
		public void onClick(int code, boolean isPie);
	}

	private Button buttonSet;
	private Button buttonCancel;
	
	private int filterValue = 0;
	private boolean bSync;
	
	//used for work with "charts appearance" dialog
	private ToggleButton tglIsPie;
	private boolean isToggled;
	
	private RadioGroup rgTimeFilters;
	private TimeFilterDialogListener mListener;
	private Context mActivity;
	
	/**
	 * Starts with Today checked and the pie flag false, because -1 leaves filterValue at 0.
	 */
	public  TimeFilterDialog(Context context, boolean bSync){
		this(context, bSync, false, -1);
	}
	
	public TimeFilterDialog(Context context, boolean bSync, boolean isPie, int currSelection) {
		super(context, R.style.Theme_Dialog_Translucent);
		
		mActivity = context;
		this.bSync = bSync;
		this.isToggled = isPie;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(bSync)
			setContentView(R.layout.tablet_time_filter_dialog);
		else
			setContentView(R.layout.tablet_dialog_charts_appearance);
		
		// Negative selections keep the default 0. Values of 3 or more check Custom but stay in
		// filterValue as given until the user changes the selection.
		if(currSelection >= 0)
			filterValue = currSelection;		
		setCancelable(true);		
		initLayout();
	}

	private void initLayout() {
		buttonSet = (Button) findViewById(R.id.btnTimeFilterSet);
		buttonCancel = (Button) findViewById(R.id.btnTimeFilterCancel);
		
		buttonSet.setOnClickListener(setClickListener);
		buttonCancel.setOnClickListener(cancelClickListener);
		
		rgTimeFilters = (RadioGroup) findViewById(R.id.rgTimeFilterDlg);
		
		int checkedID;
		switch (this.filterValue) {
		case 0:
			checkedID = R.id.rbTimeFilterToday;
			break;
		case 1:
			checkedID = R.id.rbTimeFilterWeek;
			break;
		case 2:
			checkedID = R.id.rbTimeFilterMonth;
			break;

		default:
			checkedID = R.id.rbTimeFilterCustom;
			break;
		}
		rgTimeFilters.check(checkedID);
		
		rgTimeFilters.setOnCheckedChangeListener(
					new RadioGroup.OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(RadioGroup arg0, int arg1) {
							// Maps the checked button back to the codes used on opening: 0 Today,
							// 1 Week, 2 Month, 3 Custom.
							if(arg1 == R.id.rbTimeFilterToday)
								filterValue = 0;
							else if(arg1 == R.id.rbTimeFilterWeek)
								filterValue = 1;
							else if(arg1 == R.id.rbTimeFilterMonth)
								filterValue = 2;
							else if(arg1 == R.id.rbTimeFilterCustom)
								filterValue = 3;
						}
					});
		
		if(!bSync){
			tglIsPie = (ToggleButton)findViewById(R.id.tbChartsIsPie);
			tglIsPie.setChecked(isToggled);
		}
	}
	
	View.OnClickListener setClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// setDialogResult must be called before Set is pressed, because the listener is called
			// without a null check. In the time-filter variant the pie flag is returned as the
			// constructor set it.
			if(!bSync)
				isToggled = tglIsPie.isChecked();
						
			mListener.onClick(filterValue, isToggled);
			dismiss();
		}
	};
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public void  setDialogResult( TimeFilterDialogListener l) {
        mListener = l;
    }
}
