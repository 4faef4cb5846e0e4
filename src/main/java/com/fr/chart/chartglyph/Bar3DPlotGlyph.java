package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.general.Background;
import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 3D columns (bars): each bar a box, its front the 2D bar, its top and side going back by the
 * depth along the projection; the plot stands in front of a back wall and floor.
 */
public class Bar3DPlotGlyph extends Bar2DPlotGlyph implements Plot3DGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * Never null; the setter replaces null with a default projection.
     */
    private Projection projection = new Projection();
    /**
     * -1 means no set depth: the depth then comes from the projection and deepBase.
     */
    private int deep = -1;
    private int deepBase = -1;
    private boolean horizontalDrawBar = false;

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeepBase() {
        return deepBase;
    }

    public void set3DDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }

    /**
     * Series one behind another (depth rows) instead of side by side.
     */
    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
    }

    public void layoutAxisGlyph(int num) {
        // The bounds shrink for the depth before the axes are laid out, so the axes span only the
        // front plane.
        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
        layoutAxisGlyph4ThreeD(getxAxisGlyph(), getyAxisGlyph(), num);
    }

    public void layoutDataSeriesGlyph(int num) {
        // The flat rectangles are laid out first, then replaced by boxes built from them.
        super.layoutDataSeriesGlyph(num);
        Point2D off = get3DOffset();
        // In depth rows each series gets an equal share of the depth: 4 series give 0.25 each.
        double barDeep = horizontalDrawBar ? 1.0 / Math.max(1, getSeriesSize()) : 1.0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            // With 4 series in rows, series 2 starts at 0.5 of the depth and its back face sits at
            // 0.7.
            double front = horizontalDrawBar ? barDeep * i : 0;
            Point2D f = new Point2D.Double(off.getX() * front, off.getY() * front);
            // A box fills 80% of its share, leaving a gap before the next row.
            Point2D b = new Point2D.Double(off.getX() * (front + barDeep * 0.8), off.getY() * (front + barDeep * 0.8));
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                // Only points drawn by a plain ShapeGlyph become boxes; others keep their draw
                // impl.
                if (dp == null || dp.isValueIsNull() || !(dp.getDrawImpl() instanceof ShapeGlyph)) {
                    continue;
                }
                ShapeGlyph flat = (ShapeGlyph) dp.getDrawImpl();
                Rectangle2D r = flat.getShape().getBounds2D();
                Rectangle2D moved = new Rectangle2D.Double(r.getX() + f.getX(), r.getY() + f.getY(), r.getWidth(), r.getHeight());
                // The depth vector is relative to the moved front, so each box is only as deep as
                // its own row.
                Box box = new Box(moved, new Point2D.Double(b.getX() - f.getX(), b.getY() - f.getY()), flat.getBackground());
                dp.setDrawImpl(box);
                // The recorded shape covers the front, top and side, not just the front.
                dp.setShape(box.getShape());
            }
        }
    }

    /**
     * Walls, value axis, then (on the plot) the category axis and the boxes, back rows first.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        // Background and walls first, so everything else lies over them.
        draw3DInfo(g2d, num);
        drawAxisGlyph4ThreeD(getyAxisGlyph(), g2d, num);
        Rectangle2D b = getBounds();
        // The category axis and the series draw in plot coordinates.
        g2d.translate(b.getX(), b.getY());
        drawAxisGlyph4ThreeD(getxAxisGlyph(), g2d, num);
        // Last series first: with depth rows higher series sit further back, so nearer boxes cover
        // them.
        for (int i = getSeriesSize() - 1; i >= 0; i--) {
            getSeries(i).draw(g2d, num);
        }
        // Labels after all boxes so no box hides a label.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, num);
        }
        // Undo the translation so later drawing keeps the caller's origin.
        g2d.translate(-b.getX(), -b.getY());
    }

    public String getPlotGlyphType() {
        return "Bar3DPlotGlyph";
    }

    /**
     * A bar as a box: the front rectangle, its top and right side.
     */
    static class Box extends SpecialGlyph {
        private static final long serialVersionUID = 1L;
        private final Rectangle2D front;
        private final Point2D depth;
        private final Background background;

        Box(Rectangle2D front, Point2D depth, Background background) {
            this.front = front;
            this.depth = depth;
            this.background = background;
        }

        /**
         * A parallelogram from the edge (x1, y1)-(x2, y2) pushed back by the depth vector.
         */
        private Shape face(double x1, double y1, double x2, double y2) {
            GeneralPath p = new GeneralPath();
            p.moveTo((float) x1, (float) y1);
            p.lineTo((float) x2, (float) y2);
            p.lineTo((float) (x2 + depth.getX()), (float) (y2 + depth.getY()));
            p.lineTo((float) (x1 + depth.getX()), (float) (y1 + depth.getY()));
            p.closePath();
            return p;
        }

        /**
         * The union of the three visible faces.
         */
        public Shape getShape() {
            Area a = new Area(front);
            a.add(new Area(face(front.getX(), front.getY(), front.getMaxX(), front.getY())));
            a.add(new Area(face(front.getMaxX(), front.getY(), front.getMaxX(), front.getMaxY())));
            return a;
        }

        public void draw(Graphics g, int resolution) {
            Graphics2D g2d = (Graphics2D) g;
            // A non-colour background falls back to gray; a colour background without a colour
            // draws nothing.
            Color color = background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.gray;
            if (color == null) {
                return;
            }
            Color old = g2d.getColor();
            // Top and side take shades derived from the bar colour so the faces read apart.
            g2d.setColor(ChartUtils.getColorFromBaseColor(color, 0, 0, 0.15));
            g2d.fill(face(front.getX(), front.getY(), front.getMaxX(), front.getY()));
            g2d.setColor(ChartUtils.getColorFromBaseColor(color, 0, 0, -0.2));
            g2d.fill(face(front.getMaxX(), front.getY(), front.getMaxX(), front.getMaxY()));
            g2d.setColor(color);
            // The front is filled last so it covers where the faces meet it.
            g2d.fill(front);
            // Restores the colour so later drawing is unaffected.
            g2d.setColor(old);
        }
    }
}
