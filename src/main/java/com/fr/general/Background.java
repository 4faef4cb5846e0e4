package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.Serializable;

/**
 * What fills an area (a cell, a chart, a marker): a colour, a pattern, an image ...
 */
public abstract class Background implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Fills the shape.
     */
    public abstract void paint(Graphics g, Shape shape);

    /**
     * Draws the outline of the shape (a line, an arc) with this background's paint.
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        // The Graphics must be a Graphics2D; any other kind throws ClassCastException.
        Graphics2D g2d = (Graphics2D) g;
        // The old paint is put back, so the caller's Graphics keeps its state.
        Paint old = g2d.getPaint();
        g2d.setPaint(getLinePaint(shape));
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    /**
     * The paint used for lines; subclasses that have a single colour give it.
     */
    protected abstract Paint getLinePaint(Shape shape);

    /**
     * The background for the browser: at least its type.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The type is the simple class name, so renaming a subclass changes the JSON the browser
        // gets.
        jo.put("type", getClass().getSimpleName());
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
