/*
 * Paints a filled circle of radius size centred on (shapeX, shapeY) by passing a full 360-degree
 * arc to the marker's background, and reports its type as "RoundFilledMarker".
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

public class RoundFilledMarker extends Marker {
    private static final long serialVersionUID = 8139359253638190872L;

    /**
     * 返回标记类型
     * @return 返回标记类型
     */
    public String getMarkerType() {
        return "RoundFilledMarker";
    }

    /**
     * 绘制标记
     * @param g 图形对象
     * @param shapeX X坐标
     * @param shapeY Y坐标
     */
    protected void paintMarker(Graphics2D g, double shapeX, double shapeY) {
        background.paint(g, new Arc2D.Double(shapeX - size,
                shapeY - size,
                2 * size,
                2 * size,
                0,
                360,
                Arc2D.OPEN));
    }
}
