package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * A drawing effect for a series shape (3D shading, highlight, transparency). When
 * avoidOriginDraw is set the shape is drawn by the style instead of its plain fill.
 */
public abstract class ChartStyle implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected boolean avoidOriginDraw = false;

    public void setAvoidOriginDraw(boolean avoidOriginDraw) {
        this.avoidOriginDraw = avoidOriginDraw;
    }

    public boolean isAvoidOriginDraw() {
        return avoidOriginDraw;
    }

    /**
     * Paints the effect.
     */
    public abstract void paintStyle(Graphics g);

    /**
     * A plain field-by-field copy; subclasses with mutable fields must copy those themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
