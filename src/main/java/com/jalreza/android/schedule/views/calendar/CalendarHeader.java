/*
 * Draws the row of seven weekday captions above the calendar grid inside one image view.
 * initHeaderView reads sizes, builds a themed text paint on large screens and picks the caption
 * array from the saved week start. On each layout the cell size comes from the header drawable's
 * bounds, and initCells cuts that width into seven HeaderCell objects that onDraw paints in order.
 * The size fields are static, so every header instance reads and writes the same values.
 */
package com.jalreza.android.schedule.views.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

public class CalendarHeader extends ImageView {
	private static float CELL_WIDTH = 58;
    private static int CELL_HEIGHT = 53;
    private static float CELL_TEXT_SIZE;
    private String[] captions;
    private Cell[] mCells = new Cell[7];
    
    private int color = Color.BLACK;
    private Paint mPaint = null;
	private Context context;

	Drawable mBackgroundNormal;

	public CalendarHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        mBackgroundNormal = context.getResources().getDrawable(R.drawable.calendar_header_dark);
        
          // During layout-editor rendering the large-screen look is forced instead of being read
          // from MainActivity.
          if (isInEditMode()) {
        	 bLargeScreen = true;
         } else {
        	 bLargeScreen = MainActivity.is_large_screen;  
         }
         
	      if (bLargeScreen){
	    	  mBackgroundNormal = new ColorDrawable(Color.TRANSPARENT);
	      }
	      
        initHeaderView();
	}
	private boolean bLargeScreen;
	public CalendarHeader(Context context) {
		this(context, null);
		this.context = context;		
	}

	public CalendarHeader(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		this.context = context;
	}

	private void initHeaderView(){
		Resources res = getResources();
        // These resource values are provisional: onLayout replaces width and height from the
        // drawable's bounds before any cell is built.
        CELL_WIDTH  = (int) res.getDimension(R.dimen.cell_width);
        CELL_HEIGHT = (int) res.getDimension(R.dimen.cell_heigh);
        CELL_TEXT_SIZE = res.getDimension(R.dimen.cell_text_size);
       
	        // Only large screens get their own Paint, with the theme color, the themed text size
	        // and the asset font. Elsewhere mPaint stays null, and each HeaderCell falls back to
	        // the black default paint created in Cell.
	        if (bLargeScreen){
	        	final int[] ATTRS = new int[] {
	    			R.attr.calendar_header_days_color,
	    			R.attr.calendar_header_days_size
	    		};
	    		final TypedArray a = getContext().getTheme().obtainStyledAttributes(ATTRS);
	    		
	    		color = a.getColor(0, Color.BLACK);
	    		CELL_TEXT_SIZE  = a.getDimension(1, CELL_TEXT_SIZE) ;
	    		a.recycle();	
	    		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	    		if (!isInEditMode()) mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MyriadPro_Regular.otf"));
	    		mPaint.setTextSize(CELL_TEXT_SIZE);
	            
		        mPaint.setColor(color); 
	        }
        
		setImageResource(R.drawable.calendar_header);
		setScaleType(ScaleType.FIT_XY);
		setAdjustViewBounds(false);
		
		if (isInEditMode())
			captions = new String[]{"Sun", "Mon","Tue", "Wed", "Thu", "Fri", "Sat"};
		else{
			captions = res.getStringArray(R.array.shortDays);
    		Settings settings = Settings.getInstance(context);
    		// Without a saved week_start_day, shortDays stays. A stored Calendar.SUNDAY also
    		// selects shortDays, and any other value selects shortDaysMonday.
    		if (settings.containsKey("week_start_day")) {
    		    captions =  ((Integer)settings.dict.get("week_start_day")) == java.util.Calendar.SUNDAY ? res.getStringArray(R.array.shortDays) : res.getStringArray(R.array.shortDaysMonday);
    		}
		}
	}
	/**
	 * Splits the header width into seven integer-wide cells placed left to right. Each cell gets
	 * BASE_WIDTH pixels, and the fractional remainder is summed so that a cell gains one pixel
	 * whenever the running sum exceeds 1. For example, a 408-pixel drawable gives 58.2857 per
	 * cell, and the sum first passes 1 at the fourth cell, which becomes 59 wide.
	 */
	private void initCells() {
        int BASE_WIDTH = (int) CELL_WIDTH;
        Rect Bound = new Rect(0, 0, (int) CELL_WIDTH, CELL_HEIGHT);

        int[] cellWidthes = new int[]{BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, BASE_WIDTH, BASE_WIDTH};
        int i = (int)(7 * (CELL_WIDTH - BASE_WIDTH) + 0.5f);
        float dX = (CELL_WIDTH - BASE_WIDTH);
        float dXHandled = 0;
        // spread the fractional part of the cell width over the cells
        for(int cellIndex = 0; cellIndex < 7; cellIndex++) {
        	dXHandled += dX;
        	if(dXHandled > 1) {
        		cellWidthes[cellIndex]++;
        		dXHandled -= 1;
        	}
        }
        
        for(int day = 0; day < 7; day++) {
        	int cellWidth = cellWidthes[day];
        	Bound.right = Bound.left + cellWidth;
            // Each cell gets its own copy of Bound, because Bound is shifted right after every
            // cell.
            mCells[day] = new HeaderCell(mPaint, captions[day], new Rect(Bound), CELL_TEXT_SIZE, mBackgroundNormal);
            if (bLargeScreen) mCells[day].setPaint(mPaint);
        	Bound.offset(cellWidth, 0);
        } 
	}

	/**
	 * Cells are rebuilt on every layout pass from the current drawable bounds, so onDraw relies on
	 * a layout having run.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
	    Drawable dr = getDrawable();
	    Rect re = dr.getBounds();
	    
	    CELL_WIDTH = (float)re.width() / 7;
	    CELL_HEIGHT = re.height();
	    
	    initCells();
	    super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On large screens the header image is skipped and only the captions are drawn.
		if (!bLargeScreen)super.onDraw(canvas);

		for (Cell day : mCells) 
		    day.draw(canvas);
	}

	private void drawGrid(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor( Color.BLACK );
		paint.setStyle( Paint.Style.STROKE );
		paint.setStrokeWidth( 1 );

		Path p = new Path();

		for(int i = 0; i < 6; i++)
			addVerticalLine(mCells[i], mCells[i], p);
		
		addHorizontalLine(mCells[0].getBound().left, mCells[6].getBound().right, mCells[0].getBound().top, p);
		addHorizontalLine(mCells[0].getBound().left, mCells[6].getBound().right, mCells[0].getBound().bottom - 1, p);
		addHorizontalLine(mCells[0].getBound().left, mCells[6].getBound().right, mCells[0].getBound().bottom - 2, p);
		canvas.drawPath(p, paint);
				
	}

	private void addHorizontalLine(int startX, int endX, int Y, Path p) {
		p.moveTo(startX, Y);
		p.lineTo(endX, Y);
	}

	private void addVerticalLine(Cell start, Cell end, Path p) {
		Rect boundsStart = start.getBound();
		Rect boundsEnd = end.getBound();

		p.moveTo(boundsStart.right, boundsStart.top);
		p.lineTo(boundsEnd.right, boundsEnd.bottom);
	}

	/**
	 * Uses Cell only for placement. A one-element colors array means no strips are set up, the
	 * caption is centered with its own offsets, and draw paints only the text, not the backgrounds
	 * given to the superclass.
	 */
	public class HeaderCell extends Cell {
		private String text;
		
		public HeaderCell(Paint paint, String text, Rect rect, float textSize, Drawable background) {
			super(paint, 1, rect, textSize, background, background, background, new int[1], false);
			this.text = text;
			dx = (int) mPaint.measureText(text)/2;
			dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2 - 3;
		}

		@Override
		protected void draw(Canvas canvas) {
			canvas.drawText(text, mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
		}
	}

	public interface OnCellTouchListener{
		void onTouch(Cell cell);
	}
}
