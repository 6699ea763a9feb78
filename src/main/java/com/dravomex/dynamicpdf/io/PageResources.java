/*
 * Collects the seven kinds of named page resources in separate lists and writes them as one
 * /Resources dictionary entry. Callers fill the lists through the getters. setStartingNameNumber
 * shifts the numbering of every list at once. draw emits the key, then each list's part of the
 * dictionary in a fixed order.
 */
package com.dravomex.dynamicpdf.io;

/**
 * The named resources of one page: fonts, XObjects, graphics states, patterns, shadings,
 * marked-content properties and colour spaces. Written as the page's /Resources entry.
 */
public class PageResources {
    /**
     * Bytes of the dictionary key, passed to writeName before the dictionary that forms its value.
     */
    private static final byte[] resourcesKey = {'R', 'e', 's', 'o', 'u', 'r', 'c', 'e', 's'};

    /**
     * Each list is created once and never replaced, so callers may keep the references the getters
     * return.
     */
    private final PageFontList fonts = new PageFontList();
    private final PageXObjectList xObjects = new PageXObjectList();
    private final PageExtGStateList extGStates = new PageExtGStateList();
    private final PagePatternList patterns = new PagePatternList();
    private final PageShadingList shadings = new PageShadingList();
    private final PagePropertiesList properties = new PagePropertiesList();
    private final PageColorSpaceList colorSpaces = new PageColorSpaceList();

    public PageResources() {}

    public PageFontList getFonts() {
        return fonts;
    }

    public PageXObjectList getXObjects() {
        return xObjects;
    }

    public PageExtGStateList getExtGStates() {
        return extGStates;
    }

    public PagePatternList getPatterns() {
        return patterns;
    }

    public PageShadingList getShadings() {
        return shadings;
    }

    public PagePropertiesList getProperties() {
        return properties;
    }

    public PageColorSpaceList getColorSpaces() {
        return colorSpaces;
    }

    /** Numbers the names of every list from the given value on, after the names that a source page already uses. */
    public void setStartingNameNumber(int value) {
        // Every list gets the same value, so all seven kinds begin their numbering at the same
        // point.
        fonts.setStartingNameNumber(value);
        xObjects.setStartingNameNumber(value);
        extGStates.setStartingNameNumber(value);
        patterns.setStartingNameNumber(value);
        shadings.setStartingNameNumber(value);
        properties.setStartingNameNumber(value);
        colorSpaces.setStartingNameNumber(value);
    }

    /**
     * Writes the /Resources entry with each list that is not empty.
     */
    public void draw(DocumentWriter writer) {
        // The key must be written before the dictionary opens, because the dictionary is its
        // value.
        writer.writeName(resourcesKey);
        writer.writeDictionaryOpen();
        fonts.drawDictionary(writer);
        // XObjects are written with draw, not drawDictionary as the other lists are.
        xObjects.draw(writer);
        extGStates.drawDictionary(writer);
        // The entries come out in this fixed order, which differs from the field order. PDF
        // dictionaries are unordered, so reordering changes only the bytes produced.
        colorSpaces.drawDictionary(writer);
        patterns.drawDictionary(writer);
        shadings.drawDictionary(writer);
        properties.drawDictionary(writer);
        // Closes the dictionary opened above; every list must have finished writing by now.
        writer.writeDictionaryClose();
    }
}
