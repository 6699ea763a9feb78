/*
 * Exercises the settings screens reached from the navigation panel. It covers adding, recolouring,
 * reordering and deleting categories, the label a deleted category leaves on its tasks, setting
 * and clearing the password, the week start and notification advance, and the display language.
 * setUp builds MainActivity after helpSeen and opens the settings panel. The assertions read the
 * provider through ProviderHelper.getCategories or the Settings singleton through getObject, and
 * tearDown clears that singleton.
 */
package com.jalreza.android.schedule.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.helpers.ColorPickerView;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The general settings' categories and password, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralViewTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivityTest.helpSeen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.naviPanelSettings);
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ListView categoryList() {
        return (ListView) activity.findViewById(R.id.dslvSettingsCategories);
    }

    /**
     * Measures and lays out the list at 480 px wide and at its layout-params height so it has
     * child views. This relies on that height being a fixed pixel size. The position becomes a
     * child index by subtracting the first visible position, so only on-screen rows can be
     * returned.
     */
    private View row(int position) {
        ListView list = categoryList();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, list.getLayoutParams().height);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Dispatches a single-pointer event at x, y in the view's own coordinates, with meta state 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns the titles in the order getCategories gives them, which the test treats as the order
     * of the list's rows.
     */
    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (Category category : ProviderHelper.getCategories(activity))
            titles.add(category.title);
        return titles;
    }

    @Test
    public void categoriesAreAddedRecolouredReorderedAndDeleted() {
        Settings settings = Settings.getInstance(activity);
        // The flag is saved before the categories screen opens, so that screen reads it.
        settings.dict.put("UPGRADED_TO_PRO", true);
        settings.save();
        click(R.id.btnSettingsMainCategories);
        assertTrue(activity.getCurrentView() instanceof SettingsGeneralView);
        // At least two categories must already exist, because titles().get(1) is read below.
        int count = titles().size();

        click(R.id.btnAddNewCategory);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogCategoryTitle)).setText("Reading");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(count + 1, titles().size());
        assertTrue(titles().contains("Reading"));

        // Recolour and rename the first category: a touch on the right of the ring picks red.
        String second = titles().get(1);
        row(0).findViewById(R.id.btnCategoryColor).performClick();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.colorpicker);
        // Fixing the picker's scale makes the 80 px offset from the centre land on the colour
        // ring.
        picker.setPickerScale(200);
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f + 80, picker.getHeight() / 2f);
        ((EditText) dialog.findViewById(R.id.etDialogCategoryTitle)).setText("Office");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Category office = ProviderHelper.getCategories(activity).get(0);
        assertEquals("Office", office.title);
        assertEquals("#FF0000", office.color);

        // Drag the first row's handle onto the second row, then delete the new first one.
        SettingsGeneralView view = (SettingsGeneralView) activity.getCurrentView();
        // Editing mode must be on for the drag handle and the delete button used below.
        view.startCategoriesEditing();
        View handle = row(0).findViewById(R.id.ivCategoryDrag);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] listAt = new int[2];
        categoryList().getLocationInWindow(listAt);
        // The handle's centre is converted into list coordinates by subtracting the list's window
        // position from the handle's.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f, y = at[1] - listAt[1] + handle.getHeight() / 2f;
        touch(categoryList(), MotionEvent.ACTION_DOWN, x, y);
        // Releasing one row height below the press drops the first row onto the second, swapping
        // them, so row 0 now holds the original second category.
        touch(categoryList(), MotionEvent.ACTION_UP, x, y + row(0).getHeight());
        ShadowLooper.idleMainLooper();
        row(0).findViewById(R.id.btnDeleteCategory).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        view.endCategoriesEditing();

        ArrayList<String> titles = titles();
        // One category added and one deleted leaves the count unchanged, and Office is first again
        // once the original second is gone.
        assertEquals(count, titles.size());
        assertEquals("Office", titles.get(0));
        assertFalse(titles.contains(second));
    }

    @Test
    public void aDeletedCategoryStillNamesItsTasks() {
        // Takes the category at index 1 for a one-hour task starting now; both task.category and
        // eventHead.categoryId are set to it.
        Category category = ProviderHelper.getCategories(activity).get(1);
        Task task = new Task();
        task.event.title = "Gym";
        task.category = category;
        task.eventHead.categoryId = category.id;
        task.event.plannedStartDate = System.currentTimeMillis();
        task.event.plannedEndDate = task.event.plannedStartDate + 3600000L;
        ProviderHelper.saveTask(activity, task, false);

        click(R.id.btnSettingsMainCategories);
        ((SettingsGeneralView) activity.getCurrentView()).startCategoriesEditing();
        // Row 1 is the category the task uses.
        row(1).findViewById(R.id.btnDeleteCategory).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(titles().contains(category.title));

        click(R.id.naviPanelTasks);
        ListView tasks = (ListView) activity.findViewById(R.id.lvTasks);
        assertEquals(1, tasks.getAdapter().getCount());
        View taskRow = tasks.getAdapter().getView(0, null, tasks);
        // The task row still shows the deleted category's title.
        assertEquals(category.title, ((TextView) taskRow.findViewById(R.id.tvCalendarName)).getText().toString());
    }

    @Test
    public void thePasswordIsSetAndCleared() {
        click(R.id.btnSettingsMainPassword);
        click(R.id.tbSettingsPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogPassword)).setText("1234");
        ((EditText) dialog.findViewById(R.id.etDialogPasswordConfirm)).setText("1243");
        // The confirmation 1243 differs from 1234, so the dialog stays open and password_enabled
        // stays false.
        dialog.findViewById(R.id.btnDlgPasswordSet).performClick();
        ShadowLooper.idleMainLooper();
        Settings settings = Settings.getInstance(activity);
        assertTrue(dialog.isShowing());
        assertEquals(false, settings.getObject("password_enabled"));

        ((EditText) dialog.findViewById(R.id.etDialogPasswordConfirm)).setText("1234");
        // With a matching confirmation, the password and the enabled flag are stored.
        dialog.findViewById(R.id.btnDlgPasswordSet).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, settings.getObject("password_enabled"));
        assertEquals("1234", settings.getObject("password_password"));

        // Toggling the switch again turns the password off without a dialog.
        click(R.id.tbSettingsPassword);
        assertEquals(false, settings.getObject("password_enabled"));
    }

    @Test
    public void theWeekStartAndTheNotificationsAdvanceAreKeptInSettings() {
        click(R.id.btnSettingsMainGeneral);
        click(R.id.btnSettingsGeneralWeekStart);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Settings.getInstance(activity).getObject("week_start_day"));

        // Back returns to the main settings screen, where the notifications entry is found.
        activity.onBackPressed();
        click(R.id.btnSettingsMainNotifications);
        click(R.id.btnSettingsNotificationsAdvance);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Settings.getInstance(activity).getObject("notification_advance_time"));
    }

    @Test
    public void aScreenOpenedAfterChoosingRussianIsInRussian() {
        click(R.id.btnSettingsMainGeneral);
        click(R.id.btnSettingsGeneralLanguage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Русский", ((TextView) activity.findViewById(R.id.tvSettingsGeneralLanguage)).getText().toString());

        // A screen opened afterwards shows its empty-list text in Russian, so newly shown screens
        // use the chosen language.
        click(R.id.naviPanelTasks);
        assertEquals("Нет задач", ((TextView) activity.findViewById(R.id.tvTasksEmpty)).getText().toString());
    }
}
