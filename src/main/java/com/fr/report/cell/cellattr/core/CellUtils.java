package com.fr.report.cell.cellattr.core;

import com.fr.base.Painter;
import com.fr.base.Style;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Cell values drawn as images (for prints and exports that can't show the value itself).
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * The value painted as the cell shows it (text by the style, a painter by itself) into a
     * transparent image of width x height pixels.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, false);
    }

    /**
     * As value2Image, on the cell's background.
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, true);
    }

    private static Image paint(Object value, int resolution, Style style, int width, int height, boolean background) {
        // An image value is returned as it is, ignoring size, style and background.
        if (value instanceof Image) {
            return (Image) value;
        }
        // A null style falls back to Style.DEFAULT_STYLE.
        Style s = style == null ? Style.DEFAULT_STYLE : style;
        // BufferedImage rejects a size of zero or less, so each side is at least 1 pixel. ARGB
        // leaves unpainted pixels transparent.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Rectangle bounds = new Rectangle(0, 0, Math.max(width, 1), Math.max(height, 1));
            if (background) {
                // The background goes first so the content is drawn on top of it.
                Style.paintBackground(g, s, bounds, new Rectangle(bounds));
            }
            if (value instanceof Painter) {
                ((Painter) value).paint(g, bounds.width, bounds.height, resolution, s);
            } else if (value != null) {
                // A null value paints nothing: the image is transparent, or only the background.
                Style.paintContent(g, value, resolution, s, bounds, new Rectangle(bounds));
            }
        } finally {
            // Frees the graphics even when painting throws.
            g.dispose();
        }
        return image;
    }
}
