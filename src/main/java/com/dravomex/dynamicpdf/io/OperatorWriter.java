package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.AreaDimensions;
import com.dravomex.dynamicpdf.CmykColor;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.ColorSpace;
import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineCap;
import com.dravomex.dynamicpdf.LineJoin;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.TextRenderingMode;
import com.dravomex.dynamicpdf.text.IFontSubsettable;

import java.io.UnsupportedEncodingException;
import java.util.Stack;

public abstract class OperatorWriter extends Resource {
    private static String[] strings = {decode(prepareChars("")), decode(prepareChars(""))};
    private DocumentWriter documentWriter;
    private PageWriterState graphicsState;
    private AreaDimensions dimensions;
    private Stack graphicsStateStack = new Stack();
    private ContentBuffer buffer;
    private boolean textObjectOpen = false;
    private Document document;
    private Buffer savedBuffer;
    private int contentStart;
    private int contentEnd;
    private int resourceStart;
    private int resourceEnd;
    private int compressedLength;
    private int licenseFlags = 0;
    private boolean markedContentOpen = false;

    public OperatorWriter(DocumentWriter documentWriter, ContentBuffer buffer, AreaDimensions dimensions) {
        this.documentWriter = documentWriter;
        graphicsState = new PageWriterState();
        this.dimensions = dimensions;
        this.document = documentWriter.getDocument();
        this.buffer = buffer;
        buffer.mark();
    }

    private int extendOverSpace(char[] text, int positionInText, int length) {
        // Move over a space at the end of the specified run
        if (text.length > positionInText + length && text[positionInText + length] == ' ')
            return length + 1;
        // No need to move over spaces
        return length;
    }

    private static String decode(char[] encoded) {
        int length = encoded.length;
        for (int index = 0; length > index; index++) {
            char i = encoded[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = '@';
                    break;
                case 1:
                    key = '\f';
                    break;
                case 2:
                    key = 'h';
                    break;
                case 3:
                    key = '\u0002';
                    break;
                default:
                    key = 'K';
            }
            encoded[index] = (char) (i ^ key);
        }
        return new String(encoded).intern();
    }

    private static char[] prepareChars(String encodedMisspelled) {
        char[] encoded = encodedMisspelled.toCharArray();
        if (encoded.length == 1)
            encoded[0] ^= 'K';
        return encoded;
    }

    void writeDictOpen() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '<');
        buffer.writeByte((byte) '<');
    }

    void writeArrayClose() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) ']');
    }

    void writeArrayOpen() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '[');
    }

    void writeDictClose() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '>');
        buffer.writeByte((byte) '>');
    }

    public void writeNumber(float argument) {
        int divisor = 10;
        int flag = DocumentWriter.globalFlag;
        buffer.ensureSpace(9 + 1);
        int value = (int) (argument * 100);
        if (value < 0) {
            value = -value;
            // write out '-'
            buffer.writeByte((byte) '-');
        }
        boolean wroteDigit = false;
        // pick the divisor of the leading digit; the last two digits are the fraction
        if (value < 100 && flag == 0)
            divisor = 10;
        else if (value < 1000 && flag == 0)
            divisor = 100;
        else if (value < 10000 && flag == 0)
            divisor = 1000;
        else if (value < 100000 && flag == 0)
            divisor = 10000;
        else if (value < 1000000 && flag == 0)
            divisor = 100000;
        else if (value < 10000000 && flag == 0)
            divisor = 1000000;
        else if (value < 100000000 && flag == 0)
            divisor = 10000000;
        else if (value < 1000000000 && flag == 0)
            divisor = 100000000;
        else
            // value out of range
            throw new GeneratorException(strings[1]);
        while (divisor >= 100) {
            int digitValue = value / divisor;
            // write out value in digit value
            if (wroteDigit || digitValue > 0) {
                buffer.writeByte((byte) (digitValue + '0'));
                wroteDigit = true;
            }
            value = value - digitValue * divisor;
            divisor = divisor / 10;
        }
        if (value > 0) {
            buffer.writeByte((byte) '.');
            do {
                int digitValue = value / divisor;
                // write out value in digit value
                buffer.writeByte((byte) (digitValue + '0'));
                value = value - digitValue * divisor;
                divisor /= 10;
                wroteDigit = true;
            } while (value > 0);
        }
        if (!wroteDigit)
            buffer.writeByte((byte) '0');
    }

    public void writeRgbFill(float red, float green, float blue) {
        buffer.ensureSpace(4 + 5 + 5 + 5 + 2 + 8);

        buffer.writeFraction(red);
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(green);
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(blue);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'r');
        buffer.writeByte((byte) 'g');
        buffer.writeByte((byte) '\n');
        graphicsState.fillColorSpace = ColorSpace.getDeviceRgb();
    }

    public void setDimensionsAffine(float dummy, float argument, float angle, float value, float lineWidth, float x, float y) {
        dimensions = new TransformDimensions(dimensions, dummy, argument, angle, value, lineWidth, x, y);
        dimensions.writeOperators(this);
    }

    protected void setBuffer(ContentBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeNameObject(Object width) {
        int length = width.toString().length();
        buffer.ensureSpace(1 + length);
        buffer.writeByte((byte) '/');
        try {
            buffer.writeBytes(width.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII.name()));
        } catch (UnsupportedEncodingException e) {
            System.err.print(e);
        }
    }

    public void writeNameString(String width) {
        buffer.ensureSpace(1 + width.length());
        buffer.writeByte((byte) '/');
        write(width.getBytes(), width.length());
    }

    public void writeTJArray(char[] unencodedString, int position, int stringCharLength, float spaceLength, boolean useGlyphMapping) {
        int flag = DocumentWriter.globalFlag;
        buffer.ensureSpace(stringCharLength * 4 + 8);
        buffer.writeByte((byte) '[');
        int spaceCode = (int) ((-spaceLength * 1000) / getGraphicsState().fontSize);
        if (useGlyphMapping) {
            // runs are written from the end of the text backwards
            int index = position + stringCharLength - 1;
            int currentCharCount = 0;
            if (flag != 0 || index > position) {
                do {
                    if (unencodedString[index] == ' ') {
                        buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, index + 1, currentCharCount, useGlyphMapping));
                        buffer.writeInt(spaceCode);
                        currentCharCount = 0;
                    }
                    currentCharCount++;
                    index--;
                } while (index > position);
            }
            currentCharCount++;
            buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, index, currentCharCount, useGlyphMapping));
        }
        if (!useGlyphMapping || flag != 0) {
            int runLength = 0;
            int runStart = position;
            int output;

            if (flag != 0 || position < position + stringCharLength) {
                int index = position;
                do {
                    runLength++;
                    if (unencodedString[index] == ' ') {
                        buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, runStart, runLength, useGlyphMapping));
                        buffer.writeInt(spaceCode);
                        runStart = index + 1;
                        runLength = 0;
                    }
                    index++;
                } while (index < position + stringCharLength);
            }

            output = extendOverSpace(unencodedString, runStart, runLength);
            buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, runStart, output, useGlyphMapping));
        }
        buffer.writeByte((byte) ']');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'J');
        buffer.writeByte((byte) '\n');
    }

    public void writeTjAdjusted(char[] text, int start, int length, boolean useGlyphMapping) {
        write_Tj_(text, start, extendOverSpace(text, start, length), useGlyphMapping);
    }

    void writeDecimal(float argument) {
        boolean wroteDigit = false;
        int divisor = 10;
        int flag = DocumentWriter.globalFlag;
        buffer.ensureSpace(9 + 1);
        int value = (int) (argument * 100);

        if (value < 0) {
            value = -value;
            // write out '-'
            buffer.writeByte((byte) '-');
        }

        // pick the divisor of the leading digit; the last two digits are the fraction
        if (value < 100 && flag == 0)
            divisor = 10;
        else if (value < 1000 && flag == 0)
            divisor = 100;
        else if (value < 10000 && flag == 0)
            divisor = 1000;
        else if (value < 100000 && flag == 0)
            divisor = 10000;
        else if (value < 1000000 && flag == 0)
            divisor = 100000;
        else if (value < 10000000 && flag == 0)
            divisor = 1000000;
        else if (value < 100000000 && flag == 0)
            divisor = 10000000;
        else if (value < 1000000000)
            divisor = 100000000;
        else
            divisor = 0;

        while (divisor >= 100) {
            int digitValue = value / divisor;
            if (wroteDigit || digitValue > 0) {
                buffer.writeByte((byte) (digitValue + '0'));
                wroteDigit = true;
            }
            value -= digitValue * divisor;
            divisor /= 10;
        }

        if (value > 0) {
            buffer.writeByte((byte) '.');
            do {
                int digitValue = value / divisor;
                buffer.writeByte((byte) (digitValue + '0'));
                value -= digitValue * divisor;
                divisor /= 10;
                wroteDigit = true;
            } while (value > 0);
        }

        if (!wroteDigit)
            buffer.writeByte((byte) '0');
    }

    public void writeStrokeRgb(float red, float green, float blue) {
        buffer.ensureSpace(4 + 5 + 5 + 5 + 2 + 8);

        buffer.writeFraction(red);
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(green);
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(blue);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'R');
        buffer.writeByte((byte) 'G');
        buffer.writeByte((byte) '\n');
        graphicsState.fillColorSpace = ColorSpace.getDeviceRgb();
    }

    public void writeMcidDict(int value) {
        buffer.ensureSpace(2 + 3 + 1 + 1 + 10 + 5);
        buffer.writeByte((byte) '<');
        buffer.writeByte((byte) '<');
        buffer.writeByte((byte) '/');
        buffer.writeByte((byte) 'M');
        buffer.writeByte((byte) 'C');
        buffer.writeByte((byte) 'I');
        buffer.writeByte((byte) 'D');
        buffer.writeByte((byte) ' ');
        buffer.writeInt(value);
        buffer.writeByte((byte) '>');
        buffer.writeByte((byte) '>');
    }

    public void writeStringBytes(String width) {
        buffer.ensureSpace(width.length());
        int i = 0;
        if (DocumentWriter.globalFlag != 0 || i < width.length()) {
            do {
                // write out byte at i of width
                buffer.writeByte((byte) width.charAt(i));
                i++;
            } while (i < width.length());
        }
    }

    public void writeQuoteAdjusted(char[] argument, int decoratedFontName, int spaceLength, boolean length) {
        write_SQuote(argument, decoratedFontName, extendOverSpace(argument, decoratedFontName, spaceLength), length);
    }

    void writeNameLiteral(String argument) {
        // ensure space in buffer for '/' and argument
        buffer.ensureSpace(1 + argument.length());
        // write '/'in buffer
        buffer.writeByte((byte) '/');
        // write bytes in argument to buffer
        writeRawString(argument);
    }

    void writeRawString(String value) {
        buffer.ensureSpace(value.length());
        int index = 0;
        if (DocumentWriter.globalFlag != 0 || index < value.length()) {
            do {
                buffer.writeByte((byte) value.charAt(index));
                index++;
            } while (index < value.length());
        }
    }

    public AreaDimensions getDimensions() {
        return dimensions;
    }

    public Document getDocument() {
        return document;
    }

    public DocumentWriter getDocumentWriter() {
        return documentWriter;
    }

    @Override
    public int getRequiredPdfObjects() {
        return 1;
    }

    protected PageWriterState getGraphicsState() {
        return graphicsState;
    }

    public void beginMarkedContentDC() {
        if (!markedContentOpen) {
            buffer.ensureSpace(3 + 1);
            buffer.writeByte((byte) 'B');
            buffer.writeByte((byte) 'D');
            buffer.writeByte((byte) 'C');
            buffer.writeByte((byte) '\n');
            markedContentOpen = true;
        }
    }

    public void beginMarkedContent() {
        if (!markedContentOpen) {
            buffer.ensureSpace(3 + 1);
            buffer.writeByte((byte) 'B');
            buffer.writeByte((byte) 'M');
            buffer.writeByte((byte) 'C');
            buffer.writeByte((byte) '\n');
            markedContentOpen = true;
        }
    }

    public void beginDictionary() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '<');
        buffer.writeByte((byte) '<');
    }

    public void endArray() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) ']');
    }

    public void beginArray() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '[');
    }

    public void endDictionary() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '>');
        buffer.writeByte((byte) '>');
    }

    public void endMarkedContent() {
        if (markedContentOpen) {
            buffer.ensureSpace(3 + 1);
            buffer.writeByte((byte) 'E');
            buffer.writeByte((byte) 'M');
            buffer.writeByte((byte) 'C');
            buffer.writeByte((byte) '\n');
            markedContentOpen = false;
        }
    }

    public int getLicenseFlags() {
        return licenseFlags;
    }


    public void requireLicense() {
        requireLicense(1);
    }

    public void requireLicense(int licenseFlag) {
        licenseFlags |= licenseFlag;
    }

    public void resetDimensions() {
        dimensions.writeClipping(this);
        dimensions = dimensions.copyArea();
    }


    public ContentBuffer getBuffer() {
        return buffer;
    }

    public void setCharacterSpacing(float charSpacing) {
        if (graphicsState.characterSpacing != charSpacing) {
            write_Tc(charSpacing);
        }
    }

    public void setDimensions(AreaDimensions dimensions) {
        this.dimensions = dimensions;
    }

    public void setDimensionsRotate(float x, float y, float start, float extent, float radius) {
        dimensions = new RotateDimensions(dimensions, x, y, start, extent, radius);
        dimensions.writeOperators(this);
    }

    public void setDimensionsRotate(float x, float y, float start, float extent, float startX, float startY, float centerX, float centerY) {
        dimensions = new RotateDimensions(dimensions, x, y, start, extent, startX, startY, centerX, centerY);
        dimensions.writeOperators(this);
    }

    public void setDimensionsScale(float x, float y, float start, float extent, float width, float height) {
        dimensions = new ScaleDimensions(dimensions, x, y, start, extent, width, height);
        dimensions.writeOperators(this);
    }

    public void setDimensionsShift(float dx, float dy, float x, float y) {
        dimensions = new ShiftDimensions(dimensions, dx, dy, x, y);
    }

    public void setDimensionsSimpleRotate(float x, float y, float start) {
        dimensions = new SimpleRotateDimensions(dimensions, x, y, start);
        dimensions.writeOperators(this);
    }

    public void setDimensionsSimpleRotate(float x, float y, float start, float extent, float x2, float y2) {
        dimensions = new SimpleRotateDimensions(dimensions, x, y, start, extent, x2, y2);
        dimensions.writeOperators(this);
    }

    public void setDimensionsTransform(float x, float y, float start, float extent, float x2, float y2, float startX, float startY, float extentX, float extentY) {
        dimensions = new TransformDimensions(dimensions, x, y, start, extent, x2, y2, startX, startY, extentX, extentY);
        dimensions.writeOperators(this);
    }

    public void setFillColor(Color fillColor) {
        if (!getGraphicsState().fillColor.equals(fillColor)) {
            fillColor.drawFill(this);
        }
    }

    public void setFont(Font font, float fontSize) {
        if (getGraphicsState().font != font || getGraphicsState().fontSize != fontSize) {
            write_Tf(font, fontSize);
        }
    }

    public void setGraphicsMode() {
        if (textObjectOpen) {
            write_ET();
        }
    }

    public void setHorizontalScaling(float horizontalScaling) {
        if (graphicsState.horizontalScaling != horizontalScaling) {
            write_Tz(horizontalScaling);
        }
    }

    public void setLeading(float leading) {
        if (graphicsState.leading != leading) {
            write_TL(leading);
        }
    }

    public void setLineCap(LineCap lineCap) {
        if (graphicsState.lineCap != lineCap)
            write_J(lineCap);
    }

    public void setLineJoin(LineJoin lineJoin) {
        if (graphicsState.lineJoin != lineJoin) {
            write_j_(lineJoin);
        }
    }

    public void setLineStyle(LineStyle lineStyle) {
        if (getGraphicsState().lineStyle != lineStyle) {
            write_d(lineStyle);
        }
    }

    public void setLineWidth(float lineWidth) {
        if (graphicsState.lineWidth != lineWidth) {
            write_w_(lineWidth);
        }
    }

    public void setMiterLimit(float miterLimit) {
        if (graphicsState.miterLimit != miterLimit) {
            write_M(miterLimit);
        }
    }

    public void setStrokeColor(Color strokeColor) {
        if (!getGraphicsState().strokeColor.equals(strokeColor)) {
            strokeColor.drawStroke(this);
        }
    }

    public void setTextDefaults() {
        setTextRenderingMode(TextRenderingMode.FILL);
        setCharacterSpacing(0);
        setWordSpacing(0);
        setHorizontalScaling(100);
        setTextRise(0);
    }

    public void setTextMode() {
        if (!textObjectOpen) {
            write_BT();
        }
    }

    public void setTextRenderingMode(TextRenderingMode mode) {
        if (graphicsState.textRenderingMode != mode) {
            write_Tr(mode);
        }
    }

    public void setTextRise(float rise) {
        if (graphicsState.textRise != rise) {
            write_Ts(rise);
        }
    }

    public void setWordSpacing(float wordSpacing) {
        if (graphicsState.wordSpacing != wordSpacing) {
            write_Tw(wordSpacing);
        }
    }

    protected Buffer getSavedBuffer() {
        return savedBuffer;
    }

    protected int getContentStart() {
        return contentStart;
    }

    protected int getContentEnd() {
        return contentEnd;
    }

    protected int getResourceStart() {
        return resourceStart;
    }

    public void write(float value) {
        buffer.ensureSpace(9 + 1);
        buffer.writeReal2(value);
    }

    public void write(int value) {
        buffer.ensureSpace(10 + 1);
        buffer.writeInt(value);
    }

    public void write(byte[] arg) {
        write(arg, 0, arg.length);
    }

    public void write(byte[] arg, int len) {
        write(arg, 0, len);
    }

    public void write(byte[] buf, int start, int end) {
        buffer.ensureSpace(end);
        buffer.writeBytesRange(buf, start, end);
    }

    public void writeColorValue(byte value) {
        int flag = DocumentWriter.globalFlag;
        buffer.ensureSpace(7 + 1);
        // color components are unsigned bytes
        int level = value & 0xFF;
        if (level == 0) {
            buffer.writeByte((byte) '0');
            if (flag == 0)
                return;
        }
        if (level == 255) {
            buffer.writeByte((byte) '1');
            if (flag == 0)
                return;
        }
        float tmpFloat = (level / 25.5f) + .005f;
        byte bTmp;
        boolean didWriteBytes = false;
        float mult = 1.0f;
        buffer.writeByte((byte) '.');
        if (flag != 0 || tmpFloat >= .01f) {
            do {
                bTmp = (byte) (tmpFloat / mult);
                // write out value in digit value
                buffer.writeByte((byte) (bTmp + '0'));
                didWriteBytes = true;
                tmpFloat = tmpFloat - (bTmp * mult);
                mult /= 10.0f;
            } while (tmpFloat >= .01f);
        }
        if (!didWriteBytes)
            buffer.writeByte((byte) '0');
    }

    public void writeName(byte width) {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) '/');
        buffer.writeByte(width);
    }

    public void writeName(byte[] width) {
        buffer.ensureSpace(1 + width.length);
        buffer.writeByte((byte) '/');
        buffer.writeBytes(width);
    }

    public void writeNewLine() {
        buffer.ensureSpace(1);
        buffer.writeNewline();
    }

    public void writePair(float argument, float value) {
        buffer.ensureSpace(9 + 1 + 9 + 1);
        buffer.writeReal2(argument);
        writeSpace();
        buffer.writeReal2(value);
    }

    public void writePoint(float argument, float argument2) {
        buffer.ensureSpace(9 + 1 + 9 + 1);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        writeSpace();
        buffer.writeReal2(getDimensions().getPdfY(argument2));
    }

    public void writePointX(float argument) {
        buffer.ensureSpace(9 + 1);
        buffer.writeReal2(getDimensions().getPdfX(argument));
    }

    public void writePointY(float argument) {
        buffer.ensureSpace(9 + 1);
        buffer.writeReal2(getDimensions().getPdfY(argument));
    }

    public void writeSpace() {
        buffer.ensureSpace(1);
        buffer.writeSpace();
    }

    public void write_B() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'B');
        buffer.writeByte((byte) '\n');
    }

    public void write_BI() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'B');
        buffer.writeByte((byte) 'I');
        buffer.writeNewline();
    }

    public void write_BT() {
        textObjectOpen = true;
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'B');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) '\n');
    }

    public void write_Bx() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'B');
        buffer.writeByte((byte) '*');
        buffer.writeByte((byte) '\n');
    }

    public void write_DQuote(float wordSpace, float characterSpacing, char[] unencodedString, int decoratedFontName, int spaceLength, boolean length) {

        byte[] encodedString = getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, decoratedFontName, spaceLength, length);

        buffer.ensureSpace(encodedString.length * 2 + 20);
        buffer.writeReal(wordSpace);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(characterSpacing);
        buffer.writeByte((byte) ' ');
        buffer.writeEscapedString(encodedString);
        buffer.writeByte((byte) '"');
        buffer.writeByte((byte) '\n');
        getGraphicsState().wordSpacing = wordSpace;
        getGraphicsState().characterSpacing = characterSpacing;
    }

    public abstract void write_Do(Resource writer);

    public void write_EI() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'E');
        buffer.writeByte((byte) 'I');
        buffer.writeNewline();
    }

    public void write_ET() {
        textObjectOpen = false;
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'E');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) '\n');
    }

    public void write_G(Grayscale grayscale) {
        buffer.ensureSpace(9 + 1 + 1);
        buffer.writeFraction(grayscale.getGrayLevel());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'G');
        buffer.writeByte((byte) '\n');
        graphicsState.strokeColor = grayscale;
        this.graphicsState.strokeColorSpace = ColorSpace.getDeviceGray();
    }

    public void write_ID() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'I');
        buffer.writeByte((byte) 'D');
        buffer.writeNewline();
    }

    public void write_J(LineCap lineCap) {
        buffer.ensureSpace(6);
        buffer.writeInt(lineCap.getValue());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'J');
        buffer.writeByte((byte) '\n');
        graphicsState.lineCap = lineCap;
    }

    public void write_K(CmykColor cmykColor) {
        buffer.ensureSpace(38);
        buffer.writeFraction(cmykColor.getC());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(cmykColor.getM());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(cmykColor.getY());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(cmykColor.getK());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'K');
        buffer.writeByte((byte) '\n');
        graphicsState.strokeColor = cmykColor;
        graphicsState.strokeColorSpace = ColorSpace.getDeviceCmyk();
    }

    public void write_M(float miterLimit) {
        buffer.ensureSpace(9 + 1 + 1);
        buffer.writeReal2(miterLimit);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 77);
        buffer.writeByte((byte) '\n');
        graphicsState.miterLimit = miterLimit;
    }

    public void write_Q() {
        setGraphicsMode();
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'Q');
        buffer.writeByte((byte) '\n');
    }

    public void write_Q(boolean pushState) {
        if (pushState) {
            graphicsState = (PageWriterState) graphicsStateStack.pop();
            if (graphicsState.font instanceof IFontSubsettable) {
                documentWriter.setFontSubsetter((IFontSubsettable) graphicsState.font);
            }
        }
        write_Q();
    }

    public void write_RG(RgbColor rgbColor) {
        buffer.ensureSpace(29);
        buffer.writeFraction(rgbColor.getR());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(rgbColor.getG());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(rgbColor.getB());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'R');
        buffer.writeByte((byte) 'G');
        buffer.writeByte((byte) '\n');
        graphicsState.strokeColor = rgbColor;
        this.graphicsState.strokeColorSpace = ColorSpace.getDeviceRgb();
    }

    public void write_S() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'S');
        buffer.writeByte((byte) '\n');
    }

    public void write_SQuote(char[] unencodedString, int decoratedFontName, int spaceLength, boolean length) {
        byte[] encodedString = graphicsState.font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, decoratedFontName, spaceLength, length);

        buffer.ensureSpace(encodedString.length * 2 + 2 + 2 + 1);
        buffer.writeEscapedString(encodedString);
        buffer.writeByte((byte) '\'');
        buffer.writeByte((byte) '\n');
    }

    public void write_TD(float argument, float argument2) {
        buffer.ensureSpace(21);
        buffer.writeReal2(argument);
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(-argument2);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'D');
        buffer.writeByte((byte) '\n');
        graphicsState.leading = argument2;
    }

    public void write_TJ(char[] unencodedString, int decoratedFontName, int targetOffset, float spaceLength, boolean glyphMappingEnabled) {
        int flag = DocumentWriter.globalFlag;
        buffer.ensureSpace(targetOffset * 4 + 8);
        buffer.writeByte((byte) '[');
        int modifier = (int) ((-spaceLength * 1000) / getGraphicsState().fontSize);
        if (glyphMappingEnabled) {
            // runs are written from the end of the text backwards
            int index = decoratedFontName + targetOffset - 1;
            int currentCharCount = 0;
            if (flag != 0 || index > decoratedFontName) {
                do {
                    if (unencodedString[index] == ' ') {
                        buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, index + 1, currentCharCount, glyphMappingEnabled));
                        buffer.writeInt(modifier);
                        currentCharCount = 0;
                    }
                    currentCharCount++;
                    index--;
                } while (index > decoratedFontName);
            }
            currentCharCount++;
            buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, index, currentCharCount, glyphMappingEnabled));
        }
        if (!glyphMappingEnabled || flag != 0) {
            int runLength = 0;
            int runStart = decoratedFontName;

            if (flag != 0 || decoratedFontName < decoratedFontName + targetOffset) {
                int index = decoratedFontName;
                do {
                    runLength++;
                    if (unencodedString[index] == ' ') {
                        buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, runStart, runLength, glyphMappingEnabled));
                        buffer.writeInt(modifier);
                        runStart = index + 1;
                        runLength = 0;
                    }
                    index++;
                } while (index < decoratedFontName + targetOffset);
            }
            buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, runStart, runLength, glyphMappingEnabled));

        }
        buffer.writeByte((byte) ']');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'J');
        buffer.writeByte((byte) '\n');
    }

    public void write_TJ_Close() {
        buffer.ensureSpace(1 + 1 + 1 + 1);
        buffer.writeByte((byte) ']');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'J');
        buffer.writeByte((byte) '\n');
    }

    public void write_TJ_Open() {
        buffer.ensureSpace(1);
        buffer.writeByte((byte) '[');
    }

    public void write_TJ_SpaceLength(int spaceLength) {
        buffer.ensureSpace(4);
        buffer.writeInt(spaceLength);
    }

    public void write_TJ_Text(char[] unencodedString, int decoratedFontName, int targetOffset, boolean glyphMappingEnabled) {
        buffer.ensureSpace(targetOffset * 4);
        buffer.writeEscapedString(getGraphicsState().font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, decoratedFontName, targetOffset, glyphMappingEnabled));

    }

    public void write_TL(float leading) {
        buffer.ensureSpace(12);
        buffer.writeReal2(leading);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'L');
        buffer.writeByte((byte) '\n');
        // store new value
        graphicsState.leading = leading;
    }

    public void write_Tc(float characterSpacing) {
        buffer.ensureSpace(12);
        buffer.writeReal2(characterSpacing);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'c');
        buffer.writeByte((byte) '\n');
        graphicsState.characterSpacing = characterSpacing;
    }

    public void write_Td_(float argument, float argument2) {
        buffer.ensureSpace(21);
        buffer.writeReal2(argument);
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(argument2);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'd');
        buffer.writeByte((byte) '\n');
    }

    public abstract void write_Tf(Font font, float fontSize);

    public void write_Tj_(char[] unencodedString, int decoratedFontName, int targetOffset, boolean glyphMappingEnabled) {
        byte[] encodedString = graphicsState.font.getEncoder().encode(getDocumentWriter().getFontSubsetter(), unencodedString, decoratedFontName, targetOffset, glyphMappingEnabled);
        buffer.ensureSpace(encodedString.length * 2 + 6);
        buffer.writeEscapedString(encodedString);
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'j');
        buffer.writeByte((byte) '\n');
    }

    public void write_Tj_(char[] argument, boolean length) {
        write_Tj_(argument, 0, argument.length, length);
    }

    public void write_Tm(float argument, float argument2) {
        buffer.ensureSpace(29);
        buffer.writeByte((byte) '1');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '1');
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfY(argument2));
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');
    }

    public void write_Tm(float angle, float x, float y) {
        double angleRad = -angle * (Math.PI / 180);
        float dtmp1 = (float) Math.cos(angleRad);
        float dtmp2 = (float) Math.sin(angleRad);
        write_Tm(dtmp1, dtmp2, -dtmp2, dtmp1, x, y);
    }

    public void write_Tm(float width, float argument, float height, float condensedWidth) {
        buffer.ensureSpace(9 + 1 + 9 + 1 + 9 + 1 + 9 + 1 + 1 + 1 + 1 + 1 + 1 + 1);
        buffer.writeReal(width);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(argument);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(height);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(condensedWidth);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');
    }

    public void write_Tm(float width, float argument, float height, float condensedWidth, float x, float y) {
        buffer.ensureSpace(60);
        buffer.writeReal(width);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(argument);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(height);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(condensedWidth);
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfX(x));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfY(y));
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');

    }

    public void write_Tr(TextRenderingMode textRenderingMode) {
        buffer.ensureSpace(6);
        buffer.writeInt(textRenderingMode.getValue());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'r');
        buffer.writeByte((byte) '\n');
        graphicsState.textRenderingMode = textRenderingMode;
    }

    public void write_Ts(float textRise) {
        buffer.ensureSpace(12);
        buffer.writeReal2(textRise);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 's');
        buffer.writeByte((byte) '\n');
        graphicsState.textRise = textRise;
    }

    public void write_Tw(float wordSpacing) {
        buffer.ensureSpace(12);
        buffer.writeReal2(wordSpacing);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'w');
        buffer.writeByte((byte) '\n');
        graphicsState.wordSpacing = wordSpacing;
    }

    public void write_Tx() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) '*');
        buffer.writeByte((byte) '\n');
    }

    public void write_Tz(float value) {
        // ensure space in buffer for text operator
        buffer.ensureSpace(12);
        buffer.writeReal2(value);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'T');
        buffer.writeByte((byte) 'z');
        // write new line to buffer
        buffer.writeByte((byte) '\n');
        graphicsState.horizontalScaling = value;
    }

    public void write_W() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'W');
        buffer.writeByte((byte) '\n');
    }

    public void write_Wx() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 87);
        buffer.writeByte((byte) '*');
        buffer.writeByte((byte) '\n');
    }

    public void write_b_() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'b');
        buffer.writeByte((byte) '\n');
    }

    public void write_bx_() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'b');
        buffer.writeByte((byte) '*');
        buffer.writeByte((byte) '\n');
    }

    public void write_c(float argument, float argument2, float width, float argument5, float argument6, float argument7) {
        buffer.ensureSpace(56);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfY(argument2));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfX(width));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfY(argument5));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfX(argument6));
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(getDimensions().getPdfY(argument7));
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'c');
        buffer.writeByte((byte) '\n');
    }

    public void write_cm(float start) {
        double realRotation = (Math.PI / 180) * (-start);
        float rotCos = (float) Math.cos(realRotation);
        float rotSin = (float) Math.sin(realRotation);
        write_cm(rotCos, rotSin, -rotSin, rotCos, 0, 0);
    }

    public void write_cm(float argument, float x) {
        // only write a translation that moves something
        if (argument != 0 || x != 0) {
            buffer.ensureSpace(29);
            // write '1', ' ', '0', ' ', '0', ' ', '1', ' ' to buffer
            buffer.writeByte((byte) '1');
            buffer.writeByte((byte) ' ');
            buffer.writeByte((byte) '0');
            buffer.writeByte((byte) ' ');
            buffer.writeByte((byte) '0');
            buffer.writeByte((byte) ' ');
            buffer.writeByte((byte) '1');
            buffer.writeByte((byte) ' ');

            buffer.writeReal2(argument);
            buffer.writeByte((byte) ' ');
            buffer.writeReal2(x);
            buffer.writeByte((byte) ' ');
            buffer.writeByte((byte) 'c');
            buffer.writeByte((byte) 'm');

            buffer.writeByte((byte) '\n');
        }
    }

    public void write_cm(float angle, float x, float y) {
        double realRotation = (Math.PI / 180) * (-angle);
        float rotCos = (float) Math.cos(realRotation);
        float rotSin = (float) Math.sin(realRotation);
        write_cm(rotCos, rotSin, -rotSin, rotCos, x, y);
    }

    public void write_cm(float width, float argument, float height, float condensedWidth) {
        buffer.ensureSpace(51);
        buffer.writeReal(width);
        buffer.writeByte((byte) ' ');

        buffer.writeReal(argument);
        buffer.writeByte((byte) ' ');

        buffer.writeReal(height);
        buffer.writeByte((byte) ' ');

        buffer.writeReal(condensedWidth);
        buffer.writeByte((byte) ' ');

        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'c');
        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');
    }

    public void write_cm(float width, float argument, float height, float condensedWidth, float x, float y) {
        buffer.ensureSpace(51);
        buffer.writeReal(width);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(argument);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(height);
        buffer.writeByte((byte) ' ');
        buffer.writeReal(condensedWidth);
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(x);
        buffer.writeByte((byte) ' ');
        buffer.writeReal2(y);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'c');
        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');
    }

    public void write_d(int argument, int argument2) {
        buffer.ensureSpace(30);
        buffer.writeByte((byte) '[');
        buffer.writeInt(argument);
        buffer.writeByte((byte) ' ');
        if (argument2 != 0)
            buffer.writeInt(argument2);
        buffer.writeByte((byte) ']');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) '0');
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'd');
        buffer.writeByte((byte) '\n');
    }

    public void write_d(LineStyle lineStyle) {
        lineStyle.draw(this);
        getGraphicsState().lineStyle = lineStyle;
    }

    public void write_f() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'f');
        buffer.writeByte((byte) '\n');
    }

    public void write_fx() {
        buffer.ensureSpace(1 + 1 + 1);
        buffer.writeByte((byte) 'f');
        buffer.writeByte((byte) '*');
        buffer.writeByte((byte) '\n');
    }

    public void write_g_(Grayscale grayscale) {
        buffer.ensureSpace(11);
        buffer.writeFraction(grayscale.getGrayLevel());
        buffer.writeByte((byte) ' ');
        // write operator bytes
        buffer.writeByte((byte) 'g');
        // write new line to buffer
        buffer.writeByte((byte) '\n');
        graphicsState.fillColor = grayscale;
        this.graphicsState.fillColorSpace = ColorSpace.getDeviceGray();
    }

    public void write_h() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'h');
        buffer.writeByte((byte) '\n');
    }

    public void write_j_(LineJoin lineJoin) {
        buffer.ensureSpace(6);
        buffer.writeInt(lineJoin.getValue());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'j');
        buffer.writeByte((byte) '\n');
        graphicsState.lineJoin = lineJoin;
    }

    public void write_k_(CmykColor cmykColor) {
        buffer.ensureSpace(38);
        buffer.writeFraction(cmykColor.getC());
        buffer.writeByte((byte) ' ');

        buffer.writeFraction(cmykColor.getM());
        buffer.writeByte((byte) ' ');

        buffer.writeFraction(cmykColor.getY());
        buffer.writeByte((byte) ' ');

        buffer.writeFraction(cmykColor.getK());
        buffer.writeByte((byte) ' ');

        // write operator bytes
        buffer.writeByte((byte) 'k');
        // write new line to buffer
        buffer.writeByte((byte) '\n');
        graphicsState.fillColor = cmykColor;
        this.graphicsState.fillColorSpace = ColorSpace.getDeviceCmyk();
    }

    public void write_l_(float argument, float argument2) {
        buffer.ensureSpace(20);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(argument2));
        buffer.writeByte((byte) ' ');

        buffer.writeByte((byte) 'l');
        buffer.writeByte((byte) '\n');
    }

    public void write_m_(float argument, float argument2) {
        buffer.ensureSpace(20);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(argument2));
        buffer.writeByte((byte) ' ');

        buffer.writeByte((byte) 'm');
        buffer.writeByte((byte) '\n');
    }

    public void write_n() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'n');
        buffer.writeByte((byte) '\n');
    }

    public void write_q_() {
        setGraphicsMode();
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 'q');
        buffer.writeByte((byte) '\n');
    }

    public void write_q_(boolean pushState) {
        if (pushState) {
            graphicsStateStack.push(graphicsState);
            graphicsState = new PageWriterState(graphicsState);
        }
        write_q_();
    }

    public void write_re(float argument, float argument2, float width, float argument5) {
        buffer.ensureSpace(39);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(argument2 + argument5));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(width);
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(argument5);
        buffer.writeByte((byte) ' ');

        buffer.writeByte((byte) 'r');
        buffer.writeByte((byte) 'e');
        buffer.writeByte((byte) '\n');
    }

    public void write_rg_(RgbColor rgbColor) {
        buffer.ensureSpace(29);
        buffer.writeFraction(rgbColor.getR());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(rgbColor.getG());
        buffer.writeByte((byte) ' ');
        buffer.writeFraction(rgbColor.getB());
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'r');
        buffer.writeByte((byte) 'g');
        buffer.writeByte((byte) '\n');
        graphicsState.fillColor = rgbColor;
        this.graphicsState.fillColorSpace = ColorSpace.getDeviceRgb();
    }

    public void write_s_() {
        buffer.ensureSpace(1 + 1);
        buffer.writeByte((byte) 's');
        buffer.writeByte((byte) '\n');
    }

    public void write_v(float argument, float pdfY, float pdfX, float width) {
        buffer.ensureSpace(38);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(pdfY));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfX(pdfX));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(width));
        buffer.writeByte((byte) ' ');

        // write operator bytes
        buffer.writeByte((byte) 'v');
        // write new line to buffer
        buffer.writeByte((byte) '\n');
    }

    public void write_w_(float lineWidth) {
        buffer.ensureSpace(11);
        buffer.writeReal2(lineWidth);
        buffer.writeByte((byte) ' ');
        buffer.writeByte((byte) 'w');
        buffer.writeByte((byte) '\n');
        graphicsState.lineWidth = lineWidth;
    }

    public void write_y(float argument, float pdfY, float pdfX, float width) {
        buffer.ensureSpace(38);
        buffer.writeReal2(getDimensions().getPdfX(argument));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(pdfY));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfX(pdfX));
        buffer.writeByte((byte) ' ');

        buffer.writeReal2(getDimensions().getPdfY(width));
        buffer.writeByte((byte) ' ');

        // write operator bytes
        buffer.writeByte((byte) 'y');
        // write new line to buffer
        buffer.writeByte((byte) '\n');
    }

    protected int getResourceEnd() {
        return resourceEnd;
    }

    protected int getCompressedLength() {
        return compressedLength;
    }

    public void closeStream() {
        setGraphicsMode();
        if (document.getCompressionLevel() == 0) {
            contentStart = buffer.getMarkBlock();
            contentEnd = buffer.getMarkPosition();

            resourceStart = buffer.getBlockIndex();
            resourceEnd = buffer.getPosition();
            compressedLength = buffer.getBytesSinceMark();
            savedBuffer = buffer;
            if (DocumentWriter.globalFlag == 0) {
                buffer = null;
                return;
            }
        }
        ChunkedByteBuffer chunkedBuffer = documentWriter.getChunkedBuffer();

        contentStart = chunkedBuffer.getChunkIndex();
        contentEnd = chunkedBuffer.getOffset();
        compressedLength = buffer.deflate(document.getCompressionLevel(), chunkedBuffer);

        resourceStart = chunkedBuffer.getChunkIndex();
        resourceEnd = chunkedBuffer.getOffset();
        savedBuffer = chunkedBuffer;

        buffer.resetToMark();
        buffer = null;
    }
}
