package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.MeterCustomStyle;
import com.fr.chart.chartglyph.MeterStyle;

/**
 * A meter with the custom dial look (own colours for border, needle and ticks).
 */
public class MeterCustomPlot extends MeterPlot {
    private static final long serialVersionUID = 1L;

    public MeterCustomPlot() {
        super(new MeterCustomStyle());
    }

    /**
     * Used when a style is read from XML, so a reloaded custom meter keeps the custom style class.
     */
    protected MeterStyle createMeterStyle() {
        return new MeterCustomStyle();
    }
}
