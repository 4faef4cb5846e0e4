package com.fr.chart.chartdata;

/**
 * Bubble data: XY points with a size each.
 */
public class BubbleChartData extends ScatterChartData {
    private static final long serialVersionUID = 1L;

    private Object[][] sizeValues = new Object[0][0];

    public BubbleChartData() {
    }

    public BubbleChartData(Object[] series, Object[][] xValues, Object[][] yValues, Object[][] sizeValues) {
        super(series, xValues, yValues);
        // A null size array becomes empty, so getSizeValueAt returns null for every series instead
        // of throwing.
        this.sizeValues = sizeValues == null ? new Object[0][0] : sizeValues;
    }

    public Number getSizeValueAt(int seriesIndex, int index) {
        return seriesIndex >= 0 && seriesIndex < sizeValues.length ? getObjectNumber(index, sizeValues[seriesIndex]) : null;
    }
}
