/*
 * Builds the appearance stream for a text form field. drawContents paints the background and
 * border, adds comb cell dividers for comb fields, and then calls drawValue when the field has
 * text. drawValue resolves the font through prepareFonts, clips to the inner box and picks a
 * layout from the field flags: password, comb, single line or multiline. When the field's font
 * size is zero or less, a stepping search in fitSingleLineSize, findFontSize or fitMultilineSize
 * supplies one. Baselines come from the font's ascender and descender, and output goes through the
 * write_ operators inherited from FormFieldXObject.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.WidthState;
import com.dravomex.dynamicpdf.forms.TextField;
import com.dravomex.dynamicpdf.merger.forms.AcroFormField;
import com.dravomex.dynamicpdf.merger.forms.FontNotFoundException;
import com.dravomex.dynamicpdf.pageelements.forms.EmbeddedOpenTypeFont;
import com.dravomex.dynamicpdf.text.CffFont;
import com.dravomex.dynamicpdf.text.CoreLatinFont;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.OpenTypeFont;
import com.dravomex.dynamicpdf.text.TextLineList;
import com.dravomex.dynamicpdf.text.TrueTypeFont2;

public class TextFieldWriter 
extends FormFieldXObject
{
	
	/**
	 * Same object that was handed to the superclass, kept with its TextField type so flags,
	 * maximum length, alignment and text can be read without a cast.
	 */
	private TextField field;
	/**
	 * Message for the FontNotFoundException thrown by drawValue; built once at class load by
	 * prepareChars and then decode.
	 */
	private static String exceptionMessage = decode(prepareChars(""));
	
	/**
	 * Width and height are the appearance box size that every margin, clip and font-size
	 * calculation below works from.
	 */
	public TextFieldWriter(TextField field, float width, float height, DocumentWriter document, ContentBuffer parentBuffer)
	{
		super(field, width, height, document, parentBuffer);
		this.field = field;
	}
	/**
	 * Strokes vertical dividers at successive multiples of the comb cell width, each running from
	 * y = 1 up to the height less half the border width, and strokes the whole path with one
	 * write_s_. For example, a width of 100 and a maximum length of 4 give a cell width of 25 and
	 * lines at x = 25, 50 and 75.
	 */
	private void drawComb()
	{
		float combWidth = getCombWidth();
		int i = 0;
		float bottom;
		float x;
		if (verbose)
		{
			bottom = height - getBorderWidth2() / 2.0F;
			x = combWidth;
			do
			{
				write_m_(x, 1.0f);
				write_l_(x, bottom);
				x += combWidth;
			  i++;
			}
			while (i < field.getMaximumLength() - 1);
			write_s_();
		}
		else
		{
			bottom = height - getBorderWidth2() / 2.0F;
			x = combWidth;
			i = 0;
			while (i < field.getMaximumLength() - 1)
			{
			  write_m_(x, 1.0f);
			  write_l_(x, bottom);
			  x += combWidth;
			  i++;
			}
			write_s_();
		}
	}
	/**
	 * The field width is split evenly by the maximum length, so this needs getMaximumLength to be
	 * positive.
	 */
	private float getCombWidth()
	{
		return width / field.getMaximumLength();
	}
	
	private void drawValue()
	{
		float FontSize = 0f;
    Font value = this.field.getFont();
    FontSize = this.field.getFontSize();
    DeviceColor fillDeviceColor;
    
    // With no text color on the field, the text is filled black.
    if (super.getField().getTextColor() != null)
    {
      fillDeviceColor = super.getField().getTextColor();
    }
    else
    {
      fillDeviceColor = Grayscale.getBlack();
    }
    float clipWidth = this.width - 2 * getBorderWidth2();
    float clipHeight = this.height - 2 * getBorderWidth2();
    // offset is both the clip inset and the base text margin; a zero border still leaves an inset
    // of 1.
    int offset;
    if (getBorderWidth2() == 0) {
      offset = 1;
    } else {
      offset = getBorderWidth2();
    }
    float leftMargin;
    boolean checkFlags;
    // Alignment values follow the multiline draw at the end: 1 is center, 2 is right and anything
    // else is left. Left and center start with a margin of twice the inset, while right starts at
    // zero.
    switch (this.field.getAlignment().getValue())
    {
    case 0: 
    case 1: 
      leftMargin = 2 * offset;
      checkFlags = verbose;
      break;
    case 2: 
      leftMargin = 0.0f;
      checkFlags = true;
      break;
    default: 
      leftMargin = 0.0f;
      checkFlags = false;
    }
    // A right-aligned field with a nonzero border gets the 2 * offset margin back unless bit
    // 0x1000 of getFlags2 is set.
    if (checkFlags && (getBorderWidth2() != 0) && ((this.field.getFlags2().getValue() & 0x1000) != 4096)) {
      leftMargin = 2 * offset;
    }
    // beveled or inset borders need a wider margin
    if ((this.field.getBorderStyle() != null) && ((this.field
      .getBorderStyle().getType() == 66) || 
      (this.field.getBorderStyle().getType() == 73))) {
      leftMargin *= 2.0f;
    }
    float yPos = this.height;
    
    setFontsAssigned(true);
    // With no font on the field, the form's substitute font is used only when the field allows it
    // and the form has one. Otherwise FontNotFoundException is thrown before any content operator
    // is written. The substitute also becomes the current font.
    if (value == null)
    {
      if ((!super.getField().getUseSubstituteFont()) || 
        ((super.getField().getUseSubstituteFont()) && 
        (super.getDocument().getForm().getSubstituteFont() == null)))
      {
        throw new FontNotFoundException(exceptionMessage);
      }
      value = super.getDocument().getForm().getSubstituteFont();
      super.setCurrentFont(value);
      if (verbose) {
        setFonts(prepareFonts(value));
      }
    }
    else
    {
      setFonts(prepareFonts(value));
    }
    // prepareFonts fills two slots. Slot 1 wins over slot 0, and the field's own font is the last
    // fallback.
    if (super.getFonts() != null)
    {
      if (super.getFonts()[1] != null) {
        value = super.getFonts()[1];
      } else if (super.getFonts()[0] != null) {
        value = super.getFonts()[0];
      } else {
        value = this.field.getFont();
      }
    }
    // Opens marked content and saves the graphics state. Then re, W and n set a clip rectangle
    // inset by offset on every side without painting it. The Q and EMC after the drawText block
    // close both, so each layout below ends inside that block.
    write_BMC();
    write_q_();
    write_re(offset, offset, this.width - offset * 2, this.height - offset * 2);
    write_W();
    write_n();
    // toCharArray gives a fresh array, so the masking below leaves the field's text unchanged.
    char[] fieldValue = this.field.getText().toCharArray();
    
    int flags = this.field.getFlags().getValue();
    drawText:
    {
      // password field: every character is drawn as '*'
      if ((flags & 0x2000) == 8192)
      {
        // Each character is replaced in place, so widths measured later are those of the
        // asterisks; the length check skips the loop for empty text.
        if (verbose || fieldValue.length > 0)
        {
          int k = 0;
          do
          {
            fieldValue[k] = '*';
            k++;
          }
          while (k < fieldValue.length);
        }
        float fontBorderSize;
        if (getBorderWidth2() == 0) {
          fontBorderSize = 1.0F;
        } else {
          fontBorderSize = getBorderWidth2();
        }
        // A size of zero or less means auto size: the masked text is fitted inside the field less
        // one border on each side, counting a missing border as 1.
        if (FontSize <= 0.0F) {
          FontSize = fitSingleLineSize(fieldValue, 
            value, 
            this.width - 2.0F * fontBorderSize, 
            this.height - fontBorderSize * 2.0F, 
            false);
        }
        // getBaselineY centers the text vertically in the full field height.
        yPos = getBaselineY(yPos, value, FontSize);
        switch (this.field.getAlignment().getValue())
        {
        // Center adds half the space left after the text and a 2 * offset right margin. Example:
        // width 100 and border 1 give clipWidth 98, offset 1 and leftMargin 2; text 40 wide then
        // starts at 2 + (98 - 40 - 2) / 2 = 30.
        case 1: 
          leftMargin += (clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset) / 2.0f;
          break;
        // Right alignment ends the text 2 * offset short of the clip width.
        case 2: 
          leftMargin += clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset;
          if (verbose) {
            leftMargin += (clipWidth - 
              value.getTextWidth(fieldValue, FontSize) - 2 * offset) / 2.0f;
          }
          break;
        default: 
          break;
        }
        // A single text object sets font, fill color and start point, then shows the whole string
        // with one Tj.
        write_BT();
        setFont(value, FontSize);
        setFillColor(fillDeviceColor);
        write_Td_(leftMargin, yPos);
        write_Tj_(fieldValue, false);
        write_ET();
        if (!verbose) {
          break drawText;
        }
      }
      // comb field: one character per cell
      if ((0x1000000 & flags) == 16777216)
      {
        int drawnGlyphCount = fieldValue.length;
        float singleGlyphWidth = getCombWidth();
        float adjust = -singleGlyphWidth / 2.0f;
        // Auto size for a comb is fitted to the first character alone inside one cell. Embedded
        // OpenType and form fonts are fitted against the height less both borders, other fonts
        // against the full height. Math.min gives an empty copy for empty text.
        if (FontSize <= 0.0F) {
          if (((value instanceof OpenTypeFont)) && 
            (((OpenTypeFont)value).getFontData().getFontDescriptor().isEmbedded()) || 
            (value.isFormFont()))
          {
            FontSize = fitSingleLineSize(java.util.Arrays.copyOf(fieldValue, Math.min(fieldValue.length, 1)), 
              value, 
              singleGlyphWidth - 2 * getBorderWidth2(), 
              this.height - 2 * getBorderWidth2(), 
              true);
            if (verbose) {
              FontSize = fitSingleLineSize(java.util.Arrays.copyOf(fieldValue, Math.min(fieldValue.length, 1)), 
                value, 
                singleGlyphWidth - 2 * 
                getBorderWidth2(), 
                this.height, true);
            }
          }
          else
          {
            FontSize = fitSingleLineSize(java.util.Arrays.copyOf(fieldValue, Math.min(fieldValue.length, 1)), 
              value, 
              singleGlyphWidth - 2 * 
              getBorderWidth2(), this.height, true);
          }
        }
        yPos = getBaselineY(yPos, value, FontSize);
        float dx = 0.0f;
        int j = 0;
        // j becomes the number of empty cells before the first character. Right gives maxLen -
        // count, so 6 cells with 2 characters start at cell 4. Center gives (maxLen - 1) / 2 minus
        // half the count, less one when both are even: 6 and 2 give 5 / 2 - 0 = 2, using cells 2
        // and 3. The leftMargin values set here are replaced inside the glyph loop.
        switch (this.field.getAlignment().getValue())
        {
        case 2: 
          leftMargin = clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset + 
            leftMargin;
          j = this.field.getMaximumLength() - drawnGlyphCount;
          if (!verbose) {
            break;
          }
        case 1: 
          leftMargin = (clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset) / 2.0f + 
            leftMargin;
          j = (this.field.getMaximumLength() - 1) / 2 - 
            (this.field.getMaximumLength() % 2 == 0 && drawnGlyphCount % 2 == 0 
              ? drawnGlyphCount / 2 - 1 : drawnGlyphCount / 2);
          if (!verbose) {
            break;
          }
        default: 
          leftMargin = 0.0f;
          if (verbose) {
            do
            {
              dx += singleGlyphWidth;
            }
            while (--j > 0);
          }
        }
        // skip the empty cells in front of the text
        while (j > 0)
        {
          // dx ends as j cell widths; for example 2 empty cells of width 25 give dx = 50.
          dx += singleGlyphWidth;
          j--;
        }
        write_BT();
        setFont(value, FontSize);
        setFillColor(fillDeviceColor);
        // The length check keeps the do-while from reading element 0 of empty text.
        if (verbose || drawnGlyphCount > 0)
        {
          j = 0;
          do
          {
            char[] ch = new char[1];
            ch[0] = fieldValue[j];
            // Td moves relative to the previous line start. The first move, dx + cell / 2 - w0 /
            // 2, centers glyph 0 in its cell. Each later move is one cell width plus half the
            // previous glyph's width minus half the current one. Glyph widths are in thousandths
            // of the font size.
            leftMargin = dx + singleGlyphWidth - 
              value.getGlyphWidth(fieldValue[j]) * 
              FontSize / 1000.0f / 2.0f + adjust;
            write_Td_(leftMargin, yPos);
            write_Tj_(ch, false);
            // adjust carries half this glyph's width into the next move. Zeroing yPos and dx keeps
            // every later move purely horizontal.
            adjust = value.getGlyphWidth(fieldValue[j]) * FontSize / 1000.0f / 2.0f;yPos = 0.0f;dx = 0.0f;
            j++;
          }
          while (j < drawnGlyphCount);
        }
        write_ET();
        if (!verbose) {
          break drawText;
        }
      }
      // single-line field
      if ((0x1000 & flags) != 4096)
      {
        // Helvetica covers the case where font resolution ended with no font.
        if (value == null) {
          value = Font.getHelvetica();
        }
        float fontBorderSize;
        if (getBorderWidth2() == 0) {
          fontBorderSize = 1.0F;
        } else {
          fontBorderSize = getBorderWidth2();
        }
        if (FontSize <= 0.0F) {
          FontSize = fitSingleLineSize(fieldValue, 
            value, 
            this.width - 2.0F * fontBorderSize, 
            this.height - fontBorderSize * 2.0F, 
            false);
        }
        yPos = getBaselineY(yPos, value, FontSize);
        float viewerOffset_0;
        // Center here averages leftMargin with the free space: leftMargin 2, clipWidth 98, offset
        // 1 and text 40 wide give (2 + 56) / 2 = 29. For right alignment, the doubled margin of
        // beveled or inset borders is dropped before the free space is added.
        switch (this.field.getAlignment().getValue())
        {
        case 1: 
          viewerOffset_0 = leftMargin;
          viewerOffset_0 = (viewerOffset_0 + (clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset)) / 2.0f;
          break;
        case 2: 
          viewerOffset_0 = 0.0f;
          if ((this.field.getBorderStyle() == null) || ((this.field
            .getBorderStyle().getType() != 66) && 
            (this.field.getBorderStyle().getType() != 73))) {
            viewerOffset_0 = leftMargin;
          }
          viewerOffset_0 += clipWidth - 
            value.getTextWidth(fieldValue, FontSize) - 2 * offset;
          if (verbose) {
            viewerOffset_0 = (viewerOffset_0 + (clipWidth - 
              value.getTextWidth(fieldValue, FontSize) - 2 * 
              offset)) / 2.0f;
          }
          break;
        default: 
          viewerOffset_0 = leftMargin;
        }
        // Text never starts left of leftMargin. An offset below it, as with text wider than the
        // field, is ignored.
        if (!(viewerOffset_0 < leftMargin)) {
          leftMargin = viewerOffset_0;
        }
        write_BT();
        setFont(value, FontSize);
        setFillColor(fillDeviceColor);
        write_Td_(leftMargin, yPos);
        write_Tj_(fieldValue, false);
        write_ET();
        if (!verbose) {
          break drawText;
        }
      }
      // multiline field
      float borderOffset;
      if (getBorderWidth2() == 0) {
        borderOffset = 1.0F;
      } else {
        borderOffset = getBorderWidth2();
      }
      // Auto size comes from fitMultilineSize, which clamps it between 4 and 12.
      if (FontSize <= 0.0F) {
        FontSize = fitMultilineSize(fieldValue, value, 
          this.width, this.height, borderOffset);
      }
      WidthState ascent = new WidthState(0.0f);
      WidthState descent = new WidthState(0.0f);
      
      readFontMetrics(ascent, descent, value);
      
      // Line height from descender to ascender at this size; CoreLatin and CFF layouts pass it as
      // the leading.
      float totalHeight = (ascent.value - descent.value) * FontSize / 1000.0f;
      
      TextLineList lines;
      float extraClip = 2 * borderOffset;
      if ((value instanceof CoreLatinFont))
      {
        if ((this.field.getBorderStyle() != null) && ((this.field
          .getBorderStyle().getType() == 66) || 
          (this.field.getBorderStyle().getType() == 73)))
        {
          // The border width is truncated to int, and widths outside 1 to 3 keep extraClip at 2 *
          // borderOffset.
          switch ((int)borderOffset)
          {
          case 1: 
            extraClip = 4 * borderOffset;
            if (!verbose) {
              break;
            }
          case 2: 
            extraClip = 8 * borderOffset;
            if (!verbose) {
              break;
            }
          case 3: 
            extraClip = 6 * borderOffset;
            break;
          default: 
            break;
          }
          clipWidth = this.width - extraClip;
          // The baseline sits a border-based gap above the bottom minus the scaled descender. A
          // negative descender raises it: border 1, descender -200 and size 10 give 4 + 2 = 6
          // here, or 2 + 2 = 4 on the plain path.
          yPos = 4 * borderOffset - descent.value * FontSize / 1000.0f;
          if (verbose)
          {
            clipWidth = this.width - 4 * borderOffset;
            yPos = 2 * borderOffset - descent.value * FontSize / 
              1000.0f;
          }
        }
        else
        {
          clipWidth = this.width - 4 * borderOffset;
          yPos = 2 * borderOffset - descent.value * FontSize / 1000.0f;
        }
        lines = value.getTextLinesWithLeading(fieldValue, clipWidth, 
          clipHeight, FontSize, totalHeight);
      }
      else if (((value instanceof OpenTypeFont)) && 
        ((((OpenTypeFont)value).getFontData() instanceof CffFont)))
      {
        layout:
        {
          if ((this.field.getBorderStyle() != null) && ((this.field
            .getBorderStyle().getType() == 66) || 
            (this.field.getBorderStyle().getType() == 73)))
          {
            switch ((int)borderOffset)
            {
            case 1: 
              // CFF layouts put the first baseline a border gap plus half the default leading
              // above the bottom.
              clipWidth = this.width - 5 * borderOffset;
              yPos = 2 * borderOffset + 
                value.getDefaultLeading(FontSize) / 2.0f;
              if (!verbose) {
                break;
              }
            case 2: 
              clipWidth = this.width - 6 * borderOffset;
              yPos = 2 * borderOffset + borderOffset + 
                value.getDefaultLeading(FontSize) / 2.0f;
              if (!verbose) {
                break;
              }
            case 3: 
              clipWidth = this.width - 6 * borderOffset - borderOffset / 2.0f;
              yPos = 2 * borderOffset + borderOffset + 
                value.getDefaultLeading(FontSize) / 2.0f;
              break;
            default: 
              break;
            }
            if (!verbose) {
              break layout;
            }
          }
          // Below size 6 the clip narrows by 2 borders instead of 2.75.
          if (FontSize >= 6.0f) {
            clipWidth = this.width - 2.75f * borderOffset;
            if (verbose) {
              clipWidth = this.width - 2 * borderOffset;
            }
          }
          else
          {
            clipWidth = this.width - 2 * borderOffset;
          }
          yPos = 2 * borderOffset + 
            value.getDefaultLeading(FontSize) / 2.0f;
        }
        lines = value.getTextLinesWithLeading(fieldValue, clipWidth, 
          clipHeight, FontSize, totalHeight);
        // When the leading plus yPos passes the clip height less two borders, yPos is lowered to
        // clipHeight minus the leading if it is above that.
        if (
          lines.getLeading() + yPos > 
          clipHeight - 2 * borderOffset)
        {
          if (
            yPos > 
            clipHeight - lines.getLeading()) {
            yPos = clipHeight - lines.getLeading();
          }
        }
      }
      else
      {
        if ((this.field.getBorderStyle() != null) && ((this.field
          .getBorderStyle().getType() == 66) || 
          (this.field.getBorderStyle().getType() == 73))) {
          switch ((int)borderOffset)
          {
          case 1: 
            clipWidth = this.width - 5 * borderOffset;
            if (!verbose) {
              break;
            }
          case 2: 
            clipWidth = this.width - 8 * borderOffset;
            if (!verbose) {
              break;
            }
          case 3: 
            clipWidth = this.width - 6 * borderOffset - borderOffset / 2.0f;
            break;
          default: 
            break;
          }
          if (borderOffset == 1) {
            yPos = 2 * borderOffset;
          } else {
            yPos = 3 * borderOffset;
          }
          if (verbose)
          {
            clipWidth = this.width - 2 * borderOffset;
            yPos = borderOffset / 2.0f * borderOffset;
          }
        }
        else
        {
          clipWidth = this.width - 2 * borderOffset;
          // yPos is borderOffset / 2 times borderOffset, so border 1 gives 0.5 and border 2 gives
          // 2.
          yPos = borderOffset / 2.0f * borderOffset;
        }
        totalHeight = (ascent.value - descent.value) * FontSize / 1000.0f;
        
        // topSpace is half the gap between line height and default leading, whichever is larger,
        // and line spacing becomes leading plus topSpace. Line height 12 with leading 11 gives
        // topSpace 0.5 and spacing 11.5.
        float leading = value.getDefaultLeading(FontSize);
        float topSpace;
        if (totalHeight > leading) {
          topSpace = (totalHeight - leading) / 2.0f;
        } else {
          topSpace = (leading - totalHeight) / 2.0f;
        }
        lines = value.getTextLinesWithLeading(fieldValue, clipWidth, 
          clipHeight, FontSize, leading + 
          topSpace);
        // When the first line does not fit above yPos, the baseline drops to borderOffset.
        if (yPos > clipHeight - lines.getLeading()) {
          yPos = borderOffset;
        }
      }
      // Right alignment sets leftMargin to half the width removed from clipWidth, centering the
      // narrowed box. Center and left reuse the earlier leftMargin, and lines.draw writes its
      // operators into this writer.
      switch (this.field.getAlignment().getValue())
      {
      case 2: 
        leftMargin = (this.width - clipWidth) / 2.0f;
        lines.draw(this, 
          leftMargin, 
          yPos, 
          TextAlign.RIGHT, 
          fillDeviceColor, 
          false, false);
        if (!verbose) {
          break;
        }
      case 1: 
        lines.draw(this, 
          leftMargin, 
          yPos, 
          TextAlign.CENTER, 
          fillDeviceColor, 
          false, false);
        if (!verbose) {
          break;
        }
      default: 
        lines.draw(this, 
          leftMargin, 
          yPos, 
          TextAlign.LEFT, 
          fillDeviceColor, 
          false, false);
      }
    }
    write_Q();
    write_EMC();
	}
	/**
	 * Metrics are in thousandths of the size, so an ascender of 718 and a descender of -207 at
	 * size 10 give 9.25.
	 */
	private float getTextHeight(float fontSize, Font value)
	{
		WidthState ascent = new WidthState(0f);
		WidthState descent = new WidthState(0f);
		this.readFontMetrics(ascent, descent, value);
		return (ascent.value - descent.value) * (fontSize/1000);
	}
	/**
	 * Puts the middle of the ascender-to-descender band at half the given height. Height 20,
	 * ascender 718, descender -207 and size 10 give 10 - 255.5 * 0.01 = 7.445.
	 */
	private float getBaselineY(float height, Font value, float fontSize)
	{
		WidthState ascent = new WidthState(0f);
		WidthState descent = new WidthState(0f);
		this.readFontMetrics(ascent, descent, value);
		return ((height/2) - (((ascent.value + descent.value ) / 2) * (fontSize/1000)));
	}
	/**
	 * dpi holds the border offset passed by drawValue. The box shrinks by multiples of it per font
	 * type and border style, and the height is cut by fixed factors. A search then starts at size
	 * 1 with step 5, adds the step while lines fit, and on overflow steps back and halves the
	 * step. It stops after an overflow with a step of at most 0.01, or at size 1600.
	 */
	private float fitMultilineSize(char[] Text, Font value, float width, float height, float dpi)
	{
		adjust:
		{
			if (value instanceof CoreLatinFont)
			{
				if ((field.getBorderStyle() != null) && ((field.getBorderStyle().getType() == 66) || (field.getBorderStyle().getType() == 73)))
				{
					switch ((int)dpi)
					{
					case 1: 
						height -= 2 * dpi;
						width -= 4 * dpi;
						if (!verbose) {
							break;
						}
					case 2:					
						height -= 4 * dpi;
						width -= 6 * dpi;
						if (!verbose) {
							break;
						}
					case 3: 
						height -= 5 * dpi;
						width = width - 5 * dpi - dpi;
						break;
					default:
						break;
					}
					width -= 2 * dpi;
					height = (height - 2 * dpi) * 0.92F;
					if (!verbose) {
						break adjust;
					}
				}
				width -= 4 * dpi;
				height = (height - 2 * dpi) * 0.9F;
				if (!verbose) {
					break adjust;
				}
			}
			// For TrueType-based OpenType fonts, tall boxes (height over width) keep 85% of the
			// height and others keep 92%.
			if ((value instanceof OpenTypeFont) && (((OpenTypeFont)value).getFontData() instanceof TrueTypeFont2))
			{				
				if ((field.getBorderStyle() != null) && ((field.getBorderStyle().getType() == 66) || (field.getBorderStyle().getType() == 73)))
  			{
					switch ((int)dpi)
					{
					case 1: 
						height -= dpi;
						width -= 4 * dpi;
						if (!verbose) {
							break;
						}
					case 2: 
						height -= 2 * dpi;
						width -= 6 * dpi;
						if (!verbose) {
							break;
						}
					case 3: 
						height -= 3 * dpi;
						width = width - 6 * dpi - dpi;
						break;
					default:						
						break;
					}					
  			}
				width -= 2 * dpi;
				height -= 2 * dpi;
				if (height > width) {
					height *= 0.85F;
					if (!verbose) {
						break adjust;
					}
				}
				height *= 0.92F;
				if (!verbose) {
					break adjust;
				}
			}
			if ((this.field.getBorderStyle() != null) && ((this.field.getBorderStyle().getType() == 66) || (this.field.getBorderStyle().getType() == 73)))
			{
				switch ((int)dpi)
  			{
  			case 1: 
  				height -= 2 * dpi;
  				width -= 6 * dpi;
  				if (!verbose) {
  					break;
  				}
  			case 2: 
  				height -= 6 * dpi;
  				width -= 6 * dpi;
  				if (!verbose) {
  					break;
  				}
  			case 3: 
  				height -= 5 * dpi;
  				width -= 7 * dpi;
  				break;
  			default:						
  				break;
  			}
				height *= 0.85F;
				if (!verbose) {
					break adjust;
				}
			}
			// shrink the height according to the width-to-height ratio
			ratio:
			{
				if (height > width) {
					height -= 0.175F * height;
					if (!verbose) {
						break ratio;
					}
				}
				if (height == width) {
					height *= 0.9F;
					if (!verbose) {
						break ratio;
					}
				}
				// With verbose clear only the first matching test applies, so a box 400 wide and
				// 30 high, more than ten times wider, ends with height 15.
				if (10.0F * height < width) {
					height *= 0.5F;
					if (!verbose) {
						break ratio;
					}
				}
				if (9.0F * height < width) {
					height *= 0.55F;
					if (!verbose) {
						break ratio;
					}
				}
				if (6.0F * height < width) {
					height *= 0.83F;
					if (!verbose) {
						break ratio;
					}
				}
				if (4.0F * height < width) {
					height *= 0.78F;
					if (!verbose) {
						break ratio;
					}
				}
				if (3.0F * height < width) {
					height *= 0.8F;
					if (!verbose) {
						break ratio;
					}
				}
				if (2.0F * height < width) {
					height *= 0.81F;
					if (!verbose) {
						break ratio;
					}
				}
				if (height <= width / 2.0F) {
					height *= 0.71F;
					if (verbose) {
						height *= 0.82F;
					}
				} else {
					height *= 0.82F;
				}
			}
			width -= 2.5F * dpi;
		}
		float fontSize = 1;
		float sizeStep = 5;
		boolean canAppend = true;
		WidthState ascent = new WidthState(0f);
		WidthState descent = new WidthState(0f);
		this.readFontMetrics(ascent, descent, value);
		float ratio = (ascent.value - descent.value) * (fontSize/1000);
		// search for the largest size whose lines do not overflow
		while ((canAppend) && (fontSize < 1600))
		{
			float textHeight = (ascent.value - descent.value) * (fontSize/1000);
			TextLineList textLines;
			// TrueType-based fonts break lines without explicit leading; other fonts use the
			// ascender-to-descender height as leading.
			if (((value instanceof OpenTypeFont)) && ((((OpenTypeFont)value).getFontData() instanceof TrueTypeFont2)))
			{
				textLines = value.getTextLines(Text, width, height, fontSize);
				if (verbose) {
					textLines = value.getTextLinesWithLeading(Text, width, height, fontSize, textHeight);
				}
			}
			else
			{
				textLines = value.getTextLinesWithLeading(Text, width, height, fontSize, textHeight);
			}
			if (textLines.hasOverflow())
			{
				if (sizeStep <= 0.01F)
				{
					fontSize -= sizeStep;
					canAppend = false;
					if (!verbose) {
						continue;
					}
				}
				fontSize -= sizeStep;
				sizeStep /= 2.0f;
				if (!verbose) {
					continue;
				}
			}
			fontSize += sizeStep;
		}
		// The result is clamped to the range 4 to 12 whatever the search found.
		if (fontSize < 4)
		{
			fontSize = 4;
		}
		if (fontSize > 12) {
			fontSize = 12;
		}
		return fontSize;
	}
	/**
	 * Beveled or inset borders take one border off each side first. Non-comb widths are then
	 * scaled to 99%, 98% or 97% for borders 1, 2 or 3, so border 2 turns 100 into 98. Embedded
	 * OpenType fonts and form fonts are sized by findFontSize.
	 */
	private float fitSingleLineSize(char[] text, Font value, float width, float height, boolean isComb)
	{
		float fontSize = 1;
		float heightAspectRatio = 1.0f;
		if ((this.field.getBorderStyle() != null) && ((this.field.getBorderStyle().getType() == 66) || (this.field.getBorderStyle().getType() == 73)))
		{
			float offset = getBorderWidth2() == 0 ? 1.0f : getBorderWidth2();
			height -= offset * 2;
			width -= 2 * offset;
		}
		if (!isComb)
		{
			if (getBorderWidth2() == 1) {
				width *= 0.99f;
			} else if (getBorderWidth2() == 2) {
				width *= 0.98f;
			} else if (getBorderWidth2() == 3) {
				width *= 0.97f;
			} else {
				width *= 0.99f;
			}
		}
		if ((((value instanceof OpenTypeFont)) && (((OpenTypeFont)value).getFontData().getFontDescriptor().isEmbedded())) || 
      (value.isFormFont()))
    {
			fontSize = findFontSize(text, value, width, height, false);
    }
		else
		{
			// Other fonts get 85% of the height. The inline search measures default leading
			// instead of ascender-to-descender height, uses the same step-and-halve scheme as
			// fitMultilineSize, and is floored at 4 with no cap but 1600.
			height *= 0.85F;
			if (!verbose)
			{
				heightAspectRatio = 5;
				boolean continueSearch = true;
				fontSize = 1.0f;
				while ((continueSearch) && (fontSize < 1600))
				{
					float textWidth = value.getTextWidth(text, fontSize);
					float textHeight = value.getDefaultLeading(fontSize);
					if (!(textWidth < width) || !(textHeight < height))
					{
						if (heightAspectRatio <= 0.01F)
						{
							fontSize -= heightAspectRatio;
							continueSearch = false;
							if (!verbose) {
								continue;
							}
						}
						fontSize -= heightAspectRatio;
						heightAspectRatio /= 2.0F;
						if (!verbose) {
							continue;
						}
					}
					fontSize += heightAspectRatio;
				}
				if (fontSize < 4)
				{
					fontSize = 4;
				}
			}
			else
			{
				fontSize = findFontSize(text, value, width, height, false);
			}
		}
		return fontSize;
	}
	
	/**
	 * Step-and-halve search from size 1 with step 5 that keeps text width and
	 * ascender-to-descender height strictly below the limits. The result is floored at 4.
	 */
	private float findFontSize(char[] text, Font value, float width, float height, boolean ignore){
		
		float heightAspectRatio = 5;
		boolean continueSearch = true;
		float fontSize = 1;
		
		if (verbose || ((continueSearch) && (fontSize < 1600))) {
			
			do {
				float textWidth = value.getTextWidth(text, fontSize);
				float textHeight = this.getTextHeight(fontSize, value);
				if (!(textWidth < width) || !(textHeight < height))
				{
					if (heightAspectRatio <= 0.01F)
					{
						fontSize -= heightAspectRatio;
						continueSearch = false;
						if (!verbose) {
							continue;
						}
					}
					fontSize -= heightAspectRatio;
					heightAspectRatio /= 2.0F;
					if (!verbose) {
						continue;
					}
				}
				fontSize += heightAspectRatio;
			} while ((continueSearch) && (fontSize < 1600));
			
		}
		
		return fontSize < 4 ? 4 : fontSize;
	}
	
	/**
	 * The two holders act as out parameters and receive the font's ascender and descender.
	 */
	private void readFontMetrics(WidthState ascent, WidthState descent, Font value)
	{
		ascent.value = value.getAscender();
		descent.value = value.getDescender();
	}
	
	/**
	 * Returns two slots, either of which may stay null. Non-embedded OpenType fonts are wrapped in
	 * EmbeddedOpenTypeFont and put in slot 0, and OpenType fonts also go to slot 1. Other non-form
	 * fonts go to slot 0.
	 */
	private Font[] prepareFonts(Font target)
	{
		Font[] f = new Font[2];
		Font subsetFont;
		if (target != null)
		{
			if ((target instanceof OpenTypeFont) && (!((OpenTypeFont)target).getFontData().getFontDescriptor().isEmbedded()))
			{
				EmbeddedOpenTypeFont def = new EmbeddedOpenTypeFont((OpenTypeFont)target, LineBreaker.getDefault());
				// The first call adds the wrapper to the form appearance; later calls take the
				// instance findFont returns.
				if (getDocument().getForm().getAppearance().findFont(def) == null)
				{
					getDocument().getForm().getAppearance().addFont(def);
					subsetFont = def;
					if (verbose) 
						subsetFont = getDocument().getForm().getAppearance().findFont(def);
				}
				else
				{
					subsetFont = getDocument().getForm().getAppearance().findFont(def);
				}
				f[0] = subsetFont;
			}
			if ((target instanceof OpenTypeFont)) {
				f[1] = target;
			} else if (!target.isFormFont())
			{
				f[0] = target;
			}
			else
			{
				// A form font is cast to AcroFormField. A present base font is registered the same
				// way and placed in slot 1, with the form font in slot 0 only when
				// usesOriginalFont is true.
				AcroFormField def1 = (AcroFormField)target;
				if (def1.getBaseFont() != null)
				{
					target = def1.getBaseFont();
					if (def1.usesOriginalFont()) {
						f[0] = def1;
					}
					if (getDocument().getForm().getAppearance().findFont(target) == null)
					{
						getDocument().getForm().getAppearance().addFont(target);
						if (verbose) {
							target = getDocument().getForm().getAppearance().findFont(target);
						}
					}
					else
					{
						target = getDocument().getForm().getAppearance().findFont(target);
					}
					f[1] = target;
				}
				else
				{
					f[0] = target;
				}
			}
		}
		return f;
	}
	// XOR-decodes a string constant
	private static String decode(char[] s)
	{
		int l = s.length;
		int i = 0;
		while (l > i)
		{
			char c = s[i];
			// The key cycles every five positions, and the array is overwritten in place before
			// the string is interned.
			s[i] = (char)(c ^ (i % 5 == 0 ? '9' : i % 5 == 1 ? 'p' : i % 5 == 2 ? 'M' : i % 5 == 3 ? 'F' : '{'));i++;
		}
		return new String(s).intern();
	}
	private static char[] prepareChars(String s)
	{
		char[] chars = s.toCharArray();
		// Only a one-character input is changed; any other length comes back as the plain
		// toCharArray copy.
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ '{');
		}
		return chars;
	}
	
	/**
	 * Paint order puts the background first, then the border and comb dividers, and the value last
	 * so the text lands on top.
	 */
	public void drawContents()
	{
		if (super.getField().getBackgroundColor() != null) {
			super.getField().getBackgroundColor().drawFill(this);
			write_re(0.0f, 0.0f, this.width, this.height);
			write_f();
		}
		// Without a border color, no border or comb dividers are drawn.
		if (super.getField().getBorderColor() != null) {
			super.getField().getBorderColor().drawStroke(this);
		}
		if ((super.getField().getBorderStyle() != null) && (super.getField().getBorderColor() != null))
		{
			drawBorderStyle(super.getField().getBorderStyle());
			border:
			{
				// underline border: only the stroke is needed
				if (super.getField().getBorderStyle().getType() == 85)
				{
					write_s_();
					if (!verbose) {
						break border;
					}
				}
				// The rectangle is inset by half the border width so the stroke stays inside the
				// box. Border 2 on a 100 by 20 box gives a rectangle at (1, 1) sized 98 by 18.
				write_re(getBorderWidth2() / 2.0F, getBorderWidth2() - getBorderWidth2() / 2.0F, this.width - getBorderWidth2(), this.height - getBorderWidth2());
				write_s_();
			}
			// Comb dividers are drawn only when the comb flag is set and the border type is 83 or
			// 68.
			if (((field.getFlags().getValue() & 0x1000000) == 16777216) && ((super.getField().getBorderStyle().getType() == 83) || (super.getField().getBorderStyle().getType() == 68)))
			{
				if (super.getField().getBorderStyle().getType() == 68) {
					write_d(3, 0);
				}
				drawComb();
			}
		}
		// drawValue calls toCharArray on the text, so it runs only for non-null text.
		if (this.field.getText() != null) {
			drawValue();
		}
	}
}
