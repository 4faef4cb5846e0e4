package com.fr.chart.chartglyph;

import java.awt.Color;

/**
 * A style that shades a flat shape in its colour so it looks lit from above.
 */
public abstract class Plane3DChart extends ChartStyle {
    private static final long serialVersionUID = 1L;

    /**
     * The colour the shape is shaded in; it stays null until set.
     */
    protected Color color;

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
