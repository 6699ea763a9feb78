/*
 * Group of page elements with a fixed width and height set at construction and a position fixed at
 * 0,0. Width and height can be changed later, but setX and setY always throw GeneratorException
 * with a message from a names table built at class load, so the group can never be moved.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.GeneratorException;

public class AreaGroup extends Group implements IArea, ICoordinate
{
	/**
	 * Messages for the exceptions thrown by setX (index 0) and setY (index 1).
	 */
	private static String[] names = new String[]{decodeString(toCharKeys("")), decodeString(toCharKeys(""))};
	
	private float width;
	
	private float height;

	@Override
	public float getHeight()
	{
		return height;
	}

	@Override
	public float getWidth()
	{
		return width;
	}

	/**
	 * Both coordinates are always 0.
	 */
	@Override
	public float getX()
	{
		return 0;
	}

	@Override
	public float getY()
	{
		return 0;
	}

	@Override
	public void setHeight(float heightParam)
	{
		height = heightParam;
	}

	@Override
	public void setWidth(float widthParam)
	{
		width = widthParam;
	}

	/**
	 * Always throws; x cannot change.
	 */
	@Override
	public void setX(float xParam)
	{
		throw new GeneratorException(names[0]);
	}

	/**
	 * Always throws; y cannot change.
	 */
	@Override
	public void setY(float yParam)
	{
		throw new GeneratorException(names[1]);
	}

	public AreaGroup(float widthParam, float heightParam)
	{
		width = widthParam;
		height = heightParam;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
	 */
	private static String decodeString(char[] p_chars)
	{
		char t_charKey = 0;
		int len = p_chars.length;
		for (int i = 0; len>i; i++)
		{
			char t_char = p_chars[i];
			switch(i%5)
			{
				case 0: t_charKey = 'W';
	                break;
				case 1: t_charKey = '\r';
	                break;
				case 2: t_charKey = ' ';
					break;
				case 3: t_charKey = '(';
					break;
				default: t_charKey = 0x1c;
			}
			p_chars[i] = (char)(t_char^t_charKey);
		}
		return new String(p_chars).intern();
	}

    /**
     * A single-char text is XORed with 0x1c before decode; longer texts are returned unchanged.
     */
    private static char[] toCharKeys(String p_text)
    {
        char[] p_chars = p_text.toCharArray();
        int len = p_chars.length;
        if (len == 1)
        {
            p_chars[0] ^= 0x1c;
        }
        return p_chars;
    }
}
