package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.IArea;
import com.dravomex.dynamicpdf.pageelements.ICoordinate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An attribute object of a structure element (/A): an owner (Layout, Table, List...) and its
 * attributes with their values.
 */
public class AttributeObject extends AttributeType {

    private final AttributeOwner owner;
    /**
     * Values are kept in the order their attributes were first put, and write keeps that order.
     */
    private ArrayList values = new ArrayList();

    public AttributeObject(AttributeOwner owner) {
        this.owner = owner;
    }

    @Override
    public AttributeOwner getOwner() {
        return this.owner;
    }

    @Override
    public int getType() {
        return this.owner.getValue();
    }

    /** Sets the value of the attribute, replacing an earlier one. */
    void put(Attribute attribute, AttributeValue value) {
        // The key is set before the search, so the value carries the attribute it is stored under.
        value.setKey(attribute);
        // A linear search by equals; a replacement keeps the old position.
        for (int i = 0; i < this.values.size(); i++) {
            if (((AttributeValue) this.values.get(i)).getKey().equals(attribute)) {
                this.values.set(i, value);
                return;
            }
        }
        this.values.add(value);
    }

    AttributeValue get(Attribute attribute) {
        for (int i = 0; i < this.values.size(); i++) {
            if (((AttributeValue) this.values.get(i)).getKey().equals(attribute)) {
                return (AttributeValue) this.values.get(i);
            }
        }
        // Null when the attribute was never put.
        return null;
    }

    /** Sets the layout bounding box of the element that is drawn on the writer's page. */
    public void attachTo(PageWriter writer, PageElement element) {
        // Elements that are not both ICoordinate and IArea get no /BBox, and nothing changes.
        if (element instanceof ICoordinate && element instanceof IArea) {
            ICoordinate point = (ICoordinate) element;
            IArea area = (IArea) element;
            float[] box = new BoundingBox(writer.getPage(), point.getX(), point.getY(), area.getWidth(),
                    area.getHeight(), 0).getBbox();
            // Replaces any earlier /BBox.
            put(Attribute.BBOX, new FloatArrayObject(this, box));
        }
    }

    /** Same as {@link #attachTo(PageWriter, PageElement)}. */
    public void addLayoutAttributes(PageWriter writer, PageElement element) {
        attachTo(writer, element);
    }

    @Override
    public void write(DocumentWriter writer) {
        writer.writeDictionaryOpen();
        // /O with the owner's name comes first, then each attribute name and its value.
        writer.writeName((byte) 'O');
        writer.writeName(this.owner.getName());
        for (int i = 0; i < this.values.size(); i++) {
            AttributeValue value = (AttributeValue) this.values.get(i);
            writer.writeName(value.getKey().getName());
            value.writeValue(writer);
        }
        writer.writeDictionaryClose();
    }

    /** A copy for the document of table (attribute classes resolved against it). */
    public AttributeObject resolve(HashMap table) {
        // The table is not read. An object with no values resolves to null, so callers must expect
        // null.
        return this.values.isEmpty() ? null : deepCopy();
    }

    public AttributeObject deepCopy() {
        AttributeObject copy = new AttributeObject(this.owner);
        // The copy gets a new list holding the same AttributeValue objects. Putting into the copy
        // leaves the original alone, but the values are shared and still name the original as
        // their owner.
        copy.values = new ArrayList(this.values);
        return copy;
    }
}
