package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of an image repeated like a texture from the top-left corner of the area.
 */
public class TextureBackground extends Background {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization the image is null and the area is filled plain white.
     */
    private transient Image image;

    public TextureBackground(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void paint(Graphics g, Shape shape) {
        // The area is filled with the same paint that getLinePaint gives for lines.
        Paint paint = getLinePaint(shape);
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    protected Paint getLinePaint(Shape shape) {
        // -1 stands for a missing image. AWT also answers -1 while the size is not yet known, and
        // both cases fall back to white.
        int w = image == null ? -1 : image.getWidth(null);
        int h = image == null ? -1 : image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return Color.white;
        }
        // TexturePaint takes only a BufferedImage, so the image is first drawn into one.
        BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        Rectangle r = shape.getBounds();
        // Anchored at the shape's top-left corner, so the texture starts at the area's corner
        // whatever its position.
        return new TexturePaint(tile, new Rectangle(r.x, r.y, w, h));
    }
}
