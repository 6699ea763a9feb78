/*
 * Wraps one OutlineItem of a PdfDocument as a public outline entry. Action, color, children and
 * target page are taken from the item on first request and cached; action and color are fetched
 * again while the item returns null.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextStyle;

public class PdfOutline
{
	private OutlineItem		item;
	
	private boolean			childrenLoaded				= false;
	
	private PdfOutlineList	childOutlines				= null;
	
	/**
	 * Integer.MIN_VALUE means not yet resolved; a result of -1 is cached like any other.
	 */
	private int				targetPageNumber			= Integer.MIN_VALUE;
	
	private RgbColor		color						= null;
	
	private Action			action						= null;
	
	private PdfDocument		document;
	
	PdfOutline(PdfDocument pdfDocument, OutlineItem outlineItem)
	{
		document = pdfDocument;
		item = outlineItem;
	}
	
	public OutlineItem getEntry()
	{
		return item;
	}
	
	public Action getAction()
	{
		if (action == null)
			action = item.getImportedAction();
		return action;
	}
	
	public PdfOutlineList getChildOutlines()
	{
		if (!childrenLoaded) {
			childOutlines = new PdfOutlineList(document, item.getChild());
			childrenLoaded = true;
		}
		return childOutlines;
	}
	
	public RgbColor getColor()
	{
		if (color == null)
			color = item.getColor();
		return color;
	}
	
	public boolean getExpanded()
	{
		return item.isFlagged();
	}
	
	public TextStyle getStyle()
	{
		return item.getTextStyle();
	}
	
	public int getTargetPageNumber()
	{
		if (targetPageNumber == Integer.MIN_VALUE)
			targetPageNumber = resolveTargetPageNumber();
		return targetPageNumber;
	}
	
	public String getText()
	{
		return item.getAction().getText();
	}
	
	/**
	 * Only a destination array whose first item is an indirect reference gives a page, namely the
	 * referenced object's page index plus one, so index 0 becomes page 1; anything else yields -1.
	 * The reader's source is opened for the lookup and executed afterwards.
	 */
	private int resolveTargetPageNumber()
	{
		PdfObject pdfObject = item.getDestination();
		if (pdfObject instanceof ArrayObject) {
			PdfObject firstItem = ((ArrayObject) pdfObject).getItem(0);
			if (firstItem instanceof IndirectReference) {
				IndirectReference ref = (IndirectReference) firstItem;
				ResourceSource resources = document.getReader().open();
				int pageNumber = (document.getXref().getIndirectObject(ref).getPage().getIndex() + 1);
				resources.execute();
				return pageNumber;
			}
		}
		return -1;
	}
}
