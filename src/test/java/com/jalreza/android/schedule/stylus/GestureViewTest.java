package com.jalreza.android.schedule.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalreza.android.schedule.data.Settings;
import com.samsung.spen.lib.input.SPenEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The gesture view takes the stylus's touches for its gestures (read through the S Pen stand-in
 * from the MotionEvent's tool type) and leaves a finger's to its children.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureViewTest {

    private static MotionEvent touch(int toolType) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[0].pressure = 0.5f;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theStylusIsTakenAndAFingerIsNot() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.clearInstance();
        // The stylus build (market version 2) has the gestures on.
        Settings.getInstance(context).dict.put("market_version", 2);
        final SPenEvent[] seen = new SPenEvent[1];
        GestureView view = new GestureView(context);
        GestureHelper helper = new GestureHelper(context, new ArrayList<GestureHelper.Gesture>());
        helper.setViewInvalidator(new GestureHelper.ViewInvalidator() {
            public void invalidate() {
            }

            public int getScrollY() {
                return 0;
            }

            public void onSPenEvent(SPenEvent event) {
                seen[0] = event;
            }
        });
        view.setGestureHelper(helper);

        assertTrue(view.onInterceptTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS)));
        assertTrue(seen[0].isPen());
        assertFalse(seen[0].isFinger());
        assertEquals(0.5f, seen[0].getPressure(), 0.001f);

        assertFalse(view.onInterceptTouchEvent(touch(MotionEvent.TOOL_TYPE_FINGER)));
        assertTrue(seen[0].isFinger());
        helper.onDestroy();
        Settings.clearInstance();
    }
}
