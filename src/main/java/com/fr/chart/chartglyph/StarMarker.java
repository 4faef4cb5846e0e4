package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A filled five-pointed star.
 */
public class StarMarker extends Marker {
    private static final long serialVersionUID = 1L;

    public String getMarkerType() {
        return "StarMarker";
    }

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        GeneralPath path = new GeneralPath();
        // Ten vertices, 36 degrees apart, starting straight up. Even ones lie on the outer radius
        // size, odd ones at 0.45 of it.
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? size : size * 0.45;
            double a = -Math.PI / 2 + i * Math.PI / 5;
            float px = (float) (x + r * Math.cos(a));
            float py = (float) (y + r * Math.sin(a));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.closePath();
        background.paint(g2d, path);
    }
}
