package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

public class RoundMarker extends Marker {
    private static final long serialVersionUID = 8866789048909746798L;

    /**
     * 返回标记类型
     *
     * @return 返回标记类型
     */
    public String getMarkerType() {
        return "RoundMarker";
    }

    /**
     * 绘制标记
     *
     * @param g 图形对象
     * @param shapeX X坐标
     * @param shapeY Y坐标
     */
    protected void paintMarker(Graphics2D g, double shapeX, double shapeY) {
        // Coordinates are truncated to int, so the circle outline falls on whole pixels and can
        // sit up to one unit off the exact centre.
        background.drawWithGradientLine(g, new Arc2D.Double((int) (shapeX - size),
                (int) (shapeY - size), (int) (2 * size), (int) (2 * size), 0, 360, Arc2D.OPEN));
    }

}
