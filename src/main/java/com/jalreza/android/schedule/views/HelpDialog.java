/*
 * Shows a full-screen help dialog with no title, using a layout chosen by
 * MainActivity.getLayoutID. When the dialog is opened at app start, dismissing it lowers a help
 * counter kept in Settings and saves it. Cancelling it always sets the activity's orientation back
 * to follow the sensor.
 */
package com.jalreza.android.schedule.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

public class HelpDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener 
{
	private Context mActivity;
	
	private ViewPager mViewPager;
	
	/**
	 * whenStartApp decides whether onDismiss is registered; when it is false, the counter is left
	 * untouched.
	 */
	public HelpDialog(final FragmentActivity activity, boolean whenStartApp) 
	{
		super(activity, R.style.Theme_Dialog_Translucent);
		
		this.mActivity = activity;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, so these calls come first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MainActivity.getLayoutID(R.layout.help_dialog, R.layout.tablet_help_dialog));
		
		setCancelable(true);
		
		setOnCancelListener(this);
		
		/* when we start the app, we need to know when it become gone */
		if (whenStartApp)
			setOnDismissListener(this);
	}
	
	 /**
	  * Seeds the counter with 1 when it is missing, then stores it minus one and saves. An absent
	  * key therefore ends as 0, and a stored 3 becomes 2.
	  */
	 public void onDismiss(DialogInterface dialog) 
	 {
		 Settings settings = Settings.getInstance(mActivity);
		 
		 if (!settings.containsKey("SETTINGS_HELP_COUNTER"))
			 settings.dict.put("SETTINGS_HELP_COUNTER", 1);
		 
		 boolean dontShowAgain = false;
		 
		 if (dontShowAgain)
			 settings.dict.put("SETTINGS_HELP_COUNTER", 0);
		 else
		 {
			 // The stored value must be an Integer, or this unboxing cast fails.
			 int currentCount = (Integer) settings.getObject("SETTINGS_HELP_COUNTER");
			 settings.dict.put("SETTINGS_HELP_COUNTER", currentCount - 1);
		 }
			
		settings.save();
	 }
	 
	/**
	 * Dialog.cancel also dismisses the dialog, so at app start both this and onDismiss run.
	 */
	public void onCancel(DialogInterface dialog) 
	{
		((MainActivity)mActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
