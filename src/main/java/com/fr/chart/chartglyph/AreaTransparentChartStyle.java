package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * A see-through area with a stronger outline.
 */
public class AreaTransparentChartStyle extends TransparentChart {
    private static final long serialVersionUID = 1L;

    private Shape shape;

    public AreaTransparentChartStyle(Color color, boolean avoidOriginDraw, Shape shape) {
        this.baseColor = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.shape = shape;
    }

    public void paintStyle(Graphics g) {
        if (shape == null || baseColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // The fill goes first so the outline drawn after it stays fully visible on top.
        g2d.setPaint(getPaintColor());
        g2d.fill(shape);
        g2d.setPaint(getStrokeColor());
        g2d.setStroke(getBasicStroke());
        g2d.draw(shape);
        // Both stroke and paint were changed and are restored for the caller.
        g2d.setStroke(oldStroke);
        g2d.setPaint(old);
    }
}
