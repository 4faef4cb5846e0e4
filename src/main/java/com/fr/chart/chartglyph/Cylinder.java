package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * A slice of a 3D pie: the top (an arc of an ellipse) and the side down to the depth.
 */
public class Cylinder extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private Rectangle2D ellipse;
    private double start;
    private double extent;
    private double depth;
    private ColorInfo colorInfo = new ColorInfo();

    public Cylinder() {
    }

    public Cylinder(Rectangle2D ellipse, double start, double extent, double depth) {
        this.ellipse = ellipse;
        this.start = start;
        this.extent = extent;
        this.depth = depth;
    }

    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public Shape getTop() {
        // Arc2D takes the angles in degrees: 0 is at three o'clock, and a positive extent runs
        // counterclockwise.
        return new Arc2D.Double(ellipse, start, extent, Arc2D.PIE);
    }

    /**
     * The side seen from the front: the top's outline swept down by the depth, below the top.
     */
    public Shape getSide() {
        Area side = new Area();
        Arc2D top = new Arc2D.Double(ellipse, start, extent, Arc2D.PIE);
        // The side is the union of copies of the top shifted down 1, 2, ... pixels, with the last
        // copy shifted by exactly depth. Example: depth 2.5 gives shifts 1, 2 and 2.5. A depth of
        // 0 or less adds nothing, so the side is empty.
        for (int i = 1; i <= (int) Math.ceil(depth); i++) {
            Arc2D lower = new Arc2D.Double(ellipse.getX(), ellipse.getY() + Math.min(i, depth), ellipse.getWidth(),
                    ellipse.getHeight(), start, extent, Arc2D.PIE);
            side.add(new Area(lower));
        }
        // Removing the top leaves only the band that shows below it.
        side.subtract(new Area(top));
        return side;
    }

    public Shape getShape() {
        Area all = new Area(getTop());
        all.add(new Area(getSide()));
        return all;
    }

    public void draw(Graphics g, int resolution) {
        // The side is filled first so the top paints over the edge they share.
        drawSide(g);
        drawTop(g);
    }

    /**
     * The side, darker than the top.
     */
    public void drawSide(Graphics g) {
        Color color = colorInfo.getSeriesColor();
        // With no series color the side is not drawn.
        if (color == null) {
            return;
        }
        // The caller's color is restored after the fill.
        Color old = g.getColor();
        g.setColor(ChartUtils.getColorFromBaseColor(color, 0, 0, -0.2));
        ((Graphics2D) g).fill(getSide());
        g.setColor(old);
    }

    public void drawTop(Graphics g) {
        Color color = colorInfo.getSeriesColor();
        // With no series color neither the fill nor the border is drawn.
        if (color == null) {
            return;
        }
        Color old = g.getColor();
        g.setColor(color);
        ((Graphics2D) g).fill(getTop());
        colorInfo.paintBorder(g, getTop());
        g.setColor(old);
    }
}
