/*
 * A horizontal axis over integer indexes. includeSeries widens the inherited minimum and maximum
 * to cover each series. calculateRange then calls normalizeRange, which applies user bounds, a
 * default of 0 to 5, or a maximum stretched to the largest label value. It then forces an interval
 * of at least 1 and either generates one numeric label per step or lays out the labels already
 * supplied.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.pageelements.charting.series.XYSeries;

public class IndexedXAxis extends XAxis
{ 
    /**
     * User upper bound. Both max and min start at -1, and they override the range only when they
     * differ.
     */
    private int max;
    
    /**
     * Error texts, indexed 0 and 1, used by the GeneratorException throws in calculateRange.
     */
    private static String[] messages;
    
    private int min;
    
    /**
     * Fills messages at class load through prepareChars and decodeString.
     */
    static
    {
    	String[] decoded = { decodeString(prepareChars("")),
    	decodeString(prepareChars("")) };
    	
    	messages = decoded;
    	
    }
    
    public IndexedXAxis()
    {
        this(0);
    }
    
    public IndexedXAxis(float val)
    {
        super(val);
        
        // Equal starting values make normalizeRange ignore the user bounds until setMax changes
        // max.
        this.max = -1;
        this.min = -1;
        // The list must hold IndexedXAxisLabel items, because adjustMaxToLabels casts each label
        // to that type.
        this.labels = new IndexedXAxisLabelList();
    }
    
    private void normalizeRange()
    {
        // A maximum of -Float.MAX_VALUE with a minimum of Float.MAX_VALUE means no series widened
        // the range, so it defaults to 0 to 5.
        if (this.maximum == -Float.MAX_VALUE && this.minimum == Float.MAX_VALUE)
        {
            this.maximum = 5;
            this.minimum = 0;
        }
        
        // For example, setMax(10) with min still -1 gives a range of -1 to 10.
        if (this.max != this.min)
        {
            this.maximum = this.max;
            this.minimum = this.min;
            
            // Unless an interval change was requested, the step is 1, so every index gets a label.
            if (!this.changeInterval)
            {
                this.interval = 1;
            }
            return;
        }
        
        // We adjust the maximum to suit the labels
        this.adjustMaxToLabels();
        
        // If the user didn't request an interval change
        // we make sure one label shows for each point
        if (!this.changeInterval)
        {
            this.interval = 1;
        }
    }
    
    /**
     * Only raises maximum, so that every label value lies inside the range; minimum is left alone.
     */
    private void adjustMaxToLabels() 
    {
        for (int i=0; i<this.labels.size(); i++)
        {
            IndexedXAxisLabel currLabel = (IndexedXAxisLabel)this.labels.getLabel(i);
            if (currLabel.getValue() > this.maximum) 
            {
                this.maximum = currLabel.getValue();
            }
        }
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
                    xor = 0x54;
                    break;
                case 1: 
                    xor = 0x7d;
                    break;
                case 2: 
                    xor = 0x13;
                    break;
                case 3: 
                    xor = 0x25;
                    break;
                default: 
                    xor = 0x38;
                    break;
            }

            arr[i] = (char)(c ^ xor);
            i++;
        }

        return new String(arr).intern();
    }
    
    /**
     * A one-character input is XORed with the key decodeString uses at positions 4, 9 and so on.
     */
    private static char[] prepareChars(final String s)
    {
        char[] arr = s.toCharArray();
        
        if (arr.length == 1)
            arr[0] = (char)(arr[0] ^ 0x38);
        
        return arr;
    }

    @Override
    public void update(float value)
    {     
        super.update(value);
    }
    
    @Override
    public void includeSeries(XYSeries series)
    {     
        // Stacked series compute their positions before their minimum and maximum values are read.
        if (series instanceof com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries) 
        {
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMinPosition();
            ((com.dravomex.dynamicpdf.pageelements.charting.series.StackedSeries)series).calculateMaxPosition();
        }
        
        // The comparison uses the full value, but the stored bound is cast to int and truncates
        // toward zero, so a maximum of 7.3 is stored as 7.
        if (this.minimum > series.getMinValue())
        {
            this.minimum = (int)series.getMinValue();
        }
        
        if (this.maximum < series.getMaxValue())
        {
            this.maximum = (int)series.getMaxValue();
        }
    }
    
    @Override
    public float calculateSize()
    {
        return super.calculateSize();
    }
    
    /**
     * Returns 0 when the axis has no plot area.
     */
    public int calculateMaxValue()
    {
        if (this.getPlotArea() != null) 
        {
            return this.getPlotArea().getSeries().getMaxValue(this);
        }
        return 0;
    }
    
    public int calculateMinValue()
    {
        if (this.getPlotArea() != null) 
        {
            return this.getPlotArea().getSeries().getMinValue(this);
        }
        return 0;
    }
    
    @Override
    public void calculateRange()
    {
        this.normalizeRange();
        
        // Hidden labels skip all label work, but the range has already been normalized.
        if (!this.labels.isVisible())
        {
            return;
        }

        if (this.labels.getAutoLabels())
        {
            IndexedXAxisLabelList newLabels = new IndexedXAxisLabelList();
            
            // A zero or negative interval is rejected before any rounding.
            if (this.interval <= 0)
            {
                // Range has been misconfigured
                throw new com.dravomex.dynamicpdf.GeneratorException(this.messages[1]);
            }

            // We check for fractional and smooth them out
            if (this.interval > 0 && this.interval < 1)
            {           
                this.interval = 1;
            }
            else if (this.interval > 1)
            {
                this.interval = Math.round(this.interval);
            }
            
            if (this.maximum < this.minimum) 
            {
                throw new com.dravomex.dynamicpdf.GeneratorException(this.messages[0]);
            }

            // Because the intervals start from the minimum
            // and count up to the maximum
            for (int i=(int)this.minimum; i<=(int)this.maximum; i=(int)(i + this.interval))
            {
                Object newLabel = new IndexedXAxisLabel(String.valueOf(i), i);
                
                newLabels.add((IndexedXAxisLabel)newLabel);
            }

            applyLabels(newLabels);
            return;
        }

        // With automatic labels off, the labels the user supplied are laid out instead.
        this.layoutLabels();
    }
    
    public IndexedXAxisLabelList getLabels()
    {
        return (IndexedXAxisLabelList)labels;
    }
    
    public int getMax()
    {
        return this.max;
    }
    
    public int getMin()
    {
        return this.min;
    }
    
    public void setMax(final int newVal)
    {
        this.max = newVal;
    }
}
