package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * An equals marker: two horizontal strokes.
 */
public class AllEqualMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "AllEqualMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - size), (float) (y - size / 2));
        path.lineTo((float) (x + size), (float) (y - size / 2));
        // The second moveTo starts a separate stroke, so the two bars stay unjoined; they lie size
        // apart, centred on y.
        path.moveTo((float) (x - size), (float) (y + size / 2));
        path.lineTo((float) (x + size), (float) (y + size / 2));
        background.drawWithGradientLine(g2d, path);
    }
}
