/*
 * Models a PDF output intent dictionary and serializes it through a DocumentWriter. The static
 * factories build preset intents from the `strings` table, which is filled once at class load.
 * Setters can change any field before writing. `writeTo` emits the dictionary entries in a fixed
 * order, with the subtype chosen by `version`, and ends with `writeDestOutputProfile`.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class OutputIntent {
    /**
     * Each entry is built at class load by passing a literal through toCharArray and then decode;
     * every factory passes entry 1 as the registry name.
     */
    private static String[] strings = {
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray("")),
            decode(toCharArray("")), decode(toCharArray(""))};
    /**
     * Raw ASCII bytes of the names and keys handed to writer.writeName.
     */
    static byte[] outputIntentType = {'O', 'u', 't', 'p', 'u', 't', 'I', 'n', 't', 'e', 'n', 't'};
    static byte[] gtsPdfXSubtype = {'G', 'T', 'S', '_', 'P', 'D', 'F', 'X'};
    static byte[] outputConditionKey = {'O', 'u', 't', 'p', 'u', 't', 'C', 'o', 'n', 'd', 'i', 't', 'i', 'o', 'n'};
    static byte[] outputConditionIdentifierKey = {'O', 'u', 't', 'p', 'u', 't', 'C', 'o', 'n', 'd', 'i', 't', 'i', 'o', 'n', 'I', 'd', 'e', 'n', 't', 'i', 'f', 'i', 'e', 'r'};
    static byte[] registryNameKey = {'R', 'e', 'g', 'i', 's', 't', 'r', 'y', 'N', 'a', 'm', 'e'};
    static byte[] infoKey = {'I', 'n', 'f', 'o'};
    static byte[] destOutputProfileKey = {'D', 'e', 's', 't', 'O', 'u', 't', 'p', 'u', 't', 'P', 'r', 'o', 'f', 'i', 'l', 'e'};
    static byte[] gtsPdfASubtype = {'G', 'T', 'S', '_', 'P', 'D', 'F', 'A', '1'};
    private IccProfile destOutputProfile = null;
    /**
     * Defaults to PDF_X, so writeTo emits the /GTS_PDFX subtype unless setVersion(PDF_A) is
     * called.
     */
    private OutputIntentVersion version = OutputIntentVersion.PDF_X;
    private String outputCondition, outputConditionIdentifier, registryName, info;

    /**
     * Package-private; leaves every field null and keeps version at PDF_X.
     */
    OutputIntent() {
        outputCondition = null;
        outputConditionIdentifier = null;
        registryName = null;
        info = null;
        destOutputProfile = null;
    }

    /**
     * Info becomes the empty string, which writeTo treats like null and skips; no destination
     * profile is set.
     */
    public OutputIntent(String string, String string2, String string3) {
        this(string, string2, string3, "", null);
    }

    /**
     * With no profile, writeDestOutputProfile writes nothing until setDestOutputProfile is called.
     */
    public OutputIntent(String outputCondition,
                        String outputConditionIdentifier, String registryName,
                        String info) {
        this(outputCondition, outputConditionIdentifier, registryName, info, null);
    }

    /**
     * Stores the arguments as given without checks; null or empty strings are accepted here and
     * only filtered when writing.
     */
    public OutputIntent(String outputCondition,
                        String outputConditionIdentifier, String registryName,
                        String info, IccProfile destOutputProfile) {
        this.outputCondition = outputCondition;
        this.outputConditionIdentifier = outputConditionIdentifier;
        this.registryName = registryName;
        this.info = info;
        this.destOutputProfile = destOutputProfile;
    }

    /**
     * Each factory call returns a new instance, so changing one preset's fields does not affect
     * later calls. Arguments are in constructor order: condition, identifier, registry, info.
     */
    public static OutputIntent getIfraNewsPrint22() {
        return new OutputIntent(strings[12], strings[11],
                strings[1], strings[10]);
    }

    public static OutputIntent getIfraNewsPrint28() {
        return new OutputIntent(strings[3], strings[2],
                strings[1], strings[0]);
    }

    public static OutputIntent getIsoCoated() {
        return new OutputIntent(strings[15], strings[13],
                strings[1], strings[14]);
    }

    public static OutputIntent getIsoUncoated() {
        return new OutputIntent(strings[19], strings[20],
                strings[1], strings[21]);
    }

    public static OutputIntent getIsoUncoatedYellowish() {
        return new OutputIntent(strings[7], strings[9],
                strings[1], strings[8]);
    }

    public static OutputIntent getIsoWebCoated() {
        return new OutputIntent(strings[6], strings[4],
                strings[1], strings[5]);
    }

    public static OutputIntent getUSWebCoatedSwop() {
        return new OutputIntent(strings[17], strings[16],
                strings[1], strings[18]);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decode(char[] ss) {
        // Rewrites the array in place and interns the result. Index 7 uses 7 % 5 = 2, so key 97,
        // and index 5 wraps back to key 73.
        int len = ss.length;
        for (int i = 0; len > i; i++) {
            char c = ss[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 60;
                    break;
            }
            ss[i] = (char) (key ^ c);
        }
        return new String(ss).intern();
    }

    /**
     * A one-character input is XORed with 60 before decode applies 73 at index 0, so its net key
     * is 73 ^ 60 = 117. Empty input yields an empty array.
     */
    private static char[] toCharArray(String s) {
        char[] ss = s.toCharArray();
        if (ss.length == 1) {
            ss[0] = (char) (ss[0] ^ 60);
        }
        return ss;
    }

    /**
     * Emits /Type /OutputIntent, then /S and the subtype, then the optional text entries, the
     * identifier and the profile reference.
     */
    void writeTo(DocumentWriter writer) {
        writer.writeDictionaryOpen();
        writer.writeName(Resource.text_Type);
        writer.writeName(outputIntentType);
        // writes the name /S
        writer.writeName((byte) 83);
        // A PDF_A intent gets the /GTS_PDFA1 subtype; when Enums.controlFlag is nonzero, /GTS_PDFX
        // is written right after it.
        if (version == OutputIntentVersion.PDF_A) {
            writer.writeName(gtsPdfASubtype);
            if (Enums.controlFlag != 0) {
                writer.writeName(gtsPdfXSubtype);
            }
        } else {
            writer.writeName(gtsPdfXSubtype);
        }
        // Info, OutputCondition and RegistryName are each written only when non-null and
        // non-empty.
        if (info != null && info.length() > 0) {
            writer.writeName(infoKey);
            writer.writeText(info);
        }
        if (outputCondition != null && outputCondition.length() > 0) {
            writer.writeName(outputConditionKey);
            writer.writeText(outputCondition);
        }
        // The identifier entry is written unconditionally, even when the field is null or empty.
        writer.writeName(outputConditionIdentifierKey);
        writer.writeText(outputConditionIdentifier);
        if (registryName != null && registryName.length() > 0) {
            writer.writeName(registryNameKey);
            writer.writeText(registryName);
        }
        writeDestOutputProfile(writer);
        writer.writeDictionaryClose();
    }

    /**
     * Writes the /DestOutputProfile key followed by a reference to the profile object, or nothing
     * when no profile is set.
     */
    void writeDestOutputProfile(DocumentWriter writer) {
        if (destOutputProfile != null) {
            writer.writeName(destOutputProfileKey);
            writer.writeReference(destOutputProfile);
        }
    }

    public String getInfo() {
        return info;
    }

    public String getOutputCondition() {
        return outputCondition;
    }

    public String getOutputConditionIdentifier() {
        return outputConditionIdentifier;
    }

    public String getRegistryName() {
        return registryName;
    }

    public OutputIntentVersion getVersion() {
        return version;
    }

    public void setDestOutputProfile(IccProfile iccProfile) {
        destOutputProfile = iccProfile;
    }

    public void setInfo(String string) {
        info = string;
    }

    public void setOutputCondition(String string) {
        outputCondition = string;
    }

    public void setOutputConditionIdentifier(String string) {
        outputConditionIdentifier = string;
    }

    public void setRegistryName(String string) {
        registryName = string;
    }

    /**
     * OutputIntentList.add reads the version only at add time, so changing it after adding does
     * not update that list's PDF/A flag.
     */
    public void setVersion(OutputIntentVersion version1) {
        version = version1;
    }
}
