package com.dravomex.dynamicpdf.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.pageelements.Image;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;

/**
 * Draws JPEG, GIF and TIFF images through Image on a page and reads them back with PDFBox.
 */
public class ImageFormatsTest {

    // a pattern that the decoders must give back pixel for pixel: black squares on white
    private static boolean black(int x, int y) {
        return (x / 4 + y / 3) % 2 == 0;
    }

    private static BufferedImage pattern(int type, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, type);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, black(x, y) ? 0x000000 : (type == BufferedImage.TYPE_INT_RGB ? 0x3080F0 : 0xFFFFFF));
        return image;
    }

    private static byte[] write(String format, String compression, BufferedImage... pages) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (compression != null) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression);
            }
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages)
                writer.writeToSequence(new IIOImage(page, null, null), param);
            writer.endWriteSequence();
        }
        return bos.toByteArray();
    }

    /** Draws the images on one page each and returns the image XObjects read back. */
    private static List<PDImageXObject> drawAndRead(ImageData... images) throws Exception {
        Document document = new Document();
        for (ImageData data : images) {
            Page page = new Page(400, 400, 0);
            page.getElements().add(new Image(data, 10, 10));
            document.getPages().add(page);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        document.draw(bos);
        List<PDImageXObject> result = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(bos.toByteArray())) {
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                PDResources resources = pdf.getPage(i).getResources();
                for (COSName name : resources.getXObjectNames())
                    result.add((PDImageXObject) resources.getXObject(name));
                // PDFBox decodes the image while the document is open
                result.get(result.size() - 1).getImage();
            }
        }
        assertEquals(images.length, result.size());
        return result;
    }

    private static void assertPattern(PDImageXObject image, int width, int height) throws Exception {
        BufferedImage decoded = image.getImage();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                assertEquals("pixel " + x + "," + y, black(x, y), (decoded.getRGB(x, y) & 0xFF) < 0x40);
    }

    @Test
    public void jpegKeepsSizeAndColourSpace() throws Exception {
        List<PDImageXObject> images = drawAndRead(
                ImageData.getImage(write("jpeg", null, pattern(BufferedImage.TYPE_BYTE_GRAY, 40, 30))),
                ImageData.getImage(write("jpeg", null, pattern(BufferedImage.TYPE_INT_RGB, 24, 16))));
        assertEquals(40, images.get(0).getWidth());
        assertEquals(30, images.get(0).getHeight());
        assertEquals("DeviceGray", images.get(0).getColorSpace().getName());
        assertEquals(24, images.get(1).getWidth());
        assertEquals("DeviceRGB", images.get(1).getColorSpace().getName());
    }

    @Test
    public void gifIsIndexedWithItsTransparentColourAsMask() throws Exception {
        byte[] r = {0, (byte) 255, 0}, g = {0, (byte) 255, 0}, b = {0, (byte) 255, (byte) 255};
        IndexColorModel palette = new IndexColorModel(8, 3, r, g, b, 2);
        BufferedImage image = new BufferedImage(20, 12, BufferedImage.TYPE_BYTE_INDEXED, palette);
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 20; x++)
                image.getRaster().setSample(x, y, 0, x == 19 ? 2 : black(x, y) ? 0 : 1);
        PDImageXObject read = drawAndRead(ImageData.getImage(write("gif", null, image))).get(0);
        assertEquals(20, read.getWidth());
        assertEquals(12, read.getHeight());
        assertEquals("Indexed", read.getColorSpace().getName());
        assertNotNull(read.getCOSObject().getDictionaryObject(COSName.MASK));
        assertPattern(read, 19, 12);
    }

    @Test
    public void tiffCompressionsDecodeToTheSamePixels() throws Exception {
        String[] compressions = {null, "PackBits", "LZW", "CCITT RLE", "CCITT T.4", "CCITT T.6"};
        ImageData[] images = new ImageData[compressions.length];
        for (int i = 0; i < compressions.length; i++) {
            BufferedImage source = pattern(i < 3 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_BYTE_BINARY, 50, 37);
            byte[] tiff = i == 0 ? write("tiff", null, source) : write("tiff", compressions[i], source);
            images[i] = new TiffFile(tiff).getFirstImage();
        }
        List<PDImageXObject> read = drawAndRead(images);
        for (int i = 0; i < compressions.length; i++) {
            assertEquals(50, read.get(i).getWidth());
            assertEquals(37, read.get(i).getHeight());
            assertEquals("DeviceGray", read.get(i).getColorSpace().getName());
            assertPattern(read.get(i), 50, 37);
        }
    }

    @Test
    public void tiffPagesAreListedInOrder() throws Exception {
        byte[] tiff = write("tiff", "LZW", pattern(BufferedImage.TYPE_INT_RGB, 10, 10),
                pattern(BufferedImage.TYPE_INT_RGB, 20, 15), pattern(BufferedImage.TYPE_BYTE_GRAY, 30, 5));
        TiffImageDataList pages = new TiffFile(tiff).getImages();
        assertEquals(3, pages.size());
        List<PDImageXObject> read = drawAndRead(pages.getTiffImageData(0), pages.getTiffImageData(1), pages.getTiffImageData(2));
        assertEquals(20, read.get(1).getWidth());
        assertEquals("DeviceRGB", read.get(1).getColorSpace().getName());
        assertEquals(5, read.get(2).getHeight());
        assertPattern(read.get(2), 30, 5);
    }

    @Test
    public void truncatedFilesAreImageParsingErrors() throws Exception {
        byte[][] files = {write("jpeg", null, pattern(BufferedImage.TYPE_INT_RGB, 30, 30)),
                write("gif", null, pattern(BufferedImage.TYPE_INT_RGB, 30, 30)),
                write("tiff", "LZW", pattern(BufferedImage.TYPE_INT_RGB, 30, 30))};
        int[] lengths = {20, files[1].length / 2, files[2].length / 2};
        for (int i = 0; i < files.length; i++) {
            byte[] truncated = java.util.Arrays.copyOf(files[i], lengths[i]);
            try {
                ImageData image = TiffFile.isValid(truncated) ? new TiffFile(truncated).getFirstImage() : ImageData.getImage(truncated);
                drawAndRead(image);
                fail("a truncated file was read");
            } catch (ImageParsingException expected) {
            }
        }
    }
}
