package com.fr.chart.base;

import com.fr.base.GraphHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

/**
 * How a series line is drawn: colour, line style, opacity, glow and shadow.
 */
public class LineStyleInfo implements StyleContactWithConditionCollection, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * By default a line is black with style 1.
     */
    private AttrColor attrLineColor = new AttrColor(Color.black);
    private AttrLineStyle attrLineStyle = new AttrLineStyle(1);
    private AttrAlpha attrAlpha = new AttrAlpha();
    private OuterLight outerLight;
    private Shadow shadow;

    public void setAttrLineColor(AttrColor attrLineColor) {
        this.attrLineColor = attrLineColor;
    }

    public AttrColor getAttrLineColor() {
        return attrLineColor;
    }

    public void setAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }

    public AttrLineStyle getAttrLineStyle() {
        return attrLineStyle;
    }

    public void setAttrAlpha(AttrAlpha attrAlpha) {
        this.attrAlpha = attrAlpha;
    }

    public AttrAlpha getAttrAlpha() {
        return attrAlpha;
    }

    public void setOuterLight(OuterLight outerLight) {
        this.outerLight = outerLight;
    }

    public OuterLight getOuterLight() {
        return outerLight;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public Color getSeriesColor() {
        return attrLineColor == null ? null : attrLineColor.getSeriesColor();
    }

    public int getLineStyle() {
        // Without a line style attribute the style counts as 0, so paint draws nothing.
        return attrLineStyle == null ? 0 : attrLineStyle.getLineStyle();
    }

    /**
     * Strokes the shape with the line's colour and style; a line style 0 or no colour draws nothing.
     */
    public void paint(Graphics g, Shape shape) {
        // This early return also skips the shadow and the glow.
        if (shape == null || getSeriesColor() == null || getLineStyle() == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Shadow and glow go first so the line is stroked on top of them, and before the line's
        // alpha is applied.
        if (shadow != null) {
            shadow.paint(g2d, shape);
        }
        if (outerLight != null) {
            outerLight.paint(g2d, shape);
        }
        Color oldColor = g2d.getColor();
        Composite oldComposite = g2d.getComposite();
        // The alpha covers the line stroke only; composite and colour are reset before returning.
        if (attrAlpha != null && attrAlpha.getAlpha() < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, attrAlpha.getAlpha()));
        }
        g2d.setColor(getSeriesColor());
        GraphHelper.draw(g2d, shape, getLineStyle());
        g2d.setComposite(oldComposite);
        g2d.setColor(oldColor);
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.attrAlpha = attrAlpha;
    }

    /**
     * Background, border and contents do not apply to a line and are ignored.
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        this.attrLineColor = attrColor;
    }

    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        // Each part is cloned, so changing the clone's colour, style, alpha, glow or shadow
        // objects leaves the original's untouched.
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        if (attrLineColor != null) {
            cloned.attrLineColor = (AttrColor) attrLineColor.clone();
        }
        if (attrLineStyle != null) {
            cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
        }
        if (attrAlpha != null) {
            cloned.attrAlpha = (AttrAlpha) attrAlpha.clone();
        }
        if (outerLight != null) {
            cloned.outerLight = (OuterLight) outerLight.clone();
        }
        if (shadow != null) {
            cloned.shadow = (Shadow) shadow.clone();
        }
        return cloned;
    }
}
