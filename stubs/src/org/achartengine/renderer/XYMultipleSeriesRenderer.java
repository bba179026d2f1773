// Stand-in for AChartEngine's chart settings (a chart renderer not available here). It keeps what
// says what the chart shows: the chart and axis titles, the visible axis ranges, the text labels
// put on the X axis. Series looks, colours, text sizes, margins, grid, legend, zoom
// and pan are styling this plain stand-in chart does not vary; those setters keep nothing.
package org.achartengine.renderer;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public enum Orientation {
        HORIZONTAL
    }

    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The X axis text labels by their x value, in ascending order. */
    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    // Styling only.

    /** A series' look; see XYSeriesRenderer. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
    }

    public void setMarginsColor(int color) {
    }

    public void setAxesColor(int color) {
    }

    public void setGridColor(int color) {
    }

    public void setLabelsColor(int color) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setOrientation(Orientation orientation) {
    }

    public void setAxisTitleTextSize(float textSize) {
    }

    public void setChartTitleTextSize(float textSize) {
    }

    public void setLabelsTextSize(float textSize) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setLegendHeight(int height) {
    }

    public void setPointSize(float size) {
    }

    /** How many numeric labels to put on the Y axis. */
    public void setYLabels(int count) {
    }

    /** How many numeric labels to put on the X axis (the app uses 0: only its text labels). */
    public void setXLabels(int count) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setMargins(int[] margins) {
    }
}
