package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.AttributeObject;
import com.dravomex.dynamicpdf.AttributeOwner;
import com.dravomex.dynamicpdf.AttributeTypeList;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.PageElement;
import com.dravomex.dynamicpdf.StructureElement;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.TagType;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.text.TextLineList;

/**
 * Represents a Cell in a table.
 */
public class Cell {
	private static String[] encodedStrings = new String[5];
	
	static {
		encodedStrings[0] = xorDecode(prepareXorChars(""));
		encodedStrings[1] = xorDecode(prepareXorChars(""));
		encodedStrings[2] = xorDecode(prepareXorChars(""));
		encodedStrings[3] = xorDecode(prepareXorChars(""));
		encodedStrings[4] = xorDecode(prepareXorChars(""));
	}
	
	private float width;
	private float height;
	private float contentHeight;
	private int rowIndex;
	private int columnIndex;
	private TextLineList textLines = null;
	private PageElement element = null;
	private Color backgroundColor = null;
	private Color textColor = null;
	private Font font = null;
	private float fontSize = Float.NaN;
	private float padding = Float.NaN;
	private boolean rightToLeft = false;
	private boolean underline = false;
	private CellVAlign vAlign;
	private CellAlign align;
	private int tagOrder;
	private Tag tag;
	private Tag elementTag = null;
	private boolean painted = false;
	private Row row;
	private int columnSpan;
	private int rowSpan;

	Cell(Row row, PageElement pageElement, int columnSpan, int rowSpan) {
		this.vAlign = CellVAlign.INHERIT;
		this.align = CellAlign.INHERIT;
		this.tagOrder = 0;
		this.row = row;
		this.element = pageElement;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
	}

	Cell(Row row, String text, Font font, float f, Color textColor,
			Color backgroundColor, int columnSpan, int rowSpan) {
		this.vAlign = CellVAlign.INHERIT;
		this.align = CellAlign.INHERIT;
		this.tagOrder = 0;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.font = font;
		this.fontSize = f;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		char[] apcharstring = text.toCharArray();
		this.textLines = Font.getHelvetica().getTextLines(apcharstring, 100F, 12F);
	}

	// Sums the heights of all rows spanned by this cell.
	private float computeSpanHeight() {
		float f = 0.0F;
		if (rowSpan == 1) {
			f = row.getFittedHeight();
		} else {
			for (int i = rowIndex; TaggablePageElement.strictTagging
					|| i < rowIndex + rowSpan; i++) {
				if (i < row.getTable().rows.size()) {
					f += row.getTable().rows.getRow(i).getFittedHeight();
				}
				if (i + 1 >= rowIndex + rowSpan) {
					break;
				}
			}
		}
		return f;
	}

	private float resolvePadding() {
		if (!Float.isNaN(padding)) {
			return padding;
		}
		if (!Float.isNaN(row.getPadding())) {
			return row.getPadding();
		} else {
			return row.getTable().cellPadding;
		}
	}

	private float resolveFontSize() {
		if (!Float.isNaN(fontSize)) {
			return fontSize;
		}
		if (!Float.isNaN(row.getFontSize())) {
			return row.getFontSize();
		} else {
			return row.getTable().fontSize;
		}
	}

	private Font resolveFont() {
		if (font != null) {
			return font;
		}
		if (row.getFont() != null) {
			return row.getFont();
		} else {
			return row.getTable().font;
		}
	}

	private Color resolveBackgroundColor() {
		if (backgroundColor != null) {
			return backgroundColor;
		}
		if (row.getBackgroundColor() != null) {
			return row.getBackgroundColor();
		}
		if (row.getTable().background != null) {
			return row.getTable().background;
		} else {
			return null;
		}
	}

	private Color resolveTextColor() {
		if (textColor != null) {
			return textColor;
		}
		if (row.getTextColor() != null) {
			return row.getTextColor();
		}
		if (row.getTable().textColor != null) {
			return row.getTable().textColor;
		} else {
			return null;
		}
	}

	private TextAlign resolveTextAlign() {
		switch (align.getValue()) {
		case CellAlign.VAR_LEFT:
			return TextAlign.LEFT;

		case CellAlign.VAR_CENTER:
			return TextAlign.CENTER;

		case CellAlign.VAR_RIGHT:
			return TextAlign.RIGHT;

		case CellAlign.VAR_JUSTIFY:
			return TextAlign.JUSTIFY;

		case CellAlign.VAR_FULLJUSTIFY:
			return TextAlign.FULL_JUSTIFY;

		default:
			if (!TaggablePageElement.strictTagging) {
				return row.getTable().textAlign;
			}
			// falls through to the row's alignment
		case CellAlign.VAR_INHERIT:
			switch (row.getAlign().getValue()) {
			case CellAlign.VAR_LEFT:
				return TextAlign.LEFT;

			case CellAlign.VAR_CENTER:
				return TextAlign.CENTER;

			case CellAlign.VAR_RIGHT:
				return TextAlign.RIGHT;

			case CellAlign.VAR_JUSTIFY:
				return TextAlign.JUSTIFY;

			case CellAlign.VAR_FULLJUSTIFY:
				return TextAlign.FULL_JUSTIFY;

			case CellAlign.VAR_INHERIT:
			default:
				return row.getTable().textAlign;
			}
		}
	}

	private VAlign resolveVAlign() {
		switch (vAlign.getValue()) {
		case CellVAlign.VAR_TOP:
			return VAlign.TOP;

		case CellVAlign.VAR_CENTER:
			return VAlign.CENTER;

		case CellVAlign.VAR_BOTTOM:
			return VAlign.BOTTOM;

		default:
			if (!TaggablePageElement.strictTagging) {
				return row.getTable().verticalAlign;
			}
			// falls through to the row's alignment
		case CellVAlign.VAR_INHERIT:
			switch (row.getVAlign().getValue()) {
			case CellVAlign.VAR_TOP:
				return VAlign.TOP;

			case CellVAlign.VAR_CENTER:
				return VAlign.CENTER;

			case CellVAlign.VAR_BOTTOM:
				return VAlign.BOTTOM;

			case CellVAlign.VAR_INHERIT:
			default:
				return row.getTable().verticalAlign;
			}
		}
	}

	private static String xorDecode(char[] achar) {
		int i = achar.length;
		for (int idx = 0; i > idx; idx++) {
			char c = achar[idx];
			int idx_16;
			switch (idx % 5) {
			case 0: // '\0'
				idx_16 = 50;
				break;
			case 1: // '\001'
				idx_16 = 90;
				break;
			case 2: // '\002'
				idx_16 = 9;
				break;
			case 3: // '\003'
				idx_16 = 117;
				break;
			default:
				idx_16 = 62;
				break;
			}
			achar[idx] = (char) (idx_16 ^ c);
		}

		return new String(achar).intern();
	}

	private static char[] prepareXorChars(String s) {
		char[] achar = s.toCharArray();
		if (achar.length == 1) {
			achar[0] = (char) (achar[0] ^ 0x3e);
		}
		return achar;
	}

	float measureHeight(boolean flag) {
		if (flag) {
			float f1 = resolvePadding();

			float cellElementHeight = 0.0F;

			if (element != null && element instanceof IArea) {
				cellElementHeight = ((IArea) element).getHeight() + (f1 * 2);
			}
			
			float txtHeight = 0.0F;
			if (textLines != null) {
				textLines.setFont(resolveFont());
				textLines.setFontSize(resolveFontSize());
				textLines.setWidth(width - (f1 * 2));
				txtHeight = (textLines.getRequiredHeight(0) + (f1 * 2));
			}
			if (txtHeight >= cellElementHeight) {
				contentHeight = txtHeight;
				if (TaggablePageElement.strictTagging) {
					contentHeight = cellElementHeight;
				}
			} else {
				contentHeight = cellElementHeight;
			}
		}
		return contentHeight;
	}

	void computeWidth() {
		float f = 0.0F;
		boolean flag = TaggablePageElement.strictTagging;
		if (columnSpan != 1 || flag) {
			for (int i = columnIndex; flag || i < columnIndex + columnSpan; i++) {
				if (i < row.getTable().columns.size()) {
					f += row.getTable().columns.getColumn(i).getWidth();
				}
				if (i + 1 >= columnIndex + columnSpan) {
					break;
				}
			}
			
		} else {
			f = row.getTable().columns.getColumn(columnIndex).getWidth();
		}
		width = f;
	}

	void setColumnIndex(int val) {
		columnIndex = val;
	}
	
	protected void onStateChanged(long l) {
	}

	void draw(CellDrawContext cellDrawContext, int i) {
		boolean flag = false;
		boolean flag1 = false;
		boolean flag2 = TaggablePageElement.strictTagging;
		Color color = resolveBackgroundColor();
		height = computeSpanHeight();
		float linesep = cellDrawContext.getRow().getTable().lineSpacing;
		if (linesep > 0.0F || (color != null)) {
			cellDrawContext.getWriter().setGraphicsMode();
			if ((linesep > 0.0F) && (color != null)) {
				cellDrawContext.getWriter().setLineWidth(linesep);
				cellDrawContext.getWriter().setLineStyle(LineStyle.getSolid());
				flag1 = true;
				if (!flag2) {
					flag = true;
				}
			} else if ((linesep > 0.0F) && (color == null)) {
				cellDrawContext.getWriter().setLineWidth(linesep);
				cellDrawContext.getWriter().setLineStyle(LineStyle.getSolid());
				if (!flag2) {
					flag1 = false;
					flag = true;
				} else {
					flag1 = true;
				}
			} else {
				flag1 = true;
			}
			if (flag1 && flag || flag1) {
				cellDrawContext.getWriter().setFillColor(color);
			}
			cellDrawContext.getWriter().setStrokeColor(
					cellDrawContext.getRow().getTable().borderColor);
			cellDrawContext.getWriter().write_re(cellDrawContext.getX(),
					cellDrawContext.getY(), width, height);
			if (flag1) {
				if (flag) {
					cellDrawContext.getWriter().write_b_();
					if (!flag2) {
						cellDrawContext.setX(cellDrawContext.getX() + width);
						return;
					}
				}
				cellDrawContext.getWriter().write_f();
				if (flag2) {
					cellDrawContext.getWriter().write_s_();
				}
			} else {
				cellDrawContext.getWriter().write_s_();
			}
		}
		cellDrawContext.setX(cellDrawContext.getX() + width);
	}

	void drawTagged(CellDrawContext cellDrawContext, int i,
			StructureElement structureelement) {
		TagOptions tagoptions = null;
		StructureElement structureelement1 = null;
		boolean flag = TaggablePageElement.strictTagging;
		if (elementTag == null && element != null && element.isBlock()) {
			elementTag = ((TaggablePageElement) element).getTag();
		}
		PageWriter pagewriter = cellDrawContext.getWriter();
		if (pagewriter.getDocument().getTag() != null) {
			if (tag == null) {
				structureelement1 = new StructureElement(
						row.getTable().columnsResizable
								&& row.getTable().rowsResizable ? TagType
								.getTableDataCell() : TagType
								.getTableHeader(), true);

				structureelement1.setParent(structureelement);

				structureelement1.setOrder(tagOrder);
				pagewriter.getDocument().getAccessibility().addElement(structureelement1);
				structureelement1.attachTo(pagewriter, this, pagewriter.getDocument().getAccessibility());
				if (row.getTag() != null) {
					tag = structureelement1;
				}
			} else if (tag.isStructureElement()
					&& !(structureelement1 = (StructureElement) tag).isAttached()) {
				if (structureelement1.getParent() == null) {
					structureelement1.setParent(structureelement);
				}
				pagewriter.getDocument().getAccessibility().addElement(structureelement1);
				structureelement1.attachTo(pagewriter, this, pagewriter.getDocument().getAccessibility());
			}
			attach: {
				if (element != null && element.isBlock()
						&& (tag == null || tag.isStructureElement())) {
					if (elementTag == null) {
						((TaggablePageElement) element).attachToStructure(
								structureelement1,
								!row.getTable().columnsResizable
										|| !row.getTable().rowsResizable, null,
								painted);
						if (!flag) {
							break attach;
						}
					}
					if (!elementTag.isStructureElement()
							|| pagewriter.getDocument().getAccessibility()
									.getElementMap().containsKey(elementTag)) {
						break attach;
					}
					((TaggablePageElement) element).attachToStructure(
							structureelement1,
							!row.getTable().columnsResizable
									|| !row.getTable().rowsResizable,
							(StructureElement) elementTag, painted);
					if (!flag) {
						break attach;
					}
				}
				if (element instanceof Group) {
					int k = 0;
					if (flag || k < ((Group) element).getChildren().size()) {
						do {
							PageElement pageelement1 = ((Group) element)
									.getPageElement(k);
							if (pageelement1.isBlock()
									&& (tag == null || tag.isStructureElement())) {
								((TaggablePageElement) pageelement1)
										.attachToStructure(
												structureelement1,
												!row.getTable().columnsResizable
														|| !row.getTable().rowsResizable,
												null, painted);
							}
							k++;
						} while (k < ((Group) element).getChildren().size());
					}
				}
			}
		} else {
			structureelement1 = null;
		}
		float f = resolvePadding();
		if (element != null) {
			float f1 = cellDrawContext.getX() + f;
			float f2 = cellDrawContext.getY() + f;
			float f4;
			float f6;
			if (element instanceof IArea) {
				IArea area = (IArea) element;
				f4 = area.getHeight();
				f6 = area.getWidth();
				switch (resolveTextAlign().getValue()) {
				case TextAlign.VAR_CENTER:
					f1 = cellDrawContext.getX() + ((width - f6) / 2F);
					if (!flag) {
						break;
					}
					
				case TextAlign.VAR_RIGHT:
					f1 = cellDrawContext.getX() + ((width - f) - f6);
					if (!flag) {
						break;
					}
				case TextAlign.VAR_JUSTIFY:
				default:
					f1 = cellDrawContext.getX() + f;
					break;
				}
			} else {
				f6 = width - 2F * f;
				f4 = height - 2F * f;
			}
			switch (resolveVAlign().getValue()) {
			case VAlign.VAR_CENTER:
				f2 = cellDrawContext.getY() + ((height - f4) / 2F);
				if (!flag) {
					break;
				}
				
			case VAlign.VAR_BOTTOM:
				f2 = cellDrawContext.getY() + ((height - f) - f4);
				if (!flag) {
					break;
				}
			case 4: // '\004'
			default:
				f2 = cellDrawContext.getY() + f;
				break;
			}
			cellDrawContext.getWriter().setDimensionsShift(f1, f2, f6, f4);
			if (cellDrawContext.getWriter().getDocument().getTag() != null
					&& tag != null && !tag.isStructureElement()) {
				cellDrawContext.getWriter().setTextMode();
				getTag().writeBegin(pagewriter, null);
				tagoptions = pagewriter.getDocument().getTag();
				pagewriter.getDocument().setTag(null);
			}
			element.draw(cellDrawContext.getWriter());

			if (elementTag == null && element.isBlock()) {
				((TaggablePageElement) element).setTag(null);
				if (flag) {
					if (element instanceof Group) {
						int l = 0;
						do {
							PageElement pageelement2 = ((Group) element)
									.getPageElement(l);
							if (pageelement2.isBlock()) {
								((TaggablePageElement) pageelement2)
										.setTag(null);
							}
							l++;
						} while (l < ((Group) element).getChildren().size());
					}
				}
			} else {
				if (element instanceof Group) {
					int i1 = 0;
					if (flag || i1 < ((Group) element).getChildren().size()) {
						do {
							PageElement pageelement3 = ((Group) element)
									.getPageElement(i1);
							if (pageelement3.isBlock()) {
								((TaggablePageElement) pageelement3).setTag(null);
							}
							i1++;
						} while (i1 < ((Group) element).getChildren().size());
					}
				}
			}

			cellDrawContext.getWriter().resetDimensions();
		}
		if (textLines != null) {
			cellDrawContext.getWriter().setTextMode();
			if (cellDrawContext.getWriter().getDocument().getTag() != null
					&& tag != null && !tag.isStructureElement()) {
				getTag().writeBegin(pagewriter, null);
				tagoptions = pagewriter.getDocument().getTag();
				pagewriter.getDocument().setTag(null);
			}
			StructureElement structureelement2 = null;
			AttributeTypeList attributetypelist = null;
			if (pagewriter.getDocument().getTag() != null) {
				boolean artifactWritten = false;
				// a tagged row drawn again is written as an artifact
				if (painted && row.getTag() != null) {
					Artifact.beginArtifact(pagewriter);
					artifactWritten = !flag;
				}
				if (!artifactWritten) {
					if (textLines.isTagged()) {
						structureelement2 = new StructureElement(
								TagType.getParagraph(), true);
						AttributeObject attributeobject = new AttributeObject(
								AttributeOwner.LAYOUT);
						attributetypelist = new AttributeTypeList(1);
						attributetypelist.add(attributeobject);
						AttributeObject attributeobject1 = new AttributeObject(
								attributeobject.getOwner());
						attributeobject1.attachTo(pagewriter, null);
						structureelement2.getAttributeLists().add(attributeobject1);
						structureelement2.setOrder(tagOrder);
						structureelement2.setParent(structureelement1);
					} else {
						StructureElement structureelement3 = new StructureElement(
								TagType.getParagraph(), true);
						structureelement3.setOrder(tagOrder);
						structureelement3.setParent(structureelement1);
						structureelement3.writeBegin(pagewriter, null);
					}
				}
			}
			textLines.setFont(resolveFont());
			textLines.setFontSize(resolveFontSize());
			switch (resolveVAlign().getValue()) {
			case VAlign.VAR_BOTTOM:
				float f5 = (height - textLines.getRequiredHeight(0)) - f;
				textLines.drawTaggedLines(cellDrawContext.getWriter(), cellDrawContext
						.getX()
						+ f, cellDrawContext.getY() + f5, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft,
						structureelement2, attributetypelist, null);
				if (!flag) {
					break;
				}

			case VAlign.VAR_CENTER:
				float f3 = (height / 2.0F) - (textLines.getRequiredHeight(0) / 2.0F);
				textLines.drawTaggedLines(cellDrawContext.getWriter(), cellDrawContext
						.getX()
						+ f, cellDrawContext.getY() + f3, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft,
						structureelement2, attributetypelist, null);
				if (!flag) {
					break;
				}

			case 4: // '\004'
			default:
				textLines.drawTaggedLines(cellDrawContext.getWriter(), cellDrawContext
						.getX()
						+ f, cellDrawContext.getY() + f, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft,
						structureelement2, attributetypelist, null);
				break;
			}
			if (pagewriter.getDocument().getTag() != null) {
				pagewriter.endMarkedContent();
			}
		}
		cellDrawContext.setX(cellDrawContext.getX() + width);
		painted = true;
		if (tagoptions != null && tag != null && !tag.isStructureElement()) {
			Tag.endTag(cellDrawContext.getWriter());
			cellDrawContext.getWriter().getDocument().setTag(tagoptions);
		}
	}

	void setRowIndex(int val) {
		rowIndex = val;
	}

	void drawContent(CellDrawContext cellDrawContext, int i) {
		boolean flag = TaggablePageElement.strictTagging;
		float f = resolvePadding();
		if (element != null) {
			float f3 = cellDrawContext.getX() + f;
			float f4 = cellDrawContext.getY() + f;
			float f6;
			float f8;
			if (element instanceof IArea) {
				IArea area = (IArea) element;
				f6 = area.getHeight();
				f8 = area.getWidth();
				switch (resolveTextAlign().getValue()) {
				case TextAlign.VAR_CENTER:
					f3 = cellDrawContext.getX() + ((width - f8) / 2.0F);
					if (!flag) {
						break;
					}
					
				case TextAlign.VAR_RIGHT:
					f3 = cellDrawContext.getX() + ((width - f) - f8);
					if (!flag) {
						break;
					}

				case TextAlign.VAR_JUSTIFY:
				default:
					f3 = cellDrawContext.getX() + f;
					break;

				}
			} else {
				f8 = width - 2F * f;
				f6 = height - 2F * f;
			}
			switch (resolveVAlign().getValue()) {
			case VAlign.VAR_CENTER:
				f4 = cellDrawContext.getY() + ((height - f6) / 2F);
				if (!flag) {
					break;
				}
				
			case VAlign.VAR_BOTTOM:
				f4 = cellDrawContext.getY() + ((height - f) - f6);
				if (!flag) {
					break;
				}

			case 4: // '\004'
			default:
				f4 = cellDrawContext.getY() + f;
				break;
			}
			cellDrawContext.getWriter().setDimensionsShift(f3, f4, f8, f6);
			element.draw(cellDrawContext.getWriter());
			cellDrawContext.getWriter().resetDimensions();
		}
		if (textLines != null) {
			cellDrawContext.getWriter().setTextMode();
			textLines.setFont(resolveFont());
			textLines.setFontSize(resolveFontSize());
			switch (resolveVAlign().getValue()) {
			case VAlign.VAR_BOTTOM:
				float f5 = (height - textLines.getRequiredHeight(0)) - f;
				textLines.draw(cellDrawContext.getWriter(), cellDrawContext.getX() + f,
						cellDrawContext.getY() + f5, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft);
				if (!flag) {
					break;
				}

			case VAlign.VAR_CENTER:
				float f1 = (height / 2.0F) - (textLines.getRequiredHeight(0) / 2.0F);
				textLines.draw(cellDrawContext.getWriter(), cellDrawContext.getX() + f,
						cellDrawContext.getY() + f1, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft);
				if (!flag) {
					break;
				}

			case 4: // '\004'
			default:
				textLines.draw(cellDrawContext.getWriter(), cellDrawContext.getX() + f,
						cellDrawContext.getY() + f, resolveTextAlign(),
						resolveTextColor(), underline, rightToLeft);
				break;
			}
		}
		cellDrawContext.setX(cellDrawContext.getX() + width);
	}

	/**
	 * Returns the text alignment for the contents of this cell.
	 * 
	 * @return The text alignment for the contents of this cell.
	 */
	public CellAlign getAlign() {
		switch (resolveTextAlign().getValue()) {
		case TextAlign.VAR_LEFT:
			return CellAlign.LEFT;

		case TextAlign.VAR_CENTER:
			return CellAlign.CENTER;

		case TextAlign.VAR_RIGHT:
			return CellAlign.RIGHT;

		case TextAlign.VAR_JUSTIFY:
			return CellAlign.JUSTIFY;

		case TextAlign.VAR_FULL_JUSTIFY:
			return CellAlign.FULLJUSTIFY;

		case 0: // '\0'
		default:
			return null;
		}
	}

	/**
	 * Returns the automatic leading property for the text of this cell.
	 * 
	 * @return The automatic leading property for the text of this cell.
	 */
	public boolean getAutoLeading() {
		if (textLines == null) {
			throw new TableException(encodedStrings[3]);
		} else {
			return textLines.getAutoLeading();
		}
	}

	/**
	 * Returns the background color of this cell.
	 * 
	 * @return The background color of this cell.
	 */
	public Color getBackgroundColor() {
		return resolveBackgroundColor();
	}

	/**
	 * Returns the column index in which this cell resides.
	 * 
	 * @return The column index in which this cell resides.
	 */
	public int getColumnIndex() {
		if (row.getTable().gridDirty) {
			row.getTable().buildGrid();
		}
		return columnIndex;
	}

	/**
	 * Gets the column span of this cell.
	 * 
	 * @return The column span of this cell.
	 */
	public int getColumnSpan() {
		return columnSpan;
	}

	/**
	 * Returns the page element contained within this cell.
	 * 
	 * @return The page element contained within this cell.
	 */
	public PageElement getElement() {
		return element;
	}

	/**
	 * Returns the font of the text within this cell.
	 * 
	 * @return The font of the text within this cell.
	 */
	public Font getFont() {
		return resolveFont();
	}

	/**
	 * Returns the font size of the text within this cell.
	 * 
	 * @return The font size of the text within this cell.
	 */
	public float getFontSize() {
		return resolveFontSize();
	}

	/**
	 * Returns the required height of this cell.
	 * 
	 * @return The required height of this cell.
	 */
	public float getHeight() {
		if (row.getTable().rowIndicesDirty) {
			if (row.getTable().gridDirty) {
				row.getTable().buildGrid();
			}
			row.getTable().assignRowIndices();
		}
		return computeSpanHeight();
	}

	/**
	 * Returns the leading (line spacing) of the text within this cell.
	 * 
	 * @return The leading (line spacing) of the text within this cell.
	 */
	public float getLeading() {
		if (textLines == null) {
			throw new TableException(encodedStrings[1]);
		} else {
			return textLines.getLeading();
		}
	}

	/**
	 * Returns the padding of this cell.
	 * 
	 * @return The padding of this cell.
	 */
	public float getPadding() {
		return resolvePadding();
	}

	/**
	 * Returns the paragraph indent of the text within this Cell.
	 * 
	 * @return The paragraph indent of the text within this Cell.
	 */
	public float getParagraphIndent() {
		if (textLines == null) {
			throw new TableException(encodedStrings[0]);
		} else {
			return textLines.getParagraphIndent();
		}
	}

	/**
	 * Returns the paragraph spacing of the text within this Cell.
	 * 
	 * @return The paragraph spacing of the text within this Cell.
	 */
	public float getParagraphSpacing() {
		if (textLines == null) {
			throw new TableException(encodedStrings[4]);
		} else {
			return textLines.getParagraphSpacing();
		}
	}

	/**
	 * Returns the writing direction of this cell.
	 * 
	 * @return The writing direction of this cell.
	 */
	public boolean getRightToLeft() {
		return rightToLeft;
	}

	/**
	 * Returns the row which contains this cell.
	 * 
	 * @return The row which contains this cell.
	 */
	public Row getRow() {
		return row;
	}

	/**
	 * Gets the row span of this cell.
	 * 
	 * @return The row span of this cell.
	 */
	public int getRowSpan() {
		return rowSpan;
	}

	/**
	 * Return the tag type associated with this cell.
	 * 
	 * @return The tag type associated with this cell.
	 */
	public Tag getTag() {
		return tag;
	}

	/**
	 * Returns the tag order of this cell.
	 * 
	 * @return The tag order of this cell.
	 */
	public int getTagOrder() {
		return tagOrder;
	}

	/**
	 * Returns the text of this cell.
	 * 
	 * @return The text of this cell.
	 */
	public String getText() {
		if (textLines == null) {
			throw new TableException(encodedStrings[2]);
		} else {
			return textLines.getText();
		}
	}

	/**
	 * Returns the color of the text within this cell.
	 * 
	 * @return The color of the text within this cell.
	 */
	public Color getTextColor() {
		return resolveTextColor();
	}

	/**
	 * Gets whether the text within this cell is underlined.
	 * 
	 * @return Whether the text within this cell is underlined.
	 */
	public boolean getUnderline() {
		return underline;
	}

	/**
	 * Returns the vertical alignment of the contents of this cell.
	 * 
	 * @return The vertical alignment of the contents of this cell.
	 */
	public CellVAlign getVAlign() {
		switch (resolveVAlign().getValue()) {
		case VAlign.VAR_TOP:
			return CellVAlign.TOP;

		case VAlign.VAR_CENTER:
			return CellVAlign.CENTER;

		case VAlign.VAR_BOTTOM:
			return CellVAlign.BOTTOM;

		case 0: // '\0'
		default:
			return null;
		}
	}

	/**
	 * Returns the required width of this cell.
	 * 
	 * @return The required width of this cell.
	 */
	public float getWidth() {
		if (row.getTable().gridDirty) {
			row.getTable().buildGrid();
		}
		return width;
	}

	/**
	 * Returns the stored column index without rebuilding the grid.
	 * 
	 * @return The stored column index.
	 */
	int getStoredColumnIndex() {
		return columnIndex;
	}

	/**
	 * Returns the stored row index without rebuilding the grid.
	 * 
	 * @return The stored row index.
	 */
	int getStoredRowIndex() {
		return rowIndex;
	}

	/**
	 * Returns the text lines of this cell.
	 * 
	 * @return The text lines of this cell.
	 */
	public TextLineList getTextLines2() {
		return textLines;
	}

	/**
	 * Sets the text alignment for the contents of this cell.
	 * 
	 * @param val
	 *            the text alignment for the contents of this cell.
	 */
	public void setAlign(CellAlign val) {
		align = val;
	}

	/**
	 * Sets the automatic leading property for the text of this cell.
	 * 
	 * @param autoLeading
	 *            The automatic leading property for the text of this cell.
	 */
	public void setAutoLeading(boolean autoLeading) {
		textLines.setAutoLeading(autoLeading);
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the background color of this cell.
	 * 
	 * @param backgroundColor
	 *            The background color of this cell.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Sets the column span of this cell.
	 * 
	 * @param val
	 *            The column span of this cell.
	 */
	public void setColumnSpan(int val) {
		columnSpan = val;
		row.getTable().rowPositionsDirty = true;
		row.getTable().columnPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
		row.getTable().gridDirty = true;
	}

	/**
	 * Sets the page element contained within this cell.
	 * 
	 * @param pageElement
	 *            The page element contained within this cell.
	 */
	public void setElement(PageElement pageElement) {
		element = pageElement;
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the font of the text within this cell.
	 * 
	 * @param font
	 *            The font of the text within this cell.
	 */
	public void setFont(Font font) {
		this.font = font;
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the font size of the text within this cell.
	 * 
	 * @param f
	 *            The font size of the text within this cell.
	 */
	public void setFontSize(float f) {
		fontSize = f;
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the leading (line spacing) of the text within this cell.
	 * 
	 * @param leading
	 *            The leading (line spacing) of the text within this cell.
	 */
	public void setLeading(float leading) {
		textLines.setLeading(leading);
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the padding of this cell. Values of zero or less are stored as
	 * zero.
	 * 
	 * @param val
	 *            The padding of this cell.
	 */
	public void setPadding(float val) {
		if (val <= 0.0F) {
			padding = 0.0F;
			if (TaggablePageElement.strictTagging) {
				padding = val;
			}
		} else {
			padding = val;
		}
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the paragraph indent of the text within this Cell.
	 * 
	 * @param paragraphIndent
	 *            The paragraph indent of the text within this Cell.
	 */
	public void setParagraphIndent(float paragraphIndent) {
		textLines.setParagraphIndent(paragraphIndent);
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the paragraph spacing of the text within this Cell.
	 * 
	 * @param paragraphSpacing
	 *            The paragraph spacing of the text within this Cell.
	 */
	public void setParagraphSpacing(float paragraphSpacing) {
		textLines.setParagraphSpacing(paragraphSpacing);
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the writing direction of this Cell.
	 * 
	 * @param rightToLeft
	 *            The writing direction of this Cell.
	 */
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/**
	 * Sets the row span of this cell.
	 * 
	 * @param val
	 *            The row span of this cell.
	 */
	public void setRowSpan(int val) {
		rowSpan = val;
		row.getTable().rowPositionsDirty = true;
		row.getTable().columnPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
		row.getTable().gridDirty = true;
	}

	/**
	 * Sets the tag type associated with this cell.
	 * 
	 * @param tag
	 *            The tag type associated with this cell.
	 */
	public void setTag(Tag tag) {
		this.tag = tag;
	}

	/**
	 * Sets the tag order of this cell.
	 * 
	 * @param tagOrder
	 *            The tag order of this cell.
	 */
	public void setTagOrder(int tagOrder) {
		this.tagOrder = tagOrder;
	}

	/**
	 * Sets the text of this cell.
	 * 
	 * @param text
	 *            The text of this cell.
	 */
	public void setText(String text) {
		textLines.setText(text);
		row.getTable().rowPositionsDirty = true;
		row.getTable().rowIndicesDirty = true;
	}

	/**
	 * Sets the color of the text within this cell.
	 * 
	 * @param textColor
	 *            The color of the text within this cell.
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * Sets whether the text within this cell is underlined.
	 * 
	 * @param underline
	 *            Whether the text within this cell is underlined.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * Sets the vertical alignment of the contents of this cell.
	 * 
	 * @param vAlign
	 *            The vertical alignment of the contents of this cell.
	 */
	public void setVAlign(CellVAlign vAlign) {
		this.vAlign = vAlign;
	}
}
