package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An area fading from its colour at the top to transparent at the bottom.
 */
public class AreaTopDownShadeStyle extends ChartStyle {
    private static final long serialVersionUID = 1L;

    private Color color;
    private Shape shape;
    private boolean axisReversed;

    public AreaTopDownShadeStyle(Color color, boolean avoidOriginDraw, Shape shape, boolean axisReversed) {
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
        Rectangle2D b = shape.getBounds2D();
        // The colour is kept and only alpha drops to 0, so the fade changes opacity and never hue.
        Color clear = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
        // With the axis reversed the opaque end sits at the bounds' bottom edge.
        float top = (float) (axisReversed ? b.getMaxY() : b.getY());
        float bottom = (float) (axisReversed ? b.getY() : b.getMaxY());
        g2d.setPaint(new GradientPaint((float) b.getX(), top, color, (float) b.getX(), bottom, clear));
        g2d.fill(shape);
        g2d.setPaint(old);
    }
}
