/*
 * Stand-in for the Samsung S Pen SDK's SPenLibrary (a device SDK that is not served on Maven Central).
 * It reads the stylus state from the MotionEvent that Android hands in: a touch with the stylus tool
 * type is the pen.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenLibrary {

	private SPenLibrary() {
	}

	public static SPenEvent getEvent(MotionEvent event) {
		return new SPenEvent(event);
	}
}
