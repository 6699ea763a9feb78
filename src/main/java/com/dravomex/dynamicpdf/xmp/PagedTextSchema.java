/*
 * Writes the paged-text XMP description entirely from writer state. After the description opens,
 * the largest page size draws itself between two fixed strings. The total page count is then
 * inlined as text between two more. The class has no fields, so every draw reflects the writer at
 * that moment.
 */
package com.dravomex.dynamicpdf.xmp;

public class PagedTextSchema extends XmpSchema
{
    private static String[] strings = new String[6];

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
    }

    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 61;
            switch (i % 5)
            {
                case 0:
                    i2 = 118;
                    break;
                case 1:
                    i2 = 36;
                    break;
                case 2:
                    i2 = 108;
                    break;
                case 3:
                    i2 = 86;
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
            cArr[0] = (char) (cArr[0] ^ 61);
        }
        return cArr;
    }

    @Override
    protected void draw(XmpWriter writer)
    {
        writer.beginDescription(strings[3], strings[5], " ");
        writer.draw(strings[2]);
        // The page-size object writes its own markup into the same writer.
        writer.getLargestPageSize().draw(writer);
        writer.draw(strings[1]);
        // The page total is joined into the string as decimal text, so 12 pages gives "12" between
        // the surrounding strings.
        writer.draw(strings[4] + writer.getTotalPages() + strings[0]);
        writer.endDescription();
    }
}
