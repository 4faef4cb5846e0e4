package com.fr.chart.chartglyph;

import java.awt.Color;

/**
 * A style with a glossy highlight over the base colour.
 */
public abstract class HighLightChart extends ChartStyle {
    private static final long serialVersionUID = 1L;

    private static final float HIGHLIGHT_ALPHA = 0.6f;

    protected Color baseColor;

    /**
     * baseColor must be set before these are called; a null one throws. The fill runs from a
     * brighter tint to the base colour.
     */
    protected Color getPaintStartColor() {
        return baseColor.brighter();
    }

    protected Color getPaintEndColor() {
        return baseColor;
    }

    /**
     * The highlight fades from 60% opaque white to fully transparent.
     */
    protected Color getHighLightStartColor() {
        return new Color(1f, 1f, 1f, HIGHLIGHT_ALPHA);
    }

    protected Color getHighLightEndColor() {
        return new Color(1f, 1f, 1f, 0f);
    }
}
