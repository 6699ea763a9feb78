/*
 * Models one rectangular day cell of a calendar grid and paints it. Painting covers a background
 * chosen by focus and selection, a row of colored strips across the top, and the day number with a
 * one-pixel shadow. The constructor fixes the text offsets and strip sizes from the bounds and
 * paint it is given. Callers then set colors and state through setColors and the toggle and set
 * methods before draw.
 */
package com.jalreza.android.schedule.views.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalreza.android.schedule.MainActivity;

public class Cell {
	private static final String TAG = "Cell";

	protected Rect mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );

    protected Drawable mFocusBackground;
	protected Drawable mBackground;
	protected Drawable mDecorationBackground;
    
    /**
     * Offsets from the cell center: dx is half the text width, and dy moves the baseline so the
     * digits sit about centered.
     */
    int dx, dy;
    int startX, startY;
    int dXPlashkas;
    int numPlashkas;
    private int[] plashkes;
    int plashkaSize;
    int cellW;
    /**
     * color and shadowColor stay 0, which is transparent, until setColors is called.
     */
    private int color;
    private int shadowColor;

	private boolean isFocused;
	private boolean isSelected;

	public Cell(Paint paint, int dayOfMon, Rect rect, float textSize, Drawable background, Drawable decorationBackground, Drawable focusBackground, int[] colors, boolean bold){
	    // A supplied Paint is used directly, so the text size and fake-bold set below change it
	    // for every cell sharing it.
	    if( paint != null )
	        mPaint = paint;
	    else 
	        mPaint.setColor( Color.BLACK );
	    
	    mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint.setTextSize(textSize);
		if (bold) mPaint.setFakeBoldText(true);
		
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth))/2;
		if (MainActivity.is_large_screen) {			
			dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2 - 9;
		} else {
			dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2 - 2;
		}
		
		float height = -mPaint.ascent() + mPaint.descent();

		mFocusBackground = focusBackground;
		mBackground = background;
		mDecorationBackground = decorationBackground;
		
		// colors[0] holds the number of plashkas, their colors follow
		numPlashkas = colors[0];
		isSelected = false;
		
        if(numPlashkas > 0) {
            plashkes = colors;
        	cellW = mBound.width();
        	
        	// Wide cells get smaller strips. A 100 by 40 cell is more than twice as wide as it is
        	// high, so plashkaSize is 100/8 = 12, while a 50 by 40 cell gets 50/5 = 10.
        	if( cellW > mBound.height()*2 )
        	    plashkaSize = cellW/8;
        	else
        	    plashkaSize = cellW/5;
        	
        	startX = mBound.left + plashkaSize / 2;
        	startY = mBound.top + plashkaSize / 2;
    		dXPlashkas = (cellW - 6 - plashkaSize)/numPlashkas;
        }   
	}
	
	public Cell( int dayOfMon, Rect rect, float textSize, Drawable background, Drawable decorationBackground, 
			Drawable focusBackground, int[] colors, boolean bold) {
		this(null, dayOfMon, rect, textSize, background, decorationBackground, focusBackground, colors, bold);
	}
	
    public void setColors(int color, int shadowColor) {
        this.color = color;
        this.shadowColor = shadowColor;
    }

	public Cell( int dayOfMon, Rect rect, float textSize, Drawable background, Drawable decorationBackground, 
			                        Drawable focusBackground, int[] colors) {
		this( dayOfMon, rect, textSize, background, decorationBackground, focusBackground, colors, false);
	}

	public void setColor( int color ){
	    mPaint.setColor( color );
	}
	public void setPaint( Paint paint ){
	    mPaint = paint;
	}
	
	public void toggleSelected() {
		isSelected = !isSelected;
	}	

	public void toggleFocused() {
		isFocused = !isFocused;
	}
	
	public void setSelected(boolean value) {
		isSelected = value;
	}	

	public boolean isChecked() {
		return isSelected;
	}

	/**
	 * Focus wins over selection: a focused cell always shows the focus background, a selected one
	 * the decoration background, and any other the normal one.
	 */
	protected void draw(Canvas canvas) {
		if (isFocused){
		    mFocusBackground.setBounds(getBound());
		    mFocusBackground.draw(canvas);
		} else if (!isSelected) {
			mBackground.setBounds(getBound());
			mBackground.draw(canvas);
		} else {
			mDecorationBackground.setBounds(getBound());
			mDecorationBackground.draw(canvas);
		}
		
		if (numPlashkas > 0)drawPlashkes(canvas);
		if (isSelected) {
			// The typeface is reset after drawing because the paint may be shared with other
			// cells.
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			drawShadowText(canvas, String.valueOf(mDayOfMonth));
			mPaint.setTypeface(Typeface.DEFAULT);
		} 
		else {
			drawShadowText(canvas, String.valueOf(mDayOfMonth));
		}
	}

	protected void drawShadowText(Canvas c, String text) {
		// The shadow is drawn first, one pixel lower, then the text on top. On small screens a
		// selected cell ignores setColors and uses a fixed dark gray shadow with white text.
		if (MainActivity.is_large_screen || !isSelected) {
			mPaint.setColor(shadowColor);
			c.drawText(text, mBound.centerX() - dx, mBound.centerY() + dy + 1, mPaint);			
			mPaint.setColor(color);
			c.drawText(text, mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
		} else {
			mPaint.setColor(Color.parseColor("#373737"));
			c.drawText(text, mBound.centerX() - dx, mBound.centerY() + dy + 1, mPaint);			
			mPaint.setColor(Color.parseColor("#ffffff"));
			c.drawText(text, mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
		}
	}

	/**
	 * Splits the cell width, minus an inset, into equal strips, one for each color after
	 * colors[0]. On a large screen a 100-pixel cell with 3 strips gets (100 - 8) / 3 = 30 pixels
	 * each, starting 4 pixels from the left. Strips are 5 pixels high with theme 2, otherwise 15,
	 * and 8 pixels high on small screens.
	 */
	protected void drawPlashkes(Canvas canvas) {
		int oldColor = mPaint.getColor();
		mPaint.setStyle(Paint.Style.FILL);
	        
		if(MainActivity.is_large_screen) {
		    int dx = (getBound().width() - 8)/numPlashkas;

			final int startY = mBound.top + 4;
			final int startX = mBound.left + 4;
			RectF rectF;
			
			for (int i = 0; i < numPlashkas; i++) {
				mPaint.setColor(plashkes[i + 1]);

				if (MainActivity.is_theme_2)
				    rectF = new RectF(i * dx + startX, startY, (i + 1) * dx + startX, startY + 5);
				else
				    rectF = new RectF(i * dx + startX, startY, (i + 1) * dx + startX, startY + 15);
				canvas.drawRect(rectF, mPaint);
			}
		} else {			
		    int dx = (getBound().width() - 4)/numPlashkas;

			final int startY = mBound.top + 2;
			final int startX = mBound.left + 2;
			for (int i = 0; i < numPlashkas; i++) {
				mPaint.setColor(plashkes[i + 1]);
				RectF rectF = new RectF(i * dx + startX, startY, (i + 1) * dx + startX, startY + 8);
				canvas.drawRect(rectF, mPaint);
			} 
		}
		
		mPaint.setColor(oldColor);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

}
