/*
 * Builds a list box field's appearance stream as PDF content operators. drawContents paints the
 * background and border, and when the field's selected index is above zero it calls drawItems.
 * drawItems resolves a font through resolveFonts or the form's substitute font, and picks a size
 * with longestItem and fitFontSize when none is set. It then clips to the inner box, highlights
 * selected rows and writes one text line per visible item. The static messages array holds
 * exception texts built once through prepareChars and decode.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.DeviceColor;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.forms.FormFieldFlags;
import com.dravomex.dynamicpdf.forms.ListBoxField;
import com.dravomex.dynamicpdf.merger.forms.FontNotFoundException;
import com.dravomex.dynamicpdf.pageelements.forms.EmbeddedOpenTypeFont;
import com.dravomex.dynamicpdf.text.LineBreaker;
import com.dravomex.dynamicpdf.text.OpenTypeFont;

public class ListBoxAppearance extends FormFieldXObject {

    /**
     * Index 0 is thrown when a single-select field has more than one selected value; index 1 is
     * thrown when no font is available.
     */
    private static String[] messages = {decode(prepareChars("")), decode(prepareChars(""))};
    /**
     * Kept with its list type so list-only getters such as getValues, getSelectedIndex and
     * indexOfValue are reachable without casting getField().
     */
    private ListBoxField listBox;

    public ListBoxAppearance(ListBoxField listBox, float width, float height,
                             DocumentWriter writer, ContentBuffer content) {
        super(listBox, width, height, writer, content);
        this.listBox = listBox;
    }

    /**
     * Everything it writes sits inside one BMC/EMC and q/Q pair, and only when at least one row
     * fits; otherwise it emits nothing.
     */
    private void drawItems() {
        boolean e = verbose;
        Font baseFont = this.listBox.getFont();
        float fontSize = this.listBox.getFontSize();
        DeviceColor textColor = this.getField().getTextColor();
        float availableWidth = this.width;
        float height = this.height;
        float borderWidth;
        if (this.listBox.getBorderStyle() != null) {
            // The border width is doubled here, so a style width of 1.5 gives 3, and a field with
            // no style counts as 2.
            borderWidth = this.listBox.getBorderStyle().getBorderWidth() * 2;
        } else {
            borderWidth = 2.0F;
        }
        String[] values = this.listBox.getValues();
        String longest = this.longestItem(values);
        fontResolved: {
            if (baseFont != null) {
                // resolveFonts fills the inherited font pair; a field without its own font falls
                // through to the substitute-font check below.
                setFonts(resolveFonts(baseFont));
                if (!e) {
                    break fontResolved;
                }
            }
            // Throws unless the field allows substitution and the form actually has a substitute
            // font.
            if (!super.getField().getUseSubstituteFont() || (super.getField().getUseSubstituteFont() && super.getDocument().getForm().getSubstituteFont() == null)) {
                throw new FontNotFoundException(messages[1]);
            }
            baseFont = super.getDocument().getForm().getSubstituteFont();
            super.setCurrentFont(baseFont);
        }
        // The original OpenType font in slot 1 is preferred over the embedded copy in slot 0, and
        // the field's own font is the last resort.
        if (super.getFonts() != null) {
            if (super.getFonts()[1] != null) {
                baseFont = super.getFonts()[1];
            } else if (super.getFonts()[0] != null) {
                baseFont = super.getFonts()[0];
            } else {
                baseFont = this.listBox.getFont();
            }
        }
        if (fontSize <= 0.0F) {
            // Auto-size is measured on the longest item against the width less twice the doubled
            // border; a width of 100 with border 1 gives 100 - 2 * 2 = 96.
            fontSize = this.fitFontSize(longest.toCharArray(), baseFont, availableWidth - 2.0F * borderWidth);
        }
        // Font metrics are per 1000 units: ascender 800, descender -200 and size 10 give a row
        // height of 10.
        float fontHeight = (baseFont.getAscender() - baseFont.getDescender()) * fontSize / 1000.0F;
        // With height 52 and borderWidth 2 this gives round(50 / 10) = 5 visible rows.
        int visibleCount = Math.round((height - borderWidth) / fontHeight);
        if (visibleCount > 0) {
            this.setFontsAssigned(true);
            this.setCurrentFont(baseFont);
            this.write_BMC();
            this.write_q_();
            // The re, W, n sequence sets a clip to the inner box, so highlights and text cannot
            // paint over the border; the later Q lifts it.
            this.write_re(borderWidth / 2.0F, borderWidth - borderWidth / 2.0F, availableWidth - borderWidth, height - borderWidth);
            this.write_W();
            this.write_n();
            float textTop = height - fontHeight;
            int lineCount = values.length;
            // Only as many lines as fit are written, even when the list is longer.
            if (lineCount > visibleCount) {
                lineCount = visibleCount;
            }
            int firstIndex = 0;
            if (this.listBox.getValue() != null) {
                String[] items = this.listBox.getValue().split("");
                // Several selected values are rejected unless the field's flags include
                // VAR_MULTISELECT.
                if (items.length > 1 && (this.listBox.getFlags().getValue() & FormFieldFlags.VAR_MULTISELECT) == 0) {
                    throw new GeneratorException(messages[0]);
                }
                int i = 0;
                if (e || i < items.length) {
                    do {
                        int index = this.listBox.indexOfValue(items[i]);
                        if (index != -1) {
                            // The scroll offset is set only from the first selected value, and
                            // only when that value lies at or beyond the last visible row; later
                            // values are shifted by the same offset.
                            if (i <= 0 && index + 1 >= visibleCount) {
                                // the first selected item lies beyond the visible rows: scroll the list
                                scrolled: {
                                    if (values.length == index + 1) {
                                        firstIndex = values.length - (index + 1);
                                        if (!e) {
                                            break scrolled;
                                        }
                                    }
                                    if (index + 1 == visibleCount) {
                                        firstIndex = values.length - index - 1;
                                        if (e) {
                                            firstIndex = values.length - index;
                                        }
                                    } else {
                                        firstIndex = values.length - index;
                                    }
                                }
                                index -= firstIndex;
                                if (e) {
                                    index -= firstIndex;
                                }
                            } else {
                                index -= firstIndex;
                            }
                            // rowY grows with the shifted index, offset by getBorderWidth2; the
                            // fill colour is set before each rectangle.
                            if (index <= visibleCount) {
                                float rowY = index * fontHeight + this.getBorderWidth2();
                                // selection highlight
                                this.write_rg_(new RgbColor(0.698044F, 0.705887F, 0.749023F));
                                // For border types 66 and 73 the highlight is inset by a full
                                // border width on the sides, rather than half.
                                if (this.listBox.getBorderStyle() != null && (this.listBox.getBorderStyle().getType() == 66 || this.listBox.getBorderStyle().getType() == 73)) {
                                    this.write_re(borderWidth, borderWidth / 2.0F + rowY, availableWidth - 2.0F * borderWidth, fontHeight);
                                    if (e) {
                                        this.write_re(borderWidth / 2.0F, rowY, availableWidth - borderWidth, fontHeight);
                                    }
                                } else {
                                    this.write_re(borderWidth / 2.0F, rowY, availableWidth - borderWidth, fontHeight);
                                }
                                this.write_f();
                            }
                        }
                        i++;
                    } while (i < items.length);
                }
            }
            // Moving from the row top by the descender puts the baseline on the glyphs: with
            // textTop 42, descender -200 and size 10 it is 44 less getBorderWidth2.
            float baseline = textTop - baseFont.getDescender() * fontSize / 1000.0F - this.getBorderWidth2();
            float x;
            // Border types 66 and 73 indent text by twice the border width and drop it by half a
            // border.
            if (this.listBox.getBorderStyle() != null && (this.listBox.getBorderStyle().getType() == 66 || this.listBox.getBorderStyle().getType() == 73)) {
                x = borderWidth + borderWidth;
                baseline -= borderWidth / 2.0F;
            } else {
                x = borderWidth;
            }
            this.write_BT();
            // The font and fill colour are set once in the first text block and carry into later
            // BT blocks, because text state persists until the Q.
            this.write_Tf(baseFont, fontSize);
            (textColor != null ? textColor : Grayscale.getBlack()).drawFill(this);
            this.write_Td_(x, baseline);
            this.write_Tj_(values[firstIndex].toCharArray(), false);
            this.write_ET();
            lines: {
                int line;
                if (e) {
                    line = 1;
                } else {
                    line = 1;
                    if (line >= lineCount || firstIndex >= values.length - 1) {
                        break lines;
                    }
                }
                // Each further item drops one row height and advances firstIndex, stopping at
                // lineCount or at the last value.
                do {
                    baseline -= fontHeight;
                    this.write_BT();
                    this.write_Td_(x, baseline);
                    firstIndex++;
                    this.write_Tj_(values[firstIndex].toCharArray(), false);
                    this.write_ET();
                } while (++line < lineCount && firstIndex < values.length - 1);
            }
            this.write_Q();
            this.write_EMC();
        }
    }

    // Searches for the largest font size at which the text fits, clamped to 4..12.
    private float fitFontSize(char[] text, Font font, float maxWidth) {
        // Starts at size 1 and grows in steps of 5. After an overshoot it steps back and halves
        // the step, and it stops once an overshoot happens with a step of 0.01 or less, or once
        // size reaches 1600. For a text 10 units wide per point and maxWidth 73, the sizes run 6,
        // 11 (too wide), then back toward 7.3.
        float size = 1.0F;
        boolean e = verbose;
        boolean searching = true;
        float step = 5.0F;
        search: {
            loop: {
                if (this.listBox.getBorderStyle() != null && (this.listBox.getBorderStyle().getType() == 66 || this.listBox.getBorderStyle().getType() == 73)) {
                    // Border types 66 and 73 take four border widths off the room, treating a zero
                    // width as 1.
                    maxWidth -= (this.listBox.getBorderStyle().getBorderWidth() == 0 ? 1.0F : this.listBox.getBorderStyle().getBorderWidth()) * 4.0F;
                    if (e) {
                        break loop;
                    }
                }
                if (!searching || !(size < 1600.0F)) {
                    break search;
                }
            }
            do {
                if (!(font.getTextWidth(text, size) < maxWidth)) {
                    if (step <= 0.01F) {
                        size -= step;
                        searching = false;
                        if (!e) {
                            continue;
                        }
                    }
                    size -= step;
                    step /= 2.0F;
                    if (!e) {
                        continue;
                    }
                }
                size += step;
            } while (searching && size < 1600.0F);
        }
        // Results are clamped, so a tiny field still gets size 4 and a wide one at most 12.
        if (size < 4.0F) {
            if (!e) {
                return 4.0F;
            }
            size = 4.0F;
        }
        if (size > 12.0F) {
            size = 12.0F;
        }
        return size;
    }

    /**
     * Returns the first string of greatest length, so ties keep the earlier item; an empty array
     * yields the empty string.
     */
    private String longestItem(String[] values) {
        int index = 0;
        String longest = "";
        int longestLength;
        if (verbose) {
            index = 0;
            longestLength = 0;
            longest = "";
        } else {
            longestLength = 0;
            if (index >= values.length) {
                return longest;
            }
        }
        do {
            if (longestLength < values[index].length()) {
                longestLength = values[index].length();
                longest = values[index];
            }
            index++;
        } while (index < values.length);
        return longest;
    }

    /**
     * Returns a two-slot array. A non-OpenType font goes in slot 0. An OpenType font goes in slot
     * 1, and when its font file settings are not enabled, an embedded copy is placed in slot 0,
     * reusing one the form appearance already holds when findFont finds it.
     */
    private Font[] resolveFonts(Font font) {
        Font[] loadedFonts = new Font[2];
        if (font instanceof OpenTypeFont) {
            if (!((OpenTypeFont) font).getFontFile().getSettings().isEnabled()) {
                EmbeddedOpenTypeFont embeddedFont = new EmbeddedOpenTypeFont((OpenTypeFont) font,
                        LineBreaker.getDefault());
                Font fontToRegister;
                if (getDocument().getForm().getAppearance().findFont(embeddedFont) == null) {
                    getDocument().getForm().getAppearance().addFont(embeddedFont);
                    if (!verbose) {
                        fontToRegister = embeddedFont;
                    } else {
                        fontToRegister = getDocument().getForm().getAppearance().findFont(embeddedFont);
                    }
                } else {
                    fontToRegister = getDocument().getForm().getAppearance().findFont(embeddedFont);
                }
                getDocument().getForm().getAppearance().addFont(fontToRegister);
                loadedFonts[0] = fontToRegister;
            }
            loadedFonts[1] = font;
        } else {
            loadedFonts[0] = font;
        }
        return loadedFonts;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] s) {
        // The array is changed in place, and the result is interned, so equal texts share one
        // String.
        int length = s.length;
        for (int index = 0; length > index; index++) {
            char current = s[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 94;
                    break;
            }
            s[index] = (char) (key ^ current);
        }
        return new String(s).intern();
    }

    /**
     * Only a one-character input is XORed with 0x5e before decoding; other inputs pass through
     * unchanged.
     */
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * Order matters: the background fill comes first so the border and items paint over it.
     */
    public void drawContents() {
        if (getField().getBackgroundColor() != null) {
            getField().getBackgroundColor().drawFill(this);
            // Fills the whole box from the origin at full width and height.
            write_re(0.0F, 0.0F, width, height);
            write_f();
        }
        boolean drawnRect = false;
        if (getField().getBorderColor() != null) {
            getField().getBorderColor().drawStroke(this);
        }
        float borderWidth;
        if (listBox.getBorderStyle() != null) {
            borderWidth = listBox.getBorderStyle().getBorderWidth();
        } else {
            // Unlike drawItems, this width is not doubled, and it defaults to 1.
            borderWidth = 1.0F;
        }
        if (getField().getBorderStyle() != null) {
            this.drawBorderStyle(getField().getBorderStyle());
            // For border type 85 only the path from drawBorderStyle is stroked, and drawnRect
            // stops the rectangle below from being added again.
            if (getField().getBorderStyle().getType() == 85) {
                write_s_();
                drawnRect = true;
                if (verbose) {
                    write_re(borderWidth / 2.0F, borderWidth - borderWidth / 2.0F, width - borderWidth, height - borderWidth);
                    write_s_();
                }
            } else {
                // A stroke is centred on its path, so insetting by half the width keeps it inside
                // the box: width 2 gives the rectangle (1, 1, width - 2, height - 2).
                write_re(borderWidth / 2.0F, borderWidth - borderWidth / 2.0F, width - borderWidth, height - borderWidth);
                write_s_();
            }
        }
        // Items, including highlights and text, are drawn only when the selected index is above
        // zero.
        if (this.listBox.getSelectedIndex() > 0) {
            this.drawItems();
        }
        if (getField().getBorderStyle() != null && !drawnRect) {
            write_re(borderWidth / 2.0F, borderWidth - borderWidth / 2.0F, width - borderWidth, height - borderWidth);
        }
        write_s_();
    }
}
