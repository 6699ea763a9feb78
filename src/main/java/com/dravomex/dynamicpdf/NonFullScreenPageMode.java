package com.dravomex.dynamicpdf;

/**
 * Specifies the manner in which the document shall be displayed on exiting full-screen mode.
 */
public class NonFullScreenPageMode extends Enums {

    public static final int VAR_SHOW_NONE = 0x0;
    public static final int VAR_SHOW_OUTLINES = 0x1;
    public static final int VAR_SHOW_THUMBNAILS = 0x2;
    public static final int VAR_SHOW_OPTIONALCONTENT = 0x3;
    private static String[] names = {decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars("")),
                                     decode(toChars(""))};
    /**
     * Indicates that neither the outline nor the page thumbnails are displayed.
     */
    public static final NonFullScreenPageMode SHOW_NONE = new NonFullScreenPageMode(VAR_SHOW_NONE);
    /**
     * Indicates that the document outline is displayed.
     */
    public static final NonFullScreenPageMode SHOW_OUTLINES = new NonFullScreenPageMode(VAR_SHOW_OUTLINES);
    /**
     * Indicates that the page thumbnails are displayed.
     */
    public static final NonFullScreenPageMode SHOW_THUMBNAILS = new NonFullScreenPageMode(VAR_SHOW_THUMBNAILS);
    /**
     * Indicates that the optional content panel is displayed.
     */
    public static final NonFullScreenPageMode SHOW_OPTIONALCONTENT = new NonFullScreenPageMode(VAR_SHOW_OPTIONALCONTENT);

    private NonFullScreenPageMode(int value) {
        super(value);
    }

    private static String decode(char[] crystalsLong) {
        final int SIZE = crystalsLong.length;
        for (int crystalsCounter = 0; SIZE > crystalsCounter; crystalsCounter++) {
            int crystalsMask = 126;
            switch (crystalsCounter % 5) {
                case 0:
                    crystalsMask = 96;
                    break;
                case 1:
                    crystalsMask = 4;
                    break;
                case 2:
                    crystalsMask = 78;
                    break;
                case 3:
                    crystalsMask = 16;
                    break;
                default:
                case 4:
                    crystalsMask = 126;
                    break;
            }
            crystalsLong[crystalsCounter] = (char) (crystalsLong[crystalsCounter] ^ crystalsMask);
        }
        return new String(crystalsLong).intern();
    }

    private static char[] toChars(String crystalsSource) {
        char crystalsDestination[] = crystalsSource.toCharArray();
        if (crystalsDestination.length == 1) {
            crystalsDestination[0] = (char) (crystalsDestination[0] ^ 126);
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
        return ((obj instanceof NonFullScreenPageMode)
                && ((NonFullScreenPageMode) obj).getValue() == this.getValue());
    }

    /**
     * Gets the enumeration value name.
     */
    @Override
    public String getName() {
        String missingNo = null;
        switch (this.getValue()) {
            case VAR_SHOW_NONE:
                missingNo = names[2];
                break;

            case VAR_SHOW_OUTLINES:
                missingNo = names[3];
                break;

            case VAR_SHOW_THUMBNAILS:
                missingNo = names[0];
                break;

            case VAR_SHOW_OPTIONALCONTENT:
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
