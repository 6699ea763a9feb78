/*
 * Drives a GestureView with synthetic MotionEvents so a Robolectric test can check how the view
 * routes stylus and finger input through an attached GestureHelper. Each test resets the Settings
 * singleton and sets market_version to 2 so the gestures are on. It then attaches a helper with
 * setGestureHelper before any event is dispatched, using a ViewInvalidator whose onSPenEvent
 * callback can record what the helper forwarded. It finishes with helper.onDestroy and
 * Settings.clearInstance so the shared singleton does not carry into later tests.
 */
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

    /**
     * Shorthand for one ACTION_DOWN at (10, 20) with the given tool type, which is all the
     * interception test needs.
     */
    private static MotionEvent touch(int toolType) {
        return touch(toolType, MotionEvent.ACTION_DOWN, 10, 20);
    }

    /**
     * Uses the obtain overload that takes PointerProperties because the tool type is set there.
     * Pressure is fixed at 0.5 so the interception test can check that it reaches the SPenEvent
     * unchanged.
     */
    private static MotionEvent touch(int toolType, int action, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        coords[0].pressure = 0.5f;
        long now = SystemClock.uptimeMillis();
        // After coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags
        // 0, source 0 and flags 0; down time and event time are both the current uptime.
        return MotionEvent.obtain(now, now, action, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A pen stroke right, then down, dispatched to the view as the system hands it in. */
    private static void strokeRightThenDown(GestureView view) {
        // The first three points move the pen 40 px right along y = 20, and the last two move it
        // 40 px down along x = 50, so the helper should read RIGHT then DOWN.
        float[][] points = {{10, 20}, {30, 20}, {50, 20}, {50, 40}, {50, 60}};
        for (int i = 0; i < points.length; i++) {
            // Only the first point is a DOWN and the rest are MOVEs, so the view sees one
            // continuous stroke, which the UP at the last point closes.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, action, points[i][0], points[i][1]));
        }
        view.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.ACTION_UP, 50, 60));
    }

    @Test
    public void aStrokeOfAGestureFiresItsListenerAndAPaintStrokeDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.clearInstance();
        // The key must be put after clearInstance so that the fresh instance returned by
        // getInstance is the one carrying it.
        Settings.getInstance(context).dict.put("market_version", 2);
        // A one-element array lets the anonymous listener increment a count that the test can read
        // afterwards.
        final int[] fired = new int[1];
        ArrayList<GestureHelper.Gesture> gestures = new ArrayList<GestureHelper.Gesture>();
        gestures.add(new GestureHelper.Gesture(
                new GestureHelper.Direction[] {GestureHelper.Direction.RIGHT, GestureHelper.Direction.DOWN},
                new GestureHelper.GestureListener() {
                    public void onGestureOccur() {
                        fired[0]++;
                    }
                }));
        GestureView view = new GestureView(context);
        GestureHelper helper = new GestureHelper(context, gestures);
        // All three invalidator methods are no-ops here, because this test counts only the gesture
        // listener.
        helper.setViewInvalidator(new GestureHelper.ViewInvalidator() {
            public void invalidate() {
            }

            public int getScrollY() {
                return 0;
            }

            public void onSPenEvent(SPenEvent event) {
            }
        });
        view.setGestureHelper(helper);

        // In the helper's starting mode the stroke matches the one registered RIGHT, DOWN gesture,
        // so the listener fires exactly once.
        strokeRightThenDown(view);
        assertEquals(1, fired[0]);

        // The same stroke in paint mode is ink, not a gesture.
        helper.setMode(GestureHelper.Mode.PAINT);
        // The count stays at 1 after the second stroke, which shows that PAINT mode suppresses
        // gesture matching.
        strokeRightThenDown(view);
        assertEquals(1, fired[0]);
        helper.onDestroy();
        Settings.clearInstance();
    }

    @Test
    public void theStylusIsTakenAndAFingerIsNot() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.clearInstance();
        // The stylus build (market version 2) has the gestures on.
        Settings.getInstance(context).dict.put("market_version", 2);
        // Holds the last SPenEvent the helper forwarded, so each dispatch can be checked after it
        // returns.
        final SPenEvent[] seen = new SPenEvent[1];
        GestureView view = new GestureView(context);
        // The gesture list is empty because this test looks only at interception and at the
        // forwarded event.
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

        // true means the view keeps the stylus touch from its children; the forwarded event
        // reports a pen, not a finger, and carries the 0.5 pressure set in touch.
        assertTrue(view.onInterceptTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS)));
        assertTrue(seen[0].isPen());
        assertFalse(seen[0].isFinger());
        assertEquals(0.5f, seen[0].getPressure(), 0.001f);

        // A finger is not intercepted, so it goes on to the children, yet the helper still
        // forwards it, now marked as a finger.
        assertFalse(view.onInterceptTouchEvent(touch(MotionEvent.TOOL_TYPE_FINGER)));
        assertTrue(seen[0].isFinger());
        helper.onDestroy();
        Settings.clearInstance();
    }
}
