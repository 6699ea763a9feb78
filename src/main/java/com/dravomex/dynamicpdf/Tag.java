package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.PageWriter;

/**
 * Base of the tags that a page element can carry in a tagged PDF: a structure element or an
 * artifact. A tag opens marked content on the page; {@link #endTag(PageWriter)} closes it.
 */
public abstract class Tag extends Resource {

    protected Tag() {
        // Every tag gets a new uid of its own, even a copy of another tag.
        super(Resource.newUid());
    }

    /** A new Figure structure element. */
    public static StructureElement getFigure() {
        // Each call builds a new element, so two page elements never share one through these
        // factories.
        return new StructureElement(TagType.getFigure(), true);
    }

    /** A new P (paragraph) structure element. */
    public static StructureElement getParagraph() {
        return new StructureElement(TagType.getParagraph(), true);
    }

    /** A new Table structure element. */
    public static StructureElement getTable() {
        return new StructureElement(TagType.getTable(), true);
    }

    /** A new Form structure element. */
    public static StructureElement getForm() {
        return new StructureElement(TagType.getForm(), true);
    }

    /** A new Link structure element. */
    public static StructureElement getLink() {
        return new StructureElement(TagType.getLink(), true);
    }

    /** A new Note structure element. */
    public static StructureElement getNote() {
        return new StructureElement(TagType.getNote(), true);
    }

    /** A new artifact. */
    public static Artifact getArtifact() {
        return new Artifact();
    }

    /** Opens the marked content of this tag for the element on the page. */
    public abstract void writeBegin(PageWriter writer, PageElement element);

    /** Opens the marked content of this tag for a part of an item drawn at x, y (a list item's label or body). */
    public void writeBegin(PageWriter writer, Object item, float x, float y) {
        // An item that is not a PageElement reaches writeBegin(PageWriter, PageElement) as null,
        // so overrides of that method must accept a null element.
        writeBegin(writer, item instanceof PageElement ? (PageElement) item : null);
    }

    /** Whether the tag has been registered for its content; an artifact never is. */
    public boolean isAttached() {
        // Subclasses that register their content override this; the base answer is false.
        return false;
    }

    /** Closes the marked content opened by {@link #writeBegin(PageWriter, PageElement)}. */
    public static void endTag(PageWriter writer) {
        // This closes the innermost open marked content, whatever tag opened it. Each call must
        // pair with exactly one writeBegin.
        writer.endMarkedContent();
    }

    /** A copy of the tag, for a piece of an element that continues on another page. */
    public abstract Tag copy();

    /**
     * The queries below give the answers for an artifact-like tag; structure elements override
     * them.
     */
    public boolean hasClasses() {
        return false;
    }

    public TagType getTagType() {
        return null;
    }

    public boolean isStructureElement() {
        return false;
    }

    public boolean isBlock() {
        return false;
    }

    public boolean isInlineTag() {
        return false;
    }

    public boolean isSuppressed() {
        return false;
    }

    /**
     * A tag writes nothing at the document level by itself.
     */
    @Override
    public void draw(com.dravomex.dynamicpdf.io.DocumentWriter writer) {
    }
}
