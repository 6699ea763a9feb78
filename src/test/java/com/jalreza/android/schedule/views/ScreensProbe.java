package com.jalreza.android.schedule.views;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
public class ScreensProbe {
    @Test
    public void probe() {
        Settings.clearInstance();
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        settings.dict.put("SETTINGS_HELP_COUNTER", 0);
        settings.save();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {1, 0, 4, 12, 14, 7, 8, 9};
        for (int id : ids) {
            try {
                a.handleMenuItemSelection(id, id == 0 || id == 1 ? null : new HashMap<String, Object>());
                ShadowLooper.idleMainLooper();
                System.out.println("PROBE large=" + MainActivity.is_large_screen + " " + id + " -> " + a.getCurrentView().getClass().getSimpleName());
            } catch (Throwable t) {
                System.out.println("PROBE large=" + MainActivity.is_large_screen + " " + id + " FAILED " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("   " + st[i]);
                Throwable c = t.getCause();
                if (c != null) { System.out.println("  cause " + c); for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().contains("jalreza")) System.out.println("   " + e); }
            }
        }
        for (int nav : new int[] {R.id.naviPanelCalendar, R.id.naviPanelCharts, R.id.naviPanelTasks, R.id.naviPanelSettings}) {
            try {
                a.findViewById(nav).performClick();
                ShadowLooper.idleMainLooper();
                System.out.println("PROBE nav -> " + a.getCurrentView().getClass().getSimpleName());
            } catch (Throwable t) {
                System.out.println("PROBE nav FAILED " + t);
                for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().contains("jalreza")) System.out.println("   " + e);
            }
        }
    }
}
