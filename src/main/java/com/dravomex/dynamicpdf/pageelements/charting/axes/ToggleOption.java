/*
 * Defines a two-valued enumeration, FIRST and SECOND, on the Enums base with codes 0 and 1.
 * Instances compare equal by code, and getName, which toString also returns, reads its text from a
 * two-entry label table built at class load through toCharBuffer and decode.
 */
package com.dravomex.dynamicpdf.pageelements.charting.axes;

import com.dravomex.dynamicpdf.Enums;

final class ToggleOption extends Enums 
{
    public static final int FIRST_CODE = 0;
    public static final int SECOND_CODE = 1;
    private static String[] labels = new String[]{
        decode(toCharBuffer("")),
        decode(toCharBuffer(""))};
    private int code;
    public static final ToggleOption FIRST = new ToggleOption(FIRST_CODE);
    public static final ToggleOption SECOND = new ToggleOption(SECOND_CODE);
    
    private ToggleOption(final int codeIn)
    {
        super(codeIn);
    }
    
    // XOR-decodes the label strings
    private static String decode(final char[] src) {
        // Each character is XORed in place with one of five masks chosen by its index modulo 5,
        // and the result is interned.
        final int valueLength = src.length;
        for (int i = 0; valueLength > i; ++i) {
            final char c = src[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 75;
                    break;
                }
                case 1: {
                    mask = 103;
                    break;
                }
                case 2: {
                    mask = 125;
                    break;
                }
                case 3: {
                    mask = 23;
                    break;
                }
                default: {
                    mask = 31;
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
            charArray[n] ^= '\u001f';
        }
        return chars;
    }

    @Override
    public boolean equals(final Object obj) 
    {
        // Two options are equal when their codes match, even if they are different instances.
        return obj instanceof ToggleOption && 
                   ((ToggleOption)obj).getValue() == this.getValue();
    }
    
    /**
     * Returns the appropriate string from this <i>ToggleOption</i> enumeration.
     * 
     * @return A <i>String</i> value.
     */
    @Override
    public String getName() {
        String strRet = null;
        // The label table is read crosswise, with FIRST taking labels[1] and SECOND taking
        // labels[0]; any other code prints as its number.
        switch(this.getValue())
        {
            case FIRST_CODE: strRet = labels[1]; break;
            case SECOND_CODE: strRet = labels[0]; break;
            default: strRet = String.valueOf(this.getValue()); break;
        }
        
        return strRet;
    }
    
    @Override
    public String toString()
    {
        return getName();
    }
}
