/*
 * Stand-in for the Samsung S Pen SDK's SPenEvent: the stylus state of one MotionEvent, read through
 * the plain MotionEvent API (tool type, button state, pressure).
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenEvent {

	private final MotionEvent event;

	SPenEvent(MotionEvent event) {
		this.event = event;
	}

	public boolean isPen() {
		return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
	}

	public boolean isFinger() {
		return event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER;
	}

	public boolean isSideButtonPressed() {
		return (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
	}

	public float getPressure() {
		return event.getPressure();
	}
}
