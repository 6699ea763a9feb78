package com.dravomex.dynamicpdf.xmp;

import com.dravomex.dynamicpdf.Enums;

public final class CopyrightStatus extends Enums
{
    public static final int VAR_Copyrighted = 2;
    public static final int VAR_PublicDomain = 3;
    public static final int VAR_Unknown = 1;
    private static String[] strings = new String[3];

    /**
     * Created during class initialization, before the static block fills the name table; this
     * works because getName looks names up only when it is called.
     */
    public static final CopyrightStatus UNKNOWN = new CopyrightStatus(1);
    public static final CopyrightStatus COPYRIGHTED = new CopyrightStatus(2);
    public static final CopyrightStatus PUBLICDOMAIN = new CopyrightStatus(3);

    static
    {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
    }

    /**
     * Private, so the three constants are the only instances made here.
     */
    private CopyrightStatus(int value)
    {
        super(value);
    }

    /**
     * Uses the same per-index XOR scheme as the other classes, with its own five keys.
     */
    private static String decode(char[] cArr)
    {
        int l = cArr.length;
        for (int i = 0; l > i; i++)
        {
            char c = cArr[i];
            int i2 = 116;
            switch (i % 5)
            {
                case 0:
                    i2 = 100;
                    break;
                case 1:
                    i2 = 22;
                    break;
                case 2:
                    i2 = 32;
                    break;
                case 3:
                    i2 = 114;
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
            cArr[0] = (char) (cArr[0] ^ 116);
        }
        return cArr;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CopyrightStatus && ((CopyrightStatus) o).getValue() == getValue();
    }

    @Override
    public String getName()
    {
        // Value 1 maps to index 1, value 2 to index 2 and value 3 to index 0; any other value,
        // such as 7, returns its decimal text "7".
        String str;
        switch (getValue())
        {
            case 1:
                str = strings[1];
                break;
            case 2:
                str = strings[2];
                break;
            case 3:
                str = strings[0];
                break;
            default:
                str = String.valueOf(getValue());
                break;
        }
        return str;
    }

    @Override
    public String toString()
    {
        // Delegates to getName, so printing an instance shows the same text.
        return getName();
    }
}
