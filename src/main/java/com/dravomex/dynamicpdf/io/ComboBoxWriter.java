/*
 * Builds the appearance stream of a combo box form field. drawContents fills the background and
 * strokes the border, then calls writeAppearance when the field has a default. writeAppearance
 * resolves a font, sizes it to the longest option and draws one clipped, vertically centred line
 * of text inside a marked-content block. The line shows the field's default when it is not empty
 * and otherwise the value stored by setValue, so setValue must run before drawContents for that
 * value to appear. Font resolution registers embedded OpenType fonts in the form's appearance font
 * list, and otherwise falls back to the form's substitute font or throws FontNotFoundException.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.forms.ComboBoxField;
import com.dravomex.dynamicpdf.merger.forms.FontNotFoundException;
import com.dravomex.dynamicpdf.pageelements.forms.EmbeddedOpenTypeFont;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.OpenTypeFont;

public class ComboBoxWriter extends FormFieldXObject 
{

	public ComboBoxWriter(ComboBoxField field, float w, float h,
			DocumentWriter document, ContentBuffer contentBuffer) 
	{
		super(field, w, h, document, contentBuffer);
		this.field = field;
	}

	/**
	 * Text shown when the default is empty. It stays empty until setValue is called.
	 */
	private String currentValue = "";
	private ComboBoxField field;
	
	private void writeAppearance()
	{
	    boolean verbose = FormFieldXObject.verbose;
	    
		Font Font = field.getFont();
		float FontSize = field.getFontSize();
		DeviceColor textColor = this.getField().getTextColor();
		// Inset of the clipping rectangle: 2 unless the border style gives a non-zero width.
		int BorderWidth = 2;
		if (field.getBorderStyle() != null && field.getBorderStyle().getBorderWidth() != 0)
		{
			BorderWidth = field.getBorderStyle().getBorderWidth();
		}
		
		this.setFontsAssigned(true);
	    
	    if (Font != null)
		{
	        // Font property set on the field.
	        this.setFonts(this.resolveFonts(Font));
		}
    
		// Without a field font, the form's substitute font is used only if the field allows
		// substitution and the form has one. Otherwise the field can't be drawn.
		if (Font == null || verbose)
		{
	        if (!super.getField().getUseSubstituteFont() 
	        	|| super.getField().getUseSubstituteFont() && super.getDocument().getForm().getSubstituteFont() == null)
	        {
	            // Throw an exception if no substitute font may be used.
	            throw new FontNotFoundException(fontNotFoundMessage);
	        }
	        else
	        {
	            Font = super.getDocument().getForm().getSubstituteFont();
	            super.setCurrentFont(Font);
	        }
		}

		// resolveFonts fills slot 1 only for OpenType fonts, so an OpenType field font is the one
		// passed to Tf even when its embedded copy sits in slot 0.
		if (this.getFonts() != null)
		{
		    if (this.getFonts()[1] != null)
		    {
		        // Use the OpenType font if it was resolved.
		        Font = this.getFonts()[1];
		    }
		    else if (this.getFonts()[0] != null)
		    {
		        // Otherwise use the standard or embedded font.
		        Font = this.getFonts()[0];
		    }
		    else
		    {
		        Font = field.getFont();
		    }
		}
	    
		// Padding subtracted on each side when fitting the text: 1 unless the border style sets a
		// width.
		float BorderPadding = 1;
		if (field.getBorderStyle() != null && field.getBorderStyle().getBorderWidth() != 0)
		{
			BorderPadding = field.getBorderStyle().getBorderWidth();
		}
		
		String longestString = this.longestString(field.getOptions());

		// A zero or negative size means auto-size. The size is fitted to the longest option so
		// that every choice fits.
		if (FontSize <= 0)
		{
			FontSize = this.fitFontSize(longestString.toCharArray(), Font, this.width - (BorderPadding * 2), this.height - (BorderPadding * 2));
		}

		float DefaultLeading = Font.getDefaultLeading(FontSize);
		
		this.write_BMC();
		this.write_q_();
		// The clip rectangle (re, W, n) keeps the text inside the border.
		this.write_re(BorderWidth, BorderWidth, this.width - (BorderWidth * 2), this.height - (BorderWidth * 2));
		this.write_W();
		this.write_n();
		this.write_BT();
		this.write_Tf(Font, FontSize);
		textColor.drawFill(this);
		// The text starts 2 units in from the left and is centred vertically as one line. For
		// example, height 20 with leading 11.5 gives y = 4.25.
		this.write_Td_(2, (this.height - DefaultLeading) / 2);
		if (this.field.getDefault().compareTo("") != 0)
		{
			this.write_Tj_(this.field.getDefault().toCharArray(), false);
			
	        if (verbose)
	        {
	            this.write_Tj_(this.currentValue.toCharArray(), false);
	        }
		}
		else
		{
			this.write_Tj_(this.currentValue.toCharArray(), false);
		}
		this.write_ET();			
		this.write_Q();
		this.write_EMC();
	}
	
    // Searches for the largest font size at which the text fits, refining the step size as it goes.
    private float fitFontSize(char[] s, Font Font, float Width, float Height)
    {
        boolean verbose = FormFieldXObject.verbose;
        // Loop flag. It is cleared when the text overflows again after the step has shrunk to 0.01
        // or less.
        boolean iState = true;
        
        
        float FontSize = 1;
        float Width2 = Width;
        float Height2 = Height;
        // Current step. The size grows by this amount while the text fits, and the step is halved
        // after each overflow.
        float fineTune = 5;
        
        if (this.field.getBorderStyle() != null)
        {
            // Beveled ('B') and inset ('I') borders take up extra room.
            if (this.field.getBorderStyle().getType() == 66 || this.field.getBorderStyle().getType() == 73)
            {
                float bw2 = 0;
                
                // A second border width of zero counts as 1.
                if (this.getBorderWidth2() == 0)
                {
                    bw2 = 1;
                }
                else
                {
                    bw2 = this.getBorderWidth2();
                }
                
                Width2 = Width - (bw2 * 2);
                Height2 = Height - (bw2 * 2);
            }
        }
        
        // Example where sizes up to about 12.3 fit. Sizes 1, 6 and 11 fit, then 16 overflows, so
        // the size steps back to 11 with step 2.5. Next 13.5 overflows, back to 11 with step 1.25.
        // Then 12.25 fits and 13.5 overflows, back to 12.25 with step 0.625. This continues until
        // the step is at most 0.01, leaving the last size that fit. The search stops at 1600.
        while (iState && (FontSize < 1600)) {
            float textWidth = Font.getTextWidth(s, FontSize);
            float textHeight = Font.getDefaultLeading(FontSize);
            
            // Both the text width and the leading must be strictly below the available space.
            if (!(textWidth < Width2) || !(textHeight < Height2))
            {
                if (fineTune <= 0.01F)
                {
                    FontSize = FontSize - fineTune;
                    iState = false;
                    if (!verbose) continue;
                    
                }
                FontSize = FontSize - fineTune;
                fineTune = fineTune / 2;
                if (!verbose) continue;
            }
            
            FontSize = FontSize + fineTune;
        }
        
        
        // Sizes below 4 are raised to 4, even if the text then overflows.
        if (FontSize < 4)
        {
            FontSize = 4;
        }
        
        return FontSize;
    }    
    
    private String longestString(String[] s)
    {
        // Keeps the first of equally long options. An empty array yields the empty string.
        String result = "";
        int i = 0;
        int length = 0;
        if (!FormFieldXObject.verbose && i >= s.length)
        {
            return result;
        }
        do
        {
            if (length < s[i].length())
            {
                length = s[i].length();
                result = s[i];
            }
            i++;
        }
        while (i < s.length);
        return result;
    }
    
    private Font[] resolveFonts(Font Font)
    {
        boolean verbose = FormFieldXObject.verbose;
        Font[] resolvedFont = new Font[2];
        // Slot 0 receives the font registered with the form: the embedded copy for an OpenType
        // font, or the font itself for a standard font. Slot 1 holds the OpenType font and stays
        // null for standard fonts. A restricted OpenType font leaves slot 0 null.
        if (Font instanceof OpenTypeFont)
        {
            // Embedded font.
            if (!((OpenTypeFont)Font).getFontData().getEmbeddingInfo().isRestricted())
            {
                EmbeddedOpenTypeFont emb = new EmbeddedOpenTypeFont((OpenTypeFont)Font, LineBreaker.getDefault());
                Font resolved;

                // Looking the wrapper up in the form's appearance fonts lets later fields receive
                // the instance already in the list.
                if (super.getDocument().getForm().getAppearance().findFont(emb) == null)
                {
                    // If embedded font is not found in list add it.
                    super.getDocument().getForm().getAppearance().addFont(emb);
                    if (!verbose)
                    {
                        resolved = emb;
                    }
                    else
                    {
                        resolved = super.getDocument().getForm().getAppearance().findFont(emb);
                    }
                }
                else
                {
                    // If embedded font is found retrieve it from the font cache.
                    resolved = super.getDocument().getForm().getAppearance().findFont(emb);
                }

                // Add the resolved font.
                super.getDocument().getForm().getAppearance().addFont(resolved);

                resolvedFont[0] = resolved;

            }
            resolvedFont[1] = Font;
        }
        else
        {
            // Standard PDF font.
            resolvedFont[0] = Font;
        }
        return resolvedFont;
    }
    
    private static String decode(char[] arr)
    {
        for (int i = 0, length = arr.length; length > i; i++) arr[i] = (char) (arr[i] ^ (char)(((i % 5) == 0 ? 13 : ((i % 5) == 1 ? 11 : ((i % 5) == 2 ? 55 : ((i % 5) == 3 ? 43 : 14))))));
        return new String(arr).intern();
    }
    
    private static char[] prepareChars(String val)
    {
        char[] arr = val.toCharArray();
        if (arr.length == 1)
        {
            arr[0] = (char) (arr[0] ^ 0xE);
        }
        return arr;
    }
    
    private static String fontNotFoundMessage = 
        decode(
            prepareChars("")
        );
	
	public String getValue()
	{
	    return this.currentValue;
	}

	public void drawContents() 
	{
	
		// The background fills the whole box before the border is drawn, so the border lies on
		// top.
		if (this.getField().getBackgroundColor() != null)
		{			
			this.getField().getBackgroundColor().drawFill(this);
			
			this.write_re(0, 0, this.width, this.height);
			this.write_f();
		}

		if (this.getField().getBorderColor() != null)
		{
			this.getField().getBorderColor().drawStroke(this);
		}

		if (this.getField().getBorderStyle() != null)
		{
			this.drawBorderStyle(this.getField().getBorderStyle());
			
			// 'U' is the underline border style.
			boolean underline = this.getField().getBorderStyle().getType() == 85;
			// The underline style strokes the path built by drawBorderStyle. Other styles get a
			// rectangle inset by half the border width so the stroke stays within the box. For
			// example, width 2 gives re(1, 1, width - 2, height - 2).
			if (underline) { this.write_s_(); }
			
			if (!underline || FormFieldXObject.verbose)
			{
			    float w = 1;
				
				if (this.field.getBorderStyle() != null)
				{
					w = this.field.getBorderStyle().getBorderWidth();
				}
						
				this.write_re(w / 2, w - (w / 2), this.width - w, this.height - w);
				this.write_s_();
			}
		}
		
		// Text is drawn only when the default is non-null. An empty default still draws, showing
		// currentValue instead.
		if (this.field.getDefault() != null)
		{
			this.writeAppearance();
		}
	}	
	
	public String setValue(String value)
	{
	    // The value is only stored here. It appears in the output on the next drawContents.
	    this.currentValue = value;
		return this.currentValue;
	}

}
