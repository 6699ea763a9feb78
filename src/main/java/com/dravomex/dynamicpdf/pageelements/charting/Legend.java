package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.LineStyle;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.io.PageWriter;
import com.dravomex.dynamicpdf.pageelements.charting.series.AreaSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.BarSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.ColumnSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.LineSeries;
import com.dravomex.dynamicpdf.pageelements.charting.series.PieSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentAreaSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentBarSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentColumnSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.Stacked100PercentLineSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedAreaSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedBarSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedColumnSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.StackedLineSeriesElement;
import com.dravomex.dynamicpdf.pageelements.charting.series.XYScatterSeries;
import com.dravomex.dynamicpdf.text.TextLineList;

/**   
* Represents a <span class="code">Legend</span> object.
*/
public class Legend {
	
	private TextLineList textLines;
    /**   
    * Specifies the layout style.
    */
	private LayOut layoutStyle;
    /**   
    * Specifies the placement.
    */
	private LegendPlacement placement;
    /**   
    * Specifies the layout.
    */
	private LayOut layout;
    /**   
    * Specifies the X-coordinate of the upper left corner of <span class="code">Legend</span>.
    */
	private float positionX = -1;
    /**   
    * Specifies the Y-coordinate of the upper left corner of <span class="code">Legend</span>.
    */
	private float positionY = -1;
    /**   
    * Specifies the width of the Legend
    */
	private float width = -1;
    /**   
    * Specifies the height of the Legend
    */
	private float height = -1;
    /**   
    * Specifies the font used for the Legend.
    */
	private Font font = null;
    /**   
    * Specifies the font size used for the Legend.
    */
	private float fontSize = -1;
    /**   
    * Specifies the <span class="code">Color</span> of the Legend.
    */
	private Color backgroundColor = null;
    /**   
    * Specifies the <span class="code">Color</span> of the border.
    */
	private Color borderColor = null;
    /**   
    * Specifies the <span class="code">LineStyle</span> of the border.
    */
	private LineStyle lineStyle = LineStyle.getSolid();
    /**   
    * Specifies the <span class="code">Color</span> of the text.
    */
	private Color textColor = null;
    /**   
    * Specifies the <span class="code">LineWidth</span> of the border
    */
	private float lineWidth = 1;
    /**   
    * Specifies the <span class="code">LeftPadding</span> on the Legend
    */
	private float leftPadding = 5;
    /**   
    * Specifies the <span class="code">RightPadding</span> on the Legend
    */
	private float rightPadding = 5;
    /**   
    * Specifies the <span class="code">TopPadding</span> on the Legend
    */
	private float topPadding = 5;
    /**   
    * Specifies the <span class="code">BottomPadding</span> on the Legend
    */
	private float bottomPadding = 5;
    /**   
    * Specifies the <span class="code">LabelSpacing</span> on the Legend
    */
	private float labelSpacing = 10;
    /**   
    * Specifies the <span class="code">SymbolSpacing</span> on the Legend
    */
	private float symbolSpacing = 10;
    /**   
    * Specifies the visibility of the Legend
    */
	private boolean visible = true;
    /**   
    * Specifies the <span class="code">TextAlign</span> of the Legend
    */
	private TextAlign align = TextAlign.LEFT;
    /**   
    * Specifies the list of <span class="code">LegendLabel</span> objects in the <span class="code">Legend</span>.
    */
	private LegendLabelList legendLabelList;
    
	
    /**   
    * Creates a <span class="code">Legend</span> object.
    * @param x Specifies the X-coordinate of the upper left corner of the <span class="code">Legend</span>.
    * @param y Specifies the Y-coordinate of the upper left corner of the <span class="code">Legend</span>.
    * @param width Specifies the width of the Legend
    * @param height Specifies the height of the Legend
    * @param chart Specifies the Parent Chart of the Legend
    */
    Legend(float x, float y, float width, float height, Chart chart){
		positionX = x;
		positionY = y;
		this.width = width;
		this.height = height;
		
		this.legendLabelList = new LegendLabelList();
        
        this.font = chart.getFont();
        this.fontSize = chart.getFontSize();
        this.textColor = chart.getTextColor();

    }
    
    Legend(Chart chart) {
    	this.font = chart.getFont();
        this.fontSize = chart.getFontSize();
        this.textColor = chart.getTextColor();
    	this.legendLabelList = new LegendLabelList();
    }
    
    /**
     * Width of the symbol drawn before a label. Line, scatter and stacked-line series with a
     * marker get four times the marker size (size 3 gives 12). Every other element, and those
     * three without a marker, scales with the font: fontSize 10 gives 10 / 10 * 6 = 6.
     */
    private float computeSymbolWidth(PlotAreaElement element, float fontSize) {
        float symbolWidth = 0f;
        if (element instanceof LineSeries && ((LineSeries)element).getMarker() != null) {
            symbolWidth = ((LineSeries)element).getMarker().size() * 4f;
	    } else if (element instanceof XYScatterSeries && ((XYScatterSeries)element).getMarker() != null) {
		    symbolWidth = ((XYScatterSeries)element).getMarker().size() * 4f;
	    } else if (element instanceof StackedLineSeriesElement && ((StackedLineSeriesElement)element).getMarker() != null) {
		   symbolWidth = ((StackedLineSeriesElement)element).getMarker().size() * 4f;
	    } else {
            symbolWidth = (fontSize / 10) * 6;
        }
        return symbolWidth;
    }
    
	/**
	 * Also stores each visible label's symbol width on the label. drawLegend reads that stored
	 * width, so this must run before the labels are drawn. Hidden labels are skipped and keep
	 * whatever width they already had.
	 */
	private float computeMaxSymbolWidth() {
        float maxSymbolWidth = 0f;
		for(int i = 0; i < this.legendLabelList.size(); i++ ) {
            LegendLabel legendLabel = this.legendLabelList.getLegendLabel(i);
            if (legendLabel.getVisible()) {
                // This writes the label's size into the legend's own fontSize field, so after the
                // loop getFontSize returns the last visible label's size.
                fontSize = legendLabel.getFontSize();
                PlotAreaElement plotAreaElement = legendLabel.getPlotAreaElement();
                float symbolWidth = computeSymbolWidth(plotAreaElement, fontSize);
                legendLabel.setSymbolWidth(symbolWidth);
                if (symbolWidth > maxSymbolWidth) {
                    maxSymbolWidth = symbolWidth;
                }
            }
        }
		return maxSymbolWidth;
	}
	
    /**
     * Returns 0 when the list is null or every label is hidden.
     */
    int countVisibleLabels() {
		int visibleLabelCount = 0;
		if (this.legendLabelList != null) {
			for(int i = 0;i < this.legendLabelList.size(); i++) {
                if (this.legendLabelList.getLegendLabel(i).getVisible()) {
					visibleLabelCount++;
                }
			}
		}
		return visibleLabelCount;
	}
	
    /**
     * Stores the given width and sets each label's symbol width and its label width from the
     * label's required width. This covers hidden labels too. The two branches give the same
     * result. A layout value other than 0 or 1 leaves the labels unchanged.
     */
    void layoutLabels(float width) {
        this.width = width;
        if (this.getLegendLabelList().size() > 0) {
            float symbolWidth;
            // layout must be set before this is called; a null layout throws here.
            switch (this.layout.getValue()) {
                case LayOut.VAR_HORIZONTAL:
                    for (int i = 0; i < legendLabelList.size(); i++) {
                        LegendLabel label = legendLabelList.getLegendLabel(i);
                        symbolWidth = computeSymbolWidth(label.getPlotAreaElement(), label.getFontSize());
                        label.setSymbolWidth(symbolWidth);
                        label.setLabelWidth(label.getRequiredWidth());
                    }
                    break;
                case LayOut.VAR_VERTICAL:
                    for (int i = 0;i < this.legendLabelList.size(); i++) {
                        LegendLabel label = this.legendLabelList.getLegendLabel(i);
                        symbolWidth = computeSymbolWidth(label.getPlotAreaElement(), label.getFontSize());
                        label.setLabelWidth(label.getRequiredWidth());
                        label.setSymbolWidth(symbolWidth);
                    }
                    break;
            }
        }
    }    
          
    /**
     * Draws the background first and the border second, so the border is painted over the fill.
     * After that it draws each visible label's symbol and then its text. positionY is advanced
     * while drawing: by topPadding at index 0 and, in vertical layout, by each label's height plus
     * labelSpacing. So getY returns a moved value once this has run.
     */
    void drawLegend(PageWriter pageWriter) {
        if (this.visible) {
            pageWriter.setGraphicsMode();

            if (this.backgroundColor != null) {
                pageWriter.setFillColor(this.backgroundColor);
                pageWriter.write_re(positionX, positionY, width, height);
                pageWriter.write_f();
            }

            if (this.borderColor != null) {
                pageWriter.setLineStyle(this.lineStyle);
                pageWriter.setLineWidth(this.lineWidth);
                pageWriter.setStrokeColor(this.borderColor);
                // Stroke settings are applied before this check, so they are written even when the
                // style is none and no rectangle is stroked.
                if (lineStyle != LineStyle.getNone()) {
                    pageWriter.write_re(positionX, positionY, width , height);
                    pageWriter.write_S();
                }
            }
            
            float maxSymbolWidth = 0;
            // Must run before the loop: it fills in the per-label symbol widths read below.
            maxSymbolWidth = computeMaxSymbolWidth();
            float drawX = this.positionX;
            
            for(int i = 0; i < legendLabelList.size(); i++) {
			    LegendLabel legendLabel = legendLabelList.getLegendLabel(i);
                if (legendLabel.getVisible()) {
                    Font labelFont = legendLabel.getFont();
                    float labelFontSize = legendLabel.getFontSize();
                    PlotAreaElement element = legendLabel.getPlotAreaElement();
                    float symbolWidth = legendLabel.getSymbolWidth();
                    float symbolOffset = 0;
                    // symbolOffset is how much narrower this symbol is than the widest one. Half
                    // of it is added before the symbol so symbols line up on their centers: widths
                    // 6 and 12 give an offset of 6 and a shift of 3.
                    if (symbolWidth < maxSymbolWidth) {
                        symbolOffset = maxSymbolWidth - symbolWidth;
                    }
                    // Baseline height of one line of text in the label's font. It is compared with
                    // the symbol width to place the symbol graphic vertically.
                    float textHeight = labelFont.getBaseLine(labelFontSize, labelFont.getDefaultLeading(labelFontSize));
                    float textY = 0;
                    // Example: textHeight 8 and symbolWidth 6 give textY = positionY + 2.
                    // textHeight 4 and symbolWidth 6 give positionY - 2.
                    if (textHeight < symbolWidth) {
                        float symbolYOffset = symbolWidth - textHeight;
                        textY = this.positionY - symbolYOffset;
                    } else {
                        textY = textHeight - symbolWidth + this.positionY;
                    }

                    // Center the symbol on the text
                    float symbolY = labelFont.getBaseLine(labelFontSize, labelFont.getDefaultLeading(labelFontSize)) / 2f; 

                    float symbolXOffset = 0f;
                    if (symbolOffset != 0) {
                        symbolXOffset = symbolOffset / 2f;
                    }

                    // This checks list index 0, not the first visible label. If label 0 is hidden,
                    // top padding is never added.
                    if (i == 0)
                    {
                        // Both positionY and the already computed textY get the top padding, so
                        // they stay in step.
                        this.positionY += topPadding;
                        textY += topPadding;
                    }

                    // In horizontal layout drawX carries over from label to label, and left
                    // padding is added only once. In vertical layout each row restarts at the left
                    // edge plus padding.
                    if (layout == LayOut.HORIZONTAL) {
                        if (i == 0) {
                            drawX += leftPadding;
                        }
                    } else {
                        drawX = positionX + leftPadding;
                    }
                    drawX += symbolXOffset;
                    // Draw the symbol
                    drawSymbol(pageWriter, drawX, symbolY + this.positionY, symbolWidth, element, textY);

                    // Moves past the symbol and its spacing. symbolOffset is added here, after
                    // half of it was already added before the symbol.
                    drawX += symbolSpacing + symbolWidth + symbolOffset;

                    // Draw the text
                    if (layout == LayOut.HORIZONTAL) {
                        // Horizontal layout takes symbolOffset back off, so each label's text sits
                        // a fixed symbolSpacing after its own symbol.
                        drawX -= symbolOffset;
                        legendLabel.draw(pageWriter, drawX, this.positionY);
                    } else {
                        // Vertical layout puts all text in one column past the widest symbol,
                        // whatever this label's own symbol width is.
                        legendLabel.draw(pageWriter, positionX + leftPadding + maxSymbolWidth + symbolSpacing, this.positionY);
                    }
                    // Move to the next line of labels            	
                    if (layout == LayOut.VERTICAL) {
                        this.positionY += legendLabel.getLabelHeight() + labelSpacing;
                    } else {
                        drawX += legendLabel.getLabelWidth() + labelSpacing;
                    }
                }
            }
        }
    }
			
    /**
     * Draws the legend symbol for one series element. labelCenter is the y for line and marker
     * symbols. graphicY is the bottom of the square drawn for bar, column, area and pie symbols.
     * Each element kind is checked in its own if block, not an else chain.
     */
    void drawSymbol(PageWriter pageWriter, float drawX, float labelCenter, float symbolWidth, PlotAreaElement element, float graphicY) {
        pageWriter.setGraphicsMode();

        if (element instanceof LineSeries || element instanceof StackedLineSeriesElement || 
            element instanceof Stacked100PercentLineSeriesElement) {
            Marker legendMarker = null;
            if (element instanceof LineSeries) {
                LineSeries lineSeries = (LineSeries)element;
                pageWriter.setLineStyle(lineSeries.getLineStyle());
                pageWriter.setStrokeColor(lineSeries.getColor());
                pageWriter.setLineWidth(lineSeries.getWidth());
                legendMarker = lineSeries.getMarker();
                if (legendMarker != null) {
                    // Gives the series' marker the series color as its border when it has none.
                    // This changes the shared marker object, so the plotted series sees the same
                    // border color.
                    if (legendMarker.getBorderColor() == null) {
                        legendMarker.setBorderColor(lineSeries.getColor());
                    }
                }
            } else {
                if (element instanceof StackedLineSeriesElement) {
                    StackedLineSeriesElement stackedLineSeries = (StackedLineSeriesElement)element;
                    pageWriter.setLineStyle(stackedLineSeries.getLineStyle());
                    pageWriter.setStrokeColor(stackedLineSeries.getColor());
                    pageWriter.setFillColor(stackedLineSeries.getColor());
                    pageWriter.setLineWidth(stackedLineSeries.getWidth());
                    legendMarker = stackedLineSeries.getMarker();
                    if (legendMarker != null) {
                        if (legendMarker.getBorderColor() == null) {
                            legendMarker.setBorderColor(stackedLineSeries.getColor());
                        }
                    }
                } else {
                    Stacked100PercentLineSeriesElement stacked100PercentLineSeries = (Stacked100PercentLineSeriesElement)element;
                    pageWriter.setLineStyle(stacked100PercentLineSeries.getLineStyle());
                    pageWriter.setStrokeColor(stacked100PercentLineSeries.getColor());
                    pageWriter.setFillColor(stacked100PercentLineSeries.getColor());
                    pageWriter.setLineWidth(stacked100PercentLineSeries.getWidth());
                    legendMarker = stacked100PercentLineSeries.getMarker();
                    if (legendMarker != null) {
                        if (legendMarker.getBorderColor() == null) {
                            legendMarker.setBorderColor(stacked100PercentLineSeries.getColor());
                        }
                    }
                }
            }
            // A line symbol is a horizontal stroke, symbolWidth long, at labelCenter. A marker,
            // when present, is drawn at its midpoint.
            pageWriter.write_m_(drawX, labelCenter);
            pageWriter.write_l_(drawX + symbolWidth, labelCenter);
            pageWriter.write_S();
            if (legendMarker != null) {
                legendMarker.draw(pageWriter, (drawX + ((symbolWidth) / 2f)), labelCenter);
            }
        } 
        // Bar and column kinds draw a filled square, symbolWidth on each side. A border color, if
        // any, is stroked at width 1 solid, whatever line settings were set earlier.
        if (element instanceof ColumnSeries || element instanceof BarSeries || 
            element instanceof StackedColumnSeriesElement || element instanceof StackedBarSeriesElement ||
            element instanceof Stacked100PercentColumnSeriesElement || element instanceof Stacked100PercentBarSeriesElement) {
            Color borderColor = null;
            if (element instanceof ColumnSeries) {
                ColumnSeries columnSeries = (ColumnSeries)element;
                pageWriter.setFillColor(columnSeries.getColor());
                borderColor = columnSeries.getBorderColor();
            } else if (element instanceof BarSeries) {
                BarSeries barSeries = (BarSeries)element;
                pageWriter.setFillColor(barSeries.getColor());
                borderColor = barSeries.getBorderColor();
            } else if (element instanceof StackedColumnSeriesElement) {
                StackedColumnSeriesElement stackedColumnSeries = (StackedColumnSeriesElement)element;
                pageWriter.setFillColor(stackedColumnSeries.getColor());
                borderColor = stackedColumnSeries.getBorderColor();
            } else if (element instanceof StackedBarSeriesElement) {
                StackedBarSeriesElement stackedBarSeries = (StackedBarSeriesElement)element;
                pageWriter.setFillColor(stackedBarSeries.getColor());
                borderColor = stackedBarSeries.getBorderColor();
            } else if (element instanceof Stacked100PercentBarSeriesElement) {
                Stacked100PercentBarSeriesElement stacked100PercentBarSeries = (Stacked100PercentBarSeriesElement)element;
                pageWriter.setFillColor(stacked100PercentBarSeries.getColor());
                borderColor = stacked100PercentBarSeries.getBorderColor();
            } else if (element instanceof Stacked100PercentColumnSeriesElement) {
                Stacked100PercentColumnSeriesElement stacked100PercentColumnSeries = (Stacked100PercentColumnSeriesElement)element;
                pageWriter.setFillColor(stacked100PercentColumnSeries.getColor());
                borderColor = stacked100PercentColumnSeries.getBorderColor();
            }
            pageWriter.write_re(drawX, graphicY, symbolWidth, symbolWidth);
            pageWriter.write_f();
            if (borderColor != null) {
                pageWriter.setLineWidth(1f);
                pageWriter.setLineStyle(LineStyle.getSolid());
                pageWriter.setStrokeColor(borderColor);
                pageWriter.write_re(drawX, graphicY, symbolWidth, symbolWidth);
                pageWriter.write_S();
            }

        } 
        // Area kinds fill and stroke a square in the series color. Line width 0 asks for the
        // thinnest line the viewer can draw.
        if  (element instanceof AreaSeries || element instanceof StackedAreaSeriesElement ||
            element instanceof Stacked100PercentAreaSeriesElement) {
                if (element instanceof AreaSeries) {
                    pageWriter.setStrokeColor(((AreaSeries)element).getColor());
                    pageWriter.setFillColor(((AreaSeries)element).getColor());
                } else if (element instanceof StackedAreaSeriesElement) {
                    pageWriter.setStrokeColor(((StackedAreaSeriesElement)element).getColor());
                    pageWriter.setFillColor(((StackedAreaSeriesElement)element).getColor());
                } else {            	
                    pageWriter.setStrokeColor(((Stacked100PercentAreaSeriesElement)element).getColor());
                    pageWriter.setFillColor(((Stacked100PercentAreaSeriesElement)element).getColor());
            }
            pageWriter.setLineWidth(0);
            pageWriter.write_re(drawX, graphicY, symbolWidth, symbolWidth);
            pageWriter.write_B();
        }
        // Scatter symbols have three cases: marker with line, marker only, or line only. With
        // neither, only the colors are set and nothing is drawn.
        if (element instanceof XYScatterSeries) {        
            XYScatterSeries xyScatterSeries = (XYScatterSeries)element;
            pageWriter.setStrokeColor(xyScatterSeries.getColor());
            pageWriter.setFillColor(xyScatterSeries.getColor());
            if ((xyScatterSeries.getMarker() != null) && (xyScatterSeries.getLineDisplay() == true)) {
                pageWriter.setLineStyle(xyScatterSeries.getLineStyle());
                pageWriter.write_m_(drawX, labelCenter);
                pageWriter.write_l_(drawX + symbolWidth , labelCenter);
                pageWriter.write_S();
                if (xyScatterSeries.getMarker().getBorderColor() == null) {
                    xyScatterSeries.getMarker().setBorderColor(xyScatterSeries.getColor());
                }
                xyScatterSeries.getMarker().draw(pageWriter, (drawX + (symbolWidth / 2f)), labelCenter);
            }
            if ((xyScatterSeries.getMarker() != null) && (!xyScatterSeries.getLineDisplay())) {
                if (xyScatterSeries.getMarker().getBorderColor() == null) {
                    xyScatterSeries.getMarker().setBorderColor(xyScatterSeries.getColor());
                }
                xyScatterSeries.getMarker().draw(pageWriter, (drawX + (symbolWidth / 2f)), labelCenter);    
            }
            if ((xyScatterSeries.getMarker() == null) && (xyScatterSeries.getLineDisplay())) {
                pageWriter.setLineStyle(xyScatterSeries.getLineStyle());
                pageWriter.write_m_(drawX, labelCenter);
                pageWriter.write_l_(drawX + symbolWidth , labelCenter);
                pageWriter.write_S();
            }
        } 
        // The pie square is shifted up by half the legend border's lineWidth. With lineWidth 1
        // that is 0.5.
        if (element instanceof PieSeriesElement) {
            PieSeriesElement pieSeriesElement = (PieSeriesElement)element;
            pageWriter.setFillColor(pieSeriesElement.getColor());
            // Only slices with a border width above 0 get a stroked outline.
            pageWriter.write_re(drawX, graphicY + (lineWidth / 2f), symbolWidth, symbolWidth);
            pageWriter.write_f();
            if (pieSeriesElement.getBorderWidth() > 0) {
                pageWriter.setLineWidth(pieSeriesElement.getBorderWidth());
                pageWriter.setLineStyle(LineStyle.getSolid());
                // The series fills in the slice's border color before it is read on the next line.
                pieSeriesElement.getOwner().getPlotArea().getSeries().applyBorderColor(pieSeriesElement);
                pageWriter.setStrokeColor(pieSeriesElement.getBorderColor());
                pageWriter.write_re(drawX, graphicY + (lineWidth / 2f), symbolWidth, symbolWidth);
                pageWriter.write_S();
            }
        } 
    }        
		
	public void setLayoutStyle(LayOut value) {
		this.layoutStyle = value;
    }
    
	public void setPlacement(LegendPlacement value) {
		this.placement = value;
    }
    
	public void setLegendHeight(float height) {
		this.height = height;
	}
	    
	public void setLayout(LayOut value) {
		this.layout = value;
	}

	/**
	* Gets the <span class="code">TextAlign</span> of the Legend
	*/
	public TextAlign getAlign() {
		return align;
	}

	/**
	* Gets the Color of the Legend
	*/
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	* Gets the Color of the Border
	*/
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	* Gets the BottomPadding on the Legend
	*/
	public float getBottomPadding() {
		return bottomPadding;
	}

	/**
	* Gets the Font used for the Legend
	*/
	public Font getFont() {
		return font;
	}

	/**
	* Gets the Font Size used for the Legend
	*/
	public float getFontSize() {
		return fontSize;
	}

	/**
	* Gets the Height of the Legend
	*/
	public float getHeight() {
		return height;
	}

	/**
	* Gets the LabelSpacing on the Legend
	*/
	public float getLabelSpacing() {
		return labelSpacing;
	}

	/**
	* Gets the Left Padding on the Legend
	*/
	public float getLeftPadding() {
		return leftPadding;
	}

	/**
	* Gets the List of LegendLabels in the Legend
	*/
	public LegendLabelList getLegendLabelList() {
		return legendLabelList;
	}

	/**
	* Gets the LineStyle of the border
	*/
	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	* Gets the LineWidth of the border
	*/
	public float getLineWidth() {
		return lineWidth;
	}

	/**
	* Gets the required height of the Legend
	*/
	public float getRequiredHeight() {
        // Horizontal layout uses the tallest visible label plus top and bottom padding. Vertical
        // layout sums the visible label heights with one labelSpacing between each pair, then adds
        // the padding. Example: two labels of height 12, spacing 10 and padding 5 give 12 + 10 +
        // 12 + 5 + 5 = 44. If no label is visible, or all heights are 0, the result is 0. Any
        // layout value other than 0 or 1 also gives 0.
        int i;
		float requiredHeight = 0;
        switch (layout.getValue()) {
            case LayOut.VAR_HORIZONTAL:
				float maxHeight = 0;
                for (i = 0; i < legendLabelList.size(); i++) {
                    LegendLabel label = legendLabelList.getLegendLabel(i);
                    if (label.getVisible()) {
                        float h = label.getLabelHeight();
                        if (maxHeight <= h) {
                            maxHeight = h;
                        }
                    }
                }
                if (maxHeight > 0) {
                	requiredHeight = maxHeight + topPadding + bottomPadding;
                }
                break;
            
		    case LayOut.VAR_VERTICAL:
                for (i = 0;i < legendLabelList.size(); i++) {
                	LegendLabel label = legendLabelList.getLegendLabel(i);
                	if (label.getVisible()) {                    
                    	requiredHeight += label.getLabelHeight() + labelSpacing;
                	}
                }
                if (requiredHeight > 0) {
                	requiredHeight = requiredHeight - labelSpacing  + topPadding;
                	requiredHeight += bottomPadding;
                }
                break;
        }	
        return requiredHeight;
    }

	/**
	* Gets the required Width of the Legend
	*/
	public float getRequiredWidth() {
		// Counts every label, hidden or not. Horizontal layout sums symbol, text and symbolSpacing
		// for each label, plus labelSpacing between neighbours. Vertical layout takes the widest
		// row. An empty list gives 0 with no padding added.
		float requiredWidth = 0;
        if (legendLabelList.size() > 0) {
            float symbolWidth = 0;
            switch (layout.getValue()) {
                case LayOut.VAR_HORIZONTAL:
                    for (int i = 0; i < legendLabelList.size(); i++) {
                        LegendLabel label = legendLabelList.getLegendLabel(i);
                        symbolWidth = computeSymbolWidth(label.getPlotAreaElement(), label.getFontSize());
                        requiredWidth += symbolWidth + label.getRequiredWidth() + symbolSpacing;
                    }
                    requiredWidth += getLabelSpacing() * (legendLabelList.size() - 1);
                    break;
                case LayOut.VAR_VERTICAL:
                    for(int i = 0; i < legendLabelList.size(); i++) {
                        LegendLabel label = legendLabelList.getLegendLabel(i);
                        symbolWidth = computeSymbolWidth(label.getPlotAreaElement(), label.getFontSize());
                        float currentWidth = symbolWidth + label.getRequiredWidth() + leftPadding + rightPadding + symbolSpacing;
                        if (requiredWidth < currentWidth) {
                            requiredWidth = currentWidth;
                        }
                    }
                    break;
            }
            // Padding is added after the switch for both layouts, even though the vertical row
            // width already includes it.
            requiredWidth += leftPadding;
            requiredWidth += rightPadding;
		}
		return requiredWidth;
	}

	/**
	* Gets the RightPadding on the Legend
	*/
	public float getRightPadding() {
		return rightPadding;
	}

	/**
	* Gets the SymbolSpacing on the Legend
	*/
	public float getSymbolSpacing() {
		return symbolSpacing;
	}

	/**
	* Gets the Text Color used for the Legend
	*/
	public Color getTextColor() {
		return textColor;
	}

	/**
	* Gets the Top Padding on the Legend
	*/
	public float getTopPadding() {
		return topPadding;
	}

	/**
	* Gets the Visibility of the Legend
	*/
	public boolean getVisible() {
		return visible;
	}

	/**
	* Gets the Width of the Legend
	*/
	public float getWidth() {
		return width;
	}

	/**
	* Gets the X coordinate of the upper left corner of the Legend
	*/
	public float getX() {
		return positionX;
	}

	/**
	* Gets the Y coordinate of the upper left corner of the Legend
	*/
	public float getY() {
		return positionY;
	}

	/**
	* Sets the <span class="code">TextAlign</span> of the Legend
	* @param align Set the Alignment of the Legend
	*/
	public void setAlign(TextAlign align) {
		this.align = align;
	}

	/**
	* Sets the Color of the Legend
	* @param backgroundColor Set the Background Color of the Legend
	*/
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	* Sets the Border Color of the Legend
	* @param borderColor Set the Border Color of the Legend
	*/
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	* Sets the Bottom Padding of the Legend
	*/
	public void setBottomPadding(float bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	/**
	* Sets the Font of the Legend
	*/
	public void setFont(Font font) {
		// Copies the font to every label currently in the list. Labels added later do not get it
		// from here.
		this.font = font;
		if (this.legendLabelList != null) {
			for(int i = 0; i < this.legendLabelList.size(); i++) {
				this.legendLabelList.getLegendLabel(i).setFont(font);
			}
		}
	}

	/**
	* Set the Font Size of the Legend
	* @param fontSize Set the Font Size of the Legend
	*/
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		if (this.legendLabelList != null) {
			for(int i = 0;i < this.legendLabelList.size(); i++) {
				this.legendLabelList.getLegendLabel(i).setFontSize(fontSize);
			}
		}
	}       
    
    /**
    * Sets the Height of the Legend
    * @param height Sets the Height of the Legend
	*/
	public void setHeight(float height) {
        // Horizontal labels each take the full inner height. Vertical labels split what is left
        // after the padding and the gaps: height 44, padding 5 + 5 and spacing 10 over two labels
        // give (44 - 10 - 10) / 2 = 12 each.
        this.height = height;
        float labelHeight = 0;
		// The division uses the visible-label count.
		labelHeight = (height - topPadding - bottomPadding - (labelSpacing * (countVisibleLabels() - 1))) / countVisibleLabels();
        for(int i = 0; i < legendLabelList.size(); i++) {
		    LegendLabel currentLabel = legendLabelList.getLegendLabel(i);
            if (currentLabel != null && currentLabel.getVisible())
		    {
		        // layout must be non-null here.
		        switch (layout.getValue())	{
		            case LayOut.VAR_HORIZONTAL:
		                currentLabel.setLabelHeight(height - topPadding - bottomPadding);
		                break;
		            case LayOut.VAR_VERTICAL:
		                currentLabel.setLabelHeight(labelHeight);
		                break;
		        }
		    }
        }
    }

	/**
	* Sets the LabelSpacing on the Legend
	*/
	public void setLabelSpacing(float labelSpacing) {
		this.labelSpacing = labelSpacing;
	}

	/**
	* Sets the LeftPadding on the Legend
	*/
	public void setLeftPadding(float leftPadding) {
		this.leftPadding = leftPadding;
	}

	/**
	* Sets the LineStyle of the Border
	* @param lineStyle Sets the Line Style of the Legend
	*/
	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	* Sets the LineWidth of the Border
	* @param lineWidth Sets the Line Width of the Legend Border
	*/
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	* Sets the RightPadding on the Legend
	* @param rightPadding Sets the Right Padding of the Legend
	*/
	public void setRightPadding(float rightPadding) {
		this.rightPadding = rightPadding;
    }
    
	/**
	* Sets the SymbolSpacing on the Legend
	* @param symbolSpacing Sets the Symbol Spacing on the Legend
	*/
	public void setSymbolSpacing(float symbolSpacing) {
		this.symbolSpacing = symbolSpacing;
	}

	/**
	* Sets the Text Color used for the Legend
	* @param textColor Sets the Text Color used for the Legend
	*/
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
		if (this.legendLabelList != null) {
			for(int i = 0;i < this.legendLabelList.size(); i++) {
			    this.legendLabelList.getLegendLabel(i).setTextColor(textColor);
			}
		}
	}

	/**
	* Sets the Top Padding on the Legend
	* @param topPadding Sets the Top Padding on the Legend
	*/
	public void setTopPadding(float topPadding) {
		this.topPadding = topPadding;
	}

	/**
	* Set the Visibility of the Legend
	* @param visible Sets the Visibility of the Legend
	*/
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	* Set the Width of the Legend
	* @param width Sets the Width of the Legend
	*/
	
	public void setWidth(float width) {
        // Horizontal layout splits the inner width evenly across all labels, then takes each
        // label's symbol and spacing off its share. Vertical layout gives each label the inner
        // width minus the widest symbol and symbolSpacing. Example: width 100, padding 5 + 5 and
        // spacing 10 over two labels give (100 - 10 - 10) / 2 = 40 per label; a symbol of 6 with
        // spacing 10 leaves 24 for text.
        this.width = width;
        if (legendLabelList != null) {
            int labelCount = legendLabelList.size();            
            float labelWidth = 0;
            labelWidth = (width - leftPadding - rightPadding - (labelSpacing * (labelCount - 1))) / labelCount;
            float maxSymbolWidth = 0;
            // Computing this also stores symbol widths on the visible labels, and the loop below
            // then overwrites them for every label.
            maxSymbolWidth = computeMaxSymbolWidth();
            float symbolWidth = 0;
            for(int i = 0; i < labelCount; i++) {
                LegendLabel currentLabel = legendLabelList.getLegendLabel(i);
                symbolWidth = computeSymbolWidth(currentLabel.getPlotAreaElement(), currentLabel.getFontSize());
                if (currentLabel != null) {
                    switch (layout.getValue()) {
                    	case LayOut.VAR_HORIZONTAL:
                    		currentLabel.setLabelWidth(labelWidth - symbolSpacing - symbolWidth);
                    		break;
                        case LayOut.VAR_VERTICAL:
                    		currentLabel.setLabelWidth(width - leftPadding - rightPadding - symbolSpacing - maxSymbolWidth);
                    		break;
                    }
                }
                currentLabel.setSymbolWidth(symbolWidth);
            }
        }
    }
	
	/**
	* Set the X coordinate of the upper left corner of the Legend
	* @param x The X coordinate of the upper left corner of the Legend
	*/
	
	public void setX(float x) {
		this.positionX = x;
	}

	/**
	* Set the Y coordinate of the upper left corner of the Legend
	* @param y The Y coordinate of the upper left corner of the Legend
	*/
	
	public void setY(float y) {
		this.positionY = y;
	}

	    
}
