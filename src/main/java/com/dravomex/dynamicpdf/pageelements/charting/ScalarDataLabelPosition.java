/*
 * Defines three label positions as fixed instances keyed by an int index, each with a display name
 * taken from a static name table. Equality compares only the index, and getName maps indexes 0, 1
 * and 2 to table slots 1, 2 and 0, falling back to the number as text for any other index.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Enums;

public class ScalarDataLabelPosition extends Enums {

    static final int insideIndex = 0;
    static final int outsideIndex = 1;
    static final int outsideWithConnectorsIndex = 2;

    /**
     * Filled during class initialization, before the constants below are built; slot order differs
     * from index order (see getName).
     */
    private static String[] labelNames = { 
        decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    /**
     * Specifies the position inside.
     */ 
    public static final ScalarDataLabelPosition INSIDE = new ScalarDataLabelPosition(insideIndex);
    /**
     * Specifies the position outside.
     */ 
    public static final ScalarDataLabelPosition OUTSIDE = new ScalarDataLabelPosition(outsideIndex);
    /**
     * Specifies the position outside with connectors.
     */ 
    public static final ScalarDataLabelPosition OutsideWithConnectors = new ScalarDataLabelPosition(outsideWithConnectorsIndex);

    private static String decode(char abyte0[])
    {
        for(int i = 0; abyte0.length > i; i++)
        {
            int j;
            // Each char is XORed with a key picked by its position modulo 5, so the key sequence
            // repeats every five characters.
            switch(i % 5)
            {
            case 0:
                j = 90;
                break;

            case 1:
                j = 99;
                break;

            case 2:
                j = 71;
                break;

            case 3:
                j = 90;
                break;

            default:
                j = 118;
                break;
            }
            abyte0[i] = (char)(abyte0[i] ^ (char)j);
        }

        return (new String(abyte0)).intern();
    }

    private static char[] prepare(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode runs.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 118);
        return ac;
    }


    /**
     * Private, so the three constants below are the only instances.
     */
    private ScalarDataLabelPosition(int value)
    {
        super(value);
    }

    public boolean equals(Object obj)
    {
        // Only the index is compared, so instances with the same value are equal.
        return ((obj instanceof ScalarDataLabelPosition) && ((ScalarDataLabelPosition)obj).getValue() == getValue());
    }

    public String getName()
    {
        String s;
        // Example: INSIDE has value 0, so it returns labelNames[1], not labelNames[0].
        switch(getValue())
        {
        case 0:
            s = labelNames[1];
            break;

        case 1:
            s = labelNames[2];
            break;

        case 2:
            s = labelNames[0];
            break;

        default:
            // Reached only for a value outside 0 to 2; for example, 5 yields "5".
            s = String.valueOf(getValue());
            break;
        }
        return s;
    }

    public String toString()
    {
        return getName();
    }

}
