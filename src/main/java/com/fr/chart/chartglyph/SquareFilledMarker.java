package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class SquareFilledMarker extends Marker {
    private static final long serialVersionUID = -1895809052881779349L;

    /**
     * 绘制标志
     *
     * @param g  图形对象
     * @param shapeX X坐标
     * @param shapeY Y坐标
     */
    public void paintMarker(Graphics2D g, double shapeX, double shapeY) {
        // The square side is 1.5*size, centred on the point; for size 4 this gives a 6 by 6
        // square.
        background.paint(g, new Rectangle2D.Double(shapeX - 0.75 * size,
                shapeY - 0.75 * size,
                1.5 * size,
                1.5 * size));
    }

    /**
     * 返回标志类型
     *
     * @return 标志类型
     */
    public String getMarkerType() {
        return "SquareFilledMarker";
    }

}
