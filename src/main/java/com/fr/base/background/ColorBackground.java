package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A background of one solid colour; a null colour paints nothing.
 */
public class ColorBackground extends Background {

    private static final long serialVersionUID = 1L;

    private Color color;

    private ColorBackground(Color color) {
        this.color = color;
    }

    public static ColorBackground getInstance(Color color) {
        // A new instance on each call, so compare backgrounds with equals, not ==.
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        // The Graphics must be a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        // The old paint is put back so later drawing on the same Graphics is not in this colour.
        g2d.setPaint(old);
    }

    protected Paint getLinePaint(Shape shape) {
        // Lines of a background with no colour are drawn black.
        return color == null ? Color.black : color;
    }

    /**
     * Adds the colour as "#rrggbb" and its alpha (0-255).
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // A null colour adds neither key.
        if (color != null) {
            jo.put("color", toHex(color));
            jo.put("alpha", color.getAlpha());
        }
        return jo;
    }

    static String toHex(Color c) {
        // The mask drops the alpha so six hex digits remain, zero-padded: Color(0, 0, 255) gives
        // "#0000ff".
        return "#" + String.format("%06x", c.getRGB() & 0xFFFFFF);
    }

    public boolean equals(Object o) {
        return o instanceof ColorBackground && ComparatorUtils.equals(color, ((ColorBackground) o).color);
    }

    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }

    public String toString() {
        return "ColorBackground[" + color + "]";
    }
}
