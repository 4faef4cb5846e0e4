/*
 * Paints a highlighted vertical bar in four layers: a shadow, a gradient body inset by
 * SHADOW_WIDTH, a translucent white triangle over part of the body, and a one-pixel white outline.
 * The constructor fixes the colour, the rectangle and the axis direction. paintStyle then reads
 * them and calls getHighLightShape and the four colour getters, which subclasses may override, as
 * BarHorizontalHighLightStyle does for horizontal bars. axisReversed flips where the shadow
 * extends, which way both gradients run and which corner the triangle sits in.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.Shadow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class BarHighLightStyle extends HighLightChart {

    //外矩形
    protected Rectangle2D rect;
    /**
     * Built in the constructor from a brighter tone of the base colour; paintStyle hands it the
     * area to shade.
     */
    protected Shadow shadow;
    protected static final int SHADOW_WIDTH = 6;
    /**
     * When true, the shadow grows upward, the body keeps the rectangle's top edge, and the
     * gradients and triangle are flipped vertically.
     */
    protected boolean axisReversed;

    public BarHighLightStyle(Color color, Rectangle2D r, boolean avoidOriginDraw, boolean axisReversed) {
        this.baseColor = color;
        this.rect = r;
        this.avoidOriginDraw = avoidOriginDraw;
        shadow = new Shadow(baseColor.brighter(), 12, 0.75f);
        this.axisReversed = axisReversed;
    }

    /**
     * 画橱窗
     *
     * @param g 画笔
     */
    public void paintStyle(Graphics g) {
        // g must be a Graphics2D, since it is cast without a check.
        Graphics2D g2d = (Graphics2D) g;
        Paint originPaint = g2d.getPaint();
        Stroke originStroke = g2d.getStroke();

        double x = rect.getX();
        double y = rect.getY();
        double w = rect.getWidth();
        double h = rect.getHeight();

        // Too small for the 6-pixel inset, so the rectangle is filled flat with the base colour
        // and only the paint needs restoring.
        if (w <= SHADOW_WIDTH || h <= SHADOW_WIDTH) {
            ((Graphics2D) g).setPaint(baseColor);
            ((Graphics2D) g).fill(rect);
            ((Graphics2D) g).setPaint(originPaint);
            return;
        }

        // 由左边框和整个矩形围成的区域，用于填充阴影
        Rectangle2D shadowRect = rect;
        if (axisReversed) {
            // The shadow uses a copy of the rectangle, stretched 6 upward. The body below
            // uses x, y, w and h, which were read before this change.
            shadowRect = new Rectangle2D.Double(x, y - SHADOW_WIDTH, w, h + SHADOW_WIDTH);
        }
        shadow.paint(g, shadowRect);
        // The body is inset 6 from the left, and also from the top unless reversed. Example: rect
        // (10, 20, 50, 100) gives (16, 26, 44, 94) normally and (16, 20, 44, 100) when reversed.
        Rectangle2D rectMainArea = axisReversed ? new Rectangle2D.Double(x + SHADOW_WIDTH, y, w - SHADOW_WIDTH, h) :
                new Rectangle2D.Double(x + SHADOW_WIDTH, y + SHADOW_WIDTH, w - SHADOW_WIDTH, h - SHADOW_WIDTH);

        // 绘制矩形
        double rX = rectMainArea.getX();
        double rY = rectMainArea.getY();
        double rH = rectMainArea.getHeight();

        GradientPaint gp;
        // The brighter start colour sits at the body's bottom edge when reversed and at its top
        // otherwise, with baseColor at the opposite edge.
        if (axisReversed) {
            gp = new GradientPaint((float) rX, (float) (rY + rH), getPaintStartColor(), (float) rX, (float) rY, getPaintEndColor());
        } else {
            gp = new GradientPaint((float) rX, (float) rY, getPaintStartColor(), (float) rX, (float) (rY + rH), getPaintEndColor());
        }
        g2d.setPaint(gp);
        g2d.fill(rectMainArea);

        // 绘制题头
        if (axisReversed) {
            gp = new GradientPaint((float) rX, (float) (rY + rH),
                    getHighLightStartColor(), (float) rX, (float) rY, getHighLightEndColor());
        } else {
            gp = new GradientPaint((float) rX, (float) rY,
                    getHighLightStartColor(), (float) rX, (float) (rY + rH), getHighLightEndColor());
        }
        g2d.setPaint(gp);
        // The triangle fades from 60% opaque to fully transparent white, in the same vertical
        // direction as the body gradient.
        g2d.fill(getHighLightShape(rectMainArea));

        // 绘制框线
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.setPaint(Color.WHITE);
        g2d.draw(rectMainArea);

        // Restoring paint and stroke keeps later drawing on the same Graphics unaffected by this
        // bar.
        g2d.setPaint(originPaint);
        g2d.setStroke(originStroke);
    }

    protected Shape getHighLightShape(Rectangle2D rectMainArea) {
        // 绘制题头
        GeneralPath qt = new GeneralPath();
        float rX = (float) rectMainArea.getX();
        float rY = (float) rectMainArea.getY();
        // 用于计算绘直角三角形的平均三等分点
        float rW = (float) rectMainArea.getWidth();
        float rH = (float) rectMainArea.getHeight();

        // Right triangle with its right angle at the body's top-left corner, or bottom-left when
        // reversed, spanning the full height and two thirds of the width; a body 44 wide gives a
        // leg of about 29.3.
        if (axisReversed) {
            qt.moveTo(rX, rY);
            qt.lineTo(rX, rY + rH);
            qt.lineTo(rX + rW * 2 / 3, rY + rH);
        } else {
            qt.moveTo(rX, rY + rH);
            qt.lineTo(rX, rY);
            qt.lineTo(rX + rW * 2 / 3, rY);
        }

        qt.closePath();
        return qt;
    }

    /**
     * The body gradient runs from a brighter tone of baseColor to baseColor itself.
     */
    public Color getPaintStartColor() {
        return baseColor.brighter();
    }

    public Color getPaintEndColor() {
        return baseColor;
    }

    public Color getHighLightStartColor() {
        return new Color(1.0f, 1.0f, 1.0f, 0.6f);
    }

    public Color getHighLightEndColor() {
        return new Color(1.0f, 1.0f, 1.0f, 0.0f);
    }
}
