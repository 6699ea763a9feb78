package com.dravomex.dynamicpdf.pageelements;

/**
 * A content area whose height grows with the heights tracked for its
 * elements.
 * 
 */
public class ListArea extends ContentArea
{
	private HeightTracker heightTracker=null;
			
	/**
	 * Creates a new area.
	 * 
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 * @param width Width.
	 * @param height Height.
	 */
	public ListArea(float x, float y, float width, float height)
	{
		super(x, y, width, height);
	}
			
	/**
	 * Gets the height tracker.
	 * 
	 */	
	public HeightTracker getHeightTracker()
	{
		if (heightTracker == null)
		{
			heightTracker = new HeightTracker();
		}

		return heightTracker;
	}
			
	/**
	 * Adjusts height according to its child items.
	 * 
	 */
	public void adjustHeight()
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		
		if (heightTracker == null || !heightTracker.hasEntries())
			return;
		else
		{
			int i = 0;
			
			if (strictTagging || i < this.size())
				do
				{
					getPageElement(i).accept(heightTracker);
					i++;
				} while (i < this.size());

			setHeight(getHeight() + heightTracker.getMaxHeight());
		}
	}
}
