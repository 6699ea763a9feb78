package com.dravomex.dynamicpdf.text;

/**
 * Marks a font whose embedded program is cut down to the glyphs that the document uses.
 */
public interface IFontSubsettable {
}
