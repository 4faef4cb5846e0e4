package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RangePlotGlyph;
import com.fr.general.Inter;

/**
 * A range chart: for each category a bar from the smallest to the largest series value.
 */
public class RangePlot extends CategoryPlot {
    private static final long serialVersionUID = 1L;

    public PlotGlyph createPlotGlyph(ChartData data) {
        RangePlotGlyph plotGlyph = new RangePlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        // Runs after install4PlotGlyph, so the glyph already holds its series.
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Range_Chart");
    }

    /**
     * Adds no fields of its own. The instanceof check stops other category plots from comparing
     * equal.
     */
    public boolean equals(Object o) {
        return o instanceof RangePlot && super.equals(o);
    }
}
