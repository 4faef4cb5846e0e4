package com.fr.chart.chartglyph;

import com.fr.chart.base.TextAttr;
import com.fr.chart.chartattr.Legend;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The legend: its items laid out in a column (left/right positions) or a row (top/bottom).
 */
public class LegendGlyph extends GeneralGlyph {
    private static final long serialVersionUID = 1L;

    public static final int GAP = 4;

    private LegendItem[] items = new LegendItem[0];
    private int position = Legend.RIGHT;
    private boolean visible = true;
    private TextAttr textAttr = new TextAttr();
    private Rectangle2D bounds = new Rectangle2D.Double();

    public LegendGlyph() {
    }

    public LegendGlyph(LegendItem[] items) {
        setItems(items);
    }

    public void setItems(LegendItem[] items) {
        // Null becomes an empty array, so the loops never meet a null array. New items do not take
        // the legend's text attribute.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        // A legend with no items is never visible, whatever the flag says.
        return visible && items.length > 0;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
        // Applies only to the current items; items set later keep their own text attribute.
        for (int i = 0; i < items.length; i++) {
            items[i].setTextAttr(textAttr);
        }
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

    private boolean isVertical() {
        return position == Legend.LEFT || position == Legend.RIGHT;
    }

    /**
     * The size the legend needs: items stacked (left/right) or in a row (top/bottom).
     */
    public Dimension2D preferredDimension() {
        // Items are stacked with 4-pixel gaps in a column or 12-pixel gaps in a row, with 4 pixels
        // of padding on every side. Example: three 50 x 10 items in a row need 182 x 18.
        double w = 0;
        double h = 0;
        for (int i = 0; i < items.length; i++) {
            Dimension2D d = items[i].preferredDimension();
            if (isVertical()) {
                w = Math.max(w, d.getWidth());
                h += d.getHeight() + (i > 0 ? GAP : 0);
            } else {
                w += d.getWidth() + (i > 0 ? GAP * 3 : 0);
                h = Math.max(h, d.getHeight());
            }
        }
        return new com.fr.base.DoubleDimension2D(w + GAP * 2, h + GAP * 2);
    }

    /**
     * Places the items inside the bounds, centred.
     */
    public void layoutItems() {
        Dimension2D pref = preferredDimension();
        // The block is centred when the bounds are larger. When they are smaller it starts at the
        // top-left plus padding and items overflow.
        double x = bounds.getX() + Math.max(0, (bounds.getWidth() - pref.getWidth()) / 2) + GAP;
        double y = bounds.getY() + Math.max(0, (bounds.getHeight() - pref.getHeight()) / 2) + GAP;
        for (int i = 0; i < items.length; i++) {
            Dimension2D d = items[i].preferredDimension();
            items[i].setBounds(new Rectangle2D.Double(x, y, d.getWidth(), d.getHeight()));
            // The spacing must match preferredDimension, or centring misses.
            if (isVertical()) {
                y += d.getHeight() + GAP;
            } else {
                x += d.getWidth() + GAP * 3;
            }
        }
    }

    public Shape getShape() {
        return bounds;
    }

    public Iterator selectableChildren() {
        return Arrays.asList(items).iterator();
    }

    public void draw(Graphics g, int resolution) {
        if (!isVisible()) {
            return;
        }
        // Background and border first, then the items over them.
        super.draw(g, resolution);
        for (int i = 0; i < items.length; i++) {
            items[i].draw(g, resolution);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("position", position);
        // The raw flag is sent, not isVisible, so an empty legend can still report true.
        jo.put("visible", visible);
        jo.put("bounds", GlyphJSON.rect(bounds));
        JSONArray ja = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            ja.put(items[i].toJSONObject());
        }
        jo.put("items", ja);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        LegendGlyph cloned = (LegendGlyph) super.clone();
        // Items and bounds are copied; the text attribute stays shared with the original.
        cloned.items = new LegendItem[items.length];
        for (int i = 0; i < items.length; i++) {
            cloned.items[i] = (LegendItem) items[i].clone();
        }
        cloned.bounds = (Rectangle2D) bounds.clone();
        return cloned;
    }
}
