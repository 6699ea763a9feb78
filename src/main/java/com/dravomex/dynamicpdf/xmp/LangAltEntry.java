package com.dravomex.dynamicpdf.xmp;

/**
 * One language alternative of an {@link XmpLangAltList}: a language and its value.
 */
class LangAltEntry {

    /**
     * Both fields are set once and kept as given; null is not checked.
     */
    private final String language;
    private final String value;

    LangAltEntry(String language, String value) {
        this.language = language;
        this.value = value;
    }

    String getLanguage() {
        return this.language;
    }

    String getValue() {
        return this.value;
    }
}
