/*
 * Fixed set of border-thickness values built on the int value kept by Enums. The class is final
 * and its constructor private, so THIN, MEDIUM and THICK are its only instances. equals compares
 * int values, and getName and toString look up display text in a static table produced by decode.
 */
package com.dravomex.dynamicpdf.pageelements.forms;

import com.dravomex.dynamicpdf.Enums;

public final class BorderThickness extends Enums
{
	public static final int VAR_THIN = 1;

	public static final int VAR_MEDIUM = 2;

	public static final int VAR_THICK = 3;

	private static String names[] = { decode(toChars("")), //$NON-NLS-1$
									decode(toChars("")), //$NON-NLS-1$
									decode(toChars("")) //$NON-NLS-1$
	};

	
	public static final BorderThickness THIN = new BorderThickness(1);

	public static final BorderThickness MEDIUM = new BorderThickness(2);

	public static final BorderThickness THICK = new BorderThickness(3);

	
	private BorderThickness(int value)
	{
		super(value);
		
	}

	/**
	 * Gives false for any other type, and also for null, since null instanceof BorderThickness is
	 * false.
	 */
	public boolean equals(Object compareTo)
	{
		return (compareTo instanceof BorderThickness) && (((BorderThickness)compareTo).getValue() == getValue());
	}

	/**
	 * A value outside the three constants falls back to its decimal text; for example, 4 gives
	 * "4".
	 */
	public String getName()
	{
		switch(getValue())
		{
		case VAR_THIN:
			return names[0];
		case VAR_THICK:
			return names[1];
		case VAR_MEDIUM:
			return names[2];
		default:
			return String.valueOf(getValue());
		}
	}

	
	public String toString()
	{
		return getName();
	}

	//decoder methods
	///////////////////////////////////////////////////////////////////////
	private static char[] toChars(String temp)
    {
        // A one-character input has that character XORed with 0x6f before decoding.
        char data[] = temp.toCharArray();
        if(data.length == 1)
            data[0] ^= 0x6f;
        return data;
    }

    private static String decode(char data[])
    {
        // XORs each char in place with a key picked by its position modulo 5 (2, 0x34, 0x4c, 0x27,
        // 0x6f), then returns the interned string.
        int len = data.length;
        for(int i = 0; len > i; i++) {
            char value = data[i];
            switch(i % 5) {
            case 0:
                value ^= 2;
                break;

            case 1:
                value ^= 0x34;
                break;

            case 2:
                value ^= 0x4c;
                break;

            case 3:
                value ^= 0x27;
                break;

            default:
                value ^= 0x6f;
                break;
            }
            data[i] = value;
        }

        return (new String(data)).intern();
    }
    
}
