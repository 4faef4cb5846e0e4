package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Triangle Scatter Marker. This is an isosceles triangle filled with the background.
 */
public class TriangleFilledMarker extends Marker {

    private static final long serialVersionUID = -4905502865369851962L;

    /**
     * Paint the marker at the x and y coordinate.
     *
     * @param g2d 画布
     * @param x   横坐标
     * @param y   纵坐标
     */
    public void paintMarker(Graphics2D g2d, double x, double y) {

        // The base corners sit at y + size and the apex at y - size. With screen y growing
        // downward, the triangle points up and spans 2*size each way.
        double[] ps = new double[]{
                x - size, x + size, x
        };
        double[] ds = new double[]{
                y + size, y + size, y - size
        };

        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, ps.length);
        // The path starts at the apex (the last vertex) and lines through all three vertices back
        // to it. This closes the outline without closePath.
        path.moveTo((float) ps[ps.length - 1], (float) ds[ps.length - 1]);
        for (int i = 0; i < ps.length; i++) {
            path.lineTo((float) ps[i], (float) ds[i]);
        }
        background.paint(g2d, path);
    }

    /**
     * Return the corresponding marker
     *
     * @return 标记
     */
    public String getMarkerType() {
        return "TriangleFilledMarker";
    }
}
