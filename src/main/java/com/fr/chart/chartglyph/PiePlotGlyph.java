package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Pies, one a category side by side; each series is a slice whose angle is its share of the
 * category. Slices start at 12 o'clock and go clockwise in series order.
 */
public class PiePlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1L;

    private static final double PIE_PERCENT = 0.8;
    private static final double START_ANGLE = 90;
    private static final double LEAD = 10;

    private int subType = 1;
    private double explode = 0;

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * How far (pixels) the slices stand out from the centre.
     */
    public void setExplode(double explode) {
        this.explode = explode;
    }

    /**
     * The square a category's pie is drawn in (relative to the plot area).
     */
    public Rectangle2D getPieBounds(int categoryIndex) {
        // With no categories the plot counts as one cell, which avoids a division by zero.
        int count = Math.max(1, getCategoryCount());
        Rectangle2D b = getBounds();
        double cellWidth = b.getWidth() / count;
        // E.g. a 600x200 plot with 3 categories: cells 200 wide, diameter 0.8 * 200 = 160. It is
        // never below 1 pixel.
        double diameter = Math.max(1, Math.min(cellWidth, b.getHeight()) * PIE_PERCENT);
        // Coordinates are relative to the plot area; the plot's x is not added.
        double cx = cellWidth * categoryIndex + cellWidth / 2;
        double cy = b.getHeight() / 2;
        return new Rectangle2D.Double(cx - diameter / 2, cy - diameter / 2, diameter, diameter);
    }

    public void layoutDataSeriesGlyph(int num) {
        Color[] colors = createColors4Series();
        int categoryCount = getCategoryCount();
        for (int c = 0; c < categoryCount; c++) {
            double sum = 0;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp != null && !dp.isValueIsNull()) {
                    // Magnitudes are summed, so a negative value takes a slice by its size.
                    sum += Math.abs(dp.getValue());
                }
            }
            Rectangle2D pie = getPieBounds(c);
            double start = START_ANGLE;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                // E.g. values 30, -10 and 60 sum to 100, giving extents of 108, 36 and 216
                // degrees.
                double extent = sum == 0 ? 0 : 360 * Math.abs(dp.getValue()) / sum;
                dp.setPercentValue(sum == 0 ? 0 : Math.abs(dp.getValue()) / sum);
                Rectangle2D frame = pie;
                if (explode > 0) {
                    // The slice moves along its middle angle. y is subtracted because screen y
                    // grows downward while angles grow counter-clockwise.
                    double mid = Math.toRadians(start - extent / 2);
                    frame = new Rectangle2D.Double(pie.getX() + explode * Math.cos(mid), pie.getY() - explode * Math.sin(mid),
                            pie.getWidth(), pie.getHeight());
                }
                // negative extent: clockwise
                Arc2D arc = new Arc2D.Double(frame, start, -extent, Arc2D.PIE);
                ShapeGlyph slice = new ShapeGlyph(arc);
                ColorInfo colorInfo = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                slice.getGeneralInfo().setBackground(ColorBackground.getInstance(colorInfo.getSeriesColor()));
                slice.getGeneralInfo().setAlpha(colorInfo.getAlpha());
                if (colorInfo.getSeriesAttrBorder() != null) {
                    slice.getGeneralInfo().setBorderStyle(colorInfo.getSeriesAttrBorder().getBorderStyle());
                    slice.getGeneralInfo().setBorderColor(colorInfo.getSeriesAttrBorder().getBorderColor());
                }
                dp.setDrawImpl(slice);
                dp.setShape(arc);
                dealDataPointLabel(dp, c);
                // The lead line is measured from the unexploded pie. It runs from the rim out LEAD
                // * 2 = 20 pixels, the radius dealDataPointLabel puts labels at.
                if (dp instanceof DataPoint4Pie && dp.getDataLabel() != null) {
                    ((DataPoint4Pie) dp).setLeadLine(createLeadLine(pie, start - extent / 2));
                }
                // The next slice starts where this one ends.
                start -= extent;
            }
        }
        dealLabelBoundsInOrder();
    }

    /**
     * A label outside the pie at the middle angle of its slice.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D base, int position) {
        // instanceof is also false for null, so a null base goes to the superclass.
        if (!(base instanceof Rectangle2D)) {
            return super.getDataPointLabelBoundsWithPosition(dim, base, position);
        }
        return new Rectangle2D.Double(base.getCenterX() - dim.getWidth() / 2, base.getCenterY() - dim.getHeight() / 2,
                dim.getWidth(), dim.getHeight());
    }

    public void dealDataPointLabel(DataPoint dp, int categoryIndex) {
        super.dealDataPointLabel(dp, categoryIndex);
        // Only pie slices with a label are moved.
        if (dp.getDataLabel() == null || !(dp.getShape() instanceof Arc2D)) {
            return;
        }
        Arc2D arc = (Arc2D) dp.getShape();
        Rectangle2D pie = getPieBounds(categoryIndex);
        // The angle comes from the slice, and the centre from the unexploded pie.
        double mid = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
        // The label sits 20 pixels past the rim; e.g. a 160 pixel pie puts it at radius 100.
        double r = pie.getWidth() / 2 + LEAD * 2;
        double x = pie.getCenterX() + r * Math.cos(mid);
        double y = pie.getCenterY() - r * Math.sin(mid);
        Rectangle2D b = dp.getDataLabel().getBounds();
        // On the right half the label starts at the point; on the left half it ends there, so it
        // always extends away from the pie.
        double lx = Math.cos(mid) >= 0 ? x : x - b.getWidth();
        dp.getDataLabel().setBounds(new Rectangle2D.Double(lx, y - b.getHeight() / 2, b.getWidth(), b.getHeight()));
    }

    private GeneralPath createLeadLine(Rectangle2D pie, double midAngle) {
        double a = Math.toRadians(midAngle);
        double r = pie.getWidth() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (pie.getCenterX() + r * Math.cos(a)), (float) (pie.getCenterY() - r * Math.sin(a)));
        path.lineTo((float) (pie.getCenterX() + (r + LEAD * 2) * Math.cos(a)), (float) (pie.getCenterY() - (r + LEAD * 2) * Math.sin(a)));
        return path;
    }

    public String getPlotGlyphType() {
        return "PiePlotGlyph";
    }
}
