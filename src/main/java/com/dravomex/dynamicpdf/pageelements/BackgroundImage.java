package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.imaging.ImageData;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.io.FileNotFoundException;

public class BackgroundImage extends TaggablePageElement 
{
	private ImageData imageData;

	// <summary>
	// Initializes a new instance of the  
	// <see cref="BackgroundImage"/> class with a path to image file on disk.
	// </summary>
	// <param name="fileName">Path to the image file on disk</param>
	public BackgroundImage(String fileName) throws FileNotFoundException
	{
		this(com.dravomex.dynamicpdf.imaging.ImageData.getImage(fileName));
	}

	// <summary>
	// Initializes a new instance of the  
	// <see cref="BackgroundImage"/> class with an array of bytes.
	// </summary>
	// <param name="data">Bytes representing the image.</param>
	public BackgroundImage(byte[] data)
	{
		this(com.dravomex.dynamicpdf.imaging.ImageData.getImage(data));
	}

	// <summary>
	// Initializes a new instance of the  
	// <see cref="BackgroundImage"/> class with a reference to a  
	// <see cref="ImageData"/> class.
	// </summary>
	// <param name="imageData">
	// <see cref="ImageData"/> object contains the image data.</param>
	public BackgroundImage(ImageData imageData)
	{
		this.imageData = imageData;
	}

	// <summary>
	// Extra padding beyond the left side of the body.
	// </summary>
	private int leftPadding = 0;

	// <summary>
	// Extra padding beyond the left side of the body.
	// </summary>
	public int getLeftPadding()
	{
		return leftPadding;
	}
	public void setLeftPadding(int value)
	{
		leftPadding = value;
	}

	// <summary>
	// Extra padding beyond the right side of the body.
	// </summary>
	private int rightPadding = 0;

	// <summary>
	// Extra padding beyond the right side of the body.
	// </summary>
	public int getRightPadding()
	{
		return rightPadding;
	}
	public void setRightPadding(int value)
	{
		rightPadding = value;
	}

	// <summary>
	// Extra padding beyond the top of the body.
	// </summary>
	private int topPadding = 0;

	// <summary>
	// Extra padding beyond the top of the body.
	// </summary>
	public int getTopPadding()
	{
		return topPadding;
	}
	public void setTopPadding(int value)
	{
		topPadding = value;
	}

	// <summary>
	// Extra padding beyond the bottom of the body.
	// </summary>
	private int bottomPadding = 0;

	// <summary>
	// Extra padding beyond the bottom of the body.
	// </summary>
	public int getBottomPadding()
	{
		return bottomPadding;
	}
	public void setBottomPadding(int value)
	{
		bottomPadding = value;
	}

	// <summary>
	// If true, the margins included in the calulation
	// of the area to draw the image on each Page.  If false,
	// the image is drawn on the edge of the Page.
	// </summary>
	private boolean useMargins = false;

	// <summary>
	// If true, the margins included in the calulation
	// of the area to draw the image on each Page.  If false,
	// the image is drawn on the edge of the Page.
	// </summary>
	public boolean getUseMargins()
	{
		return useMargins;
	}
	public void setUseMargins(boolean value)
	{
		useMargins = value;
	}

	@Override
	protected void checkLicense(long p_key)
	{
	}
	
	// <summary>
	// Draws the element to the document.
	// </summary>
	// <param name="writer">Low level object that draws the element.</param>
	@Override
	public void draw(PageWriter writer)
	{
		super.draw(writer);
		if (writer.getDocument().getTag() != null)
		{
			if (getTag() == null)
			{
				com.dravomex.dynamicpdf.Artifact artifact = new com.dravomex.dynamicpdf.Artifact();
				artifact.setType(com.dravomex.dynamicpdf.ArtifactType.BACKGROUND);
				com.dravomex.dynamicpdf.Dimensions dimensions = writer.getDimensions().getEdge();
				artifact.setBoundingBox(new com.dravomex.dynamicpdf.BoundingBox(dimensions.getLeft(), dimensions.getBottom(), dimensions.getRight(), dimensions.getTop()));

				setTag(artifact);
			}
			getTag().writeBegin(writer, this);
		}
		if (useMargins)
		{
			float imageWidth = (writer.getDimensions().getBody().getWidth() - rightPadding - leftPadding);
			float imageHeight = (writer.getDimensions().getBody().getHeight() - topPadding - bottomPadding);

			float x = writer.getDimensions().getPdfX(leftPadding);
			float y = writer.getDimensions().getPdfY(imageHeight) - topPadding;
			imageData.draw(writer, x, y, imageWidth, imageHeight);
		}
		if (!useMargins || TaggablePageElement.strictTagging)
		{
			com.dravomex.dynamicpdf.Dimensions dimensions = writer.getDimensions().getEdge();

			float imageWidth = (dimensions.getWidth() - rightPadding - leftPadding);
			float imageHeight = (dimensions.getHeight() - topPadding - bottomPadding);

			imageData.draw(writer, dimensions.getLeft() + leftPadding, dimensions.getTop() + topPadding, imageWidth, imageHeight);
		}
		if (writer.getDocument().getTag() != null)
		{
			writer.endMarkedContent();
		}
	}

	// <summary>
	// Gets the image data. 
	// </summary>
	public ImageData getImageData()
	{
		return imageData;
	}
}
