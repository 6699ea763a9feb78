package com.dravomex.dynamicpdf;

/**
 * An RGB color given as a hexadecimal web color text ("RRGGBB", with or
 * without a leading '#').
 */
public class WebColor extends RgbColor {

    public WebColor(String hex) {
        super(component(hex, 0), component(hex, 2), component(hex, 4));
    }

    private static int component(String hex, int offset) {
        String digits = hex.trim();
        // After trimming, only the last six characters count, so a leading '#' drops out. Fewer
        // than six characters throw StringIndexOutOfBoundsException, and a non-hex pair throws
        // NumberFormatException. For example, "#FF8000" gives 255, 128, 0.
        digits = digits.substring(digits.length() - 6);
        return Integer.parseInt(digits.substring(offset, offset + 2), 16);
    }
}
