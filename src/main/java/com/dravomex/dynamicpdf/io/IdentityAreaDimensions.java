/*
 * Describes an area with its origin at zero, the given width and height, and a scale of one on
 * both axes, so coordinates pass straight to the superclass's getPdfX and getPdfY conversion. It
 * writes no clipping and no operators, and copying it is refused.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;
import com.dravomex.dynamicpdf.Dimensions;
import com.dravomex.dynamicpdf.GeneratorException;

class IdentityAreaDimensions extends AreaDimensions {
	static private String errorMessage = decode(toChars(""));

    public IdentityAreaDimensions( float w, float h) {
        super( new Dimensions(0.0f,0.0f,w,h) );
    }

    @Override
    public AreaDimensions copyArea() { throw new GeneratorException(errorMessage); }

    @Override
    public float getScaleX() { return 1.0f; }
    @Override
    public float getScaleY() { return 1.0f; }

    @Override
    public float toPdfX(float x) { return super.getPdfX(x); }
    @Override
    public float toPdfY(float y) { return super.getPdfY(y); }

    /**
     * Both writers are left untouched, so the area adds no clipping path and no operators to w.
     */
    @Override
    public void writeClipping(OperatorWriter w) {}
    @Override
    public void writeOperators(OperatorWriter w) {}

    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch(i % 5) {
                case 0  : key = 82; break;
                case 1  : key = 115; break;
                case 2  : key = 115; break;
                case 3  : key = 23; break;
                default : key = 47;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // strings shorter than two characters have their first character masked
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }
}
