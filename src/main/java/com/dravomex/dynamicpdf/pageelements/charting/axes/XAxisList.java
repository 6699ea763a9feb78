package com.dravomex.dynamicpdf.pageelements.charting.axes;

import java.util.ArrayList;

/** The x axes of a plot area. */
public class XAxisList
{
	private final ArrayList<XAxis> axes = new ArrayList<XAxis>();

	public void add(XAxis axis)
	{
		axes.add(axis);
	}

	public XAxis get(int index)
	{
		return axes.get(index);
	}

	public int size()
	{
		return axes.size();
	}

	/** Gets the room that the axes' first labels reach left of the plot area. */
	public float getStartPadding()
	{
		return overhang(true);
	}

	/** Gets the room that the axes' last labels reach right of the plot area. */
	public float getEndPadding()
	{
		return overhang(false);
	}

	/**
	 * The overhang is half a label's width, less the room between its tick and the plot edge. It
	 * is zero when no label reaches out. For example, a first label 30 wide at x 5 gives 15 - 5 =
	 * 10.
	 */
	private float overhang(boolean first)
	{
		float padding = 0;
		for (XAxis axis : axes)
		{
			AxisLabelList labels = axis.getLabels();
			if (labels != null && labels.isVisible() && labels.size() > 0 && axis.getPlotArea() != null)
			{
				AxisLabel label = labels.getLabel(first ? 0 : labels.size() - 1);
				float half = label.getFont().getTextWidth(label.getText().toCharArray(), label.getFontSize()) / 2;
				float x = axis.getPosition(label.getPlotValue()) - axis.getPlotArea().getX();
				padding = Math.max(padding, first ? half - x : half - (axis.getPlotArea().getWidth() - x));
			}
		}
		return Math.max(0, padding);
	}
}
