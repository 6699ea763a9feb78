/*
 * Writes the basic XMP schema description for a document. Most values come from the writer at draw
 * time: the creator label, and one date used for three date elements. The advisory list, nickname
 * and thumbnails are written only when set. Lazy getters create the advisory and thumbnail
 * holders, so asking for one makes its element appear even if it stays empty.
 */
package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.DateFormatKt;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.XmlEscaper;

import java.util.Date;

public class BasicSchema extends XmpSchema
{
    private static String[] strings = new String[16];

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
    }

    /**
     * Stays null until its getter is called; a null holder means its element is skipped.
     */
    private XmpThumbnail thumbnails;
    private XmpArray advisory;
    private String nickname;
    /**
     * Both are refreshed from the writer on every draw and hold only the values last written.
     */
    private Date date;
    private String label;

    /**
     * Package-private, so instances are made only by code in this package.
     */
    BasicSchema()
    {
    }

    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 115;
            switch (i % 5)
            {
                case 0:
                    i2 = 102;
                    break;
                case 1:
                    i2 = 111;
                    break;
                case 2:
                    i2 = 13;
                    break;
                case 3:
                    i2 = 73;
                    break;
            }
            cArr[i] = (char) (c ^ i2);
        }
        return (new String(cArr)).intern();
    }

    private static char[] toChars(String s)
    {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1)
        {
            cArr[0] = (char) (cArr[0] ^ 115);
        }
        return cArr;
    }

    @Override
    protected void draw(XmpWriter writer)
    {
        // The guard is read before anything is written; a nonzero value bumps Resource.count once
        // the description is closed.
        int guard = XmpDataType.guard;
        writer.beginDescription(strings[14], strings[6], " ");
        if (advisory != null)
        {
            writer.draw(strings[10]);
            advisory.draw(writer);
            writer.draw(strings[15]);
        }
        // The creator text is escaped for XML before being placed between its element strings.
        label = writer.getCreator2();
        writer.draw(strings[13] + XmlEscaper.escape(label) + strings[3]);
        // One date from the writer feeds all three elements, so they always carry the same
        // W3C-formatted time.
        date = writer.getDate();
        writer.draw(strings[7] + DateFormatKt.w3cDate(date) + strings[2]);
        writer.draw(strings[12] + DateFormatKt.w3cDate(date) + strings[8]);
        writer.draw(strings[0] + DateFormatKt.w3cDate(date) + strings[5]);
        if (nickname != null)
        {
            // Written only when setNickname gave a non-null value, and escaped like the label.
            writer.draw(strings[11] + XmlEscaper.escape(nickname) + strings[4]);
        }
        if (thumbnails != null)
        {
            writer.draw(strings[1]);
            thumbnails.draw(writer);
            writer.draw(strings[9]);
        }
        writer.endDescription();
        if (guard != 0)
        {
            Resource.count++;
        }
    }

    public XmpArray getAdvisory()
    {
        if (advisory == null)
        {
            advisory = new XmpArray(XmpOption.MEDIUM);
        }
        return advisory;
    }

    public String getNickname()
    {
        return nickname;
    }

    public XmpThumbnail getThumbnails()
    {
        if (thumbnails == null)
        {
            thumbnails = new XmpThumbnail();
        }
        return thumbnails;
    }

    public void setNickname(String str)
    {
        nickname = str;
    }
}
