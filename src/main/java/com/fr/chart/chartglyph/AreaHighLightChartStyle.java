package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An area in its colour with a glossy highlight over its upper part.
 */
public class AreaHighLightChartStyle extends HighLightChart {
    private static final long serialVersionUID = 1L;

    private Shape shape;
    private boolean axisReversed;

    public AreaHighLightChartStyle(Color color, boolean avoidOriginDraw, Shape shape, boolean axisReversed) {
        this.baseColor = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.shape = shape;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        if (shape == null || baseColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Rectangle2D b = shape.getBounds2D();
        // With the axis reversed the gradients start at the bounds' bottom edge and run upward.
        float top = (float) (axisReversed ? b.getMaxY() : b.getY());
        float bottom = (float) (axisReversed ? b.getY() : b.getMaxY());
        g2d.setPaint(new GradientPaint((float) b.getX(), top, getPaintStartColor(), (float) b.getX(), bottom, getPaintEndColor()));
        g2d.fill(shape);
        // The highlight gradient ends at the midpoint between top and bottom; GradientPaint keeps
        // the end colour past that point over the rest of the shape.
        g2d.setPaint(new GradientPaint((float) b.getX(), top, getHighLightStartColor(), (float) b.getX(), (top + bottom) / 2, getHighLightEndColor()));
        g2d.fill(shape);
        // Both fills replaced the paint, so the caller's paint is put back.
        g2d.setPaint(old);
    }
}
