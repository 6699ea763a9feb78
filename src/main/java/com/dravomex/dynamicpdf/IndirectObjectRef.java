/*
 * Base reference holding an object number and a generation, plus an index that stays -1 until
 * setIndex is called. Its hooks for levels, flags, resources and targets return fixed defaults or
 * do nothing. writeTo always throws, so any subclass that gets written must override it. Instances
 * sort by object number alone.
 */
package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

public class IndirectObjectRef implements Comparable
{
    public IndirectObjectRef(int i, int j)
    {
        objectNumber = 0;
        generation = 0;
        index = -1;

        objectNumber = i;
        generation = j;
    }

    /**
     * XORs the character of a one-character string with a fixed value; empty and longer strings
     * come back unchanged.
     */
    private static char[] toChars(String s)
    {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            byte byte0 = 74;
            c[0] = (char) (c[0] ^ byte0);
        }
        return c;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five fixed values picked by
     * its index modulo 5, then interns the resulting string.
     */
    private static String decode(char c[])
    {
        int length = c.length;
        for (int i = 0; i < length; i++) {
            byte byte0;
            switch (i % 5) {
                case 0: // '\0'
                    byte0 = 115;
                    break;

                case 1: // '\001'
                    byte0 = 93;
                    break;

                case 2: // '\002'
                    byte0 = 63;
                    break;

                case 3: // '\003'
                    byte0 = 28;
                    break;

                default:
                    byte0 = 74;
                    break;
            }
            c[i] = (char) (byte0 ^ c[i]);
        }

        return (new String(c)).intern();
    }

    public int getNumber()
    {
        return objectNumber;
    }

    public void setNumber(int i)
    {
        objectNumber = i;
    }

    /**
     * Throws GeneratorException carrying message on every call; the index argument is not used.
     */
    public void writeTo(DocumentWriter documentwriter, int i)
    {
        throw new GeneratorException(message);
    }

    public void setFlagged(boolean flag)
    {
    }

    public int getGeneration()
    {
        return generation;
    }

    public void setGeneration(int i)
    {
        generation = i;
    }

    public void setHidden(boolean flag)
    {
    }

    public void setLevel(int i)
    {
    }

    public boolean isIndirect()
    {
        return true;
    }

    @Override
    public int compareTo(Object o)
    {
        IndirectObjectRef ref = (IndirectObjectRef) o;
        // Generation is ignored, so refs 5 0 and 5 2 compare as 0, and 3 against 5 gives -1. An
        // argument that is not an IndirectObjectRef throws ClassCastException from the cast.
        return objectNumber <= ref.objectNumber ? objectNumber >= ref.objectNumber ? 0 : -1 : 1;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public boolean hasResource()
    {
        return false;
    }

    public int getLevel()
    {
        return -1;
    }

    public boolean isFlagged()
    {
        return false;
    }

    public boolean isStream()
    {
        return false;
    }

    public com.dravomex.dynamicpdf.merger.IndirectReference getTarget()
    {
        return null;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Built once when the class loads; only writeTo uses it.
     */
    private static String message = decode(toChars(""));
    private int objectNumber;
    private int generation;
    private int index;

}
