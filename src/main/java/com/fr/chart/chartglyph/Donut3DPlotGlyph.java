package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Donuts seen from the projection's elevation, with a depth: rings squashed to ellipses and
 * sides drawn darker below them.
 */
public class Donut3DPlotGlyph extends DonutPlotGlyph {
    private static final long serialVersionUID = 1L;

    private int depth = 20;
    private Projection projection = new Projection();

    /**
     * Depth is in pixels. The side is built from one shifted copy of the top per pixel, so 0 gives
     * no side and larger depths cost more area unions per slice.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setProjection(Projection projection) {
        // Null falls back to a default projection, so layoutSlice never meets a null projection.
        this.projection = projection == null ? new Projection() : projection;
    }

    /**
     * The top is the flat ring slice squashed vertically about the square's centre and lifted by
     * half the depth. That way the top plus the side below it stays centred on the square.
     */
    protected void layoutSlice(DataPoint dp, Rectangle2D square, int categoryIndex, double start, double extent, ColorInfo colorInfo) {
        Shape flat = createSlice(square, categoryIndex, start, extent);
        double scale = projection.getVerticalScale();
        // Transforms apply last-first: y' = (y - cy) * scale + cy - depth / 2. Example: cy 100,
        // scale 0.5, depth 20 maps y 60 to 70.
        AffineTransform squash = new AffineTransform();
        squash.translate(0, square.getCenterY() - depth / 2.0);
        squash.scale(1, scale);
        squash.translate(0, -square.getCenterY());
        Shape top = squash.createTransformedShape(flat);
        Area side = new Area();
        // The side is the union of the top shifted down 1 to depth pixels.
        for (int i = 1; i <= depth; i++) {
            side.add(new Area(AffineTransform.getTranslateInstance(0, i).createTransformedShape(top)));
        }
        // Removing the top leaves only the band that shows beneath it.
        side.subtract(new Area(top));
        Slice3D glyph = new Slice3D(top, side, colorInfo);
        dp.setDrawImpl(glyph);
        dp.setShape(top);
    }

    /**
     * All sides first, then the tops.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D b = getBounds();
        g2d.translate(b.getX(), b.getY());
        // Pass 0 paints every side, pass 1 every top. A side painted after a neighbouring top
        // would cover it.
        for (int pass = 0; pass < 2; pass++) {
            for (int s = 0; s < getSeriesSize(); s++) {
                for (int c = 0; c < getSeries(s).getDataPointCount(); c++) {
                    DataPoint dp = getSeries(s).getDataPoint(c);
                    if (!dp.isValueIsNull() && dp.getDrawImpl() instanceof Slice3D) {
                        ((Slice3D) dp.getDrawImpl()).draw(g2d, pass == 0);
                    }
                }
            }
        }
        // Labels come after both passes so no slice paints over them.
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).drawLabel(g2d, num);
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    public String getPlotGlyphType() {
        return "Donut3DPlotGlyph";
    }

    /**
     * A ring slice's top and side.
     */
    private static class Slice3D extends SpecialGlyph {
        private static final long serialVersionUID = 1L;
        private final Shape top;
        private final Shape side;
        private final ColorInfo colorInfo;

        Slice3D(Shape top, Shape side, ColorInfo colorInfo) {
            this.top = top;
            this.side = side;
            this.colorInfo = colorInfo;
        }

        public Shape getShape() {
            return top;
        }

        /**
         * A null series colour draws nothing in either pass. The side gets a darker shade of the
         * series colour, and only the top gets the border.
         */
        void draw(Graphics2D g2d, boolean sidePass) {
            Color color = colorInfo.getSeriesColor();
            if (color == null) {
                return;
            }
            Color old = g2d.getColor();
            if (sidePass) {
                g2d.setColor(ChartUtils.getColorFromBaseColor(color, 0, 0, -0.2));
                g2d.fill(side);
            } else {
                g2d.setColor(color);
                g2d.fill(top);
                colorInfo.paintBorder(g2d, top);
            }
            g2d.setColor(old);
        }

        /**
         * Drawn on its own, a slice paints its side before its top.
         */
        public void draw(Graphics g, int resolution) {
            draw((Graphics2D) g, true);
            draw((Graphics2D) g, false);
        }
    }
}
