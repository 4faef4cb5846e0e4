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
            // A series without a y row counts as 0 points.
            count = Math.max(count, i < yValues.length && yValues[i] != null ? yValues[i].length : 0);
        }
        return count;
    }

    /**
     * The x value of the first series at the index, as text.
     */
    public Object getCategoryOriginalLabel(int index) {
        // The labels are the first series' x values. A missing or non-numeric x gives "".
        Number x = getXValueAt(0, index);
        return x == null ? "" : Utils.objectToString(x);
    }

    public Number getValueAt(int seriesIndex, int index) {
        return seriesIndex >= 0 && seriesIndex < yValues.length ? getObjectNumber(index, yValues[seriesIndex]) : null;
    }

    /**
     * Keeps the sqaureDiscard series with the largest y totals (in their order); the points of the
     * others go into one "other" series unless told to drop them. Series without any point are
     * dropped when asked. Categories are the points here, so only series are cut.
     */
    public void dealDiscard(int cateDiscard, int sqaureDiscard, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                            boolean isDiscardNullCate, boolean isDiscardNullSeries) {
        // The category arguments are ignored here. A cut happens only when fewer series are kept
        // than exist; -1 keeps all.
        if (sqaureDiscard >= 0 && sqaureDiscard < series.length) {
            final double[] totals = new double[series.length];
            Integer[] order = new Integer[series.length];
            for (int i = 0; i < series.length; i++) {
                order[i] = Integer.valueOf(i);
                // A series total is the sum of its numeric y values; a missing row totals 0.
                for (int j = 0; i < yValues.length && yValues[i] != null && j < yValues[i].length; j++) {
                    Number n = getValueAt(i, j);
                    totals[i] += n == null ? 0 : n.doubleValue();
                }
            }
            // The sort is stable, so ties keep their order. Example: totals [4, 7, 7] with 1 kept
            // keep series 1.
            java.util.Arrays.sort(order, (a, b) -> Double.compare(totals[b.intValue()], totals[a.intValue()]));
            java.util.List<Integer> keep = new java.util.ArrayList<Integer>(java.util.Arrays.asList(order).subList(0, sqaureDiscard));
            // The kept series are put back in their original order.
            keep.sort(null);
            java.util.List<Object> newSeries = new java.util.ArrayList<Object>();
            java.util.List<Object[]> newX = new java.util.ArrayList<Object[]>();
            java.util.List<Object[]> newY = new java.util.ArrayList<Object[]>();
            java.util.List<Object> otherX = new java.util.ArrayList<Object>();
            java.util.List<Object> otherY = new java.util.ArrayList<Object>();
            for (int i = 0; i < series.length; i++) {
                // Missing rows become empty arrays, so the "other" series can still gather points.
                Object[] xs = i < xValues.length && xValues[i] != null ? xValues[i] : new Object[0];
                Object[] ys = i < yValues.length && yValues[i] != null ? yValues[i] : new Object[0];
                if (keep.contains(Integer.valueOf(i))) {
                    newSeries.add(series[i]);
                    newX.add(xs);
                    newY.add(ys);
                } else {
                    // The dropped series' points are joined in series order, each x list next to
                    // its y list.
                    otherX.addAll(java.util.Arrays.asList(xs));
                    otherY.addAll(java.util.Arrays.asList(ys));
                }
            }
            // The "other" series is added only when at least one dropped y entry exists, even if
            // that entry is null.
            if (!isDiscardOtherSeries && !otherY.isEmpty()) {
                newSeries.add(com.fr.general.Inter.getLocText("ChartF-Other"));
                newX.add(otherX.toArray());
                newY.add(otherY.toArray());
            }
            series = newSeries.toArray();
            xValues = newX.toArray(new Object[newX.size()][]);
            yValues = newY.toArray(new Object[newY.size()][]);
        }
        if (isDiscardNullSeries) {
            java.util.List<Object> newSeries = new java.util.ArrayList<Object>();
            java.util.List<Object[]> newX = new java.util.ArrayList<Object[]>();
            java.util.List<Object[]> newY = new java.util.ArrayList<Object[]>();
            for (int i = 0; i < series.length; i++) {
                boolean any = false;
                // The loop stops at the first numeric y. A series whose y values are all empty or
                // non-numeric is dropped.
                for (int j = 0; i < yValues.length && yValues[i] != null && j < yValues[i].length && !any; j++) {
                    any = getValueAt(i, j) != null;
                }
                if (any) {
                    newSeries.add(series[i]);
                    newX.add(xValues[i]);
                    newY.add(yValues[i]);
                }
            }
            series = newSeries.toArray();
            xValues = newX.toArray(new Object[newX.size()][]);
            yValues = newY.toArray(new Object[newY.size()][]);
        }
    }

    public Number getXValueAt(int seriesIndex, int index) {
        return seriesIndex >= 0 && seriesIndex < xValues.length ? getObjectNumber(index, xValues[seriesIndex]) : null;
    }
}
