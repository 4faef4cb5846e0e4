package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * An x marker: two short diagonal strokes (narrower than the cross).
 */
public class XMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "XMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        // Each arm reaches 0.7 times size from the centre: size 4 gives strokes spanning 5.6 in
        // each direction.
        double d = size * 0.7;
        path.moveTo((float) (x - d), (float) (y - d));
        path.lineTo((float) (x + d), (float) (y + d));
        // A second moveTo starts a separate stroke, so the two diagonals are not joined.
        path.moveTo((float) (x - d), (float) (y + d));
        path.lineTo((float) (x + d), (float) (y - d));
        background.drawWithGradientLine(g2d, path);
    }
}
