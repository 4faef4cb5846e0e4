/*
 * Horizontal version of BarHighLightStyle: it keeps the parent's fields, shadow and colour
 * getters, but lays out the inset, the gradients and the highlight triangle along the x axis.
 * paintStyle draws the shadow first, then the gradient body, then the triangle from its own
 * getHighLightShape, then a white outline, and finally restores paint and stroke. axisReversed
 * decides whether the body gives up its left or its right 6 pixels and which end the gradients
 * start from.
 */
package com.fr.chart.chartglyph;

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

public class BarHorizontalHighLightStyle extends BarHighLightStyle {

    public BarHorizontalHighLightStyle(Color color, Rectangle2D r, boolean avoidOriginDraw, boolean axisReversed) {
        super(color, r, avoidOriginDraw, axisReversed);
    }

    public void paintStyle(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint originPaint = g2d.getPaint();
        Stroke originStroke = g2d.getStroke();

        double x = rect.getX();
        double y = rect.getY();
        double w = rect.getWidth();
        double h = rect.getHeight();

        // Same fallback as the parent: a rectangle no larger than SHADOW_WIDTH in either direction
        // is filled flat with the base colour.
        if (w <= SHADOW_WIDTH || h <= SHADOW_WIDTH) {
            g2d.setPaint(baseColor);
            g2d.fill(rect);
            g2d.setPaint(originPaint);
            return;
        }

        // 由左边框和整个矩形围成的区域，用于填充阴影
        Rectangle2D shadowRect = rect;
        if (!axisReversed) {
            // The shadow uses a copy of the rectangle, moved 6 to the left; the bar's own
            // rectangle is left as it is.
            shadowRect = new Rectangle2D.Double(x - SHADOW_WIDTH, y, w, h);
        }
        shadow.paint(g, shadowRect);
        // The body always loses 6 pixels from the top, plus 6 from the left when reversed or from
        // the right otherwise. Example: rect (0, 0, 100, 30) gives (0, 6, 94, 24), or (6, 6, 94,
        // 24) when reversed.
        Rectangle2D rectMainArea = axisReversed ? new Rectangle2D.Double(x + SHADOW_WIDTH, y + SHADOW_WIDTH, w - SHADOW_WIDTH, h - SHADOW_WIDTH) :
                new Rectangle2D.Double(x, y + SHADOW_WIDTH, w - SHADOW_WIDTH, h - SHADOW_WIDTH);

        // 绘制矩形
        double rX = rectMainArea.getX();
        double rY = rectMainArea.getY();
        double rW = rectMainArea.getWidth();

        // Both gradients run horizontally: the brighter start colour is at the body's left edge
        // when reversed and at its right edge otherwise.
        GradientPaint gp;
        if (axisReversed) {
            gp = new GradientPaint((float) rX, (float) rY, getPaintStartColor(), (float) (rX + rW), (float) rY, getPaintEndColor());
        } else {
            gp = new GradientPaint((float) (rX + rW), (float) rY, getPaintStartColor(), (float) rX, (float) rY, getPaintEndColor());
        }
        g2d.setPaint(gp);
        g2d.fill(rectMainArea);

        // 绘制题头
        if (axisReversed) {
            gp = new GradientPaint((float) rX, (float) rY,
                    getHighLightStartColor(), (float) (rX + rW), (float) rY, getHighLightEndColor());
        } else {
            gp = new GradientPaint((float) (rX + rW), (float) rY,
                    getHighLightStartColor(), (float) rX, (float) rY, getHighLightEndColor());
        }
        g2d.setPaint(gp);
        // The highlight fades along the same horizontal direction as the body gradient.
        g2d.fill(getHighLightShape(rectMainArea));

        // 绘制框线
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.setPaint(Color.WHITE);
        g2d.draw(rectMainArea);

        g2d.setPaint(originPaint);
        g2d.setStroke(originStroke);
    }


    protected Shape getHighLightShape(Rectangle2D rectMainArea) {
        // 绘制题头
        GeneralPath qt = new GeneralPath();
        float rX = (float) rectMainArea.getX();
        float rY = (float) rectMainArea.getY();
        float rW = (float) rectMainArea.getWidth();
        // 用于计算绘直角三角形的平均三等分点
        float rH = (float) rectMainArea.getHeight();

        // Right triangle along the whole top edge that drops two thirds of the height on one side,
        // at the left when reversed and at the right otherwise. With body (0, 6, 94, 24), the
        // normal case ends at (94, 22).
        if (axisReversed) {
            qt.moveTo(rX, rY + rH * 2 / 3);
            qt.lineTo(rX, rY);
            qt.lineTo(rX + rW, rY);
        } else {
            qt.moveTo(rX, rY);
            qt.lineTo(rX + rW, rY);
            qt.lineTo(rX + rW, rY + rH * 2 / 3);
        }

        qt.closePath();
        return qt;
    }


}
