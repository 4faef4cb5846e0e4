package com.fr.chart.chartglyph;

/**
 * Where a series' bars go within a category: how many bars share the category, which one this
 * is, and the axes it is measured on.
 */
public class BarDataWithAxisGlyph {

    /**
     * How many slots the category splits into; 1 when stacked.
     */
    int barNumber;
    /**
     * This series' slot, from 0 to barNumber - 1; 0 when stacked.
     */
    int barIndex;
    AxisGlyph xAxisGlyph;
    AxisGlyph yAxisGlyph;

    public BarDataWithAxisGlyph(int barNumber, int barIndex, AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph) {
        this.barNumber = barNumber;
        this.barIndex = barIndex;
        this.xAxisGlyph = xAxisGlyph;
        this.yAxisGlyph = yAxisGlyph;
    }

    public int getBarNumber() {
        return barNumber;
    }

    public int getBarIndex() {
        return barIndex;
    }
}
