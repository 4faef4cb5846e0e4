package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;

/**
 * A drawable part of a chart: it paints itself, has an outline and a JSON form for the web client.
 */
public interface Glyph extends Serializable, Cloneable {

    /**
     * Paints the glyph.
     *
     * @param g          graphics
     * @param resolution the resolution (or the block index for web drawing)
     */
    void draw(Graphics g, int resolution);

    /**
     * The outline of the glyph, may be null.
     */
    Shape getShape();

    /**
     * The children that can be selected.
     */
    Iterator selectableChildren();

    JSONObject toJSONObject() throws JSONException;

    /**
     * Redeclared so that callers holding only a Glyph can clone it, which forces implementers to
     * make clone public.
     */
    Object clone() throws CloneNotSupportedException;
}
