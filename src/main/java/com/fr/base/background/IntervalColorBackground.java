package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Alternating bands behind a plot: every other interval is filled with the colour. Horizontal
 * bands are counted from the bottom of the area, vertical bands from its left.
 */
public class IntervalColorBackground extends Background {

    private static final long serialVersionUID = 1L;

    /**
     * Bands run left to right, stacked vertically.
     */
    private static final int HORIZONTAL = 2;

    private Color color;
    private int direction;
    /**
     * Starts at 0, so paint draws nothing until setIntervalLength gives a positive length.
     */
    private double intervalLength;

    /**
     * @param direction 2 for horizontal bands, 3 for vertical bands
     */
    public IntervalColorBackground(Color color, int direction) {
        this.color = color;
        this.direction = direction;
    }

    public void setIntervalLength(double intervalLength) {
        this.intervalLength = intervalLength;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null || intervalLength <= 0 || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Shape oldClip = g2d.getClip();
        g2d.clip(shape);
        g2d.setPaint(color);
        Rectangle2D r = shape.getBounds2D();
        // Example: area y 0..100, interval 20. Bands are filled at 60..80 and 20..40, and 80..100
        // stays empty. The loop stops once a band's bottom edge reaches the top (y=-20, -20+20 is
        // not above 0). A band cut by the top is clipped.
        if (direction == HORIZONTAL) {
            // the first band above the bottom edge is left empty, the second is filled ...
            for (double y = r.getMaxY() - 2 * intervalLength; y + intervalLength > r.getY(); y -= 2 * intervalLength) {
                g2d.fill(new Rectangle2D.Double(r.getX(), y, r.getWidth(), intervalLength));
            }
        } else {
            // The first band from the left stays empty. With x 0..100 and interval 20, the fills
            // are 20..40 and 60..80. A last band running past the right edge is clipped.
            for (double x = r.getX() + intervalLength; x < r.getMaxX(); x += 2 * intervalLength) {
                g2d.fill(new Rectangle2D.Double(x, r.getY(), intervalLength, r.getHeight()));
            }
        }
        g2d.setClip(oldClip);
        g2d.setPaint(old);
    }

    protected Paint getLinePaint(Shape shape) {
        return color == null ? Color.black : color;
    }
}
