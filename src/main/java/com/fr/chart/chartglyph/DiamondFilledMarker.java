package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * This class represents a "filled diamond"-shaped marker.
 */
public class DiamondFilledMarker extends Marker {
    private static final long serialVersionUID = 7279284137400248019L;

    /**
     * Paint marker.
     *
     * @param g        graph
     * @param centerX       x position
     * @param centerY       y position
     */
    public void paintMarker(Graphics2D g, double centerX, double centerY) {
        // The vertices are left, top, right and bottom, each size away from the centre.
        double[] px = new double[]{centerX - this.size, centerX, centerX + this.size, centerX};
        double[] py = new double[]{centerY, centerY - this.size, centerY, centerY + this.size};

        GeneralPath generalPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, px.length);
        // Starting at the last vertex and then visiting all four closes the diamond without
        // closePath.
        generalPath.moveTo((float) px[px.length - 1], (float) py[px.length - 1]);
        for (int i = 0; i < px.length; i++) {
            generalPath.lineTo((float) px[i], (float) py[i]);
        }

        // The path is filled through the background; DiamondMarker outlines the same path instead.
        background.paint(g, generalPath);

    }


    /**
     * 返回标记点类型
     * @return 标记点类型
     */
    public String getMarkerType() {
        return "DiamondFilledMarker";

    }

}
