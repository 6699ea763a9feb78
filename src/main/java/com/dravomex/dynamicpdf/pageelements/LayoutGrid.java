package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.io.PageWriter;

/**
  * Specifies a PageElement that can be added to a Page to draw a measurement grid in your document.
  *
  */
public class LayoutGrid extends PageElement
{

	private boolean title = true;
	private GridType type;

	/**
	  * Initializes an instance of the LayoutGrid class with default settings.
	  * 
	  */
	public LayoutGrid()
	{
		this(GridType.DECIMAL, true);
	}

	/**
	  * Initializes an instance of the LayoutGrid class with the specified grid type.
	  * 
	  * @param type Grid type to use.
	  */
	public LayoutGrid(GridType type)
	{
		this(type, true);
	}

	/**
	  * Initializes an instance of the LayoutGrid class with the specified grid type and title settings.
	  * 
	  * @param type Grid type to use.
	  * @param title <span class="nolinebreak">true</span> to display a title on the grid indicating its type; otherwise <span class="nolinebreak">false</span>.
	  */
	public LayoutGrid(GridType type, boolean title)
	{
		super.checkLicense(layoutId);
		this.title = title;
		this.type = type;
	}

	/**
	  * Initializes an instance of the LayoutGrid class with the default grid type and the specified title setting.
	  * 
	  * @param title <span class="nolinebreak">true</span> to display a title on the grid indicating its type; otherwise <span class="nolinebreak">false</span>.
	  */
	public LayoutGrid(boolean title)
	{
		this(GridType.DECIMAL, title);
	}

	/**
	  * Draws the grid and labels.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawDecimalGrid(PageWriter writer, float bodyWidth, float bodyHeight)
	{
		String titleText;

		writer.setTextMode();

	    if(title)
	    {
	    	titleText = labels[3];
	        new Label(titleText, 2 - writer.getDimensions().getLeftMargin(), 0 - writer.getDimensions().getTopMargin(), 400, 10, Font.getHelvetica(), 10F).draw(writer);
	    }

		writer.setFont(Font.getHelvetica(), 6F);
		drawVerticalLabels(writer, bodyWidth, bodyHeight, 10);
		drawHorizontalLabels(writer, bodyWidth, bodyHeight, 10);
		writer.setGraphicsMode();

		writer.setLineStyle(new LineStyle(new float[]{1, 2}));
		writer.setLineWidth(0.5F);
		writer.setStrokeColor(new Grayscale(127));

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 10F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 20F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 30F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 40F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 60F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 70F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 80F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 90F);

		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 10F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 20F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 30F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 40F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 60F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 70F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 80F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 90F);

	    writer.setStrokeColor(new Grayscale(63));
	    writer.setLineWidth(1);

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 50F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 50F);

	    writer.setStrokeColor(Grayscale.getBlack());

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 0F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 0F);
	}

	/**
	  * Draws the grid lines within the  PageElement.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawVerticalLines(PageWriter writer, float bodyWidth, float bodyHeight, float divisionValue, float origin)
	{

		float d = origin;

		if(!TaggablePageElement.strictTagging)
		if(! (d < bodyWidth))
		return;

		// Draw vertical grid lines.
		do
		{
			writer.write_m_(d, 0F);
			writer.write_l_(d, bodyHeight);
			writer.write_S();
			d += divisionValue;
		}
		while(d < bodyWidth);
	}

	/**
	  * Draws the labels within the  PageElement.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawVerticalLabels(PageWriter writer, float bodyWidth, float bodyHeight, int step)
	{

		if(TaggablePageElement.strictTagging)
		{

			int idx;
			char[] c;

			idx = 0;
			do
			{
				c = new Integer(idx).toString().toCharArray();

				writer.write_Tm(0F, 1F, -1F, 0F, idx + 2, -2F);
				writer.write_Tj_(c, false);

				writer.write_Tm(0F, 1F, -1F, 0F, idx + 2, Font.getHelvetica().getTextWidth(c, 6F) + bodyHeight + 2.0F);
				writer.write_Tj_(c, false);

				idx += step;
			}
			while(idx < bodyWidth - 6);

			c = new Float(bodyWidth).toString().toCharArray();

			writer.write_Tm(0F, 1F, -1F, 0F, bodyWidth + 2.0F, -2F);
			writer.write_Tj_(c, false);

			writer.write_Tm(0F, 1F, -1F, 0F, bodyWidth + 2.0F, Font.getHelvetica().getTextWidth(c, 6F) + bodyHeight + 2.0F);
			writer.write_Tj_(c, false);
		}
		else
		{

			int d = 0;
			char[] c;

			if(d < bodyWidth - 6)
			{
				do
				{
					c = new Integer(d).toString().toCharArray();

					writer.write_Tm(0F, 1F, -1F, 0F, d + 2.0F, -2F);
					writer.write_Tj_(c, false);

					writer.write_Tm(0F, 1F, -1F, 0F, d + 2.0F, Font.getHelvetica().getTextWidth(c, 6F) + bodyHeight + 2.0F);
					writer.write_Tj_(c, false);

					d += step;
				}
				while(d < bodyWidth - 6);
			}

			c = new Float(bodyWidth).toString().toCharArray();

			writer.write_Tm(0F, 1F, -1F, 0F, bodyWidth + 2.0F, -2F);
			writer.write_Tj_(c, false);

			writer.write_Tm(0F, 1F, -1F, 0F, bodyWidth + 2.0F, Font.getHelvetica().getTextWidth(c, 6F) + bodyHeight + 2.0F);
			writer.write_Tj_(c, false);
		}

	}

	/**
	  * Draws the grid and labels.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawInchGrid(PageWriter writer, float bodyWidth, float bodyHeight)
	{
		String titleText;

		writer.setTextMode();

	    if(title)
	    {
	    	titleText = labels[0];
	        new Label(titleText, 2 - writer.getDimensions().getLeftMargin(), 0 - writer.getDimensions().getTopMargin(), 400, 10, Font.getHelvetica(), 10F).draw(writer);
	    }

		writer.setFont(Font.getHelvetica(), 6F);
		drawVerticalLabels(writer, bodyWidth, bodyHeight, 18);
		drawHorizontalLabels(writer, bodyWidth, bodyHeight, 18);
		writer.setGraphicsMode();

		writer.setLineStyle(new LineStyle(new float[]{1, 2}));
		writer.setLineWidth(0.5F);
		writer.setStrokeColor(new Grayscale(127));

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 9F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 18F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 27F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 45F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 54F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 63F);

		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 9F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 18F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 27F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 45F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 54F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 63F);

	    writer.setStrokeColor(new Grayscale(63));
	    writer.setLineWidth(1);

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 36F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 36F);

	    writer.setStrokeColor(Grayscale.getBlack());

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 0F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 0F);
	}

	/**
	  * Draws the grid lines within the  PageElement.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawHorizontalLines(PageWriter writer, float bodyWidth, float bodyHeight, float divisionValue, float origin)
	{

		float d = origin;

		if(!TaggablePageElement.strictTagging)
		if(! (d < bodyHeight))
		return;

		// Draw horizontal grid lines.
		do
		{
			writer.write_m_(0F, d);
			writer.write_l_(bodyWidth, d);
			writer.write_S();
			d += divisionValue;
		}
		while(d < bodyHeight);
	}

	/**
	  * Draws the labels within the  PageElement.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawHorizontalLabels(PageWriter writer, float bodyWidth, float bodyHeight, int step)
	{

		if(TaggablePageElement.strictTagging)
		{

			Integer idx;
			Float h;

			char[] c;

			int i = 0;
			do
			{
				idx = new Integer(i);
				c = idx.toString().toCharArray();

				writer.write_Tm(-2.5F - Font.getHelvetica().getTextWidth(idx.toString(), 6F), (idx.intValue()) + 2.0F);
				writer.write_Tj_(c, false);

				writer.write_Tm(bodyWidth + 2.5F, (idx.intValue()) + 2.0F);
				writer.write_Tj_(c, false);

				i += step;
			}
			while(i < bodyHeight - 6);

			h = new Float(bodyHeight);
			c = h.toString().toCharArray();

			writer.write_Tm(-2.5F - Font.getHelvetica().getTextWidth(h.toString(), 6F), bodyHeight + 2.0F);
			writer.write_Tj_(c, false);

			writer.write_Tm(bodyWidth + 2.5F, bodyHeight + 2.0F);
			writer.write_Tj_(c, false);
		}
		else
		{

			Integer i;
			Float h;
			char[] c;

			int d = 0;
			if(d < bodyHeight - 6)
			{
				do
				{
					i = new Integer(d);
					c = i.toString().toCharArray();

					writer.write_Tm(-2.5F - Font.getHelvetica().getTextWidth(i.toString(), 6F), (i.intValue()) + 2.0F);
					writer.write_Tj_(c, false);

					writer.write_Tm(bodyWidth + 2.5F, (i.intValue()) + 2.0F);
					writer.write_Tj_(c, false);

					d += step;
				}
				while(d < bodyHeight - 6);
			}

			h = new Float(bodyHeight);
			c = h.toString().toCharArray();

			writer.write_Tm(-2.5F - Font.getHelvetica().getTextWidth(h.toString(), 6F), bodyHeight + 2.0F);
			writer.write_Tj_(c, false);

			writer.write_Tm(bodyWidth + 2.5F, bodyHeight + 2.0F);
			writer.write_Tj_(c, false);
		}
	}

	/**
	  * Draws the grid and labels.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawCentimeterGrid(PageWriter writer, float bodyWidth, float bodyHeight)
	{
		String titleText;

		writer.setTextMode();

	    if(title)
	    {
	    	titleText = labels[2];
	        new Label(titleText, 2 - writer.getDimensions().getLeftMargin(), 0 - writer.getDimensions().getTopMargin(), 400, 10, Font.getHelvetica(), 10F).draw(writer);
	    	titleText = labels[1];
	        new Label(titleText, 230 - writer.getDimensions().getLeftMargin(), 0 - writer.getDimensions().getTopMargin(), 400, 10, Font.getHelvetica(), 10F, RgbColor.getBlue()).draw(writer);
	    }

		writer.setFont(Font.getHelvetica(), 6);
	    writer.setFillColor(Grayscale.getBlack());
		drawVerticalLabels(writer, bodyWidth, bodyHeight, 10);
		drawHorizontalLabels(writer, bodyWidth, bodyHeight, 10);
		writer.setGraphicsMode();

		writer.setLineStyle(new LineStyle(new float[]{2, 1}));
		writer.setLineWidth(0.5F);
	    writer.setStrokeColor(RgbColor.getBlue());

		drawVerticalLines(writer, bodyWidth, bodyHeight, 28.346F, 0F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 28.346F, 0F);

		writer.setLineStyle(new LineStyle(new float[]{1, 2}));
		writer.setStrokeColor(new Grayscale(127));

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 10F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 20F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 30F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 40F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 60F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 70F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 80F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 90F);

		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 10F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 20F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 30F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 40F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 60F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 70F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 80F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 90F);

		writer.setStrokeColor(new Grayscale(63));
		writer.setLineWidth(1);

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 50F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 50F);

	    writer.setStrokeColor(Grayscale.getBlack());

		drawVerticalLines(writer, bodyWidth, bodyHeight, 100F, 0F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 100F, 0F);
	}

	/**
	  * Draws the grid and labels.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	private void drawPicaGrid(PageWriter writer, float bodyWidth, float bodyHeight)
	{
		String titleText;

		writer.setTextMode();

	    if(title)
	    {
	    	titleText = labels[4];
	        new Label(titleText, 2 - writer.getDimensions().getLeftMargin(), 0 - writer.getDimensions().getTopMargin(), 400, 10, Font.getHelvetica(), 10F).draw(writer);
	    }

		writer.setFont(Font.getHelvetica(), 6);
		drawVerticalLabels(writer, bodyWidth, bodyHeight, 12);
		drawHorizontalLabels(writer, bodyWidth, bodyHeight, 12);
		writer.setGraphicsMode();

		writer.setLineStyle(new LineStyle(new float[]{1, 2}));
		writer.setLineWidth(0.5F);
	    writer.setStrokeColor(new Grayscale(127));

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 6F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 12F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 18F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 24F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 30F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 42F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 48F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 54F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 60F);
		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 66F);

		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 6F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 12F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 18F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 24F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 30F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 42F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 48F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 54F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 60F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 66F);

	    writer.setStrokeColor(new Grayscale(63));
	    writer.setLineWidth(1);

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 36F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 36F);

	    writer.setStrokeColor(Grayscale.getBlack());

		drawVerticalLines(writer, bodyWidth, bodyHeight, 72F, 0F);
		drawHorizontalLines(writer, bodyWidth, bodyHeight, 72F, 0F);
	}

	/**
	  * Returns a value indicating whether title text is displayed on the grid indicating its type.
	  * 
	  * @return <span class="nolinebreak">true</span> if a title is displayed on the grid indicating its type; otherwise <span class="nolinebreak">false</span>.
	  */
	public boolean getTitle()
	{
		return title;
	}

	/**
	  * Returns a GridType enumeration value indicating the type of grid.
	  * 
	  * @return A GridType enumeration value indicating the type of grid.
	  */
	public GridType getType()
	{
		return type;
	}

	/**
	  * Sets a value indicating whether title text is displayed on the grid indicating its type.
	  * 
	  * @param value <span class="nolinebreak">true</span> if a title is displayed on the grid indicating its type; otherwise <span class="nolinebreak">false</span>.
	  */
	public void setTitle(boolean value)
	{
		title = value;
	}

	/**
	  * Sets a GridType enumeration value indicating the type of grid.
	  * 
	  * @param value A GridType enumeration value indicating the type of grid.
	  */
	public void setType(GridType value)
	{
		type = value;
	}

	/**
	  * Draws the grid and labels.
	  * 
	  * @param writer Object responsible for writing the command and text stream to the Document Object Model.
	  */
	@Override
	public void draw(PageWriter writer)
	{
		boolean strictTagging = TaggablePageElement.strictTagging;
		float bodyWidth;
		float bodyHeight;

		bodyWidth = writer.getDimensions().getBody().getWidth();
		bodyHeight = writer.getDimensions().getBody().getHeight();

		// With strict tagging set, each grid falls through to the next one.
		switch(type.getValue())
		{
			case GridType.VAR_DECIMAL :
				drawDecimalGrid(writer, bodyWidth, bodyHeight);
				if(!strictTagging)
				break;

			case GridType.VAR_STANDARD :
				drawInchGrid(writer, bodyWidth, bodyHeight);
				if(!strictTagging)
				break;

			case GridType.VAR_METRIC :
				drawCentimeterGrid(writer, bodyWidth, bodyHeight);
				if(!strictTagging)
				break;

			case GridType.VAR_PRINT :
				drawPicaGrid(writer, bodyWidth, bodyHeight);
				break;

			default :
				break;
		}

		// Stroke the border of the grid.
		writer.setGraphicsMode();
		writer.setLineWidth(1F);
	    writer.setStrokeColor(Grayscale.getBlack());
	    writer.setFillColor(Grayscale.getBlack());
		writer.setLineStyle(LineStyle.getSolid());
		writer.write_re(0F, 0F, bodyWidth, bodyHeight);
		writer.write_S();
	}

	private static String decodeChars(char[] chars)
	{
	    int length = chars.length;
	    for (int i = 0; i < length; i++)
	    {
	        int key;
	        switch (i % 5)
	        {
	            case 0:
	                key = 3;
	                break;
	            case 1:
	                key = 90;
	                break;
	            case 2:
	                key = 97;
	                break;
	            case 3:
	                key = 42;
	                break;
	            default:
	                key = 52;
	                break;
	        }
	        chars[i] = (char)(chars[i] ^ key);
	    }
	    return new String(chars).intern();
	}

	private static char[] decodeInput(String encodedValue)
	{
	    char[] chars = encodedValue.toCharArray();
	    
	    // Single-character values get an extra XOR on their first element
	    if (chars.length == 1)
	    {
	        chars[0] ^= 52;
	    }

	    return chars;
	}


	/**
	 * Does nothing; the check is made in the constructor.
	 *
	 */
	@Override
	protected void checkLicense(long layoutId)
	{
	}



	// The grid title labels.
	private static String[] labels = {decodeChars(decodeInput("")),
	decodeChars(decodeInput("")),
	decodeChars(decodeInput("")),
	decodeChars(decodeInput("")),
	decodeChars(decodeInput(""))};

private long layoutId = 1979032355532309791L;

}
