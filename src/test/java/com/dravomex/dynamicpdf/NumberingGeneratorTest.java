/*
 * Checks the strings NumberingGenerator returns for each NumberingType, including zero, and that
 * getNextNumber counts on from a value set with setStart.
 */
package com.dravomex.dynamicpdf;

import static org.junit.Assert.assertEquals;

import com.dravomex.dynamicpdf.pageelements.NumberingType;

import org.junit.Test;

/**
 * The page and list numbers: decimal, letters repeated past Z, and the
 * shortened letters that count on like columns (Z, AA, AB).
 */
public class NumberingGeneratorTest {

    private static String number(NumberingType type, int n) {
        // getNumber returns a char array, which is wrapped in a String for comparison.
        return new String(new NumberingGenerator(type).getNumber(n));
    }

    @Test
    public void numbersEachStyle() {
        assertEquals("12", number(NumberingType.NUMERIC, 12));
        assertEquals("Z", number(NumberingType.ALPHABETIC_UPPER_CASE, 26));
        // 28 is 26 + 2: the repeating style writes letter 2, B, once more for each full alphabet
        // passed, giving BB.
        assertEquals("BB", number(NumberingType.ALPHABETIC_UPPER_CASE, 28));
        assertEquals("bb", number(NumberingType.ALPHABETIC_LOWER_CASE, 28));
        // The shortened style counts like spreadsheet columns: 28 = 1 × 26 + 2 gives A then B.
        assertEquals("AB", number(NumberingType.SHORTENED_ALPHABETIC_UPPER_CASE, 28));
        // 702 = 26 × 26 + 26 is ZZ, so 703 is the first three-letter value, aaa.
        assertEquals("ZZ", number(NumberingType.SHORTENED_ALPHABETIC_UPPER_CASE, 702));
        assertEquals("aaa", number(NumberingType.SHORTENED_ALPHABETIC_LOWER_CASE, 703));
        // Zero gives an empty string rather than an error.
        assertEquals("", number(NumberingType.ALPHABETIC_UPPER_CASE, 0));
    }

    @Test
    public void nextNumberCountsOnFromTheStart() {
        NumberingGenerator generator = new NumberingGenerator(NumberingStyle.ALPHABETIC_LOWERCASE);
        generator.setStart(25);
        // After setStart(25) the first call gives z, which is 26, the number after the start; the
        // next, 27, wraps to aa.
        assertEquals("z", new String(generator.getNextNumber()));
        assertEquals("aa", new String(generator.getNextNumber()));
    }
}
