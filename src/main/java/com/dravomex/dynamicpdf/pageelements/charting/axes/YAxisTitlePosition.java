package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Enums;

public class YAxisTitlePosition extends Enums
{
    /**
     * The Y-axis title will be placed on the left side of the chart's plot area.
     */
    public static final int VAR_LEFT_OF_PLOTAREA = 0;

    /**
     * The Y-axis title will be placed on the right side of the chart's plot area.
     */
    public static final int VAR_RIGHT_OF_PLOTAREA = 1;

    /**
     * The Y-axis title will be placed on the left side of the Y-axis.
     */
    public static final int VAR_LEFT_OF_YAXIS = 2;

    /**
     * The Y-axis title will be placed on the right side of the Y-axis.
     */
    public static final int VAR_RIGHT_OF_YAXIS = 3;

    /**
     * Places the Y-axis title automatically.
     */
    public static final int VAR_AUTOMATIC = 4;
    private static String[] labels = new String[]{
        decode(toCharBuffer("")),
        decode(toCharBuffer("")),
        decode(toCharBuffer("")),
        decode(toCharBuffer("")),
        decode(toCharBuffer(""))};
    /**
     * The Y-axis title will be placed on the left side of the chart's plot area.
     */
    public static final YAxisTitlePosition LEFT_OF_PLOTAREA = new YAxisTitlePosition(0);

    /**
     * The Y-axis title will be placed on the right side of the chart's plot area.
     */
    public static final YAxisTitlePosition RIGHT_OF_PLOTAREA = new YAxisTitlePosition(1);

    /**
     * The Y-axis title will be placed on the left side of the Y-axis.
     */
    public static final YAxisTitlePosition LEFT_OF_YAXIS = new YAxisTitlePosition(2);

    /**
     * The Y-axis title will be placed on the right side of the Y-axis.
     */
    public static final YAxisTitlePosition RIGHT_OF_YAXIS = new YAxisTitlePosition(3);

    /**
     * Places the Y-axis title automatically.
     */
    public static final YAxisTitlePosition AUTOMATIC = new YAxisTitlePosition(4);

    private YAxisTitlePosition(final int codeIn)
    {
        super(codeIn);
    }

    // XOR-decodes the label strings
    private static String decode(final char[] src) {
        final int valueLength = src.length;
        for (int i = 0; valueLength > i; ++i) {
            final char c = src[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 124;
                    break;
                }
                case 1: {
                    mask = 92;
                    break;
                }
                case 2: {
                    mask = 63;
                    break;
                }
                case 3: {
                    mask = 100;
                    break;
                }
                default: {
                    mask = 20;
                    break;
                }
            }
            src[i] = (char)(mask ^ c);
        }
        return new String(src).intern();
    }

    private static char[] toCharBuffer(final String inps) {
        final char[] chars = inps.toCharArray();
        if (chars.length == 1) {
            final char[] charArray = chars;
            final int n = 0;
            charArray[n] ^= '\u0014';
        }
        return chars;
    }

    @Override
    public boolean equals(final Object obj) 
    {
        return obj instanceof YAxisTitlePosition && 
                   ((YAxisTitlePosition)obj).getValue() == this.getValue();
    }
    
    /**
     * Returns the appropriate string from this <i>YAxisTitlePosition</i> enumeration.
     * 
     * @return A <i>String</i> value.
     */
    @Override
    public String getName() 
    {  
        String strRet = null;
        switch(this.getValue())
        {
            case VAR_LEFT_OF_PLOTAREA: strRet = labels[1]; break;
            case VAR_RIGHT_OF_PLOTAREA: strRet = labels[2]; break;
            case VAR_LEFT_OF_YAXIS: strRet = labels[3]; break;
            case VAR_RIGHT_OF_YAXIS: strRet = labels[0]; break;
            case VAR_AUTOMATIC: strRet = labels[4]; break;
            default: strRet = String.valueOf(this.getValue()); break;
        }
        
        return strRet;
    }
    
    /**
     * Returns the string representation of this <i>YAxisTitlePosition</i> enumeration.
     * 
     * @return A <i>String</i> value.
     */
   @Override
   public String toString()
   {
       return getName();
   }
}
