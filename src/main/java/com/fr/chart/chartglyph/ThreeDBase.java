package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The walls of a 3D plot: the back wall (cover 1), the floor (2) and the left wall (3), behind
 * the front plane's rectangle at the depth.
 */
public class ThreeDBase extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * By default only the back wall and the floor are drawn; cover 3, the left wall, appears only
     * when it is set.
     */
    private byte[] covers = new byte[]{1, 2};
    private Rectangle2D front = new Rectangle2D.Double();
    private Point2D offset = new Point2D.Double();
    private Color wallColor = new Color(240, 240, 240);

    public void setCovers(byte[] covers) {
        // Null becomes an empty array, so draw paints nothing instead of failing.
        this.covers = covers == null ? new byte[0] : covers;
    }

    public byte[] getCovers() {
        return covers;
    }

    /**
     * The front plane and how far the depth moves a point.
     */
    public void setFrame(Rectangle2D front, Point2D offset) {
        // Both objects are kept as given, not copied.
        this.front = front;
        this.offset = offset;
    }

    public Shape getShape() {
        return front;
    }

    public Shape getBackWall() {
        // The front rectangle is moved by the offset: front (10, 20, 100, 50) with offset (8, -6)
        // gives (18, 14, 100, 50).
        return new Rectangle2D.Double(front.getX() + offset.getX(), front.getY() + offset.getY(), front.getWidth(), front.getHeight());
    }

    /**
     * The face between a front edge (x1,y1)-(x2,y2) and the same edge moved by the offset to the
     * back.
     */
    private Shape quad(double x1, double y1, double x2, double y2) {
        GeneralPath p = new GeneralPath();
        p.moveTo((float) x1, (float) y1);
        p.lineTo((float) x2, (float) y2);
        p.lineTo((float) (x2 + offset.getX()), (float) (y2 + offset.getY()));
        p.lineTo((float) (x1 + offset.getX()), (float) (y1 + offset.getY()));
        p.closePath();
        return p;
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The colour changes for every wall, so the caller's colour is put back at the end.
        Color old = g2d.getColor();
        for (int i = 0; i < covers.length; i++) {
            Shape wall;
            // Walls are painted in array order; a later cover is drawn over an earlier one.
            if (covers[i] == 1) {
                wall = getBackWall();
                g2d.setColor(wallColor);
            } else if (covers[i] == 2) {
                wall = quad(front.getX(), front.getMaxY(), front.getMaxX(), front.getMaxY());
                // The floor and the left wall get different shifts from wallColor (-0.1 and
                // -0.05), so the three faces stay apart.
                g2d.setColor(ChartUtils.getColorFromBaseColor(wallColor, 0, 0, -0.1));
            } else if (covers[i] == 3) {
                wall = quad(front.getX(), front.getY(), front.getX(), front.getMaxY());
                g2d.setColor(ChartUtils.getColorFromBaseColor(wallColor, 0, 0, -0.05));
            } else {
                // Unknown cover codes are skipped.
                continue;
            }
            g2d.fill(wall);
            // Each wall gets its light gray outline after its fill.
            g2d.setColor(Color.lightGray);
            g2d.draw(wall);
        }
        g2d.setColor(old);
    }
}
