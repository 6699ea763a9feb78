/*
 * Writes a link that opens a URL as an /A entry holding a URI action dictionary.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * An action that opens a URL: /A << /S /URI /URI (url) >>.
 */
public class UrlAction extends Action {

    private static final byte[] uriName = {'U', 'R', 'I'};

    private String url;

    public UrlAction(String url) {
        this.url = url;
    }

    @Override
    public void draw(DocumentWriter writer) {
        writer.writeName((byte) 'A');
        writer.writeDictionaryOpen();
        writer.writeName((byte) 'S');
        writer.writeName(uriName);
        // The first /URI is the value of /S; the second is the key whose value is the URL text.
        writer.writeName(uriName);
        writer.writeText(url);
        writer.writeDictionaryClose();
    }
}
