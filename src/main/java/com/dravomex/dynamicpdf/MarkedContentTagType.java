package com.dravomex.dynamicpdf;

/**
 * The type of content that is only marked, with no structure element of its own.
 */
public class MarkedContentTagType extends TagType {

    private final String name;

    /**
     * Package-private, so only this package makes these types.
     */
    MarkedContentTagType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name given at construction is the type's text form.
        return this.name;
    }
}
