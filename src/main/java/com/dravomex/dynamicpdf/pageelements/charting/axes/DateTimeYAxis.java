/*
 * A vertical chart axis whose values are calendar dates. Series report their earliest and latest
 * dates through includeSeries, and these widen the parent's minimumDate and maximumDate.
 * calculateRange then settles those bounds: the user's min and max win first, otherwise label
 * dates widen them. It also picks a unit of time and hands off to layoutDateRange. layoutDateRange
 * turns the date span into integer positions and, when automatic labels are on, builds one label
 * per interval step. The DateTimeAxisHelper supplies the ranges, span types, elapsed-time
 * positions and calendar stepping, so calculateRange should run only after every series has been
 * included.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.pageelements.charting.DateTimeType;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeYAxis extends YAxis 
{ 
    /**
     * User-set upper date bound; when it is non-null, resolveDateBounds uses it in place of any
     * series or label date.
     */
    private Calendar max;

    /**
     * Error texts, indexed 0 to 2, passed to the GeneratorException thrown in calculateRange.
     */
    static String[] messages;
    
    /**
     * User-set lower date bound, with the same precedence as max.
     */
    private Calendar min;
    
    /**
     * Unit of time used for ranges, positions and label steps; it stays UNDEFINED until it is set
     * or until calculateRange detects it from the date span.
     */
    private DateTimeType dateTimeType;
    /**
     * Helper from DateTimeAxisHelper.getInstance(), used for every conversion between dates and
     * integer positions.
     */
    private DateTimeAxisHelper calculator;
    
    /**
     * Fills messages at class load by running each entry through prepareChars and decodeString.
     */
    static
    {
    	String[] decoded = new String[] { decodeString(prepareChars("")), decodeString(prepareChars(""))
    	, decodeString(prepareChars("")) };
    	
    	messages = decoded ;
    	
    }
    
    public DateTimeYAxis()
    {
        this(0);
    }
    
    public DateTimeYAxis(float val)
    {
        super(val);
        
        // Starting as UNDEFINED lets calculateRange choose the unit from the data unless
        // setDateTimeType is called first.
        dateTimeType = DateTimeType.UNDEFINED;
        // The list must hold DateTimeYAxisLabel items, because resolveDateBounds and
        // updateLabelPositions cast every label to that type.
        this.labels = new DateTimeYAxisLabelList();
        this.calculator = DateTimeAxisHelper.getInstance();
    }
    
    /**
     * Requires non-null date bounds and a defined dateTimeType, which calculateRange checks before
     * calling it.
     */
    private void layoutDateRange() 
    {
        int[] range = calculator.getRange(this.dateTimeType, minimumDate, maximumDate);
        int startRange = range[0];
        int endRange = range[1];
        
        // An interval of 0 means none was chosen. A span of 10 units or less steps by 1, so a
        // range of 3 to 12 (span 9) gets interval 1, while wider spans go to computeInterval.
        if (this.interval == 0) 
        {
            if ((endRange - startRange) <= 10) 
            {
                this.interval = 1;
            }
            else 
            {
                computeInterval((endRange - startRange));
            }
        }
        
        // The numeric bounds take the helper's integer range, so plotting uses the same units as
        // the label positions.
        this.maximum = endRange;
        this.minimum = startRange;
        
        if (this.labels.isVisible()) 
        {
            // Labels without a position get one here, measured in elapsed dateTimeType units from
            // minimumDate.
            this.updateLabelPositions();
            
            if (this.labels.getAutoLabels())
            {
                DateTimeYAxisLabelList newLabels = new DateTimeYAxisLabelList();
                // The date is cloned so that stepping it with addInterval does not move
                // minimumDate.
                Calendar labelDate = (Calendar)this.minimumDate.clone();
                
                // The loop includes maximumDate. With a daily unit and interval 1, bounds from the
                // 1st to the 4th give four labels, at startRange, +1, +2 and +3.
                while (labelDate.getTimeInMillis() <= this.maximumDate.getTimeInMillis())
                {
                    Object newLabel;
                    if (this.getLabelFormat() != null) 
                    {
                        // We have a specified format
                        SimpleDateFormat format = new SimpleDateFormat(this.labelListFormat);
                        // Each label keeps its own clone, because labelDate goes on changing after
                        // this line.
                        newLabel = new DateTimeYAxisLabel(format.format(labelDate.getTime()), (Calendar)labelDate.clone());
                    }
                    else 
                    {
                        // Use the default format
                        newLabel = new DateTimeYAxisLabel(String.valueOf(startRange), (Calendar)labelDate.clone());
                    }
                    
                    // Moves the date forward by interval units of dateTimeType, in step with the
                    // startRange increase below.
                    calculator.addInterval(labelDate, this.dateTimeType, (int)this.interval);
                    
                    newLabels.add((DateTimeYAxisLabel)newLabel);
                    ((DateTimeYAxisLabel)newLabel).setPosition(startRange);
                    startRange += (int)this.interval;
                   
                }
                
                // After the loop, startRange is one step past the last label. With a start of 0
                // and interval 2, labels fall at 0, 2 and 4, startRange ends at 6, and maximum
                // becomes 4.
                this.maximum = (startRange - this.interval);
                this.applyLabels(newLabels);
                // Returns early, because the generated list has replaced the labels and
                // layoutLabels must not run.
                return;
            }
            
            this.layoutLabels();
        }
    }
    
    /**
     * If either min or max is set, only the bound that was set is replaced and label dates are
     * ignored; otherwise every label date widens the bounds.
     */
    private void resolveDateBounds()
    {
        // User-set bounds take precedence
        if (this.min != null || this.max != null)
        {
            if (this.min != null) this.minimumDate = this.min;
            if (this.max != null) this.maximumDate = this.max;
            return;
        }
        
        // Check for all label dates and
        //   use those in resolving bounds
        for (int i=0; i<this.labels.size(); i++)
        {
            DateTimeYAxisLabel currLabel = (DateTimeYAxisLabel)this.labels.getLabel(i);
            
            // A null bound first takes this label's date, so the comparisons below never see null.
            if (this.minimumDate == null)
            {
                this.minimumDate = currLabel.getValue();
            }
            
            if (this.maximumDate == null)
            {
                this.maximumDate = currLabel.getValue();
            }
            
            if (currLabel.getValue().before(this.minimumDate))
            {
                this.minimumDate = currLabel.getValue();
            }
            
            if (currLabel.getValue().after(this.maximumDate))
            {
                this.maximumDate = currLabel.getValue();
            }
        }
    }
    
    private void updateLabelPositions() 
    {
        for (int x=0; x<this.labels.size(); x++)
        {
            DateTimeYAxisLabel label = (DateTimeYAxisLabel)labels.getLabel(x);
            if (!label.hasPosition())
            {
            	// Labels the user has already placed keep their positions.
            	label.setPosition((int)calculator.elapsedTime(label.getValue(), minimumDate, dateTimeType));
            }
        }
    }
    
    public DateTimeAxisHelper getCalculator()
    {
        return this.calculator;
    }
    
    @Override
    public void update(float value)
    {     
        super.update(value);
    }
    
    @Override
    public void includeSeries(XYSeries series)
    {     
        // Stacked series compute their date positions before their minimum and maximum dates are
        // read below.
        if (series instanceof com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries) 
        {
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMinDatePosition();
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMaxDatePosition();
        }
        
        // Bounds only widen. A null series date never replaces a set bound, although a bound that
        // is still null can take a null value here.
        if (this.minimumDate == null)
        {
            this.minimumDate = series.getMinDate();
        }
        else if (series.getMinDate() != null && series.getMinDate().before(this.minimumDate))
        {
            this.minimumDate = series.getMinDate();
        }
        
        if (this.maximumDate == null)
        {
            this.maximumDate = series.getMaxDate();
        }
        else if (series.getMaxDate() != null && series.getMaxDate().after(this.maximumDate))
        {
            this.maximumDate = series.getMaxDate();
        }
    }
    
    @Override
    public float calculateSize()
    {
        return super.calculateSize();
    }
    
    /**
     * Returns null when the axis has no plot area; otherwise the series collection reports the
     * latest date for this axis.
     */
    public Calendar calculateMaxDate()
    {
        // returns highest series max date
        if (this.getPlotArea() != null) 
        {
            return this.getPlotArea().getSeries().getMaxDate(this);
        }
        return null;
    }
    
    /**
     * Returns null when the axis has no plot area; otherwise the series collection reports the
     * earliest date for this axis.
     */
    public Calendar calculateMinDate() 
    {
        // returns lowest series min date
        if (this.getPlotArea() != null) 
        {
            return this.getPlotArea().getSeries().getMinDate(this);
        }
        return null;
    }
    
    @Override
    public void calculateRange()
    {
        // With no dates from any series, the default window runs from four days ago to now, unless
        // resolveDateBounds replaces it.
        if (this.maximumDate == null && this.minimumDate == null)
        {
            this.maximumDate = Calendar.getInstance();
            Calendar prevDate = Calendar.getInstance();
            prevDate.add(Calendar.DAY_OF_MONTH, -4);
            this.minimumDate = prevDate;
        }
        
        this.resolveDateBounds();
               
        // If one bound is still null, only a numeric interval is chosen (1 for spans of 10 or
        // less) and no date layout happens.
        if (this.minimumDate == null || this.maximumDate == null)
        {
            if (this.interval == 0)
            {
                // Small ranges get a unit interval
                if ((this.maximum - this.minimum) <= 10)
                {
                    this.interval = 1;
                }
                else
                {
                    computeInterval((this.maximum - this.minimum));
                }
            }
            
            return;
        }
        
        // Throw an error if the maximum value is lower than the minimum
        if (this.maximumDate.before(this.minimumDate)) 
        {
            throw new com.dravomex.dynamicpdf.GeneratorException(this.messages[1]);
        }
        
        if (this.maximumDate.equals(this.minimumDate)) 
        {
            throw new com.dravomex.dynamicpdf.GeneratorException(this.messages[2]);
        }
        
        if (this.dateTimeType == DateTimeType.UNDEFINED)
        {
            // The unit is detected from the span between the two dates only when no unit was set.
            this.dateTimeType = this.calculator.getSpanType(this.maximumDate, this.minimumDate);
        }
        
        if (this.dateTimeType != DateTimeType.UNDEFINED)
        {
            this.layoutDateRange();
        }
        else
        {
            // If no unit can be found for the span, messages[0] is raised.
            throw new com.dravomex.dynamicpdf.GeneratorException(this.messages[0]);
        }
    }
    
    public DateTimeType getDateTimeType()
    {
        return this.dateTimeType;
    }
    
    /**
     * Rounded to a whole number, because date steps move by whole units of dateTimeType.
     */
    public float getInterval()
    {
        return (Math.round(super.getInterval()));
    }
    
    public DateTimeYAxisLabelList getLabels()
    {
        return (DateTimeYAxisLabelList)this.labels;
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
    
    public void setInterval(int newVal)
    {
        super.setInterval(newVal);
    }
    
    public void setMax(final Calendar newVal)
    {
        this.max = newVal;
    }
    
    public void setMin(final Calendar newVal)
    {
        this.min = newVal;
    }
    
    /**
     * XORs each character in place with a key that cycles through five values by index mod 5, then
     * returns the interned string.
     */
    private static String decodeString(final char[] arr)
    {
        int i = 0;
        int len = arr.length;

        while (len > i)
        {
            char c = arr[i];
            int xor;

            switch (i%5)
            {
                case 0: 
                    xor = 0x5d;
                    break;
                case 1: 
                    xor = 0x2d;
                    break;
                case 2: 
                    xor = 0x65;
                    break;
                case 3: 
                    xor = 0x30;
                    break;
                default: 
                    xor = 0x17;
                    break;
            }

            arr[i] = (char)(c ^ xor);
            i++;
        }

        return new String(arr).intern();
    }
    
    /**
     * A one-character input has its only character XORed with the same key decodeString uses at
     * positions 4, 9 and so on; longer inputs pass through unchanged.
     */
    private static char[] prepareChars(final String s)
    {
        char[] arr = s.toCharArray();
        
        if (arr.length == 1)
            arr[0] = (char)(arr[0] ^ 0x17);
        
        return arr;
    }
}
