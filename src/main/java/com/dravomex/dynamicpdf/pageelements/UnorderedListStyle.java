/*
 * Describes one unordered-list bullet, either a predefined character with its font or a custom
 * text string, and draws it. drawBullet enters text mode, optionally opens a marked-content tag,
 * then sets color and font. It shifts x by the item's bullet alignment, computes a baseline from
 * the item's font, positions the text matrix and writes the bullet. The tag is ended when the
 * document carries one.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Represents the style of a bullet point in an unordered list.
 */
public class UnorderedListStyle
{
	/**
	 * Set only by the predefined-style constructors; custom styles leave it null and use
	 * customText instead.
	 */
	private String bulletChar;
	private Font font;
	/**
	 * Working value recomputed at the start of each drawBullet call from the item's bullet size or
	 * font size.
	 */
	private float bulletSize;
	
	/**
	 * Non-null marks a custom style; drawBullet checks it to choose between this text and the
	 * bullet character.
	 */
	private String customText;

	/**
	 * Creates a new unordered list style.
	 */
	private UnorderedListStyle(int bulletChar)
	{
		// The int is narrowed to a char and wrapped in a one-character string; font stays null.
		this.bulletChar = "" + (char)bulletChar;
	}
	
	/**
	 * Creates a new unordered list style for which a character and a font has
	 * been passed.
	 */
	private UnorderedListStyle(int bulletChar, Font font)
	{
		this.bulletChar = "" + (char)bulletChar;
		this.font = font;		
	}
	
	/**
	 * Creates a new custom bullet style.
	 * 
	 * @param text Text.
	 * @param font Font.
	 */
	public UnorderedListStyle(String text, Font font)
	{
		customText = text;
		this.font = font;
	}

	/**
	 * Returns the bullet character assigned to the unordered list style. This
	 * only applies to defined bullet styles and not to custom ones.
	 *
	 * @return The bullet character.
	 */	
	String getBulletChar()
	{
		return bulletChar;
	}
	
	/**
	 * No bullet styles. 
	 */
	public static final UnorderedListStyle NONE = new UnorderedListStyle(0);
	
	/**
	 * Uses an asterisk as the bullet. 
	 */
	public static final UnorderedListStyle ASTERISK = 
        new UnorderedListStyle((int)'*', Font.getHelvetica());
	
	/**
	 * Uses a circle as the bullet.
	 */
	public static final UnorderedListStyle CIRCLE = 
        new UnorderedListStyle((int)'a', Font.getCeTeBullets());

	/**
	 * Uses a dash as the bullet.
	 */
	public static final UnorderedListStyle DASH = 
        new UnorderedListStyle((int)'-', Font.getHelvetica());
	
	/**
	 * Uses a disc as the bullet.
	 */
	public static final UnorderedListStyle DISC = 
        new UnorderedListStyle((int)'b', Font.getCeTeBullets());

	/**
	 * Uses a square as the bullet.
	 */
	public static final UnorderedListStyle SQUARE = 
        new UnorderedListStyle((int)'d', Font.getCeTeBullets());

	/**
	 * The bullet character is read from the style argument, while font and customText come from
	 * this instance. x is shifted by alignment and direction before the bullet is placed.
	 */
	void drawBullet(PageWriter w, float x, float ys, ListItem item,
					UnorderedListStyle style)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		
		w.setTextMode();

		// Tag the bullet as marked content with an id of its own.
		if(w.getDocument().getTag() != null)
		{
			w.setTextMode();
			// Incremented on the document writer rather than on this style, so the count carries
			// across all bullets drawn with that writer.
			w.getDocumentWriter().setMarkedContentId(
				w.getDocumentWriter().getMarkedContentId() + 1);
			item.getBulletTag().writeBegin(w, item, x, ys);
		}

		// Stroke and fill both use the item's text color, so the bullet matches the item text.
		w.setStrokeColor(item.getTextColor());
		w.setFillColor(item.getTextColor());

		// Without a bullet size the font size of the item is used.
		if (item.getBulletSize() == 0)
		{
			bulletSize=item.getFontSize();
			
			if(strictTagging)
				bulletSize=item.getBulletSize();
		}
		else
			bulletSize=item.getBulletSize();

		// Example: bullet size 0 with font size 12 selects the bullet font at 12, unless
		// strictTagging keeps the 0.
		w.setFont(font, bulletSize);  
		
		// In left-to-right text, value 2 puts the bullet's right edge at the area's right edge and
		// value 1 centers the bullet. Right-to-left items mirror the offset, and other values
		// leave x unchanged.
		switch (item.getBulletAlign().getValue())
		{
			case 2:
				if (customText == null)
				{
					if (!item.getRightToLeft())
					{
						// Example: area width 20, bullet width 6 and x 100 give x 114, so the
						// bullet ends at 120.
						x = item.getBulletAreaWidth() + x - 
                            font.getTextWidth(
                                style.getBulletChar(), 
                                bulletSize);
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() + 
                                font.getTextWidth(
                                    style.getBulletChar(), 
                                    bulletSize);
					}
					else
					{
						// Mirror of the left-to-right case: the offset (area width minus bullet
						// width) is subtracted from x instead of added.
						x = x - item.getBulletAreaWidth() + 
                            font.getTextWidth(
                                style.getBulletChar(), 
                                bulletSize);
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() +
                                font.getTextWidth(
                                    customText, 
                                    bulletSize);
					}
				}
				else
				{
					if (!item.getRightToLeft())
					{
						x = item.getBulletAreaWidth() + x - 
                            font.getTextWidth(
                                    customText, 
                                    bulletSize);
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() + 
                                font.getTextWidth(
                                        customText, 
                                        bulletSize);
					}
					else
					{
						x = x - item.getBulletAreaWidth() + 
                            font.getTextWidth(
                                    customText, 
                                    bulletSize);
						
						if(strictTagging)
                        x = x - item.getBulletAreaWidth() / 2.0f +
                            font.getTextWidth(
                                    customText, 
                                    bulletSize) / 2.0f;
					}
				}
				break;

			case 1:
				if (customText == null)
				{
					if (!item.getRightToLeft())
					{
						// Centering example: area width 20, bullet width 6 and x 100 give x 107,
						// leaving 7 points on each side.
						x = item.getBulletAreaWidth() / 2.0f + x - 
                            font.getTextWidth(
                                style.getBulletChar(), 
                                bulletSize) / 2.0f;
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() / 2.0f + 
                                font.getTextWidth(
                                    style.getBulletChar(), 
                                    bulletSize) / 2.0f;
					}
					else
					{
						x = x - item.getBulletAreaWidth() / 2.0f + 
                            font.getTextWidth(
                                    style.getBulletChar(), 
                                    bulletSize) / 2.0f;
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() / 2.0f + 
                                font.getTextWidth(
                                    customText, 
                                    bulletSize) / 2.0f;
					}
				}
				else
				{
					if (!item.getRightToLeft())
					{
						x = item.getBulletAreaWidth() / 2.0f + x - 
                            font.getTextWidth(
                                customText, 
                                bulletSize) / 2.0f;
						
						if(strictTagging)
						       x = x - item.getBulletAreaWidth() /  2.0f + 
                                font.getTextWidth(
                                    customText, 
                                    bulletSize) / 2.0f;
					}
					else
					{
						x = x - item.getBulletAreaWidth() / 2.0f + 
                            font.getTextWidth(
                                    customText, 
                                    bulletSize) / 2.0f;
					}
				}
				
				break;

			default:
				break;
		}

		// nyp = baseline(item font size, leading) + ys - 0.43 * (item ascender - bullet ascender *
		// 2.95 / 3). Example: item ascender 9 and bullet ascender 6 give 6 * 2.95 / 3 = 5.9, a gap
		// of 3.1, and a shift of about 1.33 below baseline + ys.
		float nyp = item.getFont().getBaseLine(
			item.getFontSize(), item.getLeading()) + ys - (item.getFont(
			).getAscender(item.getFontSize()) - font.getAscender(
			bulletSize) * 2.95f / 3) * 0.43f;

		if (item.getRightToLeft())
		{
			// For right-to-left items x becomes a right-hand reference past both indents and the
			// item width. The bullet's text width is then subtracted from it so the bullet ends
			// there.
			x = item.getLeftIndent() + x + item.getRightIndent() + 
             item.getWidth();

			if (customText != null)
			{
				// The custom text is measured here because bulletChar is null for custom styles.
				w.write_Tm(x - font.getTextWidth(
                    customText, 
                    bulletSize), nyp);
				
				if(strictTagging)
				{
					w.write_Tm(x - font.getTextWidth(
                        style.getBulletChar(), 
                        bulletSize), nyp);
					w.write_Tm(x, nyp);
				}
			}
			else
			{
				w.write_Tm(x - font.getTextWidth(
                    style.getBulletChar(), 
                    bulletSize), nyp);
				
				if(strictTagging)
				       w.write_Tm(x, nyp);
			}
		}
		else
		{
			w.write_Tm(x, nyp);
		}

		// Writes the custom text when present and the style's bullet character otherwise, passing
		// the item's right-to-left flag to write_Tj_.
		if (customText == null)
		{
			w.write_Tj_(style.getBulletChar().toCharArray(), 0, 
                style.getBulletChar().length(), item.getRightToLeft());
			
			if(strictTagging)
			       w.write_Tj_(customText.toCharArray(), 0, 
                        customText.length(), item.getRightToLeft());
		}
		else
		{
			w.write_Tj_(customText.toCharArray(), 0, 
				customText.length(), item.getRightToLeft());
		}

		// Closes the tag opened above. Both checks read the document's tag, so begin and end stay
		// paired only as long as that tag does not change during the call.
		if (w.getDocument().getTag() != null)
		{
			Tag.endTag(w);
		}
	}
}
