package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * This class represents a "outline only diamond"-shaped marker.
 */
public class DiamondMarker extends Marker {
    private static final long serialVersionUID = 8177739107741710586L;

    /**
     * Paint marker.
     *
     * @param g          画笔
     * @param centerX    位置
     * @param centerY    位置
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
        // Only the outline is drawn; DiamondFilledMarker fills the same path instead.
        background.drawWithGradientLine(g, generalPath);

    }

    /**
     * 返回标记点类型
     * @return 标记点类型
     */
    public String getMarkerType() {
        return "DiamondMarker";

    }

}
