package com.dravomex.dynamicpdf;

/**
 * Specifies the ordinal numbering types for <b>ListLabel</b> objects.
 */
public class ListNumbering extends Enums {

    public static final int VAR_NONE = 0x0;   // 0 - No numbering.
    public static final int VAR_DISC = 0x1;  // 1 - Filled bullet.
    public static final int VAR_CIRCLE = 0x2;   // 2 - Circle bullet.
    public static final int VAR_SQUARE = 0x3;   // 3 - Square bullet.
    public static final int VAR_DECIMAL = 0x4;    // 4 - Decimal.
    public static final int VAR_UPPERROMAN = 0x5;    // 5 - Uppercase Roman numerals.
    public static final int VAR_LOWERROMAN = 0x6;    // 6 - Lowercase Roman numerals.
    public static final int VAR_UPPERALPHA = 0x7;    // 7 - Uppercase alphabetic.
    public static final int VAR_LOWERALPHA = 0x8;    // 8 - Lowercase alphabetic.
    ;
    /**
     * Names of the enumeration values.
     */
    private static String[] names = {decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars(""))};
    /**
     * List numbering type that indicates no numbering.
     */
    public static final ListNumbering NONE = new ListNumbering(VAR_NONE);
    /**
     * List numbering type that indicates a filled bullet.
     */
    public static final ListNumbering DISC = new ListNumbering(VAR_DISC);
    /**
     * List numbering type that indicates a circular bullet.
     */
    public static final ListNumbering CIRCLE = new ListNumbering(VAR_CIRCLE);
    /**
     * List numbering type that indicates a square bullet.
     */
    public static final ListNumbering SQUARE = new ListNumbering(VAR_SQUARE);
    /**
     * List numbering type that indicates decimal ordinals.
     */
    public static final ListNumbering DECIMAL = new ListNumbering(VAR_DECIMAL);
    /**
     * List numbering type that indicates uppercase roman numerals.
     */
    public static final ListNumbering UPPERROMAN = new ListNumbering(VAR_UPPERROMAN);
    /**
     * List numbering type that indicates lowercase roman numerals.
     */
    public static final ListNumbering LOWERROMAN = new ListNumbering(VAR_LOWERROMAN);
    /**
     * List numbering type that indicates uppercase alphabetic characters.
     */
    public static final ListNumbering UPPERALPHA = new ListNumbering(VAR_UPPERALPHA);
    /**
     * List numbering type that indicates lowercase alphabetic characters.
     */
    public static final ListNumbering LOWERALPHA = new ListNumbering(VAR_LOWERALPHA);

    private ListNumbering(int value) {
        super(value);
    }

    private static String decode(char[] crystalsLong) {
        final int SIZE = crystalsLong.length;
        for (int crystalsCounter = 0; SIZE > crystalsCounter; crystalsCounter++) {
            int crystalsMask = 78;
            switch (crystalsCounter % 5) {
                case 0:
                    crystalsMask = 34;
                    break;
                case 1:
                    crystalsMask = 86;
                    break;
                case 2:
                    crystalsMask = 31;
                    break;
                case 3:
                    crystalsMask = 111;
                    break;
                default:
                case 4:
                    crystalsMask = 78;
                    break;
            }
            crystalsLong[crystalsCounter] = (char) (crystalsLong[crystalsCounter] ^ crystalsMask);
        }
        return new String(crystalsLong).intern();
    }

    private static char[] toChars(String crystalsSource) {
        char crystalsDestination[] = crystalsSource.toCharArray();
        if (crystalsDestination.length == 1) {
            crystalsDestination[0] = (char) (crystalsDestination[0] ^ 78);
        }
        return crystalsDestination;
    }

    /**
     * Determines whether specified object instance is equal to current instance.
     *
     * @param obj The object to compare with current instance.
     * @return <b>true</b> if specified object instance is equal to current
     * instance; otherwise, <b>false</b>.
     */
    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof ListNumbering)
                && ((ListNumbering) obj).getValue() == this.getValue());
    }

    /**
     * Gets the enumeration value name.
     */
    @Override
    public String getName() {
        String missingNo = null;
        switch (this.getValue()) {
            case VAR_NONE:
                missingNo = names[7];
                break;

            case VAR_DISC:
                missingNo = names[8];
                break;

            case VAR_CIRCLE:
                missingNo = names[2];
                break;

            case VAR_SQUARE:
                missingNo = names[1];
                break;

            case VAR_DECIMAL:
                missingNo = names[4];
                break;

            case VAR_UPPERROMAN:
                missingNo = names[6];
                break;

            case VAR_LOWERROMAN:
                missingNo = names[3];
                break;

            case VAR_UPPERALPHA:
                missingNo = names[5];
                break;

            case VAR_LOWERALPHA:
                missingNo = names[0];
                break;

            default:
                missingNo = String.valueOf(this.getValue());
                break;
        }
        return missingNo;
    }

    /**
     * Returns a string that represents the current enumeration value.
     */
    @Override
    public String toString() {
        return getName();
    }


}
