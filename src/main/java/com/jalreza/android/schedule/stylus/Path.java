package com.jalreza.android.schedule.stylus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * 
 * Store canvas hand draws
 */
public class Path 
{
	Vector<Line> lines = new Vector<Line>();

	float lastX;
	float lastY;
	
	private int font_size = -1;  
	private int font_face = -1;

	float ERASE_RADIUS = 30;

	public void setFont(int size, int face)
	{
		font_face = face;
		font_size = size;
	}
	
	public int getFontFace()
	{
		return font_face;
	}

	public int getFontSize()
	{
		return font_size;
	}
	
	public void lineTo(float x2, float y2, float width, int color) 
	{
		// The new segment starts at the last point, so moveTo must set a start point first;
		// otherwise it starts at (0,0).
		lines.add(new Line(lastX, lastY, x2, y2, width, color));
		lastX = x2;
		lastY = y2;
	}
	
	public void addLine(float x1, float y1, float x2, float y2, float width, int color) 
	{
		lines.add(new Line(x1, y1, x2, y2, width, color));
	}
	
	public void moveTo(float x, float y) 
	{
		lastX = x;
		lastY = y;
	}

	public void reset() 
	{
		lines.clear();
	}

	/**
	 * Draws all lines in the given color, shifted up by scrollY.
	 */
	public void drawPath(Canvas canvas, Paint paint, int scrollY, int color) 
	{
		for (Line line : lines) 
		{
			paint.setStrokeWidth(line.width);
			paint.setColor(color);
			canvas.drawLine(line.x1, line.y1 - scrollY, line.x2, line.y2 - scrollY, paint);
		}
	}

	public Rect getCurrRect() 
	{
		// Starts from an inverted box so the first point sets each bound. With no lines the box
		// stays inverted (left > right).
		float top = Integer.MAX_VALUE;
		float bottom = -Integer.MAX_VALUE;

		float left = Integer.MAX_VALUE;
		float right = -Integer.MAX_VALUE;

		for (Line line : lines) 
		{
			// Each point is tested against both bounds. With a
			// single line from (5,5) to (9,9), top becomes 5 and bottom becomes 9.
			if (line.y1 < top)
				top = line.y1;
			if (line.y1 > bottom)
				bottom = line.y1;

			if (line.y2 < top)
				top = line.y2;
			if (line.y2 > bottom)
				bottom = line.y2;

			if (line.x1 < left)
				left = line.x1;
			if (line.x1 > right)
				right = line.x1;

			if (line.x2 < left)
				left = line.x2;
			if (line.x2 > right)
				right = line.x2;
		}
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}

	
	/**
	 * Finds the visible list item whose vertical extent contains y.
	 * @param listView list to search
	 * @param y offset from the top of the list on screen
	 * @return adapter position of the item, or -1 if none matches
	 */
	public static final int getItemPositionFromRawYCoordinates( final ListView listView, 
			final int y )
	{
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    listView.getLastVisiblePosition();

	    final int[] location={0,0}; 
		listView.getLocationOnScreen(location);
		final int listViewYPos = location[1];
		 
	    // Counts the visible rows from the adapter positions, assuming the first child is the
	    // first visible position.
	    final int childCount = listView.getLastVisiblePosition() + 1 - listView.getFirstVisiblePosition();
	    
	    for ( int childIndex = 0; childIndex < childCount; childIndex++ )
	    {
	        final View listItem = listView.getChildAt( childIndex );
	        listItem.getLocationOnScreen(location);
	        // Item position is measured relative to the list's top on screen, matching how y is
	        // given.
	        int itemYPos = location[1] - listViewYPos;
	        final int lastYPos = itemYPos + listItem.getHeight();

	        // Both ends are inclusive, so a y exactly on a shared boundary matches the upper item
	        // first.
	        if ( y >= itemYPos && y <= lastYPos )
	        {
	            return firstListItemPosition + childIndex;
	        }
	    }

	    return -1;
	}
	
	
	/**
	 * Draws each line in its own color, shifted up by scrollY.
	 * 
	 * @param canvas
	 * @param paint
	 * @param scrollY - vertical offset subtracted from each line
	 */
	public void drawPath(Canvas canvas, Paint paint, int scrollY) 
	{
		for (Line line : lines) 
		{
			paint.setStrokeWidth(line.width);
			paint.setColor(line.color);
			canvas.drawLine(line.x1, line.y1 - scrollY, line.x2, line.y2 - scrollY, paint);
		}
	}

	public void erase(float x1, float y1, float currentWidth) 
	{
		Iterator<Line> it = lines.iterator();
		while (it.hasNext()) 
		{
			Line line = it.next();
			// Uses Manhattan distance from either endpoint with a threshold of ten times the
			// width. At width 3, an endpoint within 30 units is erased.
			if (Math.abs(line.x1 - x1) + Math.abs(line.y1 - y1) < currentWidth * 10
					|| Math.abs(line.x2 - x1) + Math.abs(line.y2 - y1) < currentWidth * 10) 
			{
				// Removal goes through the iterator so the Vector is not modified while it is
				// being traversed.
				it.remove();
			}
		}
	}

	public static class Line 
	{
		float x1;
		float y1;
		float x2;
		float y2;
		float width;
		int color;

		public Line(float x1, float y1, float x2, float y2, float width, int color) 
		{
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.width = width;
			this.color = color;
		}		
	}

}
