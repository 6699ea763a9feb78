/*
 * Keeps legend labels in the order they are added; getLegendLabel indexes that order and throws
 * for an index outside 0 to size() - 1.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import java.util.ArrayList;

/** The labels of a legend. */
public class LegendLabelList
{
	private final ArrayList<LegendLabel> labels = new ArrayList<LegendLabel>();

	public void add(LegendLabel label)
	{
		labels.add(label);
	}

	public LegendLabel getLegendLabel(int index)
	{
		return labels.get(index);
	}

	public int size()
	{
		return labels.size();
	}
}
