package com.dravomex.dynamicpdf;

/**
 * A structure type of the PDF standard (P, Figure, Table, TR, TD...).
 */
public class StandardTagType extends TagType {

    private final String name;

    StandardTagType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // StructureElement writes this name as the /S entry with writeName, so it is used as a PDF
        // name such as P or TD.
        return this.name;
    }
}
