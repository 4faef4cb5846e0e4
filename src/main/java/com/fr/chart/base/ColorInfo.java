package com.fr.chart.base;

import com.fr.base.GraphHelper;
import com.fr.general.Background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

/**
 * How a filled series shape is drawn: colour (or background), opacity and border.
 */
public class ColorInfo implements StyleContactWithConditionCollection, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private AttrColor seriesAttrColor;
    private AttrBackground seriesAttrBackground;
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();
    private AttrBorder seriesAttrBorder;

    public void setSeriesAttrColor(AttrColor seriesAttrColor) {
        this.seriesAttrColor = seriesAttrColor;
    }

    public AttrColor getSeriesAttrColor() {
        return seriesAttrColor;
    }

    public AttrBackground getSeriesAttrBackground() {
        return seriesAttrBackground;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public AttrBorder getSeriesAttrBorder() {
        return seriesAttrBorder;
    }

    public Color getSeriesColor() {
        return seriesAttrColor == null ? null : seriesAttrColor.getSeriesColor();
    }

    public float getAlpha() {
        return seriesAttrAlpha == null ? 1f : seriesAttrAlpha.getAlpha();
    }

    /**
     * Fills the shape with the background (or the colour), then draws its border.
     */
    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        Composite oldComposite = g2d.getComposite();
        // Only alphas below 1 change the composite; the clamp at 0 keeps
        // AlphaComposite.getInstance from throwing on a negative value.
        if (getAlpha() < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, getAlpha())));
        }
        Background background = seriesAttrBackground == null ? null : seriesAttrBackground.getSeriesBackground();
        // A background takes precedence over the plain colour; with neither, the shape stays
        // unfilled but its border is still drawn.
        if (background != null) {
            background.paint(g2d, shape);
        } else if (getSeriesColor() != null) {
            g2d.setColor(getSeriesColor());
            g2d.fill(shape);
        }
        // The composite is restored before the border, so the border is drawn without the series
        // alpha.
        g2d.setComposite(oldComposite);
        paintBorder(g2d, shape);
        g2d.setColor(oldColor);
    }

    public void paintBorder(Graphics g, Shape shape) {
        // Style 0 or a null colour means no border.
        if (seriesAttrBorder != null && seriesAttrBorder.getBorderStyle() != 0 && seriesAttrBorder.getBorderColor() != null) {
            Color oldColor = g.getColor();
            g.setColor(seriesAttrBorder.getBorderColor());
            GraphHelper.draw(g, shape, seriesAttrBorder.getBorderStyle());
            g.setColor(oldColor);
        }
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
        this.seriesAttrBackground = attrBackground;
    }

    public void changeStyleAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        this.seriesAttrColor = attrColor;
    }

    /**
     * Contents and line style do not apply to a filled shape and are ignored.
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }

    /**
     * The clone shares the attribute objects with the original; the changeStyle methods replace
     * the references rather than editing the objects.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
