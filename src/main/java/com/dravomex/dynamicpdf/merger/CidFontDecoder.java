/*
 * Parses a ToUnicode CMap once into a table from integer codes to text, then splits each run's
 * bytes into fixed-length big-endian codes and looks each one up. The code length is read from the
 * first code space range, and the same length is used for every code. Single mappings and range
 * mappings fill the same table; a later entry for the same code replaces an earlier one. Codes
 * missing from the table are handed to the font's own byte decoder.
 */
package com.dravomex.dynamicpdf.merger;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Decodes the strings of a font through its /ToUnicode CMap: the code space ranges give the length of
 * each code, the bfchar and bfrange sections its text.
 */
class CidFontDecoder {
    private HashMap mappings = new HashMap();
    /**
     * Bytes per code; stays 1 when the CMap has no code space range.
     */
    private int codeLength = 1;

    CidFontDecoder(byte[] cmap) {
        String text = new String(cmap, Charset.forName("ISO-8859-1"));
        int space = text.indexOf("begincodespacerange");
        if (space >= 0) {
            int close = text.indexOf('>', space);
            int open = text.indexOf('<', space);
            if (open >= 0 && close > open) {
                // The length is half the hex digits of the first token after the keyword: "<0000>"
                // has four digits, so codes are two bytes.
                codeLength = Math.max(1, (close - open - 1) / 2);
            }
        }
        // Each bfchar section is read in turn; its hex tokens come in pairs of source code and
        // target text.
        for (int at = text.indexOf("beginbfchar"); at >= 0; at = text.indexOf("beginbfchar", at + 1)) {
            int end = text.indexOf("endbfchar", at);
            String[] tokens = hexTokens(text.substring(at, end < 0 ? text.length() : end));
            for (int i = 0; i + 1 < tokens.length; i += 2) {
                mappings.put(new Integer(Integer.parseInt(tokens[i], 16)), toText(tokens[i + 1]));
            }
        }
        for (int at = text.indexOf("beginbfrange"); at >= 0; at = text.indexOf("beginbfrange", at + 1)) {
            int end = text.indexOf("endbfrange", at);
            // The offset skips the 12 characters of "beginbfrange", and each range must sit on its
            // own line to be found.
            parseRanges(text.substring(at + 12, end < 0 ? text.length() : end));
        }
    }

    private void parseRanges(String section) {
        String[] lines = section.split("[\\r\\n]+");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            String[] tokens = hexTokens(line);
            // A range line needs at least the first code, the last code and one target.
            if (tokens.length < 3) {
                continue;
            }
            int first = Integer.parseInt(tokens[0], 16);
            int last = Integer.parseInt(tokens[1], 16);
            // The array form gives one target per code, from first upwards, stopping at last or at
            // the end of the array.
            if (line.indexOf('[') >= 0) {
                for (int k = 2; k < tokens.length && first + k - 2 <= last; k++) {
                    mappings.put(new Integer(first + k - 2), toText(tokens[k]));
                }
            } else {
                String start = toText(tokens[2]);
                for (int code = first; code <= last && code - first < 65536; code++) {
                    char[] chars = start.toCharArray();
                    // Only the last UTF-16 unit is incremented: with <0041> <0043> <0061>, codes
                    // 0x41 to 0x43 map to "a", "b" and "c". The 65536 limit bounds the loop.
                    chars[chars.length - 1] += (char) (code - first);
                    mappings.put(new Integer(code), new String(chars));
                }
            }
        }
    }

    private static String[] hexTokens(String text) {
        java.util.ArrayList tokens = new java.util.ArrayList();
        int open = text.indexOf('<');
        while (open >= 0) {
            int close = text.indexOf('>', open);
            if (close < 0) {
                break;
            }
            tokens.add(text.substring(open + 1, close).replaceAll("\\s", ""));
            open = text.indexOf('<', close);
        }
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    private static String toText(String hex) {
        StringBuffer text = new StringBuffer();
        // Every four hex digits make one UTF-16 unit, so "00660069" gives "fi"; a trailing pair of
        // digits adds one more character and a single leftover digit is dropped.
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        if (hex.length() % 4 == 2) {
            text.append((char) Integer.parseInt(hex.substring(hex.length() - 2), 16));
        }
        return text.toString();
    }

    /** Decodes the bytes of a run; codes the CMap lacks go through the font's own decoder. */
    String decode(TextRun run, ByteUtil decoder) {
        byte[] data = run.getData();
        // Without raw bytes the run's text is taken back to bytes one to one through ISO-8859-1.
        if (data == null) {
            data = run.getText() == null ? new byte[0] : run.getText().getBytes(Charset.forName("ISO-8859-1"));
        }
        StringBuffer text = new StringBuffer();
        // Trailing bytes too few to make a whole code are ignored.
        for (int i = 0; i + codeLength <= data.length; i += codeLength) {
            int code = 0;
            for (int k = 0; k < codeLength; k++) {
                // Bytes combine big-endian: 0x01 0x02 with two-byte codes gives 0x0102.
                code = (code << 8) | (data[i + k] & 0xff);
            }
            String mapped = (String) mappings.get(new Integer(code));
            if (mapped != null) {
                text.append(mapped);
            } else {
                // The fallback decoder casts the parsed value to byte, so only the low eight bits
                // of a multi-byte code reach it.
                text.append(decoder.decodeHexChar(Integer.toHexString(code)));
            }
        }
        return text.toString();
    }
}
