package com.fr.chart.chartglyph;

/**
 * Flat donuts.
 */
public class Donut2DPlotGlyph extends DonutPlotGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * Flat slices come straight from the base class's layoutSlice; only the type name is added
     * here.
     */
    public String getPlotGlyphType() {
        return "Donut2DPlotGlyph";
    }
}
