package com.fr.base.background;

import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A background of one image laid out over the area (tiled, centred, stretched or fitted).
 */
public class ImageBackground extends Background {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized instance has a null image and paint draws nothing until a new
     * instance is made.
     */
    private transient Image image;
    // image layout, as Style.getImageLayout
    private int layout;

    public ImageBackground(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public Image getImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Clip and translation are both undone before returning, so the caller's graphics ends in the
     * state it was given.
     */
    public void paint(Graphics g, Shape shape) {
        if (image == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Shape oldClip = g2d.getClip();
        Rectangle r = shape.getBounds();
        g2d.clip(shape);
        // Moving the origin to the area's corner lets paintImageMoved lay the image out in the
        // area's own coordinates, from 0,0 to width,height.
        g2d.translate(r.x, r.y);
        GraphHelper.paintImageMoved(g2d, r.width, r.height, image, layout);
        g2d.translate(-r.x, -r.y);
        g2d.setClip(oldClip);
    }

    /**
     * Lines are black whatever the image holds.
     */
    protected Paint getLinePaint(Shape shape) {
        return Color.black;
    }

    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject().put("layout", layout);
    }
}
