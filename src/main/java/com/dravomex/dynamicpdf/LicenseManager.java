/*
 * Checks 100-character license strings and records the results in static counters and a bit mask
 * of product flags. addLicense picks a verifier from the type letter at index 7. Each verifier
 * checks the two version digits and a signature over the first 14 characters, then setProductFlags
 * ORs bits in. getWatermarkCodesText and getWatermarkData turn the flags and counters into
 * watermark text. All state is static, so every added license accumulates into the same class-wide
 * values.
 */
package com.dravomex.dynamicpdf;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * License manager
 *
 */
public class LicenseManager {

    /**
     * Strings built when the class loads and read by fixed position throughout the class, so
     * reordering entries changes which text each method compares against or throws.
     */
    private static String[] decodedStrings;

    static {
        decodedStrings = new String[] {
                decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")),
                decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")),
                decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")),
                decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")), decryptChars(toDecryptChars("")),
                decryptChars(toDecryptChars("")), decryptChars(toDecryptChars(""))
        };
    }

    /**
     * Bit mask that setProductFlags only ever ORs into; nothing in this class clears it.
     */
    private static int productFlags = 0;
    /**
     * Per-type-letter tallies of addLicense calls, bumped before verification, so licenses that
     * fail are counted too.
     */
    private static int evaluationCount = 0;
    private static int standardCount = 0;
    private static int dynamicCount = 0;
    private static int meteredCount = 0;
    /**
     * Base date from which isWithinValidPeriod counts days.
     */
    private static Calendar baseCalendar = new GregorianCalendar(2000, 0, 1, 0, 0, 0);
    /**
     * Filled by the static block at the end of the class and copied into bytes 0 to 2 of the
     * watermark data.
     */
    private static byte watermarkHeader[] = new byte[3];
    /**
     * XORed over the start of the watermark data; positions past its length are left unchanged.
     */
    private static byte mask[] = {};
    public static int watermarkCounter;

    private LicenseManager() {
    }

    /**
     * The first three characters select one of two families, and the character at index 6 selects
     * the edition. Bits accumulate: in the second family, 'S' sets 4, 'P' sets 13 (8|4|1) and 'E'
     * sets 31. Any other combination returns false and leaves the flags alone.
     */
    private static boolean setProductFlags(String resource) {
        String s = resource.substring(0, 3);
        if (s.equals(decodedStrings[4])) {
            if (resource.charAt(6) == 'P') {
                productFlags |= 1;
                return true;
            }
            if (resource.charAt(6) == 'E') {
                productFlags |= 3;
                return true;
            }
        }
        else if (s.equals(decodedStrings[3])) {
            if (resource.charAt(6) == 'S') {
                productFlags |= 4;
                return true;
            }
            if (resource.charAt(6) == 'P') {
                productFlags |= 13;
                return true;
            }
            if (resource.charAt(6) == 'E') {
                productFlags |= 31;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a 24-bit number from the low four bits (value % 16) of bytes 8 to 13. For the digits
     * "012345", '0' (48) gives 0 and so on, yielding 0x012345 = 74565. The start is base +
     * 74565/457 = 163 days, and the end is 74565 % 457 = 74 days after that. The current time must
     * lie strictly between the two.
     */
    private static boolean isWithinValidPeriod(byte licenseBytes[]) {
        int i = licenseBytes[8] % 16 << 4;
        i |= licenseBytes[9] % 16;
        i <<= 4;
        i |= licenseBytes[10] % 16;
        i <<= 4;
        i |= licenseBytes[11] % 16;
        i <<= 4;
        i |= licenseBytes[12] % 16;
        i <<= 4;
        i |= licenseBytes[13] % 16;

        baseCalendar.add(Calendar.DATE, i / 457);
        GregorianCalendar startDateCal = (GregorianCalendar) baseCalendar.clone();
        baseCalendar.add(Calendar.DATE, i % 457);
        GregorianCalendar endDateCal = new GregorianCalendar();
        return startDateCal.before(endDateCal) && endDateCal.before(baseCalendar);
    }

    /**
     * Whitespace is trimmed first. A wrong length or an unknown type letter throws, while a
     * character other than 'J' at index 5 quietly returns false. 'D' and 'M' share the dynamic
     * verifier.
     */
    public static boolean addLicense(String resource) {
        boolean flag = false;
        resource = resource.trim();
        if (resource.length() != 100)
            throw new GeneratorException(decodedStrings[12]);
        if (resource.charAt(5) != 'J')
            return false;
        switch (resource.charAt(7)) {
            case 68: // 'D'
                dynamicCount++;
                flag = verifyDynamicLicense(resource);
                break;

            case 69: // 'E'
                evaluationCount++;
                flag = verifyEnterpriseLicense(resource);
                break;

            case 77: // 'M'
                meteredCount++;
                flag = verifyDynamicLicense(resource);
                break;

            case 83: // 'S'
                standardCount++;
                flag = verifyStandardLicense(resource);
                break;

            default:
                throw new GeneratorException(decodedStrings[12]);
        }
        return flag;
    }

    /**
     * Characters 3 and 4 must parse to at least 70 (i / 10 >= 7.0), so "71" passes and "65"
     * returns false. The signed bytes are characters 0 to 13 in the charset named by
     * decodedStrings[1]. The signature is Base64 of characters 14 to 99 plus a suffix. A parse or
     * decode failure becomes a GeneratorException.
     */
    private static boolean verifyEnterpriseLicense(String resource) {
        boolean flag = false;
        String s = resource.substring(0, 3);
        byte licenseBytes[];
        byte signature[];
        try {
            int i = Integer.valueOf(resource.substring(3, 5)).intValue();
            if ((float) i / 10F < 7.0F)
                return flag;
            licenseBytes = resource.substring(0, 14).getBytes(decodedStrings[1]);
            signature = Base64Codec.decode(resource.substring(14, 100) + decodedStrings[0]);
        }
        catch (Exception exception) {
            throw new GeneratorException(decodedStrings[2]);
        }
        // Failures while verifying are not wrapped
        if (SignatureVerifier.getEnterpriseVerifier().verify(licenseBytes, signature) && isWithinValidPeriod(licenseBytes))
            flag = setProductFlags(resource);
        return flag;
    }

    /**
     * Runs the same version and decode steps as the enterprise check, but with the standard
     * verifier, its own failure message and no date window.
     */
    private static boolean verifyStandardLicense(String resource) {
        boolean flag = false;
        String s = resource.substring(0, 3);
        byte licenseBytes[];
        byte signature[];
        try {
            int i = Integer.valueOf(resource.substring(3, 5)).intValue();
            if ((float) i / 10F < 7.0F)
                return flag;
            licenseBytes = resource.substring(0, 14).getBytes(decodedStrings[1]);
            signature = Base64Codec.decode(resource.substring(14, 100) + decodedStrings[0]);
        }
        catch (Exception exception) {
            throw new GeneratorException(decodedStrings[11]);
        }
        if (SignatureVerifier.getStandardVerifier().verify(licenseBytes, signature))
            flag = setProductFlags(resource);
        return flag;
    }

    /**
     * Used for both the 'D' and 'M' letters; apart from its verifier and message, it matches the
     * standard check.
     */
    private static boolean verifyDynamicLicense(String resource) {
        boolean flag = false;
        String s = resource.substring(0, 3);
        byte licenseBytes[];
        byte signature[];
        try {
            int i = Integer.valueOf(resource.substring(3, 5)).intValue();
            if ((float) i / 10F < 7.0F)
                return flag;
            licenseBytes = resource.substring(0, 14).getBytes(decodedStrings[1]);
            signature = Base64Codec.decode(resource.substring(14, 100) + decodedStrings[0]);
        }
        catch (Exception exception) {
            throw new GeneratorException(decodedStrings[5]);
        }
        if (SignatureVerifier.getDynamicVerifier().verify(licenseBytes, signature))
            flag = setProductFlags(resource);
        return flag;
    }

    public static int getLincensedValue() {
        return productFlags;
    }

    /**
     * Appends the page offset and flags, then a label and count for each nonzero tally, then the
     * major and minor version. watermarkCounter advances only while Resource.count is nonzero.
     */
    public static String getWatermarkCodesText(int pageOffset) {
        int i = watermarkCounter;
        StringBuffer Buffer;
        Buffer = new StringBuffer();
        Buffer.append("").append(pageOffset).append("").append(productFlags);
        if (evaluationCount > 0)
            Buffer.append(decodedStrings[8]).append(evaluationCount);
        if (standardCount > 0)
            Buffer.append(decodedStrings[7]).append(standardCount);
        if (dynamicCount > 0)
            Buffer.append(decodedStrings[9]).append(dynamicCount);
        if (meteredCount > 0)
            Buffer.append(decodedStrings[6]).append(meteredCount);
        Buffer.append(decodedStrings[10]).append(Document.getProductMajorVersion()).append("").append(Document.getProductMinorVersion());
        String s = Buffer.append("").toString();
        if (Resource.count != 0)
            watermarkCounter = i + 1;
        return s;
    }

    /**
     * Lays out 12 bytes: 0 to 2 version header, 3 total license count, 4 to 7 flags and 8 to 11
     * pageOffset, both big-endian. For example, pageOffset 258 gives 00 00 01 02. It XORs in the
     * mask, Base64-encodes the bytes and swaps '+' for '(' and '/' for ')'.
     */
    public static String getWatermarkData(int pageOffset) {
        int i = watermarkCounter;
        int k = evaluationCount + standardCount + dynamicCount + meteredCount;
        byte data[] = new byte[12];
        System.arraycopy(watermarkHeader, 0, data, 0, watermarkHeader.length);
        // Above 254 the count byte becomes 0xFF, unless watermarkCounter is nonzero; in that case
        // the low byte of the count is kept and Resource.count is incremented.
        if (k > 254) {
            data[3] = -1;
            if (i != 0) {
                Resource.count++;
                data[3] = (byte) k;
            }
        }
        else {
            data[3] = (byte) k;
        }
        data[4] = (byte) (productFlags >> 24 & 255);
        data[5] = (byte) (productFlags >> 16 & 255);
        data[6] = (byte) (productFlags >> 8 & 255);
        data[7] = (byte) (productFlags & 255);
        data[8] = (byte) (pageOffset >> 24 & 255);
        data[9] = (byte) (pageOffset >> 16 & 255);
        data[10] = (byte) (pageOffset >> 8 & 255);
        data[11] = (byte) (pageOffset & 255);
        int j = 0;
        // j starts at 0, so the condition holds and the loop always covers all 12 bytes.
        if (i != 0 || j < 12) {
            do {
                data[j] = (byte) (data[j] ^ (j < mask.length ? mask[j] : 0));
                j++;
            } while (j < 12);
        }
        return Base64Codec.encode(data).replace('+', '(').replace('/', ')');
    }

    /**
     * True only when every bit of m is set. With flags 13, m = 5 gives 13 & 5 = 5, which is true,
     * while m = 2 gives 0, which is false; m = 0 is always true.
     */
    public static boolean isProductLicensed(int m) {
        return (productFlags & m) == m ? true : (productFlags & m) == m;
    }

    /**
     * XORs each char in place with keys cycling 9, 58, 125, 51, 31 by position modulo 5, then
     * interns the result.
     */
    private static String decryptChars(char chars[]) {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; i > j; j++) {
            int i1 = 31;
            switch (j % 5) {
                case 2: // '\002'
                    i1 = 125;
                    break;

                case 0: // '\0'
                    i1 = 9;
                    break;

                case 1: // '\001'
                    i1 = 58;
                    break;

                case 3: // '\003'
                    i1 = 51;
                    break;

                default:
                    i1 = 31;
                    break;
            }
            buffer[j] = (char) (buffer[j] ^ i1);
        }

        String s = new String(chars);
        s = s.intern();
        return s;
    }

    /**
     * A one-char input is XORed with 31 before decryptChars runs.
     */
    private static char[] toDecryptChars(String primaryString) {
        char buffer[] = primaryString.toCharArray();
        if (buffer.length == 1)
            buffer[0] = (char) (buffer[0] ^ 31);
        return buffer;
    }



    static {
        // Static blocks run in textual order, so watermarkHeader is already allocated here. Byte 0
        // holds the low six bits of the major version with 0x40 set, byte 1 holds the low six bits
        // of the minor version, and byte 2 holds the patch version.
        watermarkHeader[0] = (byte) (Document.getProductMajorVersion() & 0x3f | 0x40);
        watermarkHeader[1] = (byte) (Document.getProductMinorVersion() & 0x3f);
        watermarkHeader[2] = Document.getProductPatchVersion();

    }
}
