package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An alert line across the plot at a value of a value axis, with its text.
 */
public class ChartAlertValueGlyph extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private double alertValue;
    private String alertContent = "";
    private Color lineColor = Color.red;
    private int lineStyle = 1;
    private TextAttr textAttr = new TextAttr();
    private AxisGlyph axisGlyph;

    public ChartAlertValueGlyph() {
    }

    public ChartAlertValueGlyph(double alertValue, String alertContent, AxisGlyph axisGlyph) {
        this.alertValue = alertValue;
        this.alertContent = alertContent;
        this.axisGlyph = axisGlyph;
    }

    public void setAlertValue(double alertValue) {
        this.alertValue = alertValue;
    }

    public double getAlertValue() {
        return alertValue;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setAxisGlyph(AxisGlyph axisGlyph) {
        this.axisGlyph = axisGlyph;
    }

    /**
     * Null when there is no axis. A horizontal axis gives a vertical line at the value's x,
     * spanning the height of the axis bounds; any other axis gives a horizontal line at the
     * value's y, spanning their width.
     */
    public Shape getShape() {
        if (axisGlyph == null) {
            return null;
        }
        Point2D p = axisGlyph.getPointInBounds(alertValue);
        Rectangle2D b = axisGlyph.getBounds();
        if (axisGlyph.isHorizontalAxis()) {
            return new Line2D.Double(p.getX(), b.getY(), p.getX(), b.getMaxY());
        }
        return new Line2D.Double(b.getX(), p.getY(), b.getMaxX(), p.getY());
    }

    public void draw(Graphics g, int resolution) {
        Shape line = getShape();
        if (line == null) {
            return;
        }
        // Puts the caller's colour back after the line, so the glyphs drawn later do not take the
        // alert colour.
        Color old = g.getColor();
        g.setColor(lineColor);
        GraphHelper.draw(g, line, lineStyle);
        g.setColor(old);
        Rectangle2D lb = line.getBounds2D();
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(alertContent, textAttr, 0);
        // The text box ends at the line's right end and sits just above its top edge. For a line
        // ending at x 400, y 100, with text 60 by 12, the box is (340, 88, 60, 12).
        GlyphUtils.drawStrings(g, alertContent, textAttr,
                new Rectangle2D.Double(lb.getMaxX() - dim.getWidth(), lb.getY() - dim.getHeight(), dim.getWidth(), dim.getHeight()));
    }

    /**
     * Only the value, the text, the colour and the line style are written; textAttr and the axis
     * are not.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("alertValue", alertValue);
        jo.put("alertContent", alertContent);
        jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        jo.put("lineStyle", lineStyle);
        return jo;
    }
}
