package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A minus marker: one horizontal stroke.
 */
public class MinusSignMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "MinusSignMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        // The stroke runs size on either side of (x, y), so it is 2 * size long.
        path.moveTo((float) (x - size), (float) y);
        path.lineTo((float) (x + size), (float) y);
        background.drawWithGradientLine(g2d, path);
    }
}
