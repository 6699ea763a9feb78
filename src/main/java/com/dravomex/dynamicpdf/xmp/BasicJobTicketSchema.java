/*
 * Writes an XMP description for a job ticket. It opens the description with two namespace strings
 * and writes an opening element. The job object then draws its own contents, after which the
 * element and the description are closed. The job object is created on first request through
 * getJobRef and reused on later calls.
 */
package com.dravomex.dynamicpdf.xmp;

public class BasicJobTicketSchema extends XmpSchema
{
    private static String[] strings = new String[4];

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
    }

    /**
     * Set only by getJobRef; draw reads it directly, so getJobRef must be called before draw.
     */
    private XmpJob jobRef;

    /**
     * Uses the same per-index XOR scheme as the other schema classes, with its own five keys;
     * results are interned.
     */
    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 34;
            switch (i % 5)
            {
                case 0:
                    i2 = 98;
                    break;
                case 1:
                    i2 = 41;
                    break;
                case 2:
                    i2 = 62;
                    break;
                case 3:
                    i2 = 75;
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
            cArr[0] = (char) (cArr[0] ^ 34);
        }
        return cArr;
    }

    @Override
    protected void draw(XmpWriter writer)
    {
        writer.beginDescription(strings[1], strings[2], " ");
        writer.draw(strings[3]);
        // The job's markup lands between the opening and closing elements written around it.
        jobRef.draw(writer);
        writer.draw(strings[0]);
        writer.endDescription();
    }

    public XmpJob getJobRef()
    {
        if (jobRef == null)
        {
            jobRef = new XmpJob();
        }
        return jobRef;
    }
}
