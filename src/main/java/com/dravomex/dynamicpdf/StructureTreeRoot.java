/*
 * Collects a document's logical structure and writes it as a PDF structure tree root, with its
 * role map, class map, ID tree and kid list, and can merge structure trees imported from source
 * PDFs. Elements enter through addElement and addChildElement, which register every element and
 * its ancestors in elementMap and put top-level ones into kidList. buildStructureTree does the
 * same for an imported tree and also reads that tree's parent tree into mcidPages, which
 * findPagesForMcid searches. draw writes the root object, then the ID tree, then the imported
 * wrapper and range objects, then the attribute class objects, and the root refers to these by
 * object numbers counted up from its own number. getRequiredPdfObjects derives its count from the
 * same fields that draw reads.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.merger.ArrayObject;
import com.dravomex.dynamicpdf.merger.DictionaryElement;
import com.dravomex.dynamicpdf.merger.DictionaryEntry;
import com.dravomex.dynamicpdf.merger.DictionaryObject;
import com.dravomex.dynamicpdf.merger.ElementTreeBuilder;
import com.dravomex.dynamicpdf.merger.IndirectReference;
import com.dravomex.dynamicpdf.merger.NumberToken;
import com.dravomex.dynamicpdf.merger.NameObject;
import com.dravomex.dynamicpdf.merger.NullToken;
import com.dravomex.dynamicpdf.merger.PdfObject;
import com.dravomex.dynamicpdf.merger.PdfPage;
import com.dravomex.dynamicpdf.merger.ResourceSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class StructureTreeRoot extends Resource {

    /**
     * Two message parts used by registerAttributeClasses, which builds its error text as
     * messages[1], then the clashing class name, then messages[0].
     */
    private static String[] messages = {decode(toChars("")),
            decode(toChars(""))};
    /**
     * Written as the value of the Type entry of the root dictionary.
     */
    private static byte[] rootType = {'S', 't', 'r', 'u', 'c', 't', 'T', 'r', 'e', 'e', 'R', 'o', 'o', 't'};
    /**
     * Key of the dictionary that writeRoleMap builds from tagTypes.
     */
    private static byte[] roleMapKey = {'R', 'o', 'l', 'e', 'M', 'a', 'p'};
    /**
     * Key of the class map dictionary, which is written when attributeClasses or namedEntries
     * exist.
     */
    private static byte[] classMapKey = {'C', 'l', 'a', 's', 's', 'M', 'a', 'p'};
    private static byte[] unusedName = {};
    /**
     * Key that precedes the reference to the NumberTreeResource built in drawStructureTreeRoot.
     */
    private static byte[] parentTreeKey = {'P', 'a', 'r', 'e', 'n', 't', 'T', 'r', 'e', 'e'};
    /**
     * Key written only when at least one element carries an identifier, followed by a reference to
     * the ID tree object.
     */
    private static byte[] idTreeKey = {'I', 'D', 'T', 'r', 'e', 'e'};
    /**
     * Key written before the kids of the root, of the imported wrapper object and of each imported
     * range object.
     */
    private static byte kidsKey = 75;
    /**
     * Key of the root entry whose value is the document's signature count.
     */
    private static byte[] nextKeyName = {'P', 'a', 'r', 'e', 'n', 't', 'T', 'r', 'e', 'e', 'N', 'e', 'x', 't', 'K', 'e', 'y'};
    /**
     * Key of the one array in the ID tree object, which holds identifier and reference pairs.
     */
    private static byte[] namesKey = {'N', 'a', 'm', 'e', 's'};
    private static byte[] unusedKey = {};
    /**
     * sKey and parentKey start the entries that each imported wrapper and range object carries:
     * its part name and a reference to the object above it.
     */
    private static byte sKey = 83;
    private static byte[] rootPartName = {};
    private static byte[] pagePartName = {};
    private static byte parentKey = 80;
    private Object owner;
    private Object context;
    /**
     * Maps a tag name to its tag type and is written as the role map; it is filled by
     * registerTagTypes from imported role maps and by ensureUniqueTagName for inline tag types.
     */
    private Hashtable tagTypes;
    /**
     * Maps an attribute class name to its AttributeClass instance; a name may be bound to only one
     * instance.
     */
    private Hashtable attributeClasses;
    /**
     * Per-page entries addressed by page index, used both for element slots and for page object
     * numbers.
     */
    private PageEntryList pageList = new PageEntryList(10);
    /**
     * Holds references to the top-level elements, in the order they are added until
     * drawStructureTreeRoot sorts them; imported ranges are stored as positions in this list.
     */
    private ElementList kidList = new ElementList(10);
    /**
     * Keys are all registered elements, the Hashtable acting as a set; values stay 0 until
     * drawStructureTreeRoot stores each element's object number, which writeIdTree reads.
     */
    private Hashtable elementMap = new Hashtable<>();
    /**
     * -1 until drawStructureTreeRoot takes the number of the root object.
     */
    private int objectNumber = -1;
    /**
     * Set when an imported element is flagged, or when containsMatchingType matches while
     * collecting is on; isAccessibilityMarked and isPending both return it.
     */
    private boolean pending = false;
    private boolean dirty = false;
    /**
     * Builder of the most recent import that had kids, searched first by findElement; it stays
     * null until such an import.
     */
    private ElementTreeBuilder treeBuilder = null;
    /**
     * PageMcids entries read from imported parent trees, one per page index, created on the first
     * number tree read.
     */
    private ArrayList mcidPages = null;
    private int namedEntryCount = 0;
    private boolean imported = false;
    /**
     * Elements that have an identifier; once the list exists, getRequiredPdfObjects counts one ID
     * tree object.
     */
    private ArrayList identifiedElements = null;
    /**
     * Class map entries copied from imported roots, keyed by name; the first source to supply a
     * name keeps it.
     */
    private Hashtable namedEntries = null;
    /**
     * When true, registerNamedEntries tests each imported class map value with
     * containsMatchingType.
     */
    private boolean collecting = false;
    /**
     * Shared counter for making unique tag names; it is only ever incremented, so no suffix value
     * is reused.
     */
    private int nameSuffix = 1;
    /**
     * Import index mapped to the position in kidList of the last kid belonging to that import.
     */
    private Hashtable importedRanges = new Hashtable<>();
    /**
     * Next key for importedRanges; it is advanced only by imports that had kids.
     */
    private int importCount = 0;
    /**
     * Object number of the imported wrapper element, -1 until drawStructureTreeRoot computes it.
     */
    private int parentTreeRef = -1;

    public StructureTreeRoot() {
        super(Resource.newUid());
    }

    /**
     * Stores a new PageEntry of the given length at index; setElementAt and getElementAt then
     * address slots inside that entry's element list.
     */
    public void setPageAt(int index, int length) {
        this.pageList.putItem(new PageEntry(this, length), index);
    }

    public void setElementAt(int pageIndex, int index, StructureElement element) {
        this.pageList.getItem(pageIndex).getElements().setAt(index, element);
    }

    /**
     * Same as setPageAt, but the new entry also carries the enabled flag.
     */
    public void setPageEnabled(int index, int length, boolean enabled) {
        this.pageList.putItem(new PageEntry(this, length, enabled), index);
    }

    /**
     * Returns the first element, in builder order, of the latest import for which
     * referencesPage(page, targetPage) holds; failing that, any registered element that matches,
     * or null when none does.
     */
    public StructureElement findElement(PdfPage page, int targetPage) {
        // Branches here and below that test Enums.flowFlag take the plain path when it is zero,
        // and the comments describe that path.
        int flag = Enums.flowFlag;
        int index = 0;
        StructureElement element;
        search: {
            // treeBuilder must be set, which only happens once buildStructureTree has imported a
            // root that had kids.
            if (flag != 0 || index < this.treeBuilder.getElementCount()) {
                do {
                    if (this.treeBuilder.getElement(index).referencesPage(page, targetPage)) {
                        element = this.treeBuilder.getElement(index);
                        break search;
                    }
                    index++;
                } while (index < this.treeBuilder.getElementCount());
            }
            element = null;
        }
        if (element == null) {
            // Falls back to every registered element; Hashtable key order is not insertion order,
            // so when several elements match, which one is returned is not fixed.
            Enumeration keys = this.elementMap.keys();
            if (flag != 0 || keys.hasMoreElements()) {
                do {
                    StructureElement previous = element;
                    element = (StructureElement) keys.nextElement();
                    if (element.referencesPage(page, targetPage)) {
                        if (flag == 0) {
                            return element;
                        }
                    } else {
                        element = previous;
                    }
                } while (keys.hasMoreElements());
            }
        }
        return element;
    }

    /**
     * Same two-stage search as the two-argument findElement, with targetIndex also passed to
     * referencesPage.
     */
    public StructureElement findElement(PdfPage page, int targetPage,
            int targetIndex) {
        int flag = Enums.flowFlag;
        int index = 0;
        StructureElement element;
        search: {
            if (flag != 0 || index < this.treeBuilder.getElementCount()) {
                do {
                    if (this.treeBuilder.getElement(index).referencesPage(page, targetPage,
                            targetIndex)) {
                        element = this.treeBuilder.getElement(index);
                        break search;
                    }
                    index++;
                } while (index < this.treeBuilder.getElementCount());
            }
            element = null;
        }
        if (element == null) {
            Enumeration keys = this.elementMap.keys();
            if (flag != 0 || keys.hasMoreElements()) {
                do {
                    StructureElement previous = element;
                    element = (StructureElement) keys.nextElement();
                    if (element.referencesPage(page, targetPage, targetIndex)) {
                        if (flag == 0) {
                            return element;
                        }
                    } else {
                        element = previous;
                    }
                } while (keys.hasMoreElements());
            }
        }
        return element;
    }

    /** Registers the page whose /StructParents index is pageIndex and its page object number. */
    public void registerPage(int pageIndex, int pageObjectNumber) {
        // The entry is created with length 0 and serves only to carry the object number that
        // getPageObjectNumber reads back.
        PageEntry entry = new PageEntry(this, 0);
        entry.setObjectNumber(pageObjectNumber);
        this.pageList.putItem(entry, pageIndex);
    }

    public int getPageObjectNumber(int pageIndex) {
        return this.pageList.getItem(pageIndex).getObjectNumber();
    }

    /** Whether imported structure holds entries that mark the document as suspect. */
    public boolean isAccessibilityMarked() {
        return this.pending;
    }

    public int getPageLength(int index) {
        return this.pageList.getItem(index).getLength();
    }

    public StructureElement getElementAt(int pageIndex, int index) {
        return this.pageList.getItem(pageIndex).getElements().getAt(index);
    }

    /**
     * Imports a source document's structure tree root into this one: selected root entries are
     * consumed and hidden, the kid elements are built by a new ElementTreeBuilder and registered,
     * unresolved elements are dropped again, and the span of kidList positions they occupy is
     * recorded as a new import range. targetPage and targetIndex are passed through to the
     * builder.
     */
    public void buildStructureTree(Document document, DictionaryObject structTreeRoot,
            ResourceSource source, int targetPage, int targetIndex) {
        int index = 0;
        int flag = Enums.flowFlag;
        // Set before the entries are read, so getRequiredPdfObjects and drawStructureTreeRoot
        // switch to the wrapper layout even when the source root has no kids.
        this.imported = true;
        PdfObject kids = null;
        for (DictionaryEntry entry = structTreeRoot.getFirstEntry(); entry != null;
                entry = entry.getNext()) {
            // Leaving a labelled block runs the code just after it: parentTree leads to
            // readNumberTree, roleMap to registerTagTypes, and classMap to registerNamedEntries,
            // and each of these then hides the entry and moves on to the next one.
            classMap: {
                roleMap: {
                    parentTree: {
                        // Dispatch on the key's number: 11 keeps the value as the kids, 617873419
                        // is read as a number tree, 314491197 is read as a role map, 62047363 as
                        // class map entries, and 152128640 is only hidden; any other key is left
                        // visible.
                        switch (entry.getKey().getNumber()) {
                            case 11:
                                kids = entry.getValue();
                                entry.setVisible(false);
                                if (flag != 0) {
                                    break;
                                }
                                continue;
                            case 62047363:
                                break classMap;
                            case 152128640:
                                break;
                            case 314491197:
                                break roleMap;
                            case 617873419:
                                break parentTree;
                            default:
                                continue;
                        }
                        entry.setVisible(false);
                        if (flag == 0) {
                            continue;
                        }
                    }
                    readNumberTree(entry.getValue(), source);
                    entry.setVisible(false);
                    if (flag == 0) {
                        continue;
                    }
                }
                registerTagTypes((DictionaryObject) entry.getValue().resolve(source));
                entry.setVisible(false);
                if (flag == 0) {
                    continue;
                }
            }
            registerNamedEntries((DictionaryObject) entry.getValue().resolve(source), source);
            entry.setVisible(false);
        }
        if (kids != null) {
            this.kidList.getSize();
            // A fresh builder per import; setLevel receives the number of earlier imports that had
            // kids, so the first such import is level 0.
            this.treeBuilder = new ElementTreeBuilder();
            this.treeBuilder.setLevel(this.importedRanges.size());
            this.treeBuilder.buildTree(kids, source, this, targetPage, targetIndex);
            added: {
                int position;
                if (flag != 0) {
                    position = 0;
                } else {
                    position = 0;
                    if (position >= this.treeBuilder.getElementCount()) {
                        break added;
                    }
                }
                // addElement puts each top-level element into kidList and, for a child, walks up
                // so that its ancestors are registered too.
                do {
                    if (this.treeBuilder.getElement(position) != null) {
                        addElement(this.treeBuilder.getElement(position));
                    }
                    position++;
                } while (position < this.treeBuilder.getElementCount());
            }
            resolved: {
                int position;
                if (flag != 0) {
                    position = 0;
                } else {
                    position = 0;
                    if (position >= this.treeBuilder.getElementCount()) {
                        break resolved;
                    }
                }
                // This runs only after all elements are added; detachElement removes a top-level
                // element only if it is also marked detached, and for a child it prunes parents
                // that are left without children.
                do {
                    if (this.treeBuilder.getElement(position) != null
                            && !this.treeBuilder.getElement(position).isResolved()) {
                        detachElement(this.treeBuilder.getElement(position));
                    }
                    position++;
                } while (position < this.treeBuilder.getElementCount());
            }
            // Stops at the first flagged element; once pending is true, whether set here or
            // earlier, the scan is skipped.
            if (flag != 0 || !this.pending && index < this.treeBuilder.getElementCount()) {
                do {
                    if (this.treeBuilder.getElement(index) != null
                            && ((DictionaryElement) this.treeBuilder.getElement(index)).isFlagged()) {
                        this.pending = true;
                        if (flag == 0) {
                            break;
                        }
                    }
                    index++;
                } while (!this.pending && index < this.treeBuilder.getElementCount());
            }
            // last kid index belonging to this import
            this.importedRanges.put(new Integer(this.importCount),
                    new Integer(this.kidList.getSize() - 1));
            // Range keys therefore run from 0 to importCount-1 with no gaps, which
            // writeImportedPages and removeElement rely on. Example: with 3 kids already present,
            // an import adding 2 kids records last index 4, while an import adding none records 2
            // again.
            this.importCount++;
        }
    }

    public void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    /**
     * Merges an imported role map into tagTypes, keeping existing names and adding a clashing name
     * under a new suffixed name.
     */
    private void registerTagTypes(DictionaryObject roleMap) {
        int flag = Enums.flowFlag;
        DictionaryEntry entry = roleMap.getFirstEntry();
        init: {
            // The table is created even for an empty role map, so writeRoleMap then writes an
            // empty role map dictionary.
            if (this.tagTypes == null) {
                this.tagTypes = new Hashtable<>();
                if (flag != 0) {
                    break init;
                }
            }
            if (entry == null) {
                return;
            }
        }
        do {
            // A name that is already present keeps its first mapping; types are compared by
            // identity, so a repeat that maps to the same type adds nothing.
            if (this.tagTypes.containsKey(entry.getKey().getName())) {
                String name = entry.getKey().getName();
                // The role map value must be a name object, or this cast fails.
                StandardTagType type = TagType.fromName(((NameObject) entry.getValue()).getName());
                if (this.tagTypes.get(name) != type) {
                    // the name is taken by another type, so store it under a free suffixed name
                    String uniqueName;
                    do {
                        // nameSuffix is pre-incremented, so the first suffix tried is 2, and the
                        // loop goes on until no existing key matches.
                        uniqueName = new StringBuffer().append(name).append("").append(++this.nameSuffix).toString();
                    } while (this.tagTypes.containsKey(uniqueName));
                    this.tagTypes.put(uniqueName, type);
                    if (flag != 0) {
                        this.tagTypes.put(entry.getKey().getName(), TagType.fromName(((NameObject) entry.getValue()).getName()));
                    }
                }
            } else {
                this.tagTypes.put(entry.getKey().getName(), TagType.fromName(((NameObject) entry.getValue()).getName()));
            }
            entry = entry.getNext();
        } while (entry != null);
    }

    /**
     * Copies imported class map entries into namedEntries and keeps a running count of their
     * values, and while collecting is on it also tests each value with containsMatchingType.
     */
    private void registerNamedEntries(DictionaryObject dictionary, ResourceSource source) {
        int flag = Enums.flowFlag;
        DictionaryEntry entry = dictionary.getFirstEntry();
        init: {
            // An empty dictionary still creates the table, which makes drawStructureTreeRoot write
            // a class map dictionary.
            if (this.namedEntries == null) {
                this.namedEntries = new Hashtable<>();
                if (flag != 0) {
                    break init;
                }
            }
            if (entry == null) {
                return;
            }
        }
        do {
            counted: {
                // Only the first value seen for a name is stored and counted.
                if (!this.namedEntries.containsKey(entry.getKey().getName())) {
                    this.namedEntries.put(entry.getKey().getName(), entry.getValue());
                    // An array value adds its item count and an indirect value adds one; other
                    // value types are stored but not counted.
                    if (entry.getValue() instanceof ArrayObject) {
                        int count = this.namedEntryCount;
                        this.namedEntryCount = ((ArrayObject) entry.getValue()).getItemCount() + count;
                        if (flag == 0) {
                            break counted;
                        }
                    }
                    if (entry.getValue() instanceof IndirectReference) {
                        this.namedEntryCount++;
                    }
                }
            }
            // Every entry, repeated names included, is tested until pending becomes true, after
            // which no further tests run.
            if (this.collecting && !this.pending) {
                this.pending = containsMatchingType(entry.getValue(), source);
            }
            entry = entry.getNext();
        } while (entry != null);
    }

    /**
     * Finds the first entry whose key number is 15 and reports whether its name value has number
     * 665046161; the scan stops at that entry either way, so later entries with that key are not
     * examined, and a null entry gives false.
     */
    private static boolean hasMatchingType(DictionaryEntry entry) {
        int checked = 0;
        boolean found;
        if (Enums.flowFlag != 0) {
            found = false;
        } else {
            found = false;
            if (found || entry == null) {
                return found;
            }
        }
        do {
            switch (entry.getKey().getNumber()) {
                case 15:
                    // The value is cast to NameObject, so any other value type under this key
                    // fails.
                    if (665046161 == ((NameObject) entry.getValue()).getNumber()) {
                        found = true;
                    }
                    checked = 1;
                    break;
                default:
                    break;
            }
            if (checked != 0) {
                break;
            }
            entry = entry.getNext();
        } while (!found && entry != null);
        return found;
    }

    /**
     * Recursively tests a value: a dictionary by its own entries through hasMatchingType, an array
     * by its items until the first match, and an indirect reference by its resolved object; any
     * other value gives false.
     */
    public static boolean containsMatchingType(PdfObject value, ResourceSource source) {
        int index = 0;
        int flag = Enums.flowFlag;
        boolean found;
        // Values nested inside a dictionary are not searched, only its own entries.
        if (value instanceof DictionaryObject) {
            found = hasMatchingType(((DictionaryObject) value).getFirstEntry());
            if (flag == 0) {
                return found;
            }
        } else {
            found = false;
        }
        if (value instanceof ArrayObject) {
            scan: {
                if (flag == 0) {
                    if (found) {
                        break scan;
                    }
                    if (index >= ((ArrayObject) value).getItemCount()) {
                        break scan;
                    }
                }
                do {
                    found = containsMatchingType(((ArrayObject) value).getItem(index), source);
                    index++;
                    if (found) {
                        break;
                    }
                } while (index < ((ArrayObject) value).getItemCount());
            }
        } else if (value instanceof IndirectReference) {
            // The reference is resolved against source before recursing, so arrays and
            // dictionaries reached through references are tested too.
            found = containsMatchingType(value.resolve(source), source);
        }
        return found;
    }

    /**
     * Registers an element: a top-level element goes into elementMap and kidList, and an element
     * with a parent goes through addChildElement.
     */
    public void addElement(StructureElement element) {
        // Creating the list here, before drawing, lets getRequiredPdfObjects count the ID tree
        // object; drawStructureTreeRoot fills the list later.
        if (element.getIdentifier() != null && this.identifiedElements == null) {
            this.identifiedElements = new ArrayList<>();
        }
        if (element.getParent() == null) {
            // A repeated top-level element is ignored, so each one enters kidList at most once.
            if (this.elementMap.containsKey(element)) {
                return;
            }
            this.elementMap.put(element, new Integer(0));
            // The reference records the element's order and its position in kidList;
            // drawStructureTreeRoot later sorts kidList through these references.
            this.kidList.add(new StructureElementReference(element.getOrder(),
                    this.kidList.getSize(), element));
            ensureUniqueTagName(element);
            registerAttributeClasses(element.getElementList());
            if (Enums.flowFlag == 0) {
                return;
            }
        }
        addChildElement(element);
    }

    /**
     * Requires element to have a parent. The element is registered and appended to its parent's
     * kids only once; repeated calls do nothing more.
     */
    public void addChildElement(StructureElement element) {
        StructureElement parent = element.getParent();
        if (!this.elementMap.containsKey(element)) {
            this.elementMap.put(element, new Integer(0));
            ensureUniqueTagName(element);
            registerAttributeClasses(element.getElementList());
            parent.getKids().add(
                    new StructureElementReference(element.getOrder(), parent.getKids().size(), element));
        }
        // Recursion upward: addElement on an unregistered parent either makes it top-level or
        // comes back here for the grandparent, so adding the deepest element registers its whole
        // ancestor chain.
        if (!this.elementMap.containsKey(parent)) {
            addElement(parent);
        }
    }

    /**
     * Returns the page index of every mcidPages entry whose lists contain mcid, one slot per
     * occurrence, so a page repeats when it holds the value more than once. The values compared
     * are object numbers stored by addMcids. The array starts at length 2 and doubles as needed;
     * it does not carry the count, and unfilled slots are 0. Example: pages 0 with [[12, 13]] and
     * 2 with [[12]] give [0, 2] for 12.
     */
    public int[] findPagesForMcid(int mcid) {
        int flag = Enums.flowFlag;
        int[] initial = new int[2];
        int[] result = null;
        if (this.mcidPages != null) {
            int entryIndex = 0;
            int count = 0;
            int[] buffer = null;
            int nextEntry = 0;
            int savedCount = 0;
            int checkEntry;
            if (flag != 0) {
                entryIndex = 0;
                count = 0;
                buffer = initial;
                checkEntry = 0;
            } else {
                savedCount = 0;
                result = initial;
                nextEntry = 0;
                checkEntry = 1;
            }
            // Each loop level uses a check variable in place of a loop condition: when it is set,
            // the bound is tested and the next index taken; otherwise the body runs.
            entries: while (true) {
                if (checkEntry == 0) {
                    PageMcids pageMcids = (PageMcids) this.mcidPages.get(entryIndex);
                    int pageIndex = pageMcids.getPageIndex();
                    ArrayList mcidLists = pageMcids.getMcidLists();
                    int[] bufferCopy = null;
                    int countCopy = 0;
                    int listIndex = 0;
                    int nextList = 0;
                    int checkList;
                    if (flag != 0) {
                        bufferCopy = buffer;
                        countCopy = count;
                        listIndex = 0;
                        checkList = 0;
                    } else {
                        nextList = 0;
                        checkList = 1;
                    }
                    while (true) {
                        if (checkList != 0) {
                            if (nextList >= mcidLists.size()) {
                                nextEntry = entryIndex + 1;
                                savedCount = count;
                                result = buffer;
                                checkEntry = 1;
                                continue entries;
                            }
                            bufferCopy = buffer;
                            countCopy = count;
                            listIndex = nextList;
                            checkList = 0;
                            continue;
                        }
                        int[] mcids = (int[]) mcidLists.get(listIndex);
                        int valueIndex;
                        int checkValue;
                        if (flag != 0) {
                            buffer = bufferCopy;
                            count = countCopy;
                            valueIndex = 0;
                            checkValue = 0;
                        } else {
                            buffer = bufferCopy;
                            count = countCopy;
                            valueIndex = 0;
                            checkValue = 1;
                        }
                        while (true) {
                            if (checkValue != 0) {
                                if (valueIndex >= mcids.length) {
                                    nextList = listIndex + 1;
                                    checkList = 1;
                                    break;
                                }
                                checkValue = 0;
                                continue;
                            }
                            if (mcids[valueIndex] == mcid) {
                                // Grows by doubling and copies the filled slots, so a third match
                                // in a length-2 buffer yields length 4.
                                if (count >= buffer.length) {
                                    int[] grown = new int[buffer.length * 2];
                                    System.arraycopy(buffer, 0, grown, 0, buffer.length);
                                    buffer = grown;
                                }
                                int nextCount = count + 1;
                                buffer[count] = pageIndex;
                                count = nextCount;
                            }
                            valueIndex++;
                            checkValue = 1;
                        }
                    }
                }
                // result holds the buffer as it stood after the last finished entry, which is the
                // one returned once all entries are done.
                if (nextEntry >= this.mcidPages.size()) {
                    return result;
                }
                buffer = result;
                count = savedCount;
                entryIndex = nextEntry;
                checkEntry = 0;
            }
        }
        // No parent tree has been read: a new all-zero array of length 2 is returned.
        result = initial;
        return result;
    }

    /**
     * Stays -1 unless drawStructureTreeRoot has written the root's kids as a reference to the
     * imported wrapper.
     */
    public int getParentTreeRef() {
        return this.parentTreeRef;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public PageEntryList getPageList() {
        return this.pageList;
    }

    /**
     * Class objects, plus one ID tree object if the list exists, plus one object of this type
     * itself, plus for imports one wrapper and one object per range. Example: 2 classes,
     * identified elements and 3 import ranges give 2 + 1 + 1 + 4 = 8.
     */
    @Override
    public int getRequiredPdfObjects() {
        return ((this.attributeClasses != null) ? this.attributeClasses.size() : 0)
                + ((this.identifiedElements != null) ? 1 : 0) + 1
                + (this.imported ? this.importedRanges.size() + 1 : 0);
    }

    public ElementList getKidList() {
        return this.kidList;
    }

    public void setKidList(ElementList kidList) {
        this.kidList = kidList;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public Object getContext() {
        return this.context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Object getOwner() {
        return this.owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return this.pending;
    }

    public Hashtable getTagTypes() {
        return this.tagTypes;
    }

    public void setTagTypes(Hashtable tagTypes) {
        this.tagTypes = tagTypes;
    }

    public Hashtable getElementMap() {
        return this.elementMap;
    }

    public boolean isCollecting() {
        return this.collecting;
    }

    public int getObjectNumber() {
        return this.objectNumber;
    }

    /**
     * Writes the root object and the objects it refers to by computed number: the ID tree, then
     * for imports the wrapper and range objects. Before writing, it removes elements pending
     * removal, sorts the kids, and gives every registered element an object number through the
     * writer's resources.
     */
    public void drawStructureTreeRoot(DocumentWriter writer) {
        int index = 0;
        int flag = Enums.flowFlag;
        if (this.imported) {
            // Detaches elements marked for removal before kidList and elementMap are used for
            // numbering and writing.
            flushPendingElements();
        }
        if (this.kidList.getSize() > 1) {
            IndirectObjectRef[] refs = this.kidList.getElements();
            // Arrays.sort uses the references' natural order, and sortByGeneration then orders
            // runs that share an object number by generation; it expects equal numbers to be
            // adjacent, which the sort provides.
            Arrays.sort(refs, 0, this.kidList.getSize());
            this.kidList.setElements(sortByGeneration(refs, this.kidList.getSize()));
        }
        writer.writeBeginObject();
        // Read right after writeBeginObject, so it is this root's number and the base of the
        // numbers computed below.
        this.objectNumber = writer.getObjectNumber();
        // Copies the keys first because the loop below replaces map values while it walks them.
        Object[] elements = this.elementMap.keySet().toArray();
        identified: {
            int position;
            if (flag != 0) {
                position = 0;
            } else {
                position = 0;
                if (position >= elements.length) {
                    break identified;
                }
            }
            do {
                StructureElement element = (StructureElement) elements[position];
                // Adds each identified element here, on top of the list that addElement may
                // already have created.
                if (element.getIdentifier() != null) {
                    if (this.identifiedElements == null) {
                        this.identifiedElements = new ArrayList<>();
                    }
                    this.identifiedElements.add(element);
                }
                position++;
            } while (position < elements.length);
        }
        numbered: {
            int position;
            if (flag != 0) {
                position = 0;
            } else {
                position = 0;
                if (position >= elements.length) {
                    break numbered;
                }
            }
            do {
                StructureElement element = (StructureElement) elements[position];
                // Each element is added to the writer's resources, and the returned number
                // replaces the 0 placeholder so writeIdTree can refer to it.
                this.elementMap.put(element, new Integer(writer.getResources().add(element)));
                position++;
            } while (position < elements.length);
        }
        if (this.identifiedElements != null) {
            // The ID tree lists names in this sorted order.
            Collections.sort(this.identifiedElements, new ElementIdentifierComparator());
        }
        writer.writeDictionaryOpen();
        writer.writeName(Resource.text_Type);
        writer.writeName(rootType);
        // Numbers after the root are counted from objectNumber. With root 10 and an ID tree, the
        // ID tree is 11 and the first class is 12, the next 13, and so on; without an ID tree the
        // classes start at 11.
        int reference = this.objectNumber;
        if (this.identifiedElements != null) {
            writer.writeName(idTreeKey);
            reference++;
            writer.writeReference(reference);
        }
        writer.writeName(parentTreeKey);
        NumberTreeResource parentTree = new NumberTreeResource(this);
        // The parent tree is referred to by whatever number the resources assign, not by the
        // counted numbers.
        writer.writeReferenceShallow(writer.getResources().add(parentTree));
        classes: {
            // Pairs the i-th key with the i-th counted number; drawAttributeClasses writes the
            // values of the same Hashtable in its own enumeration order.
            if (this.attributeClasses != null) {
                writer.writeName(classMapKey);
                writer.writeDictionaryOpen();
                Enumeration enumeration = this.attributeClasses.keys();
                reference++;
                written: {
                    int offset;
                    if (flag != 0) {
                        offset = 0;
                    } else {
                        offset = 0;
                        if (!enumeration.hasMoreElements()) {
                            break written;
                        }
                    }
                    do {
                        writer.writeName(enumeration.nextElement().toString());
                        writer.writeReferenceShallow(reference + offset);
                        offset++;
                    } while (enumeration.hasMoreElements());
                }
                // Imported class map entries are drawn inline into the same dictionary, after the
                // references to attribute classes.
                if (this.namedEntries != null) {
                    Enumeration names = this.namedEntries.keys();
                    if (flag != 0 || names.hasMoreElements()) {
                        do {
                            Object name = names.nextElement();
                            writer.writeName(name.toString());
                            ((PdfObject) this.namedEntries.get(name)).draw(writer);
                        } while (names.hasMoreElements());
                    }
                }
                writer.writeDictionaryClose();
                if (flag == 0) {
                    break classes;
                }
            }
            // Reached only without attribute classes, so a class map made of imported entries
            // alone still gets written.
            if (this.namedEntries != null) {
                writer.writeName(classMapKey);
                writer.writeDictionaryOpen();
                Enumeration names = this.namedEntries.keys();
                if (flag != 0 || names.hasMoreElements()) {
                    do {
                        Object name = names.nextElement();
                        writer.writeName(name.toString());
                        ((PdfObject) this.namedEntries.get(name)).draw(writer);
                    } while (names.hasMoreElements());
                }
                writer.writeDictionaryClose();
            }
        }
        writer.writeName(nextKeyName);
        // Written from the document's signature count, not from any count kept in this class.
        writer.writeNumber(writer.getDocument().getSignatureCount());
        kids: {
            if (!this.imported) {
                writer.writeName(kidsKey);
                // A single kid is written on its own, not wrapped in an array.
                if (this.kidList.getSize() == 1) {
                    this.kidList.getElement(0).writeTo(writer, -1);
                    if (flag == 0) {
                        break kids;
                    }
                }
                writer.writeArrayOpen();
                if (flag != 0 || index < this.kidList.getSize()) {
                    do {
                        this.kidList.getElement(index).writeTo(writer, -1);
                        index++;
                    } while (index < this.kidList.getSize());
                }
                writer.writeArrayClose();
                if (flag != 0) {
                    writer.writeName(kidsKey);
                    this.parentTreeRef = reference + 1;
                    writer.writeReference(this.parentTreeRef);
                }
            } else {
                writer.writeName(kidsKey);
                // reference is the ID tree number, the first class number when a class map was
                // written, or objectNumber otherwise; the wrapper is taken to be the next number
                // after it.
                this.parentTreeRef = reference + 1;
                writer.writeReference(this.parentTreeRef);
            }
        }
        writeRoleMap(writer);
        writer.writeDictionaryClose();
        writer.writeEndObject();
        // The ID tree is written before the imported objects, matching the order in which their
        // numbers were counted.
        if (this.identifiedElements != null) {
            writeIdTree(writer, this.identifiedElements);
        }
        if (this.imported) {
            writeImportedParentTree(writer);
        }
        if (Resource.flowCounter != 0) {
            Enums.flowFlag = flag + 1;
        }
    }

    /**
     * Writes every attribute class object, enumerating the same Hashtable whose keys numbered the
     * class map references.
     */
    private void drawAttributeClasses(DocumentWriter writer) {
        if (this.attributeClasses != null) {
            Enumeration enumeration = this.attributeClasses.elements();
            if (Enums.flowFlag != 0 || enumeration.hasMoreElements()) {
                do {
                    ((AttributeClass) enumeration.nextElement()).write(writer);
                } while (enumeration.hasMoreElements());
            }
        }
    }

    @Override
    public void draw(DocumentWriter writer) {
        drawStructureTreeRoot(writer);
        drawAttributeClasses(writer);
    }

    /**
     * Writes one name tree object whose array alternates each element's text and a reference to
     * its object number. The numbers come from elementMap, so drawStructureTreeRoot must have
     * numbered the elements first.
     */
    private void writeIdTree(DocumentWriter writer, ArrayList elements) {
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(namesKey);
        writer.writeArrayOpen();
        int index = 0;
        if (Enums.flowFlag != 0 || index < elements.size()) {
            do {
                writer.writeText(elements.get(index).toString());
                writer.writeReferenceShallow(((Integer) this.elementMap.get(elements.get(index))).intValue());
                index++;
            } while (index < elements.size());
        }
        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }

    /**
     * Writes the wrapper element for imported structure, parented to the root, whose kids refer to
     * one object per import range, numbered consecutively after the wrapper; writeImportedPages
     * writes those objects right after it. Example: with the wrapper at 20 and two ranges the kids
     * are [21 22]; with one range the kids value is 21 on its own.
     */
    private void writeImportedParentTree(DocumentWriter writer) {
        int flag = Enums.flowFlag;
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(sKey);
        writer.writeName(rootPartName);
        writer.writeName(parentKey);
        writer.writeReference(this.objectNumber);
        writer.writeName(kidsKey);
        int reference = this.parentTreeRef;
        if (this.importedRanges.size() == 1) {
            reference++;
            writer.writeReference(reference);
            if (flag == 0) {
                writer.writeDictionaryClose();
                writer.writeEndObject();
                writeImportedPages(writer);
                return;
            }
        }
        writer.writeArrayOpen();
        int index;
        if (flag != 0) {
            index = 0;
            reference++;
            writer.writeReference(reference);
            index++;
        } else {
            index = 0;
        }
        for (; index < this.importedRanges.size(); index++) {
            reference++;
            writer.writeReference(reference);
        }
        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
        writeImportedPages(writer);
    }

    /**
     * Writes one object per import range, in key order, parented to the wrapper, whose kids are
     * the kidList references from just after the previous range up to this range's last index.
     * Example: ranges {0: 2, 1: 3} with 4 kids write [kid0 kid1 kid2], then kid3 on its own.
     */
    private void writeImportedPages(DocumentWriter writer) {
        int nextRange = 0;
        int flag = Enums.flowFlag;
        int rangeIndex = 0;
        int position = 0;
        int savedPosition = 0;
        int checkRange;
        if (flag != 0) {
            rangeIndex = 0;
            position = 0;
            checkRange = 0;
        } else {
            savedPosition = 0;
            checkRange = 1;
        }
        while (true) {
            if (checkRange != 0) {
                if (nextRange >= this.importedRanges.size()) {
                    return;
                }
                position = savedPosition;
                rangeIndex = nextRange;
                checkRange = 0;
                continue;
            }
            // Unboxes the range end; every key from 0 to size-1 must exist, which importCount
            // ensures.
            int last = (Integer) this.importedRanges.get(new Integer(rangeIndex));
            writer.writeBeginObject();
            writer.writeDictionaryOpen();
            writer.writeName(sKey);
            writer.writeName(pagePartName);
            writer.writeName(parentKey);
            writer.writeReference(this.parentTreeRef);
            writer.writeName(kidsKey);
            kids: {
                // More than one kid left in the range goes into an array; when last equals
                // position, the single kid is written without an array.
                if (last > position) {
                    writer.writeArrayOpen();
                    // Clamps the range to the current kidList, which can shrink after ranges are
                    // recorded.
                    if (last > this.kidList.getSize() - 1) {
                        last = this.kidList.getSize() - 1;
                    }
                    int checkKid;
                    if (flag != 0) {
                        checkKid = 0;
                    } else {
                        checkKid = 1;
                    }
                    while (true) {
                        if (checkKid != 0) {
                            if (position > last) {
                                position = last + 1;
                                writer.writeArrayClose();
                                if (flag != 0) {
                                    break;
                                }
                                break kids;
                            }
                            checkKid = 0;
                        } else {
                            this.kidList.getElement(position).writeTo(writer, -1);
                            position++;
                            checkKid = 1;
                        }
                    }
                }
                // Writes the one kid at position and moves position to just past this range.
                if (this.kidList.getElement(position) != null) {
                    this.kidList.getElement(position).writeTo(writer, -1);
                    position = last + 1;
                }
            }
            writer.writeDictionaryClose();
            writer.writeEndObject();
            nextRange = rangeIndex + 1;
            savedPosition = position;
            checkRange = 1;
        }
    }

    /**
     * Removes element from its parent when it is detached, also dropping it from elementMap, or
     * when it has no children, in which case it stays registered; a registered parent left
     * childless is then detached in turn, cascading up the chain. Requires a parent.
     */
    void updateParent(StructureElement element) {
        StructureElement parent = element.getParent();
        removal: {
            if (this.elementMap.containsKey(element)) {
                if (element.isDetached()) {
                    this.elementMap.remove(element);
                    parent.removeChild(element);
                    if (Enums.flowFlag == 0) {
                        break removal;
                    }
                }
                if (!element.hasChildren()) {
                    parent.removeChild(element);
                }
            }
        }
        if (this.elementMap.containsKey(parent) && !parent.hasChildren()) {
            detachElement(parent);
        }
    }

    /**
     * A top-level element leaves elementMap and kidList only when it is both registered and marked
     * detached; an element with a parent is handed to updateParent.
     */
    private void detachElement(StructureElement element) {
        if (element.getParent() == null) {
            if (!this.elementMap.containsKey(element) || !element.isDetached()) {
                return;
            }
            this.elementMap.remove(element);
            removeElement(element);
            if (Enums.flowFlag == 0) {
                return;
            }
        }
        updateParent(element);
    }

    /**
     * Removes from kidList every direct reference to element and shifts import ranges so that each
     * range still ends at its last kid.
     */
    private void removeElement(StructureElement element) {
        int flag = Enums.flowFlag;
        int position = 0;
        int nextPosition = 0;
        int checkPosition;
        if (flag != 0) {
            position = 0;
            checkPosition = 0;
        } else {
            nextPosition = 0;
            checkPosition = 1;
        }
        while (true) {
            if (checkPosition != 0) {
                if (nextPosition >= this.kidList.getSize()) {
                    return;
                }
                position = nextPosition;
                checkPosition = 0;
                continue;
            }
            // Only direct element references are compared; indirect entries in kidList are passed
            // over.
            if (!this.kidList.getElement(position).isIndirect()
                    && ((StructureElementReference) this.kidList.getElement(position)).getElement() == element) {
                this.kidList.remove(this.kidList.getElement(position));
                // shift the import ranges that cover the removed kid
                int rangeIndex = 0;
                int nextRange = 0;
                int checkRange;
                if (flag != 0) {
                    rangeIndex = 0;
                    checkRange = 0;
                } else {
                    nextRange = 0;
                    checkRange = 1;
                }
                while (true) {
                    if (checkRange != 0) {
                        if (nextRange < this.importedRanges.size()) {
                            rangeIndex = nextRange;
                            checkRange = 0;
                            continue;
                        }
                        break;
                    }
                    int last = (Integer) this.importedRanges.get(new Integer(rangeIndex));
                    // The first range whose end reaches the removed position shrinks by one, and
                    // every later range shifts down by one. Example: ranges {0: 2, 1: 5} and
                    // removal at 1 give {0: 1, 1: 4}; removal at 4 gives {0: 2, 1: 4}.
                    if (last >= position) {
                        this.importedRanges.put(new Integer(rangeIndex), new Integer(--last));
                        int later = rangeIndex + 1;
                        int checkLater;
                        if (flag != 0) {
                            checkLater = 0;
                        } else {
                            checkLater = 1;
                        }
                        while (true) {
                            if (checkLater != 0) {
                                if (later >= this.importedRanges.size()) {
                                    break;
                                }
                                checkLater = 0;
                            } else {
                                int value = (Integer) this.importedRanges.get(new Integer(later));
                                this.importedRanges.put(new Integer(later), new Integer(value - 1));
                                later++;
                                checkLater = 1;
                            }
                        }
                        break;
                    }
                    nextRange = rangeIndex + 1;
                    checkRange = 1;
                }
            }
            nextPosition = position + 1;
            checkPosition = 1;
        }
    }

    /**
     * Visits each child node of a number tree, resolving it to a dictionary, then handles its own
     * kids before its number pairs, recursing through every level.
     */
    private void readNumberTreeKids(ArrayObject kids, ResourceSource source) {
        for (int index = 0; index < kids.getItemCount(); index++) {
            DictionaryEntry entry = ((DictionaryObject) kids.getItem(index).resolve(source)).getFirstEntry();
            ArrayObject childKids = null;
            ArrayObject nums = null;
            for (; entry != null; entry = entry.getNext()) {
                // Key number 3890035 holds the number pairs, resolved first; key number 3053875
                // holds the child nodes and is used only when it is a direct array.
                if (entry.getKey().getNumber() == 3890035) {
                    nums = (ArrayObject) entry.getValue().resolve(source);
                }
                if (entry.getKey().getNumber() == 3053875 && entry.getValue() instanceof ArrayObject) {
                    childKids = (ArrayObject) entry.getValue();
                }
            }
            if (childKids != null) {
                readNumberTreeKids(childKids, source);
            }
            if (nums != null) {
                readNumberTreeNums(nums, source);
            }
        }
    }

    /**
     * Reads the top node of a number tree the same way readNumberTreeKids reads each child: nested
     * kids first, then the node's own number pairs.
     */
    private void readNumberTree(PdfObject node, ResourceSource source) {
        ArrayObject nums = null;
        DictionaryEntry entry = ((DictionaryObject) node.resolve(source)).getFirstEntry();
        ArrayObject kids = null;
        for (; entry != null; entry = entry.getNext()) {
            if (entry.getKey().getNumber() == 3890035) {
                nums = (ArrayObject) entry.getValue().resolve(source);
            }
            if (entry.getKey().getNumber() == 3053875 && entry.getValue() instanceof ArrayObject) {
                kids = (ArrayObject) entry.getValue();
            }
        }
        if (kids != null) {
            readNumberTreeKids(kids, source);
        }
        if (nums != null) {
            readNumberTreeNums(nums, source);
        }
    }

    /**
     * Walks the array as key and value pairs and hands each numeric key and its value to addMcids.
     * Example: items [4, a, 7, b] give calls for (4, a) and (7, b); a non-number item in a key
     * slot is skipped together with the item after it.
     */
    private void readNumberTreeNums(ArrayObject nums, ResourceSource source) {
        int flag = Enums.flowFlag;
        // Created before addMcids runs, since addMcids appends to the list without checking it.
        if (this.mcidPages == null) {
            this.mcidPages = new ArrayList<>();
        }
        int index = 0;
        if (flag != 0 || index < nums.getItemCount()) {
            do {
                // entries come as key/value pairs
                if (nums.getItem(index) instanceof NumberToken) {
                    int pageIndex = ((NumberToken) nums.getItem(index)).getInt();
                    index++;
                    addMcids(pageIndex, nums.getItem(index), source);
                    if (flag != 0) {
                        index++;
                    }
                } else {
                    index++;
                }
                index++;
            } while (index < nums.getItemCount());
        }
    }

    /**
     * For every registered element that includes default attributes, turns that off and calls
     * attachTo(null, null, this) on it.
     */
    public void disableDefaultAttributes() {
        Enumeration keys = this.elementMap.keys();
        if (Enums.flowFlag != 0 || keys.hasMoreElements()) {
            do {
                StructureElement element = (StructureElement) keys.nextElement();
                if (element.isIncludeDefaultAttributes()) {
                    element.setIncludeDefaultAttributes(false);
                    element.attachTo(null, null, this);
                }
            } while (keys.hasMoreElements());
        }
    }

    /**
     * For an inline tag type, registers its name in tagTypes; when the name is already bound to a
     * different type, the element's named tag type is renamed to a free suffixed name, and that
     * name is registered instead.
     */
    private void ensureUniqueTagName(StructureElement element) {
        if (element.getTagType() != null && element.getTagType().isInline()) {
            if (this.tagTypes == null) {
                this.tagTypes = new Hashtable<>(3);
            }
            NamedTagType namedTagType = (NamedTagType) element.getTagType();
            Object tagType = this.tagTypes.get(namedTagType.getName());
            if (tagType == null) {
                this.tagTypes.put(namedTagType.getName(), namedTagType.getTagType());
                if (Enums.flowFlag == 0) {
                    return;
                }
            }
            // Types are compared by identity; a name already bound to the same type is left
            // unchanged.
            if ((TagType) tagType != namedTagType.getTagType()) {
                String key;
                do {
                    key = new StringBuffer().append(namedTagType.getName()).append("").append(++this.nameSuffix).toString();
                } while (this.tagTypes.containsKey(key));
                namedTagType.setName(key);
                element.setTagType(namedTagType);
                this.tagTypes.put(key, namedTagType.getTagType());
            }
        }
    }

    /**
     * Writes tagTypes as a role map, each name mapped to its type's text; nothing is written when
     * no role map was read and no inline tag type was seen.
     */
    private void writeRoleMap(DocumentWriter writer) {
        if (this.tagTypes != null) {
            writer.writeName(roleMapKey);
            writer.writeDictionaryOpen();
            Enumeration keys = this.tagTypes.keys();
            if (Enums.flowFlag != 0 || keys.hasMoreElements()) {
                do {
                    Object key = keys.nextElement();
                    writer.writeName(key.toString());
                    writer.writeName(this.tagTypes.get(key).toString());
                } while (keys.hasMoreElements());
            }
            writer.writeDictionaryClose();
        }
    }

    /**
     * Linear search for the PageMcids entry with this page index; returns -1 when the list is null
     * or no entry matches.
     */
    private int indexOfPage(int pageIndex) {
        if (this.mcidPages != null) {
            int index = 0;
            if (Enums.flowFlag != 0 || index < this.mcidPages.size()) {
                do {
                    if (((PageMcids) this.mcidPages.get(index)).getPageIndex() == pageIndex) {
                        return index;
                    }
                    index++;
                } while (index < this.mcidPages.size());
            }
        }
        return -1;
    }

    /**
     * Turns one number tree value into a list of object numbers and adds it to the page's
     * PageMcids, creating that entry on first use. Items of the arrays are cast to
     * IndirectReference, so any item that is neither a reference nor null fails.
     */
    private void addMcids(int pageIndex, PdfObject value, ResourceSource source) {
        int index = 0;
        int flag = Enums.flowFlag;
        int position = indexOfPage(pageIndex);
        PageMcids pageMcids;
        if (position == -1) {
            pageMcids = new PageMcids(pageIndex);
        } else {
            pageMcids = (PageMcids) this.mcidPages.get(position);
        }
        if (value instanceof IndirectReference) {
            if (value.resolve(source) instanceof DictionaryObject) {
                // A value resolving to a dictionary yields a one-item list holding the reference's
                // own object number; nothing is read from the dictionary.
                int[] mcids = {((IndirectReference) value).getObjectNumber()};
                pageMcids.getMcidLists().add(mcids);
            } else if (value.resolve(source) instanceof ArrayObject) {
                ArrayObject array = (ArrayObject) value.resolve(source);
                int[] mcids = new int[array.getItemCount()];
                if (flag != 0 || index < array.getItemCount()) {
                    do {
                        // A null item leaves its slot at 0, keeping positions aligned with the
                        // source array.
                        if (!(array.getItem(index) instanceof NullToken)) {
                            mcids[index] = ((IndirectReference) array.getItem(index)).getObjectNumber();
                        }
                        index++;
                    } while (index < array.getItemCount());
                }
                pageMcids.getMcidLists().add(mcids);
            }
        } else if (value instanceof ArrayObject) {
            ArrayObject array = (ArrayObject) value;
            int[] mcids = new int[array.getItemCount()];
            if (flag != 0 || index < array.getItemCount()) {
                do {
                    if (!(array.getItem(index) instanceof NullToken)) {
                        mcids[index] = ((IndirectReference) array.getItem(index)).getObjectNumber();
                    }
                    index++;
                } while (index < array.getItemCount());
            }
            pageMcids.getMcidLists().add(mcids);
        }
        // A new entry is appended even when the value was of another type and added no list.
        if (pageMcids != null && position == -1) {
            this.mcidPages.add(pageMcids);
        }
    }

    /**
     * Registers each attribute class of an element under its name and throws GeneratorException
     * when a name is already bound to a different instance; the same instance may appear again.
     */
    private void registerAttributeClasses(AttributeClassList list) {
        int flag = Enums.flowFlag;
        if (list != null) {
            // The table is created even for an empty list, which is enough for
            // drawStructureTreeRoot to write a class map dictionary.
            if (this.attributeClasses == null) {
                this.attributeClasses = new Hashtable<>(list.size());
            }
            int index;
            if (flag != 0) {
                index = 0;
            } else {
                index = 0;
                if (index >= list.size()) {
                    return;
                }
            }
            do {
                String name = list.getAttributeClass(index).getName();
                Object existing = this.attributeClasses.get(name);
                check: {
                    if (existing == null) {
                        this.attributeClasses.put(name, list.getAttributeClass(index));
                        if (flag == 0) {
                            break check;
                        }
                    }
                    if (list.getAttributeClass(index) != existing) {
                        throw new GeneratorException(new StringBuffer().append(messages[1]).append(name)
                                .append(messages[0]).toString());
                    }
                }
                index++;
            } while (index < list.size());
        }
    }

    /**
     * Detaches every element marked for removal, walking a copy of the keys because detachElement
     * removes entries from elementMap during the walk.
     */
    private void flushPendingElements() {
        Object[] elements = this.elementMap.keySet().toArray();
        int index = 0;
        if (Enums.flowFlag != 0 || index < elements.length) {
            do {
                StructureElement element = (StructureElement) elements[index];
                if (element.isPendingRemoval()) {
                    detachElement(element);
                }
                index++;
            } while (index < elements.length);
        }
    }

    /**
     * XORs each character with a mask picked by its position modulo 5, in place, and interns the
     * resulting string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = '}';
                    break;
                case 1:
                    mask = 'J';
                    break;
                case 2:
                    mask = ')';
                    break;
                case 3:
                    mask = 'm';
                    break;
                default:
                    mask = '\031';
                    break;
            }
            chars[i] = (char) (mask ^ c);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input is XORed with 0x19 before decode handles it; longer inputs pass
     * through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    /**
     * Orders, in place, each run of adjacent references sharing an object number by ascending
     * generation, and returns the same array; only the first count slots are touched. Example:
     * (5,2) (5,0) (5,1) (7,0) becomes (5,0) (5,1) (5,2) (7,0).
     */
    public static IndirectObjectRef[] sortByGeneration(IndirectObjectRef[] refs, int count) {
        int flag = Enums.flowFlag;
        int outer = 0;
        int checkOuter;
        if (flag != 0) {
            checkOuter = 0;
        } else {
            checkOuter = 1;
        }
        while (true) {
            if (checkOuter != 0) {
                if (outer >= count) {
                    return refs;
                }
                checkOuter = 0;
                continue;
            }
            int inner = outer + 1;
            int checkInner;
            if (flag != 0) {
                checkInner = 0;
            } else {
                checkInner = 1;
            }
            while (true) {
                if (checkInner != 0) {
                    if (inner >= count) {
                        outer++;
                        checkOuter = 1;
                        break;
                    }
                    checkInner = 0;
                    continue;
                }
                // refs sharing an object number are ordered by generation
                if (refs[outer].getNumber() == refs[inner].getNumber()) {
                    // After a swap the scan goes on, so the smallest generation in the run reaches
                    // the outer slot.
                    if (refs[outer].getGeneration() > refs[inner].getGeneration()) {
                        IndirectObjectRef swap = refs[outer];
                        refs[outer] = refs[inner];
                        refs[inner] = swap;
                        if (flag != 0) {
                            inner = count;
                        }
                    }
                } else {
                    // The inner scan ends at the first different number, which is why equal
                    // numbers must already be adjacent.
                    inner = count;
                }
                inner++;
                checkInner = 1;
            }
        }
    }
}
