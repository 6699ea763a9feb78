/*
 * Opens TIFF data from a path or a byte array and builds its images. Each public constructor reads
 * the first 16 bytes and checks the byte-order mark with isValid before calling parseHeader.
 * parseHeader rereads four bytes from offset 0, picks the little- or big-endian TiffReader and
 * builds the first TiffImageData from the first directory offset. getImages later wraps that image
 * in a lazily filled TiffImageDataList that shares the reader, and getDocument turns each image
 * into a page.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.imaging.tiff.BigEndianTiffReader;
import com.dravomex.dynamicpdf.imaging.tiff.LittleEndianTiffReader;
import com.dravomex.dynamicpdf.imaging.tiff.TiffReader;
import com.dravomex.dynamicpdf.io.ByteArrayInput;
import com.dravomex.dynamicpdf.io.FileStreamInput;
import com.dravomex.dynamicpdf.io.RandomReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class TiffFile 
{
	private TiffImageData firstImage;
	private TiffImageDataList images;
	private TiffReader reader;
	private RandomReader source;

	private static String[] strings = {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
            };

	/**
	 * This package-level path skips the isValid check, but parseHeader still throws
	 * ImageParsingException for an unknown byte order.
	 */
	TiffFile(ByteArrayInput input)
	{
		source = input;
		parseHeader(input);
	}

	public TiffFile(String path) throws FileNotFoundException
	{
		try
		{
			FileInputStream fileStream = new FileInputStream(path);
			source = new FileStreamInput(fileStream);
			byte[] header = new byte[16];
			((FileStreamInput)source).read(header,0,header.length);
			if (isValid(header))
			{
				((FileStreamInput)source).seek(0);
				parseHeader(source);
			}
			else
			{
				((FileStreamInput)source).close();
				throw new ImageParsingException(strings[0]);
			}
		}
		catch (FileNotFoundException fileException)
		{
			throw fileException;
		}
	}

	public TiffFile(byte[] bytes)
	{
		byte[] header = new byte[16];
		// A null array is rejected before any source is created, so nothing needs closing.
		if (bytes == null)
			throw new GeneratorException(strings[2]);
		source = new ByteArrayInput(bytes);		
		((ByteArrayInput)source).read(header,0,header.length);
		((ByteArrayInput)source).seek(0);

		if (isValid(header))
			parseHeader(source);
		else
		{
			((ByteArrayInput)source).close();
			throw new ImageParsingException(strings[0]);
		}
	}

	private static int toUnsignedByte( byte b )
	{
		if (b < 0)
			return 256 + b;
		else
			return b;
	}

	private void parseHeader(RandomReader reader0)
	{
		// The source is rewound because the header starts at byte 0, whatever the source has
		// already read.
		if (reader0.getFilePointer() != 0)
			reader0.seek(0);
		byte[] header = new byte[4];
		reader0.read(header,0,4);

		boolean littleEndian = true;

		// Bytes 73 73 42 0 are the TIFF little-endian mark (II, then 42 in little-endian order),
		// and 77 77 0 42 is the big-endian form (MM).
		if ((toUnsignedByte(header[0]) == 73 && toUnsignedByte(header[1]) == 73 
			&& toUnsignedByte(header[2]) == 42 && toUnsignedByte(header[3]) == 0) )
		{
			reader = new LittleEndianTiffReader(reader0);
		}
		else if ((toUnsignedByte(header[0]) == 77 && toUnsignedByte(header[1]) == 77 
			&& toUnsignedByte(header[2]) == 0 && toUnsignedByte(header[3]) == 42))
		{
			reader = new BigEndianTiffReader(reader0);
			littleEndian = false;
		}
		else
			throw new ImageParsingException(strings[1]);
		// The byte order is passed on because TiffImageData keeps it and copies it to each
		// following image.
		firstImage = new TiffImageData(reader.readLong(4),reader,littleEndian);
	}

	public static boolean isValid(String name)
	{
		// The name must match one of two stored strings exactly and case-sensitively; a null name
		// throws NullPointerException.
		return ( name.equals(strings[4]) || name.equals(strings[3])) ; 
	}

	public static boolean isValid(byte[] header)
	{
		// The header needs at least four bytes and is checked for the same two byte-order marks as
		// parseHeader.
		return (toUnsignedByte(header[0]) == 73 && toUnsignedByte(header[1]) == 73 
			&& toUnsignedByte(header[2]) == 42 && toUnsignedByte(header[3]) == 0) ||
			(toUnsignedByte(header[0]) == 77 && toUnsignedByte(header[1]) == 77 
			&& toUnsignedByte(header[2]) == 0 && toUnsignedByte(header[3]) == 42);
	}

    private static String decodeString(char[] data)
    {
        char[] decoded = data;
        for(int i = 0, len = data.length; len>i;i++)
        {
            switch(i%5)
            {
                case 0:decoded[i]=(char)(118^data[i]);break;
                case 1:decoded[i]=(char)(106^data[i]);break;
                case 2:decoded[i]=(char)(1^data[i]);break;
                case 3:decoded[i]=(char)(55^data[i]);break;
                default:decoded[i]=(char)(86^data[i]);break;
            }
        }
        return (new String(decoded)).intern();
    }

    private static char[] decodeChars(String data)
    {
        char[] decoded = data.toCharArray();
        if (decoded.length == 1)
            decoded[0]^=86;
        return decoded;
    }

	public void close()
	{
		source.close();
	}

	public Document getDocument()
	{
		Document doc = new Document();
		TiffImageDataList images = getImages();
		int count = 0;
		// The exit test comes after the add, so the loop runs at least once. The list always
		// starts with the first image, so size is at least 1, and every index from 0 to size-1
		// becomes one page.
		while (true)
		{
			TiffImageData image = images.getTiffImageData(count++);
			doc.getPages().add(image.getPage());
			if (count == images.size())
				break;
		}
		return doc;
	}

	public TiffImageData getFirstImage()
	{
		return firstImage;
	}

	public TiffImageDataList getImages()
	{
		// The list is built on the first call and reused, so the directory chain is walked at most
		// once per TiffFile.
		if (images == null)
			images = new TiffImageDataList(reader,this.firstImage);
		return images;
	}
}
