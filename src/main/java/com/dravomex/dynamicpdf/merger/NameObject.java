/*
 * Parses a PDF name token from a byte buffer, starting at the slash offset, and records where the
 * name ends and where its trailing white space ends. Callers read the name back as text, as raw
 * bytes written through a DocumentWriter, as a number hashed from its bytes, or as digits
 * following a leading letter. getNumber hashes the bytes once and caches the result; callers
 * switch on that value to recognise dictionary keys, and computeChecksum gives the same value for
 * ASCII names supplied as strings.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.UnsupportedEncodingException;

/** 
 * Represents a PDF name object.
 */
public class NameObject extends PdfObject {
    /**
     * -1 can mark an uncomputed number because computeNumber only ORs and XORs values below 2^30
     * and so never returns a negative number.
     */
    private int cachedNumber = -1;
    /**
     * start is the slash offset; end is exclusive, one past the last regular character;
     * trailingEnd is the offset after the white space that follows.
     */
    private int start;
    private int end;
    private int trailingEnd;
    /**
     * Built at class load; encodings[1] prefixes the message of a failed encoding lookup.
     */
    private static String encodings[] = {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };
    
    NameObject(byte[] data, int byteOffset) {
        super(data);
        this.start = byteOffset;
        // Scanning starts after the slash, or one byte later when skipChecks is set.
        int index = byteOffset + 1;

        if (skipChecks) {
            index += 1;
        }

        while ((index < data.length) && isRegularCharacter(index)) {
            index += 1;
        }

        end = index;
        trailingEnd = skipTrailingWhiteSpace(end);
    }
    
    /**
     * Computes the number of the given name.
     * @return the number computed from the bytes of the name.
     */
    public static int computeChecksum(String name) {
		// Uses the same hash as computeNumber over ISO-8859-1 bytes, and matches it for ASCII
		// names. For example, "AB" packs 65 % 64 = 1 and 66 % 64 = 2 into 66, which is returned.
		byte[] a;
		
		try {
			a = name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1.name());
		} catch (UnsupportedEncodingException exception) {
			throw new GeneratorException(encodings[1] + exception);
		}
		
	    int checksum = 0;
		int d = 0;
		int i;
			
		for (i = 0; i < a.length; i++) {
			// Five chars of six bits each use 30 bits, so each group fits in an int before it is
			// XORed in and reset.
			d = (d << 6);
			
			d = (d | (a[i]) % 64);
			
			if ((i % 5) == 4) {
				checksum = checksum ^ d;
					
				d = 0;
			}
		}
				
		// A partial last group is folded in; when the length is a multiple of five, it has already
		// been folded.
		return ((i % 5) != 0) ? (checksum ^ d) : checksum;
    }

    private int parseNumber(int start) {
        int index = start;

        if (skipChecks) {
            index += 1;
        }

        // Skips leading '0' characters.
        while (getData()[index] == 48) {
            index += 1;
        }

        if ((index > this.start + 2) && isNumber(index)) {
            return -1;
        }

        int number = 0;

        while (isNumber(index)) {
            number = number * 10 + (unsignedByte(getData()[index]) - 48);
            index += 1;
        }

        // Digits running into another regular character make the result -1, as with "/S12a".
        if (isRegularCharacter(index)) {
            number = -1;
        }

        return number;
    }

    private int unsignedByte(byte i) { 
        int j = (int) i;
		
        // Maps signed bytes to 0..255; for example, -23 becomes 233.
        if (j < 0) {
            j += 256;
        }
            
        return j;
    }

    /**
     * XORs each char in place with a key that cycles every five positions, then interns the
     * result.
     */
    private static String xorDecode(char[] chars) {
        int size = chars.length;

        for (int i = 0; size > i; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = ((char) (chars[i] ^ 5));
                    break;
                }
                case 1: {
                    chars[i] = ((char) (chars[i] ^ 107));
                    break;
                }
                case 2: {
                    chars[i] = ((char) (chars[i] ^ 40));
                    break;
                }

                case 3: {
                    chars[i] = ((char) (chars[i] ^ 35));
                    break;
                }
 
                default: {
                    chars[i] = ((char) (chars[i] ^ 24));
                    break;
                }
            }

        }

        return new String(chars).intern();
    }

    private static char[] stringToChars(String s) {
        char b[] = s.toCharArray();

        if (b.length == 1) {
            b[0] = ((char) (b[0] ^ 24));
        }

        return b;
    }
    
    /**
     * Returns the start offset of this name in the data.
     * @return the start offset of this name.
     */
    @Override
    public int getTypeCode() {
        return start;
    }
    
    int maxNumber(int density) { 
        // Returns the larger of the two, so a name without a leading number (-1) leaves density
        // unchanged.
        int number = parseLeadingNumber();

        return (number > density) ? number : density;
    }
    
    /**
     * Returns the offset following this name and its trailing white space.
     * @return the offset following this name and its trailing white space.
     */
    @Override
    public int getValueLength() {
        return trailingEnd;
    }

	@Override
	public void draw(DocumentWriter d) {
		if (isEnabled()) {
			// Writes only the bytes between the slash and end.
			d.writeName(java.util.Arrays.copyOfRange(getData(), start + 1, end));
		}
	}

    /**
     * Returns the number of this name.
     * @return The number of this name.
     */
    public int getNumber() {
        
        if (cachedNumber == -1) {
            cachedNumber = computeNumber();
        }
        
        return cachedNumber;
    }

    /**
     * Returns the name.
     * @return the name.
     */
    public String getName() {
        return PdfDocEncoding.decode(getData(), start + 1, end - start - 1);
    }

    /**
     * Hashes the unsigned bytes after the slash in six-bit groups of five, the same way
     * computeChecksum does.
     */
    int computeNumber() {
        int checksum = 0;
		int d = 0;
		int j = start + 1;
		int i;
			
		for (i = 0; isRegularCharacter(j); i++, j++){	
			d = (d << 6);
			
			d = (d | (unsignedByte(getData()[j])) % 64);
			
			if ((i % 5) == 4) {
				checksum = checksum ^ d;
					
				d = 0;
			}
		}
				
		return ((i % 5) != 0) ? (checksum ^ d) : checksum;
    }

    int parseLeadingNumber() {
        // A number is read only when the byte after the slash is S, C, F, G, M, X or P (ASCII 83,
        // 67, 70, 71, 77, 88, 80) and the next byte is a digit; otherwise the result is -1.
        if (isNumber(start + 2)) {
            switch (getData()[start + 1]) {
                case 83 : {
                    return parseNumber(start + 2);
                }
                
                case 67 : {
                    return parseNumber(start + 2);
                }
                
                case 70 : {
                    return parseNumber(start + 2);
                }

                case 71 : {
                    return parseNumber(start + 2);
                }
                
                case 77 : {
                    return parseNumber(start + 2);
                }
                
                case 88 : {
                    return parseNumber(start + 2);
                }

                case 80 : {
                    return parseNumber(start + 2);
                }
            }
        }

        return -1;
    }

    /**
     * Parses the digits directly following the slash of this name.
     * @return the number, or -1 if the name holds other characters.
     */
    public int parseFirstNumber() {
        return parseNumber(start + 1);
    }
}
