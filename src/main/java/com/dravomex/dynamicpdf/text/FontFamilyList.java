package com.dravomex.dynamicpdf.text;

import com.dravomex.dynamicpdf.FontFamily;

import java.util.ArrayList;

/**
 * The font families that a formatted text area's markup can name, found by name whatever its case.
 */
public class FontFamilyList
{
	private ArrayList families = new ArrayList();

	public void add(FontFamily family)
	{
		families.add(family);
	}

	/**
	 * Names that differ only in case find the first family added; no match gives null.
	 */
	public FontFamily getFontFamily(String name)
	{
		for (int i = 0; i < families.size(); i++)
		{
			FontFamily family = (FontFamily) families.get(i);
			if (family.getName().equalsIgnoreCase(name))
				return family;
		}
		return null;
	}

	public int size()
	{
		return families.size();
	}
}
