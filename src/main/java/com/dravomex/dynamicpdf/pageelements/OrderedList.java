package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.NumberingStyle;

/**
* Defines an ordered list of items in a document.
*/
public class OrderedList extends List
{
	private OrderedSubList subList;
	private NumberingStyle numberingStyle = NumberingStyle.NUMERIC;
	private boolean rightToLeft = false;
	private ListStack contentStack;
    private ListStack overflowStack;

	/**
	* Creates a OrderedList object.
	* @param x A floating-point value specifying the x-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param y A floating-point value specifying the y-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param width A floating-point value specifying the width of the list
	* box.
	* @param height A floating-point value specifying the height of the list
	* box.
	*/
	public OrderedList(float x, float y, float width, float height)
	{
		super(x, y, width, height);
        this.overflowStack = null;
        this.contentStack = null;
		subList = new OrderedSubList(width, height, Font.getHelvetica(), 12, numberingStyle, rightToLeft);
		super.setSubList(subList);
	}
	
	/**
	* Creates a OrderedList object.
	* @param x A floating-point value specifying the x-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param y A floating-point value specifying the y-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param width A floating-point value specifying the width of the list
	* box.
	* @param height A floating-point value specifying the height of the list
	* box.
	* @param parentFont ia a Font object. All items in the list are drawn
	* with this font unless it is changed with the SubList object
	* SetFont method.
	* @param parentFontSize is a floating-point value specifying the size of
	* font to use. All items in the list are drawn with this font size
	* unless it is changed with the SubList object SetFontSize method.
	*/
	public OrderedList(float x, float y, float width, float height, Font parentFont, float parentFontSize)
    {
		super(x, y, width, height);
        this.overflowStack = null;
        this.contentStack = null;
        subList = new OrderedSubList(width, height, parentFont, parentFontSize, numberingStyle, rightToLeft);
		super.setSubList(subList);
	}
	
	
	/**
	* Creates a OrderedList object.
	* @param x A floating-point value specifying the x-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param y A floating-point value specifying the y-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param width A floating-point value specifying the width of the list
	* box.
	* @param height A floating-point value specifying the height of the list
	* box.
	* @param parentFont ia a Font object. All items in the list are drawn
	* with this font unless it is changed with the SubList object
	* SetFont method.
	* @param parentFontSize is a floating-point value specifying the size of
	* font to use. All items in the list are drawn with this font size
	* unless it is changed with the SubList object SetFontSize method.
	* @param numberingStyle1 One of the Numbering Style Constants specifying
	* the numbering style in the list.
	*/
	public OrderedList(float x, float y, float width, float height, Font parentFont, float parentFontSize, NumberingStyle numberingStyle1)
    {
		super(x, y, width, height);
        this.overflowStack = null;
        this.contentStack = null;
		this.numberingStyle = numberingStyle1;
		subList = new OrderedSubList(width, height, parentFont, parentFontSize, numberingStyle, rightToLeft);
		super.setSubList(subList);
	}
	
	
	/**
	* Creates a OrderedList object.
	* @param x A floating-point value specifying the x-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param y A floating-point value specifying the y-coordinate location of
	* the list box, using points as the unit of measure. Location is
	* established from the upper-left corner of the page.
	* @param width A floating-point value specifying the width of the list
	* box.
	* @param height A floating-point value specifying the height of the list
	* box.
	* @param contentStack1 The stack of positions at which drawing continues.
	* @param subList The sub list that holds the items.
	*/
	OrderedList(float x, float y, float width, float height, ListStack contentStack1, OrderedSubList subList)
	{
		super(x, y, width, height);
		this.subList = subList;
		super.setSubList(this.subList);
		this.contentStack = contentStack1;
		super.setContentStack(contentStack);
	}
	
	
	/**
	* Gets a value specifying the prefix of bullets in the list.
	*/
	public String getBulletPrefix()
	{
		return subList.getBulletPrefix();
	}
	
	
	
	/**
	* Gets a value specifying the suffix of bullets in the list.
	*/
	public String getBulletSuffix()
	{
		return subList.getBulletSuffix();
	}
	
	
	/**
	* Gets a value specifying the numbering style for the list.
	*/
	public NumberingStyle getBulletType()
	{
		return subList.getBulletType();
	}
	
	
	/**
	* Gets a value that returns an OrderedList object containing any items
	* that did not fit within the current element. This is useful for placing
	* overflow on to subsequent page(s).
	* If no items overflow the current element, the method returns a null
	* (Nothing in Visual Basic) reference (Nothing in Visual Basic). To
	* continue drawing overflow on to new pages, call GetOverFlowList until
	* you get a null (Nothing in Visual Basic) reference (Nothing in Visual
	* Basic).
	*/
	public OrderedList getOverFlowList()
	{
		return getOverFlowList(super.getX(), super.getY());
	
	}
	
	/**
	* Gets a value that returns an OrderedList object containing any items
	* that did not fit within the current element. This is useful for placing
	* overflow on to subsequent page(s).
	* If no items overflow the current element, the method returns a null
	* (Nothing in Visual Basic) reference (Nothing in Visual Basic). To
	* continue drawing overflow on to new pages, call GetOverFlowList until
	* you get a null (Nothing in Visual Basic) reference (Nothing in Visual
	* Basic).
	* @param x 	A floating-point value specifying the x-coordinate of the
	* overflow, using points as the unit of measure. Location is established
	* from the upper-left corner of the page.
	* @param y 	A floating-point value specifying the y-coordinate of the
	* overflow, using points as the unit of measure. Location is established
	* from the upper-left corner of the page.
	*/

	public OrderedList getOverFlowList(float x, float y)
	{
		OrderedList ol = null;
		if (subList.getListItems().size() > 0)
		{
			if (subList.getListItems().getItem(0).getLineCount() >= 1)
			{
				this.overflowStack = new ListStack();
				subList.setContainerWidth(getHeight());
				
				subList.locate(contentStack, overflowStack, getHeight());
				overflowStack = subList.getLastPosition();
               
				if (contentStack != null)
				{
					contentStack.reset();
				}
				overflowStack.reset();
				if (overflowStack.length() >= 1)
				{
					ol = new OrderedList(x, y, getWidth(), getHeight(), overflowStack, subList);
				}
			}
		}
		
		return ol;
	}
	
	
	/**
	* Gets a value that indicates the height of unwrapped text.
	*/
	public float getRequiredHeight()
	{
	
		float f = subList.measureItems(contentStack) + 0.001F;
		if (contentStack != null)
		{
			contentStack.reset();
		}
		return f;
	
	}
	
	
	/**
	* Sets a value specifying the prefix of bullets in the list.
	*/
	public void setBulletPrefix(String value)
	{
		subList.setBulletPrefix(value);
	}
	
	
	/**
	* Sets a value specifying the suffix of bullets in the list.
	*/
	public void setBulletSuffix(String value)
	{
		subList.setBulletSuffix(value);
	}
	
	
}
