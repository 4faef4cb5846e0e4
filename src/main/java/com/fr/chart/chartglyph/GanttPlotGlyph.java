package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A Gantt chart: tasks (categories) down the category axis, for each series (plan, actual ...)
 * a bar from the task's start to its end along the date axis.
 */
public class GanttPlotGlyph extends BarPlotGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * Bars lie horizontally: tasks run down the category axis and time runs along the value axis.
     */
    public GanttPlotGlyph() {
        setHorizontal(true);
    }

    public void layoutDataSeriesGlyph(int num) {
        AxisGlyph category = getxAxisGlyph();
        AxisGlyph date = getyAxisGlyph();
        // Nothing is laid out unless there is a category axis and the value axis is a date axis.
        if (category == null || !(date instanceof DateAxisGlyph)) {
            return;
        }
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint p = series.getDataPoint(c);
                // Only Gantt points with a value get a bar; other points keep whatever they had.
                if (!(p instanceof DataPoint4Gantt) || p.isValueIsNull()) {
                    continue;
                }
                DataPoint4Gantt dp = (DataPoint4Gantt) p;
                // The bar runs from start to end time in row c. The row is shared among all
                // series, and s picks this series' place in it.
                Rectangle2D bar = getBarShape4GanttPlot(dp.getStartTime(), dp.getEndTime(), c, category, date, getSeriesSize(), s);
                ShapeGlyph glyph = new ShapeGlyph(bar);
                ColorInfo info = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(info, dp, colors);
                glyph.setBackground(ColorBackground.getInstance(info.getSeriesColor()));
                dp.setDrawImpl(glyph);
                dp.setShape(bar);
                dealDataPointLabel(dp, num);
            }
        }
        dealLabelBoundsInOrder();
    }

    protected Rectangle2D getLabelBoundsInVertical(Dimension2D pre, Rectangle2D base, int position) {
        return getDataPointLabelBoundsWithPosition4Line(pre, base, position);
    }

    /**
     * In horizontal layout the label sits 3 pixels past the bar's end, centred on the bar's
     * height.
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D pre, Rectangle2D base, int position) {
        return new Rectangle2D.Double(base.getMaxX() + 3, base.getCenterY() - pre.getHeight() / 2, pre.getWidth(), pre.getHeight());
    }

    public String getPlotGlyphType() {
        return "GanttPlotGlyph";
    }
}
