package com.dravomex.dynamicpdf;

/**
 * Specifies the numbering type for a page number sequence.
 */
public final class NumberingStyle extends Enums {

    public static final int VAR_NUMERIC = 0x0;   // 0
    public static final int VAR_ALPHABETIC_LOWERCASE = 0x1;  // 1
    public static final int VAR_ALPHABETIC_UPPERCASE = 0x2;   // 2
    public static final int VAR_ROMAN_LOWERCASE = 0x3;    // 3
    public static final int VAR_ROMAN_UPPERCASE = 0x4;    // 4
    public static final int VAR_NONE = 0x5;    // 5
    ;
    /**
     * Names of the enumeration values.
     */
    private static String[] names = {decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars(""))};
    /**
     * Represents numeric page numbers.
     */
    public static final NumberingStyle NUMERIC = new NumberingStyle(VAR_NUMERIC);
    /**
     * Represents alphabetic lowercase page numbers.
     */
    public static final NumberingStyle ALPHABETIC_LOWERCASE = new NumberingStyle(VAR_ALPHABETIC_LOWERCASE);
    /**
     * Represents alphabetic uppercase page numbers.
     */
    public static final NumberingStyle ALPHABETIC_UPPERCASE = new NumberingStyle(VAR_ALPHABETIC_UPPERCASE);
    /**
     * Represents roman lowercase page numbers.
     */
    public static final NumberingStyle ROMAN_LOWERCASE = new NumberingStyle(VAR_ROMAN_LOWERCASE);
    /**
     * Represents roman uppercase page numbers.
     */
    public static final NumberingStyle ROMAN_UPPERCASE = new NumberingStyle(VAR_ROMAN_UPPERCASE);
    /**
     * Represents no page numbers.
     */
    public static final NumberingStyle NONE = new NumberingStyle(VAR_NONE);

    private NumberingStyle(int value) {
        super(value);
    }

    private static String decode(char[] crystalsLong) {
        final int SIZE = crystalsLong.length;
        for (int crystalsCounter = 0; SIZE > crystalsCounter; crystalsCounter++) {
            int crystalsMask = 59;
            switch (crystalsCounter % 5) {
                case 0:
                    crystalsMask = 8;
                    break;
                case 1:
                    crystalsMask = 109;
                    break;
                case 2:
                    crystalsMask = 56;
                    break;
                case 3:
                    crystalsMask = 89;
                    break;
                default:
                case 4:
                    crystalsMask = 59;
                    break;
            }
            crystalsLong[crystalsCounter] = (char) (crystalsLong[crystalsCounter] ^ crystalsMask);
        }
        return new String(crystalsLong).intern();
    }

    private static char[] toChars(String crystalsSource) {
        char crystalsDestination[] = crystalsSource.toCharArray();
        if (crystalsDestination.length == 1) {
            crystalsDestination[0] = (char) (crystalsDestination[0] ^ 59);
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
        return ((obj instanceof NumberingStyle)
                && ((NumberingStyle) obj).getValue() == this.getValue());
    }

    /**
     * Gets the enumeration value name.
     */
    @Override
    public String getName() {
        String missingNo = null;
        switch (this.getValue()) {
            case VAR_NUMERIC:
                missingNo = names[5];
                break;

            case VAR_ALPHABETIC_LOWERCASE:
                missingNo = names[0];
                break;

            case VAR_ALPHABETIC_UPPERCASE:
                missingNo = names[4];
                break;

            case VAR_ROMAN_LOWERCASE:
                missingNo = names[2];
                break;

            case VAR_ROMAN_UPPERCASE:
                missingNo = names[3];
                break;

            case VAR_NONE:
                missingNo = names[1];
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
