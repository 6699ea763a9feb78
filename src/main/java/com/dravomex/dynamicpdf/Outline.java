/*
 * Builds one bookmark entry of a PDF outline tree and writes it as a dictionary object. Its fields
 * link it to the OutlineList that holds it (parent, index) and to its own child list. Numbering
 * has to come before writing. assignObjectNumbers numbers each entry ahead of its children, then
 * writeTo emits the entry followed by its children. The Prev, Next, First, Last and Parent
 * references written by writeTo read numbers that assignObjectNumbers stored, and those are 0
 * until it has run.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.ContentWriter;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * The Outline class is able to create bookmark objects
 * for a PDF document.
 */
public class Outline {

    private static byte[] keyParent = {'P', 'a', 'r', 'e', 'n', 't'};

    /** Name written before the outline's label. */
    protected static final byte[] text_Title = {'T', 'i', 't', 'l', 'e'};

    private static byte[] keyPrev = {'P', 'r', 'e', 'v'};

    private static byte[] keyNext = {'N', 'e', 'x', 't'};

    private static byte[] keyFirst = {'F', 'i', 'r', 's', 't'};

    private static byte[] keyLast = {'L', 'a', 's', 't'};

    private static byte[] keyCount = {'C', 'o', 'u', 'n', 't'};

    /**
     * Read by writeTo to choose the sign of Count, and by updateObjectEntry to decide whether to
     * recurse.
     */
    private boolean expanded = false;

    private OutlineList childList = null;

    private OutlineList parent = null;

    /**
     * Position within parent, set by init; writeTo uses it to find the previous and next siblings.
     */
    private int index;

    private TextStyle style = TextStyle.REGULAR;

    private RgbColor color = null;

    private String text = null;

    private Action action = null;

    private int objectNumber = 0;

    /**
     * Holds the total computed by getDescendantCount once countCached is true.
     */
    private int descendantCount = 0;

    private boolean countCached = false;

    /**
     * Entries created this way start expanded.
     */
    Outline(String text, Action action) {
        this.expanded = true;
        this.text = text;
        this.action = action;
    }

    /**
     * Leaves text empty rather than null, so drawTitle has a string to write until setText is
     * called.
     */
    protected Outline(boolean expanded,
                      TextStyle textStyle,
                      Action targetAction) {
        this.expanded = expanded;
        this.style = textStyle;
        this.action = targetAction;
        this.text = "";
    }

    /**
     * Gets the object number assigned to this outline.
     */
    public int getObjectNumber() {
        return this.objectNumber;
    }

    /**
     * The parent list must have been set by init before this runs, since the Parent, Prev and Next
     * entries all read it.
     */
    void writeTo(DocumentWriter writer) {
        int flag = Enums.branchFlag;
        writer.writeBeginObject();
        writer.writeDictionaryOpen();

        drawTitle(writer);
        drawColor(writer);

        if (style.getValue() != TextStyle.VAR_REGULAR) {
            writer.writeName((byte) 70);
            writer.writeNumber(style.getValue());
        }

        // After numbering, a child list's start number equals its owner's object number, so this
        // points at the owning outline.
        writer.writeName(keyParent);
        writer.writeReference(parent.getStartNumber());

        if (index != 0) {
            writer.writeName(keyPrev);
            writer.writeReference(parent.getOutline(index - 1).getObjectNumber());
        }

        // The last entry in its list gets no Next; for example, with three siblings only index 2
        // skips it.
        if (index != parent.size() - 1) {
            writer.writeName(keyNext);
            writer.writeReference(parent.getOutline(index + 1).getObjectNumber());
        }

        if (childList != null && childList.size() > 0) {
            writer.writeName(keyFirst);
            writer.writeReference(childList.getOutline(0).getObjectNumber());

            writer.writeName(keyLast);
            writer.writeReference(childList.getOutline(childList.size() - 1).getObjectNumber());

            // An expanded entry reports its visible descendant total as a positive count.
            if (expanded) {
                writer.writeName(keyCount);
                writer.writeNumber(getDescendantCount());
            }
            if (!expanded || flag != 0) {
                // a collapsed entry writes a negative count
                writer.writeName(keyCount);
                writer.writeNumber(-getDescendantCount());
                if (flag != 0) {
                    writer.writeName(keyCount);
                    writer.writeNumber0();
                }
            }
        } else {
            writer.writeName(keyCount);
            writer.writeNumber0();
        }
        // The action, if any, adds its own entries to this dictionary before it is closed.
        if (action != null) {
            action.draw(writer);
        }

        writer.writeDictionaryClose();
        writer.writeEndObject();

        // Children are written only after this object is closed, so they follow their parent in
        // the output.
        if (childList != null) {
            childList.writeTo(writer);
        }
    }

    public void updateObjectEntry(ContentWriter contentWriter) {
        // Lowers this outline's object-table state by one.
        contentWriter.getObjectTable().getEntry(objectNumber).setState((byte) (contentWriter.getObjectTable().getEntry(objectNumber).getState() - 1));

        // Children are visited only when this entry is expanded.
        if (this.expanded && childList != null) {
            childList.updateObjectEntries(contentWriter);
        }
    }

    public void assignObjectNumbers(IntRef currentObjectNumber) {
        // The shared counter is pre-incremented: with a value of 4 this entry gets 5, and its
        // child list then starts numbering at 6.
        objectNumber = ++currentObjectNumber.value;

        if (childList != null) {
            childList.assignObjectNumbers(currentObjectNumber);
        }
    }

    int getIndex() {
        return this.index;
    }

    /**
     * Adds the number of direct children to each child's own descendant count. For example, 2
     * children where one has 3 children gives 2 + 3 = 5. The result is cached after the first
     * call, so children added later are not counted.
     */
    int getDescendantCount() {
        if (this.childList == null) {
            return 0;
        } else {
            if (!this.countCached) {
                this.descendantCount = this.childList.size() +
                        this.childList.getDescendantCount();
                this.countCached = true;
            }

            return this.descendantCount;
        }
    }

    protected void drawColor(DocumentWriter writer) {
        if (color != null) {
            writer.writeName((byte) 67);

            color.drawArray(writer);
        }
    }

    protected void drawTitle(DocumentWriter writer) {
        writer.writeName(text_Title);
        writer.writeText(text);
    }

    /**
     * Gets the OutlineList containing the Outline entries to be displayed
     * under this Outline Entry.
     */
    public OutlineList getChildOutlines() {
        // The child list is created on first access, with this outline as its owner.
        if (this.childList == null) {
            this.childList = new OutlineList(this);
        }

        return this.childList;
    }

    public RgbColor getColor() {
        return this.color;
    }

    /**
     * If <b>true</b>, the child outline entries for this outline
     * are visible; otherwise, they are not visible by default.
     */
    public boolean getIsExpanded() {
        return this.expanded;
    }

    public OutlineList getParent() {
        return this.parent;
    }

    public TextStyle getStyle() {
        return this.style;
    }

    /**
     * Gets the label of the outline.
     */
    public String getText() {
        return this.text;
    }


    /**
     * Called by OutlineList when the entry is added, with the index equal to the list size at that
     * moment.
     */
    protected void init(OutlineList outlineList, int index) {
        this.parent = outlineList;
        this.index = index;
    }

    /**
     * Sets the RgbColor of the label.
     */
    public void setColor(RgbColor value) {
        this.color = value;
    }


    /**
     * Sets whether the child outlines are visible by default.
     */
    public void setIsExpanded(boolean value) {
        this.expanded = value;
    }

    public void setStyle(TextStyle value) {
        this.style = value;
    }

    public void setText(String value) {
        this.text = value;
    }

}
