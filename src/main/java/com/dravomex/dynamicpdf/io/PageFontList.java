/*
 * Gives each distinct resource added to a page a number counted from startingNameNumber, and every
 * add writes the /F prefix and that number into page content. Resources are stored once per uid,
 * in insertion order. drawDictionary later writes a Font dictionary whose names recount from the
 * same base, so each name matches the number written earlier. The list and index stay null until
 * the first add.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.ResourceType;
import com.dravomex.dynamicpdf.text.OpenTypeFont;
import com.dravomex.dynamicpdf.text.TrueTypeFont;
import com.dravomex.dynamicpdf.text.Type1Font;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <p>Generic constructors for construction of instances of this
 * class are not accepted, for this reason this class
 * cannot be instantiated stand alone</p>
 */
public class PageFontList {
    /**
     * Prepended to the text of a NullPointerException caught in add when it is rethrown as a
     * GeneratorException.
     */
    static private String errorPrefix = decode(toChars(""));

    static private byte[] namePrefix = {'/', 'F'};
    static private byte[] emptyName = {'F', 'o', 'n', 't'};

    private ArrayList     resources  = null;
    private Hashtable     resourceIndex = null;
    private int           startingNameNumber = 0;

    PageFontList() {}

    void drawDictionary(DocumentWriter output) {
        if (resources!=null) {
            output.writeName(emptyName);
            output.writeDictionaryOpen();
            drawEntries(output);
            output.writeDictionaryClose();
        }
    }

    public void add(Resource resource, PageWriter output) {
        if (resources == null) {
            resources = new ArrayList();
            resourceIndex = new Hashtable();
        }

        // Runs before the duplicate check, so every add of a TrueTypeFont, Type1Font or
        // OpenTypeFont, repeated or not, calls requireLicense(1).
        if (resource instanceof TrueTypeFont||resource instanceof Type1Font||resource instanceof OpenTypeFont)
            output.requireLicense(1);

        output.write(namePrefix);
        Long index = new Long(resource.getUid());
        try {
            // A repeated uid writes the number stored on its first add; with
            // DocumentWriter.controlFlag at zero nothing more happens.
            if (resourceIndex.containsKey(index)) {
                output.write(((Integer)resourceIndex.get(index)).intValue());
                if (DocumentWriter.controlFlag==0) return;
            }
            resources.add(resource);

            // Position plus base: the second font with base 3 gets 4, the same number drawEntries
            // reaches for it.
            int i       = (resources.size()-1)+startingNameNumber;
            resourceIndex.put(index, new Integer(i));
            output.write(i);
            return;
        }
        catch (NullPointerException npe) { throw new GeneratorException(errorPrefix+npe); }
    }

    public void drawEntries(DocumentWriter output) {
        Resource resource;
        int nextName = startingNameNumber;

        for (int i=0;i<resources.size();++i) {
            resource = (Resource)resources.get(i);
            output.writeName((byte) 70, nextName++);
            // The 70 above is 'F', as in namePrefix; the reference is drawn through
            // Font.drawReference only when the resource type value equals ResourceType.VAR_FONT.
            if (resource.getResourceType().getValue()==ResourceType.VAR_FONT)
                ((Font)resource).drawReference(output);
        }
    }

    public int getCount() {
        return (resources == null) ? 0: resources.size();
    }

    public void setStartingNameNumber(int value) {
        this.startingNameNumber = value;
    }

    public int size() {
        return (resources == null) ? 0 : resources.size();
    }

    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch(i % 5) {
                case 0  : key = 64; break;
                case 1  : key = 44; break;
                case 2  : key = 34; break;
                case 3  : key = 38; break;
                default : key = 58;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // strings shorter than two characters have their first character masked
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }
}
