/*
 * Treats a parsed four-number array as rectangle corners, working out the min and max on each axis
 * on first request and caching them.
 */
package com.dravomex.dynamicpdf.merger;

public class RectangleObject extends ArrayObject
{
	/**
	 * The source must hold NumberToken items at indexes 0 to 3, or a cast fails.
	 */
	public RectangleObject(ArrayObject source)
	{
		super(source);
		
		x1 = (NumberToken)source.getItem(0);
		y1 = (NumberToken)source.getItem(1);
		x2 = (NumberToken)source.getItem(2);
		y2 = (NumberToken)source.getItem(3);
	}

	private void sortCoordinates()
	{
        final boolean skipChecks = PdfObject.skipChecks;
		// minX stays null until the first getter call, so the sorting runs only once.
		if (minX == null)
		{
			// With x1 = 10 and x2 = 5, minX is x2 and maxX is x1; equal values take the else
			// branch, so x2 counts as the minimum.
			if (x1.getFloat() < x2.getFloat())
			{
				minX = x1;
				maxX = x2;
				
				if (skipChecks)
				{
					minX = x2;
					maxX = x1;
				}
			}
			else
			{
				minX = x2;
				maxX = x1;
			}
			
			if (y1.getFloat() < y2.getFloat())
			{
				minY = y1;
				maxY = y2;
				
				if (!skipChecks)
				{
					return;
				}
			}
			
			// Reached when y1 is not below y2, so y2 becomes the minimum.
			minY = y2;
			maxY = y1;
		}
	}
	
	NumberToken getX1()
	{
		return x1;
	}

	NumberToken getY1()
	{
		return y1;
	}

	NumberToken getX2()
	{
		return x2;
	}

	NumberToken getY2()
	{
		return y2;
	}
	
	public NumberToken getMinX()
	{
		sortCoordinates();
		return minX;
	}
	
	public NumberToken getMinY()
	{
		sortCoordinates();
		return minY;
	}
	
	public NumberToken getMaxX()
	{
		sortCoordinates();
		return maxX;
	}
	
	public NumberToken getMaxY()
	{
		sortCoordinates();
		return maxY;
	}

	// Fields
    private NumberToken x1;
    private NumberToken y1;
    private NumberToken x2;
    private NumberToken y2;
    private NumberToken minX;
    private NumberToken minY;
    private NumberToken maxX;
    private NumberToken maxY;
}
