/*
 * Gives each colour space a page uses a short name of the form /CS followed by a number, and
 * writes the page's /ColorSpace resource dictionary. add writes the name into the content stream
 * as it registers the resource. drawDictionary later lists every registered name with a reference
 * to its resource.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The colour spaces a page uses by name (/CS0, /CS1, ...).
 */
public class PageColorSpaceList {
    private static final byte[] namePrefix = {'/', 'C', 'S'};
    private static final byte[] key = {'C', 'o', 'l', 'o', 'r', 'S', 'p', 'a', 'c', 'e'};

    private ArrayList resources = null;
    private Hashtable resourceIndex = null;
    private int startingNameNumber = 0;

    PageColorSpaceList() {}

    void drawDictionary(DocumentWriter output) {
        if (resources != null) {
            output.writeName(key);
            output.writeDictionaryOpen();
            drawEntries(output);
            output.writeDictionaryClose();
        }
    }

    /** Writes the colour space's name into the page content, registering it on first use. */
    public void add(Resource resource, OperatorWriter output) {
        if (resources == null) {
            resources = new ArrayList();
            resourceIndex = new Hashtable();
        }
        output.write(namePrefix);
        // Keyed by the resource's uid, so adding the same colour space twice reuses its existing
        // name.
        Long index = new Long(resource.getUid());
        Integer i = (Integer) resourceIndex.get(index);
        if (i == null) {
            resources.add(resource);
            // Numbers start at startingNameNumber. With a start of 2, the first new resource
            // becomes /CS2 and the next /CS3.
            i = new Integer(resources.size() - 1 + startingNameNumber);
            resourceIndex.put(index, i);
        }
        output.write(i.intValue());
    }

    public void drawEntries(DocumentWriter output) {
        // When called directly, this needs at least one earlier add, because that is where the
        // list is created.
        for (int i = 0; i < resources.size(); i++) {
            output.writeName(("CS" + (i + startingNameNumber)).getBytes());
            output.writeReference((Resource) resources.get(i));
        }
    }

    /**
     * Set this before the first add. Names already written include the old offset, while
     * drawEntries applies the current one.
     */
    public void setStartingNameNumber(int value) {
        this.startingNameNumber = value;
    }

    public int size() {
        return resources == null ? 0 : resources.size();
    }
}
