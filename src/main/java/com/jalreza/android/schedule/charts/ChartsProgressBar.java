package com.jalreza.android.schedule.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a horizontal bar filled to a percentage of the view's width, growing either from the left
 * edge or from the right edge. setPercents, setColor and setIsRightAligned only store values. The
 * fill is painted in draw(), and onDraw is left empty.
 */
public class ChartsProgressBar extends View {
	private int percents;
	private int color;
	private boolean isRightAligned;

	public ChartsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartsProgressBar(Context context) {
		super(context);
	}

	public void setPercents(int percents) {
		this.percents = percents;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	public void setIsRightAligned(boolean is_right_aligned) {
		isRightAligned = is_right_aligned;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = canvas.getClipBounds();
		int leftPx = 0;
		int rightPx = 0;
		int topPx = r.top;
		int bottomPx = r.bottom;
		int w = getWidth();

		// Negative percents paint no bar. Integer maths truncates, so w=200 and percents=30 give
		// 0..60 left-aligned or 140..200 right-aligned.
		if (percents >= 0) {
			if (isRightAligned) {
				leftPx = w - w * percents / 100;
				rightPx = w;
			} else {
				leftPx = 0;
				rightPx = w * percents / 100;
			}

			// The bar spans the full clip height. It is painted before the standard View drawing
			// runs.
			Paint p = new Paint();
			p.setColor(color);
			canvas.drawRect(leftPx, topPx, rightPx, bottomPx, p);

		}

		super.draw(canvas);
	}
}
