package com.jalreza.android.schedule.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Renders a set of ShapeDrawables into a square bitmap once, at construction, by drawing itself
 * onto a canvas backed by that bitmap. The bitmap is then handed out directly or wrapped as a
 * drawable. Views inflated from XML keep the 360 default size and no drawables, so they paint
 * nothing.
 */
public class ChartsWidget extends ImageView {
	private ShapeDrawable[] mDrawables;
	private int chart_width = 360;
	private int chart_height = 360;
	private boolean is_large_screen;
	private Bitmap bitmap;

	public ChartsWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartsWidget(Context context, ShapeDrawable[] drawables, int size,
			boolean is_large, boolean is_planned) {
		super(context);
		chart_width = size;
		chart_height = size;
		mDrawables = drawables;
		is_large_screen = is_large;

		// The Canvas is bound to a size×size ARGB_8888 bitmap, so draw() and hence onDraw fill the
		// bitmap rather than the screen.
		Canvas canvas = new Canvas();
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);

		draw(canvas);
	}

	public ChartsWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawables != null) {
			// only the drawables from index 6 on are painted
			for (int i = 6; i < mDrawables.length; i++) {
				// Large screens inset the shapes by 10 px on every side, so size 360 gives bounds
				// 10..350.
				if (is_large_screen) {
					mDrawables[i].setBounds(10, 10, chart_width - 10,
							chart_height - 10);
				} else {
					mDrawables[i].setBounds(0, 0, chart_width, chart_height);
				}
				mDrawables[i].draw(canvas);
			}
		}
	}

	public Drawable getDrawableBitmap() {
		return new BitmapDrawable(bitmap);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
