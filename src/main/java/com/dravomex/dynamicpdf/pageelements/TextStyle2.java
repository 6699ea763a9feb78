/*
 * Holds text formatting in which each field may be unset: null for objects, Float.MIN_VALUE for
 * floats, INHERIT for the three flags. The two-style constructor and inheritFrom fill unset fields
 * from a fallback style. resolve copies the style and, when asked, replaces unset fields with
 * defaults. When TaggablePageElement.strictTagging is set, the constructor and resolve keep the
 * primary or own value instead.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

public class TextStyle2
{
	/**
	 * Float.MIN_VALUE marks these as unset. It is the smallest positive float, not the most
	 * negative, so any ordinary value including 0 counts as set.
	 */
	private float fontSize = Float.MIN_VALUE, leading=Float.MIN_VALUE;
	/**
	 * INHERIT means unset; the constructor, resolve and inheritFrom compare against it with ==.
	 */
	private InheritableBoolean
		bold=InheritableBoolean.INHERIT,
		italic=InheritableBoolean.INHERIT,
		underlined=InheritableBoolean.INHERIT;
	private Font font;
	private TextAlign textAlign;
	private VAlign verticalAlign;
	private Color textColor, backgroundColor;
	private float spaceAfter=Float.MIN_VALUE, padding = Float.MIN_VALUE;
		
	/**
	 * Leaves every field unset, so a fresh style takes everything from whatever it is merged with.
	 */
	TextStyle2(){}

	/**
	 * Field by field, a value set on primary wins and otherwise secondary's value is taken.
	 * Example: primary fontSize unset with secondary 10 gives 10, while primary 14 gives 14.
	 * Neither argument may be null, and object fields are shared by reference.
	 */
	TextStyle2(TextStyle2 primary, TextStyle2 secondary)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		if(primary.font == null)
		{
			this.font=secondary.font;
			
			if(strictTagging)
				this.font=primary.font;
		}
		else
			this.font=primary.font;
					
		if(primary.fontSize == Float.MIN_VALUE)
		{
			this.fontSize = secondary.fontSize;
						
			if(strictTagging)
				this.fontSize=primary.fontSize;
		}
		else
			this.fontSize=primary.fontSize;
						
		if(primary.textAlign == null)
		{
			this.textAlign = secondary.textAlign;
						
			if(strictTagging)
				this.textAlign=primary.textAlign;
		}
		else
			this.textAlign=primary.textAlign;
					
		if(primary.verticalAlign == null)
		{
			this.verticalAlign = secondary.verticalAlign;
						
			if(strictTagging)
				this.verticalAlign=primary.verticalAlign;
		}
		else
			this.verticalAlign=primary.verticalAlign;
					
		if(primary.textColor == null)
		{
			this.textColor = secondary.textColor;
						
			if(strictTagging)
				this.textColor=primary.textColor;
		}
		else
			this.textColor=primary.textColor;
					
		if(primary.backgroundColor == null)
		{
			this.backgroundColor = secondary.backgroundColor;
						
			if(strictTagging)
				this.backgroundColor=primary.backgroundColor;
		}
		else
			this.backgroundColor=primary.backgroundColor;
					
		if(primary.bold == InheritableBoolean.INHERIT)
		{
			this.bold = secondary.bold;
						
			if(strictTagging)
				this.bold=primary.bold;
		}
		else
			this.bold=primary.bold;
					
		if(primary.italic == InheritableBoolean.INHERIT)
		{
			this.italic = secondary.italic;
						
			if(strictTagging)
				this.italic=primary.italic;
		}
		else
			this.italic=primary.italic;
					
		if(primary.underlined == InheritableBoolean.INHERIT)
		{
			this.underlined = secondary.underlined;
						
			if(strictTagging)
				this.underlined=primary.underlined;
		}
		else
			this.underlined=primary.underlined;
					
		if(primary.leading == Float.MIN_VALUE)
		{
			this.leading = secondary.leading;			
			
			if(strictTagging)
				this.leading=primary.leading;
		}
		else
			this.leading=primary.leading;
					
		if(primary.spaceAfter == Float.MIN_VALUE)
		{
			this.spaceAfter = secondary.spaceAfter;
						
			if(strictTagging)
				this.spaceAfter=primary.spaceAfter;
		}
		else
			this.spaceAfter=primary.spaceAfter;
					
		// The last field uses an early return instead of an else, so the shared assignment below
		// runs when primary's padding is set or when strictTagging is on.
		if(primary.padding == Float.MIN_VALUE)
		{
			this.padding = secondary.padding;
						
			if(!strictTagging)
				return;
		}

		this.padding=primary.padding;
	}

	InheritableBoolean getUnderlined()
	{
		return underlined;
	}

	/**
	 * Builds a new style and leaves this one unchanged. With initialize true, unset fields become
	 * defaults: Helvetica, size 12, left and top alignment, black text, bold and italic FALSE,
	 * underlined TRUE, spaceAfter and padding 0. Background color and leading are copied even if
	 * unset. With initialize false the result is a plain copy.
	 */
	TextStyle2 resolve(boolean initialize)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		TextStyle2 resolvedStyle = new TextStyle2();
		resolvedStyle.setBackgroundColor(backgroundColor);
		resolvedStyle.setLeading(leading);
		// Each default applies only when initialize is true; strictTagging then overwrites it with
		// the unset own value.
		if(font == null && initialize)
		{
			resolvedStyle.setFont(Font.getHelvetica());
		
			if(strictTagging)
				resolvedStyle.setFont(font);
		}
		else
			resolvedStyle.setFont(font);
									
		if(fontSize == Float.MIN_VALUE && initialize)
		{
			resolvedStyle.setFontSize(12);
		
			if(strictTagging)
				resolvedStyle.setFontSize(fontSize);
		}
		else
			resolvedStyle.setFontSize(fontSize);
									
		if(textAlign == null && initialize)
		{
			resolvedStyle.setTextAlign(TextAlign.LEFT);
		
			if(strictTagging)
				resolvedStyle.setTextAlign(textAlign);
		}
		else
			resolvedStyle.setTextAlign(textAlign);
									
		if(verticalAlign == null && initialize)
		{
			resolvedStyle.setVerticalAlign(VAlign.TOP);
		
			if(strictTagging)
				resolvedStyle.setVerticalAlign(verticalAlign);
		}
		else
			resolvedStyle.setVerticalAlign(verticalAlign);
									
		if(textColor == null && initialize)
		{
			resolvedStyle.setTextColor(Grayscale.getBlack());
		
			if(strictTagging)
				resolvedStyle.setTextColor(textColor);
		}
		else
			resolvedStyle.setTextColor(textColor);
									
		if(bold == InheritableBoolean.INHERIT && initialize)
		{
			resolvedStyle.setBold(InheritableBoolean.FALSE);
		
			if(strictTagging)
				resolvedStyle.setBold(bold);
		}
		else
			resolvedStyle.setBold(bold);
									
		if(italic == InheritableBoolean.INHERIT && initialize)
		{
			resolvedStyle.setItalic(InheritableBoolean.FALSE);
		
			if(strictTagging)
				resolvedStyle.setItalic(italic);
		}
		else
			resolvedStyle.setItalic(italic);
									
		if(underlined == InheritableBoolean.INHERIT && initialize)
		{
			resolvedStyle.setUnderlined(InheritableBoolean.TRUE);
		
			if(strictTagging)
				resolvedStyle.setUnderlined(underlined);
		}
		else
			resolvedStyle.setUnderlined(underlined);
									
		if(spaceAfter == Float.MIN_VALUE && initialize)
		{
			resolvedStyle.setSpaceAfter(0);
		
			if(strictTagging)
				resolvedStyle.setSpaceAfter(spaceAfter);
		}
		else
			resolvedStyle.setSpaceAfter(spaceAfter);
									
		// Same early-return shape as in the constructor: the default padding 0 is returned unless
		// strictTagging forces the own value below.
		if(padding == Float.MIN_VALUE && initialize)
		{
			resolvedStyle.setPadding(0);
		
			if(!strictTagging)
			    return resolvedStyle;
		}

		resolvedStyle.setPadding(padding);
		return resolvedStyle;
	}

	void setLeading(float value)
    {
		leading = value;
	}

	public void setTextColor(Color color)
	{
		textColor = color;
	}

	void setFont(Font value)
	{
		font = value;
	}

	public void setTextAlign(TextAlign value)
	{
		textAlign = value;
	}

	void setVerticalAlign(VAlign value)
	{
		verticalAlign = value;
	}

	void setUnderlined(InheritableBoolean value)
	{
		underlined = value;
	}

	/**
	 * Unlike the constructor, this fills only this style's unset fields, in place, from baseStyle
	 * and ignores strictTagging. baseStyle must not be null, and fields it leaves unset stay
	 * unset.
	 */
	void inheritFrom(TextStyle2 baseStyle)
	{
		if(backgroundColor == null)
			backgroundColor = baseStyle.getBackgroundColor();

		if(font == null)
			font = baseStyle.getFont();

		if(fontSize == Float.MIN_VALUE)
			fontSize = baseStyle.getFontSize();

		if(textAlign == null)
			textAlign = baseStyle.getTextAlign();

		if(verticalAlign == null)
			verticalAlign = baseStyle.getVerticalAlign();

		if(textColor == null)
			textColor = baseStyle.getTextColor();

		if(bold == InheritableBoolean.INHERIT)
			bold = baseStyle.getBold();

		if(italic == InheritableBoolean.INHERIT)
			italic = baseStyle.getItalic();

		if(underlined == InheritableBoolean.INHERIT)
			underlined = baseStyle.getUnderlined();

		if(leading == Float.MIN_VALUE)
			leading = baseStyle.getLeading();

		if(spaceAfter == Float.MIN_VALUE)
			spaceAfter = baseStyle.getSpaceAfter();

		if(padding == Float.MIN_VALUE)
			padding = baseStyle.getPadding();
	}

	/**
	 * Returns Float.MIN_VALUE when unset, so callers must test for it before using the number.
	 */
	float getLeading()
	{
		return leading;
	}

	void setSpaceAfter(float value)
	{
		spaceAfter = value;
	}

	public void setBackgroundColor(Color value)
	{
		backgroundColor = value;
	}

	public void setBold(InheritableBoolean value)
	{
		bold = value;
	}

	float getSpaceAfter()
	{
		return spaceAfter;
	}

	public void setItalic(InheritableBoolean value)
	{
		italic = value;
	}

	void setPadding(float value)
	{
		padding = value;
	}

	float getPadding()
	{
		return padding;
	}

	void setFontSize(float value)
	{
		fontSize = value;
	}

	public InheritableBoolean getBold()
	{
		return bold;
	}

	public InheritableBoolean getItalic()
	{
		return italic;
	}

	Font getFont()
	{
		return font;
	}

	float getFontSize()
	{
		return fontSize;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	public TextAlign getTextAlign()
	{
		return textAlign;
	}

	VAlign getVerticalAlign()
	{
		return verticalAlign;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}
}
