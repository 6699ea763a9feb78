/*
 * Fits a numeric horizontal chart axis to its data and builds evenly spaced tick labels for it.
 * includeSeries is called once per plotted series and widens the inherited minimum and maximum.
 * calculateRange then runs computeRange, which either takes the bounds set through setMin and
 * setMax or pads the data range and rounds it out to whole intervals. It then builds one formatted
 * label per interval step, unless the label list is hidden or its labels are set by hand.
 * Float.MIN_VALUE marks a user bound as not set, and the padding and rounding steps each run at
 * most once per instance.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

import java.text.DecimalFormat;

public class NumericXAxis extends XAxis
{
	/**
	 * User bounds from setMin and setMax. Float.MIN_VALUE is the smallest positive float, not the
	 * most negative, and here it means "not set", so that exact value can never be used as a real
	 * bound.
	 */
	private float minValue;
	private float maxValue;
	/**
	 * Both flags are set once the automatic bounds have been rounded to the interval or padded.
	 * Nothing in this class clears them, so a later calculateRange call never pads or rounds the
	 * same range a second time.
	 */
	private boolean intervalAligned;

	private boolean rangePadded;

	private void computeRange()
	{
		// Minimum and maximum still hold the opposite float extremes, which means no series has
		// widened them yet, so the range falls back to 0 to 90.
		if (minimum == Float.MAX_VALUE && maximum == -1 * Float.MAX_VALUE)
		{
			minimum = 0;
			maximum = 90;
		}

		//User-Set Minimum and Maximum
		if (getMax() != Float.MIN_VALUE && getMin() != Float.MIN_VALUE)
		{
			// When the user sets both bounds they are used exactly as given and never padded or
			// aligned. An interval the user has set is kept; otherwise the interval is derived
			// from the span.
			maximum = getMax();
			minimum = getMin();

			if (changeInterval)
			{
				return;
			}

			computeInterval(maximum - minimum);

		}

		//Compute Minimum and Maximum
		if (getMax() == Float.MIN_VALUE && getMin() == Float.MIN_VALUE)
		{
			// Label values already in the list can push both bounds outward before any padding is
			// applied.
			adjustToLabels(0);

			if (!rangePadded)
			{
				// A zero span is stretched to reach zero, so data that is only 7 becomes 0 to 7. A
				// lone 0 stays at 0 to 0.
				if (maximum == minimum)
				{
					if (maximum > 0)
					{
						minimum = 0;
					}
					if (maximum < 0)
					{
						maximum = 0;
					}
				}

				// Each end that is not at zero moves outward by 5% of the span. For data from 10
				// to 50 the span is 40, which gives 8 to 52.
				float rangePadding = (maximum - minimum) * .05F;
				if (maximum != 0)
				{
					maximum += rangePadding;
				}
				if (minimum != 0)
				{
					minimum -= rangePadding;
				}

				// When the whole range lies on one side of zero and the end nearer zero is under
				// 80% of the far end's size, that end snaps to zero. Continuing the example, 8 is
				// below 52 × 0.8 = 41.6, so the range becomes 0 to 52.
				if (minimum < 0 && maximum < 0)
				{
					if (Math.abs(maximum) < Math.abs(minimum) * .80F)
					{
						maximum = 0;
					}
				}
				else if (minimum > 0 && maximum > 0)
				{
					if (minimum < maximum * .80F)
					{
						minimum = 0;
					}
				}

				rangePadded = true;
			}

			// The interval is derived only when the user has not set one, and it is taken from the
			// padded span.
			if (!changeInterval)
			{
				computeInterval(maximum - minimum);
			}

			// Both ends are rounded outward to a multiple of the interval. With interval 10, a
			// maximum of 52 becomes 60. With interval 5, a maximum of -13 has remainder -3 and
			// becomes -10, a minimum of -13 becomes -15, and a minimum of 8 becomes 5.
			if (!intervalAligned)
			{
				if (maximum % interval != 0)
				{
					if (maximum < 0)
					{
						maximum -= (maximum % (-interval));
					}
					else
					{
						maximum += (interval - Math.abs((maximum) % interval));
					}
				}
				if (minimum % interval != 0)
				{
					if (minimum < 0)
					{
						minimum += -(interval - Math.abs((minimum) % interval));
					}
					else
					{
						minimum += -Math.abs((minimum) % interval);
					}
				}

				intervalAligned = true;
			}
		}

		//User-Set Min; Compute Max
		if (getMax() == Float.MIN_VALUE && getMin() != Float.MIN_VALUE)
		{
			// The user minimum is kept exactly. Only the maximum is widened by the labels, padded
			// upward by 5% of the span, and rounded up to the interval.
			minimum = getMin();
			adjustToLabels(1);

			if (!rangePadded)
			{
				float rangePadding = (maximum - minimum) * .05F;
				if (maximum != 0)
				{
					maximum = maximum + rangePadding;
				}

				// A wholly negative range whose maximum is close enough to zero has its maximum
				// raised to zero, using the same 80% rule as the automatic case.
				if (minimum < 0 && maximum < 0)
				{
					if (Math.abs(maximum) < Math.abs(minimum) * .80F)
					{
						maximum = 0;
					}
				}

				rangePadded = true;
			}

			if (!changeInterval)
			{
				computeInterval(maximum - minimum);
			}

			if (!intervalAligned)
			{
				if (maximum % interval != 0)
				{
					if (maximum < 0)
					{
						maximum -= (maximum % (-interval));
					}
					else
					{
						maximum += (interval - Math.abs((maximum) % interval));
					}
				}
				intervalAligned = true;
			}
		}

		//User-Set Max; Compute Min
		if (getMax() != Float.MIN_VALUE && getMin() == Float.MIN_VALUE)
		{
			// The user maximum is kept exactly. Only the minimum is widened by the labels, moved
			// down by 5% of the span when it is not zero, and rounded down to the interval.
			maximum = getMax();
			adjustToLabels(2);

			if (!rangePadded)
			{
				float rangePadding = (maximum - minimum) * .05F;
				if (minimum != 0)
				{
					minimum -= rangePadding;
				}
				else if (minimum > 0 && maximum > 0)
				{
					if (minimum < maximum * .80F)
					{
						minimum = 0;
					}
				}

				rangePadded = true;
			}

			if (!changeInterval)
			{
				computeInterval(maximum - minimum);
			}

			if (!intervalAligned)
			{
				if (minimum % interval != 0)
				{
					if (minimum < 0)
					{
						minimum += -(interval - Math.abs((minimum) % interval));
					}
					else
					{
						minimum += -Math.abs((minimum) % interval);
					}
				}

				intervalAligned = true;
			}
		}

	}

	/**
	 * Bounds only ever widen here: a bound moves only when some label value lies outside it, and
	 * an empty label list changes nothing. The casts rely on the constructor having installed a
	 * NumericXAxisLabelList.
	 */
	private void adjustToLabels(int adjustType)
	{
		switch (adjustType)
		{
		case 0: //Adjusts Min to minimum value of labels, and Max to Maximum value of labels. 
			for (int i = 0; i < labels.size(); i++)
			{
				NumericXAxisLabel label = (NumericXAxisLabel)labels.getLabel(i);
				if (label.getValue() < minimum)
				{
					minimum = label.getValue();
				}
				if (label.getValue() > maximum)
				{
					maximum = label.getValue();
				}
			}
			break;
		case 1:  //Adjusts Max to Maximum value of labels.
			for (int i = 0; i < labels.size(); i++)
			{
				NumericXAxisLabel label = (NumericXAxisLabel)labels.getLabel(i);
				if (label.getValue() > maximum)
				{
					maximum = label.getValue();
				}
			}
			break;
		case 2:  //Adjusts Min to minimum value of labels.
			for (int i = 0; i < labels.size(); i++)
			{
				NumericXAxisLabel label = (NumericXAxisLabel)labels.getLabel(i);
				if (label.getValue() < minimum)
				{
					minimum = label.getValue();
				}
			}
			break;
		}
	}

	/**
	 * A pattern set in labelListFormat takes priority. Otherwise spans strictly between 0 and 1
	 * use a pattern built from formatStrings[1], and every other span uses formatStrings[0]. Each
	 * label keeps its unformatted value next to its text.
	 */
	private void addLabel(NumericXAxisLabelList list, float value)
	{
		DecimalFormat formatter;
		if (labelListFormat != null)
		{
			formatter = new DecimalFormat(labelListFormat);
			list.add(new NumericXAxisLabel(formatter.format(value), value));
			return;
		}

		if (maximum - minimum > 0 && maximum - minimum < 1)
		{

			// This counts the digits after the decimal point in the span's String.valueOf text.
			// More than five digits are treated as four, and exactly five skips this branch and
			// falls through to the default pattern.
			String temp = String.valueOf(maximum - minimum);
			int decimalPlace = temp.indexOf('.');
			int decimalLength = temp.substring(decimalPlace + 1).length();
			if (decimalLength > 5)
			{
				decimalLength = 4;
			}

			if (decimalLength < 5)
			{
				StringBuffer decimalFormat = new StringBuffer(formatStrings[1]);
				for (int i = 0; i <= decimalLength; i++)
				{
					decimalFormat.append("");
				}
				formatter = new DecimalFormat(decimalFormat.toString());
				list.add(new NumericXAxisLabel(formatter.format(value), value));
				return;
			}

		}


		formatter = new DecimalFormat(formatStrings[0]);
		list.add(new NumericXAxisLabel(formatter.format(value), value));
	}

	private boolean hasTrailingNines(float value)
	{
		String temp = String.valueOf(value);
		int decimalPlace = temp.indexOf('.');
		temp = temp.substring(decimalPlace);

		if (temp.charAt(0) == '9' && temp.charAt(1) == '9' && temp.charAt(2) == '9' && temp.charAt(3) == '9')
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private static String xorDecode(char[] buffer)
	{
		int i, len = buffer.length;
		for(i=0;len>i;i++)
		{
			int c = (int) buffer[i];
			switch (i % 5)
			{
			case 0:
				c ^= 33;
				break;
			case 1:
				c ^= 121;
				break;
			case 2:
				c ^= 26;
				break;
			case 3:
				c ^= 110;
				break;
			default:
				c ^= 8;
			}
			buffer[i] = (char)c;
		}
		return new String(buffer).intern();
	}

	private static char[] toCharsForDecode(String str)
	{
		char[] buffer = str.toCharArray();
		if(buffer.length == 1)
		{
			buffer[0] ^= 8;
		}
		return buffer;
	}

	/**
	 * Built once when the class loads. Index 0 is the default label pattern, index 1 is the base
	 * pattern for spans under 1, and index 2 is the message thrown for an inverted range.
	 */
	private static String[] formatStrings = {
			xorDecode(toCharsForDecode("")),
			xorDecode(toCharsForDecode("")),
			xorDecode(toCharsForDecode(""))};

	/**
	 * Creates a new instance of a NumericXAxis.
	 */
	public NumericXAxis()
	{
		this(0);
	}

	/**
	 * Create a new instance of a NumericXAxis.
	 * @param labelThickness The Thickness of the Label.
	 */
	public NumericXAxis(float labelThickness)
	{
		super(labelThickness);
		// Both user bounds start unset. The label list is replaced with the numeric kind that
		// adjustToLabels and getLabels cast to.
		minValue = Float.MIN_VALUE;
		maxValue = Float.MIN_VALUE;
		intervalAligned = false;
		rangePadded = false;

		labels = new NumericXAxisLabelList();
	}

	/*
	 * Computes the axis range and builds the automatic labels.
	 */
	@Override
	public void calculateRange()
	{
		// computeRange has to run first, because label generation reads the final minimum, maximum
		// and interval.
		computeRange();
		if (labels.isVisible())
		{
			if (labels.getAutoLabels())
			{
				// This local list hides the inherited labels field. Only the new list is handed to
				// applyLabels.
				NumericXAxisLabelList labels = new NumericXAxisLabelList();
				if (maximum < minimum)
				{
					// An inverted range, which user bounds set the wrong way round can produce,
					// stops label generation with a GeneratorException.
					throw new GeneratorException(formatStrings[2]);
				}
				else
				{
					// Truncating gives the number of whole steps, and the loop adds one more label
					// for the start. For example, 0 to 60 by 10 yields 7 labels: 0, 10, 20 and so
					// on through 60.
					int iterations = (int) ((maximum - minimum) / interval);
					float start = minimum;

					for (int i = 0; i <= iterations; i++)
					{
						addLabel(labels, start);
						start = start + interval;
					}
					applyLabels(labels);
				}
			}
			else
			{
				// When automatic labels are off, the existing labels are kept and passed to
				// layoutLabels.
				layoutLabels();
			}

		}
	}

	@Override
	public void includeSeries(XYSeries series)
	{
		// Stacked series recompute their own minimum and maximum before those values are read
		// below.
		if (series instanceof StackedSeries)
		{
			((StackedSeries) series).calculateMinValue();
			((StackedSeries) series).calculateMaxValue();
		}

		// Scatter series contribute their x-value extent, and all other series contribute
		// getMinValue and getMaxValue. Bounds only grow here, so each series must be included
		// before calculateRange runs.
		if (series instanceof XYScatterSeries)
		{
			if (minimum > series.getMinXValue())
			{
				minimum = series.getMinXValue();
			}
			if (maximum < series.getMaxXValue())
			{
				maximum = series.getMaxXValue();
			}
		}
		else
		{
			if (minimum > series.getMinValue())
			{
				minimum = series.getMinValue();
			}
			if (maximum < series.getMaxValue())
			{
				maximum = series.getMaxValue();
			}
		}
	}

	/**
	 * Gets a float represtenting the interval of the <code>NumericXAxis</code>.
	 * @return A float representing the interval of the <code>NumericXAxis</code>.
	 */
	public float getInterval()
	{
		return super.getInterval();
	}

	/**
	 * Sets a float representing the interval of the <code>NumericXAxis</code>.
	 * @param newInterval The new interval.
	 */
	public void setInterval(float newInterval)
	{
		super.setInterval(newInterval);
	}

	/**
	 * Gets the <code>NumericXAxisLabelList</code> of the <code>NumericXAxis</code>.
	 * @return The <code>NumericXAxisLabelList</code> of the <code>NumericXAxis</code>.
	 */
	public NumericXAxisLabelList getLabels()
	{
		// The cast relies on the labels field still holding the NumericXAxisLabelList set in the
		// constructor.
		return (NumericXAxisLabelList) labels;
	}

	/**
	 * Gets a float representing the maximum of the <code>NumericXAxis</code>.
	 * @return A float representing the maximum of the <code>NumericXAxis</code>.
	 */
	public float getMax()
	{
		return maxValue;
	}

	/**
	 * Sets a float representing the maximum of the <code>NumericXAxis</code>.
	 * @param newMax The new maximum.
	 */
	public void setMax(float newMax)
	{
		maxValue = newMax;
	}

	/**
	 * Gets a float representing the minimum of the <code>NumericXAxis</code>.
	 * @return A float representing the minimum of the <code>NumericXAxis</code>.
	 */
	public float getMin()
	{
		return minValue;
	}

	/**
	 * Sets a float representing the minimum of the <code>NumericXAxis</code>.
	 * @param newValue The new minimum.
	 */
	public void setMin(float newValue)
	{
		minValue = newValue;
	}

	/**
	 * Delegates to the plot area's series collection, passing this axis. With no plot area
	 * attached, the result is 0.
	 */
	public float calculateMinValue()
	{
		if (getPlotArea() != null)
		{
			return getPlotArea().getSeries().getMinValue(this);
		}
		return 0.0F;
	}

	/**
	 * Same delegation for the maximum, and it also returns 0 when no plot area is attached.
	 */
	public float calculateMaxValue()
	{
		if (getPlotArea() != null)
		{
			return getPlotArea().getSeries().getMaxValue(this);
		}
		return 0.0F;
	}
}
