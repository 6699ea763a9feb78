/*
 * Checks the layouts and themes the code depends on without running that code. One test gathers,
 * for each layout named in LOOKUPS, the lookups from every line that names it. It then inflates
 * the layout, or applies it as RemoteViews, walks each id path with findViewById, and checks the
 * found view, or its parent, against a class that load finds by simple name in PACKAGES. Layouts
 * that need a class load can't find are printed as skipped instead of failing the test. The other
 * test resolves every attribute in R.attr outside the calendar_ prefix, in both themes, and loads
 * the drawable each one points at. The static helpers share only the two constant arrays.
 */
package com.jalreza.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalreza.android.schedulelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources the app's code reads: every layout it inflates holds each view it looks up, of the
 * class it casts to, and both activity themes give every drawable attribute a drawable.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * "layouts: lookups" as the code does them: id:Class, parent/id:Class (looked up inside parent),
     * id^Class (the class of the parent the code casts the layout params for), =remote (a RemoteViews
     * layout), =text1 (an ArrayAdapter row: a TextView android.R.id.text1). Lines add up per layout.
     */
    private static final String[] LOOKUPS = {
            "tablet_top_panel_all: topPanelIconLeft1:ImageView topPanelIconLeft2:ImageView "
                + "topPanelIconLeft3:ImageView topPanelLabel:TextView topPanelEditField:EditTextWithClearButton "
                + "topPanelIconRight:ImageView topPanelIconRight2:ImageView topPanelIconRight3:ImageView",
            "content_calendar tablet_content_calendar: llCalendarAnimContent:LinearLayout "
                + "llCalenderMonth/monthYearTxt:TextView llCalenderMonth/calendar:CalendarWidget "
                + "llCalenderMonth/prevBtn:View llCalenderMonth/nextBtn:View listViewCalendar:ListView "
                + "scrollCalendar:ScrollView",
            "content_calendar: llCalenderMonth/calendar_btn_save:View",
            "bottom_panel_calendar tablet_bottom_panel_calendar: botPanelIconCut:View botPanelIconCopy:View "
                + "botPanelIconPaste:View botPanelIconRemove:View",
            "calendar_dialog tablet_calendar_dialog: cwCalDialogCalendar:CalendarWidget llCalendarDialog:View "
                + "llCalendarDialogPrevBtn:View llCalendarDialogNextBtn:View tvCalendarDialogMonthYear:TextView",
            "tablet_calendar_dialog: llCalendarDialog^FrameLayout",
            "calendar_list_item tablet_calendar_list_item: rlSyncCalendarsListItem:RelativeLayout "
                + "tvSyncCalendarsListItem:TextView cbSyncCalendarsListItem:CheckBox",
            "calendar_widget_layout: =remote flCalendarWidget:FrameLayout ivCalWidgetHeader:ImageView "
                + "ivCalWidgetCalendar:ImageView ibCalendarWidgetNew:View tvCalendarWidgetDate:TextView",
            "calendars_popup_list_item tablet_calendars_popup_list_item: llCalendarsListItem:LinearLayout "
                + "etCalendarName:TextView cbCalendarsListItem:CheckBox",
            "categories_list_item tablet_categories_list_item: btnCategoryColor:Button etCategoryName:TextView "
                + "cbCategoriesListItem:CheckBox",
            "charts tablet_charts: linearLayoutAnimContent:LinearLayout tvChartsTopDate:TextView "
                + "chartsLayout:LinearLayout lvEvents:ListView listBarDiagram:ListView "
                + "chartsRelativeLayout:RelativeLayout llBarChartsSubstrate:LinearLayout",
            "tablet_charts: llChartsNoData:LinearLayout llChartsContent:LinearLayout "
                + "chartsLayoutPlanned:LinearLayout chartsLayoutActual:LinearLayout tvPlannedTotalTime:TextView "
                + "tvActualTotalTime:TextView llTabLayoutPlannedChart:View llTabLayoutActualChart:View",
            "charts_category_list tablet_charts_category_list: lvCategoryList:ListView",
            "charts_list_item: btnChartsCategoryColor:Button tvChartsCategoryName:TextView "
                + "tvChartsCategoryPercent:TextView",
            "charts_list_item_tab tablet_charts_list_item_tab: colorTabChartCell:Button "
                + "tvChartsCategoryNameTab:TextView tvChartsCategoryDifference:TextView "
                + "tvChartsCategoryPlanned:TextView tvChartsCategoryActual:TextView chartDifferenceImg:ImageView",
            "color_dialog: colorpicker:ColorPickerView etDialogCategoryTitle:EditText",
            "tablet_dialog_color: colorpicker:ColorPickerView etDialogCategoryTitle:EditText dialogSet:View "
                + "dialogCancel:View",
            "content_settings_general tablet_content_settings_general: llSettingsGeneral:LinearLayout "
                + "llSettingsGeneralCategories:LinearLayout llSettingsGeneralNotifications:LinearLayout "
                + "llSettingsGeneralStatistics:LinearLayout llSettingsGeneralPassword:LinearLayout "
                + "btnSettingsGeneralLanguage:Button btnSettingsGeneralWeekStart:Button "
                + "btnSettingsGeneralTaskDuration:Button tvSettingsGeneralLanguage:TextView "
                + "tvSettingsGeneralWeekStart:TextView tvSettingsGeneralTaskDuration:TextView btnAddNewCategory:Button "
                + "btnNewCategoryIcon:ImageButton dslvSettingsCategories:DragSortListView "
                + "btnSettingsNotificationsSound:Button btnSettingsNotificationsAdvance:Button "
                + "tvSettingsNotificationsSound:TextView tvSettingsNotificationsAdvance:TextView "
                + "tbSettingsNotificationsTaskStart:ToggleButton tbSettingsNotificationsTaskFinish:ToggleButton "
                + "btnSettingsStatisticsFrom:Button btnSettingsStatisticsTo:Button tvSettingsStatisticsFrom:TextView "
                + "tvSettingsStatisticsTo:TextView tbSettingsStatisticsPdf:ToggleButton "
                + "tbSettingsStatisticsNotes:ToggleButton tbSettingsStatisticsCsv:ToggleButton "
                + "tbSettingsPassword:ToggleButton",
            "tablet_content_settings_general: tbSettingsNotificationsAlarms:ToggleButton "
                + "tvSettingsNotificationsTaskStart:TextView tvSettingsNotificationsTaskFinish:TextView",
            "settings_cat_list_item tablet_settings_cat_list_item: btnCategoryColor:Button "
                + "etCategoryName:EditTextKeyboardForCategories ivCategoryDrag:ImageView btnDeleteCategory:ImageButton",
            "settings_cat_list_item: llCategoriesListItem:LinearLayout",
            "tablet_settings_cat_list_item: rlCategoriesRelative:View ivCategoryDivider:View",
            "content_settings_inapp tablet_content_settings_inapp: btnRestorePurchases:View "
                + "btnInappProUpgrade:View btnInappCloudSync:View btnInappAdFree:View",
            "content_settings_info: btnSettingsInfoHelp:Button btnSettingsInfoFeedback:Button",
            "tablet_content_settings_info: btnTabSettingsInfoHelp:Button btnTabSettingsInfoFeedback:Button",
            "content_settings_main tablet_content_settings_main: rlSettingsMainProVersion:RelativeLayout "
                + "ivSettingsMainProVersionDivider:ImageView tvTabSettingsMainReview:TextView",
            "content_settings_main: tvSettingsMainVersion:TextView btnSettingsMainProVersion:Button "
                + "btnSettingsMainGeneral:Button btnSettingsMainCategories:Button btnSettingsMainNotifications:Button "
                + "btnSettingsMainPassword:Button btnSettingsMainSync:Button btnSettingsMainBackup:Button "
                + "btnSettingsMainInfo:Button",
            "tablet_content_settings_main: tvTabSettingsMainVersion:TextView btnTabSettingsMainProVersion:Button "
                + "btnTabSettingsMainGeneral:Button btnTabSettingsMainCategories:Button "
                + "btnTabSettingsMainNotifications:Button btnTabSettingsMainPassword:Button "
                + "btnTabSettingsMainSync:Button btnTabSettingsMainBackup:Button btnTabSettingsMainInfo:Button",
            "content_settings_services tablet_content_settings_services: "
                + "llSettingsServicesMain/llSettingsServicesCloudSyncDetails:LinearLayout "
                + "llSettingsServicesMain/llSettingsServicesGoogle:LinearLayout "
                + "llSettingsServicesMain/tbSettingsServicesCloudSync:ToggleButton "
                + "llSettingsServicesMain/tbSettingsServicesGoogle:ToggleButton "
                + "llSettingsServicesMain/tvSettingsServicesCloudSyncAccount:TextView "
                + "llSettingsServicesMain/tvSettingsSyncAccount:TextView "
                + "llSettingsServicesMain/tvSettingsSyncCalendar:TextView "
                + "llSettingsServicesMain/tvSettingsSyncRange:TextView "
                + "llSettingsServicesMain/btnSettingsServicesCloudSyncForce:Button "
                + "llSettingsServicesMain/btnSettingsSyncAccount:View "
                + "llSettingsServicesMain/btnSettingsSyncCalendar:View llSettingsServicesMain/btnSettingsSyncRange:View "
                + "llSettingsServicesSyncCal/listViewCategory:ListView "
                + "llSettingsServicesSyncCal/tvSettingsSyncPrimaryCal:TextView "
                + "llSettingsServicesCloudSync/btnSettingsCloudSyncTopBarCancel:Button "
                + "llSettingsServicesCloudSync/btnSettingsCloudSyncTopBarTitle:Button "
                + "llSettingsServicesCloudSync/btnSettingsCloudSyncRed:Button "
                + "llSettingsServicesCloudSync/btnSettingsCloudSyncBottom:Button "
                + "llSettingsServicesCloudSync/etSettingsCloudSyncEmail:EditText "
                + "llSettingsServicesCloudSync/etSettingsCloudSyncPassword:EditText "
                + "llSettingsServicesCloudSync/tvSettingsCloudSyncGrey:TextView "
                + "llSettingsServicesCloudSync/llSettingsCloudSyncPassword:LinearLayout "
                + "llSettingsServicesCloudSync/vSettingsCloudSyncDivider:View "
                + "llSettingsServicesCloudSync/tvSettingsCloudSyncRecoveryMsg:TextView "
                + "llSettingsServicesDropbox/icssSettingsBackupService:Spinner "
                + "llSettingsServicesDropbox/tvSettingsDBAccount:TextView "
                + "llSettingsServicesDropbox/tvSettingsBackupLastDate:TextView "
                + "llSettingsServicesDropbox/tvSettingsBackupAuto:TextView "
                + "llSettingsServicesDropbox/btnSettingsServicesBackup:View "
                + "llSettingsServicesDropbox/btnSettingsServicesRestore:View "
                + "llSettingsServicesDropbox/btnSettingsBackupAuto:View "
                + "llSettingsServicesDropbox/tbSettingsBackupWifi:ToggleButton",
            "backup_spinner_item: =text1",
            "content_tasks_notes tablet_content_tasks_notes: taskNotesTvSave:View taskNotesEdt:EditText "
                + "taskNotesTvGlobalCaption:View",
            "content_tasks_repeat tablet_content_tasks_repeat: llRepeatConfigure:LinearLayout "
                + "llRepeatMonthlyType:LinearLayout llTasksRepeatCalendar:LinearLayout btnSettingsStatisticsFrom:Button "
                + "btnSettingsStatisticsTo:Button tvSettingsStatisticsFrom:TextView tvSettingsStatisticsTo:TextView "
                + "btnRepeatInterval:Button btnRepeatMonthlyType:Button tvRepeatInterval:TextView "
                + "tvRepeatMonthlyType:TextView tvRepeatSummary:TextView rgRepeatTypeDlg:RadioGroup "
                + "rgRepeatTypeDlg/rbRepeatOnce:RadioButton rgRepeatTypeDlg/rbRepeatDaily:RadioButton "
                + "rgRepeatTypeDlg/rbRepeatWeekly:RadioButton rgRepeatTypeDlg/rbRepeatMonthly:RadioButton "
                + "rgRepeatTypeDlg/rbRepeatYearly:RadioButton blockDays:LinearLayout blockDaysMonday:LinearLayout "
                + "blockDays/cbDaysOfWeekSunday:CustomFontCheckBox blockDays/cbDaysOfWeekMonday:CustomFontCheckBox "
                + "blockDays/cbDaysOfWeekTuesday:CustomFontCheckBox blockDays/cbDaysOfWeekWednesday:CustomFontCheckBox "
                + "blockDays/cbDaysOfWeekThursday:CustomFontCheckBox blockDays/cbDaysOfWeekFriday:CustomFontCheckBox "
                + "blockDays/cbDaysOfWeekSaturday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekSunday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekMonday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekTuesday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekWednesday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekThursday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekFriday:CustomFontCheckBox "
                + "blockDaysMonday/cbDaysOfWeekSaturday:CustomFontCheckBox cwTasksRepeatCalendar:CalendarWidget "
                + "llTasksRepeatPrevBtn:View llTasksRepeatNextBtn:View tvTasksRepeatMonthYear:TextView",
            "date_range_dialog tablet_date_range_dialog: tvDateRangeDialogFrom:Button tvDateRangeDialogTo:Button "
                + "tvDateRangeDialogFromLabel:Button tvDateRangeDialogToLabel:Button llDateRangeDialogFrom:LinearLayout "
                + "llDateRangeDialogTo:LinearLayout dpDateRangePicker:DatePicker",
            "tablet_date_range_dialog: btnDateRangeCancel:Button btnDateRangeSet:Button",
            "dialog_choice_list: dialog_categories_list:ListView",
            "tablet_dialog_choice_list: dialog_caption:TextView dialog_content_list:ListView "
                + "dialog_buttons:LinearLayout dialogDividerClear:ImageView dialogSet:Button dialogCancel:Button "
                + "dialogClear:Button",
            "tablet_simple_list_item_single_choice: =text1",
            "dialog_cloud_sync_login: etDialogCloudSyncLoginEmail:EditText "
                + "etDialogCloudSyncLoginPassword:EditText btnDlgCloudSyncLoginOk:View btnDlgCloudSyncLoginCancel:View",
            "dialog_cloud_sync_register: etDialogCloudSyncEmail:EditText etDialogCloudSyncPassword:EditText "
                + "etDialogCloudSyncConfirm:EditText btnDlgCloudSyncOk:View btnDlgCloudSyncCancel:View",
            "dialog_set_password tablet_dialog_set_password: etDialogPassword:EditText "
                + "etDialogPasswordConfirm:EditText btnDlgPasswordSet:View btnDlgPasswordCancel:View",
            "dialog_type_password tablet_dialog_type_password: etDialogPassword:EditText "
                + "ibTabletPasswordDone:View",
            "tablet_dialog_alert: tvTabletAlertTitle:TextView tvTabletAlertMessage:TextView "
                + "btnTabletAlertOk:Button btnTabletAlertCancel:Button ivDivider:View",
            "tablet_dialog_calendar_appearance: tvcalendarAppearanceList:TextView "
                + "tvcalendarAppearanceMonth:TextView dialogSet:TextView dialogCancel:TextView",
            "tablet_dialog_charts_appearance tablet_time_filter_dialog: btnTimeFilterSet:Button "
                + "btnTimeFilterCancel:Button rgTimeFilterDlg:RadioGroup rgTimeFilterDlg/rbTimeFilterToday:RadioButton "
                + "rgTimeFilterDlg/rbTimeFilterWeek:RadioButton rgTimeFilterDlg/rbTimeFilterMonth:RadioButton "
                + "rgTimeFilterDlg/rbTimeFilterCustom:RadioButton",
            "tablet_dialog_charts_appearance: tbChartsIsPie:ToggleButton",
            "tablet_dialog_time_picker: timePickerFrom:TimePicker datePicker:DatePicker dialogClear:View "
                + "dialogSet:View dialogCancel:View",
            "feedback_form tablet_feedback_form: btnFeedbackClose:Button btnFeedbackIdea:Button "
                + "btnFeedbackProblem:Button btnFeedbackQuestion:Button btnFeedbackPraise:Button btnFeedbackSend:Button "
                + "etFeedbackEmail:EditText etFeedbackMessage:EditText tbFeedbackNewsletter:ToggleButton",
            "help_dialog tablet_help_dialog:",
            "tablet_chart_bar_collapsed tablet_chart_bar_expanded: tvChartName:TextView tabPlanned:View "
                + "tabActual:View tabPlanned/tvPercents:TextView tabPlanned/bar:ChartsProgressBar "
                + "tabActual/tvPercents:TextView tabActual/bar:ChartsProgressBar tvPercents^FrameLayout",
            "task_item tablet_task_item: checkBoxLayout:LinearLayout checkBox1:CheckBox tvCalendarName:TextView "
                + "tvEventName:TextView imgSync:ImageView imgAlarm:ImageView imgNote:ImageView",
            "task_item: tvNum:TextView tvDuration:TextView tvFrom:TextView tvTo:TextView imgTriangle:ImageView",
            "tablet_task_item: tvNum:ImageView llTasksCellPlanned:View llTasksCellActual:View "
                + "llTasksCellPlannedPlaceholder:View llTasksCellActualPlaceholder:View "
                + "llTasksCellPlanned/tvDuration:TextView llTasksCellPlanned/tvFrom:TextView "
                + "llTasksCellPlanned/tvTo:TextView llTasksCellActual/tvDuration:TextView "
                + "llTasksCellActual/tvFrom:TextView llTasksCellActual/tvTo:TextView",
            "widget_layout: =remote ibTaskWidgetNew:View tvWidgetRefresh:View llTaskWidgetFirst:View "
                + "llTaskWidgetSecond:View llTaskWidgetThird:View tvTaskWidgetDate:TextView "
                + "tvTaskWidgetFirstName:TextView tvTaskWidgetFirstCategory:TextView tvTaskWidgetFirstFrom:TextView "
                + "tvTaskWidgetFirstTo:TextView tvTaskWidgetSecondName:TextView tvTaskWidgetSecondCategory:TextView "
                + "tvTaskWidgetSecondFrom:TextView tvTaskWidgetSecondTo:TextView tvTaskWidgetThirdName:TextView "
                + "tvTaskWidgetThirdCategory:TextView tvTaskWidgetThirdFrom:TextView tvTaskWidgetThirdTo:TextView "
                + "tvTaskWidgetFirstColor:View tvTaskWidgetSecondColor:View tvTaskWidgetThirdColor:View",
    };

    /**
     * Searched in this order, and the first package holding the name wins. For example, "TextView"
     * resolves to android.widget.TextView, while "View" misses android.widget and resolves to
     * android.view.View. A simple name present in two packages therefore always resolves to the
     * earlier one.
     */
    private static final String[] PACKAGES = {"android.widget.", "android.view.",
            "com.jalreza.android.schedule.helpers.", "com.jalreza.android.schedule.views.calendar.",
            "com.jalreza.android.schedule.charts."};

    /**
     * Inflates every layout LOOKUPS names and checks each listed lookup against it. It fails on a
     * missing id, on a view of the wrong class, or when no layout at all could be checked.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        // Inflating under Theme1 lets attributes that the layouts reference through the theme
        // resolve. Without a theme those references could not be resolved.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme1);
        List<String> skipped = new ArrayList<String>();
        int checked = 0;
        // layoutNames yields each layout once, so the lookups below are gathered and checked once
        // per layout even when several lines name it.
        for (String layout : layoutNames()) {
            List<String> lookups = new ArrayList<String>();
            for (String line : LOOKUPS) {
                // Only the first colon splits the line. The "id:Class" items in the body keep
                // their own colons.
                String[] headBody = line.split(":", 2);
                // Padding both sides with spaces matches whole names only. For layout "task_item",
                // the line "tablet_task_item: ..." would match a plain contains, but "
                // tablet_task_item " does not contain " task_item ".
                if ((" " + headBody[0] + " ").contains(" " + layout + " ")) {
                    for (String item : headBody[1].trim().split(" +")) {
                        // An empty body such as the one for help_dialog trims to "", which splits
                        // into one empty item. The check drops it, so those layouts get no lookups
                        // and are only inflated.
                        if (!item.isEmpty()) lookups.add(item);
                    }
                }
            }
            // Any lookup naming a class that load can't find skips the whole layout, not just that
            // lookup. The layout is recorded for the printout.
            if (missingClass(lookups)) {
                skipped.add(layout);
                continue;
            }
            // The layout's id is read by reflection from its name. A name that R.layout lacks
            // throws NoSuchFieldException, which the method passes on, failing the test.
            int layoutId = R.layout.class.getField(layout).getInt(null);
            // The parent gives inflate the layout params of a real container. With attachToRoot
            // false, inflate returns the layout's own top view rather than the parent, which the
            // =text1 check depends on.
            FrameLayout parent = new FrameLayout(context);
            // Layouts marked =remote are built with RemoteViews.apply, the way an app widget host
            // inflates them, rather than with a plain inflater.
            View root = lookups.contains("=remote")
                    ? new RemoteViews(context.getPackageName(), layoutId).apply(context, parent)
                    : LayoutInflater.from(context).inflate(layoutId, parent, false);
            for (String item : lookups) {
                // The row itself must be the TextView with id android.R.id.text1, since an
                // ArrayAdapter with a layout and no field id uses the whole row as that text view.
                if (item.equals("=text1")) {
                    assertTrue(layout, root instanceof TextView);
                    assertEquals(layout, android.R.id.text1, root.getId());
                    continue;
                }
                // Only =remote is left here. It was already used to choose how to inflate and
                // holds no id to check.
                if (item.startsWith("=")) continue;
                // A ^ marks a check of the parent's class. String.split takes a regular
                // expression, so the ^ is escaped. For example, "llCalendarDialog^FrameLayout"
                // becomes ["llCalendarDialog", "FrameLayout"].
                boolean parentClass = item.contains("^");
                String[] pathClass = item.split(parentClass ? "\\^" : ":");
                View view = root;
                // Each id is looked up inside the view found for the previous one. For example,
                // "blockDays/cbDaysOfWeekSunday" finds blockDays and then the checkbox within it,
                // so the same checkbox id under blockDaysMonday is checked as a separate view.
                for (String id : pathClass[0].split("/")) {
                    view = view.findViewById(R.id.class.getField(id).getInt(null));
                    // The message names the layout and the full path, so a failure shows which
                    // step of a nested lookup found nothing.
                    assertNotNull(layout + ": " + pathClass[0], view);
                }
                // For a ^ item the parent is checked, matching code that casts the view's layout
                // params to the parent container's type.
                Object checkedObject = parentClass ? view.getParent() : view;
                // load cannot return null here, because missingClass has already passed every
                // class in this list. isInstance lets subclasses pass, so a "View" entry accepts
                // any view, and the message reports the class actually found.
                assertTrue(layout + ": " + item + " is " + checkedObject.getClass().getName(),
                        load(pathClass[1]).isInstance(checkedObject));
            }
            checked++;
        }
        // Skipped layouts are printed rather than failed, so a layout whose view classes are not
        // on the classpath stays visible in the output.
        System.out.println("layouts checked: " + checked + ", skipped until their view classes exist: " + skipped);
        // Guards against every layout being skipped, which would otherwise let the test pass
        // without checking anything.
        assertTrue(checked > 0);
    }

    /**
     * For each of the two themes, every attribute in R.attr except the calendar_ ones must
     * resolve, and the drawable it leads to must load.
     */
    @Test
    public void bothThemesGiveEveryDrawableAttributeADrawable() throws Exception {
        for (int theme : new int[] {R.style.Theme1, R.style.Theme2}) {
            Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            for (java.lang.reflect.Field attr : R.attr.class.getFields()) {
                if (attr.getName().startsWith("calendar_")) continue; // colours and sizes, not drawables
                TypedValue value = new TypedValue();
                // With resolveRefs true, resolveAttribute follows references through to the final
                // resource. It returns false when the theme gives the attribute no value, which
                // fails here with the attribute's name.
                assertTrue(attr.getName(), context.getTheme().resolveAttribute(attr.getInt(null), value, true));
                // The drawable is loaded with the same theme, so a drawable that refers to theme
                // attributes itself is resolved against the theme under test.
                assertNotNull(attr.getName(), context.getResources().getDrawable(value.resourceId, context.getTheme()));
            }
        }
    }

    /**
     * Collects the names before each line's colon, in order of first mention and without
     * duplicates. For example, content_calendar heads two lines but is added once, right after
     * tablet_top_panel_all.
     */
    private static List<String> layoutNames() {
        List<String> names = new ArrayList<String>();
        for (String line : LOOKUPS) {
            // Splitting on runs of spaces after trimming keeps the space before the colon, or a
            // doubled space, from producing empty names.
            for (String name : line.split(":", 2)[0].trim().split(" +")) {
                if (!names.contains(name)) names.add(name);
            }
        }
        return names;
    }

    /**
     * Returns true as soon as one lookup's class can't be loaded. Items starting with = carry no
     * class and are passed over.
     */
    private static boolean missingClass(List<String> lookups) {
        for (String item : lookups) {
            // The part after the : or ^ is the class. For example,
            // "llCalenderMonth/calendar:CalendarWidget" gives "CalendarWidget" and
            // "tvPercents^FrameLayout" gives "FrameLayout".
            if (!item.startsWith("=") && load(item.split("[:^]")[1]) == null) return true;
        }
        return false;
    }

    /**
     * Tries each package prefix in turn and returns the first class Class.forName finds, or null
     * when no package holds the name. Class.forName also initializes the class it loads, so its
     * static initializers run during this check.
     */
    private static Class<?> load(String simpleName) {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return null;
    }
}
