/*
 * Converts the bytes of PDF text strings into Java characters, one byte per character. Bytes
 * 0x00–0x17, 0x20–0x7F and 0xA1–0xFF map to the character with the same code, while 0x18–0x1F and
 * 0x80–0xA0 are translated by a fixed table in decode. toPdfString and the three-argument decode
 * apply this mapping to a whole array or to a slice of one.
 */
package com.dravomex.dynamicpdf.merger;

//
// PdfDocEncoding  
//
// PdfDocEncoding maps PDF-encoded strings to the true characters that they represent
//

public class PdfDocEncoding
    {
	/**
	 * Private so that the class is used only through its static methods.
	 */
	private PdfDocEncoding() { }
  	
	//--- toUnsigned
	
	private static int toUnsigned(byte b)
		{
		// Java bytes are signed, so 0x80 arrives as −128 and becomes 128 here, which lets the
		// range checks below compare against 0x80–0xFF.
		int result = (int)b;
		if (result < 0)
			result = result + 256;
		
		return result;
		}

	//--- toPdfString
	
    static public String toPdfString(byte [] strBytes)
    	{
        char [] chars = new char[strBytes.length];

        int index = 0;
        // With skipChecks off, an empty array skips the loop and yields an empty string; the
        // result always has one character per byte.
        if (PdfObject.skipChecks || (index < strBytes.length))
        	{
        	do
        		{
	            chars[index] = decode(strBytes[index]);
	            index++;
        		}
        	while (index < strBytes.length);
        	}
        
        return new String(chars);
    	}

    //--- decode
    
	static public char decode(byte b)
		{
		int uu = toUnsigned(b);
		
		// Example: 0x41 falls in the first range and returns 'A'; 0xE9 (−23 signed, 233 unsigned)
		// falls in the second and returns U+00E9.
		if  (   ((uu >= 0x20) && (uu <= 0x7F))
            ||  ((uu >= 0xA1) && (uu <= 0xFF))
            )
			{
            return (char)uu;
			}
		
		// Bytes 0x00–0x17 also map to themselves, so control bytes pass through unchanged.
		if (uu <= 0x17)
			{
            return (char)uu;
			}
        
        // The bytes left at this point are 0x18–0x1F and 0x80–0xA0, and each has its own case; for
        // example 0x80 returns U+2022, and 0x9F keeps its own code.
        switch (uu)
        	{
        	case 0x18:
        		return (char)0x02D8;
        	case 0x19:
        		return (char)0x02C7;
        	case 0x1A:
        		return (char)0x02C6;
        	case 0x1B:
        		return (char)0x02D9;
            case 0x1C:
        		return (char)0x02DD;
        	case 0x1D:
        		return (char)0x02DB;
        	case 0x1E:
        		return (char)0x02DA;
        	case 0x1F:
        		return (char)0x02DC;
        	case 0x80:
        		return (char)0x2022;
        	case 0x81:
        		return (char)0x2020;
        	case 0x82:
        		return (char)0x2021;
        	case 0x83:
        		return (char)0x2026;
        	case 0x84:
        		return (char)0x2014;
        	case 0x85:
        		return (char)0x2013;
        	case 0x86:
        		return (char)0x0192;
        	case 0x87:
        		return (char)0x2044;
        	case 0x88:
        		return (char)0x2039;
        	case 0x89:
        		return (char)0x203A;
        	case 0x8A:
        		return (char)0x2212;
        	case 0x8B:
        		return (char)0x2030;
        	case 0x8C:
        		return (char)0x201E;
        	case 0x8D:
        		return (char)0x201C;
        	case 0x8E:
        		return (char)0x201D;
        	case 0x8F:
        		return (char)0x2018;
        	case 0x90:
        		return (char)0x2019;
        	case 0x91:
        		return (char)0x201A;
        	case 0x92:
        		return (char)0x2122;
        	case 0x93:
        		return (char)0xFB01;
        	case 0x94:
        		return (char)0xFB02;
        	case 0x95:
        		return (char)0x0141;
        	case 0x96:
        		return (char)0x0152;
        	case 0x97:
        		return (char)0x0160;
        	case 0x98:
        		return (char)0x0178;
        	case 0x99:
        		return (char)0x017D;
        	case 0x9A:
        		return (char)0x0131;
        	case 0x9B:
        		return (char)0x0142;
        	case 0x9C:
        		return (char)0x0153;
        	case 0x9D:
        		return (char)0x0161;
        	case 0x9E:
        		return (char)0x017E;
        	case 0x9F:
        		return (char)0x009F;
        	case 0xA0:
        		return (char)0x20AC;
        	default:
        		return '\0';
        	}
        
		}
	
	//--- decode
	
	static public String decode(byte [] bytes, int offset, int length)
    	{
        // Reads bytes[offset] through bytes[offset + length − 1], so the caller must keep that
        // range inside the array; with skipChecks off, a length of zero gives an empty string.
        char [] result = new char[length];
        int index = 0;
        if (PdfObject.skipChecks || (index < length))
        	{
        	do
        		{
	            result[index] = decode(bytes[offset + index]);
        		}
        	while (++index < length);
        	}
        return new String(result);
    	}
    }
