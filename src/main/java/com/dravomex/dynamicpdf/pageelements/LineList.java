/*
 * Holds the formatted lines of a text area in insertion order and lets callers read, iterate and
 * append them.
 */
package com.dravomex.dynamicpdf.pageelements;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains a list of lines (FormattedLine objects) of a FormattedTextArea
 * element.
 *
 */
class LineList
{
	private final FormattedTextArea textArea;
	
	private ArrayList lines;
	
	LineList(FormattedTextArea textArea)
	{
		this.textArea = textArea;
		lines = new ArrayList();
	}
	
	public FormattedLine getLine(int index){ return (FormattedLine)(lines.get(index)); }
	public Iterator getLineIterator(){ return lines.iterator(); }
	public void addLine(FormattedLine line){ lines.add(line); }
	
	/**
	 * Walks back from the last line and stops at the first line with a visible segment. Each
	 * visited line's hasVisibleSegment call marks its segments for end trimming, and no line is
	 * removed.
	 */
	public void trimTrailingBlank()
	{
		if(lines.size() > 0)
		{
			int i = lines.size() - 1;
			
			if(TaggablePageElement.strictTagging || i >= 0)
				do
				{
					if(((FormattedLine)(lines.get(i))).getSegments().hasVisibleSegment())
						return;

					i--;
				}
				while(i >= 0);
		}
	}

	public int size(){ return lines.size(); }
}
