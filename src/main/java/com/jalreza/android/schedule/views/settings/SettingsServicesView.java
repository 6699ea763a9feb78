/*
 * Drives a settings screen with four panels: the sync overview, the Google calendar picker, the
 * cloud sync sign-in form and the backup panel. The panels live in one array indexed by the
 * STATE_SERVICES_* constants, and setupState hides the current panel before it wires up and shows
 * the next one. Choices and login flags are kept as keys in the Settings singleton, so each panel
 * rebuilds itself from those keys when it is opened. Google Calendar, Google Drive and Dropbox
 * logins go through auth dialogs or Dropbox sessions, and background AsyncTasks fetch calendars or
 * account info before they refresh the UI on the main thread. The backup service is stored as 0
 * for Dropbox, 1 for Drive and 2 for none, which is also the spinner position of the hint.
 */
package com.jalreza.android.schedule.views.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.flurry.android.FlurryAgent;
import com.google.api.services.calendar.model.CalendarListEntry;
import com.jalreza.android.schedule.GoogleAuthDialog;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.alarmservice.DPService;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.ListViewInScrollViewUtility;
import com.jalreza.android.schedule.helpers.TabletAlertDialog;
import com.jalreza.android.schedule.io.models.Actual;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.service.CalendarSynchronizer;
import com.jalreza.android.schedule.service.CloudSyncHelper;
import com.jalreza.android.schedule.service.DownloadData;
import com.jalreza.android.schedule.service.DropBoxAccountInfo;
import com.jalreza.android.schedule.service.DropBoxAuthSession;
import com.jalreza.android.schedule.service.GoogleDriveHelper;
import com.jalreza.android.schedule.service.UploadData;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds login flags, Dropbox session objects and view references for the open panel; these fields
 * are reassigned each time a panel is set up, so a field belonging to another panel may still be
 * null.
 */
public class SettingsServicesView extends MiddleViewTemplate {

	/**
	 * Panel states, used both as the value of mState and as indexes into llMain, so they must stay
	 * 0..3 and match the array size of 4.
	 */
	public static final int STATE_SERVICES_MAIN = 0;
	public static final int STATE_SERVICES_GOOGLE_CAL = 1;
	public static final int STATE_SERVICES_CLOUD = 2;
	public static final int STATE_SERVICES_BACKUP = 3;

	/**
	 * Sub-states of the cloud sync panel; setupCloudSyncState switches the form between them and
	 * the red button's action is chosen from them.
	 */
	public static final int STATE_CLOUD_SYNC_SIGN_IN = 0;
	public static final int STATE_CLOUD_SYNC_SIGN_UP = 1;
	public static final int STATE_CLOUD_SYNC_RECOVERY = 2;

	/**
	 * One container per panel, filled once by setupGenericView; only the panel for mState is
	 * visible.
	 */
	private LinearLayout[] llMain;
	/**
	 * Shared by both calendar-fetch paths and the picker adapter; a fetch replaces the list only
	 * when it returns non-null, and loginToGoogle empties it.
	 */
	private ArrayList<CalendarListEntry> calendarListEntries = new ArrayList<CalendarListEntry>();
	private GoogleCalendarsTask calsTask = new GoogleCalendarsTask();
	/**
	 * Mirrors whether CalendarSynchronizer has a usable token; it is refreshed after the calendar
	 * auth dialog is cancelled and cleared by loginToGoogle and the Drive logout.
	 */
	private Boolean bCalendarLoggedIn = false;
	/**
	 * Short month names indexed by a zero-based month, as given by Calendar.MONTH and by index 1
	 * of the activity's date array.
	 */
	private String[] months;
	/**
	 * mState starts at -1 so that no panel counts as current; mCloudSyncState picks the red
	 * button's action.
	 */
	private int mState, mCloudSyncState;

	private TextView tvSettingsSyncAccount, tvSettingsSyncCalendar, tvSettingsSyncRange;
	private TextView tvCloudSyncGrey, tvCloudSyncRecoveryMsg;
	private Button btnCloudSyncCancel, btnCloudSyncTitle, btnCloudSyncSign, btnCloudSyncBottom;
	private EditText etCloudSyncEmail, etCloudSyncPassword;
	private LinearLayout llGoogleSyncDetails, llCloudSyncPassword;
	private ToggleButton tbGoogleSync;
	private View vCloudSyncDivider;

	/**
	 * Holds the start of the sync range shown on the overview; it stays at the time of
	 * construction unless a stored range start replaces it.
	 */
	private Calendar calendar;
	
	/**
	 * Dropbox flag is loaded from the "dropbox_logged_in" key; the Drive flag is loaded from the
	 * helper's token state.
	 */
	private Boolean bDropboxLoggedIn = false;
	private Boolean bDriveLoggedIn = false;

	/**
	 * The API object built in the constructor is the one used for uploads, downloads and account
	 * lookups.
	 */
	private DropboxAPI<AndroidAuthSession> dropboxApi;
	private DropBoxAuthSession dropboxSession;
	private AndroidAuthSession authSession;
	/**
	 * Captions for the auto-backup choices; autoBackup is an index into them and defaults to 0
	 * when nothing is stored.
	 */
	private String[] autoBackupCaptions;
	private Integer autoBackup = 0;

	/**
	 * The backup service spinner; its third entry is hidden from the list and shown as a hint for
	 * "no service", at position 2.
	 */
	private Spinner icssBackupService;
	private TextView tvBackupAccount, tvBackupAuto;
	private TextView tvBackupLast;
	private ToggleButton tbBackupWifi;

	@SuppressWarnings("deprecation")
	public SettingsServicesView(MainActivity activity,
			HashMap<String, Object> bundle, int state) {
		
		// Reads resources and the current time first, because later steps format the sync range
		// with months and calendar.
		super(activity, 5);
		
		Resources res = activity.getResources();
		months = res.getStringArray(R.array.month_names_short);
		autoBackupCaptions = res.getStringArray(R.array.auto_backup_captions);
		TimeZone timeZone = TimeZone.getDefault();
		calendar = Calendar.getInstance(timeZone);

		// The incoming bundle is tagged with view id 4 and kept under PREVIOUS_BUNDLE; mState is
		// set to -1 so that the first setupState call is not skipped and no panel is hidden.
		savedState = new HashMap<String, Object>();
		bundle.put("GLOBAL_KEY_VIEW_ID", 4);
		savedState.put("PREVIOUS_BUNDLE", bundle);
		mState = -1;

		// The layout must be inflated into the middle container before setupGenericView, because
		// the panels are looked up through mActivity.findViewById.
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLayoutMiddle().removeAllViews();
		mActivity.getLayoutMiddle()
				.addView(
						inflater.inflate(
								MainActivity.getLayoutID(R.layout.content_settings_services, R.layout.tablet_content_settings_services),
								null), 0, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
		// Login state is read before any panel is built, because setupState uses these flags to
		// choose visibility and spinner selection.
		this.bCalendarLoggedIn = CalendarSynchronizer.getInstance(activity).isAccessTokenEnable();
		this.bDriveLoggedIn = GoogleDriveHelper.getInstance(activity).isAccessTokenEnable();
		Settings settings = Settings.getInstance(activity);
		if (settings.containsKey("dropbox_logged_in")) {
			this.bDropboxLoggedIn = (Boolean) settings.getObject("dropbox_logged_in");
		}
		// The session is built and attached to the API here, so dropboxApi is usable by the backup
		// and restore listeners before any login happens.
		this.dropboxSession = new DropBoxAuthSession(activity);
		this.authSession = this.dropboxSession.buildSession();
		this.dropboxApi = new DropboxAPI<AndroidAuthSession>(
				this.authSession);
		this.dropboxSession.setDBApi(this.dropboxApi);

		setupGenericView();
		setupState(state);
	}

	/**
	 * Collects the four panel containers into llMain in STATE_SERVICES_* order; on large screens
	 * it also lays out the base class's top panel, which the panels later configure.
	 */
	private void setupGenericView() {

		llMain = new LinearLayout[4];
		llMain[STATE_SERVICES_MAIN] = (LinearLayout) mActivity
				.findViewById(R.id.llSettingsServicesMain);
		llMain[STATE_SERVICES_GOOGLE_CAL] = (LinearLayout) mActivity
				.findViewById(R.id.llSettingsServicesSyncCal);
		llMain[STATE_SERVICES_CLOUD] = (LinearLayout) mActivity
				.findViewById(R.id.llSettingsServicesCloudSync);
		llMain[STATE_SERVICES_BACKUP] = (LinearLayout) mActivity
				.findViewById(R.id.llSettingsServicesDropbox);

		if (MainActivity.is_large_screen) {
			super.layoutTopPanel();
		}
	}

	/**
	 * Switches panels: it returns early when the state is unchanged, hides the old panel, wires
	 * the new one and only then records mState. mState must be updated after disposePreviousState,
	 * which reads the old value.
	 */
	public void setupState(int state) {
		if (state == mState) {
			System.out
					.println("Tries to setup for an existing state, so return");
			return;
		}

		disposePreviousState();
		switch (state) {
		case STATE_SERVICES_MAIN: {
			LinearLayout ll = llMain[STATE_SERVICES_MAIN];
			
			FlurryAgent.logEvent("settings_sync_open");

			// On large screens the shared top bar gets a title and a back button that leaves the
			// whole view through handleBackBtn.
			if (MainActivity.is_large_screen) {
				topPanelLabel.setVisibility(View.VISIBLE);
				topPanelLabel.setText(R.string.sync);
				topPanelButtonLeft1.setVisibility(View.VISIBLE);
				topPanelButtonLeft1
						.setImageResource(mActivity
								.getThemeAttribute(R.attr.btn_topbar_back));
				topPanelButtonLeft1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handleBackBtn();// back
					}
				});
			}

			final LinearLayout llCloudSyncDetails = (LinearLayout) ll.findViewById(R.id.llSettingsServicesCloudSyncDetails);
			final ToggleButton tbCloudSync = (ToggleButton) ll.findViewById(R.id.tbSettingsServicesCloudSync);
			// Turning the toggle on without a pro upgrade or the cloud-sync unlock key unchecks it
			// and saves the view state before the purchase dialog opens. With access, on opens the
			// sign-in panel and off drops the stored token and account.
			tbCloudSync.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ToggleButton tbCloudSync = (ToggleButton) view;
					if (!checkCloudSyncRestriction()) {
						tbCloudSync.setChecked(false);
						saveState();
						SettingsMainView.showPurchaseProVersionDialog(
								mActivity, savedState);
					} else {
						if (tbCloudSync.isChecked()) {
							setupState(STATE_SERVICES_CLOUD);
						} else {
							Settings settings = Settings.getInstance(mActivity);
							settings.dict.put("CLOUD_SYNC_ENABLED", tbCloudSync.isChecked());
							settings.dict.remove("CLOUD_SYNC_TOKEN");
							settings.dict.remove("CLOUD_SYNC_ACCOUNT");
							settings.save();
							llCloudSyncDetails.setVisibility(View.GONE);
						}
					}
				}
			});

			final TextView tvCloudSyncAccount = (TextView) ll.findViewById(R.id.tvSettingsServicesCloudSyncAccount);
			Button btnCloudSyncForce = (Button) ll.findViewById(R.id.btnSettingsServicesCloudSyncForce);
			btnCloudSyncForce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					performCloudSync();					
				}
			});

			// A stored token alone decides the toggle state; in the else branch the removes are
			// no-ops apart from the save.
			Settings settings = Settings.getInstance(mActivity);
			if (settings.containsKey("CLOUD_SYNC_TOKEN")) {
				tbCloudSync.setChecked(true);
				llCloudSyncDetails.setVisibility(View.VISIBLE);
				tvCloudSyncAccount.setText(settings.containsKey("CLOUD_SYNC_ACCOUNT") ? settings.getObject("CLOUD_SYNC_ACCOUNT").toString() : "");
			} else {
				settings.dict.remove("CLOUD_SYNC_TOKEN");
				settings.dict.remove("CLOUD_SYNC_ACCOUNT");
				settings.save();
				tbCloudSync.setChecked(false);
				llCloudSyncDetails.setVisibility(View.GONE);
			}

			// All three rows share mBtnSyncListener, which tells them apart by view id.
			ll.findViewById(R.id.btnSettingsSyncAccount).setOnClickListener(mBtnSyncListener);
			ll.findViewById(R.id.btnSettingsSyncCalendar).setOnClickListener(mBtnSyncListener);
			ll.findViewById(R.id.btnSettingsSyncRange).setOnClickListener(mBtnSyncListener);
			tvSettingsSyncAccount = (TextView) ll.findViewById(R.id.tvSettingsSyncAccount);
			tvSettingsSyncCalendar = (TextView) ll.findViewById(R.id.tvSettingsSyncCalendar);
			tvSettingsSyncRange = (TextView) ll.findViewById(R.id.tvSettingsSyncRange);

			// google_autoupload is written as false and saved every time this panel opens.
			settings.dict.put("google_autoupload", false);
			settings.save();

			llGoogleSyncDetails = (LinearLayout) ll.findViewById(R.id.llSettingsServicesGoogle);
			llGoogleSyncDetails.setVisibility(bCalendarLoggedIn ? View.VISIBLE : View.GONE);
			tbGoogleSync = (ToggleButton) ll.findViewById(R.id.tbSettingsServicesGoogle);
			tbGoogleSync.setChecked(bCalendarLoggedIn);
			// Turning the toggle on starts a fresh Google login, which clears existing tokens;
			// turning it off only hides the details and leaves tokens in place.
			tbGoogleSync.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ToggleButton tbCloudSync = (ToggleButton) view;
					if (tbCloudSync.isChecked()) {
							mBtnGoogleLoginListener.onClick(null);
					} else {
						llGoogleSyncDetails.setVisibility(View.GONE);
					}
				}
			});

			// Must run after the three text views and the Google toggle above are assigned, since
			// updateSyncInfo writes to them.
			updateSyncInfo();
			ll.setVisibility(View.VISIBLE);
			break;
		}
		case STATE_SERVICES_GOOGLE_CAL: {
			LinearLayout ll = llMain[STATE_SERVICES_GOOGLE_CAL];
			if (MainActivity.is_large_screen) {
				topPanelLabel.setVisibility(View.VISIBLE);
				topPanelLabel.setText(R.string.settings_sync_cal);
				topPanelButtonRight.setVisibility(View.GONE);
				topPanelButtonLeft1.setVisibility(View.VISIBLE);
				topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
				topPanelButtonLeft1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handleBackBtn();// back
					}
				});
			}

			// A cache color hint of 0 stops the list from drawing a solid color behind items while
			// it scrolls over a transparent background.
			ListView listView = (ListView) ll.findViewById(R.id.listViewCategory);
			listView.setCacheColorHint(0);
			Settings settings = Settings.getInstance(mActivity);
			String calName;
			if (bCalendarLoggedIn) {
				// When no calendar name is stored, the default calendar label is shown.
				calName = (String) settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_NAME", mActivity.getString(R.string.default_cal));
				mActivity.invalidateOptionsMenu();
			} else {
				calName = mActivity.getString(R.string.default_cal);
			}
			
			TextView tvSettingsSyncPrimaryCal = ((TextView) ll
					.findViewById(R.id.tvSettingsSyncPrimaryCal));
			tvSettingsSyncPrimaryCal.setText(calName);

			// No index equals -1, so every entry is cleared before the stored choices are applied.
			uncheckAllCalendars(-1);

			// With a stored secondary set, the primary id is added to it and each entry is
			// selected if its id is in the set or equals the primary id. A null set leaves every
			// entry cleared.
			if(settings.containsKey("secondary_calendars")) {
				@SuppressWarnings("unchecked")
				HashSet<String> secondaryCalendars = (HashSet<String>)settings.getObject("secondary_calendars");
				String primaryId = "";
				if (secondaryCalendars != null) {
					if (settings.containsKey("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID")) {
						primaryId = settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID", "").toString();
						secondaryCalendars.add(primaryId);
					}	
					for (CalendarListEntry calendar : calendarListEntries) {
						calendar.setSelected(secondaryCalendars.contains(calendar.getId()) || calendar.getId().equals(primaryId));
					}
				}
			} else {
				// Without a secondary set, only the entry whose id equals the stored primary id is
				// selected.
				if(settings.containsKey("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID")) {
					String primaryId = settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_ID").toString();
					for (CalendarListEntry calendar : calendarListEntries) {
						calendar.setSelected(calendar.getId().equals(primaryId));
					}
				}
			}

			// The adapter gets the primary-calendar label so it can write a new name there.
			listView.setAdapter(new SyncCalendarsAdapter(mActivity,
					calendarListEntries, tvSettingsSyncPrimaryCal));
			// On small screens the list sits inside a scroll view, so its height is fixed to fit
			// all rows.
			if (!MainActivity.is_large_screen) {
				ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(listView);
			}
			ll.setVisibility(View.VISIBLE);
			break;
		}
		case STATE_SERVICES_CLOUD: {
			LinearLayout ll = llMain[STATE_SERVICES_CLOUD];

			FlurryAgent.logEvent("settings_sync_cloud_screen_open");

			// These fields are assigned here, and setupCloudSyncState writes to them, so it must
			// not run before this panel has been set up once.
			btnCloudSyncCancel = (Button)ll.findViewById(R.id.btnSettingsCloudSyncTopBarCancel);
			btnCloudSyncTitle = (Button)ll.findViewById(R.id.btnSettingsCloudSyncTopBarTitle);
			etCloudSyncEmail = (EditText)ll.findViewById(R.id.etSettingsCloudSyncEmail);
			etCloudSyncPassword = (EditText)ll.findViewById(R.id.etSettingsCloudSyncPassword);
			btnCloudSyncSign = (Button)ll.findViewById(R.id.btnSettingsCloudSyncRed);
			tvCloudSyncGrey = (TextView)ll.findViewById(R.id.tvSettingsCloudSyncGrey);
			btnCloudSyncBottom = (Button)ll.findViewById(R.id.btnSettingsCloudSyncBottom);
			llCloudSyncPassword = (LinearLayout)ll.findViewById(R.id.llSettingsCloudSyncPassword);
			vCloudSyncDivider = ll.findViewById(R.id.vSettingsCloudSyncDivider);
			tvCloudSyncRecoveryMsg = (TextView)ll.findViewById(R.id.tvSettingsCloudSyncRecoveryMsg);

			btnCloudSyncCancel.setOnClickListener(mBtnSyncListener);
			btnCloudSyncSign.setOnClickListener(mBtnSyncListener);
			tvCloudSyncGrey.setOnClickListener(mBtnSyncListener);
			btnCloudSyncBottom.setOnClickListener(mBtnSyncListener);

			// The form always opens in sign-in mode, whatever sub-state was used last.
			setupCloudSyncState(STATE_CLOUD_SYNC_SIGN_IN);
			ll.setVisibility(View.VISIBLE);
			break;
		}
		case STATE_SERVICES_BACKUP: {
			final Settings settings = Settings.getInstance(mActivity);
			LinearLayout ll = llMain[STATE_SERVICES_BACKUP];

			// On large screens the right top button logs out of the selected backup service
			// through mBtnDropboxLoginListener.
			if (MainActivity.is_large_screen) {
				topPanelLabel.setVisibility(View.VISIBLE);
				topPanelButtonRight
						.setImageResource(mActivity
								.getThemeAttribute(R.attr.btn_topbar_logout));

				topPanelButtonRight.setOnClickListener(mBtnDropboxLoginListener);
				topPanelButtonRight.setVisibility(View.VISIBLE);
				topPanelButtonLeft1.setVisibility(View.VISIBLE);
				topPanelButtonLeft1
						.setImageResource(mActivity
								.getThemeAttribute(R.attr.btn_topbar_back));
				topPanelButtonLeft1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handleBackBtn();// back
					}
				});
			}

			icssBackupService = (Spinner) ll
					.findViewById(R.id.icssSettingsBackupService);
			// the last item is hidden from the list and shown as a hint
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mActivity, R.layout.backup_spinner_item) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					final View v = super.getView(position, convertView, parent);
					if (position == getCount()) {
						((TextView) v.findViewById(android.R.id.text1))
								.setText("");
						((TextView) v.findViewById(android.R.id.text1))
								.setHint(getItem(getCount()));
					}
					return v;
				}

				@Override
				public int getCount() {
					return super.getCount() - 1;
				}
			};
			adapter.add(mActivity.getString(R.string.settings_backup_dropbox));
			adapter.add(mActivity.getString(R.string.settings_backup_google));
			adapter.add(mActivity.getString(R.string.settings_backup_service));
			icssBackupService.setAdapter(adapter);
			// Each selection is stored and then starts login for that service;
			// startBackupServiceLogin reads the service back from Settings, so the save must come
			// first.
			icssBackupService
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							settings.dict.put("settings_backup_service",
									Integer.valueOf(position));
							settings.save();
							
							startBackupServiceLogin();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			
			// A stored service is kept only when its login flag is set; otherwise the spinner
			// shows the hint and 2 is saved. For example, a stored 1 with Drive logged out becomes
			// 2.
			int service = 2;
			if (settings.containsKey("settings_backup_service")) {
				service = (Integer) settings.getObject("settings_backup_service");
			}
			if (service == 0 && bDropboxLoggedIn) {
				icssBackupService.setSelection(service);
			} else if (service == 1 && bDriveLoggedIn) {
				icssBackupService.setSelection(service);
			} else {
				icssBackupService.setSelection(adapter.getCount());
				settings.dict.put("settings_backup_service", 2);
				settings.save();
			}

			tvBackupAccount = (TextView) ll
					.findViewById(R.id.tvSettingsDBAccount);
			tvBackupLast = ((TextView) ll
					.findViewById(R.id.tvSettingsBackupLastDate));

			// Needs tvBackupAccount and tvBackupLast, so it runs after both are assigned.
			updateBackupInfo();

			ll.findViewById(R.id.btnSettingsServicesBackup).setOnClickListener(
					mSwitchBackupListener);
			ll.findViewById(R.id.btnSettingsServicesRestore)
					.setOnClickListener(mSwitchRestoreListener);
			ll.findViewById(R.id.btnSettingsBackupAuto).setOnClickListener(
					mBtnBackupAutoListener);
			tvBackupAuto = ((TextView) ll
					.findViewById(R.id.tvSettingsBackupAuto));
			// A stored auto-backup index is shown as is; with none stored, the default 0 is shown
			// and saved so that later reads find the key.
			if (settings.containsKey("settings_backup_auto")) {
				autoBackup = (Integer) settings
						.getObject("settings_backup_auto");
				tvBackupAuto.setText(autoBackupCaptions[autoBackup]);
			} else {
				tvBackupAuto.setText(autoBackupCaptions[autoBackup]);
				settings.dict.put("settings_backup_auto", autoBackup);
				settings.save();
			}

			tbBackupWifi = ((ToggleButton) ll
					.findViewById(R.id.tbSettingsBackupWifi));
			tbBackupWifi.setOnClickListener(mSwitchBackupWifiListener);
			// A missing Wi-Fi key is written as false so the toggle and the stored value agree.
			if (settings.containsKey("settings_backup_wifi")) {
				tbBackupWifi
						.setChecked((Boolean) settings
								.getObject("settings_backup_wifi"));
			} else {
				settings.dict.put("settings_backup_wifi", false);
				settings.save();
				tbBackupWifi.setChecked(false);
			}
			ll.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}

		// Recorded only after the switch, so an unknown state still becomes current while no panel
		// is shown.
		mState = state;
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * True when UPGRADED_TO_PRO is stored as true, or when an ENABLED_CLOUD_SYNC key exists at
	 * all; that key's value is not checked.
	 */
	private boolean checkCloudSyncRestriction() {
		return (Settings.getInstance(mActivity).containsKey("UPGRADED_TO_PRO") 
				&& (Boolean) Settings.getInstance(mActivity).getObject("UPGRADED_TO_PRO")) 
				|| Settings.getInstance(mActivity).containsKey("ENABLED_CLOUD_SYNC");
	}

	/**
	 * Reconfigures the cloud form in place and records the sub-state that decides what the red
	 * button does. In sign-in the grey text is a clickable "forgot" link, in sign-up it is a plain
	 * notice, and recovery hides the password, the grey text and the bottom button.
	 */
	public void setupCloudSyncState(int state) {
		mCloudSyncState = state;
		switch (state) {
		case STATE_CLOUD_SYNC_SIGN_IN:
			btnCloudSyncTitle.setText(R.string.settings_cloud_sync_sign_in);
			btnCloudSyncSign.setText(R.string.settings_cloud_sync_sign_in);
			llCloudSyncPassword.setVisibility(View.VISIBLE);
			vCloudSyncDivider.setVisibility(View.VISIBLE);
			tvCloudSyncRecoveryMsg.setVisibility(View.GONE);
			tvCloudSyncGrey.setVisibility(View.VISIBLE);
			tvCloudSyncGrey.setClickable(true);
			tvCloudSyncGrey.setFocusable(true);
			tvCloudSyncGrey.setText(R.string.settings_cloud_sync_sign_forgot);
			btnCloudSyncBottom.setText(R.string.settings_cloud_sync_create_account);
			btnCloudSyncBottom.setVisibility(View.VISIBLE);
			break;
		case STATE_CLOUD_SYNC_SIGN_UP:
			btnCloudSyncTitle.setText(R.string.settings_cloud_sync_sign_up);
			btnCloudSyncSign.setText(R.string.settings_cloud_sync_create_account_btn);
			llCloudSyncPassword.setVisibility(View.VISIBLE);
			vCloudSyncDivider.setVisibility(View.VISIBLE);
			tvCloudSyncRecoveryMsg.setVisibility(View.GONE);
			tvCloudSyncGrey.setVisibility(View.VISIBLE);
			tvCloudSyncGrey.setClickable(false);
			tvCloudSyncGrey.setFocusable(false);
			tvCloudSyncGrey.setText(R.string.settings_cloud_sync_verify);
			btnCloudSyncBottom.setText(R.string.settings_cloud_sync_or_sign_in);
			btnCloudSyncBottom.setVisibility(View.VISIBLE);
			break;
		case STATE_CLOUD_SYNC_RECOVERY:
			btnCloudSyncTitle.setText(R.string.settings_cloud_sync_recovery);
			btnCloudSyncSign.setText(R.string.settings_cloud_sync_reset);
			llCloudSyncPassword.setVisibility(View.GONE);
			vCloudSyncDivider.setVisibility(View.GONE);
			tvCloudSyncRecoveryMsg.setVisibility(View.VISIBLE);
			tvCloudSyncGrey.setVisibility(View.GONE);
			btnCloudSyncBottom.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Does nothing without a stored token. The last update time defaults to 0 when none is stored,
	 * and the progress bar shown here is hidden again by finishCloudSync.
	 */
	private void performCloudSync() {
		Settings settings = Settings.getInstance(mActivity);
		if (settings.containsKey("CLOUD_SYNC_TOKEN")) {
			String accessToken = settings.getObject("CLOUD_SYNC_TOKEN").toString();
			long lastTimeUpdate = 0;
			if (settings.containsKey("CLOUD_SYNC_LAST_UPDATE")) {
				lastTimeUpdate = ((Long) settings.getObject("CLOUD_SYNC_LAST_UPDATE")).longValue();
			}
			mActivity.showGlobalProgressBar();
			CloudSyncHelper.downloadFromCloudSync(mActivity, accessToken, lastTimeUpdate, this);
		}
	}

	public void finishCloudSync() {
		mActivity.hideGlobalProgressBar();
	}

	/**
	 * Compares positions through indexOf, which finds the first equal entry; passing -1 clears
	 * every entry.
	 */
	private void uncheckAllCalendars(int calendarToSkip) {
		for (CalendarListEntry calendar : calendarListEntries) {
			if (calendarListEntries.indexOf(calendar) != calendarToSkip) {
				calendar.setSelected(false);
			}
		}
	}

	/**
	 * Routes clicks from the overview rows and the cloud form by view id.
	 */
	private View.OnClickListener mBtnSyncListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();

			// Fetches calendars in the background and opens the picker only when a non-empty list
			// comes back; offline use shows the no-internet dialog instead.
			if (id == R.id.btnSettingsSyncCalendar) {
				if (mActivity.isOnline()) {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected void onPreExecute() {
							mActivity.showGlobalProgressBar();
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							Boolean ret = false;
							try {
								ArrayList<CalendarListEntry> entries = CalendarSynchronizer
										.getInstance(mActivity).getCalendars();
								if (entries != null) {
									calendarListEntries = entries;
								}
								// Null gives false and an empty list gives false, so in both cases
								// the picker is not opened; an exception leaves the default false.
								ret = entries == null ? false : !entries.isEmpty();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return ret;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							mActivity.hideGlobalProgressBar();
							if (result != null && result) {
								setupState(STATE_SERVICES_GOOGLE_CAL);
							}
						}
					}.execute((Void[]) null);
				} else {
					showNoInternetDialog();
				}
			} else {
				if (id == R.id.btnSettingsSyncRange) {
					// Asks the activity to show its dialog with id 0.
					mActivity.showDialog(0);
				} else {
					if (id == R.id.btnSettingsSyncAccount) {
						mBtnGoogleLoginListener.onClick(null);
					} else if (id == R.id.btnSettingsCloudSyncRed) {
						String mail = etCloudSyncEmail.getText().toString();
						String pass = etCloudSyncPassword.getText().toString();
						switch (mCloudSyncState) {
						case STATE_CLOUD_SYNC_SIGN_IN:
							FlurryAgent.logEvent("settings_sync_cloud_login");
							if (areFieldsValid(mail, pass)) {
								CloudSyncHelper.loginToCloudSync(mActivity, mail, pass, SettingsServicesView.this);
							}
							break;
						case STATE_CLOUD_SYNC_SIGN_UP:
							FlurryAgent.logEvent("settings_sync_cloud_signin");
							if (areFieldsValid(mail, pass)) {
								CloudSyncHelper.registerInCloudSync(mActivity, mail, pass, SettingsServicesView.this);                        
							}
							break;
						case STATE_CLOUD_SYNC_RECOVERY:
							break;
						}
					} else if (id == R.id.btnSettingsCloudSyncTopBarCancel) {
						setupState(STATE_SERVICES_MAIN);
					} else if (id == R.id.btnSettingsCloudSyncBottom) {
						// Toggles between sign-in and sign-up; the bottom button is hidden in
						// recovery, so clicks reach this line only from those two states.
						setupCloudSyncState(mCloudSyncState == STATE_CLOUD_SYNC_SIGN_IN ? STATE_CLOUD_SYNC_SIGN_UP : STATE_CLOUD_SYNC_SIGN_IN);
					} else if (id == R.id.tvSettingsCloudSyncGrey) {
						// The grey text is clickable only in sign-in, so recovery is entered from
						// the "forgot" link.
						setupCloudSyncState(STATE_CLOUD_SYNC_RECOVERY);
					}
				}
			}
		}
	};

	private OnClickListener mBtnGoogleLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			loginToGoogle();
		}
	};

	/**
	 * Logs out of whichever backup service is stored, not only Dropbox.
	 */
	private OnClickListener mBtnDropboxLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			logoutFromBackupService();
			
		}
	};

	private OnClickListener mBtnBackupAutoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The current index is copied so that both dialog variants open with it checked.
			final int selection = autoBackup;
			if (MainActivity.is_large_screen) {
				final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
				dlg.setCanceledOnTouchOutside(true);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.setContentView(R.layout.tablet_dialog_choice_list);
				((TextView) dlg.findViewById(R.id.dialog_caption)).setText(R.string.settings_backup_auto);
				ListView modeList = (ListView) dlg.findViewById(R.id.dialog_content_list);
				modeList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				int resourceID = R.layout.tablet_simple_list_item_single_choice;
				// Rows use the popup cell background, except the last row, which gets the bottom
				// selector.
				ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity,
						resourceID, android.R.id.text1, autoBackupCaptions) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						if (position == getCount() - 1) {
							v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_bottom_selector));
						} else {
							v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_selector));
						}
						return v;
					}
				};
				modeList.setAdapter(modeAdapter);
				modeList.setCacheColorHint(0);
				modeList.setItemChecked(selection, true);
				modeList.setSelection(selection);
				modeList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int item, long arg3) {
						// The choice is saved before DPService is stopped and started again, and
						// then the label and the dialog are updated.
						autoBackup = item;
						final Settings settings = Settings.getInstance(mActivity);
						settings.dict.put("settings_backup_auto", autoBackup);
						settings.save();
						mActivity.stopService(new Intent(mActivity, DPService.class));
						mActivity.startService(new Intent(mActivity,DPService.class));
						tvBackupAuto.setText(autoBackupCaptions[item]);
						dlg.cancel();
					}

				});
				dlg.show();
			} else {
				// On small screens a standard single-choice dialog does the same save, service
				// restart and label update.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.settings_backup_auto);
				builder.setSingleChoiceItems(autoBackupCaptions, selection,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								autoBackup = item;
								final Settings settings = Settings
										.getInstance(mActivity);
								settings.dict.put(
										"settings_backup_auto",
										autoBackup);
								settings.save();
								mActivity.stopService(new Intent(mActivity,
										DPService.class));
								mActivity.startService(new Intent(mActivity,
										DPService.class));
								tvBackupAuto.setText(autoBackupCaptions[item]);
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
	};

	private OnClickListener mSwitchBackupWifiListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Settings settings = Settings.getInstance(mActivity);
			// Stores the toggle's state as it is after the click.
			settings.dict.put("settings_backup_wifi", tbBackupWifi.isChecked());
			settings.save();		
		}
	};

	/**
	 * Backs up the app database for the stored service: 0 uploads it to the "/Data/" folder
	 * through Dropbox, 1 uploads it to Drive, and any other value shows a toast asking for a
	 * service. Offline use shows the no-internet dialog.
	 */
	OnClickListener mSwitchBackupListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mActivity.isOnline()) {
				Settings settings = Settings.getInstance(mActivity);
				int service = 2;
				if (settings.containsKey("settings_backup_service")) {
					service = (Integer) settings.getObject("settings_backup_service");
				}
				if (service == 0) {
					UploadData upToDropBox = new UploadData(mActivity, dropboxApi, "/Data/", mActivity.getDatabasePath("schedule_planner.db").getPath(), false, tvBackupLast);
					upToDropBox.execute();
				} else if (service == 1) {
					File dbFile = mActivity.getDatabasePath("schedule_planner.db");
					backupToDrive(dbFile);
				} else {
					Toast toast = Toast.makeText(mActivity,
							mActivity.getString(R.string.backup_choose_service_msg), Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				showNoInternetDialog();
			}
		}
	};

	/**
	 * Restores for the stored service after a yes/no confirmation. For Dropbox the database file
	 * is downloaded straight away, while Drive is first searched in the background.
	 */
	OnClickListener mSwitchRestoreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mActivity.isOnline()) {
				final Settings settings = Settings.getInstance(mActivity);
				int service = 2;
				if (settings.containsKey("settings_backup_service")) {
					service = (Integer) settings.getObject("settings_backup_service");
				}
				if (service == 0) {
					if (MainActivity.is_large_screen) {
						TabletAlertDialog dialog = new TabletAlertDialog(mActivity,
								R.string.dropbox_warning_msg);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setAlertTitle(R.string.dropbox_alert_warning);
						dialog.setPositiveButton(R.string.dlg_yes_btn);
						dialog.setNegativeButton(R.string.dlg_no_btn);
						dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener() {

							@Override
							public void onClick(boolean value) {
								if (value) {
									DownloadData download = new DownloadData(mActivity, dropboxApi,
											mActivity.getDatabasePath("schedule_planner.db").getPath());
									download.execute();
								}
							}
						});
						dialog.show();
					} else {

						AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
						dialog.create();
						dialog.setTitle(mActivity.getString(R.string.dropbox_alert_warning));
						dialog.setMessage(mActivity.getString(R.string.dropbox_warning_msg));
						dialog.setPositiveButton(mActivity.getString(R.string.dlg_yes_btn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										DownloadData download = new DownloadData(mActivity, dropboxApi,
												mActivity.getDatabasePath("schedule_planner.db").getPath());
										download.execute();
									}
								});
						dialog.setNegativeButton(mActivity.getString(R.string.dlg_no_btn), null);
						dialog.show();
					}
				}
				else if (service == 1) {
					// The Drive search runs off the main thread; afterwards the restore goes on
					// only if a "settings_drive_restore_url" key is present, otherwise a toast
					// asks for a backup first.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							GoogleDriveHelper.getInstance(mActivity).search();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (!settings.containsKey("settings_drive_restore_url")) {
								Toast toast = Toast.makeText(mActivity,
										mActivity.getString(R.string.drive_need_backup_msg), Toast.LENGTH_LONG);
								toast.show();
								return;
							}
							
							if (MainActivity.is_large_screen) {
								TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.dropbox_warning_msg);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setAlertTitle(R.string.dropbox_alert_warning);
								dialog.setPositiveButton(R.string.dlg_yes_btn);
								dialog.setNegativeButton(R.string.dlg_no_btn);
								dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener() {

									@Override
									public void onClick(boolean value) {
										if (value) {
											// The URL is read again when the user confirms, rather
											// than when the dialog is built.
											String downloadUrl = settings.getObject("settings_drive_restore_url").toString();
											restoreFromDrive(downloadUrl);
										}
									}
								});
								dialog.show();
							} else {

								AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
								dialog.create();
								dialog.setTitle(mActivity.getString(R.string.dropbox_alert_warning));
								dialog.setMessage(mActivity.getString(R.string.dropbox_warning_msg));
								dialog.setPositiveButton(mActivity.getString(R.string.dlg_yes_btn),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												String downloadUrl = settings.getObject("settings_drive_restore_url").toString();
												restoreFromDrive(downloadUrl);
											}
										});
								dialog.setNegativeButton(mActivity.getString(R.string.dlg_no_btn), null);
								dialog.show();
							}
						}
						
					}.execute();
				} else {
					Toast toast = Toast.makeText(mActivity,
							mActivity.getString(R.string.backup_choose_service_msg), Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				showNoInternetDialog();
			}
		}
	};

	/**
	 * Sets up the Google account and then loads its calendars. The result is true only for a
	 * non-empty list, and on success it opens the picker.
	 */
	private class GoogleCalendarsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mActivity.showGlobalProgressBar();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ret = false;
			try {
				CalendarSynchronizer.getInstance(mActivity).initAccount();
				ArrayList<CalendarListEntry> entries = CalendarSynchronizer.getInstance(mActivity).getCalendars();
				if (entries != null) {
					calendarListEntries = entries;
				}
				ret = entries == null ? false : !entries.isEmpty();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Hides the progress bar when the task is cancelled as well, because onPostExecute does
		 * not run after cancel.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			mActivity.hideGlobalProgressBar();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mActivity.hideGlobalProgressBar();
			if (result != null && result) {
				setupState(STATE_SERVICES_GOOGLE_CAL);
			}
		}
	}

	/**
	 * With mState at -1 there is no panel to hide.
	 */
	private void disposePreviousState() {
		if (mState >= 0)
			llMain[mState].setVisibility(View.GONE);
	}

	public int getCurrentState() {
		return mState;
	}

	public boolean isCalendarLoggedIn() {
		return bCalendarLoggedIn;
	}

	public void handleBackBtn() {
		showPreviousView();
	}

	/**
	 * Stores the screen id and current panel so this view can be rebuilt in the same state after
	 * the purchase dialog.
	 */
	public void saveState() {
		savedState.put("GLOBAL_KEY_VIEW_ID", screen);
		savedState.put("GLOBAL_KEY_MODE", mState);
	}

	/**
	 * On large screens the top bar content is removed, and the calendar task is cancelled when the
	 * view leaves.
	 */
	@Override
	public void onGone() {
		if (MainActivity.is_large_screen)
			mActivity.getLayoutTop().removeAllViews();
		calsTask.cancel(true);
	}

	@SuppressWarnings("deprecation")
	public void updateDate(boolean bFrom) {
		int[] date = mActivity.getDate();
		Settings settings = Settings.getInstance(mActivity);
		if (bFrom) {
			tvSettingsSyncRange.setText(months[date[1]] + " " + date[2] + ", " + date[0] + " ");
			GregorianCalendar calendar = new GregorianCalendar(date[0], date[1],date[2]);
			Date toTime = calendar.getTime();
			settings.dict.put("SETTINGS_SERVICES_SYNC_RANGE_FROM", toTime.getTime());
		} 
		settings.save();
	}

	/**
	 * Fills the overview's Google rows. The range label comes from the stored start time or from
	 * the construction time, and the account and calendar name are shown only while logged in.
	 */
	private void updateSyncInfo() {
		String account = "", calName = "";
		Settings settings = Settings.getInstance(mActivity);
		Long from = (Long) settings.getObject("SETTINGS_SERVICES_SYNC_RANGE_FROM");
		if (from != null) {
			calendar.setTime(new Date(from));
		}
		if (bCalendarLoggedIn) {
			tbGoogleSync.setChecked(true);
			llGoogleSyncDetails.setVisibility(View.VISIBLE);
			account = (String) settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_LOGIN", "");
			calName = (String) settings.getObject("SETTINGS_SERVICES_SYNC_GCAL_CURRENT_NAME", mActivity.getString(R.string.default_cal));
			mActivity.invalidateOptionsMenu();
		} else {
			tbGoogleSync.setChecked(false);
			llGoogleSyncDetails.setVisibility(View.GONE);
		}
		tvSettingsSyncAccount.setText(account);
		tvSettingsSyncCalendar.setText(calName);
		tvSettingsSyncRange.setText(months[calendar.get(Calendar.MONTH)] + " "
				+ calendar.get(Calendar.DAY_OF_MONTH) + ", "
				+ calendar.get(Calendar.YEAR) + " ");
	}

	/**
	 * Opens the calendar-scope auth dialog. When it is cancelled, the login flag is re-read and
	 * the account set up in the background, and the overview is refreshed on the main thread
	 * afterwards.
	 */
	private void showGoogleSyncAuth() {
		GoogleAuthDialog authDialog = new GoogleAuthDialog(mActivity,
				"https://www.googleapis.com/auth/calendar");
		authDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								bCalendarLoggedIn = CalendarSynchronizer.getInstance(mActivity)
										.isAccessTokenEnable();
								CalendarSynchronizer.getInstance(mActivity).initAccount();
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								updateSyncInfo();
							}
						}.execute();
					}
				});
		authDialog.show();
	}

	private boolean areFieldsValid(String mail, String pass) {
		boolean bAll = false;
		if (mail.length() == 0) {
			Toast toast = Toast.makeText(
					mActivity.getApplicationContext(),
					R.string.Enter_email, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			boolean emailValid = Pattern
					.matches(
							"\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b",
							mail);
			if (!emailValid) {
				Toast toast = Toast.makeText(
						mActivity.getApplicationContext(),
						R.string.Invalid_email,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (pass.length() == 0) {
				Toast toast = Toast.makeText(
						mActivity.getApplicationContext(),
						R.string.Enter_password, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				bAll = true;
			}
		}
		return bAll;
	}

	/**
	 * Shows the offline message in the style for the screen size and, when the backup spinner
	 * exists, moves it back to the hint at position 2.
	 */
	private void showNoInternetDialog() {
		if (MainActivity.is_large_screen) {
			final TabletAlertDialog dialog = new TabletAlertDialog(mActivity,
					R.string.dlg_no_internet);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setPositiveButton(R.string.dlg_ok_btn);
			dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener() {
				@Override
				public void onClick(boolean value) {
				}
			});
			dialog.show();
			if (icssBackupService != null) {
				icssBackupService.setSelection(2);
			}
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			dialog.create();
			dialog.setMessage(mActivity.getString(R.string.dlg_no_internet));
			dialog.setNeutralButton(mActivity.getString(R.string.dlg_ok_btn), null);
			dialog.show();
			if (icssBackupService != null) {
				icssBackupService.setSelection(2);
			}
		}
	}

	/**
	 * Clears both Google tokens, the web cookies and both helper singletons, so that the next auth
	 * dialog starts with no signed-in account; Drive is logged out too. updateSyncInfo runs with
	 * the flags now false, which hides the calendar details.
	 */
	public void loginToGoogle() {
		calendarListEntries.clear();
		CalendarSynchronizer.getInstance(mActivity).clearAccessToken();
		GoogleDriveHelper.getInstance(mActivity).clearAccessToken();
		bCalendarLoggedIn = false;
        bDriveLoggedIn = false;
		CookieSyncManager.createInstance(mActivity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		GoogleDriveHelper.clearInstance();
		CalendarSynchronizer.clearInstance();
		
		updateSyncInfo();

		if (mActivity.isOnline()) {
			showGoogleSyncAuth();
		} else {
			showNoInternetDialog();
		}
	}

	/**
	 * Shows the account name and last backup date for the stored service. For 2 both stay empty,
	 * and TextUtils.isEmpty also turns a null into an empty label.
	 */
	private void updateBackupInfo() {
		Settings settings = Settings.getInstance(mActivity);
		int service = 2;
		if (settings.containsKey("settings_backup_service")) {
			service = (Integer) settings.getObject("settings_backup_service");
		}
		
		String accName = "";
		if (service == 0) {
			accName = (String) settings.getObject("DROPBOX_ACCOUNT_NAME", "");
        } else if (service == 1) {
			accName = (String) settings.getObject("DRIVE_ACCOUNT_NAME", "");
		}
		tvBackupAccount.setText(TextUtils.isEmpty(accName) ? "" : accName);
		
		String lastDate = "";
		if (service == 0) {
			lastDate = (String) settings.getObject("DROPBOX_LAST_DATE", "");
        } else if (service == 1) {
        	lastDate = (String) settings.getObject("DRIVE_LAST_DATE", "");
		}
		tvBackupLast.setText(TextUtils.isEmpty(lastDate) ? "" : lastDate);
	}
	
	/**
	 * Starts or completes login for the stored service. For Dropbox a successful pending auth is
	 * finished and its keys stored; if the flag is still unset, a new session is built and started
	 * and an account lookup runs. For Drive the auth dialog opens when not logged in.
	 */
	private void startBackupServiceLogin() {
		Settings settings = Settings.getInstance(mActivity);
		int service = 2;
		if (settings.containsKey("settings_backup_service")) {
			service = (Integer) settings.getObject("settings_backup_service");
		}
		if (service == 0) {
			AndroidAuthSession session = this.dropboxApi.getSession();
			if (session.authenticationSuccessful()) {
				try {
					session.finishAuthentication();
					TokenPair tokens = session.getAccessTokenPair();
					this.dropboxSession.storeKeys(tokens.key, tokens.secret);
					this.dropboxSession.setLoggedIn(true);
				} catch (IllegalStateException e) {
					Log.i("Dropbox", "Error authenticating", e);
				}
			}
			if (!bDropboxLoggedIn) {
				this.dropboxSession = new DropBoxAuthSession(mActivity);
				this.authSession = this.dropboxSession.buildSession();
				this.dropboxSession.setDBApi(new DropboxAPI<AndroidAuthSession>(
						this.authSession));
				this.dropboxSession.startSession();
	
				DropBoxAccountInfo accountInfo = new DropBoxAccountInfo(mActivity,
						dropboxApi);
	
				accountInfo.execute();
			}
		} else if (service == 1) {
			if (!bDriveLoggedIn) {
				loginToDrive();
			}
		}
		
		updateBackupInfo();
	}

	/**
	 * The Drive auth dialog opens only when the device is online.
	 */
	private void loginToDrive() {
		if (mActivity.isOnline()) {
			showDriveBackupAuth();
		} else {
			showNoInternetDialog();
		}
	}

	/**
	 * Opens the Drive-scope auth dialog and re-checks the token when it is dismissed. On success
	 * the account info is loaded in the background; on failure the spinner falls back to Dropbox
	 * (saving 0) when that is logged in, or else to the hint.
	 */
	private void showDriveBackupAuth() {
        GoogleAuthDialog authDialog = new GoogleAuthDialog(mActivity, "https://www.googleapis.com/auth/drive");
        authDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            	bDriveLoggedIn = GoogleDriveHelper.getInstance(mActivity).isAccessTokenEnable();
            	if (bDriveLoggedIn) {
            		new AsyncTask<Void, Void, Boolean>() {

            			@Override
                        protected void onPreExecute() {
                        	mActivity.showGlobalProgressBar();
                        }
            			
						@Override
						protected Boolean doInBackground(Void... params) {
				            Boolean ret = false; 
				            try {
								ret = GoogleDriveHelper.getInstance(mActivity).getUserInfo();
							} catch (Exception e) {
								e.printStackTrace();
							}
				            return ret;
						}
				        
				        @Override
				        protected void onPostExecute(Boolean result) {
				        	mActivity.hideGlobalProgressBar();
				        	if (result != null && result) {
				            	updateBackupInfo();
				            }
				        }
            		}.execute((Void[])null);
                }
	            else {
	            	if (bDropboxLoggedIn) {
	            		icssBackupService.setSelection(0);
	                	Settings settings = Settings.getInstance(mActivity);
                		settings.dict.put("settings_backup_service", 0);
                    	settings.save();
	            	} else {
	            		icssBackupService.setSelection(2);
	            	}
	            	
	            	updateBackupInfo();
	            }
            }
        });
        authDialog.show();
	}

	/**
	 * With a successful Dropbox auth, it finishes the auth, stores the keys and the logged-in
	 * flag, starts an account lookup and asks for the backup panel. Without one, the spinner falls
	 * back to Drive when logged in, or else to the hint.
	 */
	@Override
	public void checkDropboxAuthSession() {
		AndroidAuthSession session = dropboxApi.getSession();
		final Settings settings = Settings.getInstance(mActivity);
		if (session.authenticationSuccessful()) {
			try {
				bDropboxLoggedIn = true;
				// Mandatory call to complete the auth
				session.finishAuthentication();

				// Store it locally in our app for later use
				TokenPair tokens = session.getAccessTokenPair();
				dropboxSession.storeKeys(tokens.key, tokens.secret);
				dropboxSession.setLoggedIn(true);
				
				settings.dict.put("dropbox_logged_in", true);
				settings.save();
				
				DropBoxAccountInfo dropBoxAccountInfo = new DropBoxAccountInfo(mActivity, dropboxApi);
				dropBoxAccountInfo.execute();
				
				setupState(STATE_SERVICES_BACKUP);
			} catch (IllegalStateException e) {
				Log.i("Dropbox", "Error authenticating", e);
			}
		} else {
			if (icssBackupService != null) {
				if (bDriveLoggedIn) {
					icssBackupService.setSelection(1);
				} else {
					icssBackupService.setSelection(2);
				}
				updateBackupInfo();
			}
		}
	}

	/**
	 * The stored flag is saved as false before the session is unlinked and the local session is
	 * logged out.
	 */
	private void logOutFromDropbox() {
		Settings.getInstance(mActivity).dict.put("dropbox_logged_in", false);
		Settings.getInstance(mActivity).save();
		bDropboxLoggedIn = false;
		dropboxApi.getSession().unlink();
		dropboxSession.logOut();
		dropboxSession.setLoggedIn(false);
	}
	
	/**
	 * Logs out of the stored service. Dropbox stored while not logged in goes to the Google
	 * branch, which returns without doing anything unless Drive is logged in. Both paths end by
	 * saving, refreshing the labels and resetting the spinner to the hint.
	 */
	public void logoutFromBackupService() {
		Settings settings = Settings.getInstance(mActivity);
		int service = 2;
		if (settings.containsKey("settings_backup_service")) {
			service = (Integer) settings.getObject("settings_backup_service");
		}
		
		if (service == 0 && bDropboxLoggedIn){
			// The full Dropbox logout and key clearing run only on small screens; on all screens
			// session cookies are removed and the stored flag and account name are cleared.
			if (!MainActivity.is_large_screen) {
				logOutFromDropbox();
			    dropboxSession.setLoggedIn(false);	    
			    dropboxSession.clearKeys();
			}
			
			CookieSyncManager.createInstance(mActivity);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			
			settings.dict.put("dropbox_logged_in", false);
			settings.dict.put("DROPBOX_ACCOUNT_NAME", "");
		} else {
			if (!bDriveLoggedIn) {
				return;
			}
			// Drive logout also drops the calendar token and login, because both come from the
			// same Google sign-in.
			CalendarSynchronizer.getInstance(mActivity).clearAccessToken();
			GoogleDriveHelper.getInstance(mActivity).clearAccessToken();
			bCalendarLoggedIn = false;
	        bDriveLoggedIn = false;
			CookieSyncManager.createInstance(mActivity);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			GoogleDriveHelper.clearInstance();
			CalendarSynchronizer.clearInstance();
			
			settings.dict.put("DRIVE_ACCOUNT_NAME", "");
		}
		
		settings.save();
		updateBackupInfo();
		icssBackupService.setSelection(2);
	}
	
	/**
	 * Builds a JSON snapshot with arrays under "calendars", "categories" and "heads". Each head
	 * holds one task between the range start (or now) and three months later, together with its
	 * actuals and the excluded events that share its head id.
	 */
	private static JSONObject createDataJson(Context context){
		JSONObject dataJson = new JSONObject();

		ArrayList<Category> categories = ProviderHelper.getCategories(context);
		JSONArray categoriesArray = new JSONArray();
		for (Category category : categories) {
			categoriesArray.put(category.getJson());
		}

		ArrayList<com.jalreza.android.schedule.io.models.Calendar> calendars = ProviderHelper
				.readCalendars(context);
		JSONArray calendarsArray = new JSONArray();
		for (com.jalreza.android.schedule.io.models.Calendar calendar : calendars) {
			// Each calendar is serialized with the first category, so at least one category must
			// exist.
			calendarsArray.put(calendar.getJson(categories.get(0)));
		}

		TimeZone timeZone = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(timeZone);
		long fromDate = cal.getTimeInMillis();
		Settings settings = Settings.getInstance(context);
		Long from = (Long) settings.getObject("SETTINGS_SERVICES_SYNC_RANGE_FROM");
		if (from != null) {
			fromDate = from;
		}

		cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis(fromDate);
		// Calendar.add clamps the day, so a start on day 31 ends on the last day of a shorter
		// month three months later.
		cal.add(Calendar.MONTH, 3);
		long toDate = cal.getTimeInMillis();

		// get all task
		ArrayList<Task> tasks = ProviderHelper.readTasks(context, ProviderHelper
				.getCursorForEventsWithFullInfo(context,
						3,fromDate, toDate));

		// exclude
		ArrayList<Task> excludes = ProviderHelper.readTasks(context, ProviderHelper
				.getCursorForEventsWithFullInfo(context,
						4,fromDate, toDate));

		JSONArray headsArray = new JSONArray();

		// A JSONException drops only the current task's head; the remaining tasks are still added.
		for (Task task : tasks) {
			try {
				JSONObject headJson = new JSONObject();
				JSONArray sortIndexesArray = new JSONArray();
				headJson.put("sortIndexes", sortIndexesArray);
				headJson.put("category", task.category.identifier);
				// A recurrence rule is written only when its repeat type is not NONE.
				if (task.recurrenceRule.repeatType != RepeatType.NONE.getTypeId()) {
					headJson.put("recurrenceRule", task.recurrenceRule.getJson());
				}
				JSONObject eventJson = task.event.getJson(calendars != null && calendars.size() > 0 ? calendars.get(0) : null, task.reminders);
				headJson.put("originalEvent", eventJson);
				JSONArray actualArray = new JSONArray();
				ArrayList<Actual> actuals = ProviderHelper.readActuals(context, task.eventHead.id);
				// Only actuals with both a start and an end date are exported.
				for (Actual actual : actuals) {
					if (actual.actualStartDate != 0 && actual.actualEndDate != 0) {
						actualArray.put(actual.getJson());
					}
				}

				headJson.put("actual", actualArray);
				JSONArray calendarsJson = new JSONArray();
				calendarsJson.put(calendars != null && calendars.size() > 0 ? calendars.get(0) : null);
				headJson.put("calendars", calendarsJson);
				headJson.put("identifier", task.event.identifier);
				JSONArray eventsArray = new JSONArray();
				// Excluded events are attached to the head whose id matches theirs.
				for (Task exclude : excludes) {
					if (exclude.eventHead.id == task.eventHead.id) {
						eventsArray.put(exclude.event.getJson(calendars.get(0), exclude.reminders));
					}
				}

				headJson.put("events", eventsArray);
				headsArray.put(headJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			dataJson.put("calendars", calendarsArray);
			dataJson.put("categories", categoriesArray);
			dataJson.put("heads", headsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dataJson;
	}

	private File createFileForBackup(String jsonData) throws IOException {
		// Writes the string with the platform default charset to a fixed file under the app's data
		// folder. If the file can't be opened, the exception is printed and the File is still
		// returned, while other IO errors propagate; the stream is closed in the finally block.
		File backupFile = new File(String.format("/data/data/%s/backup/%s", mActivity.getPackageName(), "backup"));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(backupFile);
			fos.write(jsonData.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return backupFile;
	}
	
	/**
	 * Uploads through the Drive helper, which also gets the last-backup label.
	 */
	private void backupToDrive(File file) {
        GoogleDriveHelper.getInstance(mActivity).upload(file, tvBackupLast);
    }
	
	/**
	 * Downloads the Drive backup at the URL found by the earlier search.
	 */
	private void restoreFromDrive(String downloadUrl) {
        GoogleDriveHelper.getInstance(mActivity).download(downloadUrl);
    }
	
}
