/*
 * Encodes synthetic images with ImageIO writers and turns the bytes into ImageData, either
 * directly or through TiffFile. Each image is drawn on its own page, and the PDF is loaded back
 * with PDFBox to compare the image XObjects' sizes, colour spaces, masks and pixels with what was
 * encoded. The pattern from black(x, y) is the reference: assertPattern judges darkness by the low
 * byte of each decoded RGB value. Some tests patch the TIFF bytes after writing, through renameTag
 * and setTag, to give directory fields values that the write call did not set. Those helpers read
 * only the first directory of a big-endian file.
 */
package com.dravomex.dynamicpdf.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.pageelements.Image;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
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
        // Cells are 4 pixels wide and 3 high: (0,0) gives 0, even, so black; (4,0) gives 1, so
        // white; (4,3) gives 2, so black again.
        return (x / 4 + y / 3) % 2 == 0;
    }

    private static BufferedImage pattern(int type, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, type);
        // In an RGB image the white cells are light blue (0x3080F0); their blue byte 0xF0 still
        // reads as light in assertPattern, while black's 0 reads as dark.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, black(x, y) ? 0x000000 : (type == BufferedImage.TYPE_INT_RGB ? 0x3080F0 : 0xFFFFFF));
        return image;
    }

    private static byte[] write(String format, String compression, BufferedImage... pages) throws Exception {
        // A null byte order leaves the TIFF byte order to the writer; other formats always take
        // this path.
        return write((ByteOrder) null, format, compression, pages);
    }

    /** Writes the pages; a TIFF in little-endian order is an "II" file (null: the writer's default order). */
    private static byte[] write(ByteOrder tiffByteOrder, String format, String compression, BufferedImage... pages) throws Exception {
        // Takes the first writer registered for the format name; next() throws if none is
        // registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (compression != null) {
                // Explicit mode has to be set before setCompressionType; a null compression keeps
                // the writer's default.
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression);
            }
            IIOMetadata stream = null;
            if (tiffByteOrder != null) {
                // Builds a native stream-metadata tree holding only a ByteOrder node, whose value
                // is ByteOrder.toString, LITTLE_ENDIAN or BIG_ENDIAN, and sets the stream metadata
                // from it.
                stream = writer.getDefaultStreamMetadata(param);
                IIOMetadataNode root = new IIOMetadataNode(stream.getNativeMetadataFormatName());
                IIOMetadataNode byteOrder = new IIOMetadataNode("ByteOrder");
                byteOrder.setAttribute("value", tiffByteOrder.toString());
                root.appendChild(byteOrder);
                stream.setFromTree(stream.getNativeMetadataFormatName(), root);
            }
            // A write sequence lets several pages go into one file, as the multi-page TIFF tests
            // need; a null stream metadata leaves the writer's defaults.
            writer.prepareWriteSequence(stream);
            for (BufferedImage page : pages)
                writer.writeToSequence(new IIOImage(page, null, null), param);
            writer.endWriteSequence();
        }
        // The bytes are taken only after the image output stream is closed, which flushes what it
        // buffered into bos.
        return bos.toByteArray();
    }

    /** An image XObject read back: its dictionary's entries and its decoded pixels. */
    private static class Read {
        /**
         * width and height come from the XObject; colorSpace is PDFBox's name such as DeviceGray
         * or Indexed; masked means the dictionary has a Mask entry; pixels is the image as PDFBox
         * decodes it.
         */
        int width, height;
        String colorSpace;
        boolean masked;
        BufferedImage pixels;
    }

    /** Draws the images on one page each and reads the image XObjects back. */
    private static List<Read> drawAndRead(ImageData... images) throws Exception {
        Document document = new Document();
        for (ImageData data : images) {
            // Each image gets its own 400 by 400 page, so the results come back in argument order.
            Page page = new Page(400, 400, 0);
            page.getElements().add(new Image(data, 10, 10));
            document.getPages().add(page);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        document.draw(bos);
        List<Read> result = new ArrayList<>();
        try (PDDocument pdf = Loader.loadPDF(bos.toByteArray())) {
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                PDResources resources = pdf.getPage(i).getResources();
                for (COSName name : resources.getXObjectNames()) {
                    // the evaluation marks of an unlicensed document add a form XObject
                    if (!(resources.getXObject(name) instanceof PDImageXObject))
                        continue;
                    PDImageXObject image = (PDImageXObject) resources.getXObject(name);
                    Read read = new Read();
                    read.width = image.getWidth();
                    read.height = image.getHeight();
                    read.colorSpace = image.getColorSpace().getName();
                    // getDictionaryObject resolves an indirect Mask, so a referenced mask also
                    // counts.
                    read.masked = image.getCOSObject().getDictionaryObject(COSName.MASK) != null;
                    read.pixels = image.getImage();
                    result.add(read);
                }
            }
        }
        // One image XObject is expected per input image, so an image that was not drawn, or a page
        // with an extra image, fails here.
        assertEquals(images.length, result.size());
        return result;
    }

    private static void assertPattern(Read image, int width, int height) {
        // Only the low byte of each pixel is compared, below 0x40 meaning black; the threshold
        // lets values a little off pure black or white still pass.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                assertEquals("pixel " + x + "," + y, black(x, y), (image.pixels.getRGB(x, y) & 0xFF) < 0x40);
    }

    @Test
    public void jpegKeepsSizeAndColourSpace() throws Exception {
        // One gray JPEG of 40 by 30 and one RGB JPEG of 24 by 16; the RGB one's height is not
        // checked.
        List<Read> images = drawAndRead(
                ImageData.getImage(write("jpeg", null, pattern(BufferedImage.TYPE_BYTE_GRAY, 40, 30))),
                ImageData.getImage(write("jpeg", null, pattern(BufferedImage.TYPE_INT_RGB, 24, 16))));
        assertEquals(40, images.get(0).width);
        assertEquals(30, images.get(0).height);
        assertEquals("DeviceGray", images.get(0).colorSpace);
        assertEquals(24, images.get(1).width);
        assertEquals("DeviceRGB", images.get(1).colorSpace);

        // four components: ImageIO writes a raster as a CMYK JPEG
        java.awt.image.WritableRaster cmyk = java.awt.image.Raster.createInterleavedRaster(
                java.awt.image.DataBuffer.TYPE_BYTE, 16, 8, 4, null);
        // A bare raster has no colour model, so its four interleaved byte bands are written as
        // four JPEG components.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(out);
            // Null stream metadata and null write parameters leave everything to the writer's
            // defaults.
            writer.write(null, new IIOImage(cmyk, null, null), null);
        }
        Read read = drawAndRead(ImageData.getImage(bos.toByteArray())).get(0);
        assertEquals(16, read.width);
        // Four components must come out as a DeviceCMYK image XObject.
        assertEquals("DeviceCMYK", read.colorSpace);
    }

    @Test
    public void gifIsIndexedWithItsTransparentColourAsMask() throws Exception {
        // Palette index 0 is black, 1 white and 2 blue; the constructor's last argument makes
        // index 2 the transparent index.
        byte[] r = {0, (byte) 255, 0}, g = {0, (byte) 255, 0}, b = {0, (byte) 255, (byte) 255};
        IndexColorModel palette = new IndexColorModel(8, 3, r, g, b, 2);
        BufferedImage image = new BufferedImage(20, 12, BufferedImage.TYPE_BYTE_INDEXED, palette);
        // Column 19 is all index 2, so it is fully transparent; other pixels follow the pattern,
        // with index 0 black and 1 white.
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 20; x++)
                image.getRaster().setSample(x, y, 0, x == 19 ? 2 : black(x, y) ? 0 : 1);
        Read read = drawAndRead(ImageData.getImage(write("gif", null, image))).get(0);
        assertEquals(20, read.width);
        assertEquals(12, read.height);
        assertEquals("Indexed", read.colorSpace);
        // The GIF's transparent index must become a Mask entry on the indexed image.
        assertTrue(read.masked);
        // Only columns 0 to 18 are compared, since column 19 holds the transparent colour.
        assertPattern(read, 19, 12);
    }

    @Test
    public void tiffCompressionsDecodeToTheSamePixels() throws Exception {
        // Entry 0 writes with the writer's default compression. The three CCITT schemes take
        // bilevel data only, so entries from index 3 on use TYPE_BYTE_BINARY.
        String[] compressions = {null, "PackBits", "LZW", "CCITT RLE", "CCITT T.4", "CCITT T.6"};
        ImageData[] images = new ImageData[compressions.length];
        for (int i = 0; i < compressions.length; i++) {
            // A width of 50 is not a multiple of 8, so bilevel rows end in padding bits, and 37
            // rows end inside a 3-row pattern cell.
            BufferedImage source = pattern(i < 3 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_BYTE_BINARY, 50, 37);
            byte[] tiff = i == 0 ? write("tiff", null, source) : write("tiff", compressions[i], source);
            // getFirstImage takes the one page of each file.
            images[i] = new TiffFile(tiff).getFirstImage();
        }
        List<Read> read = drawAndRead(images);
        for (int i = 0; i < compressions.length; i++) {
            assertEquals(50, read.get(i).width);
            assertEquals(37, read.get(i).height);
            // Gray and bilevel sources alike must come out as DeviceGray.
            assertEquals("DeviceGray", read.get(i).colorSpace);
            assertPattern(read.get(i), 50, 37);
        }
    }

    @Test
    public void tiffLeavingRowsPerStripAndCompressionToTheirDefaultsIsDrawnWhole() throws Exception {
        // one strip, its RowsPerStrip the unsigned 2^32-1 that means "all rows" (the TIFF default)
        byte[] tiff = write("tiff", null, pattern(BufferedImage.TYPE_BYTE_GRAY, 50, 37));
        // Type 4 is a 32-bit LONG; the int -1 is stored as 0xFFFFFFFF, which an unsigned reader
        // sees as 4294967295.
        setTag(tiff, 278, 4, -1);
        // and no Compression tag, whose default is none
        renameTag(tiff, 259, 260);
        Read read = drawAndRead(new TiffFile(tiff).getFirstImage()).get(0);
        assertEquals(37, read.height);
        assertPattern(read, 50, 37);
    }

    /** Gives a field of the first directory of a big-endian TIFF another tag number. */
    private static void renameTag(byte[] tiff, int tag, int newTag) {
        // ByteBuffer starts out big-endian, which is why these helpers fit only big-endian files;
        // bytes 4 to 7 of a TIFF header hold the first directory's offset.
        java.nio.ByteBuffer file = java.nio.ByteBuffer.wrap(tiff);
        int ifd = file.getInt(4);
        // A directory starts with a 2-byte entry count followed by 12-byte entries: tag 2 bytes,
        // type 2, count 4, value or offset 4. Entry i sits at ifd + 2 + 12i, so entry 3 of a
        // directory at 8 starts at 46.
        for (int i = 0, n = file.getShort(ifd); i < n; i++) {
            if (file.getShort(ifd + 2 + 12 * i) == tag)
                file.putShort(ifd + 2 + 12 * i, (short) newTag);
        }
    }

    /** Sets a field of the first directory of a big-endian TIFF to one value of the type (3 short, 4 long). */
    private static void setTag(byte[] tiff, int tag, int type, int value) {
        java.nio.ByteBuffer file = java.nio.ByteBuffer.wrap(tiff);
        int ifd = file.getInt(4);
        for (int i = 0, n = file.getShort(ifd); i < n; i++) {
            // Only an entry already present is changed, with its count set to 1. For type 3 and
            // value 2, the int written is 2 << 16 = 0x00020000, so bytes 8 and 9 read 0x0002.
            int entry = ifd + 2 + 12 * i;
            // a short value sits in the first two bytes of the entry's value field
            if (file.getShort(entry) == tag)
                file.putShort(entry + 2, (short) type).putInt(entry + 4, 1).putInt(entry + 8, type == 3 ? value << 16 : value);
        }
    }

    @Test
    public void sixteenBitTiffWithHorizontalPredictorIsUndifferenced() throws Exception {
        // A 16-bit gray image, so the differences below need the full 16-bit range.
        BufferedImage source = pattern(BufferedImage.TYPE_USHORT_GRAY, 50, 37);
        // LZW over the differences of neighbouring samples, as a predictor 2 file holds them
        WritableRaster samples = source.getRaster();
        // Columns run right to left so each difference uses the left neighbour's original sample,
        // not one already replaced; & 0xFFFF wraps negatives, so 0 - 65535 becomes 1.
        for (int y = 0; y < 37; y++)
            for (int x = 49; x > 0; x--)
                samples.setSample(x, y, 0, (samples.getSample(x, y, 0) - samples.getSample(x - 1, y, 0)) & 0xFFFF);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("LZW");
        // the writer differences 8-bit samples only: it writes Predictor 1, set to 2 afterwards
        TIFFDirectory fields = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(source), param));
        // Adds a Predictor field of 1 so that the directory has the entry at all, since setTag
        // only changes tags that are present.
        fields.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(317), 1));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bos)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(source, null, fields.getAsMetadata()), param);
        }
        byte[] tiff = bos.toByteArray();
        // The file now declares horizontal differencing, which matches the stored data, so the
        // decoder must add each sample back to its left neighbour.
        setTag(tiff, 317, 3, 2);
        Read read = drawAndRead(new TiffFile(tiff).getFirstImage()).get(0);
        assertEquals("DeviceGray", read.colorSpace);
        assertPattern(read, 50, 37);
    }

    @Test
    public void laterPagesOfALittleEndianSixteenBitTiffKeepTheirByteOrder() throws Exception {
        BufferedImage first = pattern(BufferedImage.TYPE_USHORT_GRAY, 20, 15);
        // a gray whose two bytes differ: 0x3399 is about 20% gray, read byte-swapped it is 60%
        BufferedImage second = new BufferedImage(20, 15, BufferedImage.TYPE_USHORT_GRAY);
        for (int y = 0; y < 15; y++)
            for (int x = 0; x < 20; x++)
                second.getRaster().setSample(x, y, 0, 0x3399);
        // Two 20 by 15 pages, both 16-bit, in one little-endian file.
        byte[] tiff = write(ByteOrder.LITTLE_ENDIAN, "tiff", null, first, second);
        // A little-endian TIFF starts with the bytes II.
        assertEquals("II", new String(tiff, 0, 2, "US-ASCII"));
        TiffImageDataList pages = new TiffFile(tiff).getImages();
        List<Read> read = drawAndRead(pages.getTiffImageData(0), pages.getTiffImageData(1));
        assertPattern(read.get(0), 20, 15);
        assertEquals("DeviceGray", read.get(1).colorSpace);
        // The 8-bit result must be 0x33 within 2, the high byte of 0x3399; read with its bytes
        // swapped, as 0x9933, it would be near 0x99.
        for (int y = 0; y < 15; y++)
            for (int x = 0; x < 20; x++)
                assertEquals("pixel " + x + "," + y, 0x33, read.get(1).pixels.getRGB(x, y) & 0xFF, 2);
    }

    @Test
    public void lzwDecodesKnownInputs() throws Exception {
        // the example of the PDF reference: codes 256 45 258 258 65 259 66 257
        byte[] example = {(byte) 0x80, 0x0B, 0x60, 0x50, 0x22, 0x0C, 0x0C, (byte) 0x85, 0x01};
        // The string is built from the first getLength bytes of getData.
        com.dravomex.dynamicpdf.io.LzwDecoder decoder = new com.dravomex.dynamicpdf.io.LzwDecoder(example, 10);
        assertEquals("-----A---B", new String(decoder.getData(), 0, decoder.getLength(), "US-ASCII"));

        // noise fills the table past 511, 1023 and 2047 codes and makes the encoder clear it
        BufferedImage noise = new BufferedImage(120, 90, BufferedImage.TYPE_BYTE_GRAY);
        // Seed 7 makes the noise the same on every run.
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++)
                noise.getRaster().setSample(x, y, 0, random.nextInt(256));
        // The noise goes through the writer's LZW and the library's decoder, with no predictor.
        Read read = drawAndRead(new TiffFile(write("tiff", "LZW", noise)).getFirstImage()).get(0);
        BufferedImage decoded = read.pixels;
        // LZW is lossless, so every 8-bit sample must match exactly.
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++)
                assertEquals(noise.getRaster().getSample(x, y, 0), decoded.getRaster().getSample(x, y, 0));
    }

    @Test
    public void tiffPagesAreListedInOrder() throws Exception {
        // Three pages of different sizes and colour types, so a page read from the wrong place
        // shows a wrong size.
        byte[] tiff = write("tiff", "LZW", pattern(BufferedImage.TYPE_INT_RGB, 10, 10),
                pattern(BufferedImage.TYPE_INT_RGB, 20, 15), pattern(BufferedImage.TYPE_BYTE_GRAY, 30, 5));
        TiffImageDataList pages = new TiffFile(tiff).getImages();
        // All three directories must be listed.
        assertEquals(3, pages.size());
        List<Read> read = drawAndRead(pages.getTiffImageData(0), pages.getTiffImageData(1), pages.getTiffImageData(2));
        assertEquals(20, read.get(1).width);
        assertEquals("DeviceRGB", read.get(1).colorSpace);
        assertEquals(5, read.get(2).height);
        assertPattern(read.get(2), 30, 5);
    }

    @Test
    public void truncatedFilesAreImageParsingErrors() throws Exception {
        byte[][] files = {write("jpeg", null, pattern(BufferedImage.TYPE_INT_RGB, 30, 30)),
                write("gif", null, pattern(BufferedImage.TYPE_INT_RGB, 30, 30)),
                write("tiff", "LZW", pattern(BufferedImage.TYPE_INT_RGB, 30, 30))};
        // The JPEG is cut to 20 bytes; the GIF and TIFF are cut to half their length.
        int[] lengths = {20, files[1].length / 2, files[2].length / 2};
        for (int i = 0; i < files.length; i++) {
            byte[] truncated = java.util.Arrays.copyOf(files[i], lengths[i]);
            try {
                // TiffFile.isValid sends the TIFF to TiffFile, while JPEG and GIF go through
                // ImageData.getImage, so each file meets the parser of its own format.
                ImageData image = TiffFile.isValid(truncated) ? new TiffFile(truncated).getFirstImage() : ImageData.getImage(truncated);
                drawAndRead(image);
                // Reached only when neither parsing nor drawing threw; an exception of any other
                // type also fails the test.
                fail("a truncated file was read");
            } catch (ImageParsingException expected) {
            }
        }
    }
}
