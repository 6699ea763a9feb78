/*
 * Drives the tasks screen and the task editor through real clicks on a Robolectric MainActivity,
 * then reads back what was stored through ProviderHelper. The helpers build on each other. click
 * clicks and idles the main looper so posted work runs, and pickTime opens a time dialog from a
 * button and confirms it. createTask and newRepeatingTask chain these into whole editor flows, and
 * tasksOf queries the provider for a single calendar day. setUp gives each test a fresh activity,
 * and tearDown clears the Settings singleton so values set in one test do not carry into the next.
 */
package com.jalreza.android.schedule.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.RepeatType;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.CalendarWidget;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The tasks screen and the task editor, driven from the app's start and checked in the provider. */
@RunWith(RobolectricTestRunner.class)
public class TasksViewTest {

    private MainActivity activity;
    /**
     * JUnit makes a new instance for each test, so this holds the time the test began. Tests that
     * add days or months to it rely on Calendar arithmetic, or on the lenient GregorianCalendar
     * constructor, to cross month and year ends.
     */
    private final Calendar today = new GregorianCalendar();

    @Before
    public void setUp() {
        MainActivityTest.helpSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    /**
     * Idling after the click lets handlers posted by it run before the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each time dialog used here exposes its picker as timePickerFrom, and hours are 0 to 23.
     * Confirming with dialogSet applies the time to the field behind buttonId.
     */
    private void pickTime(int buttonId, int hour, int minute) {
        click(buttonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePickerFrom);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.dialogSet).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Creates a task in the editor, opened from the tasks screen's "+" button. */
    private void createTask(String title, int startHour, int endHour) {
        click(R.id.btnTasksAdd);
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText(title);
        // The start is set to startHour:00 and the end to endHour:30, so createTask("Report", 9,
        // 10) gives 9:00 to 10:30, or 90 minutes.
        pickTime(R.id.btnTaskStart, startHour, 0);
        pickTime(R.id.btnTaskEnd, endHour, 30);
        click(R.id.btnTaskSave);
    }

    /** Opens the repeat screen from the editor, lets its delayed posts run and picks the repeat type. */
    private void openRepeat(int typeButton) {
        click(R.id.btnTaskRepeat);
        // The repeat screen posts delayed work, so a second of looper time is run before checking
        // that it is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getCurrentView() instanceof TaskRepeatTypeView);
        click(typeButton);
    }

    private void saveRepeat() {
        MainActivityTest.clickMenuItem(activity, R.string.menu_save);
        // Saving posts delayed work as well, so a second of looper time runs before checking that
        // the editor is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
    }

    /** A new task in the editor from 9:minute, with the repeat type picked on the repeat screen. */
    private void newRepeatingTask(int minute, int typeButton) {
        click(R.id.btnTasksAdd);
        // Only the start time and the repeat type are set here; the caller saves the task or
        // continues editing.
        pickTime(R.id.btnTaskStart, 9, minute);
        openRepeat(typeButton);
        saveRepeat();
    }

    private ArrayList<Task> tasksOfToday() {
        return tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Queries the half-open range from midnight of the day to midnight of the next. The lenient
     * constructor rolls an overflowing month or day forward, so month 12 means January of the next
     * year.
     */
    private ArrayList<Task> tasksOf(int year, int month, int day) {
        GregorianCalendar from = new GregorianCalendar(year, month, day);
        GregorianCalendar to = (GregorianCalendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        return ProviderHelper.readTasks(activity,
                ProviderHelper.getCursorForEventsWithFullInfo(activity, 0, from.getTimeInMillis(), to.getTimeInMillis()));
    }

    /**
     * Converts the planned start millis into a Calendar in the default time zone so hour and
     * minute can be read.
     */
    private static Calendar startOf(Task task) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(task.event.plannedStartDate);
        return start;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvTasks);
    }

    @Test
    public void theEditorCreatesATaskThatTheDayLists() {
        createTask("Report", 9, 10);

        // Saving returns from the editor to the tasks screen.
        assertTrue(activity.getCurrentView() instanceof TasksView);
        ArrayList<Task> tasks = tasksOfToday();
        assertEquals(1, tasks.size());
        assertEquals("Report", tasks.get(0).event.title);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(tasks.get(0).event.plannedStartDate);
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
        // 90 minutes times 60000 ms per minute, for 9:00 to 10:30.
        assertEquals(90 * 60000L, tasks.get(0).event.plannedEndDate - tasks.get(0).event.plannedStartDate);
        assertEquals(1, list().getAdapter().getCount());
        // Builds the row view directly through the adapter, so no layout pass is needed to read
        // its title.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("Report", ((TextView) row.findViewById(R.id.tvEventName)).getText().toString());
    }

    @Test
    public void theSearchFieldFiltersTheDaysTasks() {
        createTask("Report", 9, 10);
        createTask("Lunch", 12, 13);
        assertEquals(2, list().getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.etTasksSearch)).setText("lun");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Lunch", ((Task) list().getAdapter().getItem(0)).event.title);
    }

    @Test
    public void editingModeRemovesTheTickedTasks() {
        createTask("Report", 9, 10);
        createTask("Lunch", 12, 13);

        click(R.id.btnTasksEdit);
        // Row 1 is Lunch, since rows are in start order and 12:00 comes after 9:00.
        View row = list().getAdapter().getView(1, null, list());
        ((CheckBox) row.findViewById(R.id.checkBox1)).setChecked(true);
        click(R.id.btnTasksRemove);
        // The positive answer confirms removal; both the provider and the list then hold only
        // Report.
        answer(DialogInterface.BUTTON_POSITIVE);

        ArrayList<Task> tasks = tasksOfToday();
        assertEquals(1, tasks.size());
        assertEquals("Report", tasks.get(0).event.title);
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void aTaskIsSortedByTheCriterionChosen() {
        createTask("Report", 9, 10);
        createTask("Lunch", 12, 13);
        // By default Report (9:00) comes first; after sorting by title, Lunch comes first
        // alphabetically.
        assertEquals("Report", ((Task) list().getAdapter().getItem(0)).event.title);

        click(R.id.btnTasksSort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // SORT_BY_TITLE serves as the option's position in the dialog's list.
        dialog.getListView().performItemClick(null, TasksView.SORT_BY_TITLE, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Lunch", ((Task) list().getAdapter().getItem(0)).event.title);
    }

    @Test
    public void aTaskWithoutActualTimesMovesToActual() {
        createTask("Report", 9, 10);
        // A task created in the editor has no actual record until it is moved.
        assertNull(tasksOfToday().get(0).actual);

        // A long click on row 0, confirmed, copies the planned start and end into the actual
        // times, as the asserts below show.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);

        Task task = tasksOfToday().get(0);
        assertNotNull(task.actual);
        assertEquals(task.event.plannedStartDate, task.actual.actualStartDate);
        assertEquals(task.event.plannedEndDate, task.actual.actualEndDate);
        // Header button 1 is handled directly on the current view; the moved task is still the
        // list's single row.
        activity.getCurrentView().handleHeaderBtn(1);
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void aTapOpensTheEditorWhichWarnsOfUnsavedChangesAndDeletes() {
        createTask("Report", 9, 10);
        list().performItemClick(null, 0, 0);
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
        assertEquals("Report", ((EditText) activity.findViewById(R.id.etTaskTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText("Draft");
        // Back with an edited title brings up the unsaved-changes dialog. The negative answer
        // leaves without saving, so the stored title stays Report.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.getCurrentView() instanceof TasksView);
        assertEquals("Report", tasksOfToday().get(0).event.title);

        list().performItemClick(null, 0, 0);
        // Deleting from the editor and confirming returns to the tasks screen with nothing left
        // for the day.
        click(R.id.btnTaskDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getCurrentView() instanceof TasksView);
        assertEquals(0, tasksOfToday().size());
    }

    @Test
    public void anEndBeforeTheStartIsOnTheNextDay() {
        // The end of 1:30 falls before the 22:00 start, so it is placed on the next day, giving (3
        // * 60 + 30) minutes, or 3.5 hours.
        createTask("Night shift", 22, 1);
        Task task = tasksOfToday().get(0);
        assertEquals((3 * 60 + 30) * 60000L, task.event.plannedEndDate - task.event.plannedStartDate);
    }

    @Test
    public void theEditorTakesNotesAndARepeatThatRunsIntoTheNextMonth() {
        click(R.id.btnTasksAdd);
        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText("Walk");
        // The notes screen is a separate view; saving it returns to the editor with the typed
        // title intact.
        click(R.id.btnTaskNotes);
        assertTrue(activity.getCurrentView() instanceof NotesView);
        ((EditText) activity.findViewById(R.id.taskNotesEdt)).setText("Park");
        click(R.id.taskNotesTvSave);
        assertTrue(activity.getCurrentView() instanceof TaskEditView);
        assertEquals("Walk", ((EditText) activity.findViewById(R.id.etTaskTitle)).getText().toString());

        click(R.id.btnTaskRepeat);
        assertTrue(activity.getCurrentView() instanceof TaskRepeatTypeView);
        click(R.id.rbRepeatDaily);
        saveRepeat();
        click(R.id.btnTaskSave);

        Task task = tasksOfToday().get(0);
        assertEquals("Park", task.event.notes);
        assertEquals(RepeatType.DAILY.getTypeId(), task.recurrenceRule.repeatType);
        // A daily repeat must produce an occurrence on the first of next month, whatever today is;
        // when the month is December, month + 1 rolls into January of the next year.
        ArrayList<Task> firstDay = tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
        assertEquals(1, firstDay.size());
        assertEquals("Walk", firstDay.get(0).event.title);
    }

    @Test
    public void aTaskWithoutTitleTakesActualTimesBeforeItsPlannedOnes() {
        // An empty title is still saved and listed.
        createTask("", 9, 10);
        assertEquals(1, list().getAdapter().getCount());
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);

        list().performItemClick(null, 0, 0);
        // Once the task has actual times, its editor shows the actual start and end buttons.
        assertTrue(activity.findViewById(R.id.btnTaskActualStart).isShown());
        pickTime(R.id.btnTaskActualStart, 8, 0);
        pickTime(R.id.btnTaskActualEnd, 8, 30);
        click(R.id.btnTaskSave);

        Task task = tasksOfToday().get(0);
        assertEquals("", task.event.title);
        // An actual start at 8:00 is one hour (3600000 ms) before the planned 9:00, and 8:00 to
        // 8:30 is 30 minutes.
        assertEquals(task.event.plannedStartDate - 3600000L, task.actual.actualStartDate);
        assertEquals(30 * 60000L, task.actual.actualEndDate - task.actual.actualStartDate);
    }

    @Test
    public void theShownDayIsKeptAcrossScreens() {
        // Moves to tomorrow, leaves for the charts screen and comes back. saveState then writes
        // the shown day under TASKS_KEY_DAY, which must be tomorrow's day of the month.
        click(R.id.btnTasksNextDay);
        click(R.id.naviPanelCharts);
        assertTrue(activity.getCurrentView() instanceof ChartsView);
        click(R.id.naviPanelTasks);

        assertTrue(activity.getCurrentView() instanceof TasksView);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        activity.getCurrentView().saveState();
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), activity.getCurrentView().savedState.get(MiddleViewTemplate.TASKS_KEY_DAY));
    }

    @Test
    public void theRepeatScreenStaysUpAndAWeeklyTaskRepeatsOnTheTickedDay() {
        click(R.id.btnTasksAdd);
        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText("Swim");
        openRepeat(R.id.rbRepeatWeekly);
        Calendar inTwoDays = (Calendar) today.clone();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        // The boxes are ordered Sunday first, so DAY_OF_WEEK (1 for Sunday through 7 for Saturday)
        // minus one gives the index.
        int[] boxes = {R.id.cbDaysOfWeekSunday, R.id.cbDaysOfWeekMonday, R.id.cbDaysOfWeekTuesday, R.id.cbDaysOfWeekWednesday,
                R.id.cbDaysOfWeekThursday, R.id.cbDaysOfWeekFriday, R.id.cbDaysOfWeekSaturday};
        // Ticks only the weekday two days ahead, so tomorrow gets no occurrence and that day gets
        // one.
        activity.findViewById(R.id.blockDays).findViewById(boxes[inTwoDays.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
        saveRepeat();
        click(R.id.btnTaskSave);

        // Adding one to the day of the month relies on the lenient constructor to roll past a
        // month's last day.
        assertEquals(0, tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1).size());
        ArrayList<Task> tasks = tasksOf(inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, tasks.size());
        assertEquals("Swim", tasks.get(0).event.title);
    }

    @Test
    public void aMonthlyRepeatByDayOfMonthRepeatsOnEachTickedDay() {
        click(R.id.btnTasksAdd);
        ((EditText) activity.findViewById(R.id.etTaskTitle)).setText("Rent");
        openRepeat(R.id.rbRepeatMonthly);
        // Calendar cells are zero-based, so index 13 is the 14th and index 24 is the 25th.
        boolean[] days = new boolean[31];
        days[13] = true;
        days[24] = true;
        ((CalendarWidget) activity.findViewById(R.id.cwTasksRepeatCalendar)).setCheckedCells(days);
        saveRepeat();
        click(R.id.btnTaskSave);

        int year = today.get(Calendar.YEAR), nextMonth = today.get(Calendar.MONTH) + 1;
        // Next month the 14th and 25th each hold one task and the 15th holds none, so only the
        // ticked days repeat.
        assertEquals(1, tasksOf(year, nextMonth, 14).size());
        assertEquals(0, tasksOf(year, nextMonth, 15).size());
        assertEquals(1, tasksOf(year, nextMonth, 25).size());
    }

    @Test
    public void aRepeatingTaskIsCopiedToTheMarkedDaysAtItsPickedTime() {
        // The task starts at 9:45 and repeats yearly.
        newRepeatingTask(45, R.id.rbRepeatYearly);
        click(R.id.btnTaskCopyToDays);
        boolean[] days = new boolean[31];
        // The copy goes to the 1st of this month, or to the 2nd when today is the 1st, so it never
        // lands on the task's own day, where two tasks would be counted.
        int copyDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        days[copyDay - 1] = true;
        ((CalendarWidget) activity.findViewById(R.id.calendar)).setCheckedCells(days);
        // Saving the calendar keeps the marked days in the editor; the copies are written when the
        // task itself is saved.
        click(R.id.calendar_btn_save);
        click(R.id.btnTaskSave);

        ArrayList<Task> copies = tasksOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), copyDay);
        assertEquals(1, copies.size());
        // The copy keeps the minute picked in the editor, 45.
        assertEquals(45, startOf(copies.get(0)).get(Calendar.MINUTE));
    }

    @Test
    public void aStartTimeChangedOnALaterOccurrenceKeepsTheSeriesDay() {
        // A daily series at 9:15 is saved; then tomorrow's occurrence is opened and its start
        // moved to 9:30.
        newRepeatingTask(15, R.id.rbRepeatDaily);
        click(R.id.btnTaskSave);
        click(R.id.btnTasksNextDay);
        list().performItemClick(null, 0, 0);
        pickTime(R.id.btnTaskStart, 9, 30);
        click(R.id.btnTaskSave);

        // Today still holds exactly one task, on today's date, with minute 30, so the edit changed
        // the time but kept the series' day.
        ArrayList<Task> tasks = tasksOfToday();
        assertEquals(1, tasks.size());
        Calendar start = startOf(tasks.get(0));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(30, start.get(Calendar.MINUTE));
    }

    @Test
    public void aNewTaskLastsTheDefaultDurationSetInTheSettings() {
        click(R.id.naviPanelSettings);
        click(R.id.btnSettingsMainGeneral);
        // Sets the default task duration to 2:15, using the same time dialog as the editor.
        pickTime(R.id.btnSettingsGeneralTaskDuration, 2, 15);
        click(R.id.naviPanelTasks);
        click(R.id.btnTasksAdd);
        click(R.id.btnTaskSave);

        Task task = tasksOfToday().get(0);
        // A task saved without touching its times lasts 2 hours 15 minutes, that is 135 minutes.
        assertEquals(135 * 60000L, task.event.plannedEndDate - task.event.plannedStartDate);
    }
}
