/*
 * Turns the drawing of one page into a PDF content stream by extending OperatorWriter. Operators
 * that reference fonts, XObjects, patterns or extended graphics states register them in the page's
 * PageResources as they are written. The color-space, font, pattern and spot-color writers record
 * the new value in the graphics state, so setFillColorSpace and setStrokeColorSpace can skip
 * output that would change nothing. When a PathTracker is set, the path-building, painting and
 * gray/RGB/CMYK color overrides report to it before emitting their operator. For unlicensed
 * documents the two watermark methods add an image, a filled band with linked text and a
 * product-name line, and draw finally writes the buffer as a stream object and releases it.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.CmykColor;
import com.dravomex.dynamicpdf.ColorSpace;
import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Gradient;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LicenseManager;
import com.dravomex.dynamicpdf.NamedTagType;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceType;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.SpotColor;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.UrlAction;
import com.dravomex.dynamicpdf.pageelements.Link;
import com.dravomex.dynamicpdf.text.IFontSubsettable;

public class PageWriter extends OperatorWriter {
    /**
     * Each entry is built once at class load by passing a literal through prepareChars and decode.
     * Index 0 names the watermark paragraph tag, index 1 starts the watermark link URL, index 2 is
     * the message for numbers too large to format, and index 3 is written just before the
     * watermark image Do in appendWatermarkImage.
     */
    private static String[] strings2 = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};
    private static char[] watermarkText = decode(prepareChars("")).toCharArray();
    /**
     * Measured once at class load in 10-point Helvetica, so drawWatermarkAppend only has to
     * measure the per-document codes text and add it to this width.
     */
    private static float baseTextWidth = Font.getHelvetica().getTextWidth(watermarkText, 10.0f);
    /**
     * writeInlineImage splices these three arrays into the inline image dictionary: first the
     * decode array, then the prefix and suffix back to back, which together form the "/IM true"
     * entry.
     */
    private static byte[] inlineImageSuffix = new byte[] {' ', 't', 'r', 'u', 'e'};
    private static byte[] inlineImagePrefix = new byte[] {'/', 'I', 'M'};
    private static byte[] inlineImageDecode = new byte[] {'/', 'D', '[', '0', ' ', '1', ']'};

    private Page page;
    private PageResources resources;
    private int pageNumber;
    private int sectionPageNumber;
    /**
     * One annotation list per page, created with the writer and handed out through getAnnotations.
     */
    private PageAnnotationList annotations = new PageAnnotationList();
    /**
     * While null, every tracking hook in the overrides below is skipped; the color-change hooks
     * replace this field with whatever tracker onFillColorChange or onStrokeColorChange returns.
     */
    private PathTracker pathTracker = null;
    /**
     * Starts at -1 and changes only through setMarkedContentId; this class stores it for callers
     * and never reads it itself.
     */
    private int markedContentId = -1;
    private boolean inMarkedContent = false;
    /**
     * When set, it becomes the parent of the paragraph structure element that drawWatermarkAppend
     * creates for the watermark text.
     */
    private StructureElement structureElement = null;

    public PageWriter(Page pageValue,
                      PageResources resourcesValue,
                      DocumentWriter documentWriter,
                      ContentBuffer bufferValue,
                      int pageNumberValue,
                      int sectionPageNumberValue) {
        // The page dimensions passed up here supply every size, margin, edge and PDF coordinate
        // conversion used in this class.
        super(documentWriter, bufferValue, pageValue.getDimensions());
        this.page = pageValue;
        this.resources = resourcesValue;
        this.pageNumber = pageNumberValue;
        this.sectionPageNumber = sectionPageNumberValue;
    }

    // Builds the watermark image operators as raw bytes and inserts them into the content buffer.
    private void prependWatermarkImage() {
        // Tagging applies only when the document has a tag and the page is drawable; in that case
        // the operators are wrapped in a 14-byte opening sequence and a 4-byte closing sequence,
        // which is why the tagged array is 146 bytes against 128 untagged.
        boolean tagged;
        if (getDocument().getTag() != null) {
            tagged = getPage().isDrawable();
        } else {
            tagged = false;
        }
        // The image is treated as 1000 by 954 units and scaled by the smaller of the two ratios,
        // so it fills at most 60% of the page in both directions; for a 612 by 792 page the ratios
        // are 0.3672 and about 0.498, so the scale is 0.3672.
        float width = (getDimensions().getWidth() * 0.6f) / 1000.0f;
        float height = (getDimensions().getHeight() * 0.6f) / 954.0f;
        if (width > height) {
            width = height;
        }
        // Centers the scaled image; with the 612 by 792 example, (612 - 367.2) / 2 = 122.4
        // horizontally and (792 - 350.31) / 2 is about 220.85 vertically, before the edge offsets
        // are added.
        float width2 = (getDimensions().getWidth() - (1000.0f * width)) / 2.0f;
        float left = width2 + getDimensions().getEdge().getLeft();
        float height2 = (getDimensions().getHeight() - (954.0f * width)) / 2.0f;
        // The full page height is subtracted after the edge bottom is added, so bottom is measured
        // from the same origin that appendWatermarkImage passes to write_cm.
        float bottom = (height2 + getDimensions().getEdge().getBottom()) - getDimensions().getHeight();
        byte[] bytes;
        int offset = 0;
        // Switches to graphics mode through the normal writer before any raw bytes are built, so
        // the inserted bytes are not preceded by a pending text-mode switch.
        setGraphicsMode();
        if (tagged) {
            bytes = new byte[146];
            bytes[0] = (byte) 47;
            bytes[1] = (byte) 65;
            bytes[2] = (byte) 114;
            bytes[3] = (byte) 116;
            bytes[4] = (byte) 105;
            bytes[5] = (byte) 102;
            bytes[6] = (byte) 97;
            bytes[7] = (byte) 99;
            bytes[8] = (byte) 116;
            bytes[9] = (byte) 32;
            bytes[10] = (byte) 66;
            bytes[11] = (byte) 77;
            bytes[12] = (byte) 67;
            bytes[13] = (byte) 10;
            offset = 14;
        } else {
            bytes = new byte[128];
        }
        // The fixed bytes and the numbers placed between them follow the same order as
        // appendWatermarkImage: left and bottom with two decimals by writeFixedPoint, the scale
        // twice with three decimals by writeScaledFloat, then the watermark XObject's index by
        // writeInteger.
        bytes[offset++] = (byte) 113;
        bytes[offset++] = (byte) 10;
        bytes[offset++] = (byte) 49;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 49;
        bytes[offset++] = (byte) 32;
        offset = writeFixedPoint(left, bytes, offset);
        bytes[offset] = (byte) 32;
        offset = writeFixedPoint(bottom, bytes, offset + 1);
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 99;
        bytes[offset++] = (byte) 109;
        bytes[offset++] = (byte) 10;
        offset = writeScaledFloat(width, bytes, offset);
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        offset = writeScaledFloat(width, bytes, offset);
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 48;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 99;
        bytes[offset++] = (byte) 109;
        bytes[offset++] = (byte) 10;
        bytes[offset++] = (byte) 52;
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 119;
        bytes[offset++] = (byte) 10;
        bytes[offset++] = (byte) 47;
        bytes[offset++] = (byte) 88;
        // register returns the integer index of the watermark XObject, which is written straight
        // after the fixed name bytes instead of going through write_Do.
        offset = writeInteger(this.resources.getXObjects().register(ResourceKeys.getWatermarkResource()), bytes, offset);
        bytes[offset++] = (byte) 32;
        bytes[offset++] = (byte) 68;
        bytes[offset++] = (byte) 111;
        bytes[offset++] = (byte) 10;
        bytes[offset++] = (byte) 81;
        bytes[offset++] = (byte) 10;
        if (tagged) {
            bytes[offset++] = (byte) 69;
            bytes[offset++] = (byte) 77;
            bytes[offset++] = (byte) 67;
            bytes[offset++] = (byte) 10;
        }
        // offset is now the count of bytes actually filled, so any unused tail of the array is not
        // inserted.
        getBuffer().insertBytes(bytes, offset);
    }

    /**
     * Uses the same scale and centering as prependWatermarkImage but emits through the operator
     * methods at the current buffer position; when tagged, the image is enclosed in an artifact
     * tag that Tag.endTag closes.
     */
    private void appendWatermarkImage() {
        boolean tagged;
        if (getDocument().getTag() != null) {
            tagged = getPage().isDrawable();
        } else {
            tagged = false;
        }
        float width = (getDimensions().getWidth() * 0.6f) / 1000.0f;
        float height = (getDimensions().getHeight() * 0.6f) / 954.0f;
        if (width > height) {
            width = height;
        }
        float width2 = (getDimensions().getWidth() - (1000.0f * width)) / 2.0f;
        float left = width2 + getDimensions().getEdge().getLeft();
        float height2 = (getDimensions().getHeight() - (954.0f * width)) / 2.0f;
        float bottom = (height2 + getDimensions().getEdge().getBottom()) - getDimensions().getHeight();
        setGraphicsMode();
        if (tagged) {
            Tag.getArtifact().writeBegin(this, null);
        }
        write_q_(false);
        write_cm(left, bottom);
        write_cm(width, 0.0f, 0.0f, width);
        // The bytes of strings2[3] come between the scaling matrix and the Do operator, in the
        // same place as the corresponding fixed bytes in prependWatermarkImage.
        write(strings2[3].getBytes());
        write_Do(ResourceKeys.getWatermarkResource());
        write_Q(false);
        if (tagged) {
            Tag.endTag(this);
        }
    }

    /**
     * Writes the decimal digits of an int into buffer at offsetValue and returns the offset just
     * past them; a negative value gets a '-' first. For example 42 picks m = 10, writes '4' then
     * '2' and returns offsetValue + 2.
     */
    private int writeInteger(int valueValue, byte[] buffer, int offsetValue) {
        int offset = offsetValue;
        int value = valueValue;
        int flag = DocumentWriter.flowFlag;
        if (value < 0) {
            value = -value;
            offset++;
            buffer[offsetValue] = '-';
        }
        // With flowFlag zero, m is chosen as a power of ten at or above the leading digit (1, 10,
        // 100, 1000, 100000 or 1000000000); a nonzero flag always starts from 1000000000, and any
        // leading zeros that follow are suppressed below.
        int m = 10;
        if (value < 10 && flag == 0) {
            m = 1;
        } else if (value >= 100 || flag != 0) {
            if (value < 1000 && flag == 0) {
                m = 100;
            } else if (value < 10000 && flag == 0) {
                m = 1000;
            } else if (value < 1000000) {
                m = 100000;
                if (flag != 0) {
                    m = 1000000000;
                }
            } else {
                m = 1000000000;
            }
        }
        int writing = 0;
        if (flag != 0 || m >= 1) {
            do {
                int digit = (byte) (value / m);
                // writing stays 0 until the first nonzero digit, so a value of 5000 read with m =
                // 100000 still comes out as "5000".
                if (writing != 0 || digit > 0) {
                    int offsetPlus = offset;
                    offset++;
                    buffer[offsetPlus] = (byte) (digit + 48);
                    writing = 1;
                }
                value -= digit * m;
                m /= 10;
            } while (m >= 1);
        }
        // For zero no digit is ever nonzero, so a single '0' is written here.
        if (writing == 0) {
            buffer[offset] = 48;
            offset++;
        }
        return offset;
    }

    // Writes the value with up to two decimal places.
    private int writeFixedPoint(float xValue, byte[] buffer, int offsetValue) {
        // Scales by 100 and truncates toward zero, then prints the integer part and up to two
        // fractional digits without trailing zeros: 12.5 becomes 1250 and prints "12.5", 3.25
        // becomes 325 and prints "3.25", and 7.0 prints "7".
        int offset = offsetValue;
        float x = xValue;
        int flag = DocumentWriter.flowFlag;
        int value = (int) (100.0f * x);
        if (value < 0) {
            value = -value;
            offset++;
            buffer[offsetValue] = '-';
        }
        int m = 10;
        int writing = 0;
        if (value < 10 && flag == 0) {
            m = 1;
        } else if (value >= 100 || flag != 0) {
            if (value < 1000 && flag == 0) {
                m = 100;
            } else if (value < 10000 && flag == 0) {
                m = 1000;
            } else if (value < 1000000 && flag == 0) {
                m = 100000;
            } else if (value < 100000000 && flag == 0) {
                m = 10000000;
            } else {
                // Scaled values of 100000000 or more reach this branch and stop generation with
                // the message in strings2[2].
                throw new GeneratorException(strings2[2]);
            }
        }
        // Integer-part digits are produced while m is at least 100, because the last two decimal
        // places of value are hundredths.
        for (; m >= 100; m /= 10) {
            int digit = value / m;
            if (writing != 0 || digit > 0) {
                int offsetPlus = offset;
                offset++;
                buffer[offsetPlus] = (byte) (digit + 48);
                writing = 1;
            }
            value -= digit * m;
        }
        // Only a nonzero remainder produces a decimal point; the loop continues with the current
        // m, so 1205 prints "12" and then ".05", stopping as soon as the remainder reaches zero.
        if (value > 0) {
            int offsetPlus2 = offset;
            offset++;
            buffer[offsetPlus2] = '.';
            do {
                int digit2 = value / m;
                buffer[offset] = (byte) (digit2 + 48);
                value -= digit2 * m;
                m /= 10;
                writing = 1;
                offset++;
            } while (value > 0);
        }
        if (writing == 0) {
            buffer[offset] = 48;
            offset++;
        }
        return offset;
    }

    /**
     * Changes the array in place by XOR-ing each char with a mask chosen by its index modulo 5
     * (28, 98, 121, 17, then 126), and returns the result as an interned String.
     */
    private static String decode(char[] arrayValue) {
        char[] array = arrayValue;
        int L = array.length;
        for (int n = 0; L > n; n++) {
            char mask = 126;
            switch (n % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 17;
                    break;
            }
            array[n] = (char) (array[n] ^ mask);
        }
        return new String(array).intern();
    }

    /**
     * Only a single-character input is XOR-ed with 126 here; longer inputs are passed to decode
     * unchanged.
     */
    private static char[] prepareChars(String valueValue) {
        char[] chars = valueValue.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 126);
        }
        return chars;
    }

    public PathTracker getPathTracker() {
        return this.pathTracker;
    }

    public int getMarkedContentId() {
        return this.markedContentId;
    }

    public StructureElement getStructureElement() {
        return this.structureElement;
    }

    public boolean isInMarkedContent() {
        return this.inMarkedContent;
    }

    // Writes the value with up to three decimal places.
    int writeScaledFloat(float sizeValue, byte[] buffer, int offsetValue) {
        // Scales by 1000 and truncates, then prints the integer part and up to three fractional
        // digits without trailing zeros: 1.25 becomes 1250 and prints "1.25", and 0.357 becomes
        // 357, which skips the integer loop and prints ".357".
        int offset = offsetValue;
        float size = sizeValue;
        int flag = DocumentWriter.flowFlag;
        int size1 = (int) (1000.0f * size);
        if (size1 < 0) {
            size1 = -size1;
            offset++;
            buffer[offsetValue] = '-';
        }
        int m = 10;
        int n = 0;
        if (size1 < 10 && flag == 0) {
            m = 1;
        } else if (size1 >= 100 || flag != 0) {
            if (size1 < 1000 && flag == 0) {
                m = 100;
            } else if (size1 < 10000 && flag == 0) {
                m = 1000;
            } else if (size1 < 1000000 && flag == 0) {
                m = 100000;
            } else if (size1 < 100000000 && flag == 0) {
                m = 10000000;
            } else {
                // Values of 100000000 or more after scaling end here with the message in
                // strings2[2].
                throw new GeneratorException(strings2[2]);
            }
        }
        // Integer digits are taken while m is at least 1000, because the lowest three decimal
        // places hold thousandths.
        for (; m >= 1000; m /= 10) {
            int y = size1 / m;
            if (n != 0 || y > 0) {
                int x2 = offset;
                offset++;
                buffer[x2] = (byte) (y + 48);
                n = 1;
            }
            size1 -= y * m;
        }
        // The remaining thousandths continue from the current m and stop once the remainder is
        // zero, so trailing fractional zeros never appear.
        if (size1 > 0) {
            int x3 = offset;
            offset++;
            buffer[x3] = '.';
            do {
                int y2 = size1 / m;
                buffer[offset] = (byte) (y2 + 48);
                size1 -= y2 * m;
                m /= 10;
                n = 1;
                offset++;
            } while (size1 > 0);
        }
        if (n == 0) {
            buffer[offset] = 48;
            offset++;
        }
        return offset;
    }

    public void setStructureElement(StructureElement structureElementValue) {
        this.structureElement = structureElementValue;
    }

    public void setPathTracker(PathTracker value) {
        this.pathTracker = value;
    }

    public void setInMarkedContent(boolean markedContentValue) {
        this.inMarkedContent = markedContentValue;
    }

    public void setMarkedContentId(int markedContentIdValue) {
        this.markedContentId = markedContentIdValue;
    }

    @Override
    public void draw(DocumentWriter w) {
        w.getDocument().getCompressionLevel();
        // Writes this page's content stream as an indirect object: the dictionary first, then the
        // stream bytes, then the end of the object.
        w.writeBeginObject();
        w.writeDictionaryOpen();
        // The Flate filter name is declared only when the saved buffer is a ChunkedByteBuffer; any
        // other buffer is written without a Filter entry.
        if (getSavedBuffer() instanceof ChunkedByteBuffer) {
            w.writeName(Resource.text_Filter);
            w.writeName(Resource.text_FlateDecode);
        }
        w.writeName(Resource.text_Length);
        w.writeNumber(getCompressedLength());
        w.writeDictionaryClose();
        // The saved buffer is passed with separate content and resource ranges and the same
        // compressed length that was declared as Length.
        w.writeStream(getSavedBuffer(), getContentStart(), getContentEnd(), getResourceStart(), getResourceEnd(), getCompressedLength());
        w.writeEndObject();
        // Releases the buffer once it has been written, so draw is the last step for this page.
        setBuffer(null);
    }

    public void drawWatermarkAppend() {
        // requireLicense runs before the isUnlicensed check, so the licensing state is settled
        // first.
        getDocument().requireLicense(getLicenseFlags());
        if (getDocument().isUnlicensed()) {
            boolean tagged;
            if (getDocument().getTag() != null) {
                tagged = getPage().isDrawable();
            } else {
                tagged = false;
            }
            String watermarkData = LicenseManager.getWatermarkData(getDocument().getLicenseFlags());
            String watermarkCodesText = LicenseManager.getWatermarkCodesText(getDocument().getLicenseFlags());
            // The band width is the cached width of the fixed watermark text plus the width of the
            // document's code text, both in 10-point Helvetica.
            float width = baseTextWidth + Font.getHelvetica().getTextWidth(watermarkCodesText, 10.0f);
            setGraphicsMode();
            if (tagged) {
                Tag.getArtifact().writeBegin(this, null);
            }
            // Fills a band 10.25 units high at 12 units in from the left and top margins; when
            // tagged, the band is marked as an artifact.
            setFillColor(new CmykColor(0.25f, 0.1424f, 0.0f, 0.0926f));
            setLineWidth(0.0f);
            write_re(12.0f - getDimensions().getLeftMargin(), 12.0f - getDimensions().getTopMargin(), width, 10.25f);
            write_f();
            if (tagged) {
                Tag.endTag(this);
            }
            setTextMode();
            StructureElement se = null;
            // When tagged, the watermark text becomes a paragraph structure element under the
            // current structure element, if there is one.
            if (tagged) {
                se = new StructureElement(new NamedTagType(strings2[0], TagType.getParagraph()));
                if (getStructureElement() != null) {
                    se.setParent(getStructureElement());
                }
                se.writeBegin(this, null);
            }
            setFont(Font.getHelvetica(), 10.0f);
            setFillColor(new Grayscale(0.25f));
            // The text baseline sits 8 units past the band's 12-unit start, inside the 10.25-unit
            // band.
            write_Tm(1.0f, 0.0f, 0.0f, 1.0f, 12.0f - getDimensions().getLeftMargin(), 20.0f - getDimensions().getTopMargin());
            write_Tj_(watermarkText, false);
            write_Tj_(watermarkCodesText.toCharArray(), false);
            // The link covers the band's origin and width with a height of 10 and points to
            // strings2[1] followed by the document's watermark data.
            Link link = new Link(12.0f - getDimensions().getLeftMargin(), 12.0f - getDimensions().getTopMargin(), width, 10.0f, new UrlAction(new StringBuffer().append(strings2[1]).append(watermarkData).toString()));
            // The link takes the paragraph as its tag before the tag is closed; drawLink runs only
            // after the paragraph's content has ended.
            if (tagged) {
                link.setTag(se);
                Tag.endTag(this);
            }
            link.drawLink(this);
            if (tagged) {
                Tag.getArtifact().writeBegin(this, null);
            }
            // The product name goes 12 units above the body's bottom edge and is marked as an
            // artifact when tagged.
            write_Tm(1.0f, 0.0f, 0.0f, 1.0f, 12.0f - getDimensions().getLeftMargin(), getDimensions().getBody().getBottom() - 12.0f);
            write_Tj_(Document.getProductNameChars(), false);
            if (tagged) {
                Tag.endTag(this);
            }
            // The centered image is appended last, after the band, text, link and product name.
            appendWatermarkImage();
        }
    }

    public void drawWatermarkPrepend() {
        // The same licensing check as drawWatermarkAppend, but only the image is inserted, ahead
        // of the content already in the buffer.
        getDocument().requireLicense(getLicenseFlags());
        if (getDocument().isUnlicensed()) {
            prependWatermarkImage();
        }
    }

    public PageAnnotationList getAnnotations() {
        return this.annotations;
    }

    public Page getPage() {
        return this.page;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.PAGECONTENTS;
    }

    public PageResources getResources() {
        return this.resources;
    }

    public int getSectionPageNumber() {
        return this.sectionPageNumber;
    }

    public void setFillColorSpace(ColorSpace value) {
        // The comparison is by reference, so an equal but distinct ColorSpace object is written
        // again.
        if (getGraphicsState().fillColorSpace != value) {
            write_cs_(value);
        }
    }

    public void setStrokeColorSpace(ColorSpace value) {
        if (getGraphicsState().strokeColorSpace != value) {
            write_CS(value);
        }
    }

    /**
     * Draws an inline image whose samples are mapped onto the rectangle at x, y with the given
     * width and height; iwidth and iheight are the sample dimensions written into the dictionary.
     */
    public void writeInlineImage(float xValue, float yValue, float widthValue, float heightValue, int iwidth, int iheight, byte[] imgData) {
        float x = xValue;
        float y = yValue;
        float width = widthValue;
        float height = heightValue;
        // Both corners are reported so the tracker sees the image's full extent.
        if (getPathTracker() != null) {
            getPathTracker().addPoint(x, y);
            getPathTracker().addPoint(x + width, y + height);
        }
        write_q_();
        // The matrix scales the unit image square to width by height and moves it to the converted
        // PDF position of x, y.
        write_cm(width, 0.0f, 0.0f, height, getDimensions().getPdfX(x), getDimensions().getPdfY(y));
        write_BI();
        writeName((byte) 87);
        writeSpace();
        write(iwidth);
        writeName((byte) 72);
        writeSpace();
        write(iheight);
        // After the width and height entries come the decode array and the "/IM true" entry, which
        // marks the samples as an image mask.
        write(inlineImageDecode);
        writeSpace();
        write(inlineImagePrefix);
        write(inlineImageSuffix);
        writeNewLine();
        // imgData is written raw between ID and EI; write_EI then reports a fill to the tracker.
        write_ID();
        write(imgData);
        write_EI();
        write_Q();
    }

    @Override
    public void write_B() {
        // Painting overrides tell the tracker how the path is painted before the operator is
        // written.
        if (this.pathTracker != null) {
            this.pathTracker.fillAndStroke();
        }
        super.write_B();
    }

    @Override
    public void write_BI() {
        // An inline image also starts a tracked path, just as the path-construction operators do.
        if (getPathTracker() != null) {
            getPathTracker().start(this);
        }
        super.write_BI();
    }

    @Override
    public void write_Bx() {
        if (this.pathTracker != null) {
            this.pathTracker.fillAndStroke();
        }
        super.write_Bx();
    }

    public void write_CS(ColorSpace colorSpaceValue) {
        ColorSpace colorSpace = colorSpaceValue;
        // Twenty bytes are reserved before the name and the four operator bytes are written.
        getBuffer().ensureSpace(20);
        colorSpace.drawName(this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 67);
        getBuffer().writeByte((byte) 83);
        getBuffer().writeByte((byte) 10);
        // Recording the color space is what lets setStrokeColorSpace skip an identical later call.
        getGraphicsState().strokeColorSpace = colorSpace;
    }

    @Override
    public void write_Do(Resource resourceValue) {
        Resource resource = resourceValue;
        getBuffer().ensureSpace(20);
        // Adding the XObject to the page resources also puts it on the list of resources
        // referenced by this page.
        this.resources.getXObjects().add(resource, this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 68);
        getBuffer().writeByte((byte) 111);
        getBuffer().writeByte((byte) 10);
    }

    @Override
    public void write_EI() {
        if (getPathTracker() != null) {
            getPathTracker().fill();
        }
        super.write_EI();
    }

    @Override
    public void write_G(Grayscale valueValue) {
        if (this.pathTracker != null) {
            // The tracker returned for a stroke color change replaces the current one before the
            // color operator is written.
            this.pathTracker = this.pathTracker.onStrokeColorChange();
        }
        super.write_G(valueValue);
    }

    @Override
    public void write_K(CmykColor valueValue) {
        if (this.pathTracker != null) {
            this.pathTracker = this.pathTracker.onStrokeColorChange();
        }
        super.write_K(valueValue);
    }

    @Override
    public void write_RG(RgbColor valueValue) {
        if (this.pathTracker != null) {
            this.pathTracker = this.pathTracker.onStrokeColorChange();
        }
        super.write_RG(valueValue);
    }

    @Override
    public void write_S() {
        if (this.pathTracker != null) {
            this.pathTracker.stroke();
        }
        super.write_S();
    }

    public void write_SCN(Gradient strokeColorValue) {
        Gradient strokeColor = strokeColorValue;
        getBuffer().ensureSpace(21);
        // The gradient is registered as a pattern resource, which write_SCN does not report to the
        // path tracker.
        this.resources.getPatterns().add(strokeColor.getResource(this), this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 83);
        getBuffer().writeByte((byte) 67);
        getBuffer().writeByte((byte) 78);
        getBuffer().writeByte((byte) 10);
        getGraphicsState().strokeColor = strokeColor;
    }

    public void write_SCN(SpotColor strokeColorValue) {
        SpotColor strokeColor = strokeColorValue;
        getBuffer().ensureSpace(10);
        // Only the tint is written as an operand; the spot color's color space must already be set
        // through setStrokeColorSpace or write_CS.
        getBuffer().writeFraction(strokeColor.getTint());
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 83);
        getBuffer().writeByte((byte) 67);
        getBuffer().writeByte((byte) 78);
        getBuffer().writeByte((byte) 10);
        getGraphicsState().strokeColor = strokeColor;
    }

    @Override
    public void write_Tf(Font fontValue, float valueValue) {
        Font font = fontValue;
        float value = valueValue;
        // A subsettable font is handed to the document writer for subsetting unless flowFlag is
        // nonzero; any other font clears the subsetter.
        if (font instanceof IFontSubsettable) {
            getDocumentWriter().setFontSubsetter((IFontSubsettable) font);
            if (DocumentWriter.flowFlag != 0) {
                getDocumentWriter().clearFontSubsetter();
            }
        } else {
            getDocumentWriter().clearFontSubsetter();
        }
        getBuffer().ensureSpace(20);
        // The font is added to the page's font resources before the size and operator are written.
        this.resources.getFonts().add(font, this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeReal2(value);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 84);
        getBuffer().writeByte((byte) 102);
        getBuffer().writeByte((byte) 10);
        // Font and size are recorded in the graphics state only after the operator is in the
        // buffer.
        getGraphicsState().font = font;
        getGraphicsState().fontSize = value;
    }

    @Override
    public void write_b_() {
        if (this.pathTracker != null) {
            this.pathTracker.fillAndStroke();
        }
        super.write_b_();
    }

    @Override
    public void write_bx_() {
        if (this.pathTracker != null) {
            this.pathTracker.fillAndStroke();
        }
        super.write_bx_();
    }

    @Override
    public void write_c(float xValue, float yValue, float x1Value, float y1Value, float x2Value, float y2Value) {
        float x = xValue;
        float y = yValue;
        float x1 = x1Value;
        float y1 = y1Value;
        float x2 = x2Value;
        float y2 = y2Value;
        if (this.pathTracker != null) {
            // Only the curve's end point is reported; the two control points are not added to the
            // tracker.
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x2, y2);
        }
        super.write_c(x, y, x1, y1, x2, y2);
    }

    public void write_cs_(ColorSpace fillColorSpaceValue) {
        ColorSpace fillColorSpace = fillColorSpaceValue;
        getBuffer().ensureSpace(20);
        fillColorSpace.drawName(this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 99);
        getBuffer().writeByte((byte) 115);
        getBuffer().writeByte((byte) 10);
        getGraphicsState().fillColorSpace = fillColorSpace;
    }

    @Override
    public void write_f() {
        if (this.pathTracker != null) {
            this.pathTracker.fill();
        }
        super.write_f();
    }

    @Override
    public void write_fx() {
        if (this.pathTracker != null) {
            this.pathTracker.fill();
        }
        super.write_fx();
    }

    @Override
    public void write_g_(Grayscale valueValue) {
        if (this.pathTracker != null) {
            this.pathTracker = this.pathTracker.onFillColorChange();
        }
        super.write_g_(valueValue);
    }

    public void write_gs(Resource extGStateValue) {
        Resource extGState = extGStateValue;
        // Twelve bytes are reserved, and the graphics-state resource is registered before the
        // operator is written.
        getBuffer().ensureSpace(12);
        this.resources.getExtGStates().add(extGState, this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 103);
        getBuffer().writeByte((byte) 115);
        getBuffer().writeByte((byte) 10);
    }

    @Override
    public void write_k_(CmykColor valueValue) {
        if (this.pathTracker != null) {
            this.pathTracker = this.pathTracker.onFillColorChange();
        }
        super.write_k_(valueValue);
    }

    @Override
    public void write_l_(float xValue, float yValue) {
        float x = xValue;
        float y = yValue;
        if (this.pathTracker != null) {
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x, y);
        }
        super.write_l_(x, y);
    }

    @Override
    public void write_m_(float xValue, float yValue) {
        float x = xValue;
        float y = yValue;
        if (this.pathTracker != null) {
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x, y);
        }
        super.write_m_(x, y);
    }

    @Override
    public void write_re(float xValue, float yValue, float widthValue, float heightValue) {
        float x = xValue;
        float y = yValue;
        float width = widthValue;
        float height = heightValue;
        if (this.pathTracker != null) {
            // Two opposite corners are reported, so the tracker gets the whole rectangle.
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x, y);
            this.pathTracker.addPoint(x + width, y + height);
        }
        super.write_re(x, y, width, height);
    }

    @Override
    public void write_rg_(RgbColor valueValue) {
        if (this.pathTracker != null) {
            this.pathTracker = this.pathTracker.onFillColorChange();
        }
        super.write_rg_(valueValue);
    }

    @Override
    public void write_s_() {
        if (this.pathTracker != null) {
            this.pathTracker.stroke();
        }
        super.write_s_();
    }

    public void write_scn_(Gradient fillColorValue) {
        Gradient fillColor = fillColorValue;
        getBuffer().ensureSpace(21);
        this.resources.getPatterns().add(fillColor.getResource(this), this);
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 115);
        getBuffer().writeByte((byte) 99);
        getBuffer().writeByte((byte) 110);
        getBuffer().writeByte((byte) 10);
        getGraphicsState().fillColor = fillColor;
    }

    public void write_scn_(SpotColor fillColorValue) {
        SpotColor fillColor = fillColorValue;
        getBuffer().ensureSpace(10);
        getBuffer().writeFraction(fillColor.getTint());
        getBuffer().writeByte((byte) 32);
        getBuffer().writeByte((byte) 115);
        getBuffer().writeByte((byte) 99);
        getBuffer().writeByte((byte) 110);
        getBuffer().writeByte((byte) 10);
        getGraphicsState().fillColor = fillColor;
    }

    @Override
    public void write_v(float x2, float y2, float x3, float y3) {
        // As with write_c, only the end point x3, y3 is reported to the tracker.
        if (this.pathTracker != null) {
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x3, y3);
        }
        super.write_v(x2, y2, x3, y3);
    }

    @Override
    public void write_y(float x1, float y1, float x3, float y3) {
        // Only the end point x3, y3 is tracked; the control point x1, y1 is passed on without
        // being reported.
        if (this.pathTracker != null) {
            this.pathTracker.start(this);
            this.pathTracker.addPoint(x3, y3);
        }
        super.write_y(x1, y1, x3, y3);
    }
}
