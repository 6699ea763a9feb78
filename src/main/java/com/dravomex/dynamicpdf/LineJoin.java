package com.dravomex.dynamicpdf;

/**
 * Specifies line join style used when rendering line paths or rectangles.
 */
public final class LineJoin extends Enums {

    public static final int VAR_MITER = 0x0;   // 0
    public static final int VAR_ROUND = 0x1;  // 1
    public static final int VAR_BEVEL = 0x2;   // 2
    ;
    /**
     * Names of the enumeration values.
     */
    private static String[] names = {decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars(""))};
    /**
     * Represents the Miter line join style.
     */
    public static final LineJoin MITER = new LineJoin(VAR_MITER);
    /**
     * Represents the Round line join style.
     */
    public static final LineJoin ROUND = new LineJoin(VAR_ROUND);
    /**
     * Represents the Bevel line join style.
     */
    public static final LineJoin BEVEL = new LineJoin(VAR_BEVEL);

    private LineJoin(int value) {
        super(value);
    }

    private static String decode(char[] crystalsLong) {
        final int SIZE = crystalsLong.length;
        for (int crystalsCounter = 0; SIZE > crystalsCounter; crystalsCounter++) {
            int crystalsMask = 31;
            switch (crystalsCounter % 5) {
                case 0:
                    crystalsMask = 80;
                    break;
                case 1:
                    crystalsMask = 126;
                    break;
                case 2:
                    crystalsMask = 7;
                    break;
                case 3:
                    crystalsMask = 124;
                    break;
                default:
                case 4:
                    crystalsMask = 31;
                    break;
            }
            crystalsLong[crystalsCounter] = (char) (crystalsLong[crystalsCounter] ^ crystalsMask);
        }
        return new String(crystalsLong).intern();
    }

    private static char[] toChars(String crystalsSource) {
        char crystalsDestination[] = crystalsSource.toCharArray();
        if (crystalsDestination.length == 1) {
            crystalsDestination[0] = (char) (crystalsDestination[0] ^ 31);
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
        return ((obj instanceof LineJoin)
                && ((LineJoin) obj).getValue() == this.getValue());
    }

    /**
     * Gets the enumeration value name.
     */
    @Override
    public String getName() {
        String missingNo = null;
        switch (this.getValue()) {
            case VAR_MITER:
                missingNo = names[0];
                break;

            case VAR_ROUND:
                missingNo = names[1];
                break;

            case VAR_BEVEL:
                missingNo = names[2];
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
