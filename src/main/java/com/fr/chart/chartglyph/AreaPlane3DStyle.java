package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * An area shaded from a lighter top to its colour, as if lit from above.
 */
public class AreaPlane3DStyle extends Plane3DChart {
    private static final long serialVersionUID = 1L;

    private Shape shape;
    private boolean axisReversed;

    public AreaPlane3DStyle(Color color, boolean avoidOriginDraw, Shape shape, boolean axisReversed) {
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.shape = shape;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        if (shape == null || color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        java.awt.geom.Rectangle2D b = shape.getBounds2D();
        // The lighter tone goes at the top edge and the plain colour at the bottom, which gives
        // the lit-from-above look.
        Color light = ChartUtils.getColorFromBaseColor(color, 0, -0.1, 0.15);
        // With the axis reversed the light end moves to the bounds' bottom edge.
        float top = (float) (axisReversed ? b.getMaxY() : b.getY());
        float bottom = (float) (axisReversed ? b.getY() : b.getMaxY());
        g2d.setPaint(new GradientPaint((float) b.getX(), top, light, (float) b.getX(), bottom, color));
        g2d.fill(shape);
        // Restores the caller's paint, which the gradient replaced.
        g2d.setPaint(old);
    }
}
