// Stand-in for AChartEngine's per-series look (a chart renderer not available here). Every
// setting the app makes is styling only (colour, point shape, value labels, line width), which
// this plain stand-in chart does not vary, so the setters keep nothing.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public void setColor(int color) {
    }

    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setDisplayChartValues(boolean display) {
    }

    public void setChartValuesSpacing(float spacing) {
    }

    public void setChartValuesTextSize(float textSize) {
    }

    public void setLineWidth(float width) {
    }
}
