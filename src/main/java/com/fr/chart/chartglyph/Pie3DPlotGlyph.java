package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * 3D pies: each slice a cylinder piece of an ellipse seen from the projection's elevation.
 */
public class Pie3DPlotGlyph extends PiePlotGlyph {
    private static final long serialVersionUID = 1L;

    private double depth = 20;
    private Projection projection = new Projection();

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public void setProjection(Projection projection) {
        // Null falls back to a default projection, so layout never meets a null one.
        this.projection = projection == null ? new Projection() : projection;
    }

    public void layoutDataSeriesGlyph(int num) {
        Color[] colors = createColors4Series();
        for (int c = 0; c < getCategoryCount(); c++) {
            double sum = 0;
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp != null && !dp.isValueIsNull()) {
                    // Magnitudes are summed, so a negative value takes a slice by its size. Null
                    // values take no share.
                    sum += Math.abs(dp.getValue());
                }
            }
            Rectangle2D pie = getPieBounds(c);
            // The top ellipse is flattened by the projection; e.g. a 200 pixel pie at vertical
            // scale 0.5 gives a height of 100.
            double h = pie.getHeight() * projection.getVerticalScale();
            // The top is raised by half the depth. Top and sides together then span centreY - h/2
            // - depth/2 to centreY + h/2 + depth/2, centred in the pie square.
            Rectangle2D ellipse = new Rectangle2D.Double(pie.getX(), pie.getCenterY() - h / 2 - depth / 2, pie.getWidth(), h);
            // Slices start at 12 o'clock, turned by the projection's rotation.
            double start = 90 + projection.getRotation();
            for (int s = 0; s < getSeriesSize(); s++) {
                DataPoint dp = getSeries(s).getDataPoint(c);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                // When every value is 0 or null, each slice gets a 0 extent and a 0 share.
                double extent = sum == 0 ? 0 : 360 * Math.abs(dp.getValue()) / sum;
                dp.setPercentValue(sum == 0 ? 0 : Math.abs(dp.getValue()) / sum);
                Cylinder cylinder = new Cylinder(ellipse, start, -extent, depth);
                ColorInfo colorInfo = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                cylinder.setColorInfo(colorInfo);
                Pie3D pie3D = new Pie3D();
                pie3D.addCylinder(cylinder);
                dp.setDrawImpl(pie3D);
                dp.setShape(cylinder.getTop());
                dealDataPointLabel(dp, c);
                // The next slice starts where this one ends, clockwise.
                start -= extent;
            }
        }
        dealLabelBoundsInOrder();
    }

    /**
     * All sides first, then all tops, so no side covers a top in front of it.
     */
    public void draw(java.awt.Graphics g, int num) {
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        Rectangle2D b = getBounds();
        g2d.translate(b.getX(), b.getY());
        for (int pass = 0; pass < 2; pass++) {
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                for (int c = 0; c < series.getDataPointCount(); c++) {
                    DataPoint dp = series.getDataPoint(c);
                    if (dp == null || dp.isValueIsNull() || !(dp.getDrawImpl() instanceof Pie3D)) {
                        continue;
                    }
                    Pie3D pie = (Pie3D) dp.getDrawImpl();
                    for (int i = 0; i < pie.getCylinderCount(); i++) {
                        if (pass == 0) {
                            pie.getCylinder(i).drawSide(g2d);
                        } else {
                            pie.getCylinder(i).drawTop(g2d);
                        }
                    }
                }
            }
        }
        // Labels are drawn after both passes, so no slice covers them.
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).drawLabel(g2d, num);
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    public String getPlotGlyphType() {
        return "Pie3DPlotGlyph";
    }
}
