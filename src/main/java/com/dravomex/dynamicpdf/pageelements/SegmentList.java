package com.dravomex.dynamicpdf.pageelements;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains a list of segments (FormattedSegment objects) of a FormattedTextArea
 * element.
 *
 */
class SegmentList
{
	private final FormattedTextArea textArea;
	
	private ArrayList segments;
	
	SegmentList(FormattedTextArea textArea)
	{
		this.textArea = textArea;
		segments = new ArrayList();
	}
	
	public FormattedSegment getSegment(int index){ return (FormattedSegment)(segments.get(index)); }
	public Iterator getSegmentIterator(){ return segments.iterator(); }
	public void addSegment(FormattedSegment segment){ segments.add(segment); }

	/**
	 * Goes through the segments from the last one and returns true as soon as
	 * a segment has a length greater than zero.
	 * @return true if a segment with a length greater than zero exists else false.
	 */
	public boolean hasVisibleSegment()
	{
		if(segments.size() > 0)
		{
			int i = segments.size() - 1;
			
			if(TaggablePageElement.strictTagging || i >= 0)
				do
				{
					((FormattedSegment)(segments.get(i))).setTrimEnd(true);

					if(((FormattedSegment)(segments.get(i))).getLength() > 0)
						return true;

					i--;
				}
				while(i >= 0);
		}

		return false;
	}

	public int size(){ return segments.size(); }
}
