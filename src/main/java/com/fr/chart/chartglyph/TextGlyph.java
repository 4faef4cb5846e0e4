package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A text (title, data label, legend text) drawn centred in its bounds.
 */
public class TextGlyph extends GeneralGlyph {
    private static final long serialVersionUID = 1L;

    private String text;
    private TextAttr textAttr = new TextAttr();
    private Rectangle2D bounds = new Rectangle2D.Double();

    public TextGlyph() {
    }

    public TextGlyph(String text) {
        this.text = text;
    }

    public TextGlyph(String text, TextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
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
     * The size the text needs with its rotation.
     */
    public Dimension2D preferredDimension() {
        // The size comes from the text and its TextAttr; the bounds do not enter into it, so
        // callers size the glyph with this before they call setBounds.
        return GlyphUtils.calculateTextDimension(text, textAttr);
    }

    public Shape getShape() {
        return bounds;
    }

    public void draw(Graphics g, int resolution) {
        // The base glyph paints first, so the text is drawn on top of whatever it paints.
        super.draw(g, resolution);
        GlyphUtils.drawStrings(g, text, textAttr, bounds);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("text", text);
        // textAttr and bounds can be set to null through their setters; their keys are then left
        // out rather than written as null.
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        if (bounds != null) {
            jo.put("bounds", GlyphJSON.rect(bounds));
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references; TextAttr and bounds are copied here so that
        // changing the clone's style or position does not move this glyph.
        TextGlyph cloned = (TextGlyph) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof TextGlyph && super.equals(o) && ComparatorUtils.equals(((TextGlyph) o).text, text)
                && ComparatorUtils.equals(((TextGlyph) o).textAttr, textAttr)
                && ComparatorUtils.equals(((TextGlyph) o).bounds, bounds);
    }
}
