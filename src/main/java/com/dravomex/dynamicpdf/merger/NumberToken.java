/*
 * Represents a PDF numeric token parsed lazily from a shared byte buffer. The constructor only
 * measures the token: optional sign, digits, and an optional decimal point with fraction digits.
 * It records end and trailingEnd, the position past the whitespace that follows. The value is
 * parsed once, on the first getInt, getFloat or draw, and cached behind the parsed flag. Tokens
 * with a decimal point are kept and written as floats, others as ints.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class NumberToken extends PdfObject {

	private boolean hasDecimal = false;
    private int start;
    private int end;
    private int trailingEnd;
    private boolean parsed = false;
    private float floatValue = 0;
    private int intValue = 0;

    NumberToken(byte[] data, int start)
    {
        super(data);

        this.start = start;

        // The first sign is skipped only in the local scan, so this.start still points at it for
        // parseValue.
        if (data[start] == '+' || data[start] == '-')
        {
            start++;
        }

        // A second consecutive sign also moves this.start, so for "+-5" parsing starts at the '-'
        // and the value is -5.
        if (data[start] == '+' || data[start] == '-')
        {
            start++;
            this.start++;
        }

        start = this.skipNumbers(start);
        if (start < data.length && data[start] == '.')
        {
            hasDecimal = true;

            start++;

            start = this.skipNumbers(start);
        }

        // end marks the last digit read; trailingEnd, returned as the value length, also covers
        // the following whitespace.
        end = start;
        trailingEnd = this.skipTrailingWhiteSpace(start);

    }

    private float parseFloatAt(int firstCharacterAt)
    {
        int parseCount = 0;
        // Digits are accumulated as an integer and divided by a power of ten at the end: "12.5"
        // gives 125 / 10 = 12.5.
        int parsedFloat = 0;

        if (skipChecks == true)
        {
            firstCharacterAt++;
        }
            //Skip leading zeros
            while (getData()[firstCharacterAt] == '0')
            {
                firstCharacterAt++;
            }

            while (isNumber(firstCharacterAt))
            {
                parsedFloat = parsedFloat * 10 + unsignedByte(getData()[firstCharacterAt]) - '0';
                parseCount++;
                firstCharacterAt++;
            }
            if (getData()[firstCharacterAt] == '.')
            {
                firstCharacterAt++;
                int power = 1;

                // Fraction digits are taken only while the total digit count is below nine, so
                // "1.23456789012" keeps 123456789 and yields 1.23456789.
                if (skipChecks == true || (firstCharacterAt < getData().length && isNumber(firstCharacterAt)
                		&& parseCount < 9))
                {
                	do
                	{
                    parsedFloat = parsedFloat * 10 + unsignedByte(getData()[firstCharacterAt]) - '0';
                    power = power * 10;
                    parseCount++;
                    firstCharacterAt++;
                	}
                    while (firstCharacterAt < getData().length && isNumber(firstCharacterAt)
                    		&& parseCount < 9);

                }
                return (float)parsedFloat / (float)power;

            }
            else
            {
                return (float)parsedFloat;
            }

    }

    private int parseIntAt(int firstCharacterAt)
    {
        int parsedInt = 0;

        if (skipChecks == true)
        {
            firstCharacterAt++;
        }

        // Unlike parseFloatAt, both loops stop at the end of the buffer, so a number ending the
        // data is read without running past it.
        while (firstCharacterAt < getData().length && getData()[firstCharacterAt] == '0')
        {
            firstCharacterAt++;
        }
        while (firstCharacterAt < getData().length && isNumber(firstCharacterAt))
        {
            parsedInt = parsedInt * 10 + unsignedByte(getData()[firstCharacterAt]) - '0';
            firstCharacterAt++;
        }
        return parsedInt;
    }

    /**
     * Maps a negative signed byte to 128..255, for example -48 to 208; ASCII digits are unchanged.
     */
    private int unsignedByte(byte b)
    {
        int i = (int)b;
        return i < 0 ? 256 + i : i;
    }

    private void parseValue()
    {
	    if (hasDecimal)
	    {
	        // A leading sign character selects negation and is stepped over before the digits are
	        // parsed.
	        switch (getData()[start])
	        {
				case '-':
	            	floatValue = -parseFloatAt(start + 1);
	            	break;
		            
				case '+':
	            	floatValue = parseFloatAt(start + 1);
	            	break;
		            
				default:
	            	floatValue = parseFloatAt(start);
	            	break;
	            	
	        }
	    }
	    else
	    {
	        switch (getData()[start])
	        {
				case '-':
		        	intValue = -parseIntAt(start + 1);
		        	break;
		            
				case '+':
	            	intValue = parseIntAt(start + 1);
	            	break;
		            
				default:
	            	intValue = parseIntAt(start);
	            	break;
	            	
				}
	    	}
	
	    parsed = true;
	}

	@Override
	public int getTypeCode()
	{
	    return this.start;
	}


    @Override
    public int getValueLength()
    {
        return trailingEnd;
    }

    @Override
    public void draw(DocumentWriter writer)
    {
        if (isEnabled() == true)
        {
    		int intValue = getInt();
    		if (hasDecimal) writer.writeNumber(getFloat()); else writer.writeNumber(intValue);        	
        }
    }

 public int getInt()
 {
     if (!parsed)
     {
         parseValue();
     }
     // A decimal value is truncated toward zero by the cast, so -2.7 gives -2.
     return hasDecimal ? (int)floatValue : intValue;
 }

 public float getFloat()
 {
     if (!parsed)
     {
         parseValue();
     }
     return hasDecimal ? floatValue : (float)intValue;
 }

}
