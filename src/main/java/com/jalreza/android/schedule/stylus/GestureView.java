/*
 * Passes S Pen touches to a gesture helper once one is set, and paints the helper's drawing over
 * the child views. Gestures are enabled only when the stored market_version setting equals 2.
 */
package com.jalreza.android.schedule.stylus;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.jalreza.android.schedule.data.Settings;
import com.samsung.spen.lib.input.SPenLibrary;

/**
 * 
 * Layout that passes S Pen touches to a gesture helper and draws its path
 * 
 */
public class GestureView extends LinearLayout {

	private GestureHelper gestureHelper;

	public GestureView(Context context) {
		super(context);
		init(context);
	}

	public GestureView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		// Defaults to 0 when the setting is absent, which leaves gestures off.
		int market_version = 0;
		Settings so = Settings.getInstance(context);
		if (so.containsKey("market_version"))
			market_version = ((Integer) so.getObject("market_version"))
					.intValue();

		setWillNotDraw(false); // Allow draw method
		GestureHelper.setUseGestures(market_version == 2);
		GestureHelper.setDrawGestures(market_version == 2);
	}

	public void setGestureHelper(GestureHelper gHelper) 
	{
		gestureHelper = gHelper;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		boolean result = false;
		// Pen events are taken from the children only while a helper is set.
		if (gestureHelper != null && SPenLibrary.getEvent(ev).isPen())
			result = true;
		else
			result = super.onInterceptTouchEvent(ev);

		// Every intercepted event also reaches onTouchEvent, so the helper sees strokes before
		// interception takes over.
		onTouchEvent(ev);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (gestureHelper != null) 
		{
			int action = event.getAction();
			gestureHelper.onTouchEvent(event);
			
			// Repaints only the path bounds widened by 20 pixels on each side, so left 100 and
			// right 150 redraw 80 to 170.
			invalidate(gestureHelper.getTempPath().getCurrRect().left - 20,
					gestureHelper.getTempPath().getCurrRect().top - 20,
					gestureHelper.getTempPath().getCurrRect().right + 20,
					gestureHelper.getTempPath().getCurrRect().bottom + 20);			
		}
		
		super.onTouchEvent(event);
		// Always reports the event as consumed, so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	public void draw(Canvas canvas) 
	{
		super.draw(canvas);
		if (gestureHelper != null)
			gestureHelper.onDraw(canvas);
	}

}
