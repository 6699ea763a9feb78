/*
 * Assigns each distinct resource a name number counted from startingNameNumber and keeps the
 * resources in insertion order for the page's XObject dictionary. register only returns the
 * number, while add writes /X and the number to an OperatorWriter. Both share one list and index,
 * so a uid registered first and added later gets the same number. draw writes the dictionary,
 * pairing each number with a reference, and writes nothing if neither method has been called.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.Resource;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Collects the XObject resources of a page and assigns each a numbered name.
 */
public class PageXObjectList {
    static private String errorPrefix = decode(toChars(""));
    static private byte[] namePrefix = {'/', 'X'};
    static private byte[] emptyName = {'X', 'O', 'b', 'j', 'e', 'c', 't'};

    private ArrayList     resources  = null;
    private Hashtable     resourceIndex = null;
    private int           startingNameNumber = 0;

    /**
     * Returns the stored number for a known uid when DocumentWriter.controlFlag is zero. Otherwise
     * it appends the resource and returns its position plus the base, so the first resource with
     * base 0 gets 0.
     */
    int register(Resource resource) {
        if (resources == null) {
            resources = new ArrayList();
            resourceIndex = new Hashtable();
        }

        Long index = new Long(resource.getUid());

        try {
            if (resourceIndex.containsKey(index)) {
                int i = ((Integer)resourceIndex.get(index)).intValue();
                if (DocumentWriter.controlFlag==0) return i;
            }
            resources.add(resource);
            int i       = (resources.size()-1)+startingNameNumber;

            resourceIndex.put(index, new Integer(i));
            return i;
        }
        catch (NullPointerException npe) { throw new GeneratorException(errorPrefix+npe); }
    }

    /**
     * Works like register but writes the prefix and number to output instead of returning the
     * number; the prefix goes out even for a repeated uid.
     */
    public void add(Resource resource, OperatorWriter output) {
        if (resources == null) {
            resources = new ArrayList();
            resourceIndex = new Hashtable();
        }

        output.write(namePrefix);
        Long index = new Long(resource.getUid());

        try {
            if (resourceIndex.containsKey(index)) {
                output.write(((Integer)resourceIndex.get(index)).intValue());
                if (DocumentWriter.controlFlag==0) return;
            }
            resources.add(resource);
            int i = (resources.size()-1)+startingNameNumber;
            resourceIndex.put(index, new Integer(i));
            output.write(i);
            return;
        }
        catch (NullPointerException npe) { throw new GeneratorException(errorPrefix+npe); }
    }

    public void draw(DocumentWriter output) {
        if (resources!=null) {
            output.writeName(emptyName);
            output.writeDictionaryOpen();
            drawEntries(output);
            output.writeDictionaryClose();
        }
    }

    /**
     * 88 is 'X', as in namePrefix; entry k is named startingNameNumber plus k, matching the
     * numbers register and add handed out if the base was not changed in between.
     */
    public void drawEntries(DocumentWriter output) {
        Resource resource;
        int nextName = startingNameNumber;

        for (int i=0;i<resources.size();++i) {
            resource = (Resource)resources.get(i);
            output.writeName((byte) 88, nextName++);
            output.writeReference(resource);
        }
    }

    public int getCount() { return (resources == null) ? 0: resources.size(); }

    /**
     * Set this before any register or add, since numbers already issued keep the old base.
     */
    public void setStartingNameNumber(int value) {
        this.startingNameNumber = value;
    }

    public int size() { return (resources == null) ? 0 : resources.size(); }

    private static String decode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch(i % 5) {
                case 0  : key = 111; break;
                case 1  : key = 42; break;
                case 2  : key = 31; break;
                case 3  : key = 110; break;
                default : key = 84;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // strings shorter than two characters have their first character masked
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }
}
