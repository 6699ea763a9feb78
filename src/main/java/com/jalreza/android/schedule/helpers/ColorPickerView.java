/*
 * Draws a hue ring around a filled disc and turns touches into colours. The radius set by
 * setPickerScale drives measuring, drawing and hit testing alike; a touch outside the disc takes
 * its angle, interpolates a colour along HUES, paints the disc with it and passes it to the
 * listener.
 */
package com.jalreza.android.schedule.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour dialogs' picker: a ring of hues around a disc in the chosen colour. Touching the ring
 * picks the hue under the finger and reports the colour to the listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Red at both ends closes the circle without a seam; the seven stops split it into six equal
	 * spans.
	 */
	private static final int[] HUES = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
			0xFFFF0000};

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	/** The ring's outer radius in pixels. */
	private int radius = 100;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setShader(new SweepGradient(0, 0, HUES, null));
		ringPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setColor(Color.BLACK);
		setPickerScale(radius * 2);
	}

	/** Sets the picker's diameter in pixels. */
	public void setPickerScale(int sizePx) {
		radius = sizePx / 2;
		// The ring is a third of the radius thick and the disc's radius is also a third, leaving a
		// gap between them.
		ringPaint.setStrokeWidth(radius / 3f);
		requestLayout();
	}

	public void setCenterColor(int argb) {
		centerPaint.setColor(argb);
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(radius * 2, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets the stroke's centre line by half its width so the ring's outer edge lands on
		// radius.
		float ring = radius - ringPaint.getStrokeWidth() / 2;
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawOval(new RectF(-ring, -ring, ring, ring), ringPaint);
		canvas.drawCircle(0, 0, radius / 3f, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Touches on the disc change nothing; any other point, even in the gap or beyond the
			// ring, picks a hue by angle alone.
			if (Math.hypot(x, y) < radius / 3f)
				return true;
			// The sweep runs clockwise from the positive x axis through HUES.
			float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
			// atan2 returns -pi..pi, so straight up (negative y) gives -0.25, shifted to 0.75.
			if (unit < 0)
				unit += 1;
			int color = interpolate(unit);
			centerPaint.setColor(color);
			invalidate();
			if (listener != null)
				listener.colorChanged(color);
		}
		return true;
	}

	private static int interpolate(float unit) {
		float p = unit * (HUES.length - 1);
		// Keeps unit 1.0 in the last span; e.g. unit 0.25 gives p 1.5, i 1, f 0.5, so rgb(128, 0,
		// 255).
		int i = Math.min((int) p, HUES.length - 2);
		float f = p - i;
		int c0 = HUES[i], c1 = HUES[i + 1];
		return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
				Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
				Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
	}
}
