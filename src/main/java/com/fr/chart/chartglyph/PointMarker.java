package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A small filled dot.
 */
public class PointMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "PointMarker";
    }

    /**
     * A fixed 3-pixel dot centred on (x, y); size is not used.
     */
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.append(new java.awt.geom.Ellipse2D.Double(x - 1.5, y - 1.5, 3, 3), false);
        background.paint(g2d, path);
    }
}
