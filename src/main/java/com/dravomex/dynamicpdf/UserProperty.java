package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * A user property of a {@link UserPropertyList} attribute: a name, a value, an optional formatted
 * prefix and whether a viewer hides it. Written as {@code << /N name /V value /F formatted /H true >>}.
 */
abstract class UserProperty {

    private final String name;
    private final String prefix;
    private final boolean hidden;

    UserProperty(String name, String prefix, boolean hidden) {
        this.name = name;
        this.prefix = prefix;
        this.hidden = hidden;
    }

    /** Writes the value (/V). */
    abstract void writeValue(DocumentWriter writer);

    /** The value as text, for the formatted value. */
    abstract String getValueText();

    void write(DocumentWriter writer) {
        writer.writeDictionaryOpen();
        writer.writeName((byte) 'N');
        writer.writeText(this.name);
        writer.writeName((byte) 'V');
        // The subclass must write exactly one object here, as the value of /V.
        writeValue(writer);
        // /F is written only for a non-null prefix; an empty prefix still gives /F with the bare
        // value text. For example, prefix "$" and value "12" give /F ($12).
        if (this.prefix != null) {
            writer.writeName((byte) 'F');
            writer.writeText(this.prefix + getValueText());
        }
        // /H is left out unless the property is hidden.
        if (this.hidden) {
            writer.writeName((byte) 'H');
            writer.writeBoolean(true);
        }
        writer.writeDictionaryClose();
    }
}
