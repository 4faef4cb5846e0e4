package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * An anticlockwise slash marker: a stroke from bottom left to top right.
 */
public class AntiClockLineMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "AntiClockLineMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        // Screen y grows downward, so y + size is the bottom left end and y - size the top right
        // end.
        path.moveTo((float) (x - size), (float) (y + size));
        path.lineTo((float) (x + size), (float) (y - size));
        background.drawWithGradientLine(g2d, path);
    }
}
