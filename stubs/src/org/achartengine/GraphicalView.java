// Stand-in for AChartEngine's chart view (a chart renderer not available here): a plain view that
// keeps its dataset and renderer and draws them simply: the chart title, each series as a line
// through its points within the renderer's axis ranges, the X axis text labels, the axis titles.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float textSize = Math.max(12f, h / 20f);
        float left = textSize * 2, top = textSize * 2, right = w - textSize, bottom = h - textSize * 3;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), w / 2, textSize * 1.2f, paint);
        canvas.drawText(renderer.getXTitle(), w / 2, h - textSize * 0.5f, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(renderer.getYTitle(), 0, top - textSize * 0.3f, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        double[] x = range(renderer.getXAxisMin(), renderer.getXAxisMax(), true);
        double[] y = range(renderer.getYAxisMin(), renderer.getYAxisMax(), false);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float px = (float) (left + (label.getKey() - x[0]) / (x[1] - x[0]) * (right - left));
            canvas.drawText(label.getValue(), px, bottom + textSize * 1.2f, paint);
        }
        paint.setColor(Color.rgb(255, 161, 15));
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (left + (series.getX(i) - x[0]) / (x[1] - x[0]) * (right - left));
                float py = (float) (bottom - (series.getY(i) - y[0]) / (y[1] - y[0]) * (bottom - top));
                canvas.drawCircle(px, py, 4f, paint);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, px, py, paint);
                }
                lastX = px;
                lastY = py;
            }
        }
    }

    /** The axis range set on the renderer; an unset end is taken from the data. */
    private double[] range(double min, double max, boolean xAxis) {
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double v = xAxis ? series.getX(i) : series.getY(i);
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
        }
        if (!Double.isNaN(min)) {
            lo = min;
        }
        if (!Double.isNaN(max)) {
            hi = max;
        }
        if (Double.isInfinite(lo) || Double.isInfinite(hi)) {
            return new double[]{0, 1};
        }
        if (hi <= lo) {
            hi = lo + 1;
        }
        return new double[]{lo, hi};
    }
}
