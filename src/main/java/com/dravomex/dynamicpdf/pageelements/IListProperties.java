/*
 * Declares nineteen read-only getters that a list supplies for its bullets, font, indents, item
 * margins, alignment, direction and text color; with no setters here, each implementer decides
 * where the values come from and whether they change.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.TextAlign;

/**
 * @suppress
 */
public interface IListProperties
{
	Align getBulletAlign();
	float getBulletAreaWidth();
	String getBulletPrefix();
	float getBulletSize();
	String getBulletSuffix();
	NumberingStyle getBulletType();
	Font getFont();
	float getFontSize();
	float getLeading();
	float getLeftIndent();
	int getLevel();
	float getListItemBottomMargine();
	float getListItemTopMargine();
	float getParagraphIndent();
	float getRightIndent();
	boolean getRightToLeft();
	boolean getStrikeThrough();
	TextAlign getTextAlign();
	Color getTextColor();
}
