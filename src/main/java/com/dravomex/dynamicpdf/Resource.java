package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Represents a PDF Resource Object
 */
public abstract class Resource
{
    public static int count = 0;
    /** Guard flags read by the library's branches; they stay 0. */
    public static int flagCounter = 0, flowCounter = 0, guardCounter = 0, releaseCode = 0;
    private static long uidCounter = 0;
    protected static final byte[] text_Type = {'T', 'y', 'p', 'e'};
    protected static final byte[] text_SubType = {'S', 'u', 'b', 't', 'y', 'p', 'e'};
    protected static final byte[] text_Filter = {'F', 'i', 'l', 't', 'e', 'r'};
    protected static final byte[] text_FlateDecode = {'F', 'l', 'a', 't', 'e', 'D', 'e', 'c', 'o', 'd', 'e'};
    protected static final byte[] text_Length = {'L', 'e', 'n', 'g', 't', 'h'};
    protected static final byte[] text_Form = {'F', 'o', 'r', 'm'};
    protected static final byte[] text_XObject = {'X', 'O', 'b', 'j', 'e', 'c', 't'};
    protected static final byte[] text_Image = {'I', 'm', 'a', 'g', 'e'};
    protected static final byte[] text_Font = {'F', 'o', 'n', 't'};
    private long uid;

    public static byte[] getType2(){
        return text_Type;
    }

    public static byte[] getSubType()
    {
        return text_SubType;
    }

    public static byte[] getFont2()
    {
        return text_Font;
    }

    public static byte[] getFilter()
    {
        return text_Filter;
    }

    public static byte[] getFlateDecode()
    {
        return text_FlateDecode;
    }

    public static byte[] getLength()
    {
        return text_Length;
    }

    /**
     * Initializes a new instance of the Resource class.
     */
    protected Resource()
    {
        this(newUid());
    }

    /**
     * Initializes a new instance of the Resource class with a Uid.
     * @param uid
     */
    protected Resource( long uid )
    {
        this.uid = uid;
    }

    /**
     * Returns whether this resource requires an inline image.
     */
    public boolean isInline()
    {
        return false;
    }

    /**
     * Draws the requested resource.
     * @param writer
     */
    public abstract void draw( DocumentWriter writer );

    /**
     * Returns the index of the resource.
     */
    public int getIndex()
    {
        return -1;
    }

    /**
     * Returns the number of PDF objects required by this resource.
     */
    public int getRequiredPdfObjects()
    {
        return 1;
    }

    /**
     * Returns the type of resource.
     */
    public com.dravomex.dynamicpdf.ResourceType getResourceType()
    {
        return com.dravomex.dynamicpdf.ResourceType.DEFAULT;
    }

    /**
     * Returns true if this resource is a filtered.
     */
    public boolean isFiltered()
    {
        return false;
    }

    /**
     * Returns the unique identifier for the resource.
     */
    public long getUid()
    {
        return uid;
    }

    /**
     * Returns new resource unique identifier.
     */
    public static long newUid(){
        if(++uidCounter < 0)
            uidCounter = 0;
        return uidCounter;
    }

    public void setIndex(int index){}

}
