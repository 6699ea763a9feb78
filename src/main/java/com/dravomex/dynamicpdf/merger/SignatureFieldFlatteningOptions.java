package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Enums;

/**
* <p>Specifies how to handle the signature field when flattening a digitally signed PDF.</p>
*/
public class SignatureFieldFlatteningOptions extends Enums
{
    private static String[] names = new String[]
    {
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars(""))    	
    };

	public static final int VAR_FLATTEN = 0;
    /**
    * <p>Instructs the library to flatten the signature field.</p>
    */
    public static final SignatureFieldFlatteningOptions FLATTEN = new SignatureFieldFlatteningOptions(VAR_FLATTEN);
	
	public static final int VAR_REMOVE = 1;
    /**
    * <p>Instructs the library to remove the signature field and any visual representation.</p>
    */
    public static final SignatureFieldFlatteningOptions REMOVE = new SignatureFieldFlatteningOptions(VAR_REMOVE);
	
	public static final int VAR_RETAIN = 2;
    /**
    * <p>Instructs the library to retain the signature field and any visual representation.</p>
    */
    public static final SignatureFieldFlatteningOptions RETAIN = new SignatureFieldFlatteningOptions(VAR_RETAIN);
	
	private SignatureFieldFlatteningOptions(int val) 
	{
		super(val);
	}

	// XORs each character with a key that cycles every five characters.
	private static String decodeChars(char[] chars)
	{
		int xor = 17;
		int len = chars.length;
		
		for ( int i = 0; len > i; i++ )
		{
			switch( i % 5 )
			{
				case 0 : xor = 58; break;
				case 1 : xor = 75; break;
				case 2 : xor = 60; break;
				case 3 : xor = 127; break;
				default : xor = 17;
			}
			chars[i] = (char)((int)chars[i] ^ xor);
		}
		return new String(chars).intern();
	}
	

	private static char[] toXorChars(final String str)
	{
		char[] chars = str.toCharArray();

		if ( chars.length == 1 )
			chars[0] ^= 17;
		
		return chars;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if ( obj instanceof SignatureFieldFlatteningOptions )		
			return ((SignatureFieldFlatteningOptions)obj).getValue() == getValue() ; 
		return false;
	}

	@Override
	public String getName() 
	{

		switch ( getValue() )
		{
			case VAR_FLATTEN : return names[2];
			case VAR_REMOVE : return names[0];
			case VAR_RETAIN : return names[1];
			default : return String.valueOf(getValue());
		}
	}

	@Override
	public String toString() 
	{
		return getName();
	}
}
