/*
 * Holds the layout of one TIFF image directory and turns it into PDF image output. The constructor
 * reads the size, sample layout, compression and resolution tags up front and fills defaults for
 * tags the directory lacks. The decoder that writes the pixel data is chosen from the compression
 * value only on the first draw. getNextImage follows the directory chain one step at a time and
 * caches the result, which TiffImageDataList uses to collect every image of a file.
 */
package com.dravomex.dynamicpdf.imaging;

import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.imaging.tiff.Ccitt3Decoder;
import com.dravomex.dynamicpdf.imaging.tiff.Ccitt4Decoder;
import com.dravomex.dynamicpdf.imaging.tiff.ImageDecoder;
import com.dravomex.dynamicpdf.imaging.tiff.JpegDecoder;
import com.dravomex.dynamicpdf.imaging.tiff.LzwDecoder;
import com.dravomex.dynamicpdf.imaging.tiff.ModifiedHuffmanDecoder;
import com.dravomex.dynamicpdf.imaging.tiff.PackBitsDecoder;
import com.dravomex.dynamicpdf.imaging.tiff.TiffDirectory;
import com.dravomex.dynamicpdf.imaging.tiff.TiffReader;
import com.dravomex.dynamicpdf.imaging.tiff.UncompressedDecoder;
import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;

public class TiffImageData extends ImageData
{
	private TiffDirectory directory;
	private ImageDecoder decoder;
	private boolean decoderReady;
	private int requiredPdfObjects;
	private int width;
	private int height;
	private int samplesPerPixel = 1; 
	private int compression = 1; 
	private int photometricInterpretation; 
	private int[] bitsPerSample;
	private boolean nextImageLoaded = false;
	private boolean littleEndian = false;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private TiffImageData nextImage = null;

	private static String[] strings = {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
            };

    public TiffImageData(int offset, TiffReader reader, boolean littleEndian)
    {
        // Parses the directory at the given offset, then records the byte order, which the
        // directory-only constructor cannot receive.
        this(new TiffDirectory(reader, offset));
        this.littleEndian = littleEndian;
    }

    public TiffImageData(TiffDirectory fileDirectory) 
    {
        this.decoderReady = false;
        this.requiredPdfObjects = 1;
        this.directory = fileDirectory;

        // Tags 256 and 257 are the TIFF image width and length; each stays 0 if the directory
        // lacks its tag.
        if (this.directory.moveTo(256))
            this.width = this.directory.readShortOrLong();

        if (this.directory.moveTo(257))
            this.height = this.directory.readShortOrLong();

        // Tags 258, 259, 262 and 277 give bits per sample, compression, photometric interpretation
        // and samples per pixel. Without its tag, compression keeps 1 (uncompressed) and samples
        // per pixel keeps 1.
        if (this.directory.moveTo(258)) 
            this.bitsPerSample = directory.readShortArray();

        if (this.directory.moveTo(259))
            this.compression = directory.readShort();

        if (this.directory.moveTo(262))
            this.photometricInterpretation = this.directory.readShort();

        if (this.directory.moveTo(277)) 
            this.samplesPerPixel = this.directory.readShortOrLong();

        // Without tag 258, every sample defaults to 1 bit, with one entry per sample; for example,
        // samplesPerPixel 3 gives {1, 1, 1}.
        if (this.bitsPerSample == null) 
        {
            this.bitsPerSample = new int[this.samplesPerPixel];
            int i = 0;
            while (i < samplesPerPixel)
            {
                this.bitsPerSample[i] = 1;
                i++;
            }
        }

        float xDpi = 0;
        float yDpi = 0;

        // Tags 282 and 283 are the horizontal and vertical resolution; a value of 0 marks a
        // resolution that was not given.
        if (this.directory.moveTo(282))
            xDpi = this.directory.readRational();

        if (this.directory.moveTo(283)) 
            yDpi = this.directory.readRational();

        int resUnit = 1;
        // Tag 296 is the resolution unit. Unit 1 means no absolute unit, so the scales stay 1.0
        // for it and for any value other than 2 or 3.
        if (this.directory.moveTo(296)) 
            resUnit = this.directory.readShort();

        this.directory.moveBackTo(262);
        switch (resUnit) 
        {
            // For inches, the scale is 72 points per inch over dpi, so 300 dpi gives 0.24; a
            // missing or non-positive resolution falls back to that same 0.24.
            case 2:
                if (xDpi <= 0) 
                    this.scaleX = 0.24f;
                else
                    this.scaleX = 72.0f / xDpi;

                if (yDpi <= 0) 
                    this.scaleY = 0.24f;
                else
                    this.scaleY = 72.0f / yDpi;
                break;

            // For centimetres, the scale is 28.346457 points per cm (72 / 2.54) over dots per cm,
            // so 118 gives about 0.24.
            case 3:

                if (xDpi <= 0) 
                    this.scaleX = 0.24f;
                else
                    this.scaleX = 28.346457f / xDpi;
               
                if (yDpi <= 0) 
                    this.scaleY = 0.24f;
                else
                    this.scaleY = 28.346457f / yDpi;
                break;
        }

        if (Resource.count != 0)
			ImageData.mode++;

    }

    private void ensureDecoded()
    {
    	// The decoder is built once, and later draws reuse it.
    	if (!this.decoderReady)
    	{
    		selectDecoder();
    		this.decoderReady = true;
    	}
    }

    // Picks the decoder matching the TIFF compression tag value
    private void selectDecoder() 
    {
        // Values 7 and 8 are rejected like unknown values, each with its own message, and the
        // default message embeds the compression number. Every decoder receives this image and its
        // directory.
        switch (this.compression) 
        {
            case 1: {
                this.decoder = new UncompressedDecoder(this, this.directory);
                break;
            }
            case 2: {
                this.decoder = new ModifiedHuffmanDecoder(this, this.directory);
                break;
            }
            case 3: {
                this.decoder = new Ccitt3Decoder(this, this.directory);
                break;
            }    
            case 4: {
                this.decoder = new Ccitt4Decoder(this, this.directory);
                break;
            }
            case 5: {
                this.decoder = new LzwDecoder(this, this.directory);
                break;
            }
            case 6: {
                this.decoder = new JpegDecoder(this, this.directory);
                break;
            }
            case 7: {
                throw new ImageParsingException(strings[3]);
            }
            case 8: {
                throw new ImageParsingException(strings[1]);
            }
            case 32773: {
                this.decoder = new PackBitsDecoder(this, this.directory);
                break;
            }
            default: {
                throw new ImageParsingException(strings[0] + this.compression + strings[2]);
            }
        }
    }

    private static String decodeString(char[] data)
    {
        char[] decoded = data;
        for(int i = 0, len = data.length; len>i;i++)
        {
            switch(i%5)
            {
                case 0:decoded[i]=(char)(55^data[i]);break;
                case 1:decoded[i]=(char)(44^data[i]);break;
                case 2:decoded[i]=(char)(99^data[i]);break;
                case 3:decoded[i]=(char)(56^data[i]);break;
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

    public void setRequiredPdfObjects(int objectNumber)
    {
    	// Lets code outside this class set the count that getRequiredPdfObjects reports; the count
    	// starts at 1.
    	requiredPdfObjects = objectNumber;
    }

	@Override
	public void draw(DocumentWriter writer)
	{
		// Both draw paths share the one lazily built decoder, which writes the image data here.
		ensureDecoded();
		decoder.draw(writer);
	}

	@Override
	public void draw(OperatorWriter writer, float x, float y, float width, float height) 
	{
        // Builds the decoder before delegating to the base class drawing.
        ensureDecoded();
        super.draw(writer, x, y, width, height);
    }

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getRequiredPdfObjects()
	{
		return requiredPdfObjects;
	}

	@Override
	public float getScaleX()
	{
		return scaleX;
	}

	@Override
	public float getScaleY() 
	{
		return scaleY;
	}

	@Override
	public int getWidth() 
	{
		return width;
	}	

	public int getSamplesPerPixel()
	{
		return samplesPerPixel;
	}

	public int[] getBitsPerSample() 
	{
		return bitsPerSample;
	}

	public int getPhotometricInterpretation() 
	{
		return photometricInterpretation;
	}
	public boolean isLittleEndian() 
	{
		return littleEndian;
	}
	/** A page of the image's size that shows the image. */
	public com.dravomex.dynamicpdf.Page getPage()
	{
		// Page size in points is pixels times scale; for example, 2550 x 3300 px at 300 dpi gives
		// 612 x 792, and the image sits at the origin.
		com.dravomex.dynamicpdf.Page page = new com.dravomex.dynamicpdf.Page(width * scaleX, height * scaleY, 0);
		page.getElements().add(new com.dravomex.dynamicpdf.pageelements.Image(this, 0, 0));
		return page;
	}

	public TiffImageData getNextImage() 
	{
		// The flag is set even when no next directory exists, so a null result is cached too and
		// the chain is read only once.
		if (this.nextImageLoaded)
			return this.nextImage;
		TiffDirectory nextDir = this.directory.getNextSubFile();
		if (nextDir != null) {
			nextImage = new TiffImageData(nextDir);
			// The byte order is copied because the directory-only constructor leaves it false.
			nextImage.littleEndian = this.littleEndian;
		}
		this.nextImageLoaded = true;
		return nextImage;
	}
}
