package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.AttributeClassList;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeOwner;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.KernedTextLineList;
import com.dravomex.dynamicpdf.text.KerningValues;
import com.dravomex.dynamicpdf.text.TextLineList;

/**
 * Defines a text area to be rendered on a PDF page.
 */
public class TextArea extends RotatingPageElement implements IArea, ICoordinate {

	// Default font size, in points.
	private static final float DEFAULT_FONT_SIZE = 12.0F;

	// Message thrown when kerning values are requested without kerning.
	private static String kerningErrorMessage = decodeChars(toXorChars(""));

	// The Default Textarea font.
	private static Font DEFAULT_FONT = Font.getHelvetica();

	// The default text alignment.
	private static final TextAlign DEFAULT_ALIGN = TextAlign.LEFT;

	// The default color.
	private static Color DEFAULT_COLOR = Grayscale.getBlack();

	// The vertical alignment.
	private VAlign vAlign = VAlign.TOP;

	// The text alignment.
	private TextAlign align;

	// The text color.
	private Color textColor;

	// The underline state.
	private boolean underline = false;

	// The text lines.
	private TextLineList textLines;

	// Carried over to overflow text areas.
	private boolean cleanParagraphBreaks = true;

	// The text direction state.
	private boolean rightToLeft = false;

	// The kerning state.
	private boolean kerningEnabled = false;


	// TextArea constructor
	TextArea(TextArea textArea, float x, float y, float width, float height,
			TextLineList textLines) {
		super(x, y, height);

		this.textLines = textLines;
		align = textArea.align;
		textColor = textArea.textColor;
		vAlign = textArea.vAlign;
		setAngle(textArea.getAngle());
		cleanParagraphBreaks = textArea.cleanParagraphBreaks;
		rightToLeft = textArea.rightToLeft;
		underline = textArea.underline;
		kerningEnabled = textArea.kerningEnabled;
		this.textLines.setkerningEnabled(textArea.textLines
				.getkerningEnabled());
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height) {
		this(text, x, y, width, height, DEFAULT_FONT, DEFAULT_FONT_SIZE,
				DEFAULT_ALIGN, DEFAULT_COLOR);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height,
			Font font) {
		this(text, x, y, width, height, font, DEFAULT_FONT_SIZE, DEFAULT_ALIGN,
				DEFAULT_COLOR);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height,
			Font font, float fontSize) {
		this(text, x, y, width, height, font, fontSize, DEFAULT_ALIGN,
				DEFAULT_COLOR);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 * @param textColor
	 *            The color assigned to the text in this TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height,
			Font font, float fontSize, Color textColor) {
		this(text, x, y, width, height, font, fontSize, DEFAULT_ALIGN,
				textColor);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 * @param align
	 *            The text alignment assigned to this TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height,
			Font font, float fontSize, TextAlign align) {
		this(text, x, y, width, height, font, fontSize, align, DEFAULT_COLOR);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param text
	 *            The string value of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 * @param align
	 *            The text alignment assigned to this TextArea.
	 * @param textColor
	 *            The color assigned to the text in this TextArea.
	 */
	public TextArea(String text, float x, float y, float width, float height,
			Font font, float fontSize, TextAlign align, Color textColor) {
		this(text.toCharArray(), x, y, width, height, font, fontSize, align,
				textColor);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param chars
	 *            The characters of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 * @param align
	 *            The text alignment assigned to this TextArea.
	 */
	public TextArea(char[] chars, float x, float y, float width, float height,
			Font font, float fontSize, TextAlign align) {
		this(chars, x, y, width, height, font, fontSize, align, DEFAULT_COLOR);
	}

	/**
	 * Creates a TextArea object
	 * 
	 * @param chars
	 *            The characters of this TextArea.
	 * @param x
	 *            The x position of the TextArea.
	 * @param y
	 *            The y position of the TextArea.
	 * @param width
	 *            The width of the TextArea.
	 * @param height
	 *            The height of the TextArea.
	 * @param font
	 *            The font assigned to this TextArea.
	 * @param fontSize
	 *            The font size assigned to this TextArea.
	 * @param align
	 *            The text alignment assigned to this TextArea.
	 * @param textColor
	 *            The color assigned to the text in this TextArea.
	 */
	public TextArea(char[] chars, float x, float y, float width, float height,
			Font font, float fontSize, TextAlign align, Color textColor) {
		super(x, y, height);

		if (font == null) {
			font = DEFAULT_FONT;
		}
		if (align == null) {
			align = DEFAULT_ALIGN;
		}
		if (textColor == null) {
			textColor = DEFAULT_COLOR;
		}

		// Build the lines for the font.
		textLines = font.getTextLines(chars, width, height, fontSize);

		this.align = align;
		setTextColor(textColor);
	}// End CTOR

	// Draw text on the page with tagged content marking.
	private void drawTagged(PageWriter writer) {

		boolean doubleTag = TaggablePageElement.strictTagging;

		StructureElement se = null;
		AttributeClassList acl = null;
		AttributeTypeList atl = null;
		// Whether the text is marked as a whole instead of line by line.
		boolean tagWholeText = !textLines.isTagged();
		if (textLines.isTagged()) {

			if (getTag() == null) {
				se = new StructureElement(TagType.getParagraph(), true);
				AttributeObject ao = new AttributeObject(AttributeOwner.LAYOUT);
				ao.addLayoutAttributes(writer, this);
				se.getAttributeLists().add(ao);

				if (underline) {
					atl = se.getAttributeTypes();
				}
				se.setOrder(getTagOrder());
			} else {
				if (getTag().isStructureElement()) {
					se = (StructureElement) getTag();
					se.attachTo(writer, this, writer.getDocument().getAccessibility());
					atl = se.getAttributeTypes();
					acl = se.getAttributeClasses();
				} else {
					getTag().writeBegin(writer, this);
					textLines.setTagged(false);
					tagWholeText = doubleTag;
				}
			}			
		}
		if (tagWholeText){	
		if (getTag() == null) {				
			StructureElement se1 = new StructureElement(TagType.getParagraph(), true);
			se1.setOrder(getTagOrder());
			se1.writeBegin(writer, this);
			if (doubleTag && getTag() != null) {
				getTag().writeBegin(writer, this);
			}
		}else {
			getTag().writeBegin(writer, this);
		}
		}
		float textLeft, textTop;
		switch (vAlign.getValue()) {
		case VAlign.VAR_TOP:
			// top alignment
			textLines
					.drawTaggedLines(writer, super.getX(), super.getY(), align,
							textColor, underline, rightToLeft, se, atl, acl);
			
			if(!doubleTag){break;}
		case VAlign.VAR_CENTER:
			// vertical position after middle alignment
			textLeft = super.getY() + super.getHeight() / 2
					- textLines.getTextHeight() / 2;
			textLines.drawTaggedLines(writer, super.getX(), textLeft, align,
					textColor, underline, rightToLeft, se, atl, acl);
			
			
			if(!doubleTag){break;}
		case VAlign.VAR_BOTTOM:
			// vertical position after bottom alignment
			textTop = super.getY() + super.getHeight() - textLines.getTextHeight();
			textLines
					.drawTaggedLines(writer, super.getX(), textTop, align,
							textColor, underline, rightToLeft, se, atl, acl);
			
			break;
		default:
			break;
		}
		if (!textLines.isTagged()) {
			Tag.endTag(writer);
		}		
	} // End draw Tagged

	// Decodes a string by XOR with a repeating five character key.
	private static String decodeChars(char[] chars) {
		final int len = chars.length;
		char xor;
		for (int i = 0; len > i; ++i) {
			switch (i % 5) {
			case 0:
				xor = 2;
				break;
			case 1:
				xor = 60;
				break;
			case 2:
				xor = 105;
				break;
			case 3:
				xor = 35;
				break;
			default:
				xor = 13;
				break;
			}
			chars[i] ^= xor;
		}
		return (new String(chars)).intern();
	}

	// Convert string to char array for decoding
	private static char[] toXorChars(String s) {
		final char[] chars = s.toCharArray();
		if (1 == chars.length) {
			chars[0] ^= 13;
		}
		return chars;
	}

	/**
	 * Returns the type value for this object.
	 * 
	 * @return
	 */
	@Override
	public byte getType3() {
		return 65;
	}

	/**
	 * Checks the license key for this object.
	 * 
	 * @param key
	 *            The key value to check.
	 */
	@Override
	protected void checkLicense(long key) {
	}

	/**
	 * Returns the text lines.
	 * 
	 * @return
	 */
	public TextLineList getTextLines() {
		return textLines;
	}

	/**
	 * Draws the TextArea to the stream.
	 * 
	 * @param writer
	 *            the output stream
	 */
	@Override
	protected void drawRotated(PageWriter writer) {

		boolean doubleTag = TaggablePageElement.strictTagging;
		if (writer.getDocument().getTag() != null) {
			writer.setTextMode();
			textLines.refreshLines();
			drawTagged(writer);

		} else {

			float textLeft, textTop;
			switch (vAlign.getValue()) {
			case VAlign.VAR_TOP:
				// top alignment
				textLines
						.draw(writer, super.getX(), super.getY(), align, textColor, underline, rightToLeft);
				
				
				if(!doubleTag){return;}
			case VAlign.VAR_CENTER:
				// vertical position after middle alignment
				textLeft = super.getY() + super.getHeight() / 2
						- textLines.getTextHeight() / 2;
				textLines.draw(writer, super.getX(), textLeft, align, textColor,
						underline, rightToLeft);
				
				
				if(!doubleTag){return;}
			case VAlign.VAR_BOTTOM:
				// vertical position after bottom alignment
				textTop = super.getY() + super.getHeight() - textLines.getTextHeight();
				textLines
						.draw(writer, super.getX(), textTop, align, textColor, underline, rightToLeft);
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the text alignment assigned to this TextArea.
	 * 
	 * @return
	 */
	public TextAlign getAlign() {
		return align;
	}

	/**
	 * Returns whether the automatic leading is enabled for the TextArea.
	 * 
	 * @return
	 */
	public boolean getAutoLeading() {
		return textLines.getAutoLeading();
	}

	/**
	 * Returns whether clean paragraph breaks is enabled for the TextArea.
	 * 
	 * @return
	 */
	public boolean getCleanParagraphBreaks() {
		return textLines.getCleanParagraphBreaks();
	}

	/**
	 * Gets the Font for the TextArea.
	 * 
	 * @return
	 */
	public Font getFont() {
		return textLines.getFont();
	}

	/**
	 * Gets the font size for the TextArea.
	 * 
	 * @return
	 */
	public float getFontSize() {
		return textLines.getFontSize();
	}

	/**
	 * Return the vertical height for this text area object.
	 */
	@Override
	public float getHeight() {
		// return the vertical height for this text area.
		return super.getHeight();
	}

	/**
	 * Returns whether Kerning is enabled for the TextArea.
	 * 
	 * @return
	 */
	public boolean getKerningEnabled() {
		return kerningEnabled;
	}

	/**
	 * Returns the kerning positions and placement for characters in the TextArea as an array of KerningValue objects.
	 * 
	 * @return
	 */
	public KerningValues getKerningValues() {
		if (kerningEnabled == false) {
			throw new GeneratorException(
					kerningErrorMessage);
		}
		textLines.setkerningEnabled(true);
	
		return ((KernedTextLineList)textLines).getKerningValues(rightToLeft);
	}

	/**
	 * Returns the leading size set for the TextArea.
	 * 
	 * @return
	 */
	public float getLeading() {
		return textLines.getLeading();
	}

	/**
	 * Returns the width of the specified line in the TextArea.
	 * 
	 * @param line
	 * @return
	 */
	public float getLineTextWidth(int line) {
		textLines.refreshLines();
		return textLines.getLineWidth(line);
	}

	/**
	 * Returns the overflow text for the TextArea.
	 * 
	 * @return
	 */
	public String getOverflowText() {
		return textLines.getOverflowText();
	}

	/**
	 * Returns the overflow text area.
	 * 
	 * @return
	 */
	public TextArea getOverflowTextArea() {
		return getOverflowTextArea(super.getX(), super.getY(), getWidth(),
				getHeight());
	}

	/**
	 * Returns the overflow text area.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public TextArea getOverflowTextArea(float x, float y) {
		return getOverflowTextArea(x, y, getWidth(), getHeight());
	}

	/**
	 * Returns the overflow text area.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public TextArea getOverflowTextArea(float x, float y, float width,
			float height) {
		TextLineList textLines2;
		TextArea textArea = null;

		textLines2 = textLines.getOverflow(width, height);

		if (textLines2 != null) {
			textArea = new TextArea(this, x, y, width, height, textLines2);
			textArea.setTag(getTag());
			textArea.setTagOrder(getTagOrder());
		}
	
		return textArea;
	}

	/**
	 * Returns the starting indent for the first line of a paragraph for the
	 * TextArea.
	 * 
	 * @return
	 */
	public float getParagraphIndent() {
		return textLines.getParagraphIndent();
	}

	/**
	 * Returns the space between paragraphs for the TextArea.
	 * 
	 * @return
	 */
	public float getParagraphSpacing() {
		return textLines.getParagraphSpacing();
	}

	/**
	 * Returns the required height for the TextArea.
	 * 
	 * @return
	 */
	public float getRequiredHeight() {
		return textLines.getRequiredHeight(0);
	}

	/**
	 * Returns whether the text flow of the TextArea is set to right-to-left mode.
	 * 
	 * @return
	 */
	public boolean getRightToLeft() {
		// Return the right to left state.
		return rightToLeft;
	}// End getRightToLeft

	/**
	 * Returns the text for the TextArea.
	 * 
	 * @return
	 */
	public String getText() {
		return textLines.getText();
	}

	/**
	 * Returns the text color of the TextArea.
	 * 
	 * @return
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Returns the text height of the TextArea.
	 * 
	 * @return
	 */
	public float getTextHeight() {
		return textLines.getTextHeight();
	}

	/**
	 * Returns the underline state.
	 * 
	 * @return
	 */
	public boolean getUnderline() {
		return underline;
	}

	/**
	 * Returns the vertical alignment.
	 * 
	 * @return
	 */
	public VAlign getVAlign() {
		return vAlign;
	}

	/**
	 * Gets the visible line count for the TextArea.
	 * 
	 * @return
	 */
	public int getVisibleLineCount() {
		textLines.refreshLines();
		return textLines.getVisibleLineCount();
	}

	/**
	 * Returns the width of the TextArea.
	 */
	@Override
	public float getWidth() {
		return textLines.getWidth();
	}

	/**
	 * Returns whether the TextArea contains overflow, or text that cannot be
	 * vertically fit within the specified height of the TextArea.
	 * 
	 * @return
	 */
	public boolean hasOverflowText() {
		return textLines.hasOverflow();
	}

	/**
	 * Set the align for the alignment of the text area.
	 * 
	 * @param align
	 */
	public void setAlign(TextAlign align) {
		this.align = align;
	}

	/**
	 * Sets whether to use automatic leading setting for the TextArea.
	 * 
	 * @param autoLeading
	 */
	public void setAutoLeading(boolean autoLeading) {
		textLines.setAutoLeading(autoLeading);
	}

	/**
	 * Sets whether the TextArea should use clean paragraph breaks.
	 * 
	 * @param cleanParagraphBreaks
	 */
	public void setCleanParagraphBreaks(boolean cleanParagraphBreaks) {
		textLines.setCleanParagraphBreaks(cleanParagraphBreaks);
	}

	public void setFont(Font font) {
		// Set the font.
		textLines.setFont(font);
	}

	/**
	 * Sets the font of the specified size for the TextArea.
	 * 
	 * @param fontSize
	 */
	public void setFontSize(float fontSize) {
		// Set the font size.
		textLines.setFontSize(fontSize);
	}

	/**
	 * Sets the height of the TextArea and rebuilds the text lines.
	 * 
	 * @param height
	 */
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		textLines.setHeight(height);
	}

	/**
	 * Sets whether Kerning is enabled for the TextArea.
	 * 
	 * @param kerningEnabled
	 */
	public void setKerningEnabled(boolean kerningEnabled) {
		if (this.kerningEnabled != kerningEnabled) {
			TextLineList lines;
			if (kerningEnabled) {
				lines = getFont().getKernedTextLines(textLines);
				if (TaggablePageElement.strictTagging) {
					textLines = lines;
					lines = getFont().getTextLines(textLines);
				}
			} else {
				lines = getFont().getTextLines(textLines);
			}
			textLines = lines;
			this.kerningEnabled = kerningEnabled;
		}
	}

	/**
	 * Sets the new leading size for the TextArea.
	 * 
	 * @param leading
	 */
	public void setLeading(float leading) {
		textLines.setLeading(leading);
	}

	/**
	 * Sets the paragraph indent for the TextArea.
	 * 
	 * @param paragraphIndent
	 */
	public void setParagraphIndent(float paragraphIndent) {
		textLines.setParagraphIndent(paragraphIndent);
	}

	/**
	 * Sets the spacing between paragraphs for the TextArea.
	 * 
	 * @param paragraphSpacing
	 */
	public void setParagraphSpacing(float paragraphSpacing) {
		textLines.setParagraphSpacing(paragraphSpacing);
	}

	/**
	 * Sets whether the text flow of the TextArea is set to right-to-left mode.
	 * 
	 * @param rightToLeft
	 */
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/**
	 * Sets the text of this TextArea.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		textLines.setText(text);
	}

	/**
	 * Sets the text color of the TextArea.
	 * 
	 * @param textColor
	 */
	public void setTextColor(Color textColor) {
		// Set the color.
		this.textColor = textColor;
	}

	/**
	 * Sets the underline state.
	 * 
	 * @param underline
	 *            Provides options to set the underline feature within a text
	 *            string.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * Sets the vertical alignment of the TextArea.
	 * 
	 * @param vAlign
	 */
	public void setVAlign(VAlign vAlign) {
		this.vAlign = vAlign;
	}

	/**
	 * Sets the width of the TextArea and rebuilds the text lines.
	 * 
	 * @param width
	 */
	@Override
	public void setWidth(float width) {
		// Resizes the text lines.
		textLines.setWidth(width);
	}// End setwidth
}
