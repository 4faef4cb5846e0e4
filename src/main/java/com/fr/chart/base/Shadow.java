package com.fr.chart.base;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * A soft shadow drawn below and right of a shape.
 */
public class Shadow implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Color shadowColor = Color.gray;
    private int shadowSize = 4;
    private float shadowAlpha = 0.2f;

    public Shadow() {
    }

    public Shadow(Color shadowColor, int shadowSize, float shadowAlpha) {
        this.shadowColor = shadowColor;
        this.shadowSize = shadowSize;
        this.shadowAlpha = shadowAlpha;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    /**
     * Fills copies of the shape moved by 1..size pixels, each fainter than the last.
     */
    public void paint(Graphics g, Shape shape) {
        // Returns before the cast and before any Graphics state changes. The size check also keeps
        // the division on the alpha line from dividing by zero.
        if (shape == null || shadowColor == null || shadowSize <= 0) {
            return;
        }
        // Only a Graphics2D can be passed; any other Graphics throws ClassCastException here.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setPaint(shadowColor);
        // Draws the farthest copy first and the nearest copy last, so the stronger copies end up
        // on top.
        for (int i = shadowSize; i >= 1; i--) {
            // Alpha grows as the copy comes nearer. With size 4 and alpha 0.2: i=4 gives
            // 0.2*1/4/4=0.0125, and i=1 gives 0.2*4/16=0.05.
            float alpha = shadowAlpha * (shadowSize - i + 1) / shadowSize / shadowSize;
            // AlphaComposite.getInstance rejects alpha outside 0..1. The clamp covers negative or
            // oversized shadowAlpha.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, Math.max(0f, alpha))));
            g2d.fill(AffineTransform.getTranslateInstance(i, i).createTransformedShape(shape));
        }
        // Restores the caller's composite and paint, so drawing after the shadow is not faded or
        // tinted.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Shadow && ((Shadow) o).shadowSize == shadowSize && ((Shadow) o).shadowAlpha == shadowAlpha
                && com.fr.general.ComparatorUtils.equals(((Shadow) o).shadowColor, shadowColor);
    }
}
