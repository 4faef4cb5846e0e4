package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.StockData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Stock;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.StockPlotGlyph;
import com.fr.general.Inter;

/**
 * A stock chart: open/high/low/close candlesticks a category, volume bars on the second axis.
 */
public class StockPlot extends RectanglePlot {
    private static final long serialVersionUID = 1L;

    public StockPlot() {
        // Category x axis, value y axis on the left, and a second value axis on the right for
        // volume.
        setxAxis(new CategoryAxis());
        setyAxis(new ValueAxis());
        setSecondAxis(new ValueAxis(AxisGlyph.RIGHT));
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        StockPlotGlyph plotGlyph = new StockPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        // The bounds start inverted, so the first counted point sets both. If no point is counted,
        // low stays above high.
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        double volume = 0;
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                if (series.getDataPoint(c) instanceof DataPoint4Stock && !series.getDataPoint(c).isValueIsNull()) {
                    double[] v = ((DataPoint4Stock) series.getDataPoint(c)).getStockValues();
                    // Stock values are stored as volume, open, high, low, close (indices 0 to 4).
                    // Open and close are included in both bounds, so a candle whose open or close
                    // lies outside its high and low still fits.
                    low = Math.min(low, Math.min(v[3], Math.min(v[1], v[4])));
                    high = Math.max(high, Math.max(v[2], Math.max(v[1], v[4])));
                    // A missing volume is stored as NaN and counts as 0 here.
                    volume = Math.max(volume, Double.isNaN(v[0]) ? 0 : v[0]);
                }
            }
        }
        // With no valid point, the y axis gets a fixed range of 0..10.
        if (low > high) {
            low = 0;
            high = 10;
        }
        AxisGlyph x = getxAxis().createAxisGlyph(data);
        x.setAxisType("xAxis");
        plotGlyph.setxAxisGlyph(x);
        AxisGlyph y = getyAxis().createAxisGlyph(data);
        y.setAxisType("yAxis");
        y.initMinMaxValue(low, high);
        plotGlyph.setyAxisGlyph(y);
        // The second axis is made only when some volume is above zero. Otherwise no second-axis
        // glyph is set.
        if (volume > 0) {
            AxisGlyph second = getSecondAxis().createAxisGlyph(data);
            second.setAxisType("secondAxis");
            // volumes take the lower part of the plot: the axis reaches three times the largest
            second.initMinMaxValue(0, volume * 3);
            plotGlyph.setSecondAxisGlyph(second);
        }
        // Must come after the axis glyphs are set.
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * One series of candlesticks, a point a category.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        DataSeries series = createDataSeries(0);
        series.setSeriesName(Inter.getLocText("ChartF-Stock"));
        // There is one point for each category even when data is missing, so point indices match
        // category indices.
        for (int c = 0; c < data.getCategoryLabelCount(); c++) {
            DataPoint4Stock dp = new DataPoint4Stock();
            dp.setSeriesIndex(0);
            dp.setCategoryIndex(c);
            dp.setSeriesName(series.getSeriesName());
            dp.setCategoryName(com.fr.base.Utils.objectToString(data.getCategoryLabel(c)));
            dp.setCategoryOriginalName(data.getCategoryOriginalLabel(c));
            if (data instanceof StockData) {
                StockData stock = (StockData) data;
                Number open = stock.getOpenValue(c);
                Number high = stock.getHighValue(c);
                Number low = stock.getLowValue(c);
                Number close = stock.getCloseValue(c);
                Number volume = stock.getVolumn(c);
                // Any missing open, high, low or close makes the point null. Volume alone may be
                // missing.
                if (open == null || high == null || low == null || close == null) {
                    dp.setValueIsNull(true);
                } else {
                    // The argument order fixes the indices that createPlotGlyph reads.
                    dp.initValues(volume == null ? Double.NaN : volume.doubleValue(), open.doubleValue(), high.doubleValue(),
                            low.doubleValue(), close.doubleValue());
                    // The point's plain value is the close.
                    dp.setValue(close.doubleValue());
                }
            } else {
                // Data that is not stock data gives all-null points.
                dp.setValueIsNull(true);
            }
            series.addDataPoint(dp);
        }
        plotGlyph.addSeries(series);
    }

    /**
     * Sample prices for previews.
     */
    public ChartData defaultChartData() {
        return new com.fr.chart.chartdata.StockChartData(com.fr.chart.base.ChartUtils.LONG_CATEGORY_STRING,
                new Object[]{"10", "12", "11", "13", "15", "14"}, new Object[]{"13", "14", "14", "16", "17", "16"},
                new Object[]{"9", "11", "10", "12", "13", "12"}, new Object[]{"12", "11", "13", "15", "14", "15"},
                new Object[]{"100", "120", "80", "150", "130", "90"});
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Stock");
    }

    public boolean equals(Object o) {
        return o instanceof StockPlot && super.equals(o);
    }
}
