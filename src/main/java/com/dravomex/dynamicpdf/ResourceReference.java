/*
 * Reference written as a dictionary that points at a resource and may also link a page. writeTo
 * registers the resource with the writer's resources and writes a reference to it. It adds a page
 * reference only when the stored level differs from the level passed in. The level lives in this
 * class's own objectNumber field, separate from the base object number, and starts at -1.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class ResourceReference extends IndirectObjectRef
{
    public ResourceReference(int i, int j)
    {
        super(i, j);
        resource = null;
        objectNumber = -1;
        dictionary = null;
        reference = null;
        flagged = false;
    }

    /**
     * Keeps resource1 and stores k as the level that getLevel returns.
     */
    public ResourceReference(int i, int j, Resource resource1, int k)
    {
        super(i, j);
        resource = null;
        objectNumber = -1;
        dictionary = null;
        reference = null;
        flagged = false;

        resource = resource1;
        objectNumber = k;
    }

    /**
     * The base object number and generation are 0 here; the merger objects are only stored.
     */
    public ResourceReference(com.dravomex.dynamicpdf.merger.IndirectReference reference1, com.dravomex.dynamicpdf.merger.DictionaryObject dictionaryObject)
    {
        super(0, 0);
        resource = null;
        objectNumber = -1;
        dictionary = null;
        reference = null;
        flagged = false;


        dictionary = dictionaryObject;
        reference = reference1;
    }

    public void setResource(Resource resource1)
    {
        resource = resource1;
    }

    @Override
    public void writeTo(DocumentWriter documentwriter, int i)
    {
        documentwriter.writeDictionaryOpen();
        documentwriter.writeName(typeName);
        documentwriter.writeName(subtypeName);
        documentwriter.writeName(resourceName);
        // The resource is added to the writer's resource list, and whatever add returns is written
        // as a shallow reference.
        documentwriter.writeReferenceShallow(documentwriter.getResources().add(resource));
        // With a stored level of 2 and i of 0, this adds pageKey and page object 3; equal levels
        // leave the page out.
        if (objectNumber != i) {
            documentwriter.writeName(pageKey);
            documentwriter.writeReferenceShallow(documentwriter.getPageObject(objectNumber + 1));
        }
        documentwriter.writeDictionaryClose();
    }

    @Override
    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    @Override
    public void setLevel(int i)
    {
        objectNumber = i;
    }

    @Override
    public boolean hasResource()
    {
        return true;
    }

    @Override
    public int getLevel()
    {
        return objectNumber;
    }

    public boolean isValidIndex(int i)
    {
        return false;
    }

    @Override
    public boolean isFlagged()
    {
        return flagged;
    }

    public Resource getResource()
    {
        return resource;
    }

    private static byte typeName[] = {'T', 'y', 'p', 'e'};
    private static byte subtypeName[] = {'O', 'B', 'J', 'R'};
    private static byte resourceName[] = {'O', 'b', 'j'};
    private static byte pageKey[] = {80, 103};
    private Resource resource;
    /**
     * Holds the level, not an object number; setLevel, getLevel and writeTo use it.
     */
    private int objectNumber;
    private com.dravomex.dynamicpdf.merger.DictionaryObject dictionary;
    private com.dravomex.dynamicpdf.merger.IndirectReference reference;
    private boolean flagged;

}
