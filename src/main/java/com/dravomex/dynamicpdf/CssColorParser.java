/*
 * Reads CSS-style color text, a keyword followed by numbers, and builds a CmykColor, RgbColor or
 * Grayscale from it. The constructor stores the character array once. isCmyk, isRgb and isGray
 * test the leading keyword, and parseCmyk, parseRgb and parseGray walk the same array looking for
 * numeric components. The walkers share the position field with parseNumber: parseNumber leaves it
 * on the first character after the number, or on the last character when the number ends the text,
 * and each walker's increment then steps over that separator. Components are clamped to at most 1,
 * and any component not found stays 0.
 */
package com.dravomex.dynamicpdf;

class CssColorParser
{
    /**
     * Starts the shared cursor at the beginning; each parse method also resets it to 0 before
     * scanning.
     */
    CssColorParser(char[] chars)
    {
        this.chars = chars;
        position = 0;
    }

    /**
     * Reads an unsigned decimal from the given index and stores the index where reading stopped in
     * the position field, which the scanning loops use as their cursor. Every digit, before or
     * after the point, is folded into one integer, and the result is divided by ten once per
     * fractional digit. For "12.5," the integer grows 1, 12, 125 while the divisor becomes 10, so
     * 12.5 is returned and the field is left on the comma. The parameter shadows the field, so
     * only the explicit assignments move the cursor.
     */
    float parseNumber(char[] chars, int position)
    {
        int intNumber = 0;
        // Leading zeros are skipped.
        if (Enums.branchFlag != 0 || chars[position] == '0') {
            // The index never moves past the last character, so "000" stops on its last zero and
            // the digit loop then reads it as 0.
            do {
                if (position < chars.length - 1) {
                    position++;
                }
            } while (chars[position] == '0' && position < chars.length - 1);
        }

        for (; isDigit(chars[position]); position++) {
            // Subtracting 48, the code of '0', turns the character into its digit value after the
            // existing total is shifted by ten.
            intNumber = (intNumber * 10 + chars[position]) - 48;
            // Stopping at the last index keeps chars[position] in bounds for the point test that
            // follows.
            if (position >= chars.length - 1) {
                break;
            }
        }
        if (chars[position] == '.') {
            if (position < chars.length - 1) {
                position++;
            }
            // Gains one factor of ten per digit read after the point; with no digit after the
            // point it stays 1, so "5." returns 5.
            int fracDivisor = 1;
            if (Enums.branchFlag != 0 || isDigit(chars[position])) {
                do {
                    intNumber = (intNumber * 10 + chars[position]) - 48;
                    fracDivisor *= 10;
                    if (position >= chars.length - 1) {
                        break;
                    }
                    position++;
                } while (isDigit(chars[position]));
            }
            this.position = position;
            return (float) intNumber / fracDivisor;
        }
        this.position = position;
        return intNumber;
    }

    /**
     * Checks whether the text opens with c, m, y, k in that order, in either case; ctr counts the
     * letters matched so far, and a letter is accepted only when ctr equals its place. Any
     * character that fits no place returns false. When Enums.branchFlag is zero, an empty array
     * returns true at once.
     */
    boolean isCmyk()
    {
        int ctr = 0;
        int index = 0;
        if (Enums.branchFlag == 0 && index > chars.length - 1) {
            return true;
        }
        do {
            // Each letter of the keyword is matched in turn.
            matched:
            {
                // The first letter is accepted only at index 0, so "ccmyk" fails at index 1, where
                // the second c matches no place.
                if ((chars[index] == 'c' || chars[index] == 'C') && index == 0) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if ((chars[index] == 'm' ||
                        chars[index] == 'M') && ctr == 1) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if ((chars[index] == 'y' ||
                        chars[index] == 'Y') && ctr == 2) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if (chars[index] != 'k' && chars[index] != 'K' || ctr != 3) {
                    return false;
                }
                if (Enums.branchFlag != 0) {
                    return false;
                }
                // This unlabeled break leaves the do-while itself, so true is returned right after
                // k, and the rest of the text, such as "(0,0,0,1)", is never examined.
                break;
            }
            index++;
        } while (index <= chars.length - 1);
        return true;
    }

    /**
     * Only the ASCII digits '0' to '9' count; other Unicode digits are rejected.
     */
    boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    /**
     * Uses the same letter-by-letter test as isCmyk for r, g, b: "RGB(1,0,0)" matches R at index
     * 0, G with ctr 1 and B with ctr 2, then returns true without looking at the parenthesis.
     */
    boolean isRgb()
    {
        int ctr = 0;
        int index = 0;
        if (Enums.branchFlag == 0 && index > chars.length - 1) {
            return true;
        }
        do {
            // Each letter of the keyword is matched in turn.
            matched:
            {
                if ((chars[index] == 'r' || chars[index] == 'R') && index == 0) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if ((chars[index] == 'g' ||
                        chars[index] == 'G') && ctr == 1) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if (chars[index] != 'b' && chars[index] != 'B' || ctr != 2) {
                    return false;
                }
                if (Enums.branchFlag != 0) {
                    return false;
                }
                break;
            }
            index++;
        } while (index <= chars.length - 1);
        return true;
    }

    /**
     * Uses the same test for g, r, a, y; "grey" fails at its e, which matches no place.
     */
    boolean isGray()
    {
        int ctr = 0;
        int index = 0;
        if (Enums.branchFlag == 0 && index > chars.length - 1) {
            return true;
        }
        do {
            // Each letter of the keyword is matched in turn.
            matched:
            {
                if ((chars[index] == 'g' || chars[index] == 'G') && index == 0) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if ((chars[index] == 'r' ||
                        chars[index] == 'R') && ctr == 1) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if ((chars[index] == 'a' ||
                        chars[index] == 'A') && ctr == 2) {
                    ctr++;
                    if (Enums.branchFlag == 0) {
                        break matched;
                    }
                }
                if (chars[index] != 'y' && chars[index] != 'Y' || ctr != 3) {
                    return false;
                }
                if (Enums.branchFlag != 0) {
                    return false;
                }
                break;
            }
            index++;
        } while (index <= chars.length - 1);
        return true;
    }

    /**
     * Scans the whole text for numbers and assigns them in order to cyan, magenta, yellow and
     * black, stepping over other characters one at a time. ctr holds how many numbers have been
     * read, and a fifth number returns CmykColor.getBlack(). For "cmyk(0.5,1,0,2)", 0.5 goes to
     * cyan and leaves the cursor on the comma, which the increment skips; 1 and 0 follow, and 2 is
     * clamped to 1 for black, giving CmykColor(0.5, 1, 0, 1).
     */
    Color parseCmyk()
    {
        int ctr = 0;
        position = 0;
        float cyan = 0.0F;
        float magenta = 0.0F;
        float yellow = 0.0F;
        float black = 0.0F;
        if (Enums.branchFlag != 0 || position <= chars.length - 1) {
            do {
                component:
                {
                    // A number may start with a digit or with a point, so ".5" is read as 0.5.
                    if (isDigit(chars[position]) || chars[position] == '.') {
                        if (ctr == 0) {
                            cyanValue:
                            {
                                // A negative value is read past and counts as zero.
                                if (chars[position - 1] == '-') {
                                    parseNumber(chars, position);
                                    if (Enums.branchFlag == 0) {
                                        cyan = 0.0F;
                                        break cyanValue;
                                    }
                                }
                                cyan = parseNumber(chars, position);
                                // Values are taken as fractions of 1, so 50 and 255 both become 1.
                                if (cyan > 1.0F) {
                                    cyan = 1.0F;
                                }
                            }
                            ctr++;
                            if (Enums.branchFlag == 0) {
                                // Leaving the block here stops the later ctr tests from filling a
                                // second slot in the same pass.
                                break component;
                            }
                        }
                        if (ctr == 1) {
                            magentaValue:
                            {
                                if (chars[position - 1] == '-') {
                                    parseNumber(chars, position);
                                    if (Enums.branchFlag == 0) {
                                        magenta = 0.0F;
                                        break magentaValue;
                                    }
                                }
                                magenta = parseNumber(chars, position);
                                if (magenta > 1.0F) {
                                    magenta = 1.0F;
                                }
                            }
                            ctr++;
                            if (Enums.branchFlag == 0) {
                                break component;
                            }
                        }
                        if (ctr == 2) {
                            yellowValue:
                            {
                                if (chars[position - 1] == '-') {
                                    parseNumber(chars, position);
                                    if (Enums.branchFlag == 0) {
                                        yellow = 0.0F;
                                        break yellowValue;
                                    }
                                }
                                yellow = parseNumber(chars, position);
                                if (yellow > 1.0F) {
                                    yellow = 1.0F;
                                }
                            }
                            ctr++;
                            if (Enums.branchFlag == 0) {
                                break component;
                            }
                        }
                        // Reached only with ctr at 3 or more; 3 means black is next, and anything
                        // higher means an extra number.
                        if (ctr != 3) {
                            return CmykColor.getBlack();
                        }
                        blackValue:
                        {
                            if (chars[position - 1] == '-') {
                                parseNumber(chars, position);
                                if (Enums.branchFlag == 0) {
                                    black = 0.0F;
                                    break blackValue;
                                }
                            }
                            black = parseNumber(chars, position);
                            if (black > 1.0F) {
                                black = 1.0F;
                            }
                        }
                        ctr++;
                        if (Enums.branchFlag != 0) {
                            return CmykColor.getBlack();
                        }
                    }
                }
                // Steps past the character the cursor rests on, which after a number is the
                // separator that ended it.
                position++;
            } while (position <= chars.length - 1);
        }
        return new CmykColor(cyan, magenta, yellow, black);
    }

    /**
     * Runs the same scan with three slots: "rgb(1,0.5,0)" gives RgbColor(1, 0.5, 0), and a fourth
     * number returns RgbColor.getBlack().
     */
    Color parseRgb()
    {
        int ctr = 0;
        position = 0;
        float red = 0.0F;
        float green = 0.0F;
        float blue = 0.0F;
        if (Enums.branchFlag != 0 || position <= chars.length - 1) {
            do {
                component:
                {
                    if (isDigit(chars[position]) || chars[position] == '.') {
                        if (ctr == 0) {
                            redValue:
                            {
                                // A negative value is read past and counts as zero.
                                if (chars[position - 1] == '-') {
                                    parseNumber(chars, position);
                                    if (Enums.branchFlag == 0) {
                                        red = 0.0F;
                                        break redValue;
                                    }
                                }
                                red = parseNumber(chars, position);
                                if (red > 1.0F) {
                                    red = 1.0F;
                                }
                            }
                            ctr++;
                            if (Enums.branchFlag == 0) {
                                break component;
                            }
                        }
                        if (ctr == 1) {
                            greenValue:
                            {
                                if (chars[position - 1] == '-') {
                                    parseNumber(chars, position);
                                    if (Enums.branchFlag == 0) {
                                        green = 0.0F;
                                        break greenValue;
                                    }
                                }
                                green = parseNumber(chars, position);
                                if (green > 1.0F) {
                                    green = 1.0F;
                                }
                            }
                            ctr++;
                            if (Enums.branchFlag == 0) {
                                break component;
                            }
                        }
                        if (ctr != 2) {
                            return RgbColor.getBlack();
                        }
                        blueValue:
                        {
                            if (chars[position - 1] == '-') {
                                parseNumber(chars, position);
                                if (Enums.branchFlag == 0) {
                                    blue = 0.0F;
                                    break blueValue;
                                }
                            }
                            blue = parseNumber(chars, position);
                            if (blue > 1.0F) {
                                blue = 1.0F;
                            }
                        }
                        ctr++;
                        if (Enums.branchFlag != 0) {
                            return RgbColor.getBlack();
                        }
                    }
                }
                position++;
            } while (position <= chars.length - 1);
        }
        return new RgbColor(red, green, blue);
    }

    /**
     * Reads a single number as the gray level, clamped to 1. Once ctr reaches 1, any further digit
     * or point returns Grayscale.getBlack(), and text with no number gives Grayscale(0).
     */
    Color parseGray()
    {
        int ctr = 0;
        position = 0;
        float grayValue = 0.0F;
        if (Enums.branchFlag != 0 || position <= chars.length - 1) {
            do {
                if (isDigit(chars[position]) || chars[position] == '.') {
                    if (ctr != 0) {
                        return Grayscale.getBlack();
                    }
                    if (chars[position - 1] == '-' && Enums.branchFlag == 0) {
                        grayValue = 0.0F;
                    } else {
                        grayValue = parseNumber(chars, position);
                        if (grayValue > 1.0F) {
                            grayValue = 1.0F;
                        }
                        ctr++;
                        if (Enums.branchFlag != 0) {
                            return Grayscale.getBlack();
                        }
                    }
                }
                position++;
            } while (position <= chars.length - 1);
        }
        return new Grayscale(grayValue);
    }

    /**
     * Cursor shared by the scanning loops and parseNumber; parseNumber writes it, and the loops
     * continue from there.
     */
    private int position;
    /**
     * Color text being read; it is assigned only in the constructor.
     */
    private char chars[];
}
