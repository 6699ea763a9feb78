/*
 * Models one node of the tagged-PDF structure tree and collects what the node points at while
 * pages are written. writeBegin, attachTo, addElement and addAnnotation register the node with the
 * document's StructureTreeRoot. They also record marked-content ids, as pairs of page object
 * number and MCID, or annotation objects. Later, draw turns these records, plus the child
 * references, into the /StructElem dictionary. The root's element map supplies the object numbers
 * used for /P and by writeTo. Without an accessibility root, content is still tagged on the page
 * but nothing is recorded.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.merger.PdfPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A node of the document's structure tree (/StructElem). Its marked content on the pages gets an
 * MCID each; it is written with its parent, its kids (MCIDs and child elements in reading order),
 * its alternate text, attributes and classes.
 */
public class StructureElement extends Tag {

    private static final byte[] structElemName = {'S', 't', 'r', 'u', 'c', 't', 'E', 'l', 'e', 'm'};
    private static final byte[] mcrName = {'M', 'C', 'R'};
    private static final byte[] objrName = {'O', 'B', 'J', 'R'};
    private static final byte[] objKey = {'O', 'b', 'j'};
    private static final byte[] pgKey = {'P', 'g'};
    private static final byte[] altKey = {'A', 'l', 't'};
    private static final byte[] idKey = {'I', 'D'};
    private static final byte[] mcidKey = {'M', 'C', 'I', 'D'};
    private static final byte[] structParentKey = {'S', 't', 'r', 'u', 'c', 't', 'P', 'a', 'r', 'e', 'n', 't'};

    private TagType tagType;
    private boolean includeDefaultAttributes = true;
    private int order = 0;
    /**
     * Null means the element sits directly under the structure tree root, which draw then writes
     * as /P.
     */
    private StructureElement parent = null;
    private AttributeTypeList attributeLists = null;
    private AttributeClassList classes = null;
    /**
     * Created lazily by getKids. draw casts every entry here to IndirectObjectRef.
     */
    private ArrayList kids = null;
    /**
     * Each entry is int[]{page object number, MCID}, in the order the content was written.
     */
    private final ArrayList contents = new ArrayList();
    /**
     * Each entry is Object[]{page number as Integer, Resource}. draw turns each one into an /OBJR
     * kid.
     */
    private final ArrayList annotations = new ArrayList();
    private String identifier = null;
    private String alternateText = null;
    /**
     * Set when the element is registered with a root. copy never sets it, so a copy starts
     * unattached.
     */
    private boolean attached = false;

    protected StructureElement() {
    }

    public StructureElement(TagType tagType) {
        this(tagType, true);
    }

    public StructureElement(TagType tagType, boolean includeDefaultAttributes) {
        this.tagType = tagType;
        this.includeDefaultAttributes = includeDefaultAttributes;
    }

    /**
     * Registers the element in the document's structure tree, gives its content on this page the
     * next MCID and opens the marked content.
     */
    @Override
    public void writeBegin(PageWriter writer, PageElement element) {
        writer.endMarkedContent();
        StructureTreeRoot root = writer.getDocument().getAccessibility();
        if (root != null) {
            root.addElement(this);
        }
        writer.writeNameObject(this.tagType);
        writer.writeSpace();
        // Without a root, the tag name is still written and marked content is opened, but no MCID,
        // page mapping or structure entry is made.
        if (root == null) {
            writer.beginMarkedContent();
            return;
        }
        // MCIDs count up on the page writer. If the last one used was 4, this content gets 5, and
        // the same number is stored both in the root and in contents.
        int mcid = writer.getMarkedContentId() + 1;
        writer.setMarkedContentId(mcid);
        writer.setInMarkedContent(true);
        this.attached = true;
        int pageIndex = writer.getPage().getPageNumber();
        root.setElementAt(pageIndex, mcid, this);
        // Stores the page's object number, not its index, so draw can write /Pg references
        // directly.
        this.contents.add(new int[]{root.getPageObjectNumber(pageIndex), mcid});
        writer.writeMcidDict(mcid);
        writer.writeSpace();
        writer.beginMarkedContentDC();
    }

    /** Registers the element in the structure tree without opening marked content. */
    public void attachTo(PageWriter writer, Object element, StructureTreeRoot root) {
        if (root != null) {
            root.addElement(this);
            this.attached = true;
        }
    }

    /** Registers the element and makes the widget annotation of the form element one of its kids. */
    public void addElement(PageWriter writer, PageElement element, Resource widget) {
        StructureTreeRoot root = writer.getDocument().getAccessibility();
        if (root != null) {
            root.addElement(this);
            this.attached = true;
            this.annotations.add(new Object[]{new Integer(writer.getPageNumber()), widget});
        }
    }

    /** Makes the field's widget, on the page of the index (from 0), one of the element's kids. */
    public void addFormField(Resource field, int pageIndex) {
        // Adds 1 to the 0-based index, so the stored number matches the writer page numbers that
        // addElement and addAnnotation store. draw looks up all of them through getPageObject.
        this.annotations.add(new Object[]{new Integer(pageIndex + 1), field});
    }

    /** Registers an annotation of this element in the structure tree. */
    public void addAnnotation(PageWriter writer, PageElement element, Annotation annotation) {
        StructureTreeRoot root = writer.getDocument().getAccessibility();
        if (root != null) {
            root.addElement(this);
            this.attached = true;
            this.annotations.add(new Object[]{new Integer(writer.getPageNumber()), annotation});
        }
    }

    @Override
    public void draw(DocumentWriter writer) {
        StructureTreeRoot root = writer.getDocument().getAccessibility();
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(Resource.text_Type);
        writer.writeName(structElemName);
        writer.writeName((byte) 'S');
        writer.writeName(this.tagType.toString());
        writer.writeName((byte) 'P');
        // The parent's object number comes from the root's element map. With no parent, or a
        // parent missing from the map, /P points at the root itself.
        Object parentNumber = this.parent == null ? null : root.getElementMap().get(this.parent);
        writer.writeReferenceShallow(parentNumber == null ? root.getObjectNumber() : ((Integer) parentNumber).intValue());
        // The page of the first content becomes the element's /Pg. The value -1 marks an element
        // without marked content, which then gets no /Pg.
        int page = this.contents.isEmpty() ? -1 : ((int[]) this.contents.get(0))[0];
        if (page > 0) {
            writer.writeName(pgKey);
            writer.writeReferenceShallow(page);
        }
        if (this.identifier != null) {
            writer.writeName(idKey);
            writer.writeText(this.identifier);
        }
        if (this.alternateText != null) {
            writer.writeName(altKey);
            writer.writeText(this.alternateText);
        }
        if (this.attributeLists != null && this.attributeLists.size() > 0) {
            writer.writeName((byte) 'A');
            // A single attribute object is written bare; two or more are wrapped in an array.
            if (this.attributeLists.size() > 1) {
                writer.writeArrayOpen();
            }
            for (int i = 0; i < this.attributeLists.size(); i++) {
                this.attributeLists.getAttributeType(i).write(writer);
            }
            if (this.attributeLists.size() > 1) {
                writer.writeArrayClose();
            }
        }
        if (this.classes != null && this.classes.size() > 0) {
            writer.writeName((byte) 'C');
            writer.writeArrayOpen();
            for (int i = 0; i < this.classes.size(); i++) {
                writer.writeName(this.classes.getAttributeClass(i).getName());
            }
            writer.writeArrayClose();
        }
        writer.writeName((byte) 'K');
        writer.writeArrayOpen();
        for (int i = 0; i < this.contents.size(); i++) {
            int[] content = (int[]) this.contents.get(i);
            // Content on the /Pg page is written as a bare MCID. Content on other pages needs an
            // /MCR dictionary that names its own page. For example, contents (12,0), (12,1),
            // (15,0) give K [0 1 <</Type/MCR/Pg 15 0 R/MCID 0>>].
            if (content[0] == page) {
                writer.writeNumber(content[1]);
            } else {
                writer.writeDictionaryOpen();
                writer.writeName(Resource.text_Type);
                writer.writeName(mcrName);
                writer.writeName(pgKey);
                writer.writeReferenceShallow(content[0]);
                writer.writeName(mcidKey);
                writer.writeNumber(content[1]);
                writer.writeDictionaryClose();
            }
        }
        for (int i = 0; i < this.annotations.size(); i++) {
            Object[] annotation = (Object[]) this.annotations.get(i);
            writer.writeDictionaryOpen();
            writer.writeName(Resource.text_Type);
            writer.writeName(objrName);
            writer.writeName(pgKey);
            writer.writeReferenceShallow(writer.getPageObject(((Integer) annotation[0]).intValue()));
            writer.writeName(objKey);
            // Adding the annotation to the writer's resources gives back the object number that
            // the /Obj reference needs.
            writer.writeReferenceShallow(writer.getResources().add((Resource) annotation[1]));
            writer.writeDictionaryClose();
        }
        if (this.kids != null) {
            // Child references are sorted by their natural order, then reordered by
            // StructureTreeRoot.sortByGeneration. They are written after the MCIDs and annotation
            // references.
            IndirectObjectRef[] refs = (IndirectObjectRef[]) this.kids.toArray(new IndirectObjectRef[0]);
            Arrays.sort(refs);
            refs = StructureTreeRoot.sortByGeneration(refs, refs.length);
            for (int i = 0; i < refs.length; i++) {
                refs[i].writeTo(writer, -1);
            }
        }
        writer.writeArrayClose();
        writer.writeDictionaryClose();
        writer.writeEndObject();
    }

    /** Writes the /StructParent entry of an annotation or field of this element. */
    public void writeStructParent(DocumentWriter writer, int structParent) {
        writer.writeName(structParentKey);
        writer.writeNumber(structParent);
    }

    /** Writes a reference to this element. */
    public void writeTo(DocumentWriter writer, int pageIndex) {
        // Precondition: the element must already be in the root's element map. Otherwise the
        // lookup yields null and intValue throws.
        Object number = writer.getDocument().getAccessibility().getElementMap().get(this);
        writer.writeReferenceShallow(((Integer) number).intValue());
    }

    /** A copy with the same type, attributes, classes and parent, and no content of its own. */
    @Override
    public StructureElement copy() {
        // attributeLists and classes are the same objects as in the original, so changing one
        // changes both, while kids gets its own list. Contents, annotations and the attached flag
        // are not carried over.
        StructureElement element = new StructureElement(this.tagType, this.includeDefaultAttributes);
        element.order = this.order;
        element.parent = this.parent;
        element.attributeLists = this.attributeLists;
        element.classes = this.classes;
        element.kids = this.kids == null ? null : new ArrayList(this.kids);
        element.identifier = this.identifier;
        element.alternateText = this.alternateText;
        return element;
    }

    @Override
    public boolean isStructureElement() {
        return true;
    }

    @Override
    public boolean isBlock() {
        return true;
    }

    @Override
    public boolean isInlineTag() {
        // A null tag type counts as not inline.
        return this.tagType != null && this.tagType.isInline();
    }

    public void removeChild(StructureElement element) {
        if (this.kids == null) {
            return;
        }
        for (int i = 0; i < this.kids.size(); i++) {
            Object ref = this.kids.get(i);
            // Removes only the first StructureElementReference whose element is this one, compared
            // by identity. Entries of other types are never matched.
            if (ref instanceof StructureElementReference && ((StructureElementReference) ref).getElement() == element) {
                this.kids.remove(i);
                return;
            }
        }
    }

    public boolean hasChildren() {
        // Unlike hasNoKids, this also counts marked content and annotations.
        return (this.kids != null && this.kids.size() > 0) || !this.contents.isEmpty() || !this.annotations.isEmpty();
    }

    /** Imported elements tell whether they lie on the page; created ones do not. */
    public boolean referencesPage(PdfPage page, int pageIndex) {
        return false;
    }

    public boolean referencesPage(PdfPage page, int pageIndex, int refPage) {
        return false;
    }

    public void assignResource(Resource resource, int resourceIndex) {
    }

    public boolean hasNoFlaggedItems() {
        return true;
    }

    public boolean hasNoKids() {
        return this.kids == null || this.kids.isEmpty();
    }

    public boolean hasIndirectItems() {
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isResolved() {
        return true;
    }

    public boolean isDetached() {
        return false;
    }

    /** Whether the element is registered in the structure tree. */
    @Override
    public boolean isAttached() {
        return this.attached;
    }

    public boolean isPendingRemoval() {
        return false;
    }

    public ArrayList getKids() {
        // Lazily creates the list, so calling this on an element without kids gives it an empty
        // list. hasNoKids stays true after that.
        if (this.kids == null) {
            this.kids = new ArrayList();
        }
        return this.kids;
    }

    public void setChildren(ElementList children) {
        // Replaces any existing kids. A null or empty list leaves kids null rather than empty,
        // because getKids is only called inside the loop.
        this.kids = null;
        if (children != null) {
            for (int i = 0; i < children.getSize(); i++) {
                getKids().add(children.getElement(i));
            }
        }
    }

    public AttributeTypeList getAttributeLists() {
        // Unlike getAttributeListsOrNull, this creates a list with capacity 1 on first call, so
        // callers can add to it directly.
        if (this.attributeLists == null) {
            this.attributeLists = new AttributeTypeList(1);
        }
        return this.attributeLists;
    }

    public AttributeTypeList getAttributeListsOrNull() {
        return this.attributeLists;
    }

    public void setAttributeLists(AttributeTypeList attributeLists) {
        this.attributeLists = attributeLists;
    }

    /** The attribute objects to apply to the element's text runs (the element's own list). */
    public AttributeTypeList getAttributeTypes() {
        // Returns the same object as getAttributeLists, so it also creates the list when none
        // exists.
        return getAttributeLists();
    }

    public AttributeClassList getClasses() {
        if (this.classes == null) {
            this.classes = new AttributeClassList(1);
        }
        return this.classes;
    }

    public AttributeClassList getClassesOrNull() {
        return this.classes;
    }

    /**
     * getAttributeClasses and getElementList return the same list as getClassesOrNull and may
     * return null.
     */
    public AttributeClassList getAttributeClasses() {
        return this.classes;
    }

    public AttributeClassList getElementList() {
        return this.classes;
    }

    public void setClasses(AttributeClassList classes) {
        this.classes = classes;
    }

    @Override
    public boolean hasClasses() {
        return this.classes != null && this.classes.size() > 0;
    }

    @Override
    public TagType getTagType() {
        return this.tagType;
    }

    public void setTagType(TagType tagType) {
        this.tagType = tagType;
    }

    public boolean isIncludeDefaultAttributes() {
        return this.includeDefaultAttributes;
    }

    public void setIncludeDefaultAttributes(boolean includeDefaultAttributes) {
        this.includeDefaultAttributes = includeDefaultAttributes;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public StructureElement getParent() {
        return this.parent;
    }

    public void setParent(StructureElement parent) {
        this.parent = parent;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAlternateText() {
        return this.alternateText;
    }

    public void setAlternateText(String alternateText) {
        this.alternateText = alternateText;
    }

    @Override
    public String toString() {
        // Returns null when no identifier has been set.
        return this.identifier;
    }
}
