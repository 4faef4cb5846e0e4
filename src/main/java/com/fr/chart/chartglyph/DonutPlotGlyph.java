package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Donuts: one ring a category (the first outermost), each ring split into the series' shares,
 * clockwise from 12 o'clock. Gaps between slices (seriesGap, a share of the slice) and between
 * rings (categoryGap, a share of the ring width); the hole is innerRadiusPercent of the radius.
 */
public abstract class DonutPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1L;

    private static final double DONUT_PERCENT = 0.85;

    private double seriesGap = 0;
    private double categoryGap = 0.1;
    private double innerRadiusPercent = 0.4;
    private int lineWidth = 0;
    private Color lineColor = Color.white;

    public void setSeriesGap(double seriesGap) {
        this.seriesGap = seriesGap;
    }

    public void setCategoryGap(double categoryGap) {
        this.categoryGap = categoryGap;
    }

    public void setInnerRadiusPercent(double innerRadiusPercent) {
        this.innerRadiusPercent = innerRadiusPercent;
    }

    public double getInnerRadiusPercent() {
        return innerRadiusPercent;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * The square the outer ring fills.
     */
    protected Rectangle2D getDonutBounds() {
        // The square is 85% of the shorter side, centred in plot-local coordinates at the origin
        // rather than at the bounds' x/y. Example: 400 x 300 gives d 255 at (72.5, 22.5).
        Rectangle2D b = getBounds();
        double d = Math.min(b.getWidth(), b.getHeight()) * DONUT_PERCENT;
        return new Rectangle2D.Double(b.getWidth() / 2 - d / 2, b.getHeight() / 2 - d / 2, d, d);
    }

    /**
     * The ring slice of a category between two angles, in the square of the donut.
     */
    protected Shape createSlice(Rectangle2D square, int categoryIndex, double start, double extent) {
        // With no categories there is still one ring, so the division never sees zero.
        int rings = Math.max(1, getCategoryCount());
        double outer = square.getWidth() / 2;
        double inner = outer * innerRadiusPercent;
        double ringWidth = (outer - inner) / rings;
        // Ring 0 is outermost. Example: outer 100, inner 40, 3 rings: width 20, ring 0 runs from
        // r1 100 to r0 82 with categoryGap 0.1.
        double r1 = outer - ringWidth * categoryIndex;
        double r0 = r1 - ringWidth * (1 - categoryGap);
        // Half the seriesGap share is trimmed from each end. The sign of extent keeps the trim
        // inside the slice when it runs clockwise.
        double gap = Math.abs(extent) * seriesGap / 2;
        double cx = square.getCenterX();
        double cy = square.getCenterY();
        // Arc2D counts degrees anticlockwise from 3 o'clock, so start 90 is 12 o'clock and
        // negative extents go clockwise.
        Area slice = new Area(new Arc2D.Double(cx - r1, cy - r1, 2 * r1, 2 * r1, start + gap * Math.signum(extent),
                extent - 2 * gap * Math.signum(extent), Arc2D.PIE));
        slice.subtract(new Area(new Ellipse2D.Double(cx - r0, cy - r0, 2 * r0, 2 * r0)));
        return slice;
    }

    /**
     * Each point gets its slice in its series colour; the share goes to its percent value.
     */
    public void layoutDataSeriesGlyph(int num) {
        Color[] colors = createColors4Series();
        Rectangle2D square = getDonutBounds();
        for (int c = 0; c < getCategoryCount(); c++) {
            // Shares use absolute values, so a negative value takes a slice by its size.
            double sum = 0;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp != null && !dp.isValueIsNull()) {
                    sum += Math.abs(dp.getValue());
                }
            }
            // Null or missing points are skipped and do not advance the start angle.
            double start = 90;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                // Example: values 1 and 3 give extents -90 and -270 and percents 0.25 and 0.75. A
                // zero sum gives every point extent 0 and percent 0.
                double extent = sum == 0 ? 0 : -360 * Math.abs(dp.getValue()) / sum;
                dp.setPercentValue(sum == 0 ? 0 : Math.abs(dp.getValue()) / sum);
                ColorInfo colorInfo = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                layoutSlice(dp, square, c, start, extent, colorInfo);
                dealDataPointLabel(dp, c);
                start += extent;
            }
        }
        // Runs once all labels of every ring exist.
        dealLabelBoundsInOrder();
    }

    protected void layoutSlice(DataPoint dp, Rectangle2D square, int categoryIndex, double start, double extent, ColorInfo colorInfo) {
        Shape shape = createSlice(square, categoryIndex, start, extent);
        ShapeGlyph glyph = new ShapeGlyph(shape);
        glyph.getGeneralInfo().setBackground(ColorBackground.getInstance(colorInfo.getSeriesColor()));
        glyph.getGeneralInfo().setAlpha(colorInfo.getAlpha());
        // A border is set only for a positive width; otherwise the glyph keeps its default border.
        if (lineWidth > 0) {
            glyph.getGeneralInfo().setBorderStyle(lineWidth);
            glyph.getGeneralInfo().setBorderColor(lineColor);
        }
        dp.setDrawImpl(glyph);
        dp.setShape(shape);
    }
}
