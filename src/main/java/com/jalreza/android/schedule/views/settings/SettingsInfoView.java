/*
 * Shows the settings info screen with a help button and a feedback button, picking the tablet or
 * phone button ids from MainActivity.is_large_screen. Help opens a HelpDialog that closes on an
 * outside touch. Feedback saves state and asks the activity to show menu item 9, passing
 * savedState, which holds the caller's bundle under PREVIOUS_BUNDLE. On large screens the top
 * panel is laid out here and cleared again in onGone.
 */
package com.jalreza.android.schedule.views.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.views.HelpDialog;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;

public class SettingsInfoView extends MiddleViewTemplate {
	
	private Button btnMainHelp;
	
	private Button btnMainFeedback;
	
	private Button btnTabletHelp;
	
	private Button btnTabletFeedback;
	
	private LayoutInflater inflater;
	
	public SettingsInfoView (final MainActivity mActivity, HashMap<String, Object> bundle, int backStatePos) {
		super(mActivity, 7);
		
		// Wraps the incoming bundle so the next screen can be handed a map that leads back here.
		savedState = new HashMap<String, Object>();
		savedState.put("PREVIOUS_BUNDLE", bundle);
		
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mActivity.getLayoutMiddle().removeAllViews();
		// Inflation must come before setupGenericView, whose findViewById calls only succeed once
		// this content is in the middle layout.
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_settings_info, R.layout.tablet_content_settings_info),null), 0, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		setupGenericView();

	}
	
	private void setupGenericView () {
		
		// Only the ids for the current screen size are looked up, so the two button fields for the
		// other size stay null.
		if (MainActivity.is_large_screen) {
			layoutTopPanel();
			setupTopPanel();
			
			this.topPanelLabel.setText(mActivity.getText(R.string.settings_info));
			
			this.btnTabletHelp = (Button) mActivity.findViewById(R.id.btnTabSettingsInfoHelp);
			this.btnTabletFeedback = (Button) mActivity.findViewById(R.id.btnTabSettingsInfoFeedback);
			
			this.btnTabletHelp.setOnClickListener(mBtnMainHelpListener);
			this.btnTabletFeedback.setOnClickListener(mBtnMainFeedbackListener);
		} else {
			this.btnMainHelp = (Button) mActivity.findViewById(R.id.btnSettingsInfoHelp);
			this.btnMainFeedback = (Button) mActivity.findViewById(R.id.btnSettingsInfoFeedback);
			
			this.btnMainHelp.setOnClickListener(mBtnMainHelpListener);
			this.btnMainFeedback.setOnClickListener(mBtnMainFeedbackListener);
		}

	}

	private void setupTopPanel() {
		
		this.topPanelLabel.setText(mActivity.getText(R.string.settings_info));
		this.topPanelLabel.setVisibility(View.VISIBLE);
		
		return;
	}
	
	@Override
	public void handleBackBtn() {
		// Ignores the result of showPreviousView; unlike SettingsInAppView, nothing is shown if
		// there is no previous view.
		showPreviousView();
	}
	
	@Override
	public void onGone() {
		// Mirrors the large-screen-only layoutTopPanel call in setupGenericView by emptying the
		// top layout.
		if (MainActivity.is_large_screen) {
			mActivity.getLayoutTop().removeAllViews();
		}
	}
	
	private OnClickListener mBtnMainHelpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HelpDialog helpDlg = new HelpDialog(mActivity, false);
			helpDlg.setCanceledOnTouchOutside(true);
			helpDlg.show();
		}
	};
	
	private OnClickListener mBtnMainFeedbackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The inherited saveState runs first so savedState is current when it is handed to the
			// feedback screen.
			saveState();
			mActivity.handleMenuItemSelection(9, savedState);
		}
	};

}
