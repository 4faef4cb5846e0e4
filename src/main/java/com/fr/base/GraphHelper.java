package com.fr.base;

import com.fr.stable.CoreGraphHelper;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers: line styles of borders and underlines, images laid out in a cell, font metrics
 * without a screen.
 */
public class GraphHelper {

    // line styles, numbered as Excel numbers its borders
    private static final int LINE_NONE = 0;
    private static final int LINE_THIN = 1;
    private static final int LINE_MEDIUM = 2;
    private static final int LINE_DASH = 3;
    private static final int LINE_DOT = 4;
    private static final int LINE_THICK = 5;
    private static final int LINE_DOUBLE = 6;
    private static final int LINE_HAIR = 7;
    private static final int LINE_MEDIUM_DASH = 8;
    private static final int LINE_DASH_DOT = 9;
    private static final int LINE_MEDIUM_DASH_DOT = 10;
    private static final int LINE_DASH_DOT_DOT = 11;
    private static final int LINE_MEDIUM_DASH_DOT_DOT = 12;
    private static final int LINE_SLANTED_DASH_DOT = 13;

    // image layouts, as Style.getImageLayout
    private static final int IMAGE_TILED = 0;
    private static final int IMAGE_CENTER = 1;
    private static final int IMAGE_EXTEND = 2;
    private static final int IMAGE_ADJUST = 3;

    // a 1x1 image whose graphics measures fonts, so no screen is needed (headless)
    private static final Graphics2D MEASURE = createMeasureGraphics();

    private GraphHelper() {
    }

    private static Graphics2D createMeasureGraphics() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // Fractional metrics keep measured text widths from being rounded to whole pixels per
        // character.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    /**
     * Thickness in pixels of a line style: 0 for none, 1 for thin lines (dashed, dotted ...),
     * 2 for medium ones, 3 for thick and double lines.
     */
    public static int getLineStyleSize(int lineStyle) {
        switch (lineStyle) {
            case LINE_NONE:
                return 0;
            case LINE_MEDIUM:
            case LINE_MEDIUM_DASH:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
            case LINE_SLANTED_DASH_DOT:
                return 2;
            case LINE_THICK:
            case LINE_DOUBLE:
                return 3;
            default:
                // Unknown non-negative styles count as thin, and negative ones as none.
                return lineStyle < 0 ? 0 : 1;
        }
    }

    /**
     * The stroke that draws a line style; a double line is drawn by draw as two thin strokes.
     */
    public static Stroke getStroke(int lineStyle) {
        // The width is at least 1, and the dash lengths scale with it. A medium dash, width 2,
        // turns {6, 2} into {12, 4}.
        float w = Math.max(1, getLineStyleSize(lineStyle));
        switch (lineStyle) {
            case LINE_DASH:
                return dashed(w, new float[]{3, 1});
            case LINE_MEDIUM_DASH:
                return dashed(w, new float[]{6, 2});
            case LINE_DOT:
                return dashed(w, new float[]{1, 1});
            case LINE_HAIR:
                return dashed(w, new float[]{1, 2});
            case LINE_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_SLANTED_DASH_DOT:
                return dashed(w, new float[]{6, 2, 2, 2});
            case LINE_DASH_DOT_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
                return dashed(w, new float[]{6, 2, 2, 2, 2, 2});
            case LINE_DOUBLE:
                // This single thin stroke only fits callers that stroke one line. draw builds the
                // two lines of a double line itself.
                return new BasicStroke(1);
            default:
                return new BasicStroke(w, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        }
    }

    private static Stroke dashed(float width, float[] dash) {
        float[] d = new float[dash.length];
        for (int i = 0; i < dash.length; i++) {
            d[i] = dash[i] * width;
        }
        // Butt caps keep dashes at their set length; square caps would lengthen each one. 10 is
        // BasicStroke's usual miter limit.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10F, d, 0F);
    }

    /**
     * Draws the outline of a shape in a line style; style 0 draws nothing.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        // Negative and none styles draw nothing, and so does a null shape.
        if (getLineStyleSize(lineStyle) == 0 || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        if (lineStyle == LINE_DOUBLE) {
            // the outline of a 2 px wide stroke is two thin lines 2 px apart
            g2d.setStroke(new BasicStroke(1));
            g2d.draw(new BasicStroke(2).createStrokedShape(shape));
        } else {
            g2d.setStroke(getStroke(lineStyle));
            g2d.draw(shape);
        }
        // The caller's stroke is restored, so later drawing is unaffected.
        g2d.setStroke(old);
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    /**
     * Metrics of a font measured off screen.
     */
    public static FontMetrics getFontMetrics(Font font) {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(font);
        }
    }

    /**
     * Draws an image into the area (0, 0, width, height) in a layout: 0 tiled, 1 centred,
     * 2 stretched to the area, 3 scaled to fit keeping its proportions.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout) {
        if (image == null) {
            return;
        }
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        // AWT reports -1 while an image's size is not known yet. Such images, and empty areas,
        // draw nothing.
        if (iw <= 0 || ih <= 0 || width <= 0 || height <= 0) {
            return;
        }
        switch (layout) {
            case IMAGE_TILED:
                Shape oldClip = g.getClip();
                // The clip stops the last row and column of tiles from spilling past the area. The
                // old clip is put back afterwards.
                g.clipRect(0, 0, width, height);
                for (int y = 0; y < height; y += ih) {
                    for (int x = 0; x < width; x += iw) {
                        g.drawImage(image, x, y, null);
                    }
                }
                g.setClip(oldClip);
                break;
            case IMAGE_EXTEND:
                g.drawImage(image, 0, 0, width, height, null);
                break;
            case IMAGE_ADJUST:
                // A 100x50 image in a 60x60 area gives scale min(0.6, 1.2) = 0.6, so it draws
                // 60x30 at (0, 15).
                double scale = Math.min((double) width / iw, (double) height / ih);
                int sw = (int) Math.round(iw * scale);
                int sh = (int) Math.round(ih * scale);
                g.drawImage(image, (width - sw) / 2, (height - sh) / 2, sw, sh, null);
                break;
            case IMAGE_CENTER:
            // Unknown layouts are centred.
            default:
                // An image larger than the area gets negative offsets and overhangs equally on
                // both sides, since nothing clips it here.
                g.drawImage(image, (width - iw) / 2, (height - ih) / 2, null);
        }
    }

    /**
     * A width x height picture of the image laid out as the style says, for exporters that need the
     * cell's own picture.
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        // A BufferedImage cannot be 0 pixels wide or high. For such sizes paintImageMoved draws
        // nothing, leaving a 1x1 transparent image.
        BufferedImage result = CoreGraphHelper.createBufferedImage(Math.max(1, width), Math.max(1, height),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // With no style the image is centred.
        paintImageMoved(g, width, height, image, style == null ? IMAGE_CENTER : style.getImageLayout());
        g.dispose();
        return result;
    }
}
