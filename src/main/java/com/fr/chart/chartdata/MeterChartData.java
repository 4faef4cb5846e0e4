package com.fr.chart.chartdata;

/**
 * Meter data: a value a dial (category), with its name; the same shape as normal data with one
 * series.
 */
public class MeterChartData extends NormalChartData {
    private static final long serialVersionUID = 1L;

    public MeterChartData() {
    }

    public MeterChartData(Object[] names, Object[] values) {
        // The single series is named "". Each name is a category, and values[i] is that category's
        // value in series 0.
        super(names, new Object[]{""}, new Object[][]{values});
    }
}
