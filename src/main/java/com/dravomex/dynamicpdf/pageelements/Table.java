/*
 * Lays out a grid of rows and columns and splits it across pages. Each Table is a window onto a
 * TableLayout3 that holds the rows, the columns and the style settings, and firstRow and
 * firstColumn mark the window's top-left cell. The last visible row and column are computed lazily
 * from the height and width. The cached values are recomputed whenever a local invalid flag or one
 * of the layout's dirty flags is set. The getOverflow methods build a new Table over the same
 * layout that starts just past the last visible row or column, so a setter called on either Table
 * changes both.
 */
package com.dravomex.dynamicpdf.pageelements;

import com.dravomex.dynamicpdf.Artifact;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Grayscale;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.Tag;
import com.dravomex.dynamicpdf.TagOptions;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.io.PageWriter;

public class Table extends RotatingPageElement implements IArea, ICoordinate {
   private static final float DEFAULT_FONT_SIZE = 12.0F;
   /**
    * Defaults passed on by the shorter constructors. They are filled in by the static initializer
    * at the end of the class, except the background, which stays null.
    */
   private static Font defaultFont;
   private static Color defaultTextColor;
   private static Color defaultBorderColor;
   private static Color defaultBackgroundColor = null;
   /**
    * Index of the last row that fits in the height, counted from firstRow. The draw, overflow and
    * visible-size methods refresh it, but getLastVisibleRow returns it as cached.
    */
   private int lastVisibleRow;
   private int lastVisibleColumn;
   /**
    * Both flags start true, so the first query computes the visible indices, and each recompute
    * clears them. The layout's position-dirty flags also force a recompute, because the layout may
    * be shared with overflow tables.
    */
   private boolean rowsInvalid;
   private boolean columnsInvalid;
   /**
    * Kept here because the superclass constructor receives only x, y and height.
    */
   private float width;
   /**
    * Shared by reference with every overflow Table created from this one.
    */
   private TableLayout3 layout;
   private int firstRow;
   private int firstColumn;

   public Table(float x, float y, float width, float height) {
      // Helvetica at size 12 with black text and no background.
      this(x, y, width, height, defaultFont, 12.0F, defaultTextColor, defaultBackgroundColor);
   }

   public Table(float x, float y, float width, float height, Font font, float fontSize) {
      this(x, y, width, height, font, fontSize, defaultTextColor, defaultBackgroundColor);
   }

   public Table(float x, float y, float width, float height, Font font, float fontSize, Color textColor, Color backgroundColor) {
      super(x, y, height);
      this.rowsInvalid = true;
      this.columnsInvalid = true;
      this.width = width;
      this.layout = new TableLayout3();
      this.layout.font = font;
      this.layout.fontSize = fontSize;
      this.layout.textColor = textColor;
      this.layout.background = backgroundColor;
      this.firstRow = 0;
      this.firstColumn = 0;
   }

   /**
    * Overflow constructor that reuses the source's layout instead of building one. The font,
    * colours and row and column lists therefore carry over, and only the position, the size and
    * the starting cell are new.
    */
   Table(Table table, int firstRow, int firstColumn, float x, float y, float width, float height) {
      super(x, y, height);
      this.rowsInvalid = true;
      this.columnsInvalid = true;
      this.width = width;
      this.firstRow = firstRow;
      this.firstColumn = firstColumn;
      this.layout = table.layout;
   }

   /**
    * Strokes a rectangle from the table's x and y using the visible width and height, not the
    * requested size, so the border encloses only the rows and columns that fit. In a tagged
    * document the stroke is wrapped as an artifact.
    */
   private void drawBorder(PageWriter writer) {
      writer.setGraphicsMode();
      if (writer.getDocument().getTag() != null) {
         Artifact.beginArtifact(writer);
      }

      writer.setStrokeColor(this.layout.borderColor);
      writer.setLineWidth(this.layout.lineSpacing);
      writer.setLineStyle(LineStyle.getSolid());
      writer.write_re(super.getX(), super.getY(), this.getVisibleWidth(), this.getVisibleHeight());
      writer.write_s_();
      if (writer.getDocument().getTag() != null) {
         Tag.endTag(writer);
      }

   }

   /**
    * Tagged counterpart of the untagged path in drawRotated. When the table's own tag is not a
    * structure element, that tag is written around the whole table. The document's tag options are
    * held at null until the end, so every getTag() != null check inside that span sees none, and
    * they are then restored.
    */
   private void drawTagged(PageWriter writer) {
      CellDrawContext drawContext = new CellDrawContext(this, this, writer);
      TagOptions lastTagOptions = null;
      if (this.getTag() != null && !this.getTag().isStructureElement()) {
         this.getTag().writeBegin(writer, this);
         lastTagOptions = writer.getDocument().getTag();
         writer.getDocument().setTag((TagOptions)null);
      }

      if (this.rowsInvalid || this.layout.rowPositionsDirty) {
         this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
         this.rowsInvalid = false;
      }

      if (this.columnsInvalid || this.layout.columnPositionsDirty) {
         this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.width);
         this.columnsInvalid = false;
      }

      // Only the first pass over the rows is wrapped in an artifact; the second pass is drawn
      // outside it.
      if (writer.getDocument().getTag() != null) {
         writer.setGraphicsMode();
         Artifact.beginArtifact(writer);
      }

      this.layout.rows.drawRowsTagged(drawContext, false);
      // Moves the context back to the table origin so both passes start from the same point.
      drawContext.setX(this.getX());
      drawContext.setY(this.getY());
      if (writer.getDocument().getTag() != null) {
         Tag.endTag(writer);
      }

      this.layout.rows.drawRowsTagged(drawContext, true);
      if (this.layout.lineSpacing > 0.0F) {
         this.drawBorder(writer);
      }

      if (this.getTag() != null && !this.getTag().isStructureElement()) {
         Tag.endTag(writer);
         writer.getDocument().setTag(lastTagOptions);
      }

   }

   @Override
   public byte getType3() {
      // Type code that attachToStructure maps to the table tag when no tag has been set.
      return 48;
   }

   @Override
   protected void checkLicense(long key) {
   }

   TableLayout3 getLayout() {
      return this.layout;
   }

   public int getFirstRow() {
      return this.firstRow;
   }

   @Override
   protected void drawRotated(PageWriter writer) {
      // Tagged documents take the separate path. Otherwise the visible indices are refreshed
      // first, so the row passes and the border use current values.
      if (writer.getDocument().getTag() != null) {
         this.drawTagged(writer);
      } else {
         if (this.rowsInvalid || this.layout.rowPositionsDirty) {
            this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
            this.rowsInvalid = false;
         }

         if (this.columnsInvalid || this.layout.columnPositionsDirty) {
            this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.width);
            this.columnsInvalid = false;
         }

         CellDrawContext drawContext = new CellDrawContext(this, this, writer);
         this.layout.rows.drawRows(drawContext, false);
         drawContext.setX(this.getX());
         drawContext.setY(this.getY());
         this.layout.rows.drawRows(drawContext, true);
         if (this.layout.lineSpacing > 0.0F) {
            this.drawBorder(writer);
         }

      }
   }

   public int getLastVisibleRow() {
      return this.lastVisibleRow;
   }

   public int getFirstColumn() {
      return this.firstColumn;
   }

   public int getLastVisibleColumn() {
      return this.lastVisibleColumn;
   }

   public TextAlign getAlign() {
      return this.layout.textAlign;
   }

   public Color getBackgroundColor() {
      return this.layout.background;
   }

   public Color getBorderColor() {
      return this.layout.borderColor;
   }

   public float getBorderWidth() {
      return this.layout.lineSpacing;
   }

   public ColumnList getColumns() {
      return this.layout.columns;
   }

   public Font getFont() {
      return this.layout.font;
   }

   public float getFontSize() {
      return this.layout.fontSize;
   }

   @Override
   public float getHeight() {
      return super.getHeight();
   }

   /**
    * The overflow part keeps this table's position and size.
    */
   public Table getOverflowColumns() {
      return this.getOverflowColumns(this.getX(), this.getY(), this.getWidth(), this.getHeight());
   }

   public Table getOverflowColumns(float x, float y) {
      return this.getOverflowColumns(x, y, this.getWidth(), this.getHeight());
   }

   /**
    * Returns null when there are no columns or the last column already fits. Otherwise it returns
    * a Table over the same layout that keeps firstRow and starts one column past the last visible
    * one. For example, with 5 columns and a last visible index of 2, the overflow starts at column
    * 3.
    */
   public Table getOverflowColumns(float x, float y, float width, float height) {
      Table overflow = null;
      if (this.layout.columns.size() != 0) {
         if (this.columnsInvalid || this.layout.columnPositionsDirty) {
            this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.getWidth());
            this.columnsInvalid = false;
         }

         if (this.lastVisibleColumn != this.layout.columns.size() - 1) {
            overflow = new Table(this, this.firstRow, this.lastVisibleColumn + 1, x, y, width, height);
         }
      }

      return overflow;
   }

   public Table getOverflowRows() {
      return this.getOverflowRows(this.getX(), this.getY(), this.getWidth(), this.getHeight());
   }

   public Table getOverflowRows(float x, float y) {
      return this.getOverflowRows(x, y, this.getWidth(), this.getHeight());
   }

   /**
    * Returns null when there are no rows or the final row already fits. Otherwise the new Table
    * keeps firstColumn and starts after the last visible row. For example, with 10 rows and index
    * 6 the last to fit, the overflow starts at row 7. Calling this again on each result continues
    * the chain until one part holds the final row.
    */
   public Table getOverflowRows(float x, float y, float width, float height) {
      Table overflow = null;
      if (this.layout.rows.size() != 0) {
         if (this.rowsInvalid || this.layout.rowPositionsDirty) {
            this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
            this.rowsInvalid = false;
         }

         if (this.lastVisibleRow != this.layout.rows.size() - 1) {
            overflow = new Table(this, this.lastVisibleRow + 1, this.firstColumn, x, y, width, height);
         }
      }

      return overflow;
   }

   public float getPadding() {
      return this.layout.cellPadding;
   }

   /**
    * The column-header repeat count is stored in rowLimit, and it adds header height only on
    * continuation tables where firstRow > 0. The row-header count lives in columnLimit and adds
    * width in the same way.
    */
   public int getRepeatColumnHeaderCount() {
      return this.layout.rowLimit;
   }

   public int getRepeatRowHeaderCount() {
      return this.layout.columnLimit;
   }

   /**
    * Height needed to show every row from firstRow to the end, using actual row heights rather
    * than the drawn heights that getVisibleHeight sums. On a continuation table with repeated
    * headers, the layout's getTotalHeight() is added first. For example, a total height of 20 and
    * remaining rows of 15 and 25 give 60.
    */
   public float getRequiredHeight() {
      float height = 0.0F;
      if (this.layout.rowLimit > 0 && this.firstRow > 0) {
         height += this.layout.getTotalHeight();
      }

      int row = this.firstRow;
      if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging || row <= this.layout.rows.size() - 1) {
         do {
            height += this.layout.rows.getRow(row).getActualRowHeight();
            ++row;
         } while (row <= this.layout.rows.size() - 1);
      }

      return height;
   }

   /**
    * Width needed for every column from firstColumn to the last one. On a continuation table with
    * repeated row headers, the layout's getTotalWidth() is added first.
    */
   public float getRequiredWidth() {
      float width = 0.0F;
      if (this.layout.columnLimit > 0 && this.firstColumn > 0) {
         width += this.layout.getTotalWidth();
      }

      int column = this.firstColumn;
      if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging || column <= this.layout.columns.size() - 1) {
         do {
            width += this.layout.columns.getColumn(column).getWidth();
            ++column;
         } while (column <= this.layout.columns.size() - 1);
      }

      return width;
   }

   public RowList getRows() {
      return this.layout.rows;
   }

   public Color getTextColor() {
      return this.layout.textColor;
   }

   public VAlign getVAlign() {
      return this.layout.verticalAlign;
   }

   /**
    * Counts the columns from firstColumn through lastVisibleColumn. On a continuation table with
    * repeated row headers it also adds layout.endColumn. For example, firstColumn 4,
    * lastVisibleColumn 6 and endColumn 1 give 6 - 4 + 1 + 1 = 4.
    */
   public int getVisibleColumnCount() {
      if (this.columnsInvalid || this.layout.columnPositionsDirty) {
         this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.width);
         this.columnsInvalid = false;
      }

      return this.firstColumn > 0 && this.layout.columnLimit > 0 ? this.lastVisibleColumn - this.firstColumn + this.layout.endColumn + 1 : this.lastVisibleColumn - this.firstColumn + 1;
   }

   /**
    * Sums the drawn heights of rows firstRow through lastVisibleRow, plus the repeated-header
    * height on continuation tables. drawBorder uses this value, so the border matches the rows
    * actually drawn.
    */
   public float getVisibleHeight() {
      if (this.rowsInvalid || this.layout.rowPositionsDirty) {
         this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
         this.rowsInvalid = false;
      }

      float height = 0.0F;
      if (this.layout.rowLimit > 0 && this.firstRow > 0) {
         height += this.layout.getTotalHeight();
      }

      int row = this.firstRow;
      if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging || row <= this.lastVisibleRow) {
         do {
            height += this.layout.rows.getRow(row).getDrawnHeight();
            ++row;
         } while (row <= this.lastVisibleRow);
      }

      return height;
   }

   /**
    * Same shape as getVisibleColumnCount. For example, firstRow 10, lastVisibleRow 24 and endRow 2
    * give 24 - 10 + 2 + 1 = 17.
    */
   public int getVisibleRowCount() {
      if (this.rowsInvalid || this.layout.rowPositionsDirty) {
         this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
         this.rowsInvalid = false;
      }

      return this.firstRow > 0 && this.layout.rowLimit > 0 ? this.lastVisibleRow - this.firstRow + this.layout.endRow + 1 : this.lastVisibleRow - this.firstRow + 1;
   }

   /**
    * Sums the widths of columns firstColumn through lastVisibleColumn, plus getTotalWidth() for
    * repeated row headers on continuation tables.
    */
   public float getVisibleWidth() {
      if (this.columnsInvalid || this.layout.columnPositionsDirty) {
         this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.width);
         this.columnsInvalid = false;
      }

      float width = 0.0F;
      if (this.layout.columnLimit > 0 && this.firstColumn > 0) {
         width += this.layout.getTotalWidth();
      }

      int column = this.firstColumn;
      if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging || column <= this.lastVisibleColumn) {
         do {
            width += this.layout.columns.getColumn(column).getWidth();
            ++column;
         } while (column <= this.lastVisibleColumn);
      }

      return width;
   }

   @Override
   public float getWidth() {
      return this.width;
   }

   @Override
   public float getX() {
      return super.getX();
   }

   @Override
   public float getY() {
      return super.getY();
   }

   /**
    * True when the last column that fits is not the final column of the layout.
    */
   public boolean hasOverflowColumns() {
      boolean hasOverflow = false;
      if (this.columnsInvalid || this.layout.columnPositionsDirty) {
         this.lastVisibleColumn = this.layout.getColumnIndexAtWidth(this.firstColumn, this.width);
         this.columnsInvalid = false;
      }

      if (this.lastVisibleColumn != this.layout.columns.size() - 1) {
         hasOverflow = true;
      }

      return hasOverflow;
   }

   public boolean hasOverflowRows() {
      boolean hasOverflow = false;
      if (this.rowsInvalid || this.layout.rowPositionsDirty) {
         this.lastVisibleRow = this.layout.getRowIndexAtHeight(this.firstRow, this.getHeight());
         this.rowsInvalid = false;
      }

      if (this.lastVisibleRow != this.layout.rows.size() - 1) {
         hasOverflow = true;
      }

      return hasOverflow;
   }

   public void setAlign(TextAlign align) {
      this.layout.textAlign = align;
   }

   public void setBackgroundColor(Color color) {
      this.layout.background = color;
   }

   public void setBorderColor(Color color) {
      this.layout.borderColor = color;
   }

   /**
    * Stored in the layout's lineSpacing field. When strictTagging is false, a zero or negative
    * width becomes 0, and drawRotated then skips the border.
    */
   public void setBorderWidth(float borderWidth) {
      if (borderWidth <= 0.0F) {
         this.layout.lineSpacing = 0.0F;
         if (!com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging) {
            return;
         }
      }

      this.layout.lineSpacing = borderWidth;
   }

   /**
    * Marks the row positions and indices dirty so the next visible-row query recomputes
    * lastVisibleRow. Column state is left alone.
    */
   public void setFont(Font font) {
      this.layout.font = font;
      this.layout.rowPositionsDirty = true;
      this.layout.rowIndicesDirty = true;
   }

   public void setFontSize(float fontSize) {
      this.layout.fontSize = fontSize;
      this.layout.rowPositionsDirty = true;
      this.layout.rowIndicesDirty = true;
   }

   @Override
   public void setHeight(float height) {
      // Only the row positions are dirtied, since the height decides which rows fit.
      super.setHeight(height);
      this.layout.rowPositionsDirty = true;
   }

   /**
    * When strictTagging is false, non-positive padding is stored as 0. Either way the row
    * positions and indices are marked dirty.
    */
   public void setPadding(float padding) {
      if (padding <= 0.0F) {
         this.layout.cellPadding = 0.0F;
         if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging) {
            this.layout.cellPadding = padding;
         }
      } else {
         this.layout.cellPadding = padding;
      }

      this.layout.rowPositionsDirty = true;
      this.layout.rowIndicesDirty = true;
   }

   /**
    * Stored in rowLimit. The row positions and row heights are marked dirty, since repeated
    * headers change how many rows fit on continuation tables.
    */
   public void setRepeatColumnHeaderCount(int value) {
      if (value <= 0) {
         this.layout.rowLimit = 0;
         if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging) {
            this.layout.rowLimit = value;
         }
      } else {
         this.layout.rowLimit = value;
      }

      this.layout.rowPositionsDirty = true;
      this.layout.rowHeightsDirty = true;
   }

   /**
    * Stored in columnLimit, and the column positions and widths are marked dirty.
    */
   public void setRepeatRowHeaderCount(int value) {
      if (value <= 0) {
         this.layout.columnLimit = 0;
         if (com.dravomex.dynamicpdf.pageelements.TaggablePageElement.strictTagging) {
            this.layout.columnLimit = value;
         }
      } else {
         this.layout.columnLimit = value;
      }

      this.layout.columnPositionsDirty = true;
      this.layout.columnWidthsDirty = true;
   }

   public void setTextColor(Color color) {
      this.layout.textColor = color;
   }

   public void setVAlign(VAlign align) {
      this.layout.verticalAlign = align;
   }

   @Override
   public void setWidth(float width) {
      // Only the layout's column-position flag is set. That flag alone forces the recompute,
      // because each check ORs it with columnsInvalid.
      this.width = width;
      this.layout.columnPositionsDirty = true;
   }

   @Override
   public void setX(float x) {
      super.setX(x);
   }

   @Override
   public void setY(float y) {
      super.setY(y);
   }

   static {
      // Runs once at class load and fills the defaults that the constructors without colour
      // arguments pass on.
      defaultFont = Font.getHelvetica();
      defaultTextColor = Grayscale.getBlack();
      defaultBorderColor = Grayscale.getBlack();
   }
}
