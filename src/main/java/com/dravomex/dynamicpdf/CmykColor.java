/*
 * CmykColor is an immutable DeviceCMYK color. Its four components are written as "k" (fill) or "K"
 * (stroke) operands, as a four-number array, or as text, and getRgb gives an approximate RGB
 * equivalent.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * Represents a color in the DeviceCMYK color space.
 */
public class CmykColor extends DeviceColor {

    private final float cyan;
    private final float magenta;
    private final float yellow;
    private final float black;

    /**
     * Creates a CMYK color from components between 0 and 1.
     */
    public CmykColor(float cyan, float magenta, float yellow, float black) {
        // Components are stored as given with no range check. Only getRgb clamps values above 1.
        this.cyan = cyan;
        this.magenta = magenta;
        this.yellow = yellow;
        this.black = black;
    }

    public float getC() {
        return cyan;
    }

    public float getM() {
        return magenta;
    }

    public float getY() {
        return yellow;
    }

    public float getK() {
        return black;
    }

    /** @return Black (0 0 0 1). */
    public static CmykColor getBlack() {
        return new CmykColor(0f, 0f, 0f, 1f);
    }

    /** @return Cyan (1 0 0 0). */
    public static CmykColor getCyan() {
        return new CmykColor(1f, 0f, 0f, 0f);
    }

    /** @return Magenta (0 1 0 0). */
    public static CmykColor getMagenta() {
        return new CmykColor(0f, 1f, 0f, 0f);
    }

    /** @return Yellow (0 0 1 0). */
    public static CmykColor getYellow() {
        return new CmykColor(0f, 0f, 1f, 0f);
    }

    @Override
    public ColorSpace getColorSpace() {
        return ColorSpace.getDeviceCmyk();
    }

    @Override
    public RgbColor getRgb() {
        // Each channel is (1 - min(1, component)) × (1 - min(1, black)). For example, c=0.2, m=0,
        // y=1, k=0.5 gives k=0.5 and RGB 0.4, 0.5, 0. Values below 0 are not clamped and can give
        // channels above 1.
        float k = 1f - Math.min(1f, black);
        return new RgbColor((1f - Math.min(1f, cyan)) * k, (1f - Math.min(1f, magenta)) * k,
                (1f - Math.min(1f, yellow)) * k);
    }

    @Override
    public int getComponents() {
        return 4;
    }

    @Override
    public void drawFill(OperatorWriter writer) {
        // The lowercase operator sets the fill color and the uppercase one in drawStroke sets the
        // stroke color, both with the four components as operands.
        writer.write_k_(this);
    }

    @Override
    public void drawStroke(OperatorWriter writer) {
        writer.write_K(this);
    }

    @Override
    public void drawArray(DocumentWriter writer) {
        // The array holds the components in C, M, Y, K order, matching the DeviceCMYK component
        // order.
        writer.writeArrayOpen();
        writer.writeNumber(cyan);
        writer.writeNumber(magenta);
        writer.writeNumber(yellow);
        writer.writeNumber(black);
        writer.writeArrayClose();
    }

    @Override
    public void toStringBuffer(StringBuffer buffer) {
        appendFraction(buffer, cyan);
        buffer.append(' ');
        appendFraction(buffer, magenta);
        buffer.append(' ');
        appendFraction(buffer, yellow);
        buffer.append(' ');
        appendFraction(buffer, black);
        // The text ends with the fill operator "k", so it always describes a fill color, never a
        // stroke.
        buffer.append(" k");
    }

    @Override
    public boolean equals(Object test) {
        // Only another CmykColor can be equal, and components are compared exactly with ==, so 0.5
        // and 0.50001 differ.
        if (!(test instanceof CmykColor)) {
            return false;
        }
        CmykColor other = (CmykColor) test;
        return other.cyan == cyan && other.magenta == magenta && other.yellow == yellow
                && other.black == black;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR, so each component's bit pattern is scaled by a power of
        // 31 (1, 31, 961, 29791) before the four are XORed.
        return Float.floatToIntBits(cyan) ^ Float.floatToIntBits(magenta) * 31
                ^ Float.floatToIntBits(yellow) * 961 ^ Float.floatToIntBits(black) * 29791;
    }
}
