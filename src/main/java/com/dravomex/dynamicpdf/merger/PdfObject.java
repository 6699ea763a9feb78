/*
 * Base type for objects parsed from raw PDF bytes. Each instance keeps the byte array it was
 * parsed from and an enabled flag that other code, such as EncryptedStreamResource, clears to
 * suppress the object. The static parseObject picks a concrete subclass from the first byte at an
 * offset, looking ahead over digits and whitespace to tell an indirect reference from a number.
 * The protected helpers let subclasses scan their own data for whitespace, comments, digits and
 * delimiters.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.io.DocumentWriter;

//
// PdfObject 
// 
// PdfObject is the base class for parsed PDF objects. The class contains
// static utility methods to support parsing PDF objects
//

public abstract class PdfObject
	{
	/**
	 * Global flag read by several parsers: when true, do-while loops take their first pass without
	 * a bounds test, and comment skipping starts one byte later.
	 */
	public static boolean skipChecks;
	/**
	 * Message of the RuntimeException that parseObject throws when the first byte begins no known
	 * object.
	 */
	private static String errorMessage =
		PdfObject.xorDecode(PdfObject.stringToChars(""));
	
	/**
	 * Shared with the scanning helpers below, which all index into this array by absolute
	 * position.
	 */
	private byte[] data;
	private boolean enabled = true;

	//--- PdfObject 
	
	protected PdfObject(byte [] rawData)
		{
		this.data = rawData;
		}
	
	//--- skipWhiteSpaceBytes
	
	private static int skipWhiteSpaceBytes(byte[] data, int position)
    	{
        // Skips a run of whitespace and then, if a '%' comment follows, the comment text up to its
        // line end; the recursion repeats this, so alternating blank and comment lines are all
        // passed over.
        while (position < data.length)
        	{
            if (!isWhiteSpaceByte(data[position]))
            	{
                break;
            	}
            position++;
        	}
        
        if (position < data.length)
        	{
            if (data[position] == '%')
	        	{
	            int nextLineCharacterPos = position + 1;
	            if (skipChecks) 
	            	{
	                nextLineCharacterPos++;
	            	}
	            // The comment must end with CR or LF before the end of the data, because this scan
	            // has no length test.
	            while ((data[nextLineCharacterPos] != 0x0a) && (data[nextLineCharacterPos] != 0x0d))
	            	{
	                nextLineCharacterPos++;
	            	}
	            // Example: for "  %x\n 7" starting at 0, the first loop stops at '%' (2), this
	            // scan stops at '\n' (4), and the recursive call returns 6, the position of '7'.
	            position = skipWhiteSpaceBytes(data, nextLineCharacterPos);
	        	}
        	}
        return position;
    	}
	
	//--- parseObject 
   
	static PdfObject parseObject(BaseDecryptor decryptor, byte[] bytes, int offset) 
		{
        PdfObject result = null;
        
        // The first byte alone chooses the type, so offset must point at the object itself, past
        // any leading whitespace.
        switch(bytes[offset])
        	{
            case '+':
            case '-':
            case '.':
                result = new NumberToken(bytes, offset);
                break;
                
            case '(':
                result = new PdfString(decryptor, bytes, offset);
                break;
                
            case '/':
                result = new NameObject(bytes, offset);
                break;
                
            case '[':
                result = new ArrayObject(decryptor, bytes, offset);
                break;
                
            // "<<" opens a dictionary; a single '<' begins a hexadecimal string, which PdfString
            // parses just like a literal one.
            case '<':
                if (bytes[offset + 1] == '<') 
	                {
	                result = new DictionaryObject(decryptor, bytes, offset);
	                }
                else 
	                {
	                result = new PdfString(decryptor, bytes, offset);
                	}
                break;
                
            case 't':
            case 'f':
                result = new BooleanObject(bytes, offset);
                break;
                
            case 'n':
                result = new NullToken(bytes, offset);
                break;
                
            default:
                // A digit not followed by the "number R" pattern becomes a number; any other byte
                // is rejected.
                if (!PdfObject.isDigit(bytes[offset])) 
                	{
                	throw new RuntimeException(errorMessage);
                	}
                
                // "number number R" is an indirect reference, anything else a number
                int firstValue = PdfObject.skipNumbersBytes(bytes, offset);
                // Example: "12 0 R" gives firstValue 2, secondValue 3, thirdValue 4 and
                // fourthValue 5 relative to offset, and the 'R' makes an IndirectReference; "12 0
                // obj" stops at 'o' and "3.5" stops at '.', so both fall back to NumberToken.
                if ((firstValue < bytes.length) && 
                	 PdfObject.isWhiteSpaceByte(bytes[firstValue]))
                	{
                    int secondValue = skipWhiteSpaceBytes(bytes, firstValue);
                    if ((secondValue < bytes.length) && 
                    	 PdfObject.isDigit(bytes[secondValue])) 
                    	{
                        int thirdValue = PdfObject.skipNumbersBytes(bytes, secondValue);
                        if (   (thirdValue < bytes.length) &&
                        	    PdfObject.isWhiteSpaceByte(bytes[thirdValue]))
                        	{
                            int fourthValue = skipWhiteSpaceBytes(bytes, thirdValue);
                            if ((fourthValue < bytes.length) && (bytes[fourthValue] == 'R')) 
                            	{
                                // The reference is tied to the decryptor's document, so decryptor
                                // must be non-null on this path.
                                result = new IndirectReference(decryptor.getDocument(), bytes, offset);
                            	}
                        	}
                    	}
                	}
                if (result == null)
	            	{ 
	                result = new NumberToken(bytes, offset);
	            	}
                break;
        	}
        return result;
    	}
	
	//--- getTypeCode
	
	public abstract int getTypeCode();
	
	//--- resolve
	
	public PdfObject resolve(ResourceSource source)
		{
		// The base version returns this object unchanged and does not consult source.
		return this;
		}
		
	//--- setEnabled

	/**
	 * <p>Enables or disables the object</p>
	 */
	public void setEnabled(boolean value)
		{ 
		// Only stored; within this class, only isEnabled reads it back.
		this.enabled = value;
		}
	
	//--- getValueLength
	
	public abstract int getValueLength();
	
	//--- getData
	
	public byte [] getData()
		{
		return this.data;
		}
	
	//--- isEnabled
	
	/**
	 * <p>Returns whether the object is enabled</p>
	 */
	public boolean isEnabled()
		{
		return this.enabled;
		}
	
	//--- draw
	
	public abstract void draw(DocumentWriter writer);
	
	//--- isDelimiter
	
	protected boolean isDelimiter(int pos) 
		{
	    // These ten bytes end a regular token; whitespace is tested separately by isWhiteSpace.
	    byte itemByte = this.data[pos];
	        
	    switch(itemByte)  
	    	{ 
	        case '(':  return true; 
	        case ')':  return true; 
	        case '<':  return true; 
	        case '>':  return true; 
	        case '[':  return true; 
	        case ']':  return true; 
	        case '{':  return true; 
	        case '}':  return true; 
	        case '/':  return true; 
	        case '%':  return true;
	        default: return false;
	    	}
		}	
	
	//--- isDigit
	
	private static boolean isDigit(byte b)
		{
		// Only 0x30–0x39 return true; bytes 0x80–0xFF become 128–255 and fail the range test.
		int v = toUnsigned(b);        
		return (v >= (int)'0') && (v <= (int)'9');
		}
	
	//--- isNumber
	
	protected boolean isNumber(int pos)
	    {
	    return PdfObject.isDigit(this.data[pos]);
	    }
	
	//--- isRegularCharacter
	
	protected boolean isRegularCharacter(int pos)
		{
		return !isWhiteSpace(pos) && !isDelimiter(pos);
		}

	//--- isWhiteSpace
	
	private static boolean isWhiteSpaceByte(byte b)
		{
		// The six PDF whitespace bytes: space, NUL, tab, CR, LF and form feed.
		switch(b) 
			{
		    case 0x20: return true; 
		    case 0x00: return true; 
		    case 0x09: return true; 
		    case 0x0d: return true; 
		    case 0x0a: return true; 
		    case 0x0c: return true; 
		    }
		
		return false;
		}
	
	/**
	 * Instance twin of isWhiteSpaceByte that reads from this object's data.
	 */
	protected boolean isWhiteSpace(int index) 
		{
	    byte itemByte = this.data[index];
	
	    switch(itemByte) 
	    	{ 
	        case 0x20: return true; 
	        case 0x00: return true; 
	        case 0x09: return true; 
	        case 0x0d: return true; 
	        case 0x0a: return true; 
	        case 0x0c: return true; 
	        default: return false;
	    	}
		}

	//--- skipNumbers
	
	private static int skipNumbersBytes(byte[] data, int position) 
		{
		// Returns the first index past a run of ASCII digits, or data.length if the digits run to
		// the end; a non-digit at position returns position unchanged.
		while ((position < data.length) && isDigit(data[position])) 
			{
		    position++;
			}
        return position;
		}
	
	protected int skipNumbers(int i)
		{
		while ((i < this.data.length) && isNumber(i))
			{
			i++;
			}
				
		return i;
		}
	
	//--- skipTrailingWhiteSpace
		
	protected int skipTrailingWhiteSpace(int startIndex)
		{
		// Clamps an out-of-range start, so starting at 12 in a 10-byte array returns 10, not 12.
		int endIndex = this.data.length;	
		if (startIndex >= endIndex)
			{
			return endIndex;
			}
		
		return skipWhiteSpace(startIndex);
		}	
	
	//--- skipWhiteSpace
	
	protected int skipWhiteSpace(int i)
    	{
        // Same whitespace and comment logic as skipWhiteSpaceBytes, including the one-byte shift
        // when skipChecks is set and the need for a line end after each comment.
        while ((i < this.data.length) && isWhiteSpace(i))
        	{
            i++;
        	}
        
        if (i < this.data.length)
        	{
            if (this.data[i] == '%')
	        	{
	            int nextLineCharacterPos = i + 1;
	            if (skipChecks) 
	            	{
	                nextLineCharacterPos++;
	            	}
	            while ((this.data[nextLineCharacterPos] != 0x0a) && (this.data[nextLineCharacterPos] != 0x0d))
	            	{
	                nextLineCharacterPos++;
	            	}
	            i = skipWhiteSpace(nextLineCharacterPos);
	        	}
        	}
        return i;
    	}

	//--- toUnsigned
	
	private static int toUnsigned(byte b)
		{
		int result = (int)b;
		if (result < 0)
			result = result + 256;
		
		return result;
		}
	
	//--- xorDecode
	
    private static String xorDecode(char[] chars)
		{
		// Keys 0x12, 0x30, 0x44, 0x6B and 0x07 are applied by position modulo 5, so the sixth
		// character (index 5) uses 0x12 again.
		int i = chars.length;
		for (int index = 0; i > index; index++)
			{
			char currentCharacter = chars[index];
			switch (index % 5)
				{
				case 0:
					chars[index] = (char)(0x12 ^ currentCharacter);
					break;
				case 1:
					chars[index] = (char)(0x30 ^ currentCharacter);
					break;
				case 2:
					chars[index] = (char)(0x44 ^ currentCharacter);
					break;
				case 3:
					chars[index] = (char)(0x6B ^ currentCharacter);
					break;
				default:
					chars[index] = (char)(0x07 ^ currentCharacter);
					break;
				}
			}
		return (new String(chars)).intern();
		}

    
    //--- stringToChars
	private static char[] stringToChars(String value)
		{
		// A one-character input is XORed with 0x07 here and then with 0x12 in xorDecode.
		char[] chars = value.toCharArray();
		if(chars.length == 1)
			{
			chars[0] ^= (char)0x07;
			}
		return chars;
		}	
	}
