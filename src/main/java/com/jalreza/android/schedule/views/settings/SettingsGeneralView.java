/*
 * Drives a settings screen with five panels: general (language, week start, default task
 * duration), category editing, notification options, statistics export and password. One panel is
 * shown at a time inside the activity's middle layout. setupState hides the current panel, binds
 * the new panel's views to values from the shared Settings singleton (writing defaults for some
 * keys), and records the panel in mState; the listeners then write each change back to Settings
 * and save it. Category edits go through ProviderHelper and the in-memory categories list, which
 * the adapter, drag listeners and color dialogs share, and which is reloaded after each dialog
 * closes or edit mode ends. Statistics export runs on an AsyncTask that builds plain, PDF and CSV
 * reports for the chosen days, writes them to external storage and hands them to a send chooser.
 * Pro-only actions save the view state into a flagged bundle, so that rebuilding this view from it
 * reopens the same panel.
 */
package com.jalreza.android.schedule.views.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravomex.dynamicpdf.Document;
import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.DbWork;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.ColorDialog;
import com.jalreza.android.schedule.helpers.DragSortListView;
import com.jalreza.android.schedule.helpers.EditTextKeyboardForCategories;
import com.jalreza.android.schedule.helpers.ListViewInScrollViewUtility;
import com.jalreza.android.schedule.helpers.SetPasswordDialog;
import com.jalreza.android.schedule.helpers.TabletAlertDialog;
import com.jalreza.android.schedule.helpers.TabletColorDialog;
import com.jalreza.android.schedule.helpers.TabletSetPasswordDialog;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.util.StatisticsHelper;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * One instance covers every general-settings panel. The panel shown is picked by a STATE_* index,
 * which also indexes llMain, and setupState switches panels inside the layout inflated once by the
 * constructor.
 */
public class SettingsGeneralView extends MiddleViewTemplate {
    /**
     * Index of the panel currently shown, or -1 before the first setupState call. saveState also
     * writes it as the mode, so a rebuilt view can reopen the same panel.
     */
    private int mState;
    
    private DbWork db;
    private LayoutInflater inflater;

    /**
     * Panel roots indexed by state value. No state uses slot 2, which stays null.
     */
    private LinearLayout[] llMain;

    public static final int STATE_GENERAL_MAIN = 0;
    public static final int STATE_GENERAL_CATEGORIES = 1;
    public static final int STATE_GENERAL_NOTIFICATIONS = 3;
    public static final int STATE_GENERAL_STATISTICS = 4;
    public static final int STATE_GENERAL_PASSWORD = 5;

    //general
    private Button btnGeneralLanguage;
    private TextView tvGeneralLanguage;
    private Button btnGeneralWeekStart;
    private TextView tvGeneralWeekStart;
    private Button btnGeneralTaskDuration;
    private TextView tvGeneralTaskDuration;

    /**
     * Created when the main panel is set up. The task-duration button and updateTime reuse it, so
     * both expect the main panel to have been shown in this instance first.
     */
    private GregorianCalendar calendar;
    /**
     * Stored as 1 or 2 under week_start_day. A value of 1 selects the first entry of
     * weekStartDays; any other value selects the second.
     */
    private Integer weekStartDay = 1;
    /**
     * Milliseconds read from average_task_duration. Only the hour and minute of that instant are
     * shown or used.
     */
    private Long averageTaskDuration = 0L;
    /**
     * Shared index into languages and languageCodes. It keeps its current value, initially 0, when
     * no code matches the locale.
     */
    private Integer language = 0;

    //categories
    private DragSortListView dslvCategories;

    /**
     * Recreated together with categories each time the categories panel is set up. It reads the
     * categories field directly, so the two must be replaced together.
     */
    private ArrayAdapter<Category> adapter;
    /**
     * Working copy of the active categories, filled by swapCategories. Drag, remove, delete and
     * the color dialogs all edit this list, and positions are written back from it when edit mode
     * ends.
     */
    private ArrayList<Category> categories;
    private ArrayList<Category> logCategories = new ArrayList<Category>();
    /**
     * True while the category list is in edit mode. Rows then show delete and drag controls, and
     * tapping the title or swatch no longer opens the color dialog.
     */
    private boolean bEditing = false;

    private Button btnAddNewCategory;
    private ImageButton btnNewCategoryIcon;

    /**
     * Only the phone color dialog is kept here, so updateLayout can rescale it; the tablet dialog
     * is held in a local variable.
     */
    private ColorDialog colorDialog;
    /**
     * Seed values for the next color dialog. A new category starts from the grey resource and the
     * localized title string; an existing one starts from its parsed color and its title.
     */
    private int colValue = R.color.grey;
    private String titleValue = "";

    //notifications
    final String[] items = new String[] { "None", "Default sound", "Low Tone", "High Tone", "Alarm Tone", "Guitar", "Proggy", "Saxx" };
    /**
     * Labels for the advance-time picker. Index 0 is the localized none text and indexes 1 to 60
     * hold their own numbers, so the chosen index is the number of minutes.
     */
    private String[] adv_items = new String[61];
    /**
     * Parallel to items by index. Index 0 plays nothing, index 1 plays the system default sound
     * looked up at play time, and indexes 2 to 7 name bundled raw sounds. Both arrays must keep
     * the same order and their length of eight.
     */
    final int[] notificationSounds = {0, 0, R.raw.alarm1, R.raw.alarm2, R.raw.alarm3, R.raw.guitar_short, R.raw.proggy, R.raw.sax};
    /**
     * Index into items and notificationSounds, saved under notification_sound. The default of 1 is
     * written on the first visit to the notifications panel.
     */
    private Integer soundIndex = 1;
    /**
     * Minutes of advance notice, 0 meaning none, saved under notification_advance_time and used
     * directly as an index into adv_items.
     */
    private Integer advanceTime = 0;
    private ToggleButton tbNotificationsTaskStart;
    private ToggleButton tbNotificationsTaskFinish;
    private ToggleButton tbSettingsNotificationsAlarms;
    private TextView tvSettingsNotificationsAdvance;
    private TextView tvNotificationsSound;
    private Button btnNotificationsSound;
    private Button btnSettingsNotificationsAdvance;
    /**
     * Player for sound previews. CustomListener replaces it on each play, and the picker dialogs
     * stop whichever player is current when they are dismissed.
     */
    private MediaPlayer mediaPlayer;
    private TextView tvSettingsNotificationsTaskStart;
    private TextView tvSettingsNotificationsTaskFinish;

    //statistics
    private Button btnStatisticsFrom;
    private Button btnStatisticsTo;
    /**
     * Day chosen in each statistics picker, at local midnight. Both must be set, with from not
     * after to, before sendStatistics exports; sendEmailPart1 later rewrites fromDate as midnight
     * of the same day.
     */
    private Date fromDate = null;
    private Date toDate = null;
    private TextView tvStatisticsFrom;
    private TextView tvStatisticsTo;
    private ToggleButton tbStatisticsNotes;
    private ToggleButton tbStatisticsCsv;
    private ToggleButton tbStatisticsPdf;
    /**
     * Reports handed from the background step of sendEmailTask to its UI step. csvStat is cleared
     * after each send; pdfStat is reset at the start of each export.
     */
    private Document pdfStat;
    private String csvStat;

    /**
     * Bundle flag set before the purchase dialog is shown. When this view is rebuilt from that
     * bundle, the constructor keeps the bundle itself as savedState.
     */
    private final String KEY_INAPP_FROM_SETTINGS = "KEY_INAPP_FROM_SETTINGS";

    /**
     * languages and languageCodes are parallel resource arrays: entry i of languages is the label
     * for the locale code at entry i of languageCodes.
     */
    private String[] languages;
    private String[] languageCodes;
    /**
     * Short month names, indexed by the zero-based month that the date picker reports.
     */
    private String[] months;
    private String[] weekStartDays;

    /**
     * Builds the view from the navigation bundle. state is the panel to open, unless the bundle
     * shows this view is being restored, in which case the saved mode wins.
     */
    public SettingsGeneralView(MainActivity mActivity, HashMap<String, Object> bundle, int state) {
        // The same 6 is compared with GLOBAL_KEY_VIEW_ID below to recognise a bundle saved for
        // this view.
        super(mActivity, 6);
        
        Resources res = mActivity.getResources();
        months = res.getStringArray(R.array.month_names_short);
        weekStartDays = res.getStringArray(R.array.week_start_days);
        languages = res.getStringArray(R.array.languages);
        languageCodes = res.getStringArray(R.array.language_codes);

        if (mActivity.is_large_screen && state == STATE_GENERAL_STATISTICS)
            mActivity.updateNaviPanelHL(19);

        int newState = state;
        // The unboxing cast requires GLOBAL_KEY_VIEW_ID to be present and to hold an Integer.
        int oldScreen = (Integer) bundle.get("GLOBAL_KEY_VIEW_ID");
        // Restoring this view. If the bundle was flagged before a purchase prompt, it becomes
        // savedState and loses the flag; otherwise the previous bundle stored inside it is reused.
        // In both cases the panel comes from GLOBAL_KEY_MODE.
        if (6 == oldScreen) {
            if (bundle.containsKey(KEY_INAPP_FROM_SETTINGS)) {
                savedState = bundle;
                setInappFromSettings(savedState, false);
            } else {
                savedState = (HashMap<String, Object>) bundle.get("PREVIOUS_BUNDLE");
            }
            newState = (Integer) bundle.get("GLOBAL_KEY_MODE");
        } else {
            // First entry. The caller's bundle is kept under PREVIOUS_BUNDLE so that leaving this
            // view can restore it.
            savedState = new HashMap();
            savedState.put("PREVIOUS_BUNDLE", bundle);
        }

        // -1 matches no panel, so the first setupState call for a real panel proceeds, and
        // disposePreviousState has nothing to hide.
        mState = -1;    

        db = mActivity.getDB();
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The middle container holds only this view. Old content is removed, then the phone or
        // tablet layout chosen by getLayoutID is inserted at index 0, filling the parent.
        mActivity.getLayoutMiddle().removeAllViews();
        mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_settings_general, R.layout.tablet_content_settings_general), null),  
        0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        adv_items[0] = mActivity.getString(R.string.dlg_advance_time_none);
        // Indexes 1 to 60 hold their own number as text; for example, adv_items[15] is 15.
        for(int i = 1; i < 61; i++) {
            adv_items[i] = Integer.toString(i);
        }

        // Panel roots must be looked up before setupState, because setupState indexes llMain.
        setupGenericView();
        setupState(newState);
    }

    private void setupGenericView() {
        llMain = new LinearLayout[6];
        llMain[STATE_GENERAL_MAIN] = (LinearLayout) mActivity.findViewById(R.id.llSettingsGeneral);
        llMain[STATE_GENERAL_CATEGORIES] = (LinearLayout) mActivity.findViewById(R.id.llSettingsGeneralCategories);
        llMain[STATE_GENERAL_NOTIFICATIONS] = (LinearLayout) mActivity.findViewById(R.id.llSettingsGeneralNotifications);
        llMain[STATE_GENERAL_STATISTICS] = (LinearLayout) mActivity.findViewById(R.id.llSettingsGeneralStatistics);
        llMain[STATE_GENERAL_PASSWORD] = (LinearLayout) mActivity.findViewById(R.id.llSettingsGeneralPassword);

        // On large screens layoutTopPanel is called once here; each setupState branch then sets
        // topPanelLabel and its buttons.
        if (MainActivity.is_large_screen) {
            layoutTopPanel();
        }
    }

    /**
     * Switches panels. It hides the current panel, binds the new panel's views and listeners to
     * Settings values, makes the new panel visible and records it in mState. Asking for the panel
     * already shown only prints a message, which is why the color dialogs pass through the main
     * panel to force the category list to reload.
     */
    protected void setupState(int state) {
        if (state == mState) {
            System.out.println("Tries to setup for an existing state, so return");
        } else {
            disposePreviousState(state);
            switch(state) {
            case STATE_GENERAL_MAIN:
                LinearLayout ll = llMain[STATE_GENERAL_MAIN];
                if (MainActivity.is_large_screen) {
                    topPanelLabel.setVisibility(View.VISIBLE);
                    topPanelLabel.setText(mActivity.getText(R.string.settings_general));
                    topPanelButtonLeft1.setVisibility(View.VISIBLE);
                    topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
                    topPanelButtonLeft1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            handleBackBtn();
                        }
                    });
                }

                // Settings is a shared singleton. Listeners put values into its dict and call
                // save() to persist each change.
                Settings settings = Settings.getInstance(mActivity);
            
                btnGeneralLanguage = (Button) ll.findViewById(R.id.btnSettingsGeneralLanguage);
                btnGeneralLanguage.setOnClickListener(mBtnGeneralLanguageListener);
                tvGeneralLanguage = (TextView) ll.findViewById(R.id.tvSettingsGeneralLanguage);

                // Scans every code and keeps the last case-insensitive match. If nothing matches,
                // language is left unchanged.
                String localeCode = mActivity.getResources().getConfiguration().locale.getLanguage();
                for (int i = 0; i < languageCodes.length; i++) {
                    if (localeCode.equalsIgnoreCase(languageCodes[i])) {
                        language = i;    
                    }
                }
                tvGeneralLanguage.setText(languages[language]);

                calendar = new GregorianCalendar();
                btnGeneralWeekStart = (Button) ll.findViewById(R.id.btnSettingsGeneralWeekStart);
                btnGeneralWeekStart.setOnClickListener(mBtnGeneralWeekStartListener);
                tvGeneralWeekStart = (TextView) ll.findViewById(R.id.tvSettingsGeneralWeekStart);
                // A missing key is created with the field default of 1 and saved, so later reads
                // of week_start_day find a value.
                if (settings.containsKey("week_start_day")) {
                    weekStartDay = (Integer) settings.getObject("week_start_day");
                    tvGeneralWeekStart.setText(weekStartDays[weekStartDay == 1? 0: 1]);
                } else {
                    tvGeneralWeekStart.setText(weekStartDays[weekStartDay == 1? 0: 1]);
                    settings.dict.put("week_start_day", weekStartDay);
                    settings.save();
                }

                btnGeneralTaskDuration = (Button) ll.findViewById(R.id.btnSettingsGeneralTaskDuration);
                btnGeneralTaskDuration.setOnClickListener(mBtnGeneralTaskDurationListener);
                tvGeneralTaskDuration = (TextView) ll.findViewById(R.id.tvSettingsGeneralTaskDuration);
                // Shows the stored duration, or 00:30 when none is stored.
                updateAverageTaskDuration();

                ll.setVisibility(View.VISIBLE);
                break;
            case STATE_GENERAL_CATEGORIES:
                if (MainActivity.is_large_screen) {
                    topPanelLabel.setVisibility(View.VISIBLE);
                    topPanelButtonRight.setVisibility(View.VISIBLE);
                    topPanelLabel.setText(mActivity.getText(R.string.large_top_panel_CategoriesEdit));
                    topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_edit));
                    topPanelButtonRight.setOnClickListener(mTopPanelEditClickListener);
                    topPanelButtonLeft1.setVisibility(View.VISIBLE);
                    topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
                    topPanelButtonLeft1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            handleBackBtn();
                        }
                    });
                }

                ll = llMain[STATE_GENERAL_CATEGORIES];
                
                // A fresh list and adapter are made on each entry to this panel, so rows from an
                // earlier visit are not appended to again.
                categories = new ArrayList<Category>();
                adapter = new CategoriesAdapter();

                btnAddNewCategory = (Button) ll.findViewById(R.id.btnAddNewCategory);
                btnNewCategoryIcon = (ImageButton) ll.findViewById(R.id.btnNewCategoryIcon);
                btnAddNewCategory.setOnClickListener(mAddNewCategoryClickListener);
                btnNewCategoryIcon.setOnClickListener(mAddNewCategoryClickListener);

                dslvCategories = (DragSortListView) ll.findViewById(R.id.dslvSettingsCategories);
                dslvCategories.setAdapter(adapter);
                dslvCategories.setDropListener(onDrop);
                dslvCategories.setRemoveListener(onRemove);
                // Sizes the list for its still-empty content. swapCategories recomputes the height
                // once the rows are added.
                ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(dslvCategories);
                
                // Loads the active categories from the provider into the new list.
                swapCategories(ProviderHelper.getCursorForActiveCategories(mActivity));
                ll.setVisibility(View.VISIBLE);
                break;
            case STATE_GENERAL_NOTIFICATIONS:
                ll = llMain[STATE_GENERAL_NOTIFICATIONS];
                if (MainActivity.is_large_screen) {
                    topPanelLabel.setVisibility(View.VISIBLE);
                    topPanelLabel.setText(mActivity.getText(R.string.settings_notifications));
                    topPanelButtonLeft1.setVisibility(View.VISIBLE);
                    topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
                    topPanelButtonLeft1.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            handleBackBtn();
                        }
                    });
                }

                // Unlike the start, finish and advance values, the sound index is written on the
                // first visit, so the sound picker can read it without supplying a default.
                settings = Settings.getInstance(mActivity);
                // A player exists before any preview, so the dismiss listeners and CustomListener
                // have something to stop.
                mediaPlayer = new MediaPlayer();
                // While this screen is shown, volume keys adjust the music stream, which
                // MediaPlayer uses by default for the previews.
                mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
                //sound
                btnNotificationsSound = (Button) ll.findViewById(R.id.btnSettingsNotificationsSound);
                btnNotificationsSound.setOnClickListener(mBtnNotificationsSoundListener);
                tvNotificationsSound = (TextView) ll.findViewById(R.id.tvSettingsNotificationsSound);
                if (settings.containsKey("notification_sound")) {
                    soundIndex = (Integer) settings.getObject("notification_sound");
                    tvNotificationsSound.setText(items[soundIndex]);    
                } else {
                    tvNotificationsSound.setText(items[soundIndex]);
                    settings.dict.put("notification_sound", soundIndex);
                    settings.save();
                }

                //task start
                tbNotificationsTaskStart = (ToggleButton) ll.findViewById(R.id.tbSettingsNotificationsTaskStart);
                tbNotificationsTaskStart.setOnClickListener(mSwitchTaskStartListener);
                // Missing start and finish keys show as on but are not written. The first click on
                // a switch stores its state.
                if (settings.containsKey("task_start")) {
                    tbNotificationsTaskStart.setChecked((Boolean) settings.getObject("task_start"));    
                } else {
                    tbNotificationsTaskStart.setChecked(true);
                }

                //task finish
                tbNotificationsTaskFinish = (ToggleButton) ll.findViewById(R.id.tbSettingsNotificationsTaskFinish);
                tbNotificationsTaskFinish.setOnClickListener(mSwitchTaskFinishListener);
                if (settings.containsKey("task_finish")) {
                    tbNotificationsTaskFinish.setChecked((Boolean) settings.getObject("task_finish"));    
                } else {
                    tbNotificationsTaskFinish.setChecked(true);
                }

                //advance
                tvSettingsNotificationsAdvance = (TextView) ll.findViewById(R.id.tvSettingsNotificationsAdvance);

                btnSettingsNotificationsAdvance = (Button) ll.findViewById(R.id.btnSettingsNotificationsAdvance);
                btnSettingsNotificationsAdvance.setOnClickListener(mSwitchNotificationAdvanceListener);

                // A stored 0 shows the none label and a stored 15 shows 15 min. A missing key
                // shows none without saving, and advanceTime keeps its current value.
                if (settings.containsKey("notification_advance_time")) {
                    advanceTime = (Integer) settings.getObject("notification_advance_time");
                    tvSettingsNotificationsAdvance.setText(""+adv_items[advanceTime]+(advanceTime == 0? "": " min"));
                } else {
                    tvSettingsNotificationsAdvance.setText(adv_items[0]);
                }

                //alerts
                if (MainActivity.is_large_screen) {
                    // The alerts switch and the two option labels are looked up only on large
                    // screens. updateButtonsState uses them, so it is called only on this path and
                    // from the alerts listener.
                    tbSettingsNotificationsAlarms = (ToggleButton) ll.findViewById(R.id.tbSettingsNotificationsAlarms);
                    tbSettingsNotificationsAlarms.setOnClickListener(mSwitchNotificationAlertsListener);
                    if (settings.containsKey("notification_alert")) {
                        tbSettingsNotificationsAlarms.setChecked((Boolean) settings.getObject("notification_alert"));
                    } else {
                        tbSettingsNotificationsAlarms.setChecked(true);
                    }
                    tvSettingsNotificationsTaskStart = (TextView) ll.findViewById(R.id.tvSettingsNotificationsTaskStart);
                    tvSettingsNotificationsTaskFinish = (TextView) ll.findViewById(R.id.tvSettingsNotificationsTaskFinish);
                    updateButtonsState();
                }

                ll.setVisibility(View.VISIBLE);
                break;
            case STATE_GENERAL_STATISTICS:
                ll = llMain[STATE_GENERAL_STATISTICS];
                // Each export option gets a default that is written and saved on the first visit:
                // PDF on, notes off, CSV off. These are the same defaults sendStatistics uses when
                // it reads the options.
                settings = Settings.getInstance(mActivity);
            
                btnStatisticsFrom = (Button) ll.findViewById(R.id.btnSettingsStatisticsFrom);
                btnStatisticsTo = (Button) ll.findViewById(R.id.btnSettingsStatisticsTo);

                btnStatisticsFrom.setOnClickListener(mBtnStatisticsFromListener);
                btnStatisticsTo.setOnClickListener(mBtnStatisticsToListener);

                tvStatisticsFrom = (TextView) ll.findViewById(R.id.tvSettingsStatisticsFrom);
                tvStatisticsTo = (TextView) ll.findViewById(R.id.tvSettingsStatisticsTo);

                if (MainActivity.is_large_screen) {
                    topPanelLabel.setVisibility(View.VISIBLE);

                    topPanelButtonRight.setVisibility(View.VISIBLE);
                    topPanelButtonRight2.setVisibility(View.VISIBLE);
                    // On tablets the send action sits in the top panel and calls sendStatistics.
                    topPanelButtonRight.setOnClickListener(mBtnStatisticsSendListener);
                    topPanelButtonRight2.setOnClickListener(mBtnStatisticsPrintListener);


                    topPanelLabel.setText(mActivity.getResources().getStringArray(R.array.large_panel_buttons)[3]);
                    topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_send));
                    topPanelButtonRight2.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_print));
                }

                tbStatisticsPdf = (ToggleButton) ll.findViewById(R.id.tbSettingsStatisticsPdf);
                tbStatisticsPdf.setOnClickListener(mSwitchPdfListener);
                if (settings.containsKey("statistics_pdf")) {
                    tbStatisticsPdf.setChecked((Boolean) settings.getObject("statistics_pdf"));    
                } else {
                    settings.dict.put("statistics_pdf", true);
                    settings.save();
                    tbStatisticsPdf.setChecked(true);
                }
                tbStatisticsNotes = (ToggleButton) ll.findViewById(R.id.tbSettingsStatisticsNotes);
                tbStatisticsNotes.setOnClickListener(mSwitchNotesListener);
                if (settings.containsKey("statistics_notes")) {
                    tbStatisticsNotes.setChecked((Boolean) settings.getObject("statistics_notes"));    
                } else {
                    settings.dict.put("statistics_notes", false);
                    settings.save();
                    tbStatisticsNotes.setChecked(false);
                }
                tbStatisticsCsv = (ToggleButton) ll.findViewById(R.id.tbSettingsStatisticsCsv);
                tbStatisticsCsv.setOnClickListener(mSwitchCsvListener);
                if (settings.containsKey("statistics_csv")) {
                    tbStatisticsCsv.setChecked((Boolean) settings.getObject("statistics_csv"));    
                } else {
                    settings.dict.put("statistics_csv", false);
                    settings.save();
                    tbStatisticsCsv.setChecked(false);
                }
                ll.setVisibility(View.VISIBLE);
                break;
            case STATE_GENERAL_PASSWORD:
                ll = llMain[STATE_GENERAL_PASSWORD];
                settings = Settings.getInstance(mActivity);

                // The switch only reflects the stored value. Turning it on goes through a
                // set-password dialog; turning it off is saved directly by
                // mSwitchPasswordListener.
                ToggleButton tbPassword = (ToggleButton) ll.findViewById(R.id.tbSettingsPassword);
                tbPassword.setOnClickListener(mSwitchPasswordListener);
                if (settings.containsKey("password_enabled")) {
                    tbPassword.setChecked((Boolean) settings.getObject("password_enabled"));    
                } else {
                    settings.dict.put("password_enabled", false);
                    settings.save();
                    tbPassword.setChecked(false);
                }

                if (MainActivity.is_large_screen) {
                    topPanelLabel.setText(R.string.settings_password);
                    topPanelLabel.setVisibility(View.VISIBLE);
                    topPanelButtonLeft1.setVisibility(View.VISIBLE);
                    topPanelButtonLeft1.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_back));
                    topPanelButtonLeft1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackBtn();
                        }
                    });
                }
            
                ll.setVisibility(View.VISIBLE);
                break;
            }
            // Recorded after the switch so that the next call hides this panel through
            // disposePreviousState.
            mState = state;
        }
    }

    /**
     * Appends rows from a category cursor to categories without clearing the list, then closes the
     * cursor and refreshes the list view; callers clear or recreate the list first. Only rows
     * whose id is Integer.MIN_VALUE or positive are kept. A null cursor just refreshes the list.
     */
    private void swapCategories(Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.id = cursor.getInt(cursor.getColumnIndex("_id"));
                category.title = cursor.getString(cursor.getColumnIndex("category_title"));
                category.color = cursor.getString(cursor.getColumnIndex("color"));
                category.position = cursor.getInt(cursor.getColumnIndex("position"));
                // The flag columns hold integers: 1 means true and any other value means false.
                category.isDefault = (cursor.getInt(cursor.getColumnIndex("is_default")) == 1);
                category.isRemoved = (cursor.getInt(cursor.getColumnIndex("category_is_removed")) == 1);
                category.updateDate = cursor.getLong(cursor.getColumnIndex("category_updated_at"));
                category.identifier = cursor.getString(cursor.getColumnIndex("category_identifier"));
                if (category.id == Integer.MIN_VALUE || category.id > 0){
                    categories.add(category);
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(dslvCategories);
    }

    /**
     * Maps id to category for the color dialogs. If two entries share an id, the later one wins.
     */
    private HashMap<Integer, Category> getCategoriesMap() {
        HashMap<Integer, Category> categoriesMap = new HashMap<Integer, Category>();
        for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext(); ) {
            Category category = (Category) iterator.next();
            categoriesMap.put(category.id, category);
        }
        return categoriesMap;
    }

    /**
     * Linear search by id that returns null when no category in the current list has that id.
     * deleteCategory and the color dialogs use the result without a null check, so the id must
     * come from a row of this list.
     */
    public Category getCategoryById(int id) {
        for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext(); ) {
            Category category = (Category) iterator.next();
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Stores the view id and the open panel in savedState under the same keys the constructor
     * reads back when the bundle returns.
     */
    @Override
    public void saveState() {
        savedState.put("GLOBAL_KEY_VIEW_ID", screen);    
        savedState.put("GLOBAL_KEY_MODE", mState);
    }

    /**
     * Sets or clears the purchase-prompt flag on the given bundle. bSet is true before the
     * purchase dialog is shown and false when the constructor takes the bundle back.
     */
    public void setInappFromSettings(HashMap<String, Object> bundle, boolean bSet) {
        if (bSet) {
            bundle.put(KEY_INAPP_FROM_SETTINGS, true);
        } else {
            bundle.remove(KEY_INAPP_FROM_SETTINGS);
        }
    }

    public int getState() {
        return mState;
    }

    /** LISTENERS **/
    OnClickListener mTopPanelEditClickListener = new OnClickListener() {
        // Toggles edit mode from the tablet top panel. Leaving edit mode saves each category with
        // its list index as its position, then reloads from the provider, so removed items drop
        // out and the order matches storage.
        public void onClick(View v) {
            if (bEditing) {
                bEditing = false;
                topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_edit));
                for (Category category: categories) {
                    // getPosition returns the category's index in the adapter's backing list,
                    // which is categories itself, so after drags it reflects the new order; for
                    // example, the third row gets position 2.
                    category.position = adapter.getPosition(category);
                    ProviderHelper.saveCategory(mActivity, category);
                }
                // Cleared before reloading because swapCategories appends.
                categories.clear();
                swapCategories(ProviderHelper.getCursorForActiveCategories(mActivity));
            } else {
                FlurryAgent.logEvent("settings_category_edit");
                // Entering edit mode only redraws the rows with their delete and drag controls;
                // nothing is saved yet.
                bEditing = true;
                topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_checkmark));
                adapter.notifyDataSetChanged();
                ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(dslvCategories);
            }
        }
    };

    /**
     * Offers the language list and applies the choice by changing the locale of the running
     * Resources configuration. Nothing is written to Settings here; a toast shows the language
     * message after the choice.
     */
    private OnClickListener mBtnGeneralLanguageListener = new OnClickListener() {
        public void onClick(View v) {
            if (MainActivity.is_large_screen) {
                // Tablet variant built as a custom choice-list dialog; the phone branch below uses
                // AlertDialog with the same effect.
                final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
                dlg.setCanceledOnTouchOutside(true);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.tablet_dialog_choice_list);
                ((TextView) dlg.findViewById(R.id.dialog_caption)).setText(R.string.settings_general_language);
                
                ListView modeList = (ListView) dlg.findViewById(R.id.dialog_content_list);
                modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                int resourceID = R.layout.tablet_simple_list_item_single_choice;
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity, resourceID, android.R.id.text1, languages) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // The last row gets the bottom-cell background and the others the
                        // middle-cell one.
                        if(position == getCount()-1) {
                            v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_bottom_selector));
                        } else {
                            v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_selector));    
                        }
                       return v;
                    }
                };
                modeList.setAdapter(modeAdapter);
                // A cache color hint of 0 is transparent, so rows keep the dialog's own background
                // while scrolling.
                modeList.setCacheColorHint(0);
                // Pre-checks the current language and scrolls to it.
                modeList.setItemChecked(language, true);
                modeList.setSelection(language);
                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        language = arg2;
                        //change translation
                        Resources res = mActivity.getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        conf.locale = new Locale(languageCodes[arg2]);
                        // Resources loaded after this use the new locale. Text already on screen
                        // is not reloaded, which is why the label is set by hand next.
                        res.updateConfiguration(conf, dm);

                        tvGeneralLanguage.setText(languages[arg2]);
                        dlg.cancel();
                        Toast.makeText(mActivity.getApplicationContext(), R.string.settings_general_language_msg, Toast.LENGTH_SHORT).show();
                    }
                });
                dlg.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.settings_general_language);
                // Choosing a row applies it at once and closes the dialog; there is no confirm
                // button.
                builder.setSingleChoiceItems(languages, language, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        language = item;
                        //change translation
                        Resources res = mActivity.getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        conf.locale = new Locale(languageCodes[item]);
                        res.updateConfiguration(conf, dm);

                        tvGeneralLanguage.setText(languages[item]);
                        dialog.cancel();
                        Toast.makeText(mActivity.getApplicationContext(), R.string.settings_general_language_msg, Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        }
    };

    private OnClickListener mBtnGeneralWeekStartListener = new OnClickListener() {
        public void onClick(View v) {
            // Maps the stored value to a row: 1 becomes row 0, and any other value becomes row 1.
            int selection = (weekStartDay == 1)? 0: 1;
    
            if (MainActivity.is_large_screen) {
                final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
                dlg.setCanceledOnTouchOutside(true);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.tablet_dialog_choice_list);
                ((TextView) dlg.findViewById(R.id.dialog_caption)).setText(R.string.settings_week_start);
                
                ListView modeList = (ListView) dlg.findViewById(R.id.dialog_content_list);
                modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                int resourceID = R.layout.tablet_simple_list_item_single_choice;
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity, resourceID, android.R.id.text1, weekStartDays) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        if(position == getCount()-1) {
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
                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Row 0 is stored as 1 and row 1 as 2, the inverse of the mapping above,
                        // and the value is saved at once.
                        weekStartDay = (arg2 == 0) ? 1: 2;
                        Settings settings = Settings.getInstance(mActivity);
                        settings.dict.put("week_start_day", weekStartDay);
                        settings.save();

                        tvGeneralWeekStart.setText(weekStartDays[arg2]);
                        dlg.cancel();
                    }
                });
                dlg.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.settings_week_start);
                builder.setSingleChoiceItems(weekStartDays, selection, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        weekStartDay = (item == 0) ? 1: 2;
                        Settings settings = Settings.getInstance(mActivity);
                        settings.dict.put("week_start_day", weekStartDay);
                        settings.save();

                        tvGeneralWeekStart.setText(weekStartDays[item]);
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        }
    };

    /**
     * Loads the activity's time pickers with the stored hour and minute, or 0:30 when none is
     * stored, in the device's 12- or 24-hour format, then asks the activity to show dialog 3.
     * updateTime later reads the picked time back with getTime.
     */
    private OnClickListener mBtnGeneralTaskDurationListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            if (settings.containsKey("average_task_duration")) {
                averageTaskDuration = (Long) settings.getObject("average_task_duration");
                // Only the hour and minute of the stored instant matter; a stored 01:45 on any day
                // sets the pickers to 1 and 45.
                calendar.setTimeInMillis(averageTaskDuration);
                mActivity.setTimeForPickers(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(mActivity));
            } else {
                mActivity.setTimeForPickers(0, 30, android.text.format.DateFormat.is24HourFormat(mActivity));
            }
            mActivity.showDialog(3);
        }
    };

    /**
     * Adding a category is limited to upgraded users. Without the upgrade flag, the state is saved
     * and flagged and the purchase dialog receives the bundle; otherwise the color dialog opens
     * for a new category with grey and the default title.
     */
    OnClickListener mAddNewCategoryClickListener = new OnClickListener() {
        public void onClick(View v) {
            FlurryAgent.logEvent("settings_category_new");
            // The flag must be present and true; a missing key counts as not upgraded.
            boolean isProVersion = (Settings.getInstance(mActivity).containsKey("UPGRADED_TO_PRO") && ((Boolean) Settings.getInstance(mActivity).getObject("UPGRADED_TO_PRO"))) ? true : false;
            if (!isProVersion) {
                saveState();
                setInappFromSettings(savedState, true);
                SettingsMainView.showPurchaseProVersionDialog(mActivity, savedState);
            } else {
                colValue = R.color.grey;
                titleValue = mActivity.getString(R.string.title);
                if (MainActivity.is_large_screen) {
                    showTabletColorDialog(0, true);    
                } else {
                    showColorDialog(0, true);
                }
            }
        } 
    };

    /**
     * Sound picker for upgraded users. Each row click saves its index at once, so Play previews
     * the highlighted sound. Set only updates the label; Cancel restores the sound read when the
     * dialog opened. Closing by an outside touch keeps the last saved choice, and every dismissal
     * stops the preview.
     */
    private OnClickListener mBtnNotificationsSoundListener = new OnClickListener() {
        public void onClick(View v) {
            final Settings settings = Settings.getInstance(mActivity);
            boolean isProVersion = (Settings.getInstance(mActivity).containsKey("UPGRADED_TO_PRO") && ((Boolean) Settings.getInstance(mActivity).getObject("UPGRADED_TO_PRO"))) ? true : false;
            if (isProVersion) {
                // Read before any change so Cancel can restore it. The notifications panel writes
                // this key on its first visit, so the cast finds a value.
                final int curSound = (Integer) settings.getObject("notification_sound");
                if (MainActivity.is_large_screen) {
                    final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
                    dlg.setCanceledOnTouchOutside(true);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.tablet_dialog_choice_list);
                    ((TextView) dlg.findViewById(R.id.dialog_caption)).setText(R.string.settings_pick_sound);
                    
                    ListView modeList = (ListView) dlg.findViewById(R.id.dialog_content_list);
                    modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    int resourceID = R.layout.tablet_simple_list_item_single_choice;
                    ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity, resourceID, android.R.id.text1, items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            if(position == getCount()-1) {
                                v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_bottom_selector));
                            } else {
                                v.setBackgroundResource(mActivity.getThemeAttribute(R.attr.popup_cell_selector));    
                            }
                           return v;
                        }
                    };
                    modeList.setAdapter(modeAdapter);
                    modeList.setCacheColorHint(0);
                    modeList.setItemChecked(soundIndex, true);
                    modeList.setSelection(soundIndex);
                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int item, long arg3) {
                            soundIndex = item;
                            settings.dict.put("notification_sound", item);
                            settings.save();
                        }
                    });

                    LinearLayout llButtons = (LinearLayout) dlg.findViewById(R.id.dialog_buttons);
                    llButtons.setVisibility(View.VISIBLE);
                    ((ImageView) dlg.findViewById(R.id.dialogDividerClear)).setVisibility(View.VISIBLE);
                    Button btSet = (Button) dlg.findViewById(R.id.dialogSet);
                    btSet.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the saved index, which holds the last clicked row, and logs
                            // the chosen sound name as an analytics event.
                            String sound = items[(Integer)settings.getObject("notification_sound")];
                            tvNotificationsSound.setText(sound);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("sound", sound);
                            FlurryAgent.logEvent("settings_notifications_sound", params);
                            dlg.cancel();
                        }
                    });
                    Button btCancel = (Button) dlg.findViewById(R.id.dialogCancel);
                    btCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            soundIndex = curSound;
                            settings.dict.put("notification_sound", curSound);
                            settings.save();
                            dlg.cancel();
                        }
                    });
                    // The dialog's clear button is reused as the play button.
                    Button btPlay = (Button) dlg.findViewById(R.id.dialogClear);
                    btPlay.setText(R.string.settings_play);
                    // CustomListener plays the sound without closing the dialog.
                    btPlay.setOnClickListener(new CustomListener(dlg));

                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mediaPlayer.stop();
                        }
                    });
                    dlg.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.settings_pick_sound);
                    // Set only refreshes the label; the value was already saved when its row was
                    // clicked.
                    builder.setPositiveButton(R.string.settings_set, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                            tvNotificationsSound.setText(items[(Integer)settings.getObject("notification_sound")]);
                               dialog.cancel();
                           }
                       });
                    builder.setNegativeButton(R.string.settings_cancel, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                            soundIndex = curSound;
                            settings.dict.put("notification_sound", curSound);
                            settings.save();
                               dialog.cancel();
                           }
                       });
                    // This empty handler is replaced on the shown dialog below.
                    builder.setNeutralButton(R.string.settings_play, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                           }
                       });
                    builder.setSingleChoiceItems(items, soundIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            soundIndex = item;
                            settings.dict.put("notification_sound", item);
                            settings.save();
                        }
                    });
                    AlertDialog alert = builder.create();

                    alert.setCanceledOnTouchOutside(true);
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mediaPlayer.stop();
                        }
                    });
                    alert.show();
                    // replace the neutral button's handler so that playing does not close the dialog
                    Button theButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                    // AlertDialog.getButton returns the button only after the dialog has been
                    // shown, hence this comes after show().
                    theButton.setOnClickListener(new CustomListener(alert));
                }
            } else {                                            
                saveState();
                setInappFromSettings(savedState, true);
                SettingsMainView.showPurchaseProVersionDialog(mActivity, savedState);
            }
        } 
    };

    /**
     * Advance-time picker. The row index is saved directly as minutes: row 15 stores 15 and the
     * label becomes 15 min, while row 0 stores 0 and shows the none text. Choosing a row closes
     * the dialog.
     */
    private OnClickListener mSwitchNotificationAdvanceListener = new OnClickListener() {
        public void onClick(View v) {
            final Settings settings = Settings.getInstance(mActivity);
            int selection = advanceTime;
            if (MainActivity.is_large_screen) {
                final Dialog dlg = new Dialog(mActivity, R.style.Theme_Dialog_Translucent);
                dlg.setCanceledOnTouchOutside(true);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.tablet_dialog_choice_list);
                ((TextView) dlg.findViewById(R.id.dialog_caption)).setText(R.string.dlg_advance_picker_title);
                
                ListView modeList = (ListView) dlg.findViewById(R.id.dialog_content_list);
                modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                int resourceID = R.layout.tablet_simple_list_item_single_choice;
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(mActivity, resourceID, android.R.id.text1, adv_items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        if(position == getCount()-1) {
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
                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int item, long arg3) {
                        advanceTime = item;
                        settings.dict.put("notification_advance_time", advanceTime);
                        settings.save();
                        tvSettingsNotificationsAdvance.setText(""+adv_items[advanceTime]+(advanceTime == 0 ? "": " min"));
                        dlg.cancel();
                    }
                });
                dlg.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.dlg_advance_picker_title));
                builder.setSingleChoiceItems(adv_items, selection, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        advanceTime = item;
                        settings.dict.put("notification_advance_time", advanceTime);
                        settings.save();
                        tvSettingsNotificationsAdvance.setText(""+adv_items[advanceTime]+(advanceTime == 0 ? "": " min"));
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        }
    };

    /**
     * The switch listeners below each save the new checked state as soon as the switch is clicked.
     */
    OnClickListener mSwitchTaskStartListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("task_start", tbNotificationsTaskStart.isChecked());
            settings.save();
        }
    };

    OnClickListener mSwitchTaskFinishListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("task_finish", tbNotificationsTaskFinish.isChecked());
            settings.save();
        }
    };

    OnClickListener mSwitchNotificationAlertsListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("notification_alert", tbSettingsNotificationsAlarms.isChecked());
            settings.save();
            // Enables or greys the dependent notification options to match the new switch state.
            updateButtonsState();
        }
    };

    private OnClickListener mBtnStatisticsFromListener = new OnClickListener() {
        public void onClick(View v) {
            mActivity.showDialog(0); 
        } 
    };

    private OnClickListener mBtnStatisticsToListener = new OnClickListener() {
        public void onClick(View v) {
            mActivity.showDialog(1);
        }
    };

    private OnClickListener mBtnStatisticsSendListener = new OnClickListener() {
        public void onClick(View v) {
            sendStatistics();
        }
    };

    private OnClickListener mBtnStatisticsPrintListener = new OnClickListener() {
        public void onClick(View v) {
        }
    };

    OnClickListener mSwitchNotesListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("statistics_notes", tbStatisticsNotes.isChecked());
            settings.save();
        }
    };

    OnClickListener mSwitchCsvListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("statistics_csv", tbStatisticsCsv.isChecked());
            settings.save();
        }
    };

    OnClickListener mSwitchPdfListener = new OnClickListener() {
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("statistics_pdf", tbStatisticsPdf.isChecked());
            settings.save();
        }
    };

    /**
     * Switching on opens the set-password dialog with this toggle, and nothing is saved here.
     * Switching off saves false at once.
     */
    OnClickListener mSwitchPasswordListener = new OnClickListener() {
        public void onClick(View v) {
            ToggleButton tbPassword = (ToggleButton) v;
            if (tbPassword.isChecked()) {
                if (MainActivity.is_large_screen) {
                    showTabletSetPasswordDialog(tbPassword);
                } else {    
                    showSetPasswordDialog(tbPassword);
                }
            } else {
                Settings settings = Settings.getInstance(mActivity);
                settings.dict.put("password_enabled", tbPassword.isChecked());
                settings.save();
            }
        }
    };


    /** HELPERS **/
    class CustomListener implements View.OnClickListener {
        /**
         * Play handler shared by both sound pickers. It stops any running preview, then plays the
         * sound whose index is currently saved in Settings rather than one passed in.
         */
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            Settings settings = Settings.getInstance(mActivity);
            // Stopping first keeps previews from overlapping when Play is pressed repeatedly.
            mediaPlayer.stop();
            int curSound = (Integer) settings.getObject("notification_sound");
            // Index 0 is None and plays nothing. Index 1 resolves a system default URI with the
            // fallbacks below. Other indexes play their bundled raw resource.
            if (curSound != 0) {
                if (curSound == 1) {
                    Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                     if (alert == null) {
                         // no notification sound, fall back to the alarm sound
                         alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                         if (alert == null) {
                             // then to the ringtone
                             alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);               
                         }
                     }

                    // A fresh player is built for each play and replaces the field that the
                    // dismiss listeners stop.
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(mActivity, alert);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                    // start() is reached only when preparing succeeded.
                } else {
                    // MediaPlayer.create returns a player already prepared for the raw resource,
                    // so start can follow directly.
                    mediaPlayer = MediaPlayer.create(mActivity, notificationSounds[curSound]);
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Marks the category removed, saves it through the provider and drops it from the list. tag
     * must be the id of a row in categories.
     */
    private void deleteCategory(int tag) {
        Category category = getCategoryById(tag);
        category.isRemoved = true;
        ProviderHelper.saveCategory(mActivity, category);
        categories.remove(category);
        adapter.notifyDataSetChanged();
        ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(dslvCategories);
    }

    /**
     * Opens the phone color dialog, seeded from colValue and titleValue, for a new category
     * (isNewCategory true, categoryID 0) or an existing one. On confirm the category gets the
     * chosen title and color and is saved. Any dismissal reloads the categories panel.
     */
    private void showColorDialog(final int categoryID, final boolean isNewCategory) {
        // Snapshot of the current categories taken when the dialog opens; its size also decides
        // the id given to a new category.
        final HashMap<Integer, Category> hash = getCategoriesMap();

        colorDialog = new ColorDialog(mActivity, colValue, titleValue, categoryID, hash, new ColorDialog.ColorDialogListener() {
            public void onClick(int color, String title) {
                Category category;
                if (isNewCategory) {
                    category = new Category();
                } else {
                    category = getCategoryById(categoryID);
                }
                category.title = title;
                // Drops the alpha byte and formats six uppercase hex digits; for example,
                // 0xFF3366CC becomes #3366CC.
                category.color = String.format("#%06X", 0xFFFFFF & color);
                // A new category gets id 1 when the list was empty when the dialog opened and -1
                // otherwise, and saveCategory receives that id; an existing category keeps its id.
                category.id = isNewCategory ? (hash.size() == 0 ? 1 : -1): categoryID;
                ProviderHelper.saveCategory(mActivity, category);
                }
        });

        colorDialog.setPositiveButton();
        colorDialog.setNegativeButton();
        colorDialog.setCanceledOnTouchOutside(true);

        // Runs after confirm, cancel or an outside touch alike.
        colorDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // setupState ignores a request for the panel already shown, so switching to the
                // main panel first forces the categories panel to rebuild and reload from the
                // provider. The main panel's setup runs as a side effect.
                setupState(STATE_GENERAL_MAIN);
                setupState(STATE_GENERAL_CATEGORIES);
            }
        });
        
        colorDialog.show();
    }

    /**
     * Tablet counterpart of showColorDialog with the same save and reload behaviour. Its dialog is
     * local, so updateLayout does not reach it.
     */
    private void showTabletColorDialog(final int categoryID, final boolean isNewCategory) {
        final HashMap<Integer, Category> hash = getCategoriesMap();

        TabletColorDialog colorDialog = new TabletColorDialog(mActivity, colValue, titleValue, categoryID, hash, new TabletColorDialog.ColorDialogListener() {
            public void onClick(int color, String title) {
                Category category;
                if (isNewCategory) {
                    category = new Category();
                } else {
                    category = getCategoryById(categoryID);
                }
                category.title = title;
                category.color = String.format("#%06X", 0xFFFFFF & color);
                category.id = isNewCategory ? (hash.size() == 0 ? 1 : -1): categoryID;
                ProviderHelper.saveCategory(mActivity, category);
                }
        });

        colorDialog.setCanceledOnTouchOutside(true);

        colorDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setupState(STATE_GENERAL_MAIN);
                setupState(STATE_GENERAL_CATEGORIES);
            }
        });
        
        colorDialog.show();
    }

    /**
     * Mirrors the alerts switch: when it is off, the advance, sound, start and finish controls are
     * disabled and their text greyed; when it is on, they are enabled and black. Needs the views
     * looked up in the large-screen notifications setup.
     */
    private void updateButtonsState() {
        // grey out the notification options while alerts are off
        if (!tbSettingsNotificationsAlarms.isChecked()) {
            btnSettingsNotificationsAdvance.setTextColor(0xFFC0C0C0);
            btnNotificationsSound.setTextColor(0xFFC0C0C0);
            tvSettingsNotificationsTaskStart.setTextColor(0xFFC0C0C0);
            tvSettingsNotificationsTaskFinish.setTextColor(0xFFC0C0C0);
        } else {
            btnSettingsNotificationsAdvance.setTextColor(Color.BLACK);
            btnNotificationsSound.setTextColor(Color.BLACK);
            tvSettingsNotificationsTaskStart.setTextColor(Color.BLACK);
            tvSettingsNotificationsTaskFinish.setTextColor(Color.BLACK);
        }
        btnSettingsNotificationsAdvance.setEnabled(tbSettingsNotificationsAlarms.isChecked());
        btnNotificationsSound.setEnabled(tbSettingsNotificationsAlarms.isChecked());
        tbNotificationsTaskFinish.setEnabled(tbSettingsNotificationsAlarms.isChecked());
        tbNotificationsTaskStart.setEnabled(tbSettingsNotificationsAlarms.isChecked());
    }

    /**
     * Adapter over categories that renders one editable row per category, inflating a new row view
     * on each getView call.
     */
    private class CategoriesAdapter extends ArrayAdapter<Category> {
        public CategoriesAdapter() {
            super(mActivity, R.id.etCategoryName, categories);
        }
        
        /**
         * Count and items come straight from the categories field, so the list follows edits once
         * notifyDataSetChanged is called.
         */
        public int getCount() {
            return categories.size();
        }

        public Category getItem(int position) {
            return categories.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Checked on every row render. Without the upgrade flag, the title cannot take focus
            // and a tap on the title or swatch leads to the purchase dialog.
            final boolean isProVersion = (Settings.getInstance(mActivity).containsKey("UPGRADED_TO_PRO") && ((Boolean) Settings.getInstance(mActivity).getObject("UPGRADED_TO_PRO"))) ? true : false;
            
            Category category = getItem(position);
            View v = inflater.inflate(MainActivity.getLayoutID(R.layout.settings_cat_list_item, R.layout.tablet_settings_cat_list_item), parent, false);
            if (MainActivity.is_large_screen) {
                v.findViewById(R.id.rlCategoriesRelative).setBackgroundResource(mActivity.getThemeAttribute(R.attr.bg_content_middle));
                v.findViewById(R.id.ivCategoryDivider).setVisibility(View.VISIBLE);
            } else {
                if (position == categories.size() - 1) {
                    ((LinearLayout)v.findViewById(R.id.llCategoriesListItem)).setBackgroundResource(R.drawable.bar_cat_bottom);
                } else {
                    ((LinearLayout)v.findViewById(R.id.llCategoriesListItem)).setBackgroundResource(R.drawable.bar_cat_middle);    
                }
            }

            Button btnCategoryColor = (Button) v.findViewById(R.id.btnCategoryColor);
            // category.color must be a string that Color.parseColor accepts, such as #3366CC;
            // otherwise parseColor throws IllegalArgumentException and the row cannot render.
            int color = Color.parseColor(category.color);

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Lowers the brightness by 20 percent for the darker end of the gradient; a value of
            // 0.8 becomes 0.64.
            hsv[2] *= 0.8f;
            int darkColor = Color.HSVToColor(hsv);

            // BOTTOM_TOP puts the first color at the bottom, so the swatch runs from the darker
            // shade at the bottom to the true color at the top.
            GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, color});
            btnCategoryColor.setBackgroundDrawable(grad);
            
            EditTextKeyboardForCategories etCategoryName = (EditTextKeyboardForCategories) v.findViewById(R.id.etCategoryName);
            etCategoryName.setText(category.title);
            // The id is kept as the view tag and read back by the click handlers, so each handler
            // finds its category by id rather than by row position.
            etCategoryName.setTag(category.id);
            etCategoryName.setClickable(isProVersion);
            etCategoryName.setFocusable(isProVersion);
            
            logCategories.add(category);
            
            // The title opens the edit dialog only outside edit mode; rows rendered during edit
            // mode get no title listener.
            if (!bEditing) {
                final boolean z = isProVersion;
                etCategoryName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!z) {                                            
                            saveState();
                            setInappFromSettings(savedState, true);
                            SettingsMainView.showPurchaseProVersionDialog(mActivity, savedState);
                        } else {
                            // The tag is an Integer id; looking it up again returns the current
                            // entry in categories.
                            final Integer tag = (Integer) v.getTag();
                            final Category clickedCategory = getCategoryById(tag);
                            colValue = Color.parseColor(clickedCategory.color);
                            titleValue = clickedCategory.title;
                            if (MainActivity.is_large_screen) {
                                showTabletColorDialog(tag, false);
                            } else {
                                showColorDialog(tag, false);
                            }
                        }
                    }
                });
                
            }

            // Delete and drag controls are visible only in edit mode.
            ImageView ivDrag = (ImageView) v.findViewById(R.id.ivCategoryDrag);
            ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDeleteCategory);

            if (!bEditing) {
                btnDelete.setVisibility(View.GONE);
                ivDrag.setVisibility(View.GONE);
            } else if (bEditing) {
                btnDelete.setVisibility(View.VISIBLE);
                ivDrag.setVisibility(View.VISIBLE);
            }
            
            btnDelete.setTag(category.id);
            btnDelete.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                        final Integer tag = (Integer) v.getTag();
                        // A category with id Integer.MIN_VALUE cannot be deleted; a centred toast
                        // explains this instead.
                        if (tag == Integer.MIN_VALUE) {
                            Toast toast = android.widget.Toast.makeText(mActivity, R.string.delete_calendars_category_msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            if (MainActivity.is_large_screen) {
                                // In either dialog, deletion waits for a yes answer.
                                final TabletAlertDialog dialog = new TabletAlertDialog(mActivity, R.string.settings_categories_delete_message);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setPositiveButton(R.string.dlg_yes_btn);
                                dialog.setNegativeButton(R.string.dlg_no_btn);
                                dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onClick(boolean value) {
                                        //ok pressed
                                        if (value) {
                                            deleteCategory(tag);
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                                dialog.create();
                                dialog.setMessage(mActivity.getString(R.string.settings_categories_delete_message));
                                dialog.setPositiveButton(mActivity.getString(R.string.dlg_yes_btn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteCategory(tag);
                                    }
                                });
                                dialog.setNegativeButton(mActivity.getString(R.string.dlg_no_btn), null);
                                dialog.show();
                            }
                        }
                }
            });

            // The swatch opens the same edit dialog as the title, but its handler checks bEditing
            // when clicked, so during edit mode a tap by an upgraded user does nothing.
            v.findViewById(R.id.btnCategoryColor).setTag(category.id);
            final boolean z = isProVersion;
            v.findViewById(R.id.btnCategoryColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!z) {                                            
                        saveState();
                        setInappFromSettings(savedState, true);
                        SettingsMainView.showPurchaseProVersionDialog(mActivity, savedState);
                    } else {
                        final Integer tag = (Integer) v.getTag();
                        final Category clickedCategory = getCategoryById(tag);
                        colValue = Color.parseColor(clickedCategory.color);
                        titleValue = clickedCategory.title;
                        if (MainActivity.is_large_screen && !bEditing) {
                            showTabletColorDialog(tag, false);
                        } else if (!bEditing){
                            showColorDialog(tag, false);
                        }
                    }
                }
            });

            return v;
        }
    }

    /**
     * Moves the dragged category within categories; positions are saved only when edit mode ends.
     * For example, drop(0, 2) on [A, B, C] removes A to give [B, C], then inserts at 2 to give [B,
     * C, A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Category item = categories.get(from);
            categories.remove(item);
            categories.add(to, item);
            adapter.notifyDataSetChanged();
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The item is marked removed and saved at once; the order of the rest is saved when
            // edit mode ends.
            Category category = categories.get(which);
            category.isRemoved = true;
            ProviderHelper.saveCategory(mActivity, category);
            categories.remove(category);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Public counterpart of entering edit mode from the top-panel button, without changing the
     * button icon.
     */
    public void startCategoriesEditing() {
        bEditing = true;
        adapter.notifyDataSetChanged();
        ListViewInScrollViewUtility.setListViewHeightBasedOnChildren(dslvCategories);
    }

    /**
     * Public counterpart of leaving edit mode. It saves each category with its list index as
     * position, then clears the list and reloads the active categories from the provider.
     */
    public void endCategoriesEditing() {
        bEditing = false;
        for (Category category: categories) {
            category.position = adapter.getPosition(category);
            ProviderHelper.saveCategory(mActivity, category);
        }
        categories.clear();
        swapCategories(ProviderHelper.getCursorForActiveCategories(mActivity));
    }

    /**
     * Rescales the phone color dialog's picker to 18 percent of screen height, using integer
     * division; 1280 px gives 1280*18/100 = 230 px. It does nothing if no phone dialog has been
     * opened.
     */
    public void updateLayout() {
        if (colorDialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            Display display = wm.getDefaultDisplay();
            int screen_height = display.getHeight();
            int picker_size = (screen_height*18)/100;
            colorDialog.scaleColorPickerView(picker_size);
        }
    }

    public int getCurrentState() {
        return mState;
    }

    /**
     * Hides the panel being left. Before the first panel is shown, mState is -1 and there is
     * nothing to hide.
     */
    private void disposePreviousState(int newState) {
        if (mState < 0) {
            return;
        }

        LinearLayout ll = llMain[mState];
        ll.setVisibility(View.GONE);
    }

    /**
     * The dialog receives this view and the toggle it was opened from.
     */
    private void showSetPasswordDialog(ToggleButton btn) {
        SetPasswordDialog dlg = new SetPasswordDialog(this, btn);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show(); 
    }

    private void showTabletSetPasswordDialog(ToggleButton btn) {
        TabletSetPasswordDialog dlg = new TabletSetPasswordDialog(this, btn);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show(); 
    }

    /**
     * Shows the stored duration as zero-padded hours and minutes of the stored instant, for
     * example 01:45. Without a stored value it shows 00:30, matching the picker default.
     */
    private void updateAverageTaskDuration() {
        Settings settings = Settings.getInstance(mActivity);
        if (settings.containsKey("average_task_duration")) {
            averageTaskDuration = (Long) settings.getObject("average_task_duration");
            calendar.setTimeInMillis(averageTaskDuration);
            String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.format("%02d", calendar.get(Calendar.MINUTE));
            tvGeneralTaskDuration.setText(hour+":"+minute);
        } else {
            tvGeneralTaskDuration.setText("00:30");
        }
    }

    /**
     * Sets the hour and minute read from the activity onto calendar, stores the calendar's full
     * millisecond value and refreshes the label. The date and seconds come from calendar's
     * creation or its last stored value, but only hour and minute are read back.
     */
    @Override
    public void updateTime() {
        int[] time = mActivity.getTime();
        int h = time[0];
        int m = time[1];
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        Settings settings = Settings.getInstance(mActivity);
        settings.dict.put("average_task_duration", calendar.getTimeInMillis());
        settings.save();
        updateAverageTaskDuration();
    }

    /**
     * Stores the chosen day as local midnight in fromDate or toDate and shows it as month name,
     * day, comma and year, with a trailing space. getDate supplies year, zero-based month and day,
     * and the month indexes months directly, so month 0 shows months[0].
     */
    @Override
    public void updateDate(boolean bFrom) {
        int[] date = mActivity.getDate();
        if (bFrom) {
            tvStatisticsFrom.setText(""+months[date[1]]+" "+date[2]+", "+date[0]+" ");    
            GregorianCalendar calendar = new GregorianCalendar(date[0], date[1], date[2]);    
            fromDate = calendar.getTime();
        } else {
            tvStatisticsTo.setText(""+months[date[1]]+" "+date[2]+", "+date[0]+" ");    
            GregorianCalendar calendar = new GregorianCalendar(date[0], date[1], date[2]);    
            toDate = calendar.getTime();
        }
    }

    /**
     * Starts an export when both days are set and from is not after to; the same day for both is
     * allowed. Otherwise it shows the incorrect-dates dialog. The three options default to CSV
     * off, PDF on and notes off when missing, and are logged as an analytics event before the
     * background task starts.
     */
    public void sendStatistics() {
        if (fromDate != null && toDate != null && fromDate.getTime() <= toDate.getTime()) {
            Settings settings = Settings.getInstance(mActivity);
            boolean bCSV = (Boolean) settings.getObject("statistics_csv", false);
            boolean bPDF = (Boolean) settings.getObject("statistics_pdf", true);
            boolean bNotes = (Boolean) settings.getObject("statistics_notes", false);
            Map<String,String> params = new HashMap<String, String>();
            params.put("csv", String.valueOf(bCSV));
            params.put("pdf", String.valueOf(bPDF));
            params.put("notes", String.valueOf(bNotes));
            FlurryAgent.logEvent("stat_send", params);
            sendEmailTask();
        } else {
            showExportProblemDialog(R.string.settings_statistics_incorrect_dates);
        }
    }

    /**
     * Shows msgId in a dialog with a single OK button, using the tablet dialog or a phone
     * AlertDialog; OK only closes it.
     */
    private void showExportProblemDialog(int msgId) {
        if (MainActivity.is_large_screen) {
            TabletAlertDialog dialog = new TabletAlertDialog(mActivity, msgId);
            dialog.setPositiveButton(R.string.dlg_ok_btn);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setDialogResult(new TabletAlertDialog.AlertDialogListener() {
                @Override
                public void onClick(boolean value) {
                }
            });
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            dialog.setMessage(mActivity.getString(msgId));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setButton(mActivity.getString(R.string.dlg_ok_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            return;
        }
    }

    /**
     * Back is ignored while the global progress bar is visible, as during an export. From the
     * statistics panel Back closes the activity; from the other panels it returns to the previous
     * view.
     */
    @Override
    public void handleBackBtn() {
        if (mActivity.isGlobalProgressVisible()) {
            return;
        }
        if (mState == STATE_GENERAL_STATISTICS) {
            mActivity.finish();
        } else {
            showPreviousView();
        }
    }

    @Override
    public void onGone() {
        // On large screens, clears the activity's top layout when this view is hidden.
        if (MainActivity.is_large_screen) {
            mActivity.getLayoutTop().removeAllViews();
        }
    }

    /**
     * Export pipeline. It shows the progress bar, builds the reports off the UI thread in
     * sendEmailPart1, then on the UI thread hides the bar and passes the plain report and the CSV
     * to sendEmailPart2. An IOException leaves the plain report null, which attachFile turns into
     * no attachment.
     */
    private void sendEmailTask() {
        new AsyncTask<Void,Void,String>() {

                @Override
                protected void onPreExecute() {
                    mActivity.showGlobalProgressBar();
                }

                @Override
                protected String doInBackground(Void... paramss) {
                    String ret = null;
                    try {
                        ret = sendEmailPart1();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return ret;
                }

                @Override
                protected void onPostExecute(String result) {
                    mActivity.hideGlobalProgressBar();
                    sendEmailPart2(result, csvStat);
                    // Cleared so a later export with CSV turned off does not resend this one.
                    csvStat = null;
                };
                
            }
            .execute((Void[]) null);
    }

    /**
     * Splits input into consecutive pieces of at most maxLength characters, using ceiling division
     * for the count; length 25 with maxLength 10 gives pieces of 10, 10 and 5. Empty input gives
     * an empty array. maxLength must be positive, because 0 makes the division fail.
     */
    String[] splitData(String input, int maxLength) {
        final int parts = (input.length() + maxLength - 1) / maxLength;

        final String[] result = new String[parts];

        for (int i = 0; i < parts; i++) {
            final int from = i * maxLength;
            final int to = Math.min(input.length(), from + maxLength);

            result[i] = input.substring(from, to);
        }

        return result;
    }

    /**
     * Runs on the background thread. It turns the chosen days into a half-open range from midnight
     * of fromDate to midnight after toDate, builds the PDF and CSV reports only when their options
     * are on, and returns the plain report. It writes fromDate, pdfStat and csvStat, which the UI
     * step reads afterwards.
     */
    private String sendEmailPart1() throws IOException {
        // Date.getYear counts from 1900, hence the offset; getMonth is zero-based, like
        // GregorianCalendar's month field.
        int year = fromDate.getYear()+1900;
        int month = fromDate.getMonth();
        int day = fromDate.getDate();
        GregorianCalendar gcal = new GregorianCalendar(year, month, day);
        // The constructor already zeroes the time fields; these sets keep hour, minute and second
        // at 0 when the end day is set on the same calendar.
        gcal.set(Calendar.HOUR_OF_DAY, 0);
        gcal.set(Calendar.MINUTE, 0);
        gcal.set(Calendar.SECOND, 0);
        // The start is normalised in place; the moved end is kept in a local so the stored end
        // date stays as picked.
        fromDate = gcal.getTime();
        gcal.set(Calendar.YEAR, toDate.getYear() + 1900);
        gcal.set(Calendar.MONTH, toDate.getMonth());
        gcal.set(Calendar.DATE, toDate.getDate());
        // move the end to the start of the next day
        gcal.add(Calendar.DATE, 1);
        // Choosing day N as the end gives day N+1 at 00:00, so all of day N is covered; the last
        // day of a month rolls over to the first of the next.
        Date endDate = gcal.getTime();

        StatisticsHelper helper = new StatisticsHelper(getActivity());

        Settings settings = Settings.getInstance(getActivity());
        boolean bPDF = (Boolean) settings.getObject("statistics_pdf", true);
        boolean bCSV = (Boolean) settings.getObject("statistics_csv", false);        

        // Reset so a PDF from an earlier export is not sent when the PDF option is now off.
        pdfStat = null;
        if (bPDF) {
            pdfStat = helper.pdfStatistic(fromDate, endDate);
        }
        if (bCSV) {
            csvStat = helper.csvStatistic(fromDate, endDate);
        }

        return helper.plainStatistic(fromDate, endDate);
    }

    /**
     * Builds a send intent with the localized subject and attaches whichever of the HTML, CSV and
     * PDF files could be written; if none could, it shows the check dialog instead. One file goes
     * as EXTRA_STREAM on ACTION_SEND; several switch the action to ACTION_SEND_MULTIPLE with a
     * list of URIs.
     */
    private void sendEmailPart2(String plainStat, String csvStat) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.settings_statistics_email_subject));

            Uri plain = attachFile(plainStat, "Statistics.html");
            Uri csv = null;
            // CSV text of 10 characters or fewer is not attached.
            if (csvStat == null || csvStat.length() <= 10) {
            } else {
                csv = attachFile(csvStat, "Statistics.csv");
            }
            Uri pdf = null;
            if (pdfStat != null) {
                File root = Environment.getExternalStorageDirectory();
                // The PDF is drawn straight into the same .Planner folder that attachFile uses,
                // and is skipped when external storage cannot be written.
                if (root.canWrite()){
                    File dir = new File(root.getAbsolutePath() + "/.Planner");
                    dir.mkdirs();
                    
                    pdfStat.draw(root.getAbsolutePath() + "/.Planner/Statistics.pdf");

                    File file = new File(dir, "Statistics.pdf");
                    pdf = Uri.fromFile(file);
                }
            }
            ArrayList<Uri> uries = new ArrayList<Uri>();
            if (plain != null) {
                uries.add(plain);
            }
            if (csv != null) {
                uries.add(csv);
            }
            if (pdf != null) {
                uries.add(pdf);
            }
            if (uries.size() == 0) {
                showExportProblemDialog(R.string.dlg_check_msg);    
            } else {
                if (uries.size() > 1) {
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uries);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uries.get(0));
                }
                // The chooser lets the user pick the app that sends the intent.
                mActivity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            }
    }

    /**
     * Writes content to a file of the given name in the .Planner folder on external storage,
     * creating the folder when needed, and returns the file URI. Returns null for null content,
     * for content of 3 characters or fewer, and when storage cannot be written.
     */
    private Uri attachFile(String content, String fileName) {
        if (content == null || content.length() <= 3) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()){
            File dir = new File(root.getAbsolutePath() + "/.Planner");

            dir.mkdirs();
            File file;
            file = new File(dir, fileName);
            FileOutputStream out;
            out = null;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // getBytes encodes with the platform default charset.
                out.write(content.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = new File(dir, fileName);
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }
    
}
