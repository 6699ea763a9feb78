/*
 * Holds an ICC profile's bytes, either read from a file or passed in as an array, and reads the
 * colour space from the profile header to get the component count. draw writes the profile as one
 * PDF stream object whose dictionary gives /N, the Flate filter and the compressed length,
 * followed by the deflated bytes.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 * An ICC colour profile, written as an ICC-based profile stream (/N and the compressed profile),
 * the destination profile of an output intent.
 */
public class IccProfile extends Resource {

    /**
     * The one-byte key /N, which gives the profile's component count.
     */
    private static final byte[] nKey = {'N'};

    private final byte[] data;
    private final int components;

    /** Reads the profile from a file. */
    public IccProfile(String filePath) {
        // A file that cannot be read ends construction with a GeneratorException carrying the
        // IOException's text.
        this(read(filePath));
    }

    public IccProfile(byte[] data) {
        super(Resource.newUid());
        this.data = data;
        // The component count is worked out once here, from the bytes as passed.
        this.components = componentsOf(data);
    }

    private static byte[] read(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read returns -1 at the end of the stream; with a non-empty buffer, read
            // gives at least one byte or -1, so the loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new GeneratorException(e.toString());
        }
    }

    /** The number of colour components, from the colour space of the profile header. */
    private static int componentsOf(byte[] data) {
        // Takes header bytes 16 to 19, the colour space signature; data shorter than 20 bytes
        // gives an empty string and so 3. For example, "GRAY" gives 1, "CMYK" gives 4, and "RGB "
        // or anything else gives 3.
        String space = data.length >= 20 ? new String(data, 16, 4, java.nio.charset.StandardCharsets.US_ASCII) : "";
        if (space.startsWith("GRAY")) {
            return 1;
        }
        if (space.startsWith("CMYK")) {
            return 4;
        }
        return 3;
    }

    public int getComponents() {
        return this.components;
    }

    @Override
    public void draw(DocumentWriter writer) {
        // The data is compressed again on every draw; /Length must be the compressed size so that
        // it matches the stream bytes written after it.
        byte[] compressed = DocumentWriter.deflate(this.data, this.data.length, Deflater.DEFAULT_COMPRESSION);
        writer.writeBeginObject();
        writer.writeDictionaryOpen();
        writer.writeName(nKey);
        writer.writeNumber(this.components);
        writer.writeName(Resource.text_Filter);
        writer.writeName(Resource.text_FlateDecode);
        writer.writeName(Resource.text_Length);
        writer.writeNumber(compressed.length);
        writer.writeDictionaryClose();
        writer.writeStream(compressed, compressed.length);
        writer.writeEndObject();
    }
}
