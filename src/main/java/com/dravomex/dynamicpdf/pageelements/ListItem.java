/*
 * Models one list entry as laid-out text plus optional nested sub-lists, and draws, splits and
 * measures it across page areas of limited height. The constructor copies formatting from the
 * parent IListProperties and breaks the text into a TextLineList at the item's inner width. Paging
 * state travels in a ListStack. split pushes the absolute line index at which the item must
 * resume. On a later pass drawItem and getRequiredHeight pop that index and continue from it,
 * handing deeper stack levels to the SubListList. When the document carries a structure tag,
 * drawing also opens or attaches the item's body tag around the text and closes it afterwards.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.ListStack;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

/**
 * Implements IListProperties so that sub-lists created by getSubLists read their inherited
 * formatting from this item, just as the item read it from its own parent.
 */
public class ListItem implements IListProperties
{
	/**
	 * Structure tag around the item's text in a tagged document; drawItem either opens it with
	 * writeBegin or, when the lines carry their own tags, attaches it.
	 */
	private Tag mBodyTag;
	private int mBodyTagOrder;
	private Align mBulletAlign;
	private float mBulletAreaWidth;
	private float mBulletSize;
	private Tag mBulletTag;
	private int mBulletTagOrder;
	private boolean mDrawn;
	private Font mFont;
	private float mFontSize;
	/**
	 * Full height given at construction or by setHeight; it is passed to the text line list and to
	 * a sub-list container created later.
	 */
	private float mHeight;
	private float mLeading;
	/**
	 * Bullet prefix, copied from the parent together with the suffix below; getBulletPrefix and
	 * getBulletSuffix return them so sub-lists inherit them.
	 */
	private String mLeftDelimiter = "";
	private float mLeftIndent;
	private int mListItemLevel;
	private Tag mListItemTag;
	private int mListItemTagOrder;
	private float mParagraphIndent;
	private IListProperties mParent;
	/**
	 * Position stack left by the latest split: the stack passed in, or the sub-lists' last
	 * position when split laid out sub-lists.
	 */
	private ListStack mPendingState;
	private Tag mPageTag;
	private float mRightIndent;
	private boolean mRightToLeft;
	private Color mTextColor;
	private TextAlign mTextAlign;
	private Tag mTag;
	private int mTagOrder = 0;
	private TextLineList mTextLines = null;
	/**
	 * Height still available. It starts equal to mHeight and changes only through
	 * setRemainingHeight; several fit tests treat equality with the space left as permission to
	 * draw a final line that does not strictly fit.
	 */
	private float mRemainingHeight = 0;
	/**
	 * Remaining text lines plus sub-list items, rebuilt from zero on each getRequiredHeight call.
	 */
	private int mRemainingLines = 0;
	/**
	 * Nested lists, created lazily by getSubLists; null means the item has none.
	 */
	private SubListList mSubLists = null;
	private NumberingStyle mBulletType;
	/**
	 * Inner text width: outer width minus both indents, so 300 with left indent 20 and right
	 * indent 10 gives 270.
	 */
	private float mWidth;
	private boolean mStrikeThrough;
	private boolean mUnderline;
	private float mListItemTopMargine;
	private float mListItemBottomMargine;
	private String mRightDelimiter = "";
	
	/**
	 * Copies formatting from the parent once, at construction; later setters on this item change
	 * only its own fields. Underline is not inherited and starts false. The text must not be null,
	 * because its characters are read directly.
	 */
	ListItem(float width, float height, IListProperties parent, String text)
	{
		mParent = parent;
		
		mHeight = height;
		mRemainingHeight = height;
		
		mBulletAlign = parent.getBulletAlign();
		mFont = parent.getFont();
		mFontSize = parent.getFontSize();
		mLeading = parent.getLeading();
		mLeftIndent = parent.getLeftIndent();
		mParagraphIndent = parent.getParagraphIndent();
		mRightIndent = parent.getRightIndent();
		mTextAlign = parent.getTextAlign();
		mTextColor = parent.getTextColor();
		mStrikeThrough = parent.getStrikeThrough();
		mListItemLevel = parent.getLevel();
		mRightToLeft = parent.getRightToLeft();
		
		mListItemTopMargine = parent.getListItemTopMargine();
		mListItemBottomMargine = parent.getListItemBottomMargine();
		
		mBulletSize = parent.getBulletSize();
		mBulletAreaWidth = parent.getBulletAreaWidth();
		
		mLeftDelimiter = parent.getBulletPrefix();
		mRightDelimiter = parent.getBulletSuffix();
		
		mBulletType = parent.getBulletType();
		
		mWidth = width - mRightIndent - mLeftIndent;
		
		// Breaks the text into lines that fit mWidth, with mHeight passed to the line list as its
		// height.
		mTextLines = mFont.getTextLines(text.toCharArray(), mWidth, mHeight, mFontSize);
		
		// Leading and paragraph indent are applied after the lines are built, through the line
		// list's setters.
		mTextLines.setLeading(mLeading);
		mTextLines.setParagraphIndent(mParagraphIndent);
	}
	
	float getHeight()
	{
		return mHeight;
	}
	
	/**
	 * Draws the item from y within remainingHeightAboveTripletTower and returns the y for the
	 * following content. The listStack selects the case. A null stack, or a top entry at this
	 * item's level, draws from the first line. An entry one level below holds the line to resume
	 * at. Deeper entries belong to the sub-lists. When the text does not fit, only the lines that
	 * fit are drawn and the rest is left for a later call.
	 */
	float drawItem(PageWriter pageWriter, float x, float y, float remainingHeightAboveTripletTower, ListStack listStack)
	{
		// Read once, so every branch sees the same value; when it is set, many branches continue
		// into later cases instead of returning.
		boolean strictTagging = TaggablePageElement.strictTagging;
		
		AttributeTypeList listItemTagsAttributedTypes = null;		
		AttributeClassList listItemTagsAttributedClasses = null;
		
		boolean newTagsStarted = false;
		
		// The item joins the structure tree only when the document has a tag and the list item tag
		// is attached; the structure index then advances by one.
		if ((pageWriter.getDocument().getTag() != null) && getListItemTag().isAttached())
		{
			((StructureElement)getListItemTag()).attachTo(pageWriter, this, pageWriter.getDocument().getAccessibility());
						
			pageWriter.getDocumentWriter().setStructureIndex(pageWriter.getDocumentWriter().getStructureIndex() + 1);
			
			mTextLines.refreshLines();
			
			// With line-level tags, the body tag is attached now, and its attribute types and
			// classes go to every drawTaggedRange call below; otherwise both stay null.
			if (mTextLines.isTagged())
			{
				((StructureElement)getBodyTag()).attachTo(pageWriter, this, pageWriter.getDocument().getAccessibility());			
					
				listItemTagsAttributedTypes = ((StructureElement)getBodyTag()).getAttributeTypes();				
				listItemTagsAttributedClasses = ((StructureElement)getBodyTag()).getAttributeClasses();
			}
		}
		
		float yy;
		float hh;
		float hr;
		int fl, ll;
		
		if (listStack != null)
		{
			// Top entry at this item's level: the item starts fresh in this area.
			if (listStack.getFront() == listStack.length() - 1)
			{
				// hr is the full text height plus both margins; text needing 40 with top margin 5
				// and bottom margin 3 gives 48. The test is strict, so an hr equal to the space
				// left takes the partial path.
				hr = mTextLines.getRequiredHeight(0) + mListItemBottomMargine + mListItemTopMargine;
				
				if (hr < remainingHeightAboveTripletTower)
				{
					yy = y + mListItemTopMargine;
					
					if (pageWriter.getDocument().getTag() != null)
					{
						// Without line tags, or with a detached body tag, the body tag is opened
						// here, and newTagsStarted records this so the matching endTag runs.
						if (!mTextLines.isTagged() || !getBodyTag().isAttached())
						{
							getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent,  yy);
							
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								yy, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft,
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);	
								
							newTagsStarted = true;

							if (strictTagging) {
								mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									yy, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft,
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									yy, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft,
									mStrikeThrough);
							}
						} else {
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								yy, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft,
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);

							if (strictTagging) {
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									yy, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft,
									mStrikeThrough);
							}
						}
					}
					else
					{
						mTextLines.draw(
							pageWriter, 
							x + mLeftIndent, 
							yy, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							mTextLines.size(),
							mRightToLeft,
							mStrikeThrough);
					}
					
					// Closes the tag when this call opened it, or when the document is tagged, the
					// lines are untagged and neither strike-through nor underline is set.
					if (newTagsStarted || !(pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline())) {
										
						Tag.endTag(pageWriter);
					}
					
					remainingHeightAboveTripletTower -= hr;
					
					// yy + hr minus the top margin equals the original y + hr, so a 48-unit item
					// moves y from 100 to 148.
					y = yy + hr - mListItemTopMargine;
					
					if (mSubLists == null) {
						return y;
					} else {
										
						// Sub-lists receive the space that remains after this item's text.
						mSubLists.setContainerWidth(mRemainingHeight);
						
						y = mSubLists.drawSubLists(pageWriter, x, y, remainingHeightAboveTripletTower, listStack);
						
						if (!strictTagging) {
							return y;
						}
					}
				}
				
				// Partial path: the top margin is spent first, then only the lines that fit in
				// what is left are drawn.
				y = y + mListItemTopMargine;
				
				remainingHeightAboveTripletTower -= mListItemTopMargine;
				
				ll = mTextLines.getLineCount(0, remainingHeightAboveTripletTower);
			
				// If every line would fit, one is held back so the item still splits: for 10 lines
				// and a count of 10, ll becomes 9.
				if (ll == mTextLines.size()) 
				{
					ll = ll - 1; 
				}
				
				if (pageWriter.getDocument().getTag() != null)
				{
					if (!mTextLines.isTagged() || !getBodyTag().isAttached())
					{
						getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent, y);
						
						mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								ll,
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
						newTagsStarted = true;
						
						if (strictTagging) {
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
							mTextLines.draw(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								ll,
								mRightToLeft, 
								mStrikeThrough);
						}
					} else {
						mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
						
						if (strictTagging) {
							mTextLines.draw(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								ll,
								mRightToLeft, 
								mStrikeThrough);
						}
					}
				}
				else
				{
					mTextLines.draw(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						ll,
						mRightToLeft, 
						mStrikeThrough);
				}
			
				// Returns without endTag when no tag was opened here and the close rule does not
				// apply.
				if (!newTagsStarted && (pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
				{
					return y;
				}
				
				Tag.endTag(pageWriter);
				
				if (!strictTagging) {
					return y;
				}
			}
			
			// Entry one level below the top: the item resumes inside its text.
			if ((listStack.length() - 2) == listStack.getFront())
			{
				// Line at which this item continues; a missing entry means the first line.
				Integer position = (Integer)listStack.pop();
				
				if (position != null) {
					fl = position;
				} else {
					fl = 0;
				}
				
				if (fl == 0)
				{
					hr = mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
				
					if ((hr < remainingHeightAboveTripletTower) || (mHeight == getRemainingHeight() && fl == (mTextLines.size() - 1)))
					{
						yy = y + mListItemTopMargine;
						
						if (pageWriter.getDocument().getTag() != null)
						{
							if (!mTextLines.isTagged() || !getBodyTag().isAttached())
							{
								getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent, yy);
								
								mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									yy, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft, 
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
								newTagsStarted = true;
									
								if (strictTagging) {
									mTextLines.drawTaggedRange(
										pageWriter, 
										x + mLeftIndent, 
										yy, 
										mTextAlign, 
										mTextColor, 
										mUnderline,
										0, 
										mTextLines.size(),
										mRightToLeft, 
										mStrikeThrough,
										(StructureElement)getBodyTag(),
										listItemTagsAttributedTypes,				
										listItemTagsAttributedClasses,
										true);
									
									mTextLines.draw(
										pageWriter, 
										x + mLeftIndent, 
										yy, 
										mTextAlign, 
										mTextColor, 
										mUnderline,
										0, 
										mTextLines.size(),
										mRightToLeft, 
										mStrikeThrough);
								}
							} else {
								mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									yy, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft, 
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
								if (strictTagging) {
									mTextLines.draw(
										pageWriter, 
										x + mLeftIndent, 
										yy, 
										mTextAlign, 
										mTextColor, 
										mUnderline,
										0, 
										mTextLines.size(),
										mRightToLeft, 
										mStrikeThrough);
								}
							}
						}
						else
						{
							mTextLines.draw(
								pageWriter, 
								x + mLeftIndent, 
								yy, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough);
						}
						
						if (newTagsStarted || !(pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
						{
							Tag.endTag(pageWriter);
						}
						
						remainingHeightAboveTripletTower -= hr;
						
						y = yy + hr - mListItemTopMargine;
						
						if (mSubLists != null && mSubLists.size() > 0)
						{
							mSubLists.setContainerWidth(mRemainingHeight);
							
							y = mSubLists.drawSubLists(pageWriter, x, y, remainingHeightAboveTripletTower, listStack);
							
							if (!strictTagging) {
								return y;
							}
						}
						else
						{
							return y;
						}
					}
					
					y = y + mListItemTopMargine;
					
					remainingHeightAboveTripletTower -= mListItemTopMargine;
	
					ll = mTextLines.getLineCount(0, remainingHeightAboveTripletTower);
					
					if (ll == mTextLines.size()) { 
						ll = ll - 1;
					}
					
					if (pageWriter.getDocument().getTag() != null)
					{
						if (!mTextLines.isTagged() || !getBodyTag().isAttached())
						{
							getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent, y);
							
							mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									ll,
									mRightToLeft, 
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
							newTagsStarted = true;
							
							if (strictTagging) {
								mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft, 
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									ll,
									mRightToLeft, 
									mStrikeThrough);
							}
						} else {
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
						
							if (strictTagging) {
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									ll,
									mRightToLeft, 
									mStrikeThrough);
							}
						}
					}
					else
					{
						mTextLines.draw(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							ll,
							mRightToLeft, 
							mStrikeThrough);
					}
				
					if (!newTagsStarted && (pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
					{
						return y;
					}
					
					Tag.endTag(pageWriter);
					
					if (!strictTagging) {
						return y;
					}
				}
				
				// Resuming mid-item: no top margin, since the item began in an earlier area; only
				// the lines from fl and the bottom margin are measured.
				hh = mTextLines.getRequiredHeight(fl) + mListItemBottomMargine;
					
				// Also drawn when mRemainingHeight equals the space left and only the last line
				// remains.
				if ((hh < remainingHeightAboveTripletTower) || (mRemainingHeight == remainingHeightAboveTripletTower && fl == (mTextLines.size() - 1)))
				{
					if (pageWriter.getDocument().getTag() != null)
					{
						if (!mTextLines.isTagged() || !getBodyTag().isAttached())
						{
							getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent, y);
							
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								fl, 
								mTextLines.size(), 
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
							newTagsStarted = true;
							
							if (strictTagging) {
								mTextLines.drawTaggedRange(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									0, 
									mTextLines.size(),
									mRightToLeft, 
									mStrikeThrough,
									(StructureElement)getBodyTag(),
									listItemTagsAttributedTypes,				
									listItemTagsAttributedClasses,
									true);
								
								// draw takes the start line and the number of lines after it: with
								// 10 lines and fl 7 the count is 3.
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									fl, 
									mTextLines.size() - fl,
									mRightToLeft, 
									mStrikeThrough);
							}
							
						} else {
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
							if (strictTagging) {
								mTextLines.draw(
									pageWriter, 
									x + mLeftIndent, 
									y, 
									mTextAlign, 
									mTextColor, 
									mUnderline,
									fl, 
									mTextLines.size() - fl,
									mRightToLeft, 
									mStrikeThrough);
							}	
						}
					}
					else
					{
						mTextLines.draw(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							fl, 
							mTextLines.size() - fl,
							mRightToLeft, 
							mStrikeThrough);
					}
				
					if (newTagsStarted || !(pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
					{
						Tag.endTag(pageWriter);
					}
					
					remainingHeightAboveTripletTower -= hh;
					
					// y advances by hh alone, since this path added no top margin.
					y += hh;
					
					if (mSubLists != null && mSubLists.size() > 0) 
					{	
						mSubLists.setContainerWidth(mRemainingHeight);
						
						y = mSubLists.drawSubLists(pageWriter, x, y, remainingHeightAboveTripletTower, listStack);
						
						if (!strictTagging) {
							return y;
						}
					}
					else
					{
						return y;
					}
				}
				
				// Counts the lines from fl that fit and holds one back if that reaches the end:
				// with 10 lines, fl 4 and a count of 6, ll becomes 5.
				ll = mTextLines.getLineCount(fl, remainingHeightAboveTripletTower);
				
				if (ll + fl == mTextLines.size()) {
					ll = ll - 1;
				}
				
				if (pageWriter.getDocument().getTag() != null)
				{
					if (!mTextLines.isTagged() || !getBodyTag().isAttached())
					{
						getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent, y);
						
						mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								fl, 
								ll,
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
						newTagsStarted = true;
						
						if (strictTagging) {
							mTextLines.drawTaggedRange(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								0, 
								mTextLines.size(),
								mRightToLeft, 
								mStrikeThrough,
								(StructureElement)getBodyTag(),
								listItemTagsAttributedTypes,				
								listItemTagsAttributedClasses,
								true);
							
							mTextLines.draw(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								fl, 
								ll,
								mRightToLeft, 
								mStrikeThrough);
						}
					} else {
						mTextLines.drawTaggedRange(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							mTextLines.size(),
							mRightToLeft, 
							mStrikeThrough,
							(StructureElement)getBodyTag(),
							listItemTagsAttributedTypes,				
							listItemTagsAttributedClasses,
							true);
						
						if (strictTagging) {
							mTextLines.draw(
								pageWriter, 
								x + mLeftIndent, 
								y, 
								mTextAlign, 
								mTextColor, 
								mUnderline,
								fl, 
								ll,
								mRightToLeft, 
								mStrikeThrough);
						}
					}
				}
				else
				{
					mTextLines.draw(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						fl, 
						ll,
						mRightToLeft, 
						mStrikeThrough);
				}
					
				if (!newTagsStarted && (pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
				{
					return y;
				}
				
				Tag.endTag(pageWriter);
				
				if (!strictTagging) {
					return y;
				}
			}
	
			// If the stack points at this item or one level below, nothing deeper is left to draw
			// here.
			if (listStack.getFront() >= (listStack.length() - 2))
			{
				return y;
			}
			
			// Deeper entries belong to a sub-list; mSubLists is dereferenced directly, so this
			// path requires the item to have sub-lists.
			mSubLists.setContainerWidth(mRemainingHeight);
			
			y = mSubLists.drawSubLists(pageWriter, x, y, remainingHeightAboveTripletTower, listStack);
			
			if (!strictTagging) {
				return y;
			}
		}
		
		// Fresh draw, used when there is no listStack and, with strictTagging set, after the cases
		// above. It is also forced when mRemainingHeight equals the space left and the item has
		// one line.
		hh = mTextLines.getRequiredHeight(0) + mListItemBottomMargine + mListItemTopMargine;
		
		if (hh < remainingHeightAboveTripletTower || (mRemainingHeight == remainingHeightAboveTripletTower && mTextLines.size() == 1))
		{
			y = y + mListItemTopMargine;
			
			if (pageWriter.getDocument().getTag() != null)
			{
				if (!mTextLines.isTagged() || !getBodyTag().isAttached())
				{
					getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent,  y);
					
					mTextLines.drawTaggedRange(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						mTextLines.size(),
						mRightToLeft, 
						mStrikeThrough,
						(StructureElement)getBodyTag(),
						listItemTagsAttributedTypes,				
						listItemTagsAttributedClasses,
						true);
						
					newTagsStarted = true;
					
					if (strictTagging) {
						mTextLines.drawTaggedRange(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							mTextLines.size(),
							mRightToLeft, 
							mStrikeThrough,
							(StructureElement)getBodyTag(),
							listItemTagsAttributedTypes,				
							listItemTagsAttributedClasses,
							true);
						
						mTextLines.draw(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							mTextLines.size(),
							mRightToLeft, 
							mStrikeThrough);
					}
				} else {
					mTextLines.drawTaggedRange(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						mTextLines.size(),
						mRightToLeft, 
						mStrikeThrough,
						(StructureElement)getBodyTag(),
						listItemTagsAttributedTypes,				
						listItemTagsAttributedClasses,
						true);
					
					if (strictTagging) {
						mTextLines.draw(
							pageWriter, 
							x + mLeftIndent, 
							y, 
							mTextAlign, 
							mTextColor, 
							mUnderline,
							0, 
							mTextLines.size(),
							mRightToLeft, 
							mStrikeThrough);
					}
				}
			}
			else
			{
				mTextLines.draw(
					pageWriter, 
					x + mLeftIndent, 
					y, 
					mTextAlign, 
					mTextColor, 
					mUnderline,
					0, 
					mTextLines.size(),
					mRightToLeft, 
					mStrikeThrough);
			}
			
			if (newTagsStarted || !(pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
			{
				Tag.endTag(pageWriter);
			}
			
			remainingHeightAboveTripletTower -= hh;
			
			y = y + hh - mListItemTopMargine;
				
			if (mSubLists != null && mSubLists.size() > 0) 
			{
				mSubLists.setContainerWidth(mRemainingHeight);
				
				y = mSubLists.drawSubLists(pageWriter, x, y, remainingHeightAboveTripletTower, listStack);
				
				if (!strictTagging) {
					return y;
				}
			}
			else {
				return y;
			}
		}
		// Partial fresh draw: top margin first, then the lines that fit, holding one back if all
		// would fit.
		y = y + mListItemTopMargine;
		
		remainingHeightAboveTripletTower -= mListItemTopMargine;
		
		ll = mTextLines.getLineCount(0, remainingHeightAboveTripletTower);
		
		if (ll == mTextLines.size())
		{
			ll = ll - 1;
		}
		
		if (pageWriter.getDocument().getTag() != null)
		{
			if (!mTextLines.isTagged() || !getBodyTag().isAttached())
			{
				getBodyTag().writeBegin(pageWriter, this, x + mLeftIndent,  y);
				
				mTextLines.drawTaggedRange(
					pageWriter, 
					x + mLeftIndent, 
					y, 
					mTextAlign, 
					mTextColor, 
					mUnderline,
					0, 
					ll,
					mRightToLeft, 
					mStrikeThrough,
					(StructureElement)getBodyTag(),
					listItemTagsAttributedTypes,				
					listItemTagsAttributedClasses,
					true);
				
				newTagsStarted = true;
				
				if (strictTagging) {
					mTextLines.drawTaggedRange(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						mTextLines.size(),
						mRightToLeft, 
						mStrikeThrough,
						(StructureElement)getBodyTag(),
						listItemTagsAttributedTypes,				
						listItemTagsAttributedClasses,
						true);
					
					mTextLines.draw(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						ll,
						mRightToLeft, 
						mStrikeThrough);
				}
			} else {
				mTextLines.drawTaggedRange(
					pageWriter, 
					x + mLeftIndent, 
					y, 
					mTextAlign, 
					mTextColor, 
					mUnderline,
					0, 
					mTextLines.size(),
					mRightToLeft, 
					mStrikeThrough,
					(StructureElement)getBodyTag(),
					listItemTagsAttributedTypes,				
					listItemTagsAttributedClasses,
					true);
				
				if (strictTagging) {
					mTextLines.draw(
						pageWriter, 
						x + mLeftIndent, 
						y, 
						mTextAlign, 
						mTextColor, 
						mUnderline,
						0, 
						ll,
						mRightToLeft, 
						mStrikeThrough);
				}
			}
		}
		else
		{
			mTextLines.draw(
				pageWriter, 
				x + mLeftIndent, 
				y, 
				mTextAlign, 
				mTextColor, 
				mUnderline,
				0, 
				ll,
				mRightToLeft, 
				mStrikeThrough);
		}
		
		if (newTagsStarted || !(pageWriter.getDocument().getTag() == null || mTextLines.isTagged() || getStrikeThrough() || getUnderline()))
		{
			Tag.endTag(pageWriter);
		}
		
		return y;
	}
	
	/**
	 * Sets both the stored inner width and the line list width to the outer width minus the
	 * current indents, so the two stay equal.
	 */
	void setWidth(float width)
	{
		mWidth = width - mRightIndent - mLeftIndent;	
	
		mTextLines.setWidth(width - mRightIndent - mLeftIndent);
	}
	
	void setLevel(int level)
	{
		mListItemLevel = level;
	}
	
	public void setPageTag(Tag tag)
	{
		mPageTag = tag;
	}
	
	/**
	 * Decides where this item breaks within height and records the resume position on listStack,
	 * without drawing. pendingPosition is the stack left by an earlier split, or null for a fresh
	 * item. Pushed values are absolute line indices that drawItem later pops as its start line,
	 * and pushing 0 moves the whole item to the next area.
	 */
	void split(ListStack pendingPosition, ListStack listStack, float height)
	{
		int ll, fl;
		boolean subAvaliable = false;
		boolean strictTagging = TaggablePageElement.strictTagging;
		
		// Kept as the final state unless sub-lists are laid out, in which case the update after
		// the block replaces it.
		mPendingState = listStack;
		
		float hr;
		
		// Every path that does not return early ends at the pending state update below.
		layout:
		{
			if (pendingPosition != null)
			{
				if ((pendingPosition.getFront() == pendingPosition.length() - 1))
				{
					hr = mTextLines.getRequiredHeight(0) + mListItemBottomMargine + mListItemTopMargine;
					
					// Too small even for the first line: multi-line items need leading plus top
					// margin, and single-line items also need the bottom margin. With leading 12,
					// top 5 and height 15, 17 exceeds 15, so 0 is pushed.
					if ((getLineCount() > 1 && getLeading() + mListItemTopMargine > height) || (getLineCount() == 1 && (getLeading() + mListItemTopMargine + mListItemBottomMargine) > height))
					{
						listStack.push(0);
						
						return;
					}
					
					// The whole text fits and the rest of the height goes to the sub-lists; with
					// no sub-lists, nothing is pushed.
					if (hr < height)
					{
						height = height - hr;
						
						if (mSubLists == null) {
							break layout;
						}
						
						mSubLists.layoutSubLists(pendingPosition, listStack, height);
						
						subAvaliable = true;
						
						if (!strictTagging) {
							break layout;
						}
					}
					
					// Otherwise the top margin is spent and the number of lines that fit is
					// pushed, holding one back if all would fit.
					height = height - mListItemTopMargine;
					
					ll = mTextLines.getLineCount(0, height);
					
					if (ll == mTextLines.size()) 
					{
						ll = ll - 1;
					}
					
					listStack.push(ll);
					
					if (!strictTagging) {
						break layout;
					}
				}
				
				if (((pendingPosition.length() - 2) == pendingPosition.getFront()))
				{
					fl = (Integer)pendingPosition.pop();
					
					if (fl == 0)
					{
						if ((getLineCount() > 1 && getLeading() + mListItemTopMargine > height) || (getLineCount() == 1 && (getLeading() + mListItemTopMargine + mListItemBottomMargine) > height))
						{
							if (listStack.length() > pendingPosition.length())
							{
								listStack.push(0);
								
								return;
							}
						}
			
						hr = mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
						
						// Also accepted when mRemainingHeight equals height and the item has one
						// line, or fl is the last line.
						if ((hr < height) || (mRemainingHeight == height && (mTextLines.size() == 1 || fl == mTextLines.size() - 1)))
						{
							height = height - hr;
							
							if (mSubLists == null) {
								break layout;
							}
							
							mSubLists.layoutSubLists(pendingPosition, listStack, height);
							
							subAvaliable = true;
							
							if (!strictTagging) {
								break layout;
							}
						}
						
						height = height - mListItemTopMargine;
						
						ll = mTextLines.getLineCount(0, height);
						
						if (ll == mTextLines.size()) 
						{
							ll = ll - 1;
						}
						
						listStack.push(ll);
						
						if (!strictTagging) {
							break layout;
						}
					}
					
					// Mid-item, when not even one line fits and the item's remaining height
					// exceeds the space, fl is pushed again so the item resumes at the same line.
					if (getLeading() > height && (mRemainingHeight > height))
					{
						listStack.push(fl);
						
						return;
					}
					
					// No top margin mid-item: the lines from fl plus the bottom margin.
					hr = mTextLines.getRequiredHeight(fl) + mListItemBottomMargine;
					
					if ((hr < height) || (mRemainingHeight == height && (mTextLines.size() == 1 || fl == mTextLines.size() - 1)))
					{
						height = height - hr;
						
						if (mSubLists == null) {
							break layout;
						}
						
						mSubLists.layoutSubLists(pendingPosition, listStack, height);
						
						subAvaliable = true;
						
						if (!strictTagging) {
							break layout;
						}
					}
					
					ll = mTextLines.getLineCount(fl, height);
					
					if (ll + fl == mTextLines.size()) 
					{
						ll = ll - 1;
					}
					
					listStack.push(ll + fl);
					
					if (!strictTagging) {
						break layout;
					}
				}
		
				if (pendingPosition.getFront() >= (pendingPosition.length() - 2))
				{
					break layout;
				}
				
				// Deeper entries belong to sub-lists, so mSubLists must exist here; listStack
				// becomes the sub-lists' last position for the steps that follow.
				mSubLists.layoutSubLists(pendingPosition, listStack, height);
				
				listStack = mSubLists.getLastPosition();
				
				if (!strictTagging) {
					break layout;
				}
			}
			
			// Because && binds tighter than ||, the mRemainingHeight > height test qualifies only
			// the multi-line clause; a single line that cannot fit always pushes 0.
			if ((getLineCount() == 1 && (mTextLines.getLeading() + mListItemTopMargine + mListItemBottomMargine) > height) || 
				(getLineCount() > 1 && mTextLines.getLeading() + mListItemTopMargine > height) && mRemainingHeight > height)
			{
				listStack.push(0);
				
				return;
			}
			
			hr = mTextLines.getRequiredHeight(0) + mListItemBottomMargine + mListItemTopMargine;
			
			// A single-line item on a stack of length 1 is accepted even when it does not strictly
			// fit.
			if (hr < height || (listStack.length() == 1 && mTextLines.size() == 1))
			{
				height = height - hr;
				
				if (mSubLists == null) {
					break layout;
				}
				
				mSubLists.layoutSubLists(pendingPosition, listStack, height);
				
				subAvaliable = true;
				
				if (!strictTagging) {
					break layout;
				}
			}
			
			height = height - mListItemTopMargine;
			
			ll = mTextLines.getLineCount(0, height);
			
			if (ll == mTextLines.size()) 
			{
				ll = ll - 1;
			}
			
			listStack.push(ll);	
		}
		
		// Only paths that reached layoutSubLists replace the pending state; early returns keep
		// listStack.
		if (mSubLists != null && subAvaliable)
		{	
			mPendingState = mSubLists.getLastPosition();
		}
	}
	
	public void setDrawn(boolean drawn)
	{
		mDrawn = drawn;
	}
	
	/**
	 * Height of all text lines from the first, without margins or sub-lists.
	 */
	public float getRequiredHeight2()
	{
		return mTextLines.getRequiredHeight(0);
	}

	/**
	 * Changes mHeight and the line list's height; mRemainingHeight stays as it is.
	 */
	void setHeight(float height)
	{
		mHeight = height;
	
		mTextLines.setHeight(height);	
	}
	
	int getLineCount()
	{
		return mTextLines.size();
	}
	
	void setRemainingHeight(float remainingHeight)
	{
		mRemainingHeight = remainingHeight;
	}
	
	/**
	 * True once getSubLists has created the container, whether or not it holds entries.
	 */
	boolean hasSubLists()
	{
		return mSubLists != null;
	}
	
	float getRemainingHeight()
	{
		return mRemainingHeight;
	}
	
	/**
	 * Value left by the latest split.
	 */
	ListStack getPendingState()
	{
		return mPendingState;
	}
	
	/**
	 * Meaningful only after getRequiredHeight, which rebuilds it.
	 */
	public int getRemainingLines()
	{
		return mRemainingLines;
	}
	
	public Tag getBodyTag() 
	{
		return mBodyTag; 
	}
	
	public int getBodyTagOrder() 
	{
		return mBodyTagOrder; 
	}
	
	@Override
	public Align getBulletAlign()
	{
		return mBulletAlign;
	}
	
	@Override
	public float getBulletAreaWidth()
	{
		return mBulletAreaWidth;
	}

	@Override
	public String getBulletPrefix()
	{
		return mLeftDelimiter;
	}
	
	@Override
	public float getBulletSize()
	{
		return mBulletSize;
	}
	
	@Override
	public String getBulletSuffix()
	{
		return mRightDelimiter;
	}
	
	public Tag getBulletTag() 
	{
		return mBulletTag; 
	}
	
	public int getBulletTagOrder() 
	{ 
		return mBulletTagOrder; 
	}
	
	@Override
	public NumberingStyle getBulletType() 
	{	
		return mBulletType; 
	}
	
	@Override
	public Font getFont()
	{
		return mFont;
	}
	
	@Override
	public float getFontSize()
	{
		return mFontSize;		
	}
	
	@Override
	public float getLeading()
	{
		return mLeading;	
	}

	@Override
	public float getLeftIndent()
	{
		return mLeftIndent;
	}

	@Override
	public int getLevel()
	{
		return mListItemLevel;
	}
	
	@Override
	public float getListItemBottomMargine()
	{
		return mListItemBottomMargine;
	}
	
	public Tag getListItemTag() 
	{
		return mListItemTag; 
	}
	
	public int getListItemTagOrder() 
	{
		return mListItemTagOrder; 
	}
	
	@Override
	public float getListItemTopMargine()
	{
		return mListItemTopMargine;
	}

	@Override
	public float getParagraphIndent()
	{
		return mParagraphIndent;
	}
	
	/**
	 * Returns the height still needed to finish this item from the position in listStack, and
	 * rebuilds mRemainingLines as remaining text lines plus the sub-lists' item count. When the
	 * stack is one level below its top, it pops the resume line, consuming the same entry drawItem
	 * would.
	 */
	public float getRequiredHeight(ListStack listStack)
	{
		int fl = 0;
		boolean strictTagging = TaggablePageElement.strictTagging;
		
		mRemainingLines = 0;
		float height = 0f;
		
		if (listStack != null)
		{
			if ((listStack.length() - 2) == listStack.getFront())
			{
				Integer position = (Integer)listStack.pop();
				
				if (position != null) {
					fl = position;
				}
		
				// Mid-item: text from fl plus the bottom margin, without the top margin. With
				// strictTagging set, the same amount plus the top margin is added again and the
				// remaining lines are counted.
				if (fl > 0)
				{
					height = mTextLines.getRequiredHeight(fl) + 0f + getListItemBottomMargine();
	
					if (strictTagging) {
						height = height + mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
					
						mRemainingLines += (mTextLines.size() - fl);
					}
				}
				else
				{
					height = 0f;
					
					height = height + mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
					
					mRemainingLines += (mTextLines.size() - fl);
				}
				
				if (mSubLists == null || mSubLists.size() <= 0)
				{
					return height;
				}
				
				height = mSubLists.measureSubLists(listStack) + height;
				
				mRemainingLines += mSubLists.getItemCount();
				
				if (!strictTagging)
				{
					return height;
				}
			}
			
			// Deeper entries are measured by the sub-lists alone, so mSubLists must exist here.
			if (listStack.getFront() < (listStack.length() - 2))
			{
				height = mSubLists.measureSubLists(listStack);
				
				mRemainingLines += mSubLists.getItemCount();
								
				if (!strictTagging) {
					return height;
				}
			}
			
			// Only a stack whose top is at this item's level goes on to measure the whole item.
			if (listStack.getFront() != listStack.length() - 1)
			{
				return height;
			}
			
			height = height + mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
			
			mRemainingLines += (mTextLines.size() - fl);
			
			if (mSubLists == null || mSubLists.size() <= 0)
			{
				return height;
			}
			
			height += mSubLists.measureSubLists(listStack);
			
			mRemainingLines += mSubLists.getItemCount();
			
			if (!strictTagging) {
				return height;
			}
		}
		
		height = height + mTextLines.getRequiredHeight(fl) + getListItemBottomMargine() + getListItemTopMargine();
		
		mRemainingLines += (mTextLines.size() - fl);
		
		if (mSubLists != null && mSubLists.size() > 0)
		{
			height += mSubLists.measureSubLists(listStack);
		
			mRemainingLines += mSubLists.getItemCount();
		}
		
		return height;
	}
	
	@Override
	public float getRightIndent()
	{
		return mRightIndent;
	}
	
	@Override
	public boolean getRightToLeft()
	{
		return mRightToLeft;
	}
	
	@Override
	public boolean getStrikeThrough()
	{
		return mStrikeThrough;
	}	
	
	/**
	 * Creates the sub-list container on first use. Its width is the inner width plus the indent on
	 * the trailing side. Left-to-right adds the right indent, so width 300, left 20 and right 10
	 * give 270 + 10 = 280, the space right of the left indent. Right-to-left adds the left indent
	 * instead, giving 290.
	 */
	public SubListList getSubLists()
	{
		if (mSubLists == null) 
		{
			if (mRightToLeft) 
			{
				mSubLists = new SubListList(mWidth + mLeftIndent, mHeight, this, mRightToLeft);
				
				return mSubLists;
			}
			else
			{
				mSubLists = new SubListList(mWidth + mRightIndent, mHeight, this, mRightToLeft);
				
				return mSubLists;
			}
		}
		else
		{
			return mSubLists;
		}
	}
	
	public Tag getTag() 
	{
		return mTag; 
	}
	
	public int getTagOrder() 
	{
		return mTagOrder; 
	}
	
	public String getText()
	{
		return mTextLines.getText();
	}
	
	@Override
	public TextAlign getTextAlign()
	{
		return mTextAlign;
	}
	
	@Override
	public Color getTextColor()
	{
		return mTextColor;
	}
	
	public boolean getUnderline()
	{
		return mUnderline;
	}
	
	public float getWidth()
	{
		return mWidth;
	}
	
	public Tag getPageTag()
	{
		return mPageTag;
	}
	
	public boolean isDrawn()
	{
		return mDrawn;
	}
	
	public TextLineList getTextLines() 
	{
		return mTextLines; 
	}
	
	public IListProperties getParent() 
	{
		return mParent; 
	}
	
	public void setBodyTag(Tag bodyTag) 
	{ 
		mBodyTag = bodyTag; 
	}
	
	public void setBodyTagOrder(int bodyTagOrder) 
	{ 
		mBodyTagOrder = bodyTagOrder; 
	}
	
	public void setBulletAlign(Align align)
	{
		mBulletAlign = align;
	}
	
	public void setBulletAreaWidth(float bulletAreaWidth)
	{
		mBulletAreaWidth = bulletAreaWidth;
	}	
	
	public void setBulletSize(float bulletSize)
	{
		mBulletSize = bulletSize;
	}	
	
	public void setBulletTag(Tag bulletTag) 
	{ 
		mBulletTag = bulletTag; 
	}
	
	public void setBulletTagOrder(int bulletTagOrder) 
	{ 
		mBulletTagOrder = bulletTagOrder;
	}
	
	/**
	 * Only the font changes; leading keeps its current value, unlike in setFontSize.
	 */
	public void setFont(Font font)
	{
		mTextLines.setFont(font);
		
		mFont = font;
	}
	
	/**
	 * Resets leading to the font's default for the new size and replaces any custom leading, so a
	 * custom leading must be set after this call.
	 */
	public void setFontSize(float fontSize)
	{
		mFontSize = fontSize;
	
		mTextLines.setFontSize(fontSize);
		
		mTextLines.setLeading(mFont.getDefaultLeading(fontSize));
		
		mLeading = mFont.getDefaultLeading(fontSize);
	}
	
	/**
	 * Keeps the stored leading and the line list's leading equal.
	 */
	public void setLeading(float leading)
	{
		mLeading = leading;	
	
		mTextLines.setLeading(leading);
	}

	/**
	 * Changes the line list width by the change in indent: raising it from 20 to 25 narrows the
	 * lines by 5, and lowering it widens them by the difference. With strictTagging set, the
	 * widening is reversed at once, so the width ends where it began. Only the line list width
	 * changes; mWidth keeps its value.
	 */
	public void setLeftIndent(float leftIndent)
	{
		float delta = leftIndent - mLeftIndent;
		
		if (delta < 0)
		{
			delta = delta * -1;;
			
			mTextLines.setWidth(mTextLines.getWidth() + delta);
			
			if (TaggablePageElement.strictTagging) {
				mTextLines.setWidth(mTextLines.getWidth() - delta);
			}
		}
		else
		{
			mTextLines.setWidth(mTextLines.getWidth() - delta);
		}
		
		mLeftIndent = leftIndent;
	}
		
	public void setListItemTag(Tag listItemTag) 
	{ 
		mListItemTag = listItemTag; 
	}
	
	public void setListItemTagOrder(int listItemTagOrder)
	{ 
		mListItemTagOrder = listItemTagOrder; 
	}
	
	public void setParagraphIndent(float paragraphIndent)
	{
		mParagraphIndent = paragraphIndent;
		mTextLines.setParagraphIndent(paragraphIndent);
	}
	
	/**
	 * Same rule as setLeftIndent, applied to the right indent.
	 */
	public void setRightIndent(float rightIndent)
	{
		float delta = rightIndent - mRightIndent;
		
		if (delta < 0)
		{
			delta = delta * -1;;
			
			mTextLines.setWidth(mTextLines.getWidth() + delta);
			
			if (TaggablePageElement.strictTagging) {
				mTextLines.setWidth(mTextLines.getWidth() - delta);
			}
		}
		else
		{
			mTextLines.setWidth(mTextLines.getWidth() - delta);
		}
		
		mRightIndent = rightIndent;
	}
	
	/**
	 * Read when drawing, and by getSubLists when it first builds the container and picks its
	 * width; an existing container keeps its width.
	 */
	public void setRightToLeft(boolean rightToLeft)
	{
		mRightToLeft = rightToLeft;
	}
	
	/**
	 * Besides drawing, strike-through is part of the tag close rule in drawItem.
	 */
	public void setStrikeThrough(boolean strikeThrough)
	{
		mStrikeThrough = strikeThrough;
	}
	
	public void setTag(Tag tag) 
	{ 
		mTag = tag; 
	}
	
	public void setTagOrder(int tagOrder) 
	{ 
		mTagOrder = tagOrder; 
	}
	
	/**
	 * The text goes to the existing line list rather than to a new one.
	 */
	public void setText(String text)
	{
		mTextLines.setText(text); 
	}
	
	/**
	 * Stored here and passed to each draw call.
	 */
	public void setTextAlign(TextAlign textAlign)
	{
		mTextAlign = textAlign;
	}
	
	public void setTextColor(Color textColor)
	{
		mTextColor = textColor;
	}	
	
	/**
	 * Underline is passed to each draw call and is part of the tag close rule in drawItem.
	 */
	public void setUnderline(boolean underline)
	{
		mUnderline = underline;
	}
}
