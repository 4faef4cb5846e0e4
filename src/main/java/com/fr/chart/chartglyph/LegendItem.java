package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * One legend entry: the series' icon (colour, line, marker) and its label.
 */
public class LegendItem extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * The icon square and the gap after it, in pixels.
     */
    public static final int ICON_SIZE = 12;
    public static final int ICON_GAP = 4;

    private String label;
    private LineMarkerIcon lineMarkerIcon;
    private TextAttr textAttr = new TextAttr();
    private Rectangle2D bounds = new Rectangle2D.Double();

    public LegendItem() {
    }

    public LegendItem(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public LineMarkerIcon getLineMarkerIcon() {
        return lineMarkerIcon;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Icon, gap and label side by side.
     */
    public Dimension2D preferredDimension() {
        // A null label counts as empty. E.g. a label 50 wide and 14 high gives 12 + 4 + 50 = 66 by
        // 14; the height is never under the icon's 12.
        Dimension2D text = GlyphUtils.calculateTextDimensionWithNoRotation(label == null ? "" : label, textAttr, 0);
        return new com.fr.base.DoubleDimension2D(ICON_SIZE + ICON_GAP + text.getWidth(), Math.max(ICON_SIZE, text.getHeight()));
    }

    public Shape getShape() {
        return bounds;
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The icon is centred vertically in the item's bounds; e.g. a height of 20 puts it 4
        // pixels below the top.
        double iconY = bounds.getY() + (bounds.getHeight() - ICON_SIZE) / 2;
        if (lineMarkerIcon != null) {
            // The icon paints at the origin, so the origin is moved to the icon's corner and moved
            // back straight after, leaving the label and later glyphs unshifted.
            g2d.translate(bounds.getX(), iconY);
            lineMarkerIcon.paint(g2d, ICON_SIZE);
            g2d.translate(-bounds.getX(), -iconY);
        }
        // The label starts right of the icon and its gap, ICON_SIZE + ICON_GAP = 16 pixels from
        // the left edge.
        double textX = bounds.getX() + ICON_SIZE + ICON_GAP;
        // A null label is measured as an empty string, the same as in preferredDimension.
        Dimension2D text = GlyphUtils.calculateTextDimensionWithNoRotation(label == null ? "" : label, textAttr, 0);
        GlyphUtils.drawStrings(g, label, textAttr,
                new Rectangle2D.Double(textX, bounds.getY(), text.getWidth(), bounds.getHeight()));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("label", label);
        jo.put("bounds", GlyphJSON.rect(bounds));
        if (lineMarkerIcon != null) {
            jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        LegendItem cloned = (LegendItem) super.clone();
        if (lineMarkerIcon != null) {
            cloned.lineMarkerIcon = (LineMarkerIcon) lineMarkerIcon.clone();
        }
        // The bounds get their own copy, so moving the clone does not move this item.
        cloned.bounds = (Rectangle2D) bounds.clone();
        return cloned;
    }
}
