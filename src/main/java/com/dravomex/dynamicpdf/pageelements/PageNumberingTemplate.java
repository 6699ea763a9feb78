/*
 * Parses a page-numbering pattern once into an ordered list of segments and later renders it with
 * page numbers and a section prefix filled in. Each segment is a run of literal pattern text,
 * optionally followed by a number or prefix token. The constructor finds %%CP%%, %%TP%%, %%SP%%,
 * %%ST%% and %%PR%% tokens, the first four also in a styled form such as %%CP(i)%%. It sizes
 * outputLength from the pattern plus extra room for styled tokens. formatAll walks the segments in
 * order, fills each number with a new NumberingGenerator, grows its output array when a number
 * does not fit, and reports the used length through the IntRef, because the returned array can be
 * longer than the text.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.IntRef;
import com.dravomex.dynamicpdf.NumberingGenerator;
import com.dravomex.dynamicpdf.NumberingStyle;
import com.dravomex.dynamicpdf.Section;

import java.util.ArrayList;

class PageNumberingTemplate
{

    private char[] buffer;
    private char[] pattern;
    /**
     * Segments in pattern order; each ListNumbering carries startValue and level, the offset and
     * length of the literal pattern text copied before its token is filled in.
     */
    private ArrayList segments;
    private final PageNumberingLabel label;
    private NumberingGenerator numberer;
    /**
     * Output size estimate: the pattern length plus room reserved for styled tokens, raised again
     * by formatAll for prefixes and whenever a number overflows it.
     */
    private int outputLength;
    private boolean hasSectionToken;
    /**
     * Number of %%PR%% tokens; formatAll reserves room for one section prefix per token.
     */
    private int pageRefCount;

    /**
     * Maps a section's style value to a generator type: 1 and 2 give alphabetic lower and upper
     * case, 3 and 4 give Roman lower and upper case, and any other value, 0 included, gives
     * numeric.
     */
    private NumberingType toNumberingType(NumberingStyle numberingStyle)
    {
        switch (numberingStyle.getValue())
        {
        case 1:
            return NumberingType.ALPHABETIC_LOWER_CASE;
        case 2:
            return NumberingType.ALPHABETIC_UPPER_CASE;
        case 3:
            return NumberingType.ROMAN_LOWER_CASE;
        case 4:
            return NumberingType.ROMAN_UPPER_CASE;
        }
        return NumberingType.NUMERIC;
    }

    // Reserves extra output room for the numbering style letter of a %%XX(c)%% token.
    private void reserveTokenLength(char numberingType)
    {
        boolean strict = TaggablePageElement.strictTagging;
        roman:
        {
            // With the flag clear, 'A' and 'a' add 2 chars and 'I' and 'i' add 6; any other letter
            // adds nothing.
            switch (numberingType)
            {
            case 'A':
                outputLength += 2;
                if (strict)
                {
                    break;
                }
                return;
            case 'I':
                outputLength += 6;
                return;
            case 'a':
                break;
            case 'i':
                break roman;
            default:
                return;
            }
            outputLength += 2;
            if (!strict)
            {
                return;
            }
        }
        outputLength += 6;
        if (!strict)
        {
            return;
        }
        outputLength += 6;
    }

    /**
     * Scans the pattern once: i marks where the pending literal text begins, and j walks forward
     * looking for a "%%" pair ending at j, which is why j starts at 1. An empty pattern gives no
     * segments, and a one-char pattern becomes a single literal segment.
     */
    PageNumberingTemplate(PageNumberingLabel pageNumberingLabel, char apattern[])
    {
        boolean strict = TaggablePageElement.strictTagging;
        int i = 0;
        segments = new ArrayList();
        outputLength = 0;
        hasSectionToken = false;
        pageRefCount = 0;
        numberer = null;
        pattern = apattern;
        int j = 1;
        if (strict || j < apattern.length)
        {
            do
            {
                noToken:
                {
                    // The pair spans j-1 and j, so each token below is tested relative to j, and
                    // its leading literal run from i has length (j - i) - 1.
                    if (apattern[j] == '%' && apattern[j - 1] == '%')
                    {
                        matched:
                        {
                            // With the flag clear, three '%' in a row act as an escape: the text
                            // up to and including the first '%' is emitted, the second is dropped
                            // and literal text resumes at the third. Traced, "%%%CP%%" renders as
                            // the literal text "%%CP%%".
                            if (j + 1 < apattern.length && apattern[j + 1] == '%')
                            {
                                segments.add(new ListNumbering(i, j - i));
                                j++;
                                // With the flag clear, each match leaves the matched block and
                                // sets i to j, so the next literal run starts right after the
                                // token; with it set, the later token tests also run at the new j.
                                if (!strict)
                                {
                                    break matched;
                                }
                                i = j;
                            }
                            // %%CP%% or %%CP(c)%%
                            if (j + 4 < apattern.length && apattern[j + 1] == 'C' && apattern[j + 2] == 'P')
                            {
                                // Plain form, six chars from j-1 to j+4: j += 5 moves just past
                                // the closing '%', and the j++ at the loop end then lets the next
                                // pair test read j-1.
                                if (apattern[j + 3] == '%' && apattern[j + 4] == '%')
                                {
                                    segments.add(new ListNumbering(i, (j - i) - 1, NumberingType.NUMERIC, ListStyleKind.KIND_0));
                                    j += 5;
                                    if (!strict)
                                    {
                                        break matched;
                                    }
                                    i = j;
                                }
                                // A styled token reads up to j + 7, so a pattern that ends
                                // mid-token, such as "%%CP(a", is left as literal text.
                                if (j + 7 >= apattern.length || apattern[j + 3] != '(' || apattern[j + 5] != ')' || apattern[j + 6] != '%' || apattern[j + 7] != '%')
                                {
                                    // When neither form matches, the pair stays literal text and
                                    // no other token kind is tried at this j.
                                    break noToken;
                                }
                                // Styled form, nine chars from j-1 to j+7: the letter at j+4
                                // selects the numbering and the extra room, and j += 8 steps past
                                // the token.
                                segments.add(new ListNumbering(i, (j - i) - 1, apattern[j + 4], ListStyleKind.KIND_0));
                                reserveTokenLength(apattern[j + 4]);
                                j += 8;
                                if (!strict)
                                {
                                    break matched;
                                }
                                i = j;
                            }
                            // %%TP%% or %%TP(c)%%
                            if (j + 4 < apattern.length && apattern[j + 1] == 'T' && apattern[j + 2] == 'P')
                            {
                                if (apattern[j + 3] == '%' && apattern[j + 4] == '%')
                                {
                                    segments.add(new ListNumbering(i, (j - i) - 1, NumberingType.NUMERIC, ListStyleKind.KIND_1));
                                    j += 5;
                                    if (!strict)
                                    {
                                        break matched;
                                    }
                                    i = j;
                                }
                                if (j + 7 >= apattern.length || apattern[j + 3] != '(' || apattern[j + 5] != ')' || apattern[j + 6] != '%' || apattern[j + 7] != '%')
                                {
                                    break noToken;
                                }
                                segments.add(new ListNumbering(i, (j - i) - 1, apattern[j + 4], ListStyleKind.KIND_1));
                                reserveTokenLength(apattern[j + 4]);
                                j += 8;
                                if (!strict)
                                {
                                    break matched;
                                }
                                i = j;
                            }
                            // %%SP%% or %%SP(c)%%
                            if (j + 4 < apattern.length && apattern[j + 2] == 'P' && apattern[j + 1] == 'S')
                            {
                                if (apattern[j + 3] == '%' && apattern[j + 4] == '%')
                                {
                                    // Plain %%SP%% and %%ST%% tokens carry NumberingType.NONE,
                                    // whereas plain %%CP%% and %%TP%% are fixed to NUMERIC.
                                    segments.add(new ListNumbering(i, (j - i) - 1, NumberingType.NONE, ListStyleKind.KIND_2));
                                    j += 5;
                                    if (!strict)
                                    {
                                        break matched;
                                    }
                                    i = j;
                                }
                                if (j + 7 >= apattern.length || apattern[j + 3] != '(' || apattern[j + 5] != ')' || apattern[j + 6] != '%' || apattern[j + 7] != '%')
                                {
                                    break noToken;
                                }
                                segments.add(new ListNumbering(i, (j - i) - 1, apattern[j + 4], ListStyleKind.KIND_2));
                                reserveTokenLength(apattern[j + 4]);
                                j += 8;
                                if (!strict)
                                {
                                    break matched;
                                }
                                i = j;
                            }
                            // %%ST%% or %%ST(c)%%
                            if (j + 4 < apattern.length && apattern[j + 2] == 'T' && apattern[j + 1] == 'S')
                            {
                                if (apattern[j + 3] == '%' && apattern[j + 4] == '%')
                                {
                                    segments.add(new ListNumbering(i, (j - i) - 1, NumberingType.NONE, ListStyleKind.KIND_3));
                                    j += 5;
                                    // Only %%ST%% tokens set this flag, in both their plain and
                                    // styled forms.
                                    hasSectionToken = true;
                                    if (!strict)
                                    {
                                        break matched;
                                    }
                                    i = j;
                                }
                                if (j + 7 >= apattern.length || apattern[j + 3] != '(' || apattern[j + 5] != ')' || apattern[j + 6] != '%' || apattern[j + 7] != '%')
                                {
                                    break noToken;
                                }
                                segments.add(new ListNumbering(i, (j - i) - 1, apattern[j + 4], ListStyleKind.KIND_3));
                                reserveTokenLength(apattern[j + 4]);
                                j += 8;
                                hasSectionToken = true;
                                if (!strict)
                                {
                                    break matched;
                                }
                                i = j;
                            }
                            // %%PR%%
                            if (j + 4 >= apattern.length || apattern[j + 1] != 'P' || apattern[j + 2] != 'R' || apattern[j + 3] != '%' || apattern[j + 4] != '%')
                            {
                                break noToken;
                            }
                            segments.add(new ListNumbering(i, (j - i) - 1, NumberingType.NONE, ListStyleKind.KIND_4));
                            j += 5;
                            // Counted so that formatAll can reserve one section prefix per %%PR%%
                            // token.
                            pageRefCount++;
                        }
                        i = j;
                    }
                }
                j++;
            } while (j < apattern.length);
        }
        // Flushes the text after the last token; when a token ends the pattern, i already equals
        // the length and nothing is added.
        if (i < apattern.length)
        {
            segments.add(new ListNumbering(i, j - i));
        }
        // Example: "Page %%CP(i)%%" is 14 chars, and with the flag clear the 'i' style reserves 6
        // more, so outputLength becomes 20.
        outputLength += apattern.length;
        this.label = pageNumberingLabel;
        buffer = new char[outputLength];
    }

    /**
     * Static form of hasSectionToken() for code that holds the template as an argument.
     */
    static boolean hasSectionTokenOf(PageNumberingTemplate pagenumberingtemplate)
    {
        return pagenumberingtemplate.hasSectionToken;
    }

    boolean hasSectionToken()
    {
        return hasSectionToken;
    }

    /**
     * Passes j again as l, so segments that read l get the same number as those that read j.
     */
    char[] format(Section section, IntRef intref, int i, int j, int k)
    {
        return formatAll(section, intref, i, j, k, j);
    }

    /**
     * Each segment copies its literal run and then appends its value: style values 0 to 3 take
     * their number from i, j, k or l in turn, and value 4 appends the section prefix. The returned
     * array can hold unused trailing chars, so callers must read only intref.value chars.
     */
    char[] formatAll(Section section, IntRef intref, int i, int j, int k, int l)
    {
        boolean strict = TaggablePageElement.strictTagging;
        if (section != null)
        {
            // Adds room for one prefix per %%PR%% token, e.g. prefix "A-" with two such tokens
            // adds 4. The field keeps the raised value for later calls.
            outputLength += section.getPrefix().length() * pageRefCount;
        }
        char[] chars = new char[outputLength];
        int position = 0;
        int segmentCount = segments.size();
        int index = 0;
        if (strict || index < segmentCount)
        {
            do
            {
                ListNumbering listnumbering = (ListNumbering) segments.get(index);
                // Literal text first: level chars from startValue in the pattern, which is zero
                // when a token directly follows the previous one.
                System.arraycopy(pattern, listnumbering.startValue, chars, position, listnumbering.level);
                position += listnumbering.level;
                char[] working = null;
                NumberingType numberingtype;
                switch (listnumbering.listStyle.getValue())
                {
                case 0:
                    // A new generator is made per segment because each token can have its own
                    // numbering type; numberer only keeps the latest one.
                    numberer = new NumberingGenerator(listnumbering.numberingType);
                    working = numberer.getNumber(i);
                    break;

                case 1:
                    numberer = new NumberingGenerator(listnumbering.numberingType);
                    working = numberer.getNumber(j);
                    break;

                case 2:
                    numberingtype = listnumbering.numberingType;
                    // A type whose value is 7 is taken from the section's numbering style; with no
                    // section and the flag clear, it falls back to numeric.
                    if (numberingtype.getValue() == 7)
                    {
                        if (section == null)
                        {
                            numberingtype = NumberingType.NUMERIC;
                            if (strict)
                            {
                                numberingtype = toNumberingType(section.getNumberingStyle());
                            }
                        }
                        else
                        {
                            numberingtype = toNumberingType(section.getNumberingStyle());
                        }
                    }
                    numberer = new NumberingGenerator(numberingtype);
                    working = numberer.getNumber(k);
                    break;

                case 3:
                    numberingtype = listnumbering.numberingType;
                    // Same resolution as the case above, but the number comes from l.
                    if (numberingtype.getValue() == 7)
                    {
                        if (section == null)
                        {
                            numberingtype = NumberingType.NUMERIC;
                            if (strict)
                            {
                                numberingtype = toNumberingType(section.getNumberingStyle());
                            }
                        }
                        else
                        {
                            numberingtype = toNumberingType(section.getNumberingStyle());
                        }
                    }
                    numberer = new NumberingGenerator(numberingtype);
                    working = numberer.getNumber(l);
                    break;

                case 4:
                    // Without a section, a %%PR%% token adds no text. The copy relies on the
                    // room reserved for prefixes at the top of this method.
                    if (section != null)
                    {
                        char[] working2 = section.getPrefix().toCharArray();
                        System.arraycopy(working2, 0, chars, position, working2.length);
                        position += working2.length;
                    }
                    break;
                }
                if (working != null)
                {
                    // Grows the output to exactly fit when a number outruns the reserved room,
                    // e.g. a long Roman number. The new size is stored in outputLength, so later
                    // calls start that large.
                    if (working.length + position > chars.length)
                    {
                        char[] tmp = chars;
                        chars = new char[working.length + position];
                        System.arraycopy(tmp, 0, chars, 0, tmp.length);
                        outputLength = chars.length;
                    }
                    System.arraycopy(working, 0, chars, position, working.length);
                    position += working.length;
                }
                index++;
            } while (index < segmentCount);
        }
        // Length of the rendered text; chars past it in the returned array are unused.
        intref.value = position;
        return chars;
    }
}
