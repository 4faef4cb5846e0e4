package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A circle outline (a finer ring than RoundMarker, drawn at the exact centre).
 */
public class CircleMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "CircleMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.append(new java.awt.geom.Ellipse2D.Double(x - size, y - size, 2 * size, 2 * size), false);
        // Only the outline is stroked, not filled. The box is the same as for the filled circle:
        // radius size.
        background.drawWithGradientLine(g2d, path);
    }
}
