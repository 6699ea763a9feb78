/*
 * Lays out and draws one chart title: as wrapped horizontal text lines above or below a chart or
 * plot area or beside an x axis, or as a label rotated 270 degrees beside a y axis. Width and
 * height hold Float.MAX_VALUE while unset. getOuterHeight measures the text and stores that
 * height, and TitleList adds each outer height to the offset it passes to the next title, so
 * stacked titles do not overlap. Font, size and color come from a constructor, a setter or
 * applyChartDefaults, and a font must be present before any measuring or drawing.
 */
package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Align;
import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.XAxisAnchorType;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxis;
import com.dravomex.dynamicpdf.pageelements.charting.axes.YAxisAnchorType;
import com.dravomex.dynamicpdf.text.TextLineList;

public class Title {
	/**
	 * Text lines built by the most recent measure or draw call; every such call rebuilds them from
	 * title, font and size.
	 */
	private TextLineList textLines;
	/**
	 * Rotated label built by the last y-axis draw; it is rebuilt on every call.
	 */
	private Label label;
	/**
	 * Float.MAX_VALUE means unset: drawing then takes the width from the chart or plot area the
	 * title is drawn in.
	 */
	private float width = Float.MAX_VALUE;
	/**
	 * Float.MAX_VALUE means unset: getOuterHeight then measures the text and overwrites this
	 * field, so later calls reuse that value.
	 */
	private float height = Float.MAX_VALUE;
	private Align align = Align.CENTER;
	/**
	 * Top and bottom padding start at 2 each, so by default the outer height is the text height
	 * plus 4.
	 */
	private float topPadding = 2;
	private float bottomPadding = 2;
	private float rightPadding = 0;
	private float leftPadding = 0;
	private String title;
	private Color textColor;
	private Font font;
	/**
	 * Stays 0 with a constructor that takes no size; applyChartDefaults treats any value of 0 or
	 * less as unset.
	 */
	private float fontSize;

	/**
	 * Leaves font, size and color unset for applyChartDefaults to fill.
	 */
	public Title(String title) {
		super();
		this.title = title;
	}

	public Title(String title, Color textColor) {
		super();
		this.title = title;
		this.textColor = textColor;
	}

	public Title(String title, Font font, float fontSize) {
		super();
		this.title = title;
		this.font = font;
		this.fontSize = fontSize;
	}

	public Title(String title, Font font, float fontSize, Color textColor) {
		super();
		this.title = title;
		this.font = font;
		this.fontSize = fontSize;
		this.textColor = textColor;
	}

	/**
	 * Returns the edge of the axis where an anchored title starts. For anchor values 0 and 2 it
	 * lies below the plot area plus xaxis.getSpaceBelow(). For value 1 it lies above the plot area,
	 * less the title height, so the title ends at the axis.
	 */
	private float computeXAxisAnchor(PlotArea plotArea, XAxis xaxis) {
		// Anchor values other than 0, 1 and 2 leave the result at 0.
		float anchor = 0;
		switch (xaxis.getAnchorType().getValue()) {
		case 0:
		case 2:
			anchor = (float) (plotArea.getY() + plotArea.getHeight()
					+ xaxis.getSpaceBelow());
			break;
		case 1:
			anchor = (plotArea.getY() - xaxis.getSpaceAbove() - height);
			break;
		}
		return anchor;
	}

	/**
	 * For a rotated title, height is its horizontal thickness. Values 0 and 2 put its left edge
	 * that thickness left of the plot's left edge less spaceLeft, for example 60 - 30 - 14 = 16.
	 * Value 1 starts it at the right edge plus spaceRight. Other values give 0.
	 */
	private float computeYAxisAnchor(PlotArea plotArea, YAxis yaxis) {
		float anchor = 0;
		switch (yaxis.getAnchorType().getValue()) {
		case 0:
		case 2:
			anchor = plotArea.getX() - yaxis.getSpaceLeft() - height;
			break;
		case 1:
			anchor = plotArea.getX() + plotArea.getWidth() + yaxis.getSpaceRight();

			break;
		}
		return anchor;
	}

	/**
	 * Lays out at the title's own width when set, else at the passed width (for example a plot
	 * width of 400), less left and right padding, with height as the height limit.
	 */
	private void drawLines(PageWriter pageWriter, float x, float y, float width) {
		// Align values other than LEFT, RIGHT and CENTER fall back to centered text.
		TextAlign txtAlign = TextAlign.CENTER;
		float thewidth;
		if (this.width == Float.MAX_VALUE) {
			thewidth = width - leftPadding - rightPadding;
			textLines = font.getTextLines(title.toCharArray(), thewidth,
					height, fontSize);

		} else {
			thewidth = this.width - leftPadding - rightPadding;
			textLines = font.getTextLines(title.toCharArray(), thewidth,
					height, fontSize);
		}
		if (this.align == Align.LEFT) {
			txtAlign = TextAlign.LEFT;
		}
		if (this.align == Align.RIGHT) {
			txtAlign = TextAlign.RIGHT;
		}
		if (this.align == Align.CENTER) {
			txtAlign = TextAlign.CENTER;
		}
		// Text is placed at x and y exactly as given; callers have already added the padding and
		// the stack offset.
		textLines.draw(pageWriter, x, y, txtAlign, textColor, false, false);
	}

	/**
	 * Returns the y just past the axis labels. For anchor value 2 the axis floats, and the offset
	 * is scaled into page units by getFirstYAxis().getPointsPerUnit()/getOffsetDivisor() before
	 * the shift terms are subtracted.
	 */
	private float computeXAxisLabelY(PlotArea plotArea, XAxis xaxis) {
		float value = 0;

		switch (xaxis.getAnchorType().getValue()) {
		case 2:
			value = (float) ((plotArea.getY() + plotArea.getHeight()
					- (xaxis.getOffset() * (plotArea.getFirstYAxis().getPointsPerUnit() / plotArea.getFirstYAxis()
							.getOffsetDivisor()))
							- (plotArea.getFirstYAxis().getZeroShift() * plotArea.getFirstYAxis().getPointsPerUnit())
							- (plotArea.getFirstYAxis().getCategoryShift() * plotArea.getFirstYAxis().getPointsPerUnit()) + xaxis.getLabelsHeight()));
			break;
		// Example for value 0: plot y 50, height 200, labels height 12, offset 0 gives 262, the
		// line just below the labels.
		case 0:
			value = (float) (plotArea.getY() + plotArea.getHeight()
					+ xaxis.getLabelsHeight() - (xaxis.getOffset()));
			break;
		// Value 1 measures from the plot's top edge instead of its bottom.
		case 1:
			value = (float) (plotArea.getY() + xaxis.getLabelsHeight() - (xaxis.getOffset()));
			break;
		}
		return value;
	}

	/**
	 * Returns an x that sits left of the axis position by the labels width plus the title's
	 * thickness, so the title ends where the labels begin. For value 2 the offset is scaled by the
	 * first x axis, as computeXAxisLabelY does with the first y axis, and the shift terms are
	 * added rather than subtracted. Other values give 0.
	 */
	private float computeYAxisLabelX(PlotArea plotArea, YAxis yaxis) {
		float value = 0;
		switch (yaxis.getAnchorType().getValue()) {
		case 2:
			value = (float) (plotArea.getX()
					+ yaxis.getOffset()
					* (plotArea.getFirstXAxis().getPointsPerUnit() / plotArea.getFirstXAxis().getOffsetDivisor())
					+ (plotArea.getFirstXAxis().getZeroShift() * plotArea.getFirstXAxis().getPointsPerUnit())
					+ (plotArea.getFirstXAxis().getCategoryShift() * plotArea.getFirstXAxis().getPointsPerUnit()) - (height + yaxis
					.getLabelsWidth()));
			break;
		case 1: {
			value = (float) (plotArea.getX()
					+ plotArea.getWidth()
					+ yaxis.getOffset() - (height + yaxis.getLabelsWidth()));
		}
			break;
		case 0: {
			value = (float) (plotArea.getX() + yaxis.getOffset() - (height + yaxis
					.getLabelsWidth()));
		}
			break;
		}
		return value;
	}

	/**
	 * The length of the label is the title's own width when set, else the passed height (the
	 * plot-area height), less left and right padding. Its height is the height field, and the
	 * label is then rotated by 270 degrees.
	 */
	private void drawRotatedLabel(PageWriter pageWriter, float x, float y,
			float height) {
		TextAlign txtAlign = TextAlign.CENTER;
		if (this.align == Align.LEFT) {
			txtAlign = TextAlign.LEFT;
		}
		if (this.align == Align.RIGHT) {
			txtAlign = TextAlign.RIGHT;
		}
		if (this.align == Align.CENTER) {
			txtAlign = TextAlign.CENTER;
		}
		if (this.width == Float.MAX_VALUE) {
			float thewidth = height - leftPadding - rightPadding;
			label = new Label(title, x, y, thewidth, this.height, font,
					fontSize, txtAlign, textColor);
			label.setAngle(270);
			label.draw(pageWriter);
		} else {
			float thewidth = width - leftPadding - rightPadding;
			label = new Label(title, x, y, thewidth, this.height, font,
					fontSize, txtAlign, textColor);
			label.setAngle(270);
			label.draw(pageWriter);
		}
	}

	/**
	 * Returns a y above the axis by the labels height and the title height. For value 2 the offset
	 * is scaled as in computeXAxisLabelY, and other values give 0. Example for value 0: y 50,
	 * height 200, labels 12, title height 14, offset 0 gives 224.
	 */
	private float computeXAxisBottomY(PlotArea plotArea, XAxis xaxis) {
		float value = 0;

		switch (xaxis.getAnchorType().getValue()) {
		case 2:
			value = (float) (plotArea.getY() + plotArea.getHeight()
					- (xaxis.getOffset() * (plotArea.getFirstYAxis().getPointsPerUnit() / plotArea.getFirstYAxis()
							.getOffsetDivisor()))
					- (plotArea.getFirstYAxis().getZeroShift() * plotArea.getFirstYAxis().getPointsPerUnit())
					- (plotArea.getFirstYAxis().getCategoryShift() * plotArea.getFirstYAxis().getPointsPerUnit()) - xaxis.getLabelsHeight() - height);
			break;
		case 0:
			value = (float) (plotArea.getY() + plotArea.getHeight()
					- xaxis.getLabelsHeight() - height - xaxis.getOffset());
			break;
		case 1:
			value = plotArea.getY() - xaxis.getLabelsHeight() - height - xaxis.getOffset();
			break;
		}
		return value;
	}

	/**
	 * Returns the x just right of a y axis's labels. For value 2 it uses the same scaling as
	 * computeYAxisLabelX, and other values give 0. Example for value 0: x 60, offset 0, labels
	 * width 25 gives 85.
	 */
	private float computeYAxisRightX(PlotArea plotArea, YAxis yaxis) {
		float value = 0;
		switch (yaxis.getAnchorType().getValue()) {
		case 2:
			value = (float) (plotArea.getX()
					+ yaxis.getOffset()
					* (plotArea.getFirstXAxis().getPointsPerUnit() / plotArea.getFirstXAxis().getOffsetDivisor())
					+ (plotArea.getFirstXAxis().getZeroShift() * plotArea.getFirstXAxis().getPointsPerUnit())
					+ (plotArea.getFirstXAxis().getCategoryShift() * plotArea.getFirstXAxis().getPointsPerUnit()) + yaxis.getLabelsWidth());
			break;
		case 1: {
			value = (float) (plotArea.getX() + plotArea.getWidth()
					+ yaxis.getOffset() + yaxis.getLabelsWidth());
		}
			break;
		case 0: {
			value = (float) (plotArea.getX() + yaxis.getOffset() + yaxis.getLabelsWidth());
		}
			break;
		}
		return value;
	}

	/**
	 * Measures the height when it is not set and returns it together with the
	 * top and bottom padding.
	 * 
	 * @return height of title including its vertical padding
	 */

	public float getOuterHeight() {
		float outerHeight;
		if (this.height == Float.MAX_VALUE) {
			// Measures with the width field as the line width, which is Float.MAX_VALUE when
			// unset, and with the unset height as the limit.
			textLines = font.getTextLines(title.toCharArray(), width, height,
					fontSize);
			// Once stored, this branch no longer runs. A later setTitle does not trigger a new
			// measurement unless height is set back to Float.MAX_VALUE.
			height = textLines.getRequiredHeight(0);
			outerHeight = height + topPadding + bottomPadding;
		} else {
			outerHeight = height + topPadding + bottomPadding;
		}
		return outerHeight;
	}

	/**
	 * Draws the title across the chart's inner width, less chart and title padding; a set width
	 * still has the chart padding taken off. Location value 4 places y down from the chart's top
	 * padding, and every other location places it up from the bottom padding. When isReverse is
	 * true, the title's own top or bottom padding is left out. Align values 1, 0 and 2 pick
	 * center, left and right text, and any other value draws nothing.
	 */
	void drawInChart(PageWriter pageWriter,

	Chart chart, DataLabelAlign2 location, float y, boolean isReverse) {
		float w;
		if (this.width == Float.MAX_VALUE) {
			w = chart.getWidth() - chart.getLeftPadding()
					- chart.getRightPadding() - leftPadding - rightPadding;
		} else
			w = width - chart.getLeftPadding() - chart.getRightPadding()
					- leftPadding - rightPadding;

		// Positions below use the height field as it stands, so height must already be set or
		// measured through getOuterHeight.
		textLines = font.getTextLines(title.toCharArray(), w, height, fontSize);
		switch (align.getValue()) {
		case 1:
			if (location.getValue() == 4) {
				if (isReverse) {
					textLines.draw(pageWriter, chart.getX()
							+ chart.getLeftPadding() + leftPadding, chart.getY()
							+ chart.getTopPadding() + y, TextAlign.CENTER,
							textColor, false, false);
					return;
				}
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getTopPadding() + y
						+ topPadding, TextAlign.CENTER, textColor, false, false);
				return;
			}
			if (isReverse) {
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getHeight()
						- (height + y + chart.getBottomPadding()),
						TextAlign.CENTER, textColor, false, false);
				return;
			}
			// Example: chart y 0, height 300, bottom padding 5, title height 14, y 0 and title
			// bottom padding 2 give a top at 300 - 21 = 279.
			textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
					+ leftPadding, chart.getY() + chart.getHeight()
					- (height + y + chart.getBottomPadding() + bottomPadding),
					TextAlign.CENTER, textColor, false, false);
			break;
		case 0:
			if (location.getValue() == 4) {
				if (isReverse) {
					textLines.draw(pageWriter, chart.getX()
							+ chart.getLeftPadding() + leftPadding, chart.getY()
							+ chart.getTopPadding() + y, TextAlign.LEFT,
							textColor, false, false);
					return;
				}
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getTopPadding() + y
						+ topPadding, TextAlign.LEFT, textColor, false, false);
				return;
			}
			if (isReverse) {
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getHeight()
						- (height + y + chart.getBottomPadding()),
						TextAlign.LEFT, textColor, false, false);
				return;
			}
			textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
					+ leftPadding, chart.getY() + chart.getHeight()
					- (height + y + chart.getBottomPadding() + bottomPadding),
					TextAlign.LEFT, textColor, false, false);
			break;
		case 2:
			if (location.getValue() == 4) {
				if (isReverse) {
					textLines.draw(pageWriter, chart.getX()
							+ chart.getLeftPadding() + leftPadding, chart.getY()
							+ chart.getTopPadding() + y, TextAlign.RIGHT,
							textColor, false, false);
					return;
				}
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getTopPadding() + y
						+ topPadding, TextAlign.RIGHT, textColor, false, false);
				return;
			}
			if (isReverse) {
				textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
						+ leftPadding, chart.getY() + chart.getHeight()
						- (height + y + chart.getBottomPadding()),
						TextAlign.RIGHT, textColor, false, false);
				return;
			}
			textLines.draw(pageWriter, chart.getX() + chart.getLeftPadding()
					+ leftPadding, chart.getY() + chart.getHeight()
					- (height + y + chart.getBottomPadding() + bottomPadding),
					TextAlign.RIGHT, textColor, false, false);
			break;
		}
	}

	/**
	 * Draws above the plot area for value 0 or below it for value 1, moved away from that edge by
	 * offset plus y; TitleList passes the running stack height as y. Any other value draws
	 * nothing.
	 */
	void drawInArea(PageWriter pageWriter, PlotArea plotArea,
			DataLabelAlign2 labelAlign, float offset, float y) {

		// Measures the height, padding excluded, when it is not set. The drawing positions below
		// subtract or add padding on top of that.
		if (height == Float.MAX_VALUE)
			getOuterHeight();
		switch (labelAlign.getValue()) {
		case 0:
			// Example: plot y 100, offset 10, height 14, bottom padding 2, y 0 gives 74, so the
			// text ends 12 above the plot area.
			drawLines(pageWriter, plotArea.getX() + leftPadding, plotArea
					.getY()
					- offset - height - bottomPadding - y, plotArea.getWidth());

			break;
		case 1:
			drawLines(pageWriter, plotArea.getX() + leftPadding, plotArea
					.getY()
					+ plotArea.getHeight() + offset + topPadding + y, plotArea.getWidth());

			break;
		}
	}

	/**
	 * Picks the title's top y from the axis title position and draws full-width lines from the
	 * plot's left edge plus left padding. Positions 0 and 2, and 4 without a TOP anchor, stack
	 * downward by adding y and top padding. Positions 1 and 3, and 4 with a TOP anchor, stack
	 * upward by subtracting y and bottom padding. Other positions draw at y 0.
	 */
	void drawForXAxis(PageWriter pageWriter, PlotArea plotArea, XAxis xaxis,
			float y) {

		float ycoord = 0, xcoord;

		xcoord = plotArea.getX() + leftPadding;
		switch (xaxis.getTitlePosition().getValue()) {
		case 0:
			ycoord = plotArea.getY() + plotArea.getHeight() + xaxis.getSpaceBelow()
					+ topPadding + y;
			break;
		case 1:
			ycoord = plotArea.getY() - xaxis.getSpaceAbove() - height - bottomPadding - y;
			break;
		case 2:
			ycoord = computeXAxisLabelY(plotArea, xaxis) + topPadding + y;
			break;
		case 3:
			ycoord = computeXAxisBottomY(plotArea, xaxis) - bottomPadding
					- height - y;
			break;
		case 4:
			ycoord = computeXAxisAnchor(plotArea, xaxis);
			if (xaxis.getAnchorType() == XAxisAnchorType.TOP) {
				ycoord = ycoord - y - bottomPadding;
			} else {
				ycoord = ycoord + y + topPadding;
			}
			break;
		}
		drawLines(pageWriter, xcoord, ycoord, plotArea.getWidth());
	}

	/**
	 * Works like drawForXAxis turned sideways: y acts as a horizontal offset, height is the
	 * title's thickness, and bottomPadding is the gap toward the axis on either side. Positions 0
	 * and 2, and 4 without a RIGHT anchor, move left by y. Positions 1 and 3, and RIGHT-anchored
	 * 4, move right. Other positions draw at x 0.
	 */
	void drawForYAxis(PageWriter pageWriter, PlotArea plotArea, YAxis yaxis,
			float y) {

		float xcoord = 0, ycoord;
		// The rotated label starts at the plot's bottom edge, moved up by leftPadding.
		ycoord = plotArea.getY() + plotArea.getHeight() - leftPadding;
		switch (yaxis.getTitlePosition().getValue()) {
		case 0:
			xcoord = plotArea.getX() - yaxis.getSpaceLeft() - height - bottomPadding - y;
			break;
		case 2:
			xcoord = computeYAxisLabelX(plotArea, yaxis) - bottomPadding - y;
			break;
		case 1:
			xcoord = plotArea.getX() + plotArea.getWidth() + yaxis.getSpaceRight()
					+ bottomPadding + y;
			break;
		case 3:
			xcoord = computeYAxisRightX(plotArea, yaxis) + bottomPadding + y;
			break;
		case 4:
			xcoord = computeYAxisAnchor(plotArea, yaxis);

			if (yaxis.getAnchorType() == YAxisAnchorType.RIGHT) {
				xcoord = xcoord + y + bottomPadding;
			} else {
				xcoord = xcoord - y - bottomPadding;
			}
			break;
		}
		drawRotatedLabel(pageWriter, xcoord, ycoord, plotArea.getHeight());
	}

	/**
	 * Fills only unset values (a null font or color, a size of 0 or less) from the chart, so
	 * explicit settings survive; TitleList.add calls it when the list has a chart.
	 */
	public void applyChartDefaults(Chart chart) {

		if (font == null)
			font = chart.getFont();

		if (fontSize <= 0)
			fontSize = chart.getFontSize();

		if (textColor == null)
			textColor = chart.getTextColor();
	}

	public Align getAlign() {
		return align;
	}

	public float getBottomPadding() {
		return bottomPadding;
	}

	public Font getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public float getHeight() {
		return height;
	}

	public float getLeftPadding() {
		return leftPadding;
	}

	public float getRightPadding() {
		return rightPadding;
	}

	public Color getTextColor() {
		return textColor;
	}

	public String getTitle() {
		return title;
	}

	public float getTopPadding() {
		return topPadding;
	}

	public float getWidth() {
		return width;
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	public void setBottomPadding(float bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Setting Float.MAX_VALUE makes the next getOuterHeight measure again.
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	public void setLeftPadding(float leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setRightPadding(float rightPadding) {
		this.rightPadding = rightPadding;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * A height already measured is kept after the text changes.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopPadding(float topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * Setting Float.MAX_VALUE makes drawing take the width from the area again.
	 */
	public void setWidth(float width) {
		this.width = width;
	}

}
