package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;
import com.dravomex.dynamicpdf.io.OperatorWriter;

/**
 * Class PageDimensions provides an implementation of the AreaDimensions class.
 * It provides convenience methods tailored for page dimension rectangles.
 * 
 *
 */
public class PageDimensions extends AreaDimensions {
	private static final float defaultMargin = 50.0F;
	private static String[] strings = new String[] {
			com.dravomex.dynamicpdf.PageDimensions
					.decodeChars(com.dravomex.dynamicpdf.PageDimensions.toKeyChars("")),
			com.dravomex.dynamicpdf.PageDimensions
					.decodeChars(com.dravomex.dynamicpdf.PageDimensions.toKeyChars("")) };
	private static final PageOrientation defaultOrientation = PageOrientation.PORTRAIT;
	private static byte[] mediaBoxName = new byte[] {'M', 'e', 'd', 'i', 'a', 'B', 'o', 'x'};
	private static byte[] cropBoxName = new byte[] {'C', 'r', 'o', 'p', 'B', 'o', 'x'};

	/**
	 * Constructs a new PageDimensions object.
	 * 
	 * @param x
	 *            Width of the page dimension rectangle.
	 * @param y
	 *            Height of the page dimension rectangle.
	 */
	public PageDimensions(float x, float y) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(x, y), 50.0F);
	}

	/**
	 * Constructs a new PageDimensions object.
	 * 
	 * @param x
	 *            Width of the page dimension rectangle.
	 * @param y
	 *            Height of the page dimension rectangle.
	 * @param margin
	 *            Margin in points.
	 */
	public PageDimensions(float x, float y, float margin) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(x, y), margin);
	}

	/**
	 * Constructs a new PageDimensions object from Dimensions. Margins will be
	 * set to 50 points.
	 * 
	 * @param dimensions
	 *            Dimensions that hold the dimensions for the page.
	 */
	public PageDimensions(Dimensions dimensions) {
		this(dimensions, 50.0F);
	}

	/**
	 * Constructs a new PageDimensions object from Dimensions. Margins will be
	 * set to the margin parameter.
	 * 
	 * @param dimensions
	 *            Dimensions that hold the dimensions for the page.
	 * @param margin
	 *            Margin in points.
	 */
	public PageDimensions(Dimensions dimensions, float margin) {
		super(dimensions.cloneMe(), new Dimensions(dimensions.cloneMe(), margin));
	}

	/**
	 * Constructs a new PageDimensions object from two Dimensions.
	 * 
	 * @param edge
	 *            Dimensions of the page edge.
	 * @param body
	 *            Dimensions of the page body.
	 */
	public PageDimensions(Dimensions edge, Dimensions body) {
		super(edge.cloneMe(), body.cloneMe());
	}

	/**
	 * Constructs a new PageDimensions object of PageOrientation.PORTRAIT with
	 * the given PageSize.
	 * 
	 * @param size
	 *            The dimensions of the given page size will be used in this
	 *            PageDimensions.
	 */
	public PageDimensions(PageSize size) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(size,
				com.dravomex.dynamicpdf.PageDimensions.defaultOrientation), 50.0F);
	}

	/**
	 * Constructs a new PageDimensions object of PageOrientation.PORTRAIT with
	 * the given PageSize form the given page size and sets the margins.
	 * 
	 * @param size
	 *            The dimensions of the given page size will be used in this
	 *            PageDimensions.
	 * @param margin
	 *            Margins in points.
	 */
	public PageDimensions(PageSize size, float margin) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(size,
				com.dravomex.dynamicpdf.PageDimensions.defaultOrientation), margin);
	}

	/**
	 * Constructs a new PageDimensions object from a PageSize and a
	 * PageOrientation.
	 * 
	 * @param size
	 *            The dimensions of the given page size will be used in this
	 *            PageDimensions.
	 * @param orientation
	 *            Orientation value, i.e. Portrait or Landscape.
	 */
	public PageDimensions(PageSize size, PageOrientation orientation) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(size, orientation), 50.0F);
	}

	/**
	 * Constructs a new PageDimensions object from a PageSize and a
	 * PageOrientation. The margins are set with given the margin value.
	 * 
	 * @param size
	 *            The dimensions of the given page size will be used in this
	 *            PageDimensions.
	 * @param orientation
	 *            Orientation value, i.e. Portrait or Landscape.
	 * @param margin
	 *            Margins in points.
	 */
	public PageDimensions(PageSize size, PageOrientation orientation, float margin) {
		this(com.dravomex.dynamicpdf.PageDimensions.createDimensions(size, orientation), margin);
	}

	private static Dimensions createDimensions(float x, float y) {
		return new Dimensions(x, y);
	}

	private static Dimensions createDimensions(PageSize size, PageOrientation orientation) {
		return new Dimensions(size, orientation);
	}

	private static String decodeChars(char[] in) {
		int len = in.length;
		for (int i = 0; len > i; i++) {

			int xorKey = 84;
			switch (i % 5) {
			case 0:
				xorKey = 88;
				break;
			case 1:
				xorKey = 9;
				break;
			case 2:
				xorKey = 50;
				break;
			case 3:
				xorKey = 114;
				break;
			case 4:
				xorKey = 84;
				break;
			}

			in[i] ^= xorKey;
		}
		return new String(in).intern();
	}

	private static char[] toKeyChars(String in) {
		char[] ret = in.toCharArray();
		if (ret.length == 1) {
			ret[0] ^= 84;
		}
		return ret;
	}

	@Override
	public float toPdfX(float x) {
		return getPdfX(x);
	}

	@Override
	public AreaDimensions getParentDimensions() {
		throw new GeneratorException(strings[1]);
	}

	@Override
	public void beginTransform(OperatorWriter writer) {
	}

	@Override
	public float getScaleX() {
		return 1.0F;
	}

	@Override
	public float toPdfY(float y) {
		return getPdfY(y);
	}

	@Override
	public void endTransform(OperatorWriter writer) {
	}

	@Override
	public float getScaleY() {
		return 1.0F;
	}

	/**
	 * Writes the MediaBox and CropBox dictionaries to the supplied
	 * DocumentWriter.
	 * 
	 * @param writer
	 *            The DocumentWriter instance.
	 */
	public void draw(DocumentWriter writer) {
		if (getEdge().getLeft() != 0.0F || getEdge().getTop() != 0.0F) {
			throw new IllegalArgumentException(strings[0]);
		}

		writer.writeName(mediaBoxName);
		writer.writeArrayOpen();
		writer.writeNumber0();
		writer.writeNumber0();
		writer.writeNumber(getEdge().getRight());
		writer.writeNumber(getEdge().getBottom());
		writer.writeArrayClose();
		if (!getBody().equals(getEdge())) {
			writer.writeName(cropBoxName);
			writer.writeArrayOpen();
			writer.writeNumber(getBody().getLeft());
			writer.writeNumber(getEdge().getBottom() - getBody().getBottom());
			writer.writeNumber(getBody().getRight());
			writer.writeNumber(getEdge().getBottom() - getBody().getTop());
			writer.writeArrayClose();
		}
	}

	@Override
	public float getPdfY(float y) {
		return getEdge().getBottom() - getBody().getTop() - y;
	}

	/**
	 * Sets the margins in points.
	 * 
	 * @param value
	 *            Margin for all sides.
	 */
	public void setMargins(float value) {
		setLeftMargin(value);
		setTopMargin(value);
		setRightMargin(value);
		setBottomMargin(value);
	}

	/**
	 * Sets the margins in points.
	 * 
	 * @param x
	 *            Left and right margins.
	 * @param y
	 *            Top and bottom margins.
	 */
	public void setMargins(float x, float y) {
		setLeftMargin(x);
		setTopMargin(y);
		setRightMargin(x);
		setBottomMargin(y);
	}

	/**
	 * Sets the margins in points.
	 * 
	 * @param left
	 *            Left margin.
	 * @param top
	 *            Top margin.
	 * @param right
	 *            Right margin.
	 * @param bottom
	 *            Bottom margin.
	 */
	public void setMargins(float left, float top, float right, float bottom) {
		setLeftMargin(left);
		setTopMargin(top);
		setRightMargin(right);
		setBottomMargin(bottom);
	}
}
