package com.fr.chart.base;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Drawing helpers of the chart glyphs: smooth curves, derived colours, sample categories.
 */
public class ChartUtils {

    /**
     * Sample categories for the designer's preview data.
     */
    public static final Object[] LONG_CATEGORY_STRING = new Object[]{"Category1", "Category2", "Category3",
            "Category4", "Category5", "Category6"};

    /**
     * GregorianCalendar months are zero-based, so 0 to 5 give the first day of each of the first
     * six months.
     */
    public static final Object[] LONG_CATEGORY_DATE = new Object[]{
            new GregorianCalendar(2010, 0, 1).getTime(), new GregorianCalendar(2010, 1, 1).getTime(),
            new GregorianCalendar(2010, 2, 1).getTime(), new GregorianCalendar(2010, 3, 1).getTime(),
            new GregorianCalendar(2010, 4, 1).getTime(), new GregorianCalendar(2010, 5, 1).getTime()};

    /**
     * Weight of the neighbour difference in each control point; a larger value bulges the curve
     * more.
     */
    private static final double SMOOTH = 0.2;

    private ChartUtils() {
    }

    /**
     * Appends to path a smooth curve (cubic pieces, Catmull-Rom tangents) through the points of
     * curvePath. The path is expected to stand on the first point already; an empty path moves there.
     */
    public static void curveTo(GeneralPath path, GeneralPath curvePath) {
        List<Point2D> points = getPoints(curvePath);
        if (points.isEmpty()) {
            return;
        }
        Point2D first = points.get(0);
        if (path.getCurrentPoint() == null) {
            path.moveTo((float) first.getX(), (float) first.getY());
        }
        int n = points.size();
        // n points give n - 1 cubic pieces; a single point gives only the move.
        for (int i = 0; i < n - 1; i++) {
            // At either end the neighbour index is clamped, so the end point itself stands in for
            // the missing neighbour.
            Point2D p0 = points.get(Math.max(0, i - 1));
            Point2D p1 = points.get(i);
            Point2D p2 = points.get(i + 1);
            Point2D p3 = points.get(Math.min(n - 1, i + 2));
            // Example: p0 (0,0), p1 (10,0), p2 (20,10) give c1 = (10 + 20 * 0.2, 0 + 10 * 0.2) =
            // (14, 2).
            double c1x = p1.getX() + (p2.getX() - p0.getX()) * SMOOTH;
            double c1y = p1.getY() + (p2.getY() - p0.getY()) * SMOOTH;
            double c2x = p2.getX() - (p3.getX() - p1.getX()) * SMOOTH;
            double c2y = p2.getY() - (p3.getY() - p1.getY()) * SMOOTH;
            path.curveTo((float) c1x, (float) c1y, (float) c2x, (float) c2y, (float) p2.getX(), (float) p2.getY());
        }
    }

    private static List<Point2D> getPoints(GeneralPath curvePath) {
        List<Point2D> points = new ArrayList<Point2D>();
        if (curvePath == null) {
            return points;
        }
        double[] coords = new double[6];
        // Only the end point of each segment is kept: quad and cubic control points are dropped,
        // SEG_CLOSE adds nothing, and several subpaths run together as one chain.
        for (PathIterator it = curvePath.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                points.add(new Point2D.Double(coords[0], coords[1]));
            } else if (type == PathIterator.SEG_QUADTO) {
                points.add(new Point2D.Double(coords[2], coords[3]));
            } else if (type == PathIterator.SEG_CUBICTO) {
                points.add(new Point2D.Double(coords[4], coords[5]));
            }
        }
        return points;
    }

    /**
     * The colour with hue, saturation and brightness moved by the given amounts (kept in 0..1).
     */
    public static Color getColorFromBaseColor(Color color, double dh, double ds, double db) {
        if (color == null) {
            return null;
        }
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Hue is not clamped: getHSBColor uses only its fractional part, so 0.9 + 0.2 wraps to
        // about 0.1.
        float h = (float) (hsb[0] + dh);
        float s = (float) Math.max(0, Math.min(1, hsb[1] + ds));
        float b = (float) Math.max(0, Math.min(1, hsb[2] + db));
        Color c = Color.getHSBColor(h, s, b);
        // getHSBColor returns an opaque colour, so the original alpha is put back.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), color.getAlpha());
    }

    /**
     * The light start of a shading gradient: white over the colour with the given opacity.
     */
    public static Color getShadeStartColor(Color color, float alpha) {
        // The opacity is clamped because the float Color constructor throws for values outside 0
        // to 1.
        return new Color(1f, 1f, 1f, Math.max(0f, Math.min(1f, alpha)));
    }

    /**
     * The end of a shading gradient: fully transparent white.
     */
    public static Color getShadeEndColor(Color color, float alpha) {
        return new Color(1f, 1f, 1f, 0f);
    }

    /**
     * The preset fill style of the server; none is kept here, so the plots use the default palette.
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        return null;
    }

    /**
     * Days since the epoch, for date categories.
     */
    public static double date2Day(Date date) {
        // Example: 86,400,000 ms gives 1.0; partial days stay fractional, and a null date counts
        // as day 0.
        return date == null ? 0 : date.getTime() / (24d * 3600 * 1000);
    }
}
