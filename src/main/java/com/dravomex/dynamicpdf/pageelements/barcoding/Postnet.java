/*
 * Encodes a digit string as a bar code and draws it as a three-row inline image. drawBarCode
 * removes spaces and may append a check digit that brings the digit sum to a multiple of ten. It
 * then writes one three-bit element per bar or space into the shared bits set, five elements per
 * digit plus one space element at each end, with bitIndex as the write cursor. writeBars inserts
 * an all-set separator between neighbouring elements, turns each element into one three-pixel
 * image column and hands the pixels to the page writer. getSymbolWidth applies the same
 * check-digit rule, so the reported width matches the drawn digit count.
 */
package com.dravomex.dynamicpdf.pageelements.barcoding;

import com.dravomex.dynamicpdf.DateState;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public class Postnet extends BarCode
{
    /**
     * Write cursor into bits. Encoding advances it by three per element, and writeBars advances it
     * by three more per inserted separator, so drawBarCode resets it before each draw.
     */
    private int bitIndex;
    /**
     * Digit count including any appended check digit. drawBarCode sets it, and writeBars uses it
     * to size the image.
     */
    private int dataLength;
    /**
     * Check-digit mode. Its integer value picks the branch in both drawBarCode and getSymbolWidth.
     */
    private Calculate appendCheckDigit;
    /**
     * Encoded elements, three bits each: a bar is set, set, clear and a space is three clear bits.
     */
    private BitSet bits;
    /**
     * Message table filled once by the static block. Entry 0 prefixes byte-conversion failures and
     * entry 2 is the invalid-digit message.
     */
    private static String[] strings;

    static
    {
        String[] decoded = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        Postnet.strings = decoded;
    }

    public Postnet(final String value, final float x, final float y)
    {
        super(value, x, y, 9F, 3.2727273F);
        this.appendCheckDigit = Calculate.AUTO;
        // Only a starting capacity; a BitSet grows past it when a longer value is encoded.
        this.bits = new BitSet(1116);
        this.bitIndex = 0;
        this.dataLength = 0;
    }

    /**
     * Appends the five elements for one ASCII digit, bytes 48 to 57 ('0' to '9'). Every pattern
     * has exactly three bars and two spaces, so each digit adds 15 bits, and no two digits share a
     * pattern.
     */
    private void encodeDigit(byte digit)
    {
        final int flag = BarCode.controlFlag;
        // While the control flag is set, each pattern falls through into the next one
        switch (digit)
        {
            case  48:
            {
                this.appendSpace();
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            case  49:
            {
                this.appendBar();
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                this.appendSpace();
                if (flag == 0)
                {
                    return;
                }
            }
            case  50:
            {
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                this.appendSpace();
                if (flag == 0)
                {
                    return;
                }
            }
            case  51:
            {
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                this.appendSpace();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            case  52:
            {
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                if (flag == 0)
                {
                    return;
                }
            }
            case  53:
            {
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            case  54:
            {
                this.appendBar();
                this.appendSpace();
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            case  55:
            {
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                if (flag == 0)
                {
                    return;
                }
            }
            case  56:
            {
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            case  57:
            {
                this.appendSpace();
                this.appendBar();
                this.appendSpace();
                this.appendBar();
                this.appendBar();
                if (flag == 0)
                {
                    return;
                }
            }
            default:
            {
                // With the control flag clear, only bytes outside 48..57 get here, since each
                // digit case returns before it.
                throw new InvalidValueBarCodeException(Postnet.strings[2]);
            }
        }
    }

    /**
     * Turns element bits into pixels in two passes. Worked for six digits: 32 elements and
     * bitIndex 96 give groupCount 32 and 63 groups. The 32 even groups copy the source, and the 31
     * odd groups add all-set separators, which leaves bitIndex at 189. slotCount is also 63, so
     * 189 / 63 = 3 bit rows are gathered and the image is 63 columns by 3 rows.
     */
    private void writeBars(final BitSet source, final PageWriter pageWriter)
    {
        final int flag = BarCode.controlFlag;
        final float symbolWidth = this.getSymbolWidth();
        // Column count: every element plus one separator between each pair. It equals groupCount *
        // 2 - 1, because the element count is dataLength * 5 + 2.
        final int slotCount = (this.dataLength * 5 + 2) * 2 - 1;
        final BitSet transposed = new BitSet(this.bitIndex * 2 - 3);
        int sourceIndex = 0;
        int targetIndex = 0;
        final BitSet expanded = new BitSet(this.bitIndex * 2 - 3);
        // At this point bitIndex is still exactly three times the element count.
        final int groupCount = this.bitIndex / 3;
        int group = 0;
        // While the control flag is set, the first bound check of a loop is skipped
        if (flag != 0 || group < groupCount * 2 - 1)
        {
            do
            {
                // Even groups are the real elements in order, and odd groups are separators, so
                // sourceIndex moves only on even groups.
                if (group % 2 == 0)
                {
                    for (int k = 0; k < 3; k++)
                    {
                        expanded.set(targetIndex, source.get(sourceIndex));
                        ++sourceIndex;
                        ++targetIndex;
                    }
                }
                else
                {
                    for (int k = 0; k < 3; k++)
                    {
                        expanded.set(targetIndex, true);
                        ++targetIndex;
                        // From here bitIndex counts the expanded bits, which the stride below and
                        // createImageData rely on.
                        ++this.bitIndex;
                    }
                }
                ++group;
            }
            while (group < groupCount * 2 - 1);
        }
        int column = 0;
        int outIndex = 0;
        if (flag != 0 || column < this.bitIndex / slotCount)
        {
            do
            {
                // Pass k gathers bit k of every group. It starts at k and steps by bitIndex /
                // slotCount, which is 3, so each run of slotCount output bits is one image row.
                int readIndex = column;
                int row = 0;
                if (flag != 0 || row < slotCount)
                {
                    do
                    {
                        transposed.set(outIndex, expanded.get(readIndex));
                        ++outIndex;
                        readIndex += this.bitIndex / slotCount;
                        ++row;
                    }
                    while (row < slotCount);
                }
                ++column;
            }
            while (column < this.bitIndex / slotCount);
        }
        // Equals slotCount, since bitIndex now holds three bits per column.
        final int width = this.bitIndex / 3;
        final byte[] imageData = BarCode.createImageData(transposed, this.bitIndex, width, 3);
        final float x = this.getX();
        final float y = this.getY();
        // The pixel columns are stretched to getSymbolWidth() and the three rows to getHeight();
        // the y argument is offset by the height.
        pageWriter.writeInlineImage(x, this.getHeight() + y, symbolWidth, this.getHeight(), width, 3, imageData);
    }

    /**
     * Puts the check digit in the last slot, summing every earlier byte as value minus 48.
     * Example: 1 2 3 4 5 sums to 15, and 58 - 5 gives 53 ('5'), making the total 20. A sum already
     * divisible by ten gives 58, which becomes 48 ('0'). The caller must leave the last slot free.
     * A non-digit byte is not checked here; encodeDigit reaches and rejects it before the check
     * slot.
     */
    private void computeCheckDigit(final byte[] digits)
    {
        int sum = 0;
        int index = 0;
        if (BarCode.controlFlag != 0 || index < digits.length - 1)
        {
            do
            {
                sum += digits[index] - 48;
                ++index;
            }
            while (index < digits.length - 1);
        }
        // The last slot gets the digit that makes the sum a multiple of ten
        digits[index] = (byte) (58 - sum % 10);
        if (digits[index] == 58)
        {
            digits[index] = 48;
        }
    }

    /**
     * The clears are explicit because bits is reused across draws and may still hold set bits from
     * an earlier encoding.
     */
    private void appendSpace()
    {
        for (int i = 0; i < 3; ++i)
        {
            this.bits.set(this.bitIndex++, false);
        }
    }

    /**
     * The trailing clear keeps every element at three bits, which writeBars needs when it divides
     * bitIndex by 3.
     */
    private void appendBar()
    {
        for (int i = 0; i < 2; ++i)
        {
            this.bits.set(this.bitIndex++, true);
        }
        for (int i = 0; i < 1; ++i)
        {
            this.bits.set(this.bitIndex++, false);
        }
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (17, 82, 42, 21, then 17 at
     * index 4). The result is interned, so equal texts share one instance.
     */
    private static String decodeString(final char[] chars)
    {
        for (int length = chars.length, i = 0; length > i; ++i)
        {
            final char c = chars[i];
            int key;
            switch (i % 5)
            {
                case  0:
                {
                    key = 17;
                }
                break;
                case  1 :
                {
                    key = 82;
                }
                break;
                case  2 :
                {
                    key = 42;
                }
                break;
                case  3 :
                {
                    key = 21;
                }
                break;
                default:
                {
                    key = 17;
                }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char text is XORed with 17 here and again with 17 at index 0 in decodeString, so it
     * comes back unchanged.
     */
    private static char[] decodeChars(final String text)
    {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 17;
        }
        return chars;
    }

    /**
     * Re-encodes the value on every call and writes it, inside a tag when the document has one.
     * Check-digit handling by mode value: 0 always appends one; 2 appends one only when the
     * spaceless text has 5, 9 or 11 characters; any other value encodes the text as is. Example in
     * mode 2: 12345 becomes six digits ending in 5, while a 6-digit text is drawn unchanged.
     */
    @Override
    protected void drawBarCode(final PageWriter pageWriter)
    {
        int index = 0;
        // writeBars left bitIndex past the expanded data, so without this reset a second draw
        // would encode after the first.
        this.bitIndex = 0;
        pageWriter.setGraphicsMode();
        if (pageWriter.getDocument().getTag() != null)
        {
            super.writeTag(pageWriter);
        }
        pageWriter.setFillColor(this.getColor());
        final String text = this.getValue().replaceAll(" ", "").replaceAll("", "");
        final byte[] data;
        switch (this.getAppendCheckDigit().getValue())
        {
            case  0:
            {
                try
                {
                    // One extra zero slot at the end for computeCheckDigit. ASCII gives one byte
                    // per char, so the copy fills every other slot.
                    final byte[] padded = new byte[text.length() + 1];
                    final byte[] bytes = digitBytes(text);
                    System.arraycopy(bytes, 0, padded, 0, bytes.length);
                    data = padded;
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new GeneratorException(Postnet.strings[0] + e);
                }
                this.computeCheckDigit(data);
            }
            break;
            case  2:
            {
                if (text.length() != 5 && text.length() != 9 && text.length() != 11)
                {
                    try
                    {
                        data = digitBytes(text);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        throw new GeneratorException(Postnet.strings[0] + e);
                    }
                }
                else
                {
                    try
                    {
                        final byte[] padded = new byte[text.length() + 1];
                        final byte[] bytes = digitBytes(text);
                        System.arraycopy(bytes, 0, padded, 0, bytes.length);
                        data = padded;
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        throw new GeneratorException(Postnet.strings[0] + e);
                    }
                    this.computeCheckDigit(data);
                }
            }
            break;
            default:
            {
                try
                {
                    data = digitBytes(text);
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new GeneratorException(Postnet.strings[0] + e);
                }
            }
        }
        new DateState(this.getX());
        // Has to be set before writeBars, which derives the column count from it.
        this.dataLength = data.length;
        // The leading and trailing space elements are the + 2 in the width and column formulas.
        this.appendSpace();
        if (BarCode.controlFlag != 0 || index < data.length)
        {
            do
            {
                this.encodeDigit(data[index]);
                ++index;
            }
            while (index < data.length);
        }
        this.appendSpace();
        this.writeBars(this.bits, pageWriter);
        // Uses the same test as the opening tag, so the begin and end calls stay paired.
        if (pageWriter.getDocument().getTag() != null)
        {
            Tag.endTag(pageWriter);
        }
    }

    /* The value's digits as bytes; the hidden name of their character set is not used, digits are ASCII. */
    private static byte[] digitBytes(final String text) throws UnsupportedEncodingException
    {
        // Characters outside ASCII become '?' (byte 63), which encodeDigit then rejects.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public Calculate getAppendCheckDigit()
    {
        return this.appendCheckDigit;
    }

    /**
     * Mirrors drawBarCode's check-digit rule. Each digit spans 5 X-dimensions and the two framing
     * elements add 2, less 0.56 of one X. Example: 12345 with a check digit gives length 6, so the
     * width is (30 + 2) * X - 0.56 * X = 31.44 X.
     */
    @Override
    public float getSymbolWidth()
    {
        final String text = this.getValue().replaceAll(" ", "");
        int length = text.length();
        if (this.getAppendCheckDigit().getValue() == 0)
        {
            ++length;
        }
        if (this.getAppendCheckDigit().getValue() == 2)
        {
            if (text.length() == 5 || text.length() == 9 || text.length() == 11)
            {
                ++length;
            }
        }
        return (length * 5 + 2) * this.getXDimension() - this.getXDimension() * 0.56F;
    }

    /**
     * Read afresh on each draw and width query, so it can change any time before drawing.
     */
    public void setAppendCheckDigit(final Calculate appendCheckDigit)
    {
        this.appendCheckDigit = appendCheckDigit;
    }
}
