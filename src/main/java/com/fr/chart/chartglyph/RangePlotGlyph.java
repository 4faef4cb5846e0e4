package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Ranges: for each category a bar from the smallest to the largest of the series' values, in the
 * first series' colour; each series' value is marked on it.
 */
public class RangePlotGlyph extends CategoryPlotGlyph {
    private static final long serialVersionUID = 1L;

    private static final double BAR_WIDTH = 0.4;

    public void layoutDataSeriesGlyph(int num) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        // Nothing is laid out without both axes or without series.
        if (x == null || y == null || getSeriesSize() == 0) {
            return;
        }
        Color[] colors = createColors4Series();
        for (int c = 0; c < getCategoryCount(); c++) {
            double min = Double.MAX_VALUE;
            // -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the smallest positive
            // double.
            double max = -Double.MAX_VALUE;
            DataPoint first = null;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                min = Math.min(min, dp.getValue());
                max = Math.max(max, dp.getValue());
                if (first == null) {
                    first = dp;
                }
            }
            if (first == null) {
                // A category where every series' value is missing gets no bar.
                continue;
            }
            // 0.5 is added to centre the bar within the category's band.
            double center = x.getPoint2D(x.getTickIndex4Value(c) + 0.5).getX();
            double w = x.getUnitLen() * BAR_WIDTH;
            double top = y.getPoint2D(max).getY();
            double bottom = y.getPoint2D(min).getY();
            // The min and abs keep the bar's height positive whichever way the axis runs. It is at
            // least 1 pixel, so a category whose values are all equal still shows.
            Rectangle2D bar = new Rectangle2D.Double(center - w / 2, Math.min(top, bottom), w, Math.max(1, Math.abs(bottom - top)));
            ShapeGlyph barGlyph = new ShapeGlyph(bar);
            ColorInfo info = new ColorInfo();
            // The bar takes the colour conditions of the first point that has a value.
            getConditionCollection().changeStyleConditionWithInfo(info, first, colors);
            barGlyph.setBackground(ColorBackground.getInstance(info.getSeriesColor()));
            first.setDrawImpl(barGlyph);
            first.setShape(bar);
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                // The first point is drawn as the bar itself. Every other value gets a 2-pixel
                // mark across the bar, in its own series' colour.
                if (dp != first) {
                    double py = y.getPoint2D(dp.getValue()).getY();
                    Rectangle2D mark = new Rectangle2D.Double(center - w / 2, py - 1, w, 2);
                    ShapeGlyph markGlyph = new ShapeGlyph(mark);
                    ColorInfo mi = new ColorInfo();
                    getConditionCollection().changeStyleConditionWithInfo(mi, dp, colors);
                    markGlyph.setBackground(ColorBackground.getInstance(mi.getSeriesColor()));
                    dp.setDrawImpl(markGlyph);
                    dp.setShape(mark);
                }
                dealDataPointLabel(dp, num);
            }
        }
        // Labels are moved apart only after every category is laid out.
        dealLabelBoundsInOrder();
    }

    public String getPlotGlyphType() {
        return "RangePlotGlyph";
    }
}
