package com.dravomex.dynamicpdf.io;

import com.dravomex.dynamicpdf.GeneratorException;

import java.io.IOException;
import java.io.OutputStream;

/** 
 * The CssColorParser class represents a PDF object together with its data and references. 
 */
public class CssColorParser
{

    /**
     * Flag that selects alternate processing paths.
     */
    public static boolean verbose = false;
    
    /**
     * Contains the error prefix.
     */
    private static String errorPrefix = decodeChars(stringToChars(""));
    
    /**
     * Contains the bytes written before the references.
     */
    private static byte[] streamPrefix = new byte[] {};
    
    /**
     * Contains the bytes written after the references.
     */
    private static byte[] streamSuffix = new byte[] {};
        
    /**
     * Contains the data.
     */
    private byte[] data;
    
    /**
     * Determines if the references are being counted.
     */
    private boolean countingRefs = false;
    
    /**
     * Determines if the length is being counted.
     */
    private boolean countingLength = false;
    
    /**
     * Determines if the object is being written.
     */
    private boolean writingObject = false;
    
    /**
     * Determines if the references are being written.
     */
    private boolean writingRefs = false;
    
    /**
     * Determines if the sort keys are being updated.
     */
    private boolean updatingSortKey = false;
    
    /**
     * Determines if object is being reset.
     */
    private boolean resetting = false;
    
    /**
     * Determines if the object is being counted.
     */
    private boolean countingNested = false;
    
    /**
     * Contains the object number.
     */
    private int objectNumber = -1;
    
    /**
     * Contains the priority.
     */
    private byte priority = 64;
    
    /**
     * Contains the data offset.
     */
    private int dataOffset = 0;
    
    /**
     * Contains the data length.
     */
    private int dataLength = 0;
    
    /**
     * Contains the sort key.
     */
    private int sortKey = Integer.MIN_VALUE;
    
    /**
     * Contains a list of references.
     */
    private ObjectList refList = new ObjectList();
    
    /**
     * Contains the index.
     */
    private int index = 0;    
    
    /**
     * Contains the total length.
     */
    private int totalLength = 0;
    
    /**
     * Contains the sequence value used to order objects of equal sort key and priority.
     */
    private int sequence;

    /**
     * Creates a new instance of CssColorParser.
     */
    CssColorParser(int count)
    {
        this.sequence = count;
    }

    /**
     * Returns the total PDF object content length, 
     * except the ending endobj string.
     * 
     * @return Returns the total PDF object content length, 
     * except the ending endobj string.
     */
    int getTotalLength()
    {
        return this.totalLength;
    }

    /**
     * Sets the PDF object index within its containing class.
     * 
     * @param value The PDF object index within its containing class.
     */
    void setIndex(int value)
    {
        this.index = value;
    }

   /**
    * Writes the references to the buffer.
    * 
    * @param buffer The buffer to write to.
    */
    void writeRefs(OutputBuffer buffer)
    {
        if (!writingRefs)
        {
            this.writingRefs = true;
            if (sortKey >= Integer.MAX_VALUE - 103)
            {
                buffer.writeEntry(0, 2);
            }
            refList.writeRefs(buffer);
            this.writingRefs = false;
        }
    }

    /**
     * Writes the object entry and its references to the buffer.
     * 
     * @param buffer The buffer to write to.
     * @param dynamicObjectNumber Identifies an object within a document.
     * @param arrayIndexType Resolves object numbers.
     */
    void writeObject(OutputBuffer buffer , int dynamicObjectNumber , ObjectResolver arrayIndexType)
    {
        if (!writingObject)
        {
            this.writingObject = true;
            if (sortKey >= Integer.MAX_VALUE - 103)
            {
                buffer.writeEntry(arrayIndexType.resolve(objectNumber) , dynamicObjectNumber);
            }
            refList.writeObject(buffer, dynamicObjectNumber, arrayIndexType);
            this.writingObject = false;
        }
    }

    /**
     * Constructs the reference list.
     * 
     * @param contentProducer The writer used to load the references.
     */
    void loadRefs(ContentWriter contentProducer)
    {
        refList.loadRefs(contentProducer, objectNumber);
    }

    /**
     * Writes the object through the producer and keeps the range of its data.
     * 
     * @param producer The writer that produces the object data.
     * @param objectNumber Identifies an object within a document.
     */
    void load(ContentWriter producer , int objectNumber)
    {
        this.objectNumber = objectNumber;
        producer.ensureCapacity(10);
        data = Integer.toString(objectNumber).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        dataOffset = 0;
        producer.writeNumber(objectNumber);
        dataLength = data.length;
    }

    /**
     * Writes the PDF object to the OutputStream, in order to build an in-memory PDF.
     * 
     * @param inputStream The stream to write to.
     */
    void writeTo(OutputStream inputStream)
    {
        try
        {
            writeData(inputStream);
            inputStream.write(streamPrefix, 0, streamPrefix.length);
            refList.writeTo(inputStream);
            inputStream.write(streamSuffix, 0, streamSuffix.length);
        }
        catch (IOException ex)
        {
            throw new GeneratorException(errorPrefix + ex);
        }
    }

    /**
     * Copies the data contained in this object to dest.
     * 
     * @param dest Represents the target array.
     * @param pos The position in dest to copy to.
     */
    void copyDataTo(byte[] dest , int pos)
    {
        System.arraycopy(data, dataOffset, dest, pos, dataLength);
    }

    /**
     * For two PDFObjects Y and Z, determines whether
     * Y should have a lower index than Z.
     * 
     * @param right Represents a PDF object.
     * @return Returns true if this object precedes right.
     */
    boolean precedes(CssColorParser right)
    {
        boolean result = true;
        if (sortKey >= right.sortKey)
        {
            if (sortKey > right.sortKey)
            {
                result = false;
            }
            else
            {
                if (toUnsigned(priority) == toUnsigned(right.priority))
                {
                    if (sequence >= right.sequence)
                    {
                        result = false;
                    }
                }
                else if (toUnsigned(priority) >= toUnsigned(right.priority))
                {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Gets the object number identifying this object within a document.
     * 
     * @return Returns the object number.
     */
    int getObjectNumber()
    {
        return objectNumber;
    }

    /**
     * Sets the priority index of this object relative to other PDFObjects in a document.
     * 
     * @param value Represents the priority index.
     */
    public void setPriority(byte value)
    {
        this.priority = value;
    }

    /**
     *  Updates the sort key from the given object number.
     *  
     * @param dynamicObjectNumber Identifies an object within a document.
     */
    void updateSortKey(int dynamicObjectNumber)
    {
        if (!updatingSortKey)
        {
            this.updatingSortKey = true;
            if (sortKey != Integer.MAX_VALUE)
            {
                int originalSortKey = sortKey;
                if (sortKey > Integer.MAX_VALUE - 103)
                {
                    sortKey = dynamicObjectNumber;
                }
                else if (sortKey < Integer.MAX_VALUE - 103)
                {
                    if (sortKey != dynamicObjectNumber)
                    {
                        sortKey = Integer.MAX_VALUE - 103;
                    }
                }
                if (originalSortKey != sortKey)
                {
                    refList.updateSortKey(dynamicObjectNumber);
                }
                this.updatingSortKey = false;
            }
        }
    }

    /**
     * Writes the data to the provided OutputStream.
     * 
     * @param inputStream The stream to write to.
     */
    void writeData(OutputStream inputStream)
    {
        try
        {
            inputStream.write(data, dataOffset, dataLength);
        }
        catch (IOException ex)
        {
            throw new GeneratorException(errorPrefix + ex);
        }
    }

    /**
     * Gets the index value.
     * 
     * @return Returns the index value.
     */
    int getIndex()
    {
        return index;
    }

    /**
     * Sets the sort key.
     * 
     * @param value Represents the sort key used.
     */
    void setSortKey(int value)
    {
        this.sortKey = value;
    }

    /**
     * Returns the total length of the data.
     * 
     * @return Returns the total length of the data.
     */
    int computeTotalLength()
    {
        totalLength = dataLength + 15 + refList.computeTotalLength();
        return totalLength;
    }

    /**
     * Returns the data length.
     * @return Returns the data length.
     */
    int getDataLength()
    {
        return dataLength;
    }

    /**
     * Gets the number of references.
     * 
     * @return Returns the number of the references.
     */
    int countRefs()
    {
        if (countingRefs)
        {
            return 0;
        }
        else
        {
            countingRefs = true;
            return refList.countRefs();
        }
    }

    /**
     * Counts the references with header.
     * 
     * @return Returns the referenced with header.
     */
    int countRefsWithHeader()
    {
        if (countingLength)
        {
            return 0;
        }
        else
        {
            countingLength = true;
            int result = refList.countRefsWithHeader();
            if (sortKey >= Integer.MAX_VALUE - 103)
            {
                result++;
            }
            countingLength = false;
            return result;
        }
    }

    int countNestedRefs()
    {
        if (countingNested)
        {
            return 0;
        }
        else
        {
            countingNested = true;
            return refList.countNestedRefs();
        }
    }

    void resetSortKey()
    {
        if (!resetting)
        {
            resetting = true;
            int currentSort = sortKey;
            sortKey = Integer.MAX_VALUE;
            if (currentSort != sortKey)
            {
                refList.resetSortKey();
                resetting = false;
            }
        }
    }

    int getSortKey()
    {
        return sortKey;
    }

    public byte getPriority()
    {
        return priority;
    }

    /**
     * Gets the reference list.
     */
    ObjectList getRefList()
    {
        return refList;
    }
    
    private static String decodeChars(char[] chars)
    {
        for (int i = 0, l = chars.length; l > i; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                {
                    mask = 119;
                    break;
                }
                case 1:
                {
                    mask = 85;
                    break;
                }
                case 2:
                {
                    mask = 88;
                    break;
                }
                case 3:
                {
                    mask = 127;
                    break;
                }
                default:
                {
                    mask = 33;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return (new String(chars)).intern();
    }
    
    /**
     * Converts the string to a char array, masking a single character.
     * 
     * @param value The string to convert.
     * @return Returns the characters.
     */
    private static char[] stringToChars(String value)
    {
        char[] mask = value.toCharArray();
        if (mask.length == 1)
        {
            mask[0] ^= 33;
        }
        return mask;
    }
    
    private static int toUnsigned(byte value) {
        if (value < 0) {
            return (256 + value);
        }
        else {
            return (value);
        }
    }
}
