/*
 * Builds one watermark form XObject when it is first asked for and hands that same instance to
 * every later caller. Because the getter is synchronized, two first calls running at once cannot
 * build two watermarks.
 */
package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.Resource;

import java.nio.charset.StandardCharsets;

/**
 * Shared resources of the writer. The watermark of an unlicensed document is a placeholder shape:
 * a grey frame in a 1000 x 954 box, drawn behind and over the page's content.
 */
public class ResourceKeys {
    private static Resource watermark = null;

    private ResourceKeys() {}

    public static synchronized Resource getWatermarkResource() {
        if (watermark == null) {
            watermark = new Resource() {
                // The content saves the state, sets the stroke gray to 0.75 and the width to 8,
                // strokes a 992 by 946 rectangle set 4 units in from the origin, and restores the
                // state. Half of the line width lies on each side of the path, so the stroke spans
                // 0 to 1000 by 0 to 954, exactly the BBox.
                private final byte[] content = "q 0.75 G 8 w 4 4 992 946 re S Q".getBytes(StandardCharsets.US_ASCII);

                @Override
                public void draw(DocumentWriter writer) {
                    writer.writeBeginObject();
                    writer.writeDictionaryOpen();
                    writer.writeName("Type");
                    writer.writeName("XObject");
                    writer.writeName("Subtype");
                    writer.writeName("Form");
                    writer.writeName("BBox");
                    writer.writeArrayOpen();
                    writer.writeNumber(0);
                    writer.writeNumber(0);
                    writer.writeNumber(1000);
                    writer.writeNumber(954);
                    writer.writeArrayClose();
                    writer.writeName("Length");
                    // Length and the bytes passed to writeStream below come from the same array,
                    // so they always agree.
                    writer.writeNumber(content.length);
                    writer.writeDictionaryClose();
                    writer.writeStream(content, 0, content.length);
                    writer.writeEndObject();
                }

                @Override
                public com.dravomex.dynamicpdf.ResourceType getResourceType() {
                    return com.dravomex.dynamicpdf.ResourceType.XOBJECT;
                }
            };
        }
        return watermark;
    }
}
