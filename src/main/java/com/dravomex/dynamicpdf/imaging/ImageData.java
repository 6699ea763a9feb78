package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceType;
import com.dravomex.dynamicpdf.io.OperatorWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image: its size in pixels, its scale, and the image XObject that draws it.
 */
public abstract class ImageData extends Resource {
    /** Guard counter read by the image classes. */
    public static int mode = 0;

    /**
     * Instances come from the subclasses; getImage picks one by the data's signature.
     */
    protected ImageData() {
    }

    /** The width in pixels. */
    public abstract int getWidth();

    /** The height in pixels. */
    public abstract int getHeight();

    /** The width of a pixel in points (72 / horizontal resolution). */
    public float getScaleX() {
        // One point per pixel, that is 72 pixels an inch; a 300 dpi image returns 0.24.
        return 1f;
    }

    /** The height of a pixel in points (72 / vertical resolution). */
    public float getScaleY() {
        return 1f;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.XOBJECT;
    }

    /**
     * Draws the image with its lower left corner at x, y and the given size, all in PDF space.
     */
    public void draw(OperatorWriter writer, float x, float y, float width, float height) {
        // q and Q keep the cm below from changing the graphics state of the content that follows.
        writer.write_q_();
        // An image XObject fills the unit square, so this scales it to width by height and moves
        // it to x, y.
        writer.write_cm(width, 0, 0, height, x, y);
        writer.write_Do(this);
        writer.write_Q();
    }

    /**
     * Reads an image from its bytes, choosing the class by the format's signature.
     */
    public static ImageData getImage(byte[] data) {
        // The signatures are tried in this order; the first match decides and the rest are not
        // checked.
        if (PngImageData.canRead(data)) {
            return new PngImageData(data);
        }
        if (JpegImageData.isValid(data)) {
            return new JpegImageData(data);
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return new GifImageData(data);
        }
        // Only the first image of a multi-image TIFF is returned.
        if (TiffFile.isValid(data)) {
            return new TiffFile(data).getFirstImage();
        }
        throw new ImageParsingException("The image format is not supported.");
    }

    /**
     * Reads an image from a file.
     */
    public static ImageData getImage(String path) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(path);
        try {
            return getImage(in);
        } finally {
            // A failed close is ignored; the bytes have already been read.
            try {
                in.close();
            } catch (IOException e) {
                // the image is read
            }
        }
    }

    /**
     * Reads an image from a stream.
     */
    public static ImageData getImage(InputStream in) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            // Reads to the end of the stream and leaves it open; the caller closes it.
            while ((n = in.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The IOException becomes a GeneratorException, which callers need not declare.
            throw new GeneratorException(e.getMessage());
        }
        return getImage(bos.toByteArray());
    }
}
