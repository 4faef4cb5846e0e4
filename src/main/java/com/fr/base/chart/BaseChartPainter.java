package com.fr.base.chart;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Paints calculated charts: in a report page, into an image for exports, or as JSON for the web client.
 */
public abstract class BaseChartPainter extends AbstractPainter {
    private static final long serialVersionUID = 1L;

    public abstract String getID();

    public abstract void setID(String id);

    public abstract int getGlyphCount();

    public abstract Glyph getGlyph(int index);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getSheetIndex();

    /**
     * The parameters the charts depend on, for the web client.
     */
    public abstract Object getWidgetDependenced();

    /**
     * Takes the glyphs of a newly calculated painter (relate/refresh of a chart kept in session).
     */
    public abstract void refreshWithNewPaint(BaseChartPainter newPainter);

    public abstract JSONObject createJSONConfig(Repository repo, int width, int height) throws JSONException;

    /**
     * Paints the chart on a transparent image of the given size.
     */
    public BufferedImage toFloatImage(int width, int height, int resolution) {
        // A BufferedImage needs a positive size, so zero or negative sizes give a 1x1 image. paint
        // still gets the original width and height.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // Antialiasing is set before painting, because exported images are not smoothed later.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The ARGB image starts fully transparent, so only what the chart paints shows over
        // whatever the image is placed on.
        paint(g2d, width, height, resolution, Style.DEFAULT_STYLE);
        g2d.dispose();
        return image;
    }
}
