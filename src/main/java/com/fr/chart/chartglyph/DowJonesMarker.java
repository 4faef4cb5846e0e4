package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A stock tick marker: a vertical stroke with a short tick to the right.
 */
public class DowJonesMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "DowJonesMarker";
    }

    /**
     * The stroke spans size above and below the point. moveTo starts the tick as its own subpath,
     * so it is not joined to the stroke's lower end.
     */
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) x, (float) (y - size));
        path.lineTo((float) x, (float) (y + size));
        path.moveTo((float) x, (float) y);
        path.lineTo((float) (x + size), (float) y);
        background.drawWithGradientLine(g2d, path);
    }
}
