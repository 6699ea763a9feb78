package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Enums;

/**
* <p>Specifies the page boundaries for the source document when importing pages.</p>
*/
public final class PdfPageBoundaries extends Enums
{
    private static String[] names = new String[]
    {
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars("")),
    	decodeChars(toXorChars(""))
    };

	public static final int VAR_MEDIA_BOX = 0;
    /**
     * <p>Specifies the media box as the page boundary for importing a page.</p>
     */
    public static final PdfPageBoundaries MEDIA_BOX = new PdfPageBoundaries(VAR_MEDIA_BOX);
    
	public static final int VAR_CROP_BOX = 1;
    /**
     * <p>Specifies the crop box as the page boundary for importing a page.</p>
     */
    public static final PdfPageBoundaries CROP_BOX = new PdfPageBoundaries(VAR_CROP_BOX);

	public static final int VAR_BLEED_BOX = 2;
    /**
     * <p>Specifies the bleed box as the page boundary for importing a page.</p>
     */
    public static final PdfPageBoundaries BLEED_BOX = new PdfPageBoundaries(VAR_BLEED_BOX);

	public static final int VAR_TRIM_BOX = 3;
    /**
     * <p>Specifies the trim box as the page boundary for importing a page.</p>
     */
    public static final PdfPageBoundaries TRIM_BOX = new PdfPageBoundaries(VAR_TRIM_BOX);

	public static final int VAR_ART_BOX = 4;
    /**
     * <p>Specifies the art box as the page boundary for importing a page.</p>
     */
    public static final PdfPageBoundaries ART_BOX = new PdfPageBoundaries(VAR_ART_BOX);

	private PdfPageBoundaries(int val) 
	{
		super(val);
	}
	
	// XORs each character with a key that cycles every five characters.
	private static String decodeChars(char[] chars)
	{
		int xor = 7;
		int len = chars.length;
		
		for ( int i = 0; len > i; i++ )
		{
			switch( i % 5 )
			{
				case 0 : xor = 125; break;
				case 1 : xor = 98; break;
				case 2 : xor = 113; break;
				case 3 : xor = 62; break;
				default : xor = 7;
			}
			chars[i] = (char)((int)chars[i] ^ xor);
		}
		return new String(chars).intern();	
	}
	
	private static char[] toXorChars(String str)
	{
		char[] chars = str.toCharArray();

		if ( chars.length == 1 )
			chars[0] ^= 7;
		
		return chars;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if ( obj instanceof PdfPageBoundaries  )		
			return ((PdfPageBoundaries)obj).getValue() ==  this.getValue(); 
		return false;
	}

	@Override
	public String getName() 
	{
		switch ( getValue() )
		{
			case VAR_MEDIA_BOX : return names[1];
			case VAR_CROP_BOX : return names[0];	
			case VAR_BLEED_BOX : return names[4];
			case VAR_TRIM_BOX : return names[3];
			case VAR_ART_BOX : return names[2];
			default : return String.valueOf(getValue());
		}
	}

	@Override
	public String toString() 
	{
		return getName();
	}
}
