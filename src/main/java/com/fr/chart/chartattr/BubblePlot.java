package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

import java.awt.Color;

/**
 * A bubble chart: XY points drawn as circles sized by their third value.
 */
public class BubblePlot extends XYScatterPlot {
    private static final long serialVersionUID = 1L;

    public PlotGlyph createPlotGlyph(ChartData data) {
        BubblePlotGlyph plotGlyph = new BubblePlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        installXYAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * Points are made as DataPoint4Bubble so that addSeries2PlotGlyph can give them a size.
     */
    protected DataPoint createDataPoint() {
        return new DataPoint4Bubble();
    }

    /**
     * Sizes are filled in after the base XY points exist. Data that is not BubbleChartData leaves
     * every size unset.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        super.addSeries2PlotGlyph(plotGlyph, data);
        if (!(data instanceof BubbleChartData)) {
            return;
        }
        BubbleChartData bubble = (BubbleChartData) data;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                // Sizes are looked up as [series][point]. A null size or a point of another type
                // is skipped.
                Number size = bubble.getSizeValueAt(i, j);
                if (size != null && series.getDataPoint(j) instanceof DataPoint4Bubble) {
                    ((DataPoint4Bubble) series.getDataPoint(j)).setSize(size.doubleValue());
                }
            }
        }
    }

    /**
     * Sample bubbles for previews.
     */
    public ChartData defaultChartData() {
        // Two series of four points each. Every table is indexed [series][point], the same way
        // getSizeValueAt(i, j) reads it.
        return new BubbleChartData(new Object[]{"Series1", "Series2"},
                new Object[][]{{"1", "2", "3", "4"}, {"1.5", "2.5", "3.5", "4.5"}},
                new Object[][]{{"4", "7", "6", "8"}, {"5", "3", "7", "6"}},
                new Object[][]{{"10", "30", "20", "40"}, {"25", "15", "35", "5"}});
    }

    /**
     * Applies only the colour conditions to each series.
     */
    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        dealColorCondition(icon, ds, colors);
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_BubbleChart");
    }

    public boolean equals(Object o) {
        return o instanceof BubblePlot && super.equals(o);
    }
}
