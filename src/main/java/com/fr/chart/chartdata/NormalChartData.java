package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Categories, series and a value for each (series, category): the data of column, bar, line,
 * area, pie and radar charts.
 */
public class NormalChartData extends TopChartData {
    private static final long serialVersionUID = 1L;

    /**
     * Data sets larger than this many points are thinned out before drawing.
     */
    public static final int HUGE_DATA = 10000;

    private Object[] category = new Object[0];
    private Object[] series = new Object[0];
    /**
     * This stays null until dealPresent is given a series present. It is reset to null whenever
     * series are cut, because its indexes would no longer match.
     */
    private Object[] seriesPresent;
    private Object[][] values = new Object[0][0];

    public NormalChartData() {
    }

    /**
     * @param category the categories
     * @param series   the series names
     * @param values   values[series][category]; numbers, or texts that read as numbers
     */
    public NormalChartData(Object[] category, Object[] series, Object[][] values) {
        // Null arguments become empty arrays. The arrays given are kept as they are, not copied,
        // and a row of values may be shorter than the categories; missing cells read as null.
        this.category = category == null ? new Object[0] : category;
        this.series = series == null ? new Object[0] : series;
        this.values = values == null ? new Object[0][0] : values;
    }

    public int getCategoryLabelCount() {
        return category.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        return index >= 0 && index < category.length ? category[index] : null;
    }

    public int getSeriesCount() {
        return series.length;
    }

    public Object getSeriesLabel(int index) {
        // The present label, once worked out, wins over the original series name.
        if (seriesPresent != null && index >= 0 && index < seriesPresent.length) {
            return seriesPresent[index];
        }
        return index >= 0 && index < series.length ? series[index] : null;
    }

    public Object getSeriesOriginalLabel(int index) {
        return index >= 0 && index < series.length ? series[index] : null;
    }

    public Number getValueAt(int seriesIndex, int categoryIndex) {
        if (seriesIndex < 0 || seriesIndex >= values.length) {
            return null;
        }
        // An index past the end of a short row gives null, the same as an empty cell.
        return getObjectNumber(categoryIndex, values[seriesIndex]);
    }

    /**
     * Keeps the cateDiscard categories (and sqaureDiscard series) with the largest totals, in
     * their order; the others are summed into one "other" entry unless told to drop them. Then
     * categories (series) without any value are dropped when asked. -1 keeps all.
     */
    public void dealDiscard(int cateDiscard, int sqaureDiscard, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                            boolean isDiscardNullCate, boolean isDiscardNullSeries) {
        // A cut happens only when fewer categories are asked for than exist, so -1, or a count
        // equal to the length, keeps all. The order matters: series totals are taken after the
        // category cut, "other" column included, and null dropping comes last, so an "other" entry
        // that holds a value survives it.
        if (cateDiscard >= 0 && cateDiscard < category.length) {
            topCategories(cateDiscard, isDiscardOtherCate);
        }
        if (sqaureDiscard >= 0 && sqaureDiscard < series.length) {
            topSeries(sqaureDiscard, isDiscardOtherSeries);
        }
        if (isDiscardNullCate) {
            List<Integer> keep = new ArrayList<Integer>();
            for (int c = 0; c < category.length; c++) {
                if (categoryHasValue(c)) {
                    keep.add(Integer.valueOf(c));
                }
            }
            keepCategories(keep, null);
        }
        if (isDiscardNullSeries) {
            List<Integer> keep = new ArrayList<Integer>();
            for (int s = 0; s < series.length; s++) {
                if (seriesHasValue(s)) {
                    keep.add(Integer.valueOf(s));
                }
            }
            keepSeries(keep, null);
        }
    }

    private boolean categoryHasValue(int c) {
        for (int s = 0; s < series.length; s++) {
            if (getValueAt(s, c) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean seriesHasValue(int s) {
        for (int c = 0; c < category.length; c++) {
            if (getValueAt(s, c) != null) {
                return true;
            }
        }
        return false;
    }

    private double categoryTotal(int c) {
        double sum = 0;
        for (int s = 0; s < series.length; s++) {
            Number n = getValueAt(s, c);
            sum += n == null ? 0 : n.doubleValue();
        }
        return sum;
    }

    private double seriesTotal(int s) {
        double sum = 0;
        for (int c = 0; c < category.length; c++) {
            Number n = getValueAt(s, c);
            sum += n == null ? 0 : n.doubleValue();
        }
        return sum;
    }

    /**
     * Indexes are sorted by total, largest first; the sort is stable, so ties keep their order.
     * The kept indexes are then put back in ascending order. Example: totals [5, 9, 1, 9] with top
     * 2 sort to [1, 3, 0, 2], and [1, 3] is kept.
     */
    private static List<Integer> topIndexes(int count, int top, final double[] totals) {
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = Integer.valueOf(i);
        }
        // stable: equal totals keep their order
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Double.compare(totals[b.intValue()], totals[a.intValue()]);
            }
        });
        List<Integer> keep = new ArrayList<Integer>(Arrays.asList(order).subList(0, top));
        keep.sort(null);
        return keep;
    }

    private void topCategories(int top, boolean discardOther) {
        double[] totals = new double[category.length];
        for (int c = 0; c < category.length; c++) {
            totals[c] = categoryTotal(c);
        }
        List<Integer> keep = topIndexes(category.length, top, totals);
        Object[] other = null;
        if (!discardOther) {
            other = new Object[series.length];
            for (int s = 0; s < series.length; s++) {
                double sum = 0;
                boolean any = false;
                for (int c = 0; c < category.length; c++) {
                    Number n = getValueAt(s, c);
                    // The sum covers only the dropped categories that hold a numeric value.
                    if (!keep.contains(Integer.valueOf(c)) && n != null) {
                        sum += n.doubleValue();
                        any = true;
                    }
                }
                // Null, not 0, when none of the dropped categories has a value for this series.
                // That keeps "other" empty there and lets the null-category pass drop it.
                other[s] = any ? Double.valueOf(sum) : null;
            }
        }
        keepCategories(keep, other);
    }

    private void topSeries(int top, boolean discardOther) {
        double[] totals = new double[series.length];
        for (int s = 0; s < series.length; s++) {
            totals[s] = seriesTotal(s);
        }
        List<Integer> keep = topIndexes(series.length, top, totals);
        Object[] other = null;
        if (!discardOther) {
            other = new Object[category.length];
            for (int c = 0; c < category.length; c++) {
                double sum = 0;
                boolean any = false;
                for (int s = 0; s < series.length; s++) {
                    Number n = getValueAt(s, c);
                    if (!keep.contains(Integer.valueOf(s)) && n != null) {
                        sum += n.doubleValue();
                        any = true;
                    }
                }
                other[c] = any ? Double.valueOf(sum) : null;
            }
        }
        keepSeries(keep, other);
    }

    /**
     * Keeps the categories at the indexes, then the "other" column when given.
     */
    private void keepCategories(List<Integer> keep, Object[] other) {
        // The new width is the kept count plus one slot at the end for "other" when it is given.
        int n = keep.size() + (other == null ? 0 : 1);
        Object[] newCategory = new Object[n];
        Object[][] newValues = new Object[series.length][n];
        for (int i = 0; i < keep.size(); i++) {
            int c = keep.get(i).intValue();
            newCategory[i] = category[c];
            for (int s = 0; s < series.length; s++) {
                // Ragged or missing rows are read defensively, so every new row has the full width
                // and holes are null.
                newValues[s][i] = s < values.length && c < values[s].length ? values[s][c] : null;
            }
        }
        if (other != null) {
            // The "other" label is localized text, not one of the original category values.
            newCategory[n - 1] = Inter.getLocText("ChartF-Other");
            for (int s = 0; s < series.length; s++) {
                newValues[s][n - 1] = other[s];
            }
        }
        category = newCategory;
        values = newValues;
        // The present labels were aligned to the old category indexes, so they are cleared;
        // dealPresent has to run again afterwards.
        clearCate();
    }

    private void keepSeries(List<Integer> keep, Object[] other) {
        int n = keep.size() + (other == null ? 0 : 1);
        Object[] newSeries = new Object[n];
        Object[][] newValues = new Object[n][];
        for (int i = 0; i < keep.size(); i++) {
            int s = keep.get(i).intValue();
            newSeries[i] = series[s];
            // A kept row is shared, not copied. A missing row becomes a row of nulls as wide as
            // the categories.
            newValues[i] = s < values.length ? values[s] : new Object[category.length];
        }
        if (other != null) {
            newSeries[n - 1] = Inter.getLocText("ChartF-Other");
            newValues[n - 1] = other;
        }
        series = newSeries;
        values = newValues;
        seriesPresent = null;
    }

    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
        super.dealPresent(categoryPresent, seriesPresent, calculator);
        if (seriesPresent != null) {
            this.seriesPresent = new Object[series.length];
            for (int i = 0; i < series.length; i++) {
                // Series presents are worked out from the original series names, one for each
                // series.
                this.seriesPresent[i] = Utils.objectToString(seriesPresent.present(series[i], calculator));
            }
        }
    }

    /**
     * Keeps at most HUGE_DATA points: the later categories are dropped.
     */
    public void dealHugeData() {
        // The product is taken in long so a large series-by-category count cannot overflow int.
        if (series.length == 0 || (long) series.length * category.length <= HUGE_DATA) {
            return;
        }
        // Example: 3 series × 5000 categories is 15000 points, so 10000 / 3 = 3333 categories are
        // kept. With more than 10000 series, one category still stays, so the point count can
        // exceed HUGE_DATA.
        int keepCount = Math.max(1, HUGE_DATA / series.length);
        List<Integer> keep = new ArrayList<Integer>();
        for (int c = 0; c < keepCount; c++) {
            keep.add(Integer.valueOf(c));
        }
        keepCategories(keep, null);
    }

    public Object clone() throws CloneNotSupportedException {
        NormalChartData cloned = (NormalChartData) super.clone();
        // The arrays and each row are copied, but their elements are shared. seriesPresent keeps
        // the same array, which is only ever replaced, never changed in place.
        cloned.category = category.clone();
        cloned.series = series.clone();
        cloned.values = new Object[values.length][];
        for (int i = 0; i < values.length; i++) {
            cloned.values[i] = values[i].clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Present labels play no part in equality.
        return o instanceof NormalChartData && Arrays.equals(((NormalChartData) o).category, category)
                && Arrays.equals(((NormalChartData) o).series, series)
                && Arrays.deepEquals(((NormalChartData) o).values, values);
    }
}
