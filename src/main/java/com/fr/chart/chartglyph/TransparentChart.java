/*
 * Derives fill and outline colours from baseColor by keeping its RGB components and replacing its
 * alpha with 0.33 for fills or 0.7 for strokes, and supplies a 2-pixel stroke.
 */
package com.fr.chart.chartglyph;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * 半透明
 */
public abstract class TransparentChart extends ChartStyle{
	protected static final float ALPHA = 0.33F;
	protected static final float LINE_ALPHA = 0.7F;
	protected static final float LINE_WIDTH = 2F;
	
    protected BasicStroke getBasicStroke() {
        return new BasicStroke(LINE_WIDTH);
    }

    /**
	 * 填充颜色为半透明
	 */
	protected Color getPaintColor(){
		// baseColor must be assigned before either colour getter runs; only its RGB channels are
		// read, so any alpha it carries is discarded.
		float[] comp = baseColor.getRGBColorComponents(new float[3]);
		return new Color(comp[0], comp[1], comp[2], ALPHA);
	}
	
	/**
	 * 画笔颜色为半透明
	 */
	protected Color getStrokeColor(){
		float[] comp = baseColor.getRGBColorComponents(new float[3]);
		return new Color(comp[0], comp[1], comp[2], LINE_ALPHA);
	}
	
	protected Color baseColor;
}
