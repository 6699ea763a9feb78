/*
 * Shows the root settings screen, from which the other settings screens are opened. The
 * constructor builds savedState, either by wrapping the incoming bundle or, when the bundle
 * already holds PREVIOUS_BUNDLE, by reusing it; it then inflates the phone or tablet layout and
 * wires the buttons. Each section button records the current screen and mode through saveState and
 * asks the activity for a numbered menu item, passing savedState along. updateLayout shows or
 * hides the pro-version row from the Settings singleton. The static showPurchaseProVersionDialog
 * lets any screen prompt for the upgrade, and the info button composes a support email carrying
 * device details.
 */
package com.jalreza.android.schedule.views.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.TabletAlertDialog;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;
import java.util.Locale;

public class SettingsMainView extends MiddleViewTemplate {
	
	private RelativeLayout rlProVersion;
	
	private ImageView ivDivider;
	
	/**
	 * Set only on large screens: a map whose PREVIOUS_BUNDLE is a copy of the incoming bundle
	 * tagged with this screen's id and mode. It stays null on phones.
	 */
	public HashMap<String, Object> feedbackSavedState;
	
	@SuppressWarnings("unchecked")
	public SettingsMainView (final MainActivity mActivity, HashMap<String, Object> bundle) {
		super(mActivity, 4);
		
		// A bundle that already holds PREVIOUS_BUNDLE is used as-is, so nothing is nested twice.
		// For example, {PREVIOUS_BUNDLE: X} stays {PREVIOUS_BUNDLE: X}, while a plain map B
		// becomes {PREVIOUS_BUNDLE: B}.
		if (!bundle.containsKey("PREVIOUS_BUNDLE")) {
			savedState = new HashMap<String, Object>();
			savedState.put("PREVIOUS_BUNDLE", bundle);
		} else {
			savedState = bundle;
		}
		
		if(MainActivity.is_large_screen){
			// HashMap.clone is shallow, so adding the two keys leaves the caller's bundle
			// unchanged while the values are still shared.
			HashMap<String, Object> state = (HashMap<String, Object>) bundle.clone();
			state.put("GLOBAL_KEY_VIEW_ID", screen);
			state.put("GLOBAL_KEY_MODE", mode);
			feedbackSavedState = new HashMap<String, Object>();
			feedbackSavedState.put("PREVIOUS_BUNDLE", state);
		}
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_settings_main, R.layout.tablet_content_settings_main),null), 0, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		setupView();
		
	}
	
	private void setupView () {
		
		// Both fields must be set before updateLayout runs, and both layouts must define these two
		// ids.
		rlProVersion = (RelativeLayout) mActivity.findViewById(R.id.rlSettingsMainProVersion);
		ivDivider = (ImageView) mActivity.findViewById(R.id.ivSettingsMainProVersionDivider);
		
		TextView tvVersion;
		Button btnProVersion;
		Button btnGeneral; 
		Button btnCategories; 
		Button btnNotifications; 
		Button btnPassword;
		Button btnSync; 
		Button btnBackup; 
		Button btnInfo;
		
		// Tablet and phone layouts use different ids for the same controls; only the chosen set is
		// looked up.
		if (MainActivity.is_large_screen) {
			this.layoutTopPanel();
			this.setupTopPanel();
			
			tvVersion = (TextView) mActivity.findViewById(R.id.tvTabSettingsMainVersion);
			btnProVersion = (Button) mActivity.findViewById(R.id.btnTabSettingsMainProVersion);
			btnGeneral = (Button) mActivity.findViewById(R.id.btnTabSettingsMainGeneral); 
			btnCategories = (Button) mActivity.findViewById(R.id.btnTabSettingsMainCategories); 
			btnNotifications = (Button) mActivity.findViewById(R.id.btnTabSettingsMainNotifications); 
			btnPassword = (Button) mActivity.findViewById(R.id.btnTabSettingsMainPassword);
			btnSync = (Button) mActivity.findViewById(R.id.btnTabSettingsMainSync); 
			btnBackup = (Button) mActivity.findViewById(R.id.btnTabSettingsMainBackup); 
			btnInfo = (Button) mActivity.findViewById(R.id.btnTabSettingsMainInfo);

		} else { 
			tvVersion = (TextView) mActivity.findViewById(R.id.tvSettingsMainVersion);
			btnProVersion = (Button) mActivity.findViewById(R.id.btnSettingsMainProVersion);
			btnGeneral = (Button) mActivity.findViewById(R.id.btnSettingsMainGeneral);
			btnCategories = (Button) mActivity.findViewById(R.id.btnSettingsMainCategories); 
			btnNotifications = (Button) mActivity.findViewById(R.id.btnSettingsMainNotifications); 
			btnPassword = (Button) mActivity.findViewById(R.id.btnSettingsMainPassword);
			btnSync = (Button) mActivity.findViewById(R.id.btnSettingsMainSync);
			btnBackup = (Button) mActivity.findViewById(R.id.btnSettingsMainBackup);
			btnInfo = (Button) mActivity.findViewById(R.id.btnSettingsMainInfo);

		}
		
		// Looked up by the same id on both screen sizes, so the phone layout must define it too.
		TextView tvReview = (TextView) mActivity.findViewById(R.id.tvTabSettingsMainReview);
		tvReview.setText(mActivity.getText(R.string.settings_main_version_review));
		tvReview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
								 
				// Builds the store listing URL from this app's package name and opens it with
				// ACTION_VIEW.
				String url = String.format("https://play.google.com/store/apps/details?id=%s", mActivity.getPackageName());
				
				Uri marketUri = Uri.parse(url);
		        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		        mActivity.startActivity(marketIntent);                
			}
		});
		

		
		// Runs before any listener is attached, so the pro-version row starts in the right state.
		updateLayout();
		
		try {
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// If the package lookup fails, the version text keeps whatever the layout set.
			tvVersion.setText(mActivity.getString(R.string.settings_cur_version) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		btnProVersion.setOnClickListener(mBtnProVersionListener);
		btnGeneral.setOnClickListener(mBtnGeneralListener);
		btnCategories.setOnClickListener(mBtnCategoriesListener);
		btnNotifications.setOnClickListener(mBtnNotificationsListener);
		btnPassword.setOnClickListener(mBtnPasswordListener);
		btnSync.setOnClickListener(mBtnSyncListener);
		btnBackup.setOnClickListener(mBtnBackupListener);
		btnInfo.setOnClickListener(mBtnInfoListener);
		
		return;
	}
	
	/**
	 * Hides the pro row and divider first and shows them only in two cases. Not upgraded: both are
	 * shown. Upgraded with a subscription_end other than "expired": the row is shown, and the
	 * divider only on large screens. For example, UPGRADED_TO_PRO true with subscription_end
	 * "expired" leaves both hidden. It is public so callers can refresh the row after the settings
	 * change.
	 */
	public void updateLayout() {
		
		rlProVersion.setVisibility(View.GONE); 
		ivDivider.setVisibility(View.GONE);
			
		Settings settings = Settings.getInstance(mActivity);
		if (settings.containsKey("UPGRADED_TO_PRO") && ((Boolean) settings.getObject("UPGRADED_TO_PRO"))) {
			if (settings.containsKey("subscription_end")) {
				if (!settings.dict.get("subscription_end").toString().equals("expired")) {
					this.rlProVersion.setVisibility(View.VISIBLE);
					if(MainActivity.is_large_screen) {
						ivDivider.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			this.rlProVersion.setVisibility(View.VISIBLE);
			ivDivider.setVisibility(View.VISIBLE);
		}
		
		return;
	}
	
	private void setupTopPanel() {
		
		this.topPanelLabel.setText(mActivity.getText(R.string.settings));
		this.topPanelLabel.setVisibility(View.VISIBLE);
		
		return;
	}
	
	/**
	 * Static so screens other than this one can prompt for the upgrade with their own savedState.
	 * OK opens menu item 8, the same number SettingsInAppView passes to its superclass.
	 */
	public static void showPurchaseProVersionDialog(final MainActivity mActivity, final HashMap<String,Object> savedState) {
		Settings settings = Settings.getInstance(mActivity);
		
		int resStringID = R.string.inapp_upgrade_prompt;
		
		// The message changes only when market_version is 3 and no subscription_end is stored; in
		// that case it becomes trial_buy_pro_msg, otherwise it stays inapp_upgrade_prompt.
		if (((Integer) settings.getObject("market_version")).intValue() == 3) {
			if (settings.containsKey("subscription_end"))
				resStringID = R.string.inapp_upgrade_prompt;
			else resStringID = R.string.trial_buy_pro_msg;
		}

		final int message = resStringID;
		
		if(MainActivity.is_large_screen) {
			TabletAlertDialog dialog = new TabletAlertDialog(mActivity, message);
			dialog.setPositiveButton(R.string.dlg_ok_btn);			
			dialog.setNegativeButton(R.string.dlg_cancel_btn);
			
			dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener(){
				@Override
				public void onClick(boolean value) {
					// Only a positive answer navigates; a negative one just closes the dialog.
					if (value)
						mActivity.handleMenuItemSelection(8, savedState);
				}});
			dialog.show();

			
		} else {
			// On phones a platform AlertDialog is used, which can also be dismissed by back or an
			// outside touch.
			AlertDialog alertDialog = (new AlertDialog.Builder(mActivity)).create();
			alertDialog.setMessage(mActivity.getText(message));
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						mActivity.handleMenuItemSelection(8, savedState);
						
						return;
					}
				});
			alertDialog.setButton2("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog.
							return;
						}
					});
			
			alertDialog.show();
		}

		
		return;
	}
	
	@Override
	public void handleBackBtn() {
		
		// This is the root settings screen, so back closes the whole activity rather than going to
		// a previous view.
		mActivity.finish();
		
		return;
	}
	
	@Override
	public void saveState() {
		// Records this screen's id and mode in savedState; each listener below calls this before
		// passing savedState on.
		savedState.put("GLOBAL_KEY_VIEW_ID", this.screen);
		savedState.put("GLOBAL_KEY_MODE", this.mode);
	}
	
	@Override
	public void onGone() {
		if (MainActivity.is_large_screen) {
			mActivity.getLayoutTop().removeAllViews();
		}
	}
	
	/**
	 * Every section listener follows the same two steps: saveState, then handleMenuItemSelection
	 * with the number of the target screen.
	 */
	private OnClickListener mBtnProVersionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(8, savedState);
		}
	};
	
	private OnClickListener mBtnGeneralListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(6, savedState);
		}
	};
	
	private OnClickListener mBtnCategoriesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(12, savedState);
		}
	};
	
	private OnClickListener mBtnNotificationsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(13, savedState);
		}
	};
	
	private OnClickListener mBtnPasswordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(14, savedState);
		}
	};
	
	private OnClickListener mBtnSyncListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(15, savedState);
		}
	};
	
	private OnClickListener mBtnBackupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
			mActivity.handleMenuItemSelection(16, savedState);
		}
	};
	
	private OnClickListener mBtnInfoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The analytics event is logged on every press, whether or not an email app is
			// available.
			FlurryAgent.logEvent("settings_support");
			
			// If the package lookup fails, the line keeps its label with no version after it.
			String appVersion = "App Version: ";
			
			try {
				PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
				appVersion += pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Uses the three-letter ISO language code of the default locale, for example "eng".
			String lang = "Language: " + Locale.getDefault().getISO3Language();
			String device = "Device: " + Build.MANUFACTURER + " " + Build.MODEL;
			String os = "Platform: Android " + Build.VERSION.RELEASE;
			String otherInfo = "\n\n";
			
			String msg = appVersion + "\n" + lang + "\n" + device + "\n" + os + "\n" + otherInfo;
			
			String appName = mActivity.getString(R.string.app_name);
			
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@planner.example", null)); 
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " User Feedback");
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg); 
			try {
				mActivity.startActivity(Intent.createChooser(sendIntent, "Send feedback"));
			} catch (ActivityNotFoundException e) {
				// Reached when no app can handle the chooser intent; the press then only shows
				// this toast.
				Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		} 
	};

}
