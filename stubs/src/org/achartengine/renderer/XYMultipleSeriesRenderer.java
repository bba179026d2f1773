// Stand-in for AChartEngine's chart settings (a chart renderer not available here). It keeps the
// text labels put on the X axis. Titles, axis ranges, series looks, colours, text sizes, margins,
// grid, legend, zoom and pan are how a chart is drawn, which the plain stand-in view does not do;
// those setters keep nothing.
package org.achartengine.renderer;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public enum Orientation {
        HORIZONTAL
    }

    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The X axis text labels by their x value, in ascending order. */
    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    // How the chart is drawn.

    public void setChartTitle(String title) {
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title) {
    }

    public void setXAxisMin(double min) {
    }

    public void setXAxisMax(double max) {
    }

    public void setYAxisMin(double min) {
    }

    public void setYAxisMax(double max) {
    }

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
