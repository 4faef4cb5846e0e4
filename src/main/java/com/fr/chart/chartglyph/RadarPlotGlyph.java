package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A radar: a spoke a category from the centre (12 o'clock first, clockwise), the value axis along
 * each spoke, a polygon a series through its values (filled or not), rings at the main units.
 */
public class RadarPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1L;

    private static final double RADAR_PERCENT = 0.8;

    private boolean isFilled = false;
    private ValueAxisGlyph valueAxis = new ValueAxisGlyph();
    private TextAttr categoryTextAttr = new TextAttr();

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setValueAxisGlyph(ValueAxisGlyph valueAxis) {
        this.valueAxis = valueAxis;
    }

    public ValueAxisGlyph getValueAxisGlyph() {
        return valueAxis;
    }

    public void setCategoryTextAttr(TextAttr categoryTextAttr) {
        this.categoryTextAttr = categoryTextAttr;
    }

    private double radius() {
        Rectangle2D b = getBounds();
        // 80% of half the smaller side: a 200 x 100 area gives radius 40.
        return Math.min(b.getWidth(), b.getHeight()) * RADAR_PERCENT / 2;
    }

    private Point2D center() {
        Rectangle2D b = getBounds();
        // Relative to the plot area, like every shape laid out here.
        return new Point2D.Double(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * The point of the value on the spoke of the category.
     */
    public Point2D getPoint(int categoryIndex, double value) {
        // At least 1, so a plot without categories does not divide by zero.
        int n = Math.max(1, getCategoryCount());
        // Category 0 points straight up. Because screen y grows downward, larger indexes go
        // clockwise: with 4 categories, index 1 points right.
        double angle = Math.PI / 2 - 2 * Math.PI * categoryIndex / n;
        double range = valueAxis.getMaxValue() - valueAxis.getMinValue();
        // A zero or inverted axis range puts every value at the centre. Values below the minimum
        // give a negative radius and land past the centre.
        double r = range <= 0 ? 0 : radius() * (value - valueAxis.getMinValue()) / range;
        Point2D c = center();
        return new Point2D.Double(c.getX() + r * Math.cos(angle), c.getY() - r * Math.sin(angle));
    }

    public void layoutDataSeriesGlyph(int num) {
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            GeneralPath path = new GeneralPath();
            boolean first = true;
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                // Points without a value are skipped, so the polygon joins the neighbours on
                // either side.
                if (dp.isValueIsNull()) {
                    continue;
                }
                Point2D p = getPoint(c, dp.getValue());
                if (first) {
                    path.moveTo((float) p.getX(), (float) p.getY());
                    first = false;
                } else {
                    path.lineTo((float) p.getX(), (float) p.getY());
                }
                MarkerGlyph marker = new MarkerGlyph();
                marker.dealCondition4Line(getConditionCollection(), dp, colors);
                // An 8 x 8 marker centred on the value's point.
                marker.setShape(new Rectangle2D.Double(p.getX() - 4, p.getY() - 4, 8, 8));
                dp.setDrawImpl(marker);
                dealDataPointLabel(dp, num);
            }
            // The path is closed only if it has at least one point.
            if (!first) {
                path.closePath();
            }
            if (isFilled) {
                ShapeGlyph area = new ShapeGlyph(path);
                ColorInfo info = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(info, series, colors);
                area.setBackground(ColorBackground.getInstance(info.getSeriesColor()));
                area.setAlpha(info.getAlpha());
                series.setDrawImpl(area);
            } else {
                FoldLine line = new FoldLine(path);
                LineStyleInfo info = line.getLineStyleInfo();
                getConditionCollection().changeStyleConditionWithInfo(info, series, colors);
                series.setDrawImpl(line);
            }
        }
        // Labels are moved apart only after every series has its labels.
        dealLabelBoundsInOrder();
    }

    /**
     * Background, rings and spokes with the category names, then the series.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        // The background is drawn before the move into plot area coordinates.
        drawInfo(g2d);
        Rectangle2D b = getBounds();
        g2d.translate(b.getX(), b.getY());
        Color old = g2d.getColor();
        g2d.setColor(new Color(192, 192, 192));
        int n = getCategoryCount();
        double unit = valueAxis.getMainUnit();
        if (n > 0 && unit > 0) {
            // Rings run from one unit above the minimum to the maximum. The 1e-9 slack keeps the
            // last ring when repeated additions of the unit drift just past the maximum.
            for (double v = valueAxis.getMinValue() + unit; v <= valueAxis.getMaxValue() + 1e-9; v += unit) {
                GeneralPath ring = new GeneralPath();
                for (int c = 0; c < n; c++) {
                    Point2D p = getPoint(c, v);
                    if (c == 0) {
                        ring.moveTo((float) p.getX(), (float) p.getY());
                    } else {
                        ring.lineTo((float) p.getX(), (float) p.getY());
                    }
                }
                ring.closePath();
                g2d.draw(ring);
            }
        }
        for (int c = 0; c < n; c++) {
            Point2D end = getPoint(c, valueAxis.getMaxValue());
            g2d.draw(new Line2D.Double(center(), end));
            // Category names come from the first series. n > 0 means at least one series exists,
            // and a missing point gives an empty name.
            DataPoint dp = getSeries(0).getDataPoint(c);
            String name = dp == null ? "" : Utils.objectToString(dp.getCategoryName());
            Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(name, categoryTextAttr, 0);
            double dx = end.getX() - center().getX();
            double dy = end.getY() - center().getY();
            // At least 1, so a spoke of length 0 does not divide by zero.
            double len = Math.max(1, Math.sqrt(dx * dx + dy * dy));
            // The name is pushed outward along the spoke by half its size plus 4 pixels, so it
            // clears the spoke's end.
            double lx = end.getX() + dx / len * (d.getWidth() / 2 + 4);
            double ly = end.getY() + dy / len * (d.getHeight() / 2 + 4);
            GlyphUtils.drawStrings(g2d, name, categoryTextAttr, new Rectangle2D.Double(lx - d.getWidth() / 2, ly - d.getHeight() / 2, d.getWidth(), d.getHeight()));
        }
        // The grid colour is reset before the series draw themselves.
        g2d.setColor(old);
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).draw(g2d, num);
        }
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).drawLabel(g2d, num);
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    public String getPlotGlyphType() {
        return "RadarPlotGlyph";
    }
}
