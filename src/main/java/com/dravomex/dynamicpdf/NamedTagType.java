package com.dravomex.dynamicpdf;

/**
 * A custom structure type; the structure tree's role map maps its name to a standard type.
 */
public class NamedTagType extends TagType {

    private String name;
    private final TagType tagType;

    public NamedTagType(String name, TagType tagType) {
        this.name = name;
        this.tagType = tagType;
    }

    /**
     * Always inline, whatever standard type the name maps to.
     */
    @Override
    boolean isInline() {
        return true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The name can change after creation, and toString() returns the new one.
     */
    void setName(String name) {
        this.name = name;
    }

    /** The standard type that the name maps to. */
    public TagType getTagType() {
        return this.tagType;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
