/*
 * Holds the numbering style and the prefix and suffix placed around each generated number, with a
 * period as the default suffix. It installs an OrderedListItemList over itself, so layout reads
 * these settings at draw time.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.NumberingStyle;

public class OrderedSubList extends SubList implements IListProperties
{


	/**
	 * This initializer is overwritten by the constructor's numberingStyle argument.
	 */
	private NumberingStyle bulletType = NumberingStyle.NUMERIC;
	private String bulletSuffix = ".";
	private String bulletPrefix = "";

	OrderedSubList(float width, float height, Font parentFont, float parentFontSize, NumberingStyle numberingStyle, boolean rightToLeft)
	{
		super(width, height, parentFont, parentFontSize, rightToLeft);
		this.bulletType = numberingStyle;
		// The item list keeps a reference back to this sub list, so later changes to the prefix,
		// suffix or style affect the next layout.
		setListItems(new OrderedListItemList(this));
	}
	
	void setBulletType(NumberingStyle value)
	{
		bulletType = value;
	}
	
	
	@Override
	public String getBulletPrefix()
	{
		return bulletPrefix;
	
	}
	
	@Override
	public String getBulletSuffix()
	{
		return bulletSuffix;
	
	}
	
	@Override
	public NumberingStyle getBulletType()
	{
		return bulletType;
	
	}
	
	
	public void setBulletPrefix(String value)
	{
		bulletPrefix = value;
	}
	
	
	public void setBulletSuffix(String value)
	{
		bulletSuffix = value;
	}
	
	
}
