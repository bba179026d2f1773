// Stand-in for AChartEngine's data series (a chart renderer not available here): the (x, y) points
// in the order added. Its title is the legend's, which the plain stand-in view does not draw.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
