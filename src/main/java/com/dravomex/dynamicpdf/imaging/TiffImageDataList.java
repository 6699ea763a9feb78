/*
 * Lists the images of a TIFF file, holding only the first image at the start and reading the rest
 * on demand. Any call that needs the full count or an index above 0 runs loadRemaining once.
 * loadRemaining follows each image's getNextImage link until it returns null.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.imaging.tiff.TiffReader;

import java.util.ArrayList;
import java.util.Iterator;

public class TiffImageDataList 
{
	private TiffImageData firstImage;
	private TiffReader reader;
	private ArrayList images;
	private boolean loaded;

	private static String indexErrorPrefix = decodeString(decodeChars(""));

	TiffImageDataList(TiffReader reader, TiffImageData image)
	{
		loaded = false;
		images = new ArrayList();
		this.reader = reader;
		this.firstImage = image;
		// The first image is always present, so index 0 is available without reading further
		// directories.
		images.add(this.firstImage);		
		return;
	}

	private void loadRemaining()
	{
		if (!loaded)
		{
			TiffImageData nextImage = firstImage.getNextImage();
			while ( nextImage != null)
			{
				images.add(nextImage);
				nextImage = nextImage.getNextImage();
			}
			// The flag is set after the walk, so later calls return immediately.
			loaded = true;
		}
		return;
	}

    private static String decodeString(char[] data)
    {
        char[] decoded = data;
        for(int i = 0, len = data.length; len>i;i++)
        {
            switch(i%5)
            {
                case 0:decoded[i]=(char)(96^data[i]);break;
                case 1:decoded[i]=(char)(49^data[i]);break;
                case 2:decoded[i]=(char)(98^data[i]);break;
                case 3:decoded[i]=(char)(25^data[i]);break;
                default:decoded[i]=(char)(34^data[i]);break;
            }
        }
        return (new String(decoded)).intern();
    }

    private static char[] decodeChars(String data)
    {
        char[] decoded = data.toCharArray();
        if (decoded.length == 1)
            decoded[0]^=34;
        return decoded;
    }


	public int getCount()
	{
		loadRemaining();
		return images.size();
	}

	public Iterator getIterator()
	{
		loadRemaining();
		return images.iterator();
	}

	public TiffImageData getTiffImageData(int index) 
	{
		// Index 0 is served without loading; any other index, including a negative one, loads the
		// whole chain first.
		if (index>0)
			this.loadRemaining();
		TiffImageData image;
		try
		{
			image = (TiffImageData)images.get(index);
		} 
		catch (IndexOutOfBoundsException ex)
		{
			// An out-of-range index surfaces as a GeneratorException whose message is the prefix
			// plus the original exception text.
			throw new GeneratorException(indexErrorPrefix+ex);
		}
		return image;
	}
	public int size()
	{
		this.loadRemaining();
		return images.size();
	}
}
