package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A plus marker: a horizontal and a vertical stroke.
 */
public class PlusSignMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "PlusSignMarker";
    }

    /**
     * size is the half length of each stroke, measured from the centre.
     */
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - size), (float) y);
        path.lineTo((float) (x + size), (float) y);
        path.moveTo((float) x, (float) (y - size));
        path.lineTo((float) x, (float) (y + size));
        // Two open strokes in one path, drawn as lines, because a plus has no area to fill.
        background.drawWithGradientLine(g2d, path);
    }
}
