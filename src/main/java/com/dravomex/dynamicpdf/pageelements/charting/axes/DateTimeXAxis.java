/*
 * Horizontal axis whose values are dates. includeSeries widens the minimum and maximum dates to
 * each series, and calculateRange runs once every series has been included. calculateRange picks
 * the bounds: the explicit min or max when set, otherwise the series' dates widened by the labels'
 * dates, or the last four days when there is no date at all. It rejects a range that is not
 * increasing, picks a date/time unit, and then converts the dates to integer positions in that
 * unit. Labels come either from the labels the caller supplied or from one generated label per
 * interval.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.pageelements.charting.DateTimeType;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A horizontal axis of dates, as DateTimeYAxis is a vertical one: a position a unit of its date/time type. */
public class DateTimeXAxis extends XAxis 
{ 
    /**
     * Bounds set by hand. When either one is set, the labels' dates are not used to widen the
     * range.
     */
    private Calendar max;
    
    private Calendar min;
    
    /**
     * UNDEFINED until it is set, or until calculateRange chooses it from the span of the dates.
     */
    private DateTimeType dateTimeType;
    private DateTimeAxisHelper calculator;
    
    public DateTimeXAxis()
    {
        this(0);
    }
    
    public DateTimeXAxis(float val)
    {
        super(val);
        
        dateTimeType = DateTimeType.UNDEFINED;
        this.labels = new DateTimeXAxisLabelList();
        this.calculator = DateTimeAxisHelper.getInstance();
    }
    
    private void layoutDateRange() 
    {
        // range holds the start and end positions of the dates in units of the date/time type.
        int[] range = calculator.getRange(this.dateTimeType, minimumDate, maximumDate);
        int startRange = range[0];
        
        // An interval of 0 means automatic: 1 for spans up to 10 units, otherwise computeInterval.
        // Example: range {0, 30} gives span 30, so computeInterval(30); range {0, 7} keeps 1.
        if (this.interval == 0) 
        {
            this.interval = 1;
            if ((range[1] - startRange) > 10) 
            {
                computeInterval((range[1] - startRange));
            }
        }
        
        this.maximum = range[1];
        this.minimum = startRange;
        
        // With hidden labels the range is set, but no labels are positioned or made.
        if (!this.labels.isVisible()) 
        {
            return;
        }
        for (int x=0; x<this.labels.size(); x++)
        {
            DateTimeXAxisLabel label = (DateTimeXAxisLabel)labels.getLabel(x);
            // A label that was supplied without a position gets the elapsed time from the minimum
            // date, in units of the type.
            if (!label.hasPosition())
            {
                label.setPosition((int)calculator.elapsedTime(label.getValue(), minimumDate, dateTimeType));
            }
        }
        // With automatic labels off, the supplied labels are kept and only styled.
        if (!this.labels.getAutoLabels())
        {
            this.layoutLabels();
            return;
        }
        DateTimeXAxisLabelList newLabels = new DateTimeXAxisLabelList();
        // A clone, so stepping the label date does not move minimumDate.
        Calendar labelDate = (Calendar)this.minimumDate.clone();
        // Inclusive of the maximum date; the last label may fall on it.
        while (labelDate.getTimeInMillis() <= this.maximumDate.getTimeInMillis())
        {
            String text = this.getLabelFormat() != null
                    ? new SimpleDateFormat(this.labelListFormat).format(labelDate.getTime()) : String.valueOf(startRange);
            DateTimeXAxisLabel newLabel = new DateTimeXAxisLabel(text, (Calendar)labelDate.clone());
            // The label keeps its own clone, so advancing labelDate does not change it.
            calculator.addInterval(labelDate, this.dateTimeType, (int)this.interval);
            newLabels.add(newLabel);
            newLabel.setPosition(startRange);
            startRange += (int)this.interval;
        }
        // After the loop startRange is one interval past the last label. Example: start 0,
        // interval 2, three labels end the loop at 6, so maximum becomes 4.
        this.maximum = (startRange - this.interval);
        this.applyLabels(newLabels);
    }
    
    /** Takes the axis' own bounds when set, else widens the series' dates to its labels' dates. */
    private void resolveDateBounds()
    {
        if (this.min != null || this.max != null)
        {
            // Only the bounds that are set are replaced; the other keeps the value taken from the
            // series.
            if (this.min != null) this.minimumDate = this.min;
            if (this.max != null) this.maximumDate = this.max;
            return;
        }
        for (int i=0; i<this.labels.size(); i++)
        {
            Calendar value = ((DateTimeXAxisLabel)this.labels.getLabel(i)).getValue();
            // A null bound takes the first label's date; after that, labels only widen the bounds.
            if (this.minimumDate == null || value.before(this.minimumDate))
            {
                this.minimumDate = value;
            }
            if (this.maximumDate == null || value.after(this.maximumDate))
            {
                this.maximumDate = value;
            }
        }
    }
    
    @Override
    public void includeSeries(XYSeries series)
    {     
        // A stacked series computes its date positions before its dates are read.
        if (series instanceof com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries) 
        {
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMinDatePosition();
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMaxDatePosition();
        }
        Calendar first = series.getMinDate();
        Calendar last = series.getMaxDate();
        // A null minimum is replaced even when the series' date is null; a non-null date only ever
        // widens the range.
        if (this.minimumDate == null || (first != null && first.before(this.minimumDate)))
        {
            this.minimumDate = first;
        }
        if (this.maximumDate == null || (last != null && last.after(this.maximumDate)))
        {
            this.maximumDate = last;
        }
    }
    
    @Override
    public void calculateRange()
    {
        // With no dates at all, the range runs from four days before the current time to the
        // current time.
        if (this.maximumDate == null && this.minimumDate == null)
        {
            this.maximumDate = Calendar.getInstance();
            this.minimumDate = Calendar.getInstance();
            this.minimumDate.add(Calendar.DAY_OF_MONTH, -4);
        }
        
        this.resolveDateBounds();
        
        // When one bound is still null, only a numeric interval is chosen and no labels are made.
        if (this.minimumDate == null || this.maximumDate == null)
        {
            if (this.interval == 0)
            {
                this.interval = 1;
                if ((this.maximum - this.minimum) > 10)
                {
                    computeInterval((this.maximum - this.minimum));
                }
            }
            return;
        }
        
        // the messages of DateTimeYAxis: the last date before the first, one date, no span type
        if (!this.maximumDate.after(this.minimumDate)) 
        {
            throw new com.dravomex.dynamicpdf.GeneratorException(DateTimeYAxis.messages[this.maximumDate.equals(this.minimumDate) ? 2 : 1]);
        }
        
        if (this.dateTimeType == DateTimeType.UNDEFINED)
        {
            // Chosen only when not set by hand; the maximum date is passed first.
            this.dateTimeType = this.calculator.getSpanType(this.maximumDate, this.minimumDate);
        }
        
        if (this.dateTimeType == DateTimeType.UNDEFINED)
        {
            throw new com.dravomex.dynamicpdf.GeneratorException(DateTimeYAxis.messages[0]);
        }
        this.layoutDateRange();
    }
    
    public DateTimeType getDateTimeType()
    {
        return this.dateTimeType;
    }
    
    public float getInterval()
    {
        // Rounded to whole units, for example 2.6 becomes 3.
        return (Math.round(super.getInterval()));
    }
    
    public DateTimeXAxisLabelList getLabels()
    {
        return (DateTimeXAxisLabelList)this.labels;
    }
    
    public Calendar getMax()
    {
        return this.max;
    }
    
    public Calendar getMin()
    {
        return this.min;
    }
    
    public void setDateTimeType(DateTimeType newVal)
    {
        this.dateTimeType = newVal;
    }
    
    public void setMax(final Calendar newVal)
    {
        this.max = newVal;
    }
    
    public void setMin(final Calendar newVal)
    {
        this.min = newVal;
    }
}
