package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3D area: the outline given by moveTo/lineTo on the front plane, drawn as a slab from the
 * base depth to base + depth: the back face, the top faces between the first topSize points,
 * then the front face.
 */
public class Area3D extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private double baseDeep;
    private double seriesDeep;
    private Projection projection = new Projection();
    private int topSize = 0;
    private boolean isFirst = false;
    private ColorInfo colorInfo = new ColorInfo();
    private GeneralPath path = new GeneralPath();

    public Area3D(double baseDeep, double seriesDeep) {
        this.baseDeep = baseDeep;
        this.seriesDeep = seriesDeep;
    }

    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    /**
     * How many of the outline's first points form the top edge.
     */
    public void setTopSize(int topSize) {
        this.topSize = topSize;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public void moveTo(float x, float y) {
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    public void closePath() {
        // GeneralPath.closePath throws IllegalPathStateException on a path with no initial moveTo,
        // so an empty outline is left empty.
        if (path.getCurrentPoint() != null) {
            path.closePath();
        }
    }

    private Shape atDepth(double deep) {
        // Only the offset of the depth is projected, and the outline is moved by it unchanged, so
        // every depth gives the same shape shifted.
        Point2D off = projection.projectee(0, 0, deep);
        return AffineTransform.getTranslateInstance(off.getX(), off.getY()).createTransformedShape(path);
    }

    private List<Point2D> points() {
        List<Point2D> list = new ArrayList<Point2D>();
        double[] c = new double[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            // Close segments carry no point and are skipped; for a move or line segment c[0], c[1]
            // hold its end point.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                list.add(new Point2D.Double(c[0], c[1]));
            }
        }
        return list;
    }

    public Shape getShape() {
        // The union of the front and back faces only; the top faces between them are not part of
        // the shape.
        Area all = new Area(atDepth(baseDeep));
        all.add(new Area(atDepth(baseDeep + seriesDeep)));
        return all;
    }

    public void draw(Graphics g, int resolution) {
        Color color = colorInfo.getSeriesColor();
        // Without a series colour nothing is drawn at all.
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Color old = g2d.getColor();
        // The darker back face is painted first so the top faces and the front face cover it where
        // they overlap.
        Color dark = ChartUtils.getColorFromBaseColor(color, 0, 0, -0.2);
        g2d.setColor(dark);
        g2d.fill(atDepth(baseDeep + seriesDeep));
        Point2D front = projection.projectee(0, 0, baseDeep);
        Point2D back = projection.projectee(0, 0, baseDeep + seriesDeep);
        List<Point2D> pts = points();
        // A topSize of 0 or less takes every point as the top edge, and one beyond the point count
        // is clamped. With 5 points and topSize 3, faces join points 0-1 and 1-2.
        int n = topSize <= 0 ? pts.size() : Math.min(topSize, pts.size());
        g2d.setColor(ChartUtils.getColorFromBaseColor(color, 0, 0, 0.1));
        for (int i = 0; i + 1 < n; i++) {
            Point2D a = pts.get(i);
            Point2D b = pts.get(i + 1);
            GeneralPath face = new GeneralPath();
            // Each face joins the edge a-b on the front plane to the same edge moved to the back
            // depth.
            face.moveTo((float) (a.getX() + front.getX()), (float) (a.getY() + front.getY()));
            face.lineTo((float) (b.getX() + front.getX()), (float) (b.getY() + front.getY()));
            face.lineTo((float) (b.getX() + back.getX()), (float) (b.getY() + back.getY()));
            face.lineTo((float) (a.getX() + back.getX()), (float) (a.getY() + back.getY()));
            face.closePath();
            g2d.fill(face);
        }
        g2d.setColor(color);
        // The front face goes last so it lies over the top faces; its border is drawn on that same
        // shape.
        Shape frontFace = atDepth(baseDeep);
        g2d.fill(frontFace);
        colorInfo.paintBorder(g2d, frontFace);
        // Restores the caller's colour, which all three fills changed.
        g2d.setColor(old);
    }
}
