package com.dravomex.dynamicpdf;

/**
 * Specifies the line leading type.
 */
public final class LineLeadingType extends Enums {

    public static final int VAR_AUTO = 0x0;   // 0
    public static final int VAR_ATLEAST = 0x1;  // 1
    public static final int VAR_EXACTLY = 0x2;   // 2
    ;
    /**
     * Names of the enumeration values.
     */
    private static String[] names = {decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars(""))};
    /**
     * Represents auto leading type.
     */
    public static final LineLeadingType AUTO = new LineLeadingType(VAR_AUTO);
    /**
     * Represents atleast leading type.
     */
    public static final LineLeadingType ATLEAST = new LineLeadingType(VAR_ATLEAST);
    /**
     * Represents exactly leading type.
     */
    public static final LineLeadingType EXACTLY = new LineLeadingType(VAR_EXACTLY);

    private LineLeadingType(int value) {
        super(value);
    }

    private static String decode(char[] crystalsLong) {
        final int SIZE = crystalsLong.length;
        for (int crystalsCounter = 0; SIZE > crystalsCounter; crystalsCounter++) {
            int crystalsMask = 11;
            switch (crystalsCounter % 5) {
                case 0:
                    crystalsMask = 68;
                    break;
                case 1:
                    crystalsMask = 30;
                    break;
                case 2:
                    crystalsMask = 2;
                    break;
                case 3:
                    crystalsMask = 25;
                    break;
                default:
                case 4:
                    crystalsMask = 11;
                    break;
            }
            crystalsLong[crystalsCounter] = (char) (crystalsLong[crystalsCounter] ^ crystalsMask);
        }
        return new String(crystalsLong).intern();
    }

    private static char[] toChars(String crystalsSource) {
        char crystalsDestination[] = crystalsSource.toCharArray();
        if (crystalsDestination.length == 1) {
            crystalsDestination[0] = (char) (crystalsDestination[0] ^ 11);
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
        return ((obj instanceof LineLeadingType)
                && ((LineLeadingType) obj).getValue() == this.getValue());
    }

    /**
     * Gets the enumeration value name.
     */
    @Override
    public String getName() {
        String missingNo = null;
        switch (this.getValue()) {
            case VAR_AUTO:
                missingNo = names[0];
                break;

            case VAR_ATLEAST:
                missingNo = names[2];
                break;

            case VAR_EXACTLY:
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
