package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * Represents a color in the DeviceGray color space.
 */
public class Grayscale extends DeviceColor {

    private final float grayLevel;

    /**
     * Creates a gray level between 0 (black) and 1 (white).
     */
    public Grayscale(float grayLevel) {
        this.grayLevel = grayLevel;
    }

    /**
     * Creates a gray level between 0 (black) and 255 (white).
     */
    public Grayscale(int grayLevel) {
        // Divided by 255 without clamping: 128 gives about 0.502, and out-of-range values pass
        // through.
        this(grayLevel / 255f);
    }

    /** @return The gray level, 0 to 1. */
    public float getGrayLevel() {
        return grayLevel;
    }

    /** @return Black. */
    public static Grayscale getBlack() {
        // Each call returns a new instance.
        return new Grayscale(0f);
    }

    /** @return White. */
    public static Grayscale getWhite() {
        return new Grayscale(1f);
    }

    /** @return Gray (#808080). */
    public static Grayscale getGray() {
        return new Grayscale(128);
    }

    /** @return Dark gray (#A9A9A9). */
    public static Grayscale getDarkGray() {
        return new Grayscale(169);
    }

    /** @return Dim gray (#696969). */
    public static Grayscale getDimGray() {
        return new Grayscale(105);
    }

    /** @return Light grey (#D3D3D3). */
    public static Grayscale getLightGrey() {
        return new Grayscale(211);
    }

    /** @return Silver (#C0C0C0). */
    public static Grayscale getSilver() {
        return new Grayscale(192);
    }

    @Override
    public ColorSpace getColorSpace() {
        return ColorSpace.getDeviceGray();
    }

    @Override
    public RgbColor getRgb() {
        // A gray level maps to equal red, green and blue.
        return new RgbColor(grayLevel, grayLevel, grayLevel);
    }

    @Override
    public int getComponents() {
        return 1;
    }

    @Override
    public void drawFill(OperatorWriter writer) {
        writer.write_g_(this);
    }

    @Override
    public void drawStroke(OperatorWriter writer) {
        writer.write_G(this);
    }

    @Override
    public void drawArray(DocumentWriter writer) {
        writer.writeArrayOpen();
        writer.writeNumber(grayLevel);
        writer.writeArrayClose();
    }

    @Override
    public void toStringBuffer(StringBuffer buffer) {
        appendFraction(buffer, grayLevel);
        buffer.append(" g");
    }

    @Override
    public boolean equals(Object test) {
        // Exact float comparison: Grayscale(128) equals Grayscale(128), but not Grayscale(0.5f).
        return test instanceof Grayscale && ((Grayscale) test).grayLevel == grayLevel;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(grayLevel);
    }
}
