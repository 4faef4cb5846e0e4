/*
 * Paints a horizontal bar as a vertical gradient fill with a one-pixel outline and a lighter inner
 * edge along two sides. paintStyle stops at the first case that applies. Nothing is drawn without
 * a rectangle or colour; SWFGraphics2D output with avoidOriginDraw set gets a flat fill; a bar no
 * larger than MIN_WIDTH by MIN_HEIGHT goes to drawNormal; anything else gets the full shaded bar.
 * Colours come from the inherited BarStyle getters, and paint and stroke are restored afterwards.
 */
package com.fr.chart.chartglyph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 条形图形.
 */
public class BarHorizontal3DStyle extends BarStyle {

    /**
     * Chooses which two sides of the bar get the inner edge line.
     */
    private boolean axisReversed;

    /**
     * 构造函数.
     *
     * @param c               颜色
     * @param r               矩形
     * @param avoidOriginDraw 绕开原图的标记
     * @param axisReversed    是否坐标反转
     */
    public BarHorizontal3DStyle(Color c, Rectangle2D r, boolean avoidOriginDraw, boolean axisReversed) {
        super();
        this.color = c;
        this.rect = r;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    /**
     * 画条形
     *
     * @param g 画笔
     */
    public void paintStyle(Graphics g) {

        if ((rect == null) || (color == null)) {
            return;
        }

        // For SWF output with avoidOriginDraw set, only a flat colour fill is drawn; with it
        // unset, painting falls through to the checks below.
        if (g instanceof SWFGraphics2D) {
            SWFGraphics2D g2d = (SWFGraphics2D) g;
            Paint originPaint = g2d.getPaint();

            if (isAvoidOriginDraw()) {
                g2d.setPaint(color);
                g2d.fill(rect);
                g2d.setPaint(originPaint);
                return;
            }
        }

        // 宽度或高度小于某一值时，直接画出矩形
        if ((rect.getWidth() <= MIN_WIDTH) || (rect.getHeight() <= MIN_HEIGHT)) {
            // drawNormal fills only when avoidOriginDraw is set, so otherwise a bar this small is
            // left unpainted.
            drawNormal(((Graphics2D) g), rect, color);
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Paint originPaint = g2d.getPaint();
        Stroke originStroke = g2d.getStroke();
        // 画矩形条
        g2d.setPaint(new GradientPaint((float) rect.getX(), (float) rect.getY(), getShadeStartColor(), (float) rect.getX(), (float) (rect.getY() + rect.getHeight()), getShadeEndColor()));
        g2d.fill(rect);
        g2d.setPaint(getStrokeColor());
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.draw(rect);
        g2d.setPaint(getInnerStrokeColor());

        // 画内边
        GeneralPath innerShadow = new GeneralPath();
        // The inner edge sits 1 pixel inside the outline, and 2 above the bottom. It runs along
        // the left and top sides when reversed, and along the top and right sides otherwise.
        if (axisReversed) {
            innerShadow.moveTo((float) rect.getX() + 1.0f, (float) (rect.getY() + rect.getHeight()) - 2.0f);
            innerShadow.lineTo((float) rect.getX() + 1.0f, (float) rect.getY() + 1.0f);
            innerShadow.lineTo((float) (rect.getX() + rect.getWidth()) - 1.0f, (float) rect.getY() + 1.0f);
        } else {
            innerShadow.moveTo((float) rect.getX() + 1.0f, (float) rect.getY() + 1.0f);
            innerShadow.lineTo((float) (rect.getX() + rect.getWidth()) - 1.0f, (float) rect.getY() + 1.0f);
            innerShadow.lineTo((float) (rect.getX() + rect.getWidth()) - 1.0f, (float) (rect.getY() + rect.getHeight()) - 2.0f);
        }
        g2d.draw(innerShadow);
        g2d.setPaint(originPaint);
        g2d.setStroke(originStroke);
    }
}
