/*
 * Turns the bytes or hex text of a TextRun into a Java string, using code-to-character tables read
 * from CMap-style text. The constructor calls loadCMap. That reads the named map from a class
 * resource or from a supplied stream, may first parse one map the text refers to, and passes the
 * text to parseSection, which fills codespaceEntries, codespaceRanges and the Hashtable mappings.
 * loadCMap then calls parseRangeSectionFallback, which may read another resource into the
 * long[65536] lookup table and headerLines. decodeText picks a decoder by the map name. Every
 * decoder ends in lookupMapping, so a code yields a character only through a nonzero slot of
 * lookup; mappings turns a raw code into an index into lookup.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;

class CMapParser 
{
    /**
     * Set once in the constructor. loadCMap and decodeText compare it with two fixed names to
     * choose the direct lookup path, and loadCMap appends it to a resource prefix to find the map
     * text.
     */
    private String cmapName = null;

    /**
     * Indexed by code, 0 to 65535, and created on first use by parseCidRange or parseLookupRanges.
     * A slot of 0 counts as unmapped in lookupMapping, so a code stored with value 0 reads back
     * the same as a missing one.
     */
    private long[]lookup            = null;
    /**
     * Maps a Long code to an Integer value and is filled by parseBfChar and parseBfRange. A later
     * put for the same code replaces the earlier value.
     */
    private Hashtable mappings      = new Hashtable();
    /**
     * Trimmed rows of the range section. It stays null until parseRangeSection runs, and
     * parseHexCodes and splitToCodes consult it only when it is non-null.
     */
    private ArrayList codespaceRanges;
    /**
     * Trimmed rows, each holding a low and a high bound in angle brackets. matchesCodespace and
     * minCodeLength read it directly, so decoding through them needs a codespace section to have
     * been parsed first.
     */
    private ArrayList codespaceEntries;
    /**
     * Rows of the range file's header section, kept untrimmed and collected by
     * parseRangeSectionFallback.
     */
    private ArrayList headerLines;
    private long[] scratch;

    /**
     * Built at class load by running each entry through toChars and then decodeChars. All other
     * code refers to entries by index only: as markers searched with indexOf, resource path
     * prefixes and suffixes, the charset name passed to InputStreamReader, and exception messages.
     */
    private static String[] strings = new String[]
    {
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
        decodeChars(toChars("")),
    };

    /**
     * XOR key for the fifth position of the decodeChars cycle, and the extra key toChars applies
     * to one-character input.
     */
    private static final char CHAR_MASK = 118;

    /**
     * All parsing happens here, so a constructed object only reads its tables afterwards.
     * i_szRanges must be non-null because parseRangeSectionFallback calls methods on it. A null
     * i_oStream means the map text is read from a resource.
     */
    CMapParser(String i_szCmapName, String i_szRanges, 
        FilteredStream i_oStream)
    {
        cmapName = i_szCmapName;
        loadCMap(i_szRanges, i_oStream);
    }

    /**
     * Returns the smallest code width in bytes among the codespace rows, taken as half the digit
     * count of each high bound and capped at 4. Rows "<00> <80>" and "<8140> <9FFC>" give 1 and 2,
     * so the result is 1. With no rows the result is 4. Each row needs a space, otherwise pos[1]
     * throws.
     */
    private int minCodeLength()
    {
        int n = 4;

        int i = 0;
        while(i < codespaceEntries.size())
        {
            String szTable = codespaceEntries.get(i).toString();
            String[] pos = szTable.split(" ");
            String szLow  = stripBrackets(pos[0]);
            String szHigh = stripBrackets(pos[1]);
            if((szHigh.length() / 2) < n)
                n = szHigh.length() / 2;
            ++i;
        }
        return n;
    }

    /**
     * Long.MIN_VALUE is the "no mapping" sentinel. It comes back for a missing table, a negative
     * or too-large code, or a zero slot. Callers call this twice: once to test and once to fetch
     * the value.
     */
    private long lookupMapping(int i_nHex)
    {
        if(lookup != null && i_nHex >= 0 && i_nHex < lookup.length && lookup[i_nHex] != 0)
            return lookup[i_nHex];
        else
            return Long.MIN_VALUE;
    }

    /**
     * Reads the run's data as ASCII hex digits, four at a time. For example the bytes "0041" give
     * 0x41 = 65 and so lookup[65]. Each unmapped group becomes a space, so the output has one
     * character per group. The data length must be a multiple of 4, or bytesToString reads past
     * the end.
     */
    private String decodeFourHex(TextRun i_oRun)
    {
        StringBuffer oBuffer = new StringBuffer();
        byte[] data = new byte[i_oRun.getData().length * 2];
        byte[] i_pData = i_oRun.getData();

        int i = 0;
        while(i < i_pData.length)
        {
            // Integer.valueOf with radix 16 throws NumberFormatException if the four characters
            // are not hex digits.
            int nHex = Integer.valueOf(bytesToString(i_pData, i, 4), 16);
            if(lookupMapping(nHex) != Long.MIN_VALUE)
                oBuffer.append((char)lookupMapping(nHex));
            else
                oBuffer.append(' ');

            i += 4;
        }

        return oBuffer.toString();
    }

    /**
     * Each element is an Integer from parseHexCodes or splitToCodes and is used as an index into
     * lookup. Unmapped values are dropped rather than replaced by a space. Each element must be
     * non-null, because it is unboxed for the lookup.
     */
    private String mapCodesToString(ArrayList i_codes)
    {
        StringBuffer oBuffer = new StringBuffer();
        int i = 0;
        while(i < i_codes.size())
        {
            if(lookupMapping((Integer)i_codes.get(i)) != Long.MIN_VALUE)
                oBuffer.append((char)lookupMapping((Integer)i_codes.get(i)));
            ++i;
        }
        return oBuffer.toString();
    }

    /**
     * Casts each byte straight to char, so ASCII bytes keep their letter and negative bytes turn
     * into chars at 0xFF80 and above. i_nStart + i_nLength must not exceed the array length.
     */
    private String bytesToString(byte[] i_pData, int i_nStart, int i_nLength)
    {
        char[] s = new char[i_nLength];

        int k = 0;
        int j = i_nStart;
        while(j < i_nStart + i_nLength)
        {
            s[k] = (char)i_pData[j];
            ++k;
            ++j;
        }
        return new String(s);
    }

    /**
     * Collects bytes one at a time and, after each one, asks matchesCodespace whether the bytes so
     * far form a complete code of that length. On a match, the joined hex is looked up in mappings
     * and the found value is added. The result is a list of mapping values, not characters.
     */
    private ArrayList parseHexCodes(byte[] i_HexCodes)
    {
        ArrayList hexStream = new ArrayList();
        ArrayList hexCodes = new ArrayList();

        String current = "";
        int pos  = 0;
        int len = 1;

        while(pos < i_HexCodes.length)
        {
            // Integer.toHexString gives lowercase digits with no leading zero, so the byte 0x05 is
            // held as "5".
            hexCodes.add(Integer.toHexString(ByteUtil.toInt(i_HexCodes[pos])));
            // len always equals the number of bytes in hexCodes, because it is reset to 1 together
            // with the list.
            if(matchesCodespace(hexCodes, len))
            {
                String integerString = "";
                for(int n = 0; n < hexCodes.size(); ++n)
                    integerString += hexCodes.get(n);

                // The collected hex pieces are joined and read as one number. For example "81" and
                // "40" give 0x8140.
                if(mappings.get(Long.valueOf(integerString, 16)) != null)
                {
                    hexStream.add(mappings.get(Long.valueOf(integerString, 16)));
                }
                else
                {
                    for(int n = 0; n < hexCodes.size(); ++n)
                    {
                        if(mappings.get(Long.valueOf(integerString, 16)) != null)
                            hexStream.add(mappings.get(Long.valueOf((String) hexCodes.get(n), 16)));
                    }
                }

                // A matched code is used up, so the next byte starts a new code.
                hexCodes = new ArrayList();
                len = 1;
            }
            else
                ++len;

            // Four bytes have been collected without a codespace match. This block then takes a
            // code from them using the range rows.
            if(len == 5)
            {
                len -= 1;

                int nLen = -1;
                if(codespaceRanges != null)
                {
                    Integer intLen = new Integer(len);
                    // matchesRange cannot change intLen, so the current length is kept
                    matchesRange(hexCodes, intLen);
                    nLen = intLen;
                }

                // nLen sets how many of the four collected pieces form the key. Case 2 joins the
                // first two, case 3 the first three, and case 4 all four. When codespaceRanges is
                // null, nLen stays -1, no case runs and nothing is added.
                switch(nLen)
                {
                case 1:
                case 0:
                    current = null;
                    hexStream.add(mappings.get(Long.valueOf(current, 16)));
                    break;
                case 2:
                    current = "";
                    for(int n = 0; n < hexCodes.size() - 2; ++n)
                        current += hexCodes.get(n);

                    hexStream.add(mappings.get(Long.valueOf(current, 16)));
                    break;
                case 3:
                    current = "";
                    for(int n = 0; n < hexCodes.size() - 1; ++n)
                        current += hexCodes.get(n);

                    hexStream.add(mappings.get(Long.valueOf(current, 16)));
                    break;
                case 4:
                    current = "";
                    for(int n = 0; n < hexCodes.size(); ++n)
                        current += hexCodes.get(n);

                    hexStream.add(mappings.get(Long.valueOf(current, 16)));
                    break;
                }

                hexCodes = new ArrayList();
                if(nLen != 0)
                    pos += nLen;
                else
                    pos += 1;

                len = 1;
            }

            ++pos;
        }

        return hexStream;
    }

    /**
     * Handles rows with two tokens, a code and a value, and stores each in mappings. parseSection
     * calls it after parseBfChar, so these entries replace earlier ones for the same code.
     */
    private void parseBfRange(int i_nStart, int i_nEnd, String i_szContents)
    {
        String[] split = null;

        // Takes the text from 12 characters past the start of the start marker up to, but not
        // including, the character just before the end marker.
        String szTable = i_szContents.substring(i_nStart + 12, 
            (i_nStart + 12) + (((i_nEnd - (i_nStart + 12)) - 1)));

        szTable = szTable.trim();
        String[] pos = szTable.split("\n");

        if(scratch == null)
            scratch = new long[65536];
        for(int i = 0; i < pos.length; ++i)
        {
            pos[i] = pos[i].trim();
            // Tokens are split on single spaces. Rows with fewer than two tokens are skipped.
            split = pos[i].split(" ");

            if(split.length >= 2)
            {
                // Drops the first and last character before parsing hex. For example "<0041>"
                // gives "0041", which is 65.
                long nCode = Integer.valueOf(split[0].substring(1, (split[0].length() - 2) + 1), 16).longValue();

                int nChar = 0;
                if(split[1].startsWith(""))
                {
                    String hexNum = stripBrackets(split[1]);
                    // A bracketed value of up to four hex digits is parsed directly. For example
                    // "<0042>" gives 66.
                    if(hexNum.length() < 5)
                        nChar = Integer.parseInt(hexNum, 16);
                    else
                    {
                        String szDecimal = Integer.valueOf(hexNum.substring(0, 4), 16).toString() +
                            Integer.valueOf(hexNum.substring(4, 4), 16).intValue();
                        if(hexNum.length() > 8 && hexNum.length() < 13)
                            szDecimal += Integer.valueOf(hexNum.substring(8, 4), 16).intValue();
                        nChar = Integer.valueOf(szDecimal);
                    }
                }
                else if(split[1].startsWith("") ||
                    split[1].startsWith(""))
                {
                    CharacterMap map = new CharacterMap();
                    if(split[1].startsWith(""))
                    {
                        nChar = map.getCode(split[1].substring(1, split[1].lastIndexOf("") - 
                            1));
                    }
                    else
                        nChar = map.getCode(split[1].substring(1));

                    // CharacterMap.getCode returning -1 is stored as 0.
                    if(nChar == -1)
                        nChar = 0;
                }
                else
                    nChar = Integer.parseInt(split[1]);

                // Hashtable.put replaces any value already held for the same code.
                mappings.put(new Long(nCode), new Integer(nChar));
            }
        }
    }

    /**
     * Runs four passes in a fixed order: the first codespace section, the first range section,
     * then every three-token block and every two-token block. In the repeated passes, each search
     * resumes one past the last hit for both markers, so the nth start marker is paired with the
     * nth end marker. The loop stops when no further start marker is found.
     */
    private void parseSection(String i_szString)
    {
        int nStart = -1;
        int nEnd = -1;
        nStart = i_szString.indexOf(strings[8]);
        nEnd = i_szString.indexOf(strings[12]);

        if(nStart != -1 && nEnd != -1)
            parseCodespaceSection(i_szString, nStart, nEnd);
        nStart = i_szString.indexOf(strings[13]);
        nEnd = i_szString.indexOf(strings[16]);
        if(nStart != -1 && nEnd != -1)
            parseRangeSection(i_szString, nStart, nEnd);

        // Both positions are reset to -1 so the next search starts at index 0.
        nStart = -1;
        nEnd = -1;
        do
        {
            nStart = i_szString.indexOf(strings[15], nStart + 1);
            nEnd = i_szString.indexOf(strings[14], nEnd + 1);
            if(nStart != -1 && nEnd != -1)
                parseBfChar(nStart, nEnd, i_szString);
        }while(nStart != -1);

        // This pass runs after the previous one, so its entries replace earlier mappings for the
        // same code.
        nStart = -1;
        nEnd = -1;
        do
        {
            nStart = i_szString.indexOf(strings[18], nStart + 1);
            nEnd = i_szString.indexOf(strings[17],  nEnd + 1);
            if(nStart != -1 && nEnd != -1)
                parseBfRange(nStart, nEnd, i_szString);
        }while(nStart != -1);
    }

    /**
     * Appends the trimmed rows of the section to codespaceEntries, so repeated calls accumulate
     * rows from several map texts.
     */
    private void parseCodespaceSection(String i_szString, int i_nStart, int i_nEnd)
    {
        if(codespaceEntries == null)
            codespaceEntries = new ArrayList();

        // Takes the text from 19 characters past the start marker up to one character before the
        // end marker.
        String szTable = i_szString.substring(i_nStart + 19, 
            (i_nStart + 19) + (((i_nEnd - (i_nStart + 19)) - 1)));

        szTable = szTable.trim();
        String[] pos = szTable.split("\n");

        int i = 0;
        // An empty table still adds one empty row, because splitting an empty string returns one
        // empty element.
        do
        {
            codespaceEntries.add(pos[i].trim());
            ++i;
        }while(i < pos.length);

    }

    /**
     * Map names other than the two direct names are read as text and parsed. Whatever the name,
     * the range fallback runs afterwards with i_szRanges.
     */
    private void loadCMap(String i_szRanges, FilteredStream i_oStream)
    {
        if(!cmapName.equals(strings[19]) && 
            !cmapName.equals(strings[20]))
        {
            // The resource path is a fixed prefix followed by the map name.
            String cmapPath = strings[22] + cmapName;
            String cmap = null;

            // The class used to find resources is loaded by name once and kept in the shared
            // static field.
            if(resourceClass == null)
                resourceClass = loadClass(strings[2]);

            InputStream in = resourceClass.getResourceAsStream(cmapPath);

            if(i_oStream == null)
            {
                // Copies the resource into a StringWriter in 1024-character chunks, decoding with
                // the charset named in the table.
                StringWriter sw = new StringWriter();
                char[] buffer = new char[1024];
                try
                {
                    Reader reader = new BufferedReader(new InputStreamReader(in, strings[3]));
                    int n = 0;
                    while ((n = reader.read(buffer)) != -1)
                    {
                        sw.write(buffer, 0, n);
                    }
                }
                catch(Exception oException)
                {
                    // A read failure becomes a GeneratorException, and a failure to close the
                    // stream becomes a different one.
                    throw new GeneratorException(strings[11]);
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch(Exception oException)
                    {
                        throw new GeneratorException(strings[9]);
                    }
                }
                cmap = sw.toString();
            }
            else
            {
               byte[] buf = i_oStream.getDecodedBytes();
               try
               {
                   // ISO-8859-1 maps each byte 0 to 255 to the char with the same value, so string
                   // positions line up with byte positions.
                   cmap = new String(buf, java.nio.charset.StandardCharsets.ISO_8859_1.name());
               }
               catch(Exception oException)
               {
                   throw new MergerException(strings[23]);
               }

            }

            // The map text refers to another map. That map is parsed first, so the main map's rows
            // replace its entries in mappings.
            if(cmap.indexOf(strings[24]) != -1)
            {
                String[] splitCMap = cmap.split("\n");
                String cmapRange = null;
                for(int n = 0; n < splitCMap.length; ++n)
                {
                    if(splitCMap[n].endsWith(strings[24]))
                    {
                        // Keeps the text from the second character up to, but not including, the
                        // character before the first space.
                        cmapRange = splitCMap[n].substring(1, splitCMap[n].indexOf(" ") - 1);
                        cmapRange = cmapRange.trim();
                        break;
                    }
                }

                String cmapPath2 = strings[22] + cmapRange;
                String cmap2 = null;

                if(resourceClass == null)
                    resourceClass  = loadClass(strings[2]);

                InputStream in2 = resourceClass.getResourceAsStream(cmapPath2);

                if(in2 != null)
                {
                    StringWriter sw = new StringWriter();
                    char[] buffer = new char[1024];
                    try
                    {
                        Reader reader = new BufferedReader(new InputStreamReader(in2, strings[3]));
                        int n = 0;
                        while ((n = reader.read(buffer)) != -1)
                        {
                            sw.write(buffer, 0, n);
                        }
                    }
                    catch(Exception oException)
                    {
                        throw new GeneratorException(strings[11]);
                    }
                    finally
                    {
                        try
                        {
                            in2.close();
                        }
                        catch(Exception oException)
                        {
                            throw new GeneratorException(strings[9]);
                        }
                    }
                    cmap2 = sw.toString();
                }
                // The referenced map is parsed before the main one, so the codespace and range
                // lists hold rows from both.
                parseSection(cmap2);
            }
            parseSection(cmap);
        }
        // Runs for every map name, including the two direct ones.
        String cmapRange = i_szRanges;
        parseRangeSectionFallback(cmapRange);
    }

    /**
     * Tests whether the first codeLength collected pieces fall inside any codespace row whose high
     * bound has 2 × codeLength hex digits. Each byte is compared on its own against the matching
     * byte of the low and high bounds. It returns false when no row matches or when codeLength is
     * outside 1 to 4.
     */
    private boolean matchesCodespace(ArrayList i_codes, int codeLength)
    {
        int n = 0;
        while(n < codespaceEntries.size())
        {
            String szTable = (String) codespaceEntries.get(n);
            String[] pos = szTable.split(" ");
            String[] splitPos = pos;

            // Rows with extra spaces are compacted to their two non-empty tokens. A row with more
            // than two non-empty tokens throws ArrayIndexOutOfBoundsException.
            if(pos.length > 2)
            {
                splitPos = new String[2];
                int k = 0;
                for(int j = 0; j < pos.length; ++j)
                {
                    if(!pos[j].equals(""))
                    {
                        splitPos[k] = pos[j];
                        ++k;
                    }
                }
                pos = splitPos;
            }

            String szLow = stripBrackets(pos[0]);
            String szHigh = stripBrackets(pos[1]);

            switch(codeLength)
            {
                case 1:
                    if(szHigh.length() == 2)
                    {
                        // Pieces are compared as numbers, so an unpadded piece such as "5" still
                        // compares correctly.
                        int hex = Integer.valueOf((String) i_codes.get(0), 16);
                        if(hex >= Integer.valueOf(szLow, 16) && hex <= Integer.valueOf(szHigh, 16))
                            return true;
                    }
                    break;

                // Example: the row "<8140> <9FFC>" with the pieces "88" and "a0" matches, because
                // 0x88 lies in 0x81..0x9F and 0xA0 lies in 0x40..0xFC.
                case 2:
                    if(szHigh.length() == 4)
                    {
                        String lowHighByte = szLow.substring(0, 2);
                        String lowLowByte = szLow.substring(2, 4);
                        String highHighByte = szHigh.substring(0, 2);
                        String highLowByte = szHigh.substring(2, 4);
                        int lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                        int highByte = Integer.valueOf((String) i_codes.get(1), 16);
                        if(lowByte >= Integer.valueOf(lowHighByte, 16) && lowByte <= Integer.valueOf(highHighByte, 16) &&
                            highByte >= Integer.valueOf(lowLowByte, 16) && highByte <= Integer.valueOf(highLowByte, 16))
                            return true;
                    }
                    break;

                case 3:
                    if(szHigh.length() == 6)
                    {
                        String lowHighByte = szLow.substring(0, 2);
                        String lowMediumByte = szLow.substring(2, 4);
                        String lowLowByte = szLow.substring(4, 6);
                        String highHighByte = szHigh.substring(0, 2);
                        String highMediumByte = szHigh.substring(2, 4);
                        String highLowByte = szHigh.substring(4, 6);
                        int lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                        int mediumByte = Integer.valueOf((String) i_codes.get(1), 16);
                        int highByte = Integer.valueOf((String) i_codes.get(2), 16);
                        if(lowByte >= Integer.valueOf(lowHighByte, 16) && lowByte <= Integer.valueOf(highHighByte, 16) &&
                           mediumByte >= Integer.valueOf(lowMediumByte, 16) && mediumByte <= Integer.valueOf(highMediumByte, 16) &&
                           highByte >= Integer.valueOf(lowLowByte, 16) && highByte <= Integer.valueOf(highLowByte, 16))
                            return true;
                    }
                    break;

                case 4:
                    if(szHigh.length() == 8)
                    {
                        String lowHighByte = szLow.substring(0, 2);
                        String lowMediumByte = szLow.substring(2, 4);
                        String lowLowByte = szLow.substring(4, 6);
                        String lowLowestByte = szLow.substring(6, 8);
                        String highHighByte = szHigh.substring(0, 2);
                        String highMediumByte = szHigh.substring(2, 4);
                        String highLowByte = szHigh.substring(4, 6);
                        String highLowestByte = szHigh.substring(6, 8);

                        int lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                        int mediumByte = Integer.valueOf((String) i_codes.get(1), 16);
                        int highByte = Integer.valueOf((String) i_codes.get(2), 16);

                        if(lowByte >= Integer.valueOf(lowHighByte, 16) && lowByte <= Integer.valueOf(highHighByte, 16) &&
                           mediumByte >= Integer.valueOf(lowMediumByte, 16) && mediumByte <= Integer.valueOf(highMediumByte, 16) &&
                           highByte >= Integer.valueOf(lowLowByte, 16) && highByte <= Integer.valueOf(highLowByte, 16) &&
                            highByte >= Integer.valueOf(lowLowestByte, 16) && highByte <= Integer.valueOf(highLowestByte, 16))
                            return true;
                    }
                    break;
            }
            ++n;
        }

        return false;
    }

    /**
     * Returns whether the collected pieces fall inside any range row. The number of bytes compared
     * is chosen by the digit count of the row's low bound. Java passes the Integer reference by
     * value, so the assignments to io_pnCodeLen stay local and callers see only the boolean. Each
     * row needs at least two space-separated tokens.
     */
    private boolean matchesRange(ArrayList i_codes, Integer io_pnCodeLen)
    {
        int n = 0;
        while(n < codespaceRanges.size())
        {
            String szTable = (String) codespaceRanges.get(n);
            String[] pos = szTable.split(" ");
            String szLow = stripBrackets(pos[0]);
            String szHigh = stripBrackets(pos[1]);
            switch(szLow.length())
            {
                case 2:
                    int hex = Integer.valueOf((String) i_codes.get(0), 16);
                    if(hex >= Integer.valueOf(szLow, 16) && hex <= Integer.valueOf(szHigh, 16))
                    {
                        io_pnCodeLen = new Integer(1);
                        return true;
                    }
                break;

                case 4:
                    String lowHighByte = szLow.substring(0, 2);
                    String lowLowByte = szLow.substring(2, 4);
                    String highHighByte = szHigh.substring(0, 2);
                    String highLowByte = szHigh.substring(2, 4);
                    int lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                    int highByte = Integer.valueOf((String) i_codes.get(1), 16);
                    if(lowByte >= Integer.valueOf(lowHighByte, 16) && lowByte <= Integer.valueOf(highHighByte, 16) &&
                        highByte >= Integer.valueOf(lowLowByte, 16) && highByte <= Integer.valueOf(highLowByte, 16))
                    {
                        io_pnCodeLen = new Integer(2);
                        return true;
                    }
                break;

                case 6:
                    lowHighByte = szLow.substring(0, 2);
                    lowLowByte = szLow.substring(2, 4);
                    String lowLowestByte = szLow.substring(4, 6);
                    highHighByte = szHigh.substring(0, 2);
                    highLowByte = szHigh.substring(2, 4);
                    String highLowestByte = szHigh.substring(4, 2);
                    lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                    highByte = Integer.valueOf((String) i_codes.get(1), 16);
                    int highestByte = Integer.valueOf((String) i_codes.get(n), 16);
                    if(lowByte >= Integer.valueOf(lowHighByte, 16) && lowByte <= Integer.valueOf(highHighByte, 16) &&
                        highByte >= Integer.valueOf(lowLowByte, 16) && highByte <= Integer.valueOf(highLowByte, 16) &&
                        highestByte >= Integer.valueOf(lowLowestByte, 16) && highestByte <= Integer.valueOf(highLowestByte, 16))
                    {
                        io_pnCodeLen = new Integer(3);
                        return true;
                    }
                break;

                case 8:
                    lowHighByte = szLow.substring(0, 2);
                    lowLowByte = szLow.substring(2, 4);
                    lowLowestByte = szLow.substring(4, 6);
                    String lowSuperLowByte = szLow.substring(6, 8);
                    highHighByte = szHigh.substring(0, 2);
                    highLowByte = szHigh.substring(2, 4);
                    highLowestByte = szHigh.substring(4, 6);
                    String highSuperLowByte = szHigh.substring(6, 2);

                    lowByte = Integer.valueOf((String) i_codes.get(0), 16);
                    highByte = Integer.valueOf((String) i_codes.get(1), 16);
                    highestByte = Integer.valueOf((String) i_codes.get(2), 16);
                    if(lowByte > Integer.valueOf(lowHighByte, 16) && lowByte < Integer.valueOf(highHighByte, 16) &&
                        highByte > Integer.valueOf(lowLowByte, 16) && highByte < Integer.valueOf(highLowByte, 16) &&
                        highestByte > Integer.valueOf(lowLowestByte, 16) && highestByte < Integer.valueOf(highLowestByte, 16) &&
                        highestByte > Integer.valueOf(lowSuperLowByte, 16) && highestByte < Integer.valueOf(highSuperLowByte, 16))
                    {
                        io_pnCodeLen = new Integer(4);
                        return true;
                    }
                break;
            }
            ++n;
        }

        io_pnCodeLen = new Integer(0);
        return false;
    }

    /**
     * Returns a new array of twice i_nNewSize with the old elements copied to its front. For
     * example, an old length of 3 and a size of 2 give a length-4 array. Twice the size must be at
     * least the old length, or arraycopy throws.
     */
    private String[] growArray(String[] i_szOld, int i_nNewSize)
    {
        String [] t = new String[i_nNewSize * 2];
        System.arraycopy(i_szOld, 0, t, 0, i_szOld.length);
        return t;
    }

    /**
     * Reads the raw bytes in pairs and joins the hex text of both bytes into one code. For example
     * 0x30 and 0x41 give "3041", which is 0x3041. An unmapped code becomes a space. The data
     * length must be even, or j + 1 runs past the end.
     */
    private String decodeTwoByteHex(TextRun i_oRun)
    {
        StringBuffer oBuffer = new StringBuffer();
        byte i_hexBytes[] = i_oRun.getData();

        for(int j = 0; j < i_hexBytes.length; j += 2)
        {
            // Integer.toHexString adds no padding and sign-extends a negative byte to eight
            // digits, so the joined text depends on each byte's value.
            String i_szHex = new StringBuffer(Integer.toHexString(i_hexBytes[j]))
                    .append(Integer.toHexString(i_hexBytes[j + 1]))
                    .toString();

            if(lookupMapping(Integer.valueOf(i_szHex, 16).intValue()) != Long.MIN_VALUE)
                oBuffer.append((char)lookupMapping(Integer.valueOf(i_szHex, 16).intValue()));
            else
                oBuffer.append(' ');
        }
        return oBuffer.toString();
    }

    /**
     * Handles rows of three tokens (first code, last code, value) and fills mappings for every
     * code from first to last inclusive.
     */
    private void parseBfChar(int i_nStart, int i_nEnd, String i_szRanges)
    {
        if(this.scratch == null)
            scratch = new long[65536];

        // Takes the text from 13 characters past the start marker up to one character before the
        // end marker.
        String szTable = i_szRanges.substring(i_nStart + 13, (i_nStart + 13) + (((i_nEnd - (i_nStart + 13)) - 1)));
        szTable = szTable.trim();
        szTable = szTable.trim();
        String[] pos = szTable.split("\n");

        // When splitting on line feeds gives a single piece, the table is split on carriage
        // returns instead, so text that uses only CR still breaks into rows.
        if(pos == null || pos.length == 1)
            pos = szTable.split("\r");

        CharacterMap map = null;
        for(int k = 0; k < pos.length; ++k)
        {
            // replaceAll treats the table entry as a regular expression. The loop repeats until no
            // match remains.
            while(pos[k].indexOf(strings[21]) != -1)
                pos[k] = pos[k].replaceAll(strings[21], " ");

            String[] split;
            // String.matches must match the whole row, so split(" ") is used only for a row that
            // matches the pattern completely. Other rows are cut by hand below.
            if(pos[k].matches(" "))
                split = pos[k].split(" ");
            else
            {
                // Cuts the row at the first two separator characters. With a space separator,
                // "<0000> <00ff> 32" gives "<0000> ", "<00ff> " and "32", and the tokens are
                // trimmed afterwards.
                split = new String[3];
                String localpos = pos[k].trim();
                String lt = localpos.substring(0, 1);
                char startChar = ' ';
                if(lt.equals(""))
                    startChar = ')';
                else if(lt.equals(""))
                    startChar = '>';
                int position1 = 0;
                int position2 = 0;

                position1 = 0;
                position2 = localpos.indexOf(startChar);
                split[0] = localpos.substring(position1, position2 + 1);
                position1 = localpos.indexOf(startChar) + 1;
                position2 = localpos.indexOf(startChar, position1);
                split[1] = localpos.substring(position1, position2 + 1);
                position1 = localpos.indexOf(startChar, localpos.indexOf(startChar) + 1);
                split[2] = localpos.substring(position1 + 1);
            }

            if(split.length > 1)
            {
                for(int j = 0; j < split.length; ++j)
                    split[j] = split[j].trim();

                // Both bounds are parsed as hex from the text inside the angle brackets.
                long nTokenFrom = Long.parseLong(stripBrackets(split[0]), 16);
                long nTokenTo = Long.parseLong(stripBrackets(split[1]), 16);

                split[2] = split[2].trim();

                if(split[2].startsWith(""))
                {
                    String[] szValues = splitBracketed(split[2]);
                    while(nTokenFrom <= nTokenTo)
                    {
                        int  nChar  = 0;
                        if(szValues[(int)nTokenFrom].length() > 10)
                        {
                            Integer.valueOf(szValues[(int)nTokenFrom].substring(1, 4), 16);
                            nChar = Integer.valueOf(new StringBuffer()
                                .append(Integer.toString(k))
                                .append(Integer.valueOf(szValues[(int)nTokenFrom].substring(5, 4), 16).toString())
                                .append(Integer.valueOf(szValues[(int)nTokenFrom].substring(9, 4), 16).toString())
                                .toString());
                        }
                        else if(szValues[(int)nTokenFrom].length() > 6)
                        {
                            nChar = Integer.parseInt(new StringBuffer()
                                .append(Integer.valueOf(szValues[(int)nTokenFrom].substring(1, 4), 16).toString())
                                .append(Integer.valueOf(szValues[(int)nTokenFrom].substring(5, 4), 16).toString())
                                .toString());
                        }
                        else
                            nChar = Integer.valueOf(szValues[(int)nTokenFrom].substring(1, 4), 16);

                        mappings.put(new Long(nTokenFrom),new Integer(nChar));
                        ++nTokenFrom;
                    }
                }
                else if(split[2].startsWith(""))
                {
                    // Consecutive codes get consecutive values. "<0020> <0022> <0041>" maps 0x20
                    // to 65, 0x21 to 66 and 0x22 to 67.
                    int nStreamStart = Integer.parseInt(stripBrackets(split[2]), 16);

                    while(nTokenFrom <= nTokenTo)
                    {
                        mappings.put(new Long(nTokenFrom),new Integer(nStreamStart));
                        ++nStreamStart;
                        ++nTokenFrom;
                    }
                }
                else if(split[2].startsWith("") || 
                    split[2].startsWith(""))
                {
                    // One CharacterMap is created lazily and reused for all rows in this call.
                    if(map == null)
                        map = new CharacterMap();

                    int nChar;
                    if(split[2].startsWith(""))
                        nChar = map.getCode(split[2].substring(1));
                    else
                        nChar = map.getCode(split[2].substring(1, split[2].lastIndexOf("") - 
                            1));

                    // A name value gives every code in the range the same number, and -1 from
                    // getCode is stored as 0.
                    if(nChar == -1)
                        nChar = 0;

                    while(nTokenFrom <= nTokenTo)
                    {
                        mappings.put(new Long(nTokenFrom), new Integer(nChar));
                        ++nTokenFrom;
                    }
                }
                else
                {
                    // A decimal value also runs in sequence. "<0030> <0032> 48" maps the three
                    // codes to 48, 49 and 50.
                    int nChar = Integer.parseInt(split[2]);

                    while(nTokenFrom <= nTokenTo)
                    {
                        // Removing the key first gives the same result as a plain put, which
                        // replaces the value anyway.
                        Long nKey = new Long(nTokenFrom);
                        if(mappings.containsKey(nKey))
                            mappings.remove(nKey);

                        Integer nVal = new Integer(nChar);
                        mappings.put(nKey, nVal);
                        ++nChar;
                        ++nTokenFrom;
                    }
                }
            }
        }
    }

    /**
     * Reads a range resource named from i_szRanges plus a fixed suffix and fills headerLines and
     * lookup. It does nothing when i_szRanges ends in another fixed suffix.
     */
    private void parseRangeSectionFallback(String i_szRanges)
    {
        String rangeFileName = i_szRanges + strings[5];

        if(!i_szRanges.endsWith(strings[4]))
        {
            String resourcePath = strings[7] + rangeFileName;

            String rangeFileData = null;
            Class clazz;

            if (resourceClass == null)
            {
                // The first lookup also stores the class in the shared static field, so later
                // instances reuse it.
                resourceClass = clazz = loadClass(strings[2]);
            }
            else
                clazz = resourceClass;

            InputStream in = clazz.getResourceAsStream(resourcePath);
            if(in != null)
            {
                StringWriter sw = new StringWriter();
                char[] buffer = new char[1024];
                try
                {
                    Reader reader = new BufferedReader(new InputStreamReader(in, strings[3]));
                    int n = 0;
                    while ((n = reader.read(buffer)) != -1)
                    {
                        sw.write(buffer, 0, n);
                    }
                }
                catch(Exception oException)
                {
                    throw new GeneratorException(strings[11]);
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch(Exception oException)
                    {
                        throw new GeneratorException(strings[9]);
                    }
                }
                rangeFileData = sw.toString();
            }

            int nStart = -1;
            int nEnd = -1;
            // Uses the same markers as the codespace section. Only the first pair is read.
            nStart = rangeFileData.indexOf(strings[8]);
            nEnd = rangeFileData.indexOf(strings[12]);
            if(nStart != -1 && nEnd != -1)
            {
                if(headerLines == null)
                    headerLines = new ArrayList();
                // The end index works out to nEnd - 1, so the text runs from 19 past the start
                // marker to just before the character preceding the end marker.
                String szTable = rangeFileData.substring(nStart + 19,
                    ((nStart + 19) + (nEnd - (nStart + 19))) - 1);
                szTable = szTable.trim();
                String[] pos = szTable.split("\n");
                for(int k = 0; k < pos.length; k++)
                    headerLines.add(pos[k]);
            }

            nStart = -1;
            nEnd = -1;
            // Range blocks are parsed before single-code blocks, so a single-code row replaces the
            // range value for the same slot.
            do
            {
                nStart = rangeFileData.indexOf(strings[6], nStart + 1);
                nEnd = rangeFileData.indexOf(strings[1], nEnd + 1);
                if(nStart != -1 && nEnd != -1)
                {
                    parseLookupRanges(nStart, nEnd, rangeFileData);
                }
            }while(nStart != -1);

            nStart = -1;
            nEnd = -1;
            // Each start marker is paired with the end marker of the same rank, as in
            // parseSection.
            do
            {
                nStart = rangeFileData.indexOf(strings[0], nStart + 1);
                nEnd = rangeFileData.indexOf(strings[10], nEnd + 1);
                if(nStart != -1 && nEnd != -1)
                    parseCidRange(nStart, nEnd, rangeFileData);
            }while(nStart != -1);
        }
    }

    /**
     * Same shape as parseCodespaceSection with a 16-character offset. Trimmed rows are appended to
     * codespaceRanges.
     */
    private void parseRangeSection(String i_szString, int i_nStart, int i_nEnd)
    {
        if(codespaceRanges == null)
            codespaceRanges = new ArrayList();

        String szTable = i_szString.substring(i_nStart + 16, (i_nStart + 16) + (((i_nEnd - (i_nStart + 16)) - 1)));

        szTable = szTable.trim();
        String[] pos = szTable.split("\n");

        int i = 0;
        do
        {
            codespaceRanges.add(pos[i].trim());
            ++i;
        }while(i < pos.length);

    }

    /**
     * Works like parseHexCodes but on hex text, two characters per piece. After four pieces
     * without a codespace match, it steps back so the pieces not used are read again.
     */
    private ArrayList splitToCodes(String i_szString)
    {
        ArrayList parsedString = new ArrayList();
        ArrayList hexCodes = new ArrayList();
        String current = "";
        int position = 0;
        int len = 1;

        while(position < i_szString.length())
        {
            char[] chArray = new char[2];
            chArray[0] = i_szString.charAt(position);
            // The text must have an even length. An odd length makes charAt read past the end and
            // throw StringIndexOutOfBoundsException.
            chArray[1] = i_szString.charAt(position + 1);
            String current2Bytes = new String(chArray);
            current = new String(current2Bytes);
            hexCodes.add(current);
            current = current.toString();

            // The pieces keep their case from the input. Long.valueOf with radix 16 accepts both
            // upper and lower case.
            if(matchesCodespace( hexCodes, len))
            {
                current = "";
                for(int n = 0; n < hexCodes.size(); ++n)
                    current += hexCodes.get(n);

                parsedString.add(mappings.get(Long.valueOf(current, 16)));

                hexCodes = new ArrayList();
                len = 1;
            }
            else
                ++len;

            if(len == 5)
            {
                len -= 1;
                int nLen = -1;
                if(codespaceRanges != null)
                {
                    Integer intLen = new Integer(len);
                    // matchesRange cannot change intLen, so the current length is kept
                    matchesRange(hexCodes, intLen);
                    nLen = intLen;
                }

                // A length of 0 is replaced by the narrowest codespace width from minCodeLength.
                if(nLen == 0)
                    nLen = minCodeLength();

                switch(nLen)
                {
                    case 1:
                    case 0:
                        current = null;
                        parsedString.add(mappings.get(Long.valueOf(current, 16)));
                        break;

                    case 2:
                        current = "";
                        for(int n = 0; n < hexCodes.size() - 2; ++n)
                            current += hexCodes.get(n);

                        parsedString.add(mappings.get(Long.valueOf(current, 16)));
                        break;

                    case 3:
                        current = "";
                        for(int n = 0; n < hexCodes.size() - 1; ++n)
                            current += hexCodes.get(n);

                        parsedString.add(mappings.get(Long.valueOf(current, 16)));
                        break;

                    case 4:
                        current = "";
                        for(int n = 0; n < hexCodes.size(); ++n)
                            current += hexCodes.get(n);

                        parsedString.add(mappings.get(Long.valueOf(current, 16)));
                        break;
                }

                hexCodes = new ArrayList();
                // Steps back over the pieces not used. With four pieces starting at 0, 2, 4 and 6
                // and nLen 2, position goes from 6 to 2 and then to 4, so reading resumes at the
                // third piece.
                if(nLen != 0)
                    position -= (len - nLen) * 2;
                else
                    position -= (len - 1) * 2;

                len = 1;
            }

            position += 2;
        }

        return parsedString;
    }

    /**
     * Handles rows of a code and a value and writes each value straight into lookup at that code.
     */
    private void parseCidRange(int i_nStart, int i_nEnd, String i_szRanges)
    {
        // Takes the text from 11 characters past the start marker up to one character before the
        // end marker, trimmed and split into rows.
        String[] pos = i_szRanges.substring(
            (i_nStart + 11),
            (i_nEnd - (i_nStart + 11)) - 1 + (i_nStart + 11)).trim().split("\n");

        if(lookup == null)
            lookup = new long[65536];

        for(int i = 0; i < pos.length; ++i)
        {
            pos[i] = pos[i].trim();

            // Empty tokens from repeated spaces are squeezed out. "<0041>   65" becomes "<0041>",
            // "65" followed by null slots, and the array keeps its original length.
            String[] split = pos[i].split(" ");
            String[] splitNew = new String[split.length];
            int k = 0;
            for(int j = 0; j < split.length; ++j)
            {
                if(!split[j].equals(""))
                {
                    splitNew[k] = split[j];
                    ++k;
                }
            }
            growArray(splitNew, k);
            split = splitNew;

            if(split.length >= 2) 
            {
                String szEncoded = split[0];
                // Drops the first and last character, so "<0041>" gives 65.
                int nCode = Integer.valueOf(szEncoded.substring(1, (szEncoded.length() - 2) + 1), 16);

                long nChar  = 0;
                if(split[1].startsWith(""))
                {
                    String szValue = stripBrackets(split[1]);
                    // A value of four or fewer hex digits is parsed as hex.
                    if(szValue.length() < 5)
                        nChar = Integer.parseInt(szValue, 16);
                    else
                    {
                        // Each four-digit group is turned into decimal and the decimal texts are
                        // joined. "<00410042>" gives "65" and "66", so the value is 6566. A value
                        // of 9 to 12 digits adds a third group.
                        String szDecimal = Integer.valueOf(szValue.substring(0, 4), 16).toString() +
                                Integer.valueOf(szValue.substring(4, 8), 16).toString();
                        if(szValue.length() > 8 && szValue.length() < 13)
                            szDecimal += Integer.valueOf(szValue.substring(8, 12), 16).toString();
                        nChar = Long.parseLong(szDecimal);
                    }
                }
                else if(split[1].startsWith("") ||
                        split[1].startsWith(""))
                {
                    CharacterMap map = new CharacterMap();
                    if(split[1].startsWith(""))
                    {
                        nChar = map.getCode(split[1].substring(1, split[1].lastIndexOf("") -
                            1));
                    }
                    else
                        nChar = map.getCode(split[1].substring(1));
                }
                else
                    nChar = Integer.parseInt(split[1]);

                // nCode must be below 65536, or ArrayIndexOutOfBoundsException is thrown.
                lookup[nCode] = nChar;
            }
        }
    }

    /**
     * Handles rows of three tokens (first code, last code, value) and writes lookup for every code
     * in the inclusive range.
     */
    private void parseLookupRanges(int i_nStart, int i_nEnd, String i_szContents)
    {
        String[] split = null;
        int nStart = 0;
        int nEnd = 0;
        CharacterMap map = null;

        if(lookup == null)
            lookup = new long[65536];

        String szTable = i_szContents.substring(i_nStart + 12, (i_nStart + 12) +
            (((i_nEnd - (i_nStart + 12)) - 1)));

        szTable = szTable.trim();
        String[] pos = szTable.split("\n");

        // Falls back to splitting on carriage returns when line feeds give a single row.
        if(pos == null || pos.length == 1)
            pos = szTable.split("\r");

        for(int i = 0; i < pos.length; ++i)
        {
            // Rows containing a space are split on single spaces. A row without one is cut by hand
            // at the separator character.
            if(pos[i].indexOf(" ") >= 0)
                split = pos[i].split(" ");
            else
            {
                split = new String[3];
                String szValue2 = pos[i].trim();
                String lt = szValue2.substring(0, 1);
                char startChar = ' ';
                if(lt.equals(""))
                    startChar = ')';
                else if(lt.equals(""))
                    startChar = '>';
                int position1 = 0;
                int position2 = 0;

                position1 = 0;
                position2 = szValue2.indexOf(startChar);
                split[0] = szValue2.substring(position1, (position2) + 1);
                position1 = szValue2.indexOf(startChar) + 1;
                position2 = szValue2.indexOf(startChar, position1);
                split[1] = szValue2.substring(position1, (position2 + 1) - position1);
                position1 = szValue2.indexOf(startChar, (szValue2.indexOf(startChar) + 1));
                split[2] = szValue2.substring(position1 + 1);
            }

            if(split.length > 1) 
            {
                for(int j = 0; j < split.length; ++j)
                    split[j] = split[j].trim();

                String szStart = stripBrackets(split[0]);
                String szEnd = stripBrackets(split[1]);

                // The bounds are used directly as indices into lookup, so codes of 65536 or more
                // throw ArrayIndexOutOfBoundsException when written.
                nStart = Integer.valueOf(szStart, 16);
                nEnd = Integer.valueOf(szEnd, 16);
                split[2] = split[2].trim();

                long nChar = 0;

                if(split[2].startsWith(""))
                {
                    String[] szValues = splitBracketed(split[2]);

                    while(nStart <= nEnd)
                    {
                        nChar = 0;
                        if(szValues[nStart].length() > 10)
                        {
                            nChar = Integer.valueOf(new StringBuffer()
                                .append(Integer.valueOf(szValues[nStart].substring(1, 4), 16).toString())
                                .append(Integer.valueOf(szValues[nStart].substring(5, 4), 16).toString())
                                .append(Integer.valueOf(szValues[nStart].substring(9, 4), 16).toString())
                                .toString()).longValue();
                        }
                        else if(szValues[nStart].length() > 6)
                        {
                            nChar = Long.valueOf(new StringBuffer()
                                .append(Integer.valueOf(szValues[nStart].substring(1, 4), 16).toString())
                                .append(Integer.valueOf(szValues[nStart].substring(5, 4), 16).toString())
                                .toString());
                        }
                        else
                            nChar = Long.parseLong(szValues[nStart].substring(1, 4), 16);

                        lookup[nStart] = nChar;
                        ++nStart;
                    }
                }
                else if(split[2].startsWith(""))
                {
                    // A hex start value gives consecutive slots consecutive values. "<0020> <0022>
                    // <0041>" sets lookup[32] to 65, lookup[33] to 66 and lookup[34] to 67.
                    nChar = Long.parseLong(stripBrackets(split[2]).toString(), 16);

                    while(nStart <= nEnd)
                    {
                        lookup[nStart] = nChar;
                        ++nChar;
                        ++nStart;
                    }
                }
                else if(split[2].startsWith("") ||
                        split[2].startsWith(""))
                {
                    if(map == null)
                        map = new CharacterMap();

                   if(split[2].startsWith(""))
                       nChar = map.getCode(split[2].substring(1));
                   else
                       nChar = map.getCode(split[2].substring(1, split[2].lastIndexOf("") -
                            1));

                    while(nStart <= nEnd)
                    {
                        // A name value fills every slot in the range with the same number.
                        lookup[nStart] = nChar;
                        ++nStart;
                    }
                }
                else
                {
                    // A decimal start value also counts up, one for each code in the range.
                    nChar = Integer.parseInt(split[2]);
                    while(nStart <= nEnd)
                    {
                        lookup[nStart] = nChar;
                        ++nStart;
                        ++nChar;
                    }
                }
            }
        }
    }
    /**
     * Loads the class with the given name.
     * @param i_szClass classname as string
     * @return loaded class
     */
    static Class loadClass(String i_szClass)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers
            // need no throws clause.
            return Class.forName(i_szClass);
        }
        catch(ClassNotFoundException oEx)
        {
            throw new NoClassDefFoundError(oEx.getMessage());
        }
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, with CHAR_MASK as the
     * fifth key, and returns the interned result. XOR undoes itself, so running the same cycle
     * again restores the input. Interning makes equal results share one String instance.
     */
    private static String decodeChars(char[] i_szChars)
    {
        for(int i = 0, l = i_szChars.length; l > i; i++)
        {
            char b = i_szChars[i];
            switch(i % 5)
            {
                case 0:
                    b ^= 34;
                break;

                case 1:
                    b ^= 75;
                break;

                case 2:
                    b ^= 26;
                break;

                case 3:
                    b ^= 69;
                break;

                default:
                    b ^= CHAR_MASK;
            }
            i_szChars[i] = b;
        }

        // The argument array has been overwritten by this point, so callers must not reuse it.
        return new String(i_szChars).intern();
    }

    /**
     * Returns the chars of the text. A one-character text also gets an XOR with CHAR_MASK, so
     * together with decodeChars that char receives two keys.
     */
    private static char[] toChars(String i_szText)
    {
        char[] t = i_szText.toCharArray();
        if(t.length == 1)
            t[0] ^= CHAR_MASK;
        return t;
    }

    /**
     * Shared by all instances. It is set the first time a resource is needed and reused after
     * that.
     */
    static Class resourceClass;

    /**
     * Direct-name maps decode raw byte pairs when the run's flag is set and four-digit hex groups
     * otherwise. Other maps first turn the run's bytes or text into mapping values, then turn
     * those values into characters through lookup.
     */
    String decodeText(TextRun i_oRun)
    {
        String val = null;

        if(cmapName.equals(strings[19]) || 
            cmapName.equals(strings[20]))
        {
            if(i_oRun.hasDataFlag())
                val = decodeTwoByteHex(i_oRun);
            else
                val = decodeFourHex(i_oRun);
        }
        else
        {
            // With the flag set, the run's bytes are split into codes by codespace. Otherwise the
            // run's text is read as hex pairs.
            if(i_oRun.hasDataFlag())
                val = mapCodesToString(parseHexCodes(i_oRun.getData()));
            else
            {
                String str1 = i_oRun.getText();
                ArrayList parsedCodes = splitToCodes(str1);
                String strintermediate = mapCodesToString(parsedCodes);
                val = strintermediate;
            }
        }              
        return val;
    }

    /**
     * Parses the text as hex and looks it up, so "0041" gives lookup[65]. An unmapped code gives a
     * space.
     */
    char decodeCharCode(String i_szCharCode)
    {
        int c = Integer.parseInt(i_szCharCode, 16);
        if(lookupMapping(c) != Long.MIN_VALUE)
            return (char) lookupMapping(c);
        else
            return ' ';
    }

    /**
     * Returns the text between the first '<' and the first '>', so "<00ff>" gives "00ff". Without
     * '<' the result starts at index 0. Without '>' the end index is -1 and substring throws.
     */
    String stripBrackets(String i_szCode)
    {
        return i_szCode.substring(
            i_szCode.indexOf('<') + 1,
            i_szCode.indexOf('>'));
    }

    /**
     * Returns a one-element array holding the trimmed text between the first '[' and the first
     * ']'. "[<0041> <0042>]" gives "<0041> <0042>", which is not split further.
     */
    String[] splitBracketed(String i_szCode)
    {
        String s[] = new String[1];
        s[0] = i_szCode.substring(i_szCode.indexOf('[') + 1, 
            i_szCode.indexOf(']')).trim();
        return s;
    }
}
