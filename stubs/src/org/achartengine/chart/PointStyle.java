// Stand-in for AChartEngine's point shapes (a chart renderer not available here).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
