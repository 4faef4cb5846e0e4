package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class SquareMarker extends Marker {
    private static final long serialVersionUID = -6304299012901718784L;

    /**
     * 绘制标志
     *
     * @param g  图形对象
     * @param shapeX X坐标
     * @param shapeY Y坐标
     */
    public void paintMarker(Graphics2D g, double shapeX, double shapeY) {
        // This is the same 1.5*size square as the filled marker, but drawn as a gradient outline
        // instead of a fill.
        background.drawWithGradientLine(g, new Rectangle2D.Double(shapeX - 0.75 * size,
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
        return "SquareMarker";
    }

}
