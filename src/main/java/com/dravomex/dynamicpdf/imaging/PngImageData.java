/*
 * Parses a PNG file's chunks into header fields, palette, transparency, resolution and the joined
 * compressed image data, then writes one image XObject and, when needed, a soft mask XObject.
 * Grey, RGB and palette images keep the zlib data as it is and rely on the PDF PNG predictor to
 * undo the row filters. Images with an alpha channel are decoded, split into colour and alpha
 * samples, and recompressed. The constructor does all the parsing, so draw and
 * getRequiredPdfObjects only read the fields it sets.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.ImageDecoder;
import com.dravomex.dynamicpdf.io.PixelDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PNG image: grey, RGB or palette, with 1 to 16 bits a sample. The compressed data passes
 * through with the PNG predictors; an alpha channel or a palette's transparency becomes a soft mask,
 * a colour-key transparency a colour mask.
 */
public class PngImageData extends ImageData {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private int width;
    private int height;
    private int bitDepth;
    private int colorType;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private byte[] palette;
    private byte[] transparency;
    private byte[] data;            // compressed samples
    private boolean predicted;      // data holds PNG-filtered rows
    private int components;
    private int bitsPerComponent;
    private byte[] softMask;        // compressed mask samples
    private int softMaskBits;

    static boolean canRead(byte[] data) {
        // Needs the full 8-byte signature; null or shorter data returns false instead of being
        // indexed.
        if (data == null || data.length < SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    public PngImageData(byte[] png) {
        if (!canRead(png)) {
            throw new ImageParsingException("The data is not a PNG image.");
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        int interlace = 0;
        int pos = 8;
        // Each chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC; the
        // loop stops at IEND, or when fewer than 8 bytes remain for a chunk head.
        while (pos + 8 <= png.length) {
            int length = readInt(png, pos);
            String type = new String(png, pos + 4, 4, StandardCharsets.US_ASCII);
            int start = pos + 8;
            if (length < 0 || start + length > png.length) {
                throw new ImageParsingException("The PNG image is truncated.");
            }
            if (type.equals("IHDR")) {
                width = readInt(png, start);
                height = readInt(png, start + 4);
                bitDepth = png[start + 8] & 0xFF;
                colorType = png[start + 9] & 0xFF;
                // IHDR holds width, height, bit depth, colour type, and the compression and filter
                // methods, with the interlace method at offset 12.
                interlace = png[start + 12] & 0xFF;
            } else if (type.equals("PLTE")) {
                palette = copy(png, start, length);
            } else if (type.equals("tRNS")) {
                transparency = copy(png, start, length);
            } else if (type.equals("IDAT")) {
                // The IDAT chunks form one zlib stream split into pieces, so they are appended in
                // order.
                idat.write(png, start, length);
            } else if (type.equals("pHYs") && length >= 9 && png[start + 8] == 1) {
                // pixels per metre
                scaleX = 72f / (readInt(png, start) * 0.0254f);
                // Unit 1 is the metre, so pixels per metre × 0.0254 gives pixels per inch; 2835
                // per metre is about 72 per inch, which gives a scale near 1 point per pixel.
                scaleY = 72f / (readInt(png, start + 4) * 0.0254f);
            } else if (type.equals("IEND")) {
                break;
            }
            pos = start + length + 4;
        }
        if (width <= 0 || height <= 0) {
            throw new ImageParsingException("The PNG image has no header.");
        }
        if (interlace != 0) {
            throw new ImageParsingException("Interlaced PNG images are not supported.");
        }
        byte[] compressed = idat.toByteArray();
        // Colour types 0, 2 and 3 have no alpha channel, so their filtered rows pass through
        // unchanged with the predictor flag set.
        switch (colorType) {
            case 0:
            case 2:
            case 3:
                data = compressed;
                predicted = true;
                components = colorType == 2 ? 3 : 1;
                bitsPerComponent = bitDepth;
                if (colorType == 3 && transparency != null) {
                    // A palette with tRNS alpha needs alpha for each pixel: the rows are inflated
                    // and unpacked with the tRNS table, and the result becomes an 8-bit soft mask.
                    ImageDecoder decoder = new ImageDecoder(width, height, bitDepth);
                    decoder.decodeFlate(compressed);
                    decoder.unpack(transparency);
                    softMask = deflate(decoder.getPixelData());
                    softMaskBits = 8;
                }
                break;
            case 4:
            case 6: {
                // Types 4 and 6 interleave alpha with the colour samples, so the decoder separates
                // grey or RGB samples from alpha; the fourth argument marks grey-alpha, and the
                // last is 1 for depth 8 and 2 otherwise.
                PixelDecoder decoder = new PixelDecoder(compressed, width, height, colorType == 4, bitDepth == 8 ? 1 : 2);
                components = colorType == 4 ? 1 : 3;
                byte[] samples = decoder.getData();
                // The sample size is inferred from the decoded length: a 10 × 10 RGB image at 16
                // bits gives 600 bytes, which is at least 10 × 10 × 3 × 2, so the result is 16.
                bitsPerComponent = samples.length >= width * height * components * 2 ? 16 : 8;
                data = deflate(samples);
                byte[] mask = decoder.getSoftMask();
                softMaskBits = mask.length >= width * height * 2 ? 16 : 8;
                softMask = deflate(mask);
                // Cleared so that draw writes no colour-key Mask for an image that already has a
                // soft mask.
                transparency = null;
                break;
            }
            default:
                throw new ImageParsingException("The PNG colour type is not valid.");
        }
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
    }

    private static byte[] copy(byte[] b, int start, int length) {
        byte[] c = new byte[length];
        System.arraycopy(b, start, c, 0, length);
        return c;
    }

    private static byte[] deflate(byte[] raw) {
        return DocumentWriter.deflate(raw, raw.length, 6);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public int getRequiredPdfObjects() {
        return softMask != null ? 2 : 1;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writeImageHeader(writer);
        writer.writeName("ColorSpace");
        if (colorType == 3) {
            writer.writeArrayOpen();
            writer.writeName("Indexed");
            writer.writeName("DeviceRGB");
            writer.writeNumber(palette.length / 3 - 1);
            writer.writeText(palette);
            writer.writeArrayClose();
        } else {
            writer.writeName(components == 3 ? "DeviceRGB" : "DeviceGray");
        }
        writer.writeName("BitsPerComponent");
        writer.writeNumber(bitsPerComponent);
        if (transparency != null && colorType != 3) {
            // a colour key: each sample of the transparent colour, as a range
            writer.writeName("Mask");
            writer.writeArrayOpen();
            // tRNS holds one 16-bit value for grey and three for RGB; the loop reads at most as
            // many byte pairs as there are components, so the RGB bytes 00 FF 00 00 00 10 give the
            // ranges 255 255 0 0 16 16.
            for (int i = 0; i + 1 < transparency.length && i < components * 2; i += 2) {
                int v = (transparency[i] & 0xFF) << 8 | transparency[i + 1] & 0xFF;
                writer.writeNumber(v);
                writer.writeNumber(v);
            }
            writer.writeArrayClose();
        }
        if (softMask != null) {
            writer.writeName("SMask");
            // Index 1 names the second object counted by getRequiredPdfObjects, which the soft
            // mask fills below.
            writer.writeReference(writer.getObjectNumber(1));
        }
        writeStreamEntries(writer, data, predicted, components, bitsPerComponent);
        writer.writeEndObject();

        if (softMask != null) {
            writer.writeBeginObject();
            writer.writeDictionaryOpen();
            writeImageHeader(writer);
            writer.writeName("ColorSpace");
            writer.writeName("DeviceGray");
            writer.writeName("BitsPerComponent");
            writer.writeNumber(softMaskBits);
            writeStreamEntries(writer, softMask, false, 1, softMaskBits);
            writer.writeEndObject();
        }
    }

    private void writeImageHeader(DocumentWriter writer) {
        writer.writeName("Type");
        writer.writeName("XObject");
        writer.writeName("Subtype");
        writer.writeName("Image");
        writer.writeName("Width");
        writer.writeNumber(width);
        writer.writeName("Height");
        writer.writeNumber(height);
    }

    private void writeStreamEntries(DocumentWriter writer, byte[] stream, boolean withPredictor, int colors, int bits) {
        writer.writeName("Filter");
        writer.writeName("FlateDecode");
        // Predictor 15 tells the reader that each row starts with a PNG filter byte; Colors,
        // BitsPerComponent and Columns must match the rows so it can find each row's length. The
        // soft mask is deflated from unfiltered samples, so it is written without a predictor.
        if (withPredictor) {
            writer.writeName("DecodeParms");
            writer.writeDictionaryOpen();
            writer.writeName("Predictor");
            writer.writeNumber(15);
            writer.writeName("Colors");
            writer.writeNumber(colors);
            writer.writeName("BitsPerComponent");
            writer.writeNumber(bits);
            writer.writeName("Columns");
            writer.writeNumber(width);
            writer.writeDictionaryClose();
        }
        writer.writeName("Length");
        writer.writeNumber(stream.length);
        writer.writeDictionaryClose();
        writer.writeStream(stream, 0, stream.length);
    }
}
