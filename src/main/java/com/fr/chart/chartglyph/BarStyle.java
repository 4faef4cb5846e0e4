/*
 * Base for bar painters: it holds the bar rectangle and size thresholds, and derives the stroke,
 * shade and inner-edge colours from the inherited colour for subclasses such as
 * BarHorizontal3DStyle.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 条形的样式.
 */
public abstract class BarStyle extends Plane3DChart {

    protected static final float STROKE_ALPHA = 0.33f;

    protected static final float PAINT_ALPHA = 0.35f;
    
    protected static final int STROKE_WIDTH = 1;
    
    protected static final double DET = 0.1;
    
    /**
     * Static and not final, so any change applies to every bar style; BarHorizontal3DStyle sends
     * bars at or under these sizes to drawNormal.
     */
    protected static double MIN_WIDTH = 4;
    
    protected static double MIN_HEIGHT = 4;
    
    // 绘制区域
    protected Rectangle2D rect;


    protected Color getStrokeColor() {
    	return ChartUtils.getColorFromBaseColor(color, 0, -DET, DET);
    }

    protected Color getShadeStartColor() {
    	return ChartUtils.getShadeStartColor(color, PAINT_ALPHA);
    }

    protected Color getShadeEndColor() {
    	return ChartUtils.getShadeEndColor(color, PAINT_ALPHA);
    }

    /**
     * White at STROKE_ALPHA, which is 33% opacity.
     */
    protected Color getInnerStrokeColor() {
        return  new Color(1.0f, 1.0f, 1.0f, STROKE_ALPHA);
    }

    /**
     * Fills the shape flat and restores the paint only when avoidOriginDraw is set; otherwise it
     * draws nothing.
     */
    protected void drawNormal(Graphics2D g2d, Shape r, Color color) {
        if (isAvoidOriginDraw()) {
            Paint originPaint = g2d.getPaint();
            g2d.setPaint(color);
            g2d.fill(r);
            g2d.setPaint(originPaint);
        }
    }

}
