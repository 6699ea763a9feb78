/*
 * Models one table cell that holds either a page element or wrapped text, together with its column
 * and row span, optional style overrides and the state needed to lay it out across pages.
 * measureHeight builds the text lines and the content height. fitLines and layoutHeight then
 * choose the half-open slice [startLine, endLine) that fits the space available, and lock the row
 * when the text is cut. computeSpanHeight and computeHeight turn row heights into the height the
 * cell is drawn at. layoutCell, drawBorders and drawBorderLines paint the background and borders,
 * while drawContent and drawTaggedContent place the content, the latter also building
 * accessibility structure. Each drawing method moves the context x past its cell, so cells must be
 * drawn left to right.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeOwner;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.BoolRef;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.Resource;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

public class Cell2 {
	/**
	 * Set by assignWidth or updateWidth; for a cell spanning several columns it also includes the
	 * cell spacing between those columns.
	 */
	private float width;
	private float height;
	/**
	 * Cached result of the last measureHeight call with rowRendering true: the taller of the text
	 * block and the IArea element, padding and borders included.
	 */
	private float contentHeight;

	private int columnIndex;
	private int rowIndex;
	private Tag tag;

	private PageElement element = null;
	/**
	 * Wrapped text built by measureHeight; while null no text is drawn, and setText sets it back
	 * to null.
	 */
	private TextLineList textLines = null;
	private Border border = null;
	private CellPadding padding = null;

	/**
	 * Copied into the order of the structure elements that drawTaggedContent creates for the cell
	 * and its paragraph.
	 */
	private int tagOrder = 0;

	/**
	 * Tag the element carried before its first tagged draw, captured once so that clearing the
	 * element's tag after drawing does not lose it.
	 */
	private com.dravomex.dynamicpdf.Tag elementTag = null;
	/**
	 * Becomes true after the first drawTaggedContent call; later calls for a row that has a tag
	 * wrap the text as an artifact instead of a new paragraph.
	 */
	private boolean drawn = false;

	private BorderLine leftLine = null;
	private BorderLine rightLine = null;
	private BorderLine topLine = null;
	private BorderLine bottomLine = null;

	private boolean splittable = false;

	/**
	 * startLine and endLine bound the half-open range of text lines drawn in the current slice;
	 * lineEnded records whether that slice reaches the last line.
	 */
	private int startLine = 0;
	private int endLine = 0;
	private boolean lineEnded = true;

	/**
	 * Block height chosen by the last fitLines or layoutHeight call; computeSpanHeight returns it
	 * whenever the row's content height is smaller.
	 */
	private float minHeight = 0;
	/**
	 * measureHeight stores the text wrap width here.
	 */
	private float heightLimit = 0;

	private boolean spanned = false;

	/**
	 * Float.MIN_VALUE marks "not set"; the drawing methods then derive the height through
	 * computeSpanHeight instead.
	 */
	private float explicitHeight = java.lang.Float.MIN_VALUE;

	private Row2 row;
	private int columnSpan;
	private int rowSpan;
	private String text;
	private TextStyle2 style;

	/**
	 * Element cell: the style stays null, so the style getters report no override until a setter
	 * creates one.
	 */
	public Cell2(Row2 row, PageElement element, int columnSpan,
			int rowSpan) {
		this.row = row;
		this.element = element;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}

	/**
	 * A TextStyle2 is created only when at least one override is given, and a fontSize of
	 * Float.MIN_VALUE counts as "not given". A cell built with only text therefore keeps a null
	 * style.
	 */
	public Cell2(Row2 row, String text, Font font,
			float fontSize, Color textColor, Color backgroundColor,
			int columnSpan, int rowSpan) {
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;

		this.text = text;

		if (font != null) {
			if (style == null) {
				style = new TextStyle2();
			}
			style.setFont(font);
		}

		if (fontSize != java.lang.Float.MIN_VALUE) {
			if (style == null) {
				style = new TextStyle2();
			}
			style.setFontSize(fontSize);
		}

		if (textColor != null) {
			if (style == null) {
				style = new TextStyle2();
			}
			style.setTextColor(textColor);
		}

		if (backgroundColor != null) {
			if (style == null) {
				style = new TextStyle2();
			}

			style.setBackgroundColor(backgroundColor);
		}
	}

	/**
	 * Height of the lines from startLine up to, but not including, endLine: the y offset of the
	 * last line minus that of the first, plus one leading so the last line's own height is
	 * counted, plus a 0.001 margin. Example: offsets 0 and 24 with leading 12 give 36.001. endLine
	 * must be greater than startLine and no greater than the number of lines.
	 */
	private float measureLines(int startLine, int endLine) {
		return getTextLines().getLines()[endLine - 1]
				.getYOffset()
				- getTextLines().getLines()[startLine]
						.getYOffset() + getTextLines().getLeading() + .001f;
	}

	private float getTableSpacing() {
		return row.getTable().getCellSpacing();
	}

	float getContentHeight() {
		return this.contentHeight;
	}

	/**
	 * Counts how many lines from startLine fit between startX and endX, updating endLine and
	 * minHeight and returning the block height, which is 0 when nothing fits. completed is set
	 * false when no line fits, and true once at least one line is placed.
	 */
	float fitLines(float startX, float endX, boolean rowHeight,
			BoolRef completed) {
		float result = 0;
		boolean saved = TaggablePageElement.strictTagging;

		// The geometry comes from the table's resolved style grid at [column][row], not from this
		// cell's own padding or border fields.
		CellPadding padding = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getPadding();
		// The block starts with the vertical padding and the top and bottom border widths, so the
		// first line's test already includes the cell's frame.
		float blockCount = padding.getTop()
				+ (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getTop().getWidth()
				+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getBottom().getWidth())
				+ padding.getBottom();

		float availableHeight = endX - startX;

		// Kept so endLine can be restored if not even one line fits.
		int lastLine = endLine;
		int currentLine = startLine;

		while (saved || currentLine < getTextLines().size()) {
			// The next line no longer fits into the available height.
			if (blockCount + (getTextLines().getLeading()) > availableHeight) {
				// When the first line of the slice does not fit and rowHeight is set, that line is
				// forced in anyway so the row still moves forward.
				if (currentLine == startLine && rowHeight) {
					blockCount += getTextLines().getLeading();
					endLine = currentLine + 1;

					row.setLocked(true);

					if (saved == false) {
					} else {
						endLine = currentLine;

						if (currentLine != startLine) {
							row.setLocked(true);
						}
					}
				} else {
					// A later line that does not fit ends the slice before itself; the lines
					// already counted stay.
					endLine = currentLine;

					if (currentLine != startLine) {
						row.setLocked(true);
					}
				}

				row.setLocked(true);

				if (saved == false) {
					break;
				}
			}

			blockCount += getTextLines().getLeading();

			endLine = currentLine + 1;

			currentLine += 1;

			if (!(currentLine < getTextLines().size())) {
				break;
			}
		}

		// No line fitted: the slice is rejected and the previous endLine comes back, so the caller
		// can move the cell to more space.
		if (getTextLines() != null && endLine == startLine) {
			completed.value = false;
			endLine = lastLine;
		} else if (startLine != getTextLines().size()) {
			completed.value = true;
			// lineEnded tells the caller whether this slice finished the text or more lines are
			// left for a later part.
			lineEnded = (endLine == getTextLines().size());

			setMinHeight(blockCount);

			result = (startLine == endLine) ? 0 : blockCount;
		}

		return result;
	}

	void setExplicitHeight(float height) {
		explicitHeight = height;
	}

	/**
	 * Same line fitting as fitLines, but the height limit is endX itself, or startX when that is
	 * nonzero, and a first line that does not fit is always forced in. The block height then
	 * updates minHeight and may raise the row's content height.
	 */
	void layoutHeight(float startX, float endX, boolean rowHeight) {
		boolean saved = TaggablePageElement.strictTagging;

		CellPadding padding = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getPadding();

		float blockCount = padding.getTop()
				+ (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getTop().getWidth()
				+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getBottom().getWidth())
				+ padding.getBottom();

		if (startX != 0) {
			endX = startX;
		}

		int currentLine = getStartLine();

		while (saved || currentLine < getTextLines().size()) {
			if (blockCount + (getTextLines().getLeading()) > endX) {
				if (currentLine == getStartLine()) {
					endLine = currentLine + 1;

					blockCount += getTextLines().getLeading();

					if (saved) {
						endLine = currentLine;
					}
				} else {
					endLine = currentLine;
				}

				row.setLocked(true);

				if (saved == false) {
					break;
				}
			}

			endLine = currentLine + 1;

			blockCount += getTextLines().getLeading();

			currentLine += 1;

			if (!(currentLine < getTextLines().size())) {
				break;
			}
		}

		// lineEnded is only ever set true here, when the slice reaches the last line or is empty;
		// a false value from earlier is kept otherwise.
		if (endLine == getTextLines().size() || endLine == startLine) {
			lineEnded = true;
		}

		setMinHeight(blockCount);

		// The row's content height grows to this block on the first pass with rowHeight set, or
		// when the block is taller than the row content while the content is still below the
		// actual row height.
		if ((startX == 0 && rowHeight)
				|| (row.getContentHeight() < blockCount && row
						.getContentHeight() < row.getActualRowHeight())) {
			row.setContentHeight(blockCount);
		}
	}

	void assignColumnSpan(int value) {
		columnSpan = value;
	}

	void assignElement(PageElement value) {
		element = value;
	}

	void setLeftLine(BorderLine value) {
		leftLine = value;
	}

	/**
	 * Draws the element and the text slice without tagging. On every return path x is advanced
	 * past the cell: by the cell spacing (plus the layout's outer left border on column 0) before
	 * drawing, then by the cell width.
	 */
	void drawContent(DrawContext context, int columnIndex) {
		boolean saved = TaggablePageElement.strictTagging;
		CellPadding padding = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getPadding();

		float leftBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getLeft().getWidth();
		float rightBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getRight().getWidth();
		float topBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getTop().getWidth();
		float bottomBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getBottom().getWidth();
		// Vertical offset of the layout's outer top border, added to every y below.
		float beginY = context.getLayout().getBorder2().getTop().getWidth();

		float leftShift = (columnIndex == 0 ? context.getLayout().getBorder2()
				.getLeft().getWidth() : 0);

		float cellSpacing = getTableSpacing();

		context.setX(leftShift + context.getX() + cellSpacing);

		if (element != null) {
			float x;
			float y;
			float elementWidth;
			float elementHeight;

			// An element without IArea takes the whole inner box. Example: width 100, padding 4
			// and 4, borders 1 and 1 give an element width of 90.
			if (!(element instanceof IArea) && saved == false) {
				elementHeight = height
						- (padding.getTop() + padding.getBottom())
						- (topBorderWidth + bottomBorderWidth);
				elementWidth = getWidth()
						- (padding.getLeft() + padding.getRight())
						- (leftBorderWidth + rightBorderWidth);

				x = context.getX() + padding.getLeft() + leftBorderWidth;
				y = context.getY() + padding.getTop() + cellSpacing
						+ topBorderWidth + beginY;
			} else {
				// An IArea element keeps its own size and is positioned by the cell's alignment
				// inside the cell.
				IArea area = (IArea) element;

				elementHeight = area.getHeight();
				elementWidth = area.getWidth();

				// 2 = center, 3 = right, anything else = left
				switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getStyle().getTextAlign().getValue()) {
				case 3:

					// Right alignment places the element's right edge at the inner right side.
					// Example: width 100, right padding 4, element 30, border 1 puts it at cell x
					// + 65.
					x = context.getX()
							+ (width - padding.getRight()
									- elementWidth - rightBorderWidth);

					if (saved == false) {
						break;
					}
				case 2:

					// Centering uses the full cell width, without padding or borders.
					x = context.getX() + (width - elementWidth) / 2f;

					if (saved == false) {
						break;
					}
				default:

					x = context.getX() + padding.getLeft() + leftBorderWidth;
				}

				// 2 = middle, 3 = bottom, anything else = top
				switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getStyle().getVerticalAlign().getValue()) {
				case 3:

					// Bottom alignment puts the element's bottom edge just above the bottom
					// padding and border.
					y = context.getY()
							+ cellSpacing
							+ (height - padding.getBottom() - elementHeight - bottomBorderWidth)
							+ beginY;

					if (saved == false) {
						break;
					}
				case 2:

					y = context.getY() + cellSpacing
							+ (height - elementHeight) / 2f + beginY;

					if (saved == false) {
						break;
					}
				default:

					y = context.getY() + padding.getTop() + cellSpacing
							+ topBorderWidth + beginY;
				}
			}

			// The shift is paired with resetDimensions after the draw, so it applies only to this
			// element.
			context.getWriter().setDimensionsShift(x, y, elementWidth,
					elementHeight);
			element.draw(context.getWriter());
			context.getWriter().resetDimensions();
		}

		if (getTextLines() != null) {
			context.getWriter().setTextMode();

			boolean autoLeading = false;
			boolean rightToLeft = false;

			// The resolved italic value drives the right-to-left flag passed to the line drawer: 1
			// turns it on, 2 leaves it off when strictTagging is false, and any other value keeps
			// the default off.
			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getItalic().getValue()) {
			case 1:
				rightToLeft = true;
				break;
			case 2:
				rightToLeft = false;

				if (saved == true) {
					rightToLeft = true;
				}
				break;
			default:
				break;
			}

			// Likewise, the resolved bold value drives the automatic leading flag.
			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getBold().getValue()) {
			case 1:
				autoLeading = true;
				break;
			case 2:
				autoLeading = false;

				if (saved == true) {
					autoLeading = true;
				}
				break;
			default:
				break;
			}

			float yShift;

			// 2 = middle, 3 = bottom, anything else = top
			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getVerticalAlign().getValue()) {
			case 3:
				// With an empty slice nothing is drawn, but x must still move past the cell before
				// returning.
				if (endLine <= 0) {
					context.setX(context.getX() + getWidth());

					return;
				}

				// A slice that ends at the last line is sized by the whole text's required height;
				// a partial slice is measured from its own lines.
				if (endLine == getTextLines().size()) {
					yShift = height - getTextLines().getRequiredHeight(0);
				} else {
					yShift = height - measureLines(startLine, endLine);
				}

				// Example: height 60, slice 36.001, bottom padding 4, border 1 give a yShift near
				// 18.999 below the cell top.
				yShift = yShift - padding.getBottom() - bottomBorderWidth;

				getTextLines().draw(
						context.getWriter(),
						context.getX() + padding.getLeft()
								+ leftBorderWidth,
						context.getY() + cellSpacing + yShift + beginY,
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextAlign(),
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextColor(), rightToLeft,
						startLine, endLine, autoLeading);

				if (saved == false) {
					context.setX(context.getX() + getWidth());

					return;
				}
			case 2:
				if (endLine <= 0) {
					context.setX(context.getX() + getWidth());

					return;
				}

				if (endLine == getTextLines().size()) {
					// Middle alignment centres the text block in the full cell height without
					// subtracting padding. Example: height 60 and text 24 give yShift 18.
					yShift = height / 2f
							- getTextLines().getRequiredHeight(0) / 2f;
				} else {
					yShift = height / 2f - measureLines(startLine, endLine)
							/ 2f;
				}

				getTextLines().draw(
						context.getWriter(),
						context.getX() + padding.getLeft()
								+ leftBorderWidth,
						context.getY() + cellSpacing + yShift + beginY,
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextAlign(),
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextColor(), rightToLeft,
						startLine, endLine, autoLeading);

				if (saved == false) {
					context.setX(context.getX() + getWidth());

					return;
				}
			default:
				// Top alignment starts below the top padding and border; an empty slice draws
				// nothing.
				if (endLine > 0) {
					getTextLines().draw(
							context.getWriter(),
							context.getX() + padding.getLeft()
									+ leftBorderWidth,
							context.getY() + padding.getTop() + cellSpacing
									+ topBorderWidth + beginY,
							row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
									.getStyle().getTextAlign(),
							row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
									.getStyle().getTextColor(), rightToLeft,
							startLine, endLine, autoLeading);
				}
			}
		}

		// Moves x to the right edge of this cell so the next cell starts there.
		context.setX(context.getX() + getWidth());
	}

	/**
	 * Computes the drawn height, fills the background and stores the four border lines for later
	 * stroking; no border is stroked here. The style lookups use the cell's own row index, while
	 * the rowIndex parameter only feeds computeSpanHeight.
	 */
	void layoutCell(DrawContext context, int columnIndex, int rowIndex) {
		boolean saved = TaggablePageElement.strictTagging;

		Color backgroundColor = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getStyle().getBackgroundColor();
		// An explicit height wins; otherwise the height comes from the row span.
		height = (getExplicitHeight() != java.lang.Float.MIN_VALUE) ? getExplicitHeight()
				: computeSpanHeight(context, rowIndex);

		float cellSpacing = context.getLayout().getCellSpacing();
		float leftBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getWidth();
		float rightBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getWidth();
		float topBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getTop().getWidth();
		float bottomBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getWidth();
		float verticalShift = context.getLayout().getBorder2().getTop()
				.getWidth();

		float horizontalShift = (columnIndex == 0) ? context.getLayout()
				.getBorder2().getLeft().getWidth() : 0;

		context.setX(horizontalShift + (context.getX() + cellSpacing));

		// Graphics mode is switched on only when there is a background or at least one visible
		// border side.
		if (backgroundColor != null
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getRight().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getBottom().getLineStyle().equals(
								LineStyle.getNone())) {
			context.getWriter().setGraphicsMode();
		}

		if (backgroundColor != null) {
			context.getWriter().setFillColor(backgroundColor);

			// With a visible left border the fill starts after it and, if the right border is
			// visible too, also stops before it. Example: width 100, borders 2 and 2 give a fill
			// from x + 2 that is 96 wide.
			if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
					.getBorder().getLeft().getLineStyle().equals(
							LineStyle.getNone())) {
				float width = this.width - leftBorderWidth;

				if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getRight().getLineStyle().equals(
								LineStyle.getNone())) {
					width -= rightBorderWidth;
				}

				context.getWriter().write_re(
						((context.getX() + leftBorderWidth)),
						(context.getY() + cellSpacing + verticalShift), width,
						height);

				if (saved) {
					Resource.count += 1;

					context.getWriter().write_re(
							((context.getX())),
							(context.getY() + cellSpacing + verticalShift),
							this.width, height);
				}
			} else {
				// With no left border the fill covers the full cell width from x.
				context.getWriter().write_re(((context.getX())),
						(context.getY() + cellSpacing + verticalShift),
						width, height);
			}

			context.getWriter().write_f();
		}

		// Each border line runs through the middle of its side's border width, so a stroke of that
		// width stays inside the cell. Example: a left width of 1 puts the line at x + 0.5.
		leftLine = new BorderLine(context.getX() + (leftBorderWidth / 2f),
				context.getY() + verticalShift, context.getX()
						+ (leftBorderWidth / 2f), context.getY()
						+ verticalShift + height, row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getWidth(), row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getColor(), row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getLineStyle());

		// The right line sits half its width inside the right edge at x + width.
		rightLine = new BorderLine(context.getX() - rightBorderWidth / 2f
				+ getWidth(), context.getY() + verticalShift, context.getX()
				- (rightBorderWidth / 2f) + getWidth(), context.getY()
				+ verticalShift + height, row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getWidth(), row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getColor(), row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getLineStyle());

		topLine = new BorderLine(context.getX(),
				(context.getY() + topBorderWidth / 2f + verticalShift),
				context.getX() + this.getWidth(), (context.getY()
						+ topBorderWidth / 2f + verticalShift), row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getWidth(), row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getColor(), row.getTable()
						.getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getLineStyle());

		// The bottom line sits half its width above y + height.
		bottomLine = new BorderLine(context.getX(), context.getY() + height
				- bottomBorderWidth / 2f + verticalShift, context.getX()
				+ this.getWidth(), context.getY() + height - bottomBorderWidth
				/ 2f + verticalShift, row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getWidth(), row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getColor(), row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getLineStyle());

		// The stored lines keep the coordinates from before this move.
		context.setX(context.getX() + this.getWidth());
	}

	/**
	 * Tagged version of drawContent. When the document has a tag it first finds or creates the
	 * cell's structure element and attaches the element, or a group's children, beneath it, then
	 * draws like drawContent while opening paragraph, artifact or custom-tag marked content around
	 * the output.
	 */
	void drawTaggedContent(DrawContext context, int columnIndex,
			StructureElement parent) {
		boolean saved = TaggablePageElement.strictTagging;

		// The element's tag is captured only once, before any draw clears it.
		if (elementTag == null && element != null && element instanceof TaggablePageElement) {
			elementTag = ((TaggablePageElement) element).getTag();
		}

		PageWriter writer = context.getWriter();
		StructureElement cellElement;

		if (writer.getDocument().getTag() != null) {
			// A new structure element is a table data cell when the table draws both padding and
			// borders, and a table header otherwise. It is stored as the cell's tag only when the
			// row itself has a tag.
			if (tag == null) {
				cellElement = new StructureElement(row.getTable().isDrawPadding()
						&& row.getTable().isDrawBorders() ? TagType
						.getTableDataCell() : TagType.getTableHeader(), true);
				cellElement.setParent(parent);
				cellElement.setOrder(tagOrder);
				writer.getDocument().getAccessibility().addElement(cellElement);
				cellElement.attachTo(context.getWriter(), this, context.getWriter().getDocument().getAccessibility());

				if (row.getTag() != null) {
					setTag(cellElement);
				}
			} else if (tag.isStructureElement()) {
				// A structure element supplied by the caller is attached only once; an existing
				// parent is kept.
				cellElement = (StructureElement) tag;

				if (!cellElement.isAttached()) {
					if (cellElement.getParent() == null) {
						cellElement.setParent(parent);
					}

					writer.getDocument().getAccessibility().addElement(cellElement);
					cellElement.attachTo(context.getWriter(), this, context.getWriter().getDocument().getAccessibility());
				}
			} else {
				// A tag that is not a structure element gets no structure node; it is written
				// instead as marked content around the content below.
				cellElement = null;
			}

			childTags: {
				// The boolean passed to attachToStructure is true when the table does not draw
				// both padding and borders. An element without an earlier tag is attached with no
				// existing node.
				if (element != null && element instanceof TaggablePageElement
						&& (tag == null || tag.isStructureElement())) {
					if (elementTag == null) {
						((TaggablePageElement) element).attachToStructure(cellElement,
								!row.getTable().isDrawPadding()
										|| !row.getTable().isDrawBorders(),
								null, drawn);

						if (saved == false) {
							break childTags;
						}
					}

					// An earlier tag that is not a structure element, or one already in the
					// accessibility map, is not attached again.
					if (!elementTag.isStructureElement()
							|| writer.getDocument().getAccessibility()
									.getElementMap().containsKey(elementTag)) {
						break childTags;
					}

					((TaggablePageElement) element).attachToStructure(cellElement,
							!row.getTable().isDrawPadding()
									|| !row.getTable().isDrawBorders(),
							(StructureElement) elementTag, drawn);

					if (saved == false) {
						break childTags;
					}
				}

				// Reached for elements not attached above: each taggable child of a group is
				// attached to the cell element on its own. An empty group skips the loop.
				if (element instanceof Group) {
					int index = 0;

					if (saved || index < ((Group) element).getChildren().size()) {
						do {
							PageElement child = ((Group) element)
									.getPageElement(index);

							if (child instanceof TaggablePageElement
									&& (getTag() == null || getTag()
											.isStructureElement())) {
								((TaggablePageElement) child).attachToStructure(
										cellElement, !row.getTable()
												.isDrawPadding()
												|| !row.getTable()
														.isDrawBorders(),
										null, drawn);
							}

							index++;
						} while (index < ((Group) element).getChildren().size());
					}
				}
			}
		} else {
			cellElement = null;
		}

		// From here the geometry matches drawContent, so a change to one layout should be made in
		// both methods.
		CellPadding padding = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getPadding();

		float leftBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getLeft().getWidth();
		float rightBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getRight().getWidth();
		float topBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getTop().getWidth();
		float bottomBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
				.getBorder().getBottom().getWidth();
		float beginY = context.getLayout().getBorder2().getTop().getWidth();

		float leftShift = (columnIndex == 0 ? context.getLayout().getBorder2()
				.getLeft().getWidth() : 0);

		float cellSpacing = getTableSpacing();

		context.setX(leftShift + context.getX() + cellSpacing);

		TagOptions documentTag;

		if (element != null) {
			float x;
			float y;
			float elementWidth;
			float elementHeight;

			if (!(element instanceof IArea) && saved == false) {
				x = context.getX() + padding.getLeft() + leftBorderWidth;
				y = context.getY() + padding.getTop() + cellSpacing
						+ topBorderWidth + beginY;

				elementHeight = getHeight()
						- (padding.getTop() + padding.getBottom())
						- (topBorderWidth + bottomBorderWidth);
				elementWidth = getWidth()
						- (padding.getLeft() + padding.getRight())
						- (leftBorderWidth + rightBorderWidth);
			} else {
				IArea area = (IArea) element;

				elementHeight = area.getHeight();
				elementWidth = area.getWidth();

				// 2 = center, 3 = right, anything else = left
				switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getStyle().getTextAlign().getValue()) {
				case 3:

					x = context.getX()
							+ (getWidth() - padding.getRight()
									- elementWidth - rightBorderWidth);

					if (saved == false) {
						break;
					}
				case 2:

					x = context.getX() + (getWidth() - elementWidth) / 2f;

					if (saved == false) {
						break;
					}
				default:

					x = context.getX() + padding.getLeft() + leftBorderWidth;
				}

				// 2 = middle, 3 = bottom, anything else = top
				switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getStyle().getVerticalAlign().getValue()) {
				case 3:

					y = context.getY()
							+ cellSpacing
							+ (height - padding.getBottom() - elementHeight - bottomBorderWidth)
							+ beginY;

					if (saved == false) {
						break;
					}
				case 2:

					y = context.getY() + cellSpacing
							+ (height - elementHeight) / 2f + beginY;

					if (saved == false) {
						break;
					}
				default:

					y = context.getY() + padding.getTop() + cellSpacing
							+ topBorderWidth + beginY;
				}
			}

			context.getWriter().setDimensionsShift(x, y, elementWidth,
					elementHeight);

			// For a non-structure cell tag, its marked content begins here and the document tag is
			// cleared while the element draws; documentTag keeps it so it can be restored at the
			// end.
			if (context.getWriter().getDocument().getTag() != null
					&& tag != null && !tag.isStructureElement()) {
				context.getWriter().setTextMode();
				getTag().writeBegin(writer, null);
				documentTag = writer.getDocument().getTag();
				writer.getDocument().setTag(null);
			} else {
				documentTag = null;
			}

			element.draw(context.getWriter());

			clearTags: {
				// An element that had no tag before drawing gets its tag cleared again, so the
				// next draw attaches it afresh; elementTag still holds any earlier tag.
				if (elementTag == null && element instanceof TaggablePageElement) {
					((TaggablePageElement) element).setTag(null);

					if (saved == false) {
						break clearTags;
					}
				}

				// Group children always have their tags cleared after drawing.
				if (element instanceof Group) {
					int index = 0;

					if (saved || index < ((Group) element).getChildren().size()) {
						do {
							PageElement child = ((Group) element)
									.getPageElement(index);

							if (child instanceof TaggablePageElement) {
								((TaggablePageElement) child).setTag(null);
							}

							index++;
						} while (index < ((Group) element).getChildren().size());
					}
				}
			}

			context.getWriter().resetDimensions();
		} else {
			documentTag = null;
		}

		if (getTextLines() != null) {
			context.getWriter().setTextMode();

			// For text, the custom tag is opened here if the element branch has not already done
			// so.
			if (context.getWriter().getDocument().getTag() != null
					&& tag != null && !tag.isStructureElement()) {
				getTag().writeBegin(writer, null);
				documentTag = writer.getDocument().getTag();
				writer.getDocument().setTag(null);
			}

			AttributeTypeList attributeTypes = null;
			StructureElement paragraph = null;

			paragraphTag: {
				if (writer.getDocument().getTag() != null) {
					// Text already drawn once, in a row with a tag, is marked as an artifact
					// instead of producing another paragraph.
					if (drawn && row.getTag() != null) {
						Artifact.beginArtifact(writer);

						if (saved == false) {
							break paragraphTag;
						}
					}

					// Lines that carry their own tagging get a paragraph element with a layout
					// attribute, handed to drawTagged. Other text gets a paragraph whose marked
					// content begins right away.
					if (getTextLines().isTagged()) {
						paragraph = new StructureElement(TagType.getParagraph(),
								true);

						AttributeObject layout = new AttributeObject(
								AttributeOwner.LAYOUT);
						attributeTypes = new AttributeTypeList(1);
						attributeTypes.add(layout);

						AttributeObject cellLayout = new AttributeObject(
								layout.getOwner());
						cellLayout.attachTo(context.getWriter(), null);

						paragraph.getAttributeLists().add(cellLayout);
						paragraph.setOrder(tagOrder);
						paragraph.setParent(cellElement);
					} else {
						StructureElement textParagraph = new StructureElement(
								TagType.getParagraph(), true);
						textParagraph.setOrder(tagOrder);
						textParagraph.setParent(cellElement);
						textParagraph.writeBegin(context.getWriter(), null);
					}
				}
			}

			boolean autoLeading = false;
			boolean rightToLeft = false;

			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getItalic().getValue()) {
			case 1:
				rightToLeft = true;
				break;
			case 2:
				rightToLeft = false;

				if (saved == true) {
					rightToLeft = true;
				}
				break;
			default:
				break;
			}

			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getBold().getValue()) {
			case 1:
				autoLeading = true;
				break;
			case 2:
				autoLeading = false;

				if (saved == true) {
					autoLeading = true;
				}
				break;
			default:
				break;
			}

			float yShift;

			// 2 = middle, 3 = bottom, anything else = top
			switch (row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle().getVerticalAlign().getValue()) {
			case 3:
				// The bottom and middle offsets use the same formulas as drawContent, but there is
				// no early return for an empty slice here.
				if (endLine == getTextLines().size()) {
					yShift = height - getTextLines().getRequiredHeight(0);
				} else {
					yShift = height - measureLines(startLine, endLine);
				}

				yShift = yShift - padding.getBottom() - bottomBorderWidth;

				getTextLines().drawTagged(
						context.getWriter(),
						context.getX() + padding.getLeft()
								+ leftBorderWidth,
						context.getY() + cellSpacing + yShift + beginY,
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextAlign(),
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextColor(), rightToLeft,
						startLine, endLine, autoLeading, false, paragraph,
						attributeTypes, null, false);

				if (saved == false) {
					break;
				}
			case 2:
				if (endLine == getTextLines().size()) {
					yShift = height / 2f
							- getTextLines().getRequiredHeight(0) / 2f;
				} else {
					yShift = height / 2f - measureLines(startLine, endLine)
							/ 2f;
				}

				getTextLines().drawTagged(
						context.getWriter(),
						context.getX() + padding.getLeft()
								+ leftBorderWidth,
						context.getY() + cellSpacing + yShift + beginY,
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextAlign(),
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextColor(), rightToLeft,
						startLine, endLine, autoLeading, false, paragraph,
						attributeTypes, null, false);

				if (saved == false) {
					break;
				}
			default:
				getTextLines().drawTagged(
						context.getWriter(),
						context.getX() + padding.getLeft()
								+ leftBorderWidth,
						context.getY() + padding.getTop() + cellSpacing
								+ topBorderWidth + beginY,
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextAlign(),
						row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getStyle().getTextColor(), rightToLeft,
						startLine, endLine, autoLeading, false, paragraph,
						attributeTypes, null, false);
			}

			// Closes the marked content opened for the artifact or paragraph around the text.
			if (writer.getDocument().getTag() != null) {
				writer.endMarkedContent();
			}
		}

		context.setX(context.getX() + width);

		// Set after the first draw so later draws of this cell take the artifact branch.
		drawn = true;

		// The custom tag's marked content is closed and the document tag put back only if one of
		// the branches above stored it.
		if (documentTag != null && tag != null && !tag.isStructureElement()) {
			Tag.endTag(context.getWriter());
			context.getWriter().getDocument().setTag(documentTag);
		}
	}

	void setTextLines(TextLineList value) {
		textLines = value;
	}

	void setTextValue(String value) {
		text = value;
	}

	void setSpanned(boolean value) {
		spanned = value;
	}

	/**
	 * Height for a cell that may span rows. rowIndex is the row being drawn, which may differ from
	 * the cell's own first row. The row span limit uses Integer.MIN_VALUE to mean "no limit".
	 */
	float computeSpanHeight(DrawContext context, int rowIndex) {
		float computedHeight = 0f;
		boolean saved = TaggablePageElement.strictTagging;

		// Without a row span limit the height follows the row's content
		// height and the heights of the rows the cell spans.
		if (rowSpan < 1 || (context.getLayout().getRowSpanLimit()!= java.lang.Integer.MIN_VALUE)) {
		} else {
			// A single-row, spanned or locked cell, or one whose contentHeight is zero, uses its
			// own row's content height, or minHeight when that is larger.
			if (rowSpan == 1 || isSpanned() || row.isLocked() ||
								contentHeight == 0) {
				if (row.getContentHeight() < minHeight) {
					return minHeight;
				}

				// When a multi-row span with automatic row heights still has rows after rowIndex,
				// the height is this row's content height plus the raw height of each later
				// spanned row. Example: cell row 2, span 3, content 20, raw heights 15 and 25,
				// spacing 2 give 22 + 17 + 27 - 2 = 64.
				if ((rowSpan > 1 && context.getLayout().isAutoRowHeights())
						&& ((getRowIndex() + rowSpan - 1) > rowIndex)) {
					computedHeight += row.getContentHeight() + row.getTable().getCellSpacing();

					int currentRow = rowIndex + 1;

					while (saved || currentRow < (getRowIndex() + rowSpan)) {
						// Spanned rows beyond the end of the table add nothing.
						if (currentRow < row.getTable().getRows().size()) {
							computedHeight += row.getTable().getRows().getRow2(
									currentRow).getRawHeight()
									+ row.getTable().getCellSpacing();
						}

						currentRow += 1;

						if (!(currentRow < (getRowIndex() + rowSpan))) {
							break;
						}
					}

					// One spacing is removed because the sum adds a spacing after every row,
					// including the last.
					return computedHeight - row.getTable().getCellSpacing();
				} else {
					return row.getContentHeight();
				}
			} else if ((rowIndex != java.lang.Integer.MIN_VALUE)

					&& (rowSpan > 1 && context.getLayout().isAutoRowHeights())) {
				// The same sum for a cell that is not spanned and has not been handled above; a
				// spanned cell drops through to the general cases below.
				if (!isSpanned()) {
					if (getRowIndex() + rowSpan - 1 > rowIndex) {
						computedHeight += row.getContentHeight()
								+ row.getTable().getCellSpacing();

						int currentRow = rowIndex + 1;

						while (saved || currentRow < (getRowIndex() + rowSpan)) {
							if (currentRow < row.getTable().getRows().size()) {
								computedHeight += row.getTable().getRows()
										.getRow2(currentRow).getRawHeight()
										+ row.getTable().getCellSpacing();
							}

							currentRow += 1;

							if (!(currentRow < (getRowIndex() + rowSpan))) {
								break;
							}
						}

						return computedHeight - row.getTable().getCellSpacing();
					} else {
						return row.getContentHeight();
					}
				}
			}
		}

		// A span longer than the row span limit is cut to the limit. Example: limit 2, raw heights
		// 30 and 40, spacing 3 give 33 + 43 - 3 = 73.
		if ((rowSpan > 1 && context.getLayout().getRowSpanLimit() != java.lang.Integer.MIN_VALUE)

				&& rowSpan > context.getLayout().getRowSpanLimit()) {
			int currentRow = this.rowIndex;

			while (saved || currentRow < (this.rowIndex + context.getLayout()
						.getRowSpanLimit())) {
				if (currentRow < row.getTable().getRows().size()) {
					computedHeight += row.getTable().getRows().getRow2(
							currentRow).getRawHeight()
							+ row.getTable().getCellSpacing();
				}

				currentRow += 1;

				if (!(currentRow < (this.rowIndex + context.getLayout().getRowSpanLimit()))) {
					break;
				}
			}

			computedHeight -= row.getTable().getCellSpacing();
		} else if (context.getLayout().getLastSplitRow() < row.getTable().getRows().size()) {
			int currentRow = this.rowIndex;

			while ((saved)
					|| (currentRow < (this.rowIndex + rowSpan))) {
				if (currentRow <= context.getLayout().getLastSplitRow()) {
				} else {
					// Rows after the last split row stop the sum.
					break;
				}

				if (row.getTable().getRows().getRow2(currentRow)
						.getRawHeight() != 0) {
					if ((currentRow == context.getLayout()
							.getLastSplitRow())
							&& currentRow != (this.rowIndex + rowSpan)) {
						computedHeight += row.getTable().getRows().getRow2(
								currentRow).getContentHeight()
								+ row.getTable().getCellSpacing();

						if (saved == false) {
							currentRow += 1;

							if (currentRow < (this.rowIndex + rowSpan)) {
								continue;
							}
							break;
						}
					}

					computedHeight += row.getTable().getRows().getRow2(
							currentRow).getRawHeight()
							+ row.getTable().getCellSpacing();

					if (saved) {
						computedHeight += row.getContentHeight()
								+ row.getTable().getCellSpacing();
					}
				} else {
					computedHeight += row.getContentHeight()
							+ row.getTable().getCellSpacing();
				}

				currentRow += 1;

				if (!(currentRow < (this.rowIndex + rowSpan))) {
					break;
				}
			}

			computedHeight -= row.getTable().getCellSpacing();
		} else {
			// Plain case: every existing spanned row adds its raw height, or this row's content
			// height when the raw height is 0, plus spacing.
			int currentRow = this.rowIndex;

			while ((saved)
					|| (currentRow < (this.rowIndex + rowSpan))) {
				if (currentRow < row.getTable().getRows().size()) {
					if (row.getTable().getRows().getRow2(currentRow)
							.getRawHeight() != 0) {
						computedHeight += row.getTable().getRows().getRow2(
								currentRow).getRawHeight()
								+ row.getTable().getCellSpacing();

						if (saved) {
							computedHeight += row.getContentHeight()
									+ row.getTable().getCellSpacing();
						}
					} else {
						computedHeight += row.getContentHeight()
								+ row.getTable().getCellSpacing();
					}
				}

				currentRow += 1;

				if (!(currentRow < (this.rowIndex + rowSpan))) {
					break;
				}
			}

			computedHeight -= row.getTable().getCellSpacing();
		}

		return computedHeight;
	}

	void setHeightLimit(float value) {
		heightLimit = value;
	}

	void assignRowSpan(int value) {
		rowSpan = value;
	}

	void setRightLine(BorderLine value) {
		rightLine = value;
	}

	/**
	 * Alternative frame painting that draws one rectangle using only the left border's width,
	 * style and colour for the outline. Nothing is painted when the left width is 0 and there is
	 * no background, but x still advances past the cell.
	 */
	void drawBorders(DrawContext context, int columnIndex, int rowIndex) {
		boolean saved = TaggablePageElement.strictTagging;

		Color backgroundColor = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getStyle().getBackgroundColor();
		height = (getExplicitHeight() != java.lang.Float.MIN_VALUE) ? getExplicitHeight()
				: computeSpanHeight(context, rowIndex);

		float leftBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getWidth();
		Color borderColor = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getColor();

		float cellSpacing = context.getLayout().getCellSpacing();
		float verticalShift = context.getLayout().getBorder2().getTop()
				.getWidth();

		float horizontalShift = (columnIndex == 0) ? context.getLayout()
				.getBorder2().getLeft().getWidth() : 0;

		context.setX(horizontalShift + (context.getX() + cellSpacing));

		if (leftBorderWidth > 0 || backgroundColor != null) {
			context.getWriter().setGraphicsMode();

			boolean stroke;
			boolean fill;

			// Left border plus background fills and strokes together, left border alone strokes
			// only, and background alone fills only (when strictTagging is false).
			if (leftBorderWidth > 0 && backgroundColor != null) {
				context.getWriter().setLineWidth(leftBorderWidth);
				context.getWriter().setLineStyle(
						row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
								.getBorder().getLeft().getLineStyle());

				fill = true;
				stroke = true;

				if (saved == false) {
				} else {
					fill = true;
					stroke = false;
				}
			} else if (leftBorderWidth > 0 && backgroundColor == null) {
				context.getWriter().setLineWidth(leftBorderWidth);
				context.getWriter().setLineStyle(
						row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
								.getBorder().getLeft().getLineStyle());

				fill = false;
				stroke = true;

				if (saved) {
					fill = true;
					stroke = false;
				}
			} else {
				fill = true;
				stroke = false;
			}

			if ((fill == true && stroke == true) || fill) {
				context.getWriter().setFillColor(backgroundColor);
			}

			if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
					.getBorder().getLeft().getLineStyle().equals(
							LineStyle.getNone()) && row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
					.getBorder().getLeft().getWidth() != 0) {
				context.getWriter().setStrokeColor(borderColor);

				// The outline rectangle is inset by half the line width on every side so the
				// stroke stays inside the cell. Example: 100 by 50 with width 2 gives a 98 by 48
				// rectangle at x + 1, y + 1.
				context.getWriter().write_re(
						(context.getX() + leftBorderWidth / 2f),
						(context.getY() + cellSpacing + leftBorderWidth / 2f + verticalShift),
						getWidth() - leftBorderWidth,
						height - leftBorderWidth);

				if (fill) {
					if (stroke) {
						// write_b_ finishes the path for fill and stroke, write_f for fill only
						// and write_s_ for stroke only; each branch then moves x past the cell and
						// returns.
						context.getWriter().write_b_();

						if (saved == false) {
							context.setX(context.getX() + getWidth());

							return;
						}
					}

					context.getWriter().write_f();

					if (saved == false) {
						context.setX(context.getX() + getWidth());

						return;
					}
				}

				context.getWriter().write_s_();

				if (saved == false) {
					context.setX(context.getX() + getWidth());

					return;
				}
			}

			// With a left border of style none, only the background rectangle is filled, narrowed
			// by half the left width.
			if (backgroundColor != null) {
				context.getWriter().write_re(
						(context.getX() + leftBorderWidth / 2f),
						(context.getY() + cellSpacing + leftBorderWidth / 2f + verticalShift),
						getWidth() - (leftBorderWidth / 2f),
						getHeight() - leftBorderWidth);

				context.getWriter().write_f();
			}
		}

		context.setX(context.getX() + getWidth());
	}

	void setLineEnded(boolean value) {
		lineEnded = value;
	}

	boolean isSpanned() {
		return spanned;
	}

	/**
	 * With rowRendering false this only returns the cached contentHeight. Otherwise it rebuilds
	 * the text lines for the current width, resets the slice to all lines, and stores the taller
	 * of the text block and the IArea element as contentHeight.
	 */
	float measureHeight(boolean rowRendering) {
		float lineHeight = 0;
		boolean saved = TaggablePageElement.strictTagging;

		if (rowRendering) {
			// This local style is the resolved grid style and shadows the cell's own style field.
			TextStyle2 style = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getStyle();
			CellPadding padding = row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
					.getPadding();

			float startY = padding.getTop();
			float startX = padding.getLeft();

			float endY = padding.getBottom();
			float endX = padding.getRight();

			float elementHeight = 0;

			// Only IArea elements contribute a height; other elements count as 0.
			if (element != null && (element instanceof IArea)) {
				elementHeight = ((IArea) element).getHeight() + startY + endY
				+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getTop().getWidth()
				+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
						.getBorder().getBottom().getWidth();
			}

			if (text != null) {
				// Wrap width is the cell width minus horizontal padding and borders. Example: 100
				// minus 4, 4, 1 and 1 gives 90.
				float cellWidth = this.width - startX - endX
						- row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getBorder().getLeft().getWidth()
						- row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getBorder().getRight().getWidth();
				this.setHeightLimit(cellWidth);

				this.setTextLines(style.getFont().getTextLines(
						text.toCharArray(), cellWidth, style.getFontSize()));

				// The resolved underlined value sets automatic leading: 1 turns it on, 2 turns it
				// off when strictTagging is false, and other values leave the line list's default.
				switch (style.getUnderlined().getValue()) {
				case 1:
					this.getTextLines().setAutoLeading(true);
					break;
				case 2:
					this.getTextLines().setAutoLeading(false);

					if (saved == true) {
						this.getTextLines().setAutoLeading(true);
					}
					break;
				default:
					break;
				}

				// Float.MIN_VALUE means no leading override, so the font's own leading is kept.
				if (style.getLeading() != java.lang.Float.MIN_VALUE) {
					this.getTextLines().setLeading(style.getLeading());
				}

				this.getTextLines().setParagraphIndent(style.getSpaceAfter());

				this.getTextLines().setParagraphSpacing(style.getPadding());

				// Rebuilding the lines invalidates any earlier slice, so the range is reset to the
				// whole text.
				startLine = 0;
				endLine = this.getTextLines().size();

				// Example: required height 36, padding 4 and 4, borders 1 and 1 give 46; with an
				// element needing 40, contentHeight is 46.
				lineHeight = getTextLines().getRequiredHeight(0)
						+ startY
						+ endY
						+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getBorder().getTop().getWidth()
						+ row.getTable().getCellStyles()[getColumnIndex()][rowIndex]
								.getBorder().getBottom().getWidth();
			}

			if (lineHeight >= elementHeight) {
				this.contentHeight = lineHeight;

				if (saved) {
					this.contentHeight = elementHeight;
				}
			} else {
				this.contentHeight = elementHeight;
			}
		}

		return this.contentHeight;
	}

	String getRawText() {
		return text;
	}

	void assignWidth(float value) {
		width = value;
	}

	void setStartLine(int value) {
		startLine = value;
	}

	void setTopLine(BorderLine value) {
		topLine = value;
	}

	/**
	 * Paints the background inset by half of each border width, then strokes every visible side as
	 * its own line with that side's width, style and colour. Sides with style none or width 0 are
	 * skipped, although their width and style are still set on the writer.
	 */
	void drawBorderLines(DrawContext context, int columnIndex, int rowIndex) {
		boolean saved = TaggablePageElement.strictTagging;

		Color backgroundColor = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getStyle().getBackgroundColor();
		height = (getExplicitHeight() != java.lang.Float.MIN_VALUE) ? getExplicitHeight()
				: computeSpanHeight(context, rowIndex);

		float cellSpacing = context.getLayout().getCellSpacing();
		float leftBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getWidth();
		float rightBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getWidth();
		float topBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getTop().getWidth();
		float bottomBorderWidth = row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getWidth();
		float verticalShift = context.getLayout().getBorder2().getTop()
				.getWidth();

		float horizontalShift = (columnIndex == 0) ? context.getLayout()
				.getBorder2().getLeft().getWidth() : 0;

		context.setX(horizontalShift + (context.getX() + cellSpacing));

		if (backgroundColor != null
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getRight().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getLineStyle().equals(
								LineStyle.getNone())
				|| !row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getBottom().getLineStyle().equals(
								LineStyle.getNone())) {
			context.getWriter().setGraphicsMode();
		}

		if (backgroundColor != null) {
			context.getWriter().setFillColor(backgroundColor);

			// Example: height 50 with top and bottom widths 2 gives a fill 48 high, starting 1
			// below the top.
			context.getWriter().write_re(
					(context.getX() + leftBorderWidth / 2f),
					(context.getY() + cellSpacing + verticalShift + topBorderWidth / 2f),
					getWidth() - rightBorderWidth / 2f,
					height - bottomBorderWidth / 2f - topBorderWidth / 2f);

			context.getWriter().write_f();
		}

		context.getWriter().setLineWidth(leftBorderWidth);
		context.getWriter().setLineStyle(
				row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getLeft().getLineStyle());

		if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getLineStyle().equals(
						LineStyle.getNone()) && row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getLeft().getWidth() != 0) {
			context.getWriter().setStrokeColor(
					row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
							.getBorder().getLeft().getColor());

			// Unlike the lines stored by layoutCell, these strokes include the cell spacing in y.
			context.getWriter().write_m_(context.getX() + leftBorderWidth / 2f,
					context.getY() + cellSpacing + verticalShift);

			context.getWriter().write_l_(context.getX() + leftBorderWidth / 2f,
					(context.getY() + cellSpacing + verticalShift + height));

			context.getWriter().write_S();
		}

		context.getWriter().setLineWidth(rightBorderWidth);
		context.getWriter().setLineStyle(
				row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getRight().getLineStyle());

		if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getLineStyle().equals(
						LineStyle.getNone()) && row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getRight().getWidth() != 0) {
			context.getWriter().setStrokeColor(
					row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
							.getBorder().getRight().getColor());

			context.getWriter().write_m_(
					context.getX() - rightBorderWidth / 2f + getWidth(),
					context.getY() + cellSpacing + verticalShift);

			context.getWriter().write_l_(
					context.getX() - rightBorderWidth / 2f + getWidth(),
					(context.getY() + cellSpacing + verticalShift + height));

			context.getWriter().write_S();
		}

		context.getWriter().setLineWidth(topBorderWidth);
		context.getWriter().setLineStyle(
				row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getTop().getLineStyle());

		if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getTop().getLineStyle().equals(
						LineStyle.getNone()) && row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getTop().getWidth() != 0) {
			context.getWriter().setStrokeColor(
					row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
							.getBorder().getTop().getColor());

			context.getWriter().write_m_(context.getX(),
					context.getY() + topBorderWidth / 2f + cellSpacing + verticalShift);

			context.getWriter().write_l_(context.getX() + getWidth(),
					context.getY() + topBorderWidth / 2f + cellSpacing + verticalShift);

			context.getWriter().write_S();
		}

		context.getWriter().setLineWidth(bottomBorderWidth);
		context.getWriter().setLineStyle(
				row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
						.getBorder().getBottom().getLineStyle());

		if (!row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getLineStyle().equals(
						LineStyle.getNone()) && row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
				.getBorder().getBottom().getWidth() != 0) {
			context.getWriter().setStrokeColor(
					row.getTable().getCellStyles()[getColumnIndex()][this.rowIndex]
							.getBorder().getBottom().getColor());

			context.getWriter().write_m_(
					context.getX(),
					context.getY() + height - bottomBorderWidth / 2f
							+ cellSpacing + verticalShift);

			context.getWriter().write_l_(context.getX() + getWidth(),
					context.getY() + height - bottomBorderWidth / 2f
							+ cellSpacing + verticalShift);

			context.getWriter().write_S();
		}

		context.setX(context.getX() + width);

		if (Resource.count != 0) {
			TaggablePageElement.strictTagging = !saved;
		}
	}

	/**
	 * Float.MIN_VALUE here means no explicit height has been set.
	 */
	float getExplicitHeight() {
		return explicitHeight;
	}

	void setMinHeight(float value) {
		minHeight = value;
	}

	void setEndLine(int value) {
		endLine = value;
	}

	void setBottomLine(BorderLine value) {
		bottomLine = value;
	}

	float getHeightLimit() {
		return heightLimit;
	}

	void setColumnIndex(int value) {
		columnIndex = value;
	}

	PageElement getBodyElement() {
		return element;
	}

	void setRowIndex(int value) {
		rowIndex = value;
	}

	float getCellWidth() {
		return width;
	}

	public TextAlign getAlign() {
		return style != null ? style.getTextAlign() : null;
	}

	public InheritableBoolean getAutoLeading() {
		// The automatic leading setting lives in the style's underlined slot and defaults to TRUE
		// when the cell has no style.
		return style != null ? style.getUnderlined()
				: InheritableBoolean.TRUE;
	}

	public Color getBackgroundColor() {
		return style != null ? style.getBackgroundColor() : null;
	}

	/**
	 * Created on first access and owned by the table; peekBorder returns the field without
	 * creating it.
	 */
	public Border getBorder() {
		if (border == null) {
			border = new Border(row.getTable());
		}

		return border;
	}

	/**
	 * Rebuilds the cell grid first when it is dirty, so the index matches the current spans; every
	 * style lookup above goes through this method. getColumn returns the stored index without the
	 * rebuild.
	 */
	public int getColumnIndex() {
		if (row.getTable().isGridDirty()) {
			row.getTable().buildCellGrid();
		}

		return columnIndex;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public PageElement getElement() {
		return element;
	}

	public Font getFont() {
		return style != null ? style.getFont() : null;
	}

	/**
	 * Float.MIN_VALUE is the "not set" value, also used by getLeading, getParagraphIndent and
	 * getParagraphSpacing.
	 */
	public float getFontSize() {
		return style != null ? style.getFontSize() : java.lang.Float.MIN_VALUE;
	}

	/**
	 * Brings the grid and row heights up to date when rows are dirty, then sums the spanned raw
	 * row heights.
	 */
	public float getHeight() {
		if (row.getTable().isRowsDirty()) {
			if (row.getTable().isGridDirty()) {
				row.getTable().buildCellGrid();
			}

			row.getTable().resetRowHeights();
		}

		return computeHeight();
	}

	public float getLeading() {
		return style != null ? style.getLeading() : java.lang.Float.MIN_VALUE;
	}

	/**
	 * Created on first access and owned by the table; peekPadding returns the field without
	 * creating it.
	 */
	public CellPadding getPadding() {
		if (padding == null) {
			padding = new CellPadding(row.getTable());
		}

		return padding;
	}

	/**
	 * The paragraph indent is held in the style's spaceAfter slot, and the paragraph spacing in
	 * its padding slot.
	 */
	public float getParagraphIndent() {
		return style != null ? style.getSpaceAfter() : java.lang.Float.MIN_VALUE;
	}

	public float getParagraphSpacing() {
		return style != null ? style.getPadding() : java.lang.Float.MIN_VALUE;
	}

	public InheritableBoolean getRightToLeft() {
		// Right-to-left is held in the style's bold slot and the underline setting in its italic
		// slot; with no style both report INHERIT.
		return style != null ? style.getBold() : InheritableBoolean.INHERIT;
	}

	public Row2 getRow() {
		return row;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public boolean getSplittable() {
		return splittable;
	}

	public Tag getTag() {
		return tag;
	}

	public int getTagOrder() {
		return tagOrder;
	}

	public String getText() {
		return text;
	}

	public Color getTextColor() {
		return style != null ? style.getTextColor() : null;
	}

	public InheritableBoolean getUnderline() {
		return style != null ? style.getItalic() : InheritableBoolean.INHERIT;
	}

	public VAlign getVAlign() {
		return style != null ? style.getVerticalAlign() : null;
	}

	/**
	 * Rebuilds the grid when dirty, since the grid assigns the widths.
	 */
	public float getWidth() {
		if (row.getTable().isGridDirty()) {
			row.getTable().buildCellGrid();
		}

		return width;
	}

	float getMinHeight() {
		return minHeight;
	}

	int getStartLine() {
		return startLine;
	}

	int getEndLine() {
		return endLine;
	}

	boolean isLineEnded() {
		return lineEnded;
	}

	public TextLineList getTextLines() {
		return textLines;
	}

	BorderLine getLeftLine() {
		return leftLine;
	}

	BorderLine getRightLine() {
		return rightLine;
	}

	BorderLine getTopLine() {
		return topLine;
	}

	BorderLine getBottomLine() {
		return bottomLine;
	}

	/**
	 * A single-column cell takes its column's width. A spanning cell adds the spanned column
	 * widths with the spacing between them, ignoring columns past the table's end. Example: 50 and
	 * 60 with spacing 4 give 54 + 64 - 4 = 110.
	 */
	void updateWidth() {
		boolean saved = TaggablePageElement.strictTagging;

		if (columnSpan == 1) {
			width = row.getTable().getColumns()
					.getColumn2(columnIndex).getWidth();

			if (saved == false) {
				return;
			}
		}

		float cellWidth = 0;
		int currentColumn = columnIndex;

		while (saved || currentColumn < (columnIndex + columnSpan)) {
			if (currentColumn < row.getTable().getColumns().size()) {
				cellWidth += row.getTable().getColumns().getColumn2(
						currentColumn).getWidth()
						+ row.getTable().getCellSpacing();
			} else {
				break;
			}

			currentColumn += 1;

			if (!(currentColumn < (columnIndex + columnSpan))) {
				break;
			}
		}

		width = cellWidth - row.getTable().getCellSpacing();
	}

	/**
	 * A single-row cell takes its row's raw height. A spanning cell adds the raw heights of the
	 * existing spanned rows with the spacing between them. Example: 20 and 30 with spacing 2 give
	 * 22 + 32 - 2 = 52.
	 */
	float computeHeight() {
		float computedHeight = 0;

		if (rowSpan == 1) {
			computedHeight = row.getRawHeight();
		} else {
			int currentRow = getRowIndex();
			boolean saved = TaggablePageElement.strictTagging;

			while (saved || currentRow < (getRowIndex() + rowSpan)) {
				if (currentRow < row.getTable().getRows().size()) {
					computedHeight += row.getTable().getRows().getRow2(
							currentRow).getRawHeight()
							+ row.getTable().getCellSpacing();
				}

				currentRow += 1;

				if (!(currentRow < (getRowIndex() + rowSpan))) {
					break;
				}
			}

			computedHeight -= row.getTable().getCellSpacing();
		}

		return computedHeight;
	}

	public void setAlign(TextAlign align) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setTextAlign(align);

		// Clears the table's cached cell style grid so the change is seen on the next lookup;
		// appearance-only setters do only this.
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setAutoLeading(InheritableBoolean autoLeading) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setUnderlined(autoLeading);

		// Settings that affect text size also mark the table's heights and rows through these
		// flags and clear the style grid.
		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setBackgroundColor(Color color) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setBackgroundColor(color);

		row.getTable().setCellStyles((CellFormat[][])null);
	}

	/**
	 * Changing a span marks widths, heights, rows and the cell grid on the table; the
	 * package-private assignColumnSpan and assignRowSpan change the field without doing so.
	 */
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;

		row.getTable().setHeightsValid(true);
		row.getTable().setWidthsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setGridDirty(true);
	}

	public void setElement(PageElement element) {
		this.element = element;

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
	}

	public void setFont(Font font) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setFont(font);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setFontSize(float size) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setFontSize(size);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setLeading(float leading) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setLeading(leading);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	/**
	 * padding must not be null, because its owner is set to this cell's table right away.
	 */
	public void setPadding(CellPadding padding) {
		this.padding = padding;

		this.padding.setOwner(row.getTable());

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setParagraphIndent(float value) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setSpaceAfter(value);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setParagraphSpacing(float value) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setPadding(value);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setRightToLeft(InheritableBoolean value) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setBold(value);

		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;

		row.getTable().setHeightsValid(true);
		row.getTable().setWidthsValid(true);
		row.getTable().setRowsDirty(true);
		row.getTable().setGridDirty(true);
	}

	/**
	 * Replaces the style without touching any table state, unlike the public setters.
	 */
	void setStyle(TextStyle2 style) {
		this.style = style;
	}

	void setBorder(Border border) {
		this.border = border;
	}

	public void setSplittable(boolean splittable) {
		this.splittable = splittable;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public void setTagOrder(int tagOrder) {
		this.tagOrder = tagOrder;
	}

	/**
	 * Drops the built lines so the old text cannot be drawn; measureHeight has to run before the
	 * new text shows.
	 */
	public void setText(String text) {
		this.text = text;

		setTextLines(null);

		row.getTable().setHeightsValid(true);
		row.getTable().setRowsDirty(true);
	}

	public void setTextColor(Color color) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setTextColor(color);

		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setUnderline(InheritableBoolean underline) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setItalic(underline);

		row.getTable().setCellStyles((CellFormat[][])null);
	}

	public void setVAlign(VAlign value) {
		if (style == null) {
			style = new TextStyle2();
		}

		style.setVerticalAlign(value);

		row.getTable().setCellStyles((CellFormat[][])null);
	}

	Border peekBorder() {
		return border;
	}

	CellPadding peekPadding() {
		return padding;
	}

	public TextStyle2 getStyle() {
		return style;
	}

	int getColumn() {
		return columnIndex;
	}

	int getRowIndex() {
		return rowIndex;
	}
}
