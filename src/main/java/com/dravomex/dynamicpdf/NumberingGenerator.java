/*
 * Turns an integer counter into label characters: decimal, a repeated letter, bijective base-26
 * letters, or upper or lower Roman numerals. getNextNumber increments the counter and formats it
 * by the NumberingStyle value. getNumber sets the counter to an index and formats it by the
 * NumberingType value, which also offers the two base-26 forms. Each constructor sets only one of
 * style and numberingType, so each instance supports only one of the two methods; the other
 * dereferences null. Roman fragments and out-of-range texts come from a table built when the class
 * loads.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.pageelements.NumberingType;

/**
 * Generates numbers for a numbering style or numbering type.
 *
 */
public class NumberingGenerator {

    /**
     * Holds the last number formatted; it starts at 0, so the first getNextNumber formats 1.
     */
    private int counter;
    private NumberingStyle style;
    private NumberingType numberingType;

    /**
     * Roman fragments and overflow texts, read by fixed index, so entry order must match the
     * indexes used by the Roman helpers and the overflow branches.
     */
    private static String[] decodedStrings;
    static {
        decodedStrings = new String[] {
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars("")), decryptString(stringToChars("")),
                decryptString(stringToChars(""))
        };
    }

    /**
     * Creates a new NumberingGenerator for the specified NumberingStyle.
     *
     * @param style
     *            The NumberingStyle to use.
     */
    public NumberingGenerator(NumberingStyle style) {
        // numberingType stays null, so only getNextNumber works on an instance built this way.
        this.style = style;
        counter = 0;
    }

    /**
     * Creates a new NumberingGenerator for the specified NumberingType.
     *
     * @param numberingType
     *            The NumberingType to use.
     */
    public NumberingGenerator(NumberingType numberingType) {
        // style stays null, so only getNumber works on an instance built this way.
        this.numberingType = numberingType;
        counter = 0;
    }

    /**
     * Appending an int gives its decimal text, so 42 becomes {'4','2'} and -5 becomes {'-','5'}.
     */
    private char[] toDecimalChars(int counter) {
        return (new StringBuffer()).append("").append(counter).toString().toCharArray();
    }

    /**
     * 0 gives an empty array, and anything above 3999 gives entry 15. The value is split into
     * thousands, hundreds, tens and units, so 1994 becomes 1, 9, 9 and 4, and each digit's
     * fragment from its own helper is concatenated in that order.
     */
    private char[] toRoman(int counter) {
        if (counter == 0)
            return new char[0];

        if (counter > 3999)
            return decodedStrings[15].toCharArray();
        int digit4 = counter / 1000;
        counter %= 1000;
        int digit3 = counter / 100;
        counter %= 100;
        int digit2 = counter / 10;
        int digit1 = counter % 10;
        StringBuffer Buffer = new StringBuffer();
        Buffer.append(romanThousands(digit4)).append(romanHundreds(digit3)).append(romanTens(digit2)).append(romanUnits(digit1));
        return Buffer.toString()
                .toCharArray();
    }

    /**
     * Only thousands digits 2 and 3 read the table, because toRoman has already rejected values
     * above 3999.
     */
    private String romanThousands(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[41];

            case 3: // '\003'
                return decodedStrings[42];
        }
        return new String();
    }

    /**
     * The table index is fixed per digit and does not follow digit order: hundreds 2 reads entry
     * 20, 3 reads 23 and 4 reads 22.
     */
    private String romanHundreds(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[20];

            case 3: // '\003'
                return decodedStrings[23];

            case 4: // '\004'
                return decodedStrings[22];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[18];

            case 7: // '\007'
                return decodedStrings[19];

            case 8: // '\b'
                return decodedStrings[17];

            case 9: // '\t'
                return decodedStrings[21];

            case 0: // '\0'
                return "";
        }
        // Reached only for digits outside 0 to 9, which can arise from a negative counter.
        return "";
    }

    /**
     * Tens digits map to entries in the 32 to 38 block, again in no numeric order; for example, 2
     * reads 33 and 7 reads 32.
     */
    private String romanTens(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[33];

            case 3: // '\003'
                return decodedStrings[36];

            case 4: // '\004'
                return decodedStrings[35];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[38];

            case 7: // '\007'
                return decodedStrings[32];

            case 8: // '\b'
                return decodedStrings[37];

            case 9: // '\t'
                return decodedStrings[34];

            case 0: // '\0'
                return "";
        }
        return "";
    }

    /**
     * Units digits use entries 24 to 30, so the number 8 takes its last fragment from entry 24.
     */
    private String romanUnits(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[29];

            case 3: // '\003'
                return decodedStrings[26];

            case 4: // '\004'
                return decodedStrings[30];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[28];

            case 7: // '\007'
                return decodedStrings[25];

            case 8: // '\b'
                return decodedStrings[24];

            case 9: // '\t'
                return decodedStrings[27];

            case 0: // '\0'
                return "";
        }
        return "";
    }

    /**
     * Uses the same digit split and the same limits as toRoman, including overflow entry 15, but
     * draws its fragments from the lowercase helpers.
     */
    private char[] toLowerRoman(int counter) {
        if (counter == 0)
            return new char[0];

        if (counter > 3999)
            return decodedStrings[15].toCharArray();
        int digit4 = counter / 1000;
        counter %= 1000;
        int digit3 = counter / 100;
        counter %= 100;
        int digit2 = counter / 10;
        int digit1 = counter % 10;
        StringBuffer Buffer = new StringBuffer();
        Buffer.append(lowerThousands(digit4)).append(lowerHundreds(digit3)).append(lowerTens(digit2)).append(lowerUnits(digit1));
        return Buffer.toString()
                .toCharArray();
    }

    /**
     * Only digits 2 and 3 have table entries (40 and 39); every other digit gives an empty string.
     */
    private String lowerThousands(int counter) {
        switch (counter) {
            case 2: // '\002'
                return decodedStrings[40];

            case 3: // '\003'
                return decodedStrings[39];
        }
        return "";
    }

    /**
     * Lowercase hundreds use entries 43 to 49.
     */
    private String lowerHundreds(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[43];

            case 3: // '\003'
                return decodedStrings[45];

            case 4: // '\004'
                return decodedStrings[44];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[46];

            case 7: // '\007'
                return decodedStrings[49];

            case 8: // '\b'
                return decodedStrings[47];

            case 9: // '\t'
                return decodedStrings[48];

            case 0: // '\0'
                return "";
        }
        return "";
    }

    /**
     * Lowercase tens use the low entries 0 to 6.
     */
    private String lowerTens(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[5];

            case 3: // '\003'
                return decodedStrings[0];

            case 4: // '\004'
                return decodedStrings[1];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[2];

            case 7: // '\007'
                return decodedStrings[4];

            case 8: // '\b'
                return decodedStrings[3];

            case 9: // '\t'
                return decodedStrings[6];

            case 0: // '\0'
                return "";
        }
        return "";
    }

    /**
     * Lowercase units use entries 8 to 14.
     */
    private String lowerUnits(int counter) {
        switch (counter) {
            case 1: // '\001'
                return "";

            case 2: // '\002'
                return decodedStrings[10];

            case 3: // '\003'
                return decodedStrings[13];

            case 4: // '\004'
                return decodedStrings[9];

            case 5: // '\005'
                return "";

            case 6: // '\006'
                return decodedStrings[14];

            case 7: // '\007'
                return decodedStrings[11];

            case 8: // '\b'
                return decodedStrings[8];

            case 9: // '\t'
                return decodedStrings[12];

            case 0: // '\0'
                return "";
        }
        return "";
    }

    /**
     * Repeats one letter (counter - 1) / 26 + 1 times, the letter being 'A' + (counter - 1) % 26.
     * For example, 28 gives 2 copies of 'B' ("BB"), and 260 gives ten 'Z's. Anything larger
     * returns entry 7.
     */
    private char[] toUpperLetters(int counter) {
        if (counter > 260)
            return decodedStrings[7].toCharArray();
        if (counter == 0)
            return new char[0];
        char result[] = new char[(counter - 1) / 26 + 1];
        char c = (char) (65 + (counter - 1) % 26);
        int i = 0;
        // For any counter of 1 or more the array has at least one slot, so the loop fills every
        // position.
        if (DateState.state != 0 || i < result.length) {
            do {
                result[i] = c;
                i++;
            } while (i < result.length);
        }

        return result;
    }

    /**
     * Works like toUpperLetters but starts from 'a' (97) and returns entry 16 above 260.
     */
    private char[] toLowerLetters(int counter) {
        if (counter > 260)
            return decodedStrings[16].toCharArray();
        if (counter == 0)
            return new char[0];
        char result[] = new char[(counter - 1) / 26 + 1];
        char c = (char) (97 + (counter - 1) % 26);
        int i = 0;
        if (DateState.state != 0 || i < result.length) {
            do {
                result[i] = c;
                i++;
            } while (i < result.length);
        }

        return result;
    }

    /**
     * Bijective base 26, where 26, 702 (26 + 26²) and 18278 (26 + 26² + 26³) are the last values
     * that fit in one, two and three letters; larger values return entry 50. Letters are filled
     * from the right: 28 gives 28 % 26 = 2, which is 'B', then (28 - 1) / 26 = 1, which is 'A',
     * giving "AB".
     */
    private char[] toUpperAlpha(int counter) {
        if (counter == 0)
            return new char[0];
        char result[] = null;
        if (counter <= 26)
            result = new char[1];
        else if (counter <= 702)
            result = new char[2];
        else if (counter <= 18278)
            result = new char[3];
        else
            return decodedStrings[50].toCharArray();
        int i = result.length - 1;
        if (DateState.state != 0 || i >= 0) {
            do {
                // A remainder of 0 lands on '@' (64) and becomes 'Z', and the (counter - 1) / 26
                // step borrows for it, so 52 becomes "AZ" rather than "B@".
                result[i] = (char) ((counter % 26) + 64);
                if (result[i] == '@')
                    result[i] = 'Z';
                counter = (counter - 1) / 26;
            } while (--i >= 0);
        }

        return result;
    }

    /**
     * Works like toUpperAlpha but on the lowercase range, where remainder 0 lands on '`' (96) and
     * becomes 'z'; overflow returns entry 31.
     */
    private char[] toLowerAlpha(int counter) {
        if (counter == 0)
            return new char[0];
        char result[] = null;
        if (counter <= 26)
            result = new char[1];
        else if (counter <= 702)
            result = new char[2];
        else if (counter <= 18278)
            result = new char[3];
        else
            return decodedStrings[31].toCharArray();
        int i = result.length - 1;
        if (DateState.state != 0 || i >= 0) {
            do {
                result[i] = (char) ((counter % 26) + 96);
                if (result[i] == '`')
                    result[i] = 'z';
                counter = (counter - 1) / 26;
            } while (--i >= 0);
        }

        return result;
    }

    /**
     * XORs each char in place with keys cycling 35, 85, 122, 19, 88 by position modulo 5, then
     * interns the result.
     */
    private static String decryptString(char chars[]) {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; i > j; j++) {
            int j1 = 88;
            switch (j % 5) {
                case 2: // '\002'
                    j1 = 122;
                    break;

                case 0: // '\0'
                    j1 = 35;
                    break;

                case 1: // '\001'
                    j1 = 85;
                    break;

                case 3: // '\003'
                    j1 = 19;
                    break;

                default:
                    j1 = 88;
                    break;
            }
            buffer[j] = (char) (buffer[j] ^ j1);
        }

        String s = new String(chars);
        s = s.intern();
        return s;
    }

    /**
     * A one-char input is XORed with 88 before decryptString runs.
     */
    private static char[] stringToChars(String primaryString) {
        char buffer[] = primaryString.toCharArray();
        if (buffer.length == 1)
            buffer[0] = (char) (buffer[0] ^ 88);
        return buffer;
    }


    /**
     * Gets the next number in the NumberingStyle sequence and increments the
     * counter.
     *
     * @return The next number in the NumberingStyle sequence formatted as a
     *         character array.
     */
    public char[] getNextNumber() throws NullPointerException {
        char result[];
        // The counter is incremented before formatting, so after setStart(5) the label produced is
        // for 6.
        counter++;
        // Style values 0 to 4 select decimal, repeated lowercase, repeated uppercase, upper Roman
        // and lower Roman; any other value yields an empty array.
        switch (style.getValue()) {
            case 0: // '\0'
                result = toDecimalChars(counter);
                break;

            case 1: // '\001'
                result = toLowerLetters(counter);
                break;

            case 2: // '\002'
                result = toUpperLetters(counter);
                break;

            case 3: // '\003'
                result = toRoman(counter);
                break;

            case 4: // '\004'
                result = toLowerRoman(counter);
                break;

            default:
                result = new char[0];
                break;
        }
        return result;
    }

    /**
     * Gets the number at the specified index of the NumberingType sequence.
     *
     * @param index
     *            The index of the number to be returned.
     *
     * @return The number at the specified index of the NumberingType sequence
     *         formatted as a character array.
     */
    public char[] getNumber(int index) throws NullPointerException {
        // The index is used as given: 0 gives '0' for decimal but an empty array for every letter
        // and Roman form.
        counter = index;
        char result[];
        // Type values add the base-26 forms at 3 (lower) and 4 (upper) and move Roman to 5 and 6,
        // so the numbering differs from the style switch in getNextNumber.
        switch (numberingType.getValue()) {
            case 0: // '\0'
                result = toDecimalChars(counter);
                break;

            case 1: // '\001'
                result = toLowerLetters(counter);
                break;

            case 2: // '\002'
                result = toUpperLetters(counter);
                break;

            case 3: // '\003'
                result = toLowerAlpha(counter);
                break;

            case 4: // '\004'
                result = toUpperAlpha(counter);
                break;

            case 5: // '\005'
                result = toRoman(counter);
                break;

            case 6: // '\006'
                result = toLowerRoman(counter);
                break;

            default:
                result = new char[0];
                break;
        }
        return result;
    }

    /**
     * Sets the starting number.
     *
     * @param start
     *            The starting number.
     */
    public void setStart(int start) {
        // Since getNextNumber increments first, the value set here is the last one treated as
        // already used.
        counter = start;
    }

}
