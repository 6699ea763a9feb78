package com.dravomex.dynamicpdf.pageelements.charting;

import com.dravomex.dynamicpdf.GeneratorException;
import com.dravomex.dynamicpdf.io.PageWriter;

import java.util.ArrayList;

public class PlotAreaList {

    private ArrayList plotAreas;
    private static String errorMessage = decode(prepare(""));
    private Chart chart;
    private PlotArea plotArea;

    PlotAreaList(Chart chart) {
        this.chart = chart;
        plotAreas = new ArrayList();
    }

    private static String decode(char abyte0[]) {
        for(int i = 0; abyte0.length > i; i++) {
            int j;
            switch(i % 5) {
            case 0: j = 9; break;
            case 1: j = 20; break;
            case 2: j = 19; break;
            case 3: j = 112; break;
            default: j = 31;
            }
            abyte0[i] ^= j;
        }
        return new String(abyte0).intern();
    }

    private static char[] prepare(String decodeString) {
        char[] decodeArray = decodeString.toCharArray();
        if (decodeArray.length == 1) {
            decodeArray[0] = (char) (decodeArray[0] ^ 31);
        }
        return decodeArray;
    }

    /**
     * Ensure that the plot area exists for the chart.
     * 
     * @return the PlotArea object created.
     */
    PlotArea ensurePlotArea() {
        if (this.plotArea == null) {
            float xDiff = (chart.getWidth() / 4);
            float yDiff = (chart.getHeight() / 4);
            float baseX = chart.getX() + xDiff;
            float baseY = chart.getY() + yDiff;
            float newWidth = chart.getWidth() / 2;
            float newHeight = chart.getHeight() / 2;
            this.plotArea = new PlotArea(baseX, baseY, newWidth, newHeight);
            plotArea.setChart(chart);
            plotAreas.add(plotArea);
        }
        return plotArea;
    }

    /**
     * Position all the plot areas to their locations on the chart.
     */
    void layout(float left, float[] top, float totalSeperatorHeights[], float width, float height) {
        float currentTop = 0;
        for (int i = 0; i < plotAreas.size(); i++) {
            PlotArea p = (PlotArea)plotAreas.get(i);
            currentTop += top[i]; // add the previous sub height to the new top
            p.setX(left);
            p.setY(currentTop);
            p.setWidth(width);
            p.setHeight(height);
            currentTop += height + totalSeperatorHeights[i]; // add the current height to the top
        }
    }

    /**
     * Draw the plot areas to the chart.
     * 
     * @param writer
     */
    void draw(PageWriter writer) {
        for (int i = 0; i < plotAreas.size(); i++) {
            PlotArea p = (PlotArea)plotAreas.get(i);
            // with auto layout, a width or height that is not positive is set from half the chart size
            if (p.getChart().getAutoLayout()) {
                if (p.getWidth() <= 0) {
                    p.setWidth(p.getChart().getWidth() / 2);
                    p.setX(p.getChart().getX() + (p.getChart().getWidth() / 2));
                }
                if (p.getHeight() <= 0) {
                    p.setHeight(p.getChart().getHeight() / 2);
                    p.setY(p.getChart().getY() + (p.getChart().getHeight() / 2));
                }
            }
            if ((p.getWidth() <= 0) || (p.getHeight() <= 0)) {
                throw new GeneratorException(errorMessage);
            }
            p.draw(writer);
        }
    }

    /**
     * Add a plot area to the chart with the given X,Y,W,H
     * @param x
     * @param y
     * @param w
     * @param h
     * @return the new PlotArea.
     */
    public PlotArea add(float x, float y, float w, float h) {
        PlotArea p = new PlotArea(x, y, w, h);
        plotAreas.add(p);
        p.setChart(chart);
        if (plotAreas.size() == 1) {
            this.plotArea = p;
        }
        return p;
    }

    ArrayList getPlotAreas() {
        return this.plotAreas;
    }

    /**
     * Update the series.
     */
    void refreshSeries() {
        for (int i = 0; i < plotAreas.size(); i++) {
            PlotArea p = (PlotArea)plotAreas.get(i);
            if (p.getSeries().getExtent() > 0) {
                p.getSeries().update();
            }
        }
    }

    float getMaxStartPadding() {
        // Go through the plot areas and find the max.
        float maxStartPadding = 0;
        for (int i = 0; i < plotAreas.size(); i++) {
            PlotArea p = (PlotArea)plotAreas.get(i);
            float value = p.getXAxes().getStartPadding();
            if (maxStartPadding < value) {
                maxStartPadding = value;
            }
        }
        return maxStartPadding;
    }

    float getMaxEndPadding() {
        // Go through the plot areas and find the max.
        float maxEndPadding = 0;
        for (int i = 0; i < plotAreas.size(); i++) {
            PlotArea p = (PlotArea)plotAreas.get(i);
            float value = p.getXAxes().getEndPadding();
            if (maxEndPadding < value) {
                maxEndPadding = value;
            }
        }
        return maxEndPadding;
    }

    /**
     * Get the plot area at the given index.
     * @param index
     * @return The PlotArea object at the given index.
     */
    public PlotArea getPlotArea(int index) {
        return (PlotArea)plotAreas.get(index);
    }

    /**
     * Get the count of plot areas in the list.
     * @return The number of plot areas in the chart.
     */
    public int size() {
        return plotAreas.size();
    }
}
