/*
 * ArtifactType is a fixed set of four artifact kinds. Each pairs an Enums value from 0 to 3 with
 * the bytes that Artifact writes as the /Type name of its property list.
 */
package com.dravomex.dynamicpdf;

/**
 * The kinds of page furniture that an {@link Artifact} marks (the /Type of its property list).
 */
public class ArtifactType extends Enums {

    private final byte[] name;

    private ArtifactType(int value, byte[] name) {
        super(value);
        this.name = name;
    }

    /**
     * Values run 0 to 3 in declaration order and are used in Enums equality and hashing, so
     * reordering them changes which constants compare equal.
     */
    public static final ArtifactType PAGINATION = new ArtifactType(0, new byte[]{'P', 'a', 'g', 'i', 'n', 'a', 't', 'i', 'o', 'n'});
    public static final ArtifactType LAYOUT = new ArtifactType(1, new byte[]{'L', 'a', 'y', 'o', 'u', 't'});
    public static final ArtifactType PAGE = new ArtifactType(2, new byte[]{'P', 'a', 'g', 'e'});
    public static final ArtifactType BACKGROUND = new ArtifactType(3, new byte[]{'B', 'a', 'c', 'k', 'g', 'r', 'o', 'u', 'n', 'd'});

    /**
     * The raw byte array is returned, not a copy, and is written directly as the name.
     */
    byte[] getKey() {
        return this.name;
    }

    @Override
    public String getName() {
        return new String(this.name);
    }
}
