package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The resources of a document in the order they are written, with the object number of each.
 */
public class DocumentResourceList {
    /**
     * resourceList and objectNumbers are parallel lists: entry i of one belongs to entry i of the
     * other.
     */
    private final ArrayList resourceList = new ArrayList();
    private final ArrayList objectNumbers = new ArrayList();
    private final HashMap resourceMap = new HashMap();
    private int currentObjectNumber;

    /**
     * @param firstObjectNumber the object number that the first resource gets
     */
    public DocumentResourceList(int firstObjectNumber) {
        currentObjectNumber = firstObjectNumber;
    }

    /**
     * Registers the resource once and returns its object number.
     */
    public int add(Resource resource) {
        // Resources are matched by uid, so two resources with the same uid share one object number
        // and are queued and drawn once.
        Long uid = new Long(resource.getUid());
        Integer number = (Integer) resourceMap.get(uid);
        if (number != null) {
            return number.intValue();
        }
        int n = addUnique(resource);
        resourceMap.put(uid, new Integer(n));
        return n;
    }

    /**
     * Registers the resource as a new object and returns its object number.
     */
    public int addUnique(Resource resource) {
        int n = currentObjectNumber;
        resourceList.add(resource);
        objectNumbers.add(new Integer(n));
        // Each resource reserves as many numbers as it needs objects, at least one. For example, a
        // resource that starts at 10 and needs 3 objects makes the next one start at 13.
        currentObjectNumber += Math.max(resource.getRequiredPdfObjects(), 1);
        return n;
    }

    /** The object number that the next resource gets. */
    public int getCurrentObjectNumber() {
        return currentObjectNumber;
    }

    public int getOffset() {
        return currentObjectNumber;
    }

    /** The object number of the resource at the given index. */
    public int getObjectNumber(int index) {
        return ((Integer) objectNumbers.get(index)).intValue();
    }

    public ArrayList getResourceList() {
        return resourceList;
    }

    public HashMap getResourceMap() {
        return resourceMap;
    }
}
