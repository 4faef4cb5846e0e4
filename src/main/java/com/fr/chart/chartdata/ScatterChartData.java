package com.fr.chart.chartdata;

import com.fr.base.Utils;

/**
 * XY data: for each series its points' x and y values (the i-th x goes with the i-th y).
 */
public class ScatterChartData extends TopChartData {
    private static final long serialVersionUID = 1L;

    protected Object[] series = new Object[0];
    protected Object[][] xValues = new Object[0][0];
    protected Object[][] yValues = new Object[0][0];

    public ScatterChartData() {
    }

    public ScatterChartData(Object[] series, Object[][] xValues, Object[][] yValues) {
        this.series = series == null ? new Object[0] : series;
        this.xValues = xValues == null ? new Object[0][0] : xValues;
        this.yValues = yValues == null ? new Object[0][0] : yValues;
    }

    public int getSeriesCount() {
        return series.length;
    }

    public Object getSeriesLabel(int index) {
        return index >= 0 && index < series.length ? series[index] : null;
    }

    /**
     * The most points any series has.
     */
    public int getCategoryLabelCount() {
        int count = 0;
        for (int i = 0; i < series.length; i++) {
            count = Math.max(count, i < yValues.length && yValues[i] != null ? yValues[i].length : 0);
        }
        return count;
    }

    /**
     * The x value of the first series at the index, as text.
     */
    public Object getCategoryOriginalLabel(int index) {
        Number x = getXValueAt(0, index);
        return x == null ? "" : Utils.objectToString(x);
    }

    public Number getValueAt(int seriesIndex, int index) {
        return seriesIndex >= 0 && seriesIndex < yValues.length ? getObjectNumber(index, yValues[seriesIndex]) : null;
    }

    public Number getXValueAt(int seriesIndex, int index) {
        return seriesIndex >= 0 && seriesIndex < xValues.length ? getObjectNumber(index, xValues[seriesIndex]) : null;
    }
}
