/*
 * Drives MainActivity under Robolectric. Each test starts from settings reset by helpSeen, builds
 * and sets up the activity, then clicks views or menu items. It reads which screen is open through
 * getCurrentView and checks that getLayoutMiddle has children. Settings is reached through a
 * static instance, so tearDown clears it to keep one test's stored values out of the next.
 */
package com.jalreza.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.views.CalendarView;
import com.jalreza.android.schedulelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: MainActivity opens the tasks screen in its middle panel, and with a password set
 * only once the right password is typed; the navigation panel opens each screen there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Fresh settings, as after the first start: the help dialog has been seen. */
    public static void helpSeen() {
        // Clearing first makes getInstance build a new instance instead of handing back the one an
        // earlier test changed.
        Settings.clearInstance();
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        settings.dict.put("SETTINGS_HELP_COUNTER", 0);
        // Saving here, before any activity is built, puts the values in storage so that anything
        // reading settings during setup finds them.
        settings.save();
    }

    /** Taps the item of the screen's options menu that has the title, as a phone's menu shows it. */
    public static void clickMenuItem(MainActivity activity, int title) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled the way the activity fills it at this moment, so the items found
        // depend on the screen that is open.
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their visible title, and the first match wins. The caller
            // therefore needs only a string resource, not the item id.
            if (activity.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        // No item with that title means the screen's menu lacks it, and the test fails here.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Before
    public void setUp() {
        helpSeen();
    }

    @After
    public void tearDown() {
        Settings.clearInstance();
    }

    @Test
    public void theStartOpensTheTasksScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getCurrentView());
        // Screen id 0 is the tasks screen, as the navigation pairs in the next test also map it.
        assertEquals(0, activity.getCurrentView().getScreenID());
        assertTrue(activity.getLayoutMiddle().getChildCount() > 0);
    }

    @Test
    public void eachNavigationItemOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a navigation view id and the screen id it must open. Tasks comes last, so
        // every click leaves a different screen and the loop ends on the screen it started from.
        int[][] itemAndScreen = {{R.id.naviPanelCalendar, 3}, {R.id.naviPanelCharts, 2}, {R.id.naviPanelSettings, 4},
                {R.id.naviPanelTasks, 0}};
        for (int[] pair : itemAndScreen) {
            activity.findViewById(pair[0]).performClick();
            // Runs whatever the click posted to the main looper, so the switch is finished before
            // the screen is read.
            ShadowLooper.idleMainLooper();
            assertEquals(pair[1], activity.getCurrentView().getScreenID());
            assertTrue(activity.getLayoutMiddle().getChildCount() > 0);
        }
    }

    @Test
    public void aSetPasswordBlocksTheStartUntilItIsTyped() {
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        // The password is stored before the activity is built, because the prompt has to appear
        // during setup.
        settings.dict.put("password_enabled", true);
        settings.dict.put("password_password", "1234");
        settings.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt shows, no screen has been opened behind it.
        assertNull(activity.getCurrentView());

        // Back must not dismiss the prompt, or it would let the user past the password.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());

        EditText password = (EditText) prompt.findViewById(R.id.etDialogPassword);
        // A wrong password leaves the prompt open and still no screen.
        password.setText("4321");
        prompt.findViewById(R.id.ibTabletPasswordDone).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.isShowing());
        assertNull(activity.getCurrentView());

        // The same field is reused: the right password closes the prompt and opens a screen.
        password.setText("1234");
        prompt.findViewById(R.id.ibTabletPasswordDone).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertNotNull(activity.getCurrentView());
    }

    @Test
    public void theCalendarListsMenuTurnsItsEditModeOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.naviPanelCalendar).performClick();
        // The second header tab of the calendar screen is pressed before the menu is read, and the
        // loop is idled so both clicks have taken effect.
        activity.findViewById(R.id.headerTab2).performClick();
        ShadowLooper.idleMainLooper();
        CalendarView calendar = (CalendarView) activity.getCurrentView();
        RoboMenu menu = new RoboMenu(activity);
        // Preparing the menu again after each state change is what refreshes the title, which
        // turns from edit to done once edit mode is on.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.menu_edit), menu.findItem(MainActivity.MENU_EDIT).getTitle());

        // The item is clicked by its id constant, not by title as clickMenuItem does, because the
        // title itself is under test.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_EDIT);
        assertTrue(calendar.isInEditMode());
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.menu_done), menu.findItem(MainActivity.MENU_EDIT).getTitle());
    }
}
