package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every chart data a definition makes: the shown (present) category labels and the
 * number conversion of the cells' values.
 */
public abstract class TopChartData implements ChartData {
    private static final long serialVersionUID = 1L;

    /**
     * This is filled by dealPresent, one entry per category in order. When it is empty, the
     * original labels are shown.
     */
    private List<Object> categoryPresents = new ArrayList<Object>();

    public void clearCate() {
        categoryPresents.clear();
    }

    public void addCategoryPresent(Object label) {
        categoryPresents.add(label);
    }

    /**
     * The category as shown: its present form when one was worked out, else as found.
     */
    public Object getCategoryLabel(int index) {
        // An index past the present labels falls back to the original label.
        if (index >= 0 && index < categoryPresents.size()) {
            return categoryPresents.get(index);
        }
        return getCategoryOriginalLabel(index);
    }

    public Object getSeriesLabel(int index) {
        return "";
    }

    public int getSeriesCount() {
        return 0;
    }

    public Number getValueAt(int seriesIndex, int categoryIndex) {
        return null;
    }

    /**
     * The value at the index as a number; null for a missing, empty or non-numeric value.
     */
    public Number getObjectNumber(int index, Object[] values) {
        if (values == null || index < 0 || index >= values.length) {
            return null;
        }
        return toNumber(values[index]);
    }

    /**
     * A Number is returned as it is, so an Integer stays an Integer. Text is trimmed and parsed as
     * a double: " 12.5 " gives 12.5, "abc" gives null. Double.valueOf also accepts forms such as
     * "1e3" and "NaN".
     */
    public static Number toNumber(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        String s = Utils.objectToString(value).trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * By default nothing is cut. Data types that support discarding override this.
     */
    public void dealDiscard(int cateDiscard, int sqaureDiscard, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                            boolean isDiscardNullCate, boolean isDiscardNullSeries) {
    }

    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
        if (categoryPresent != null) {
            // The labels are cleared first so repeated calls don't append. Each label is worked
            // out from the original label.
            clearCate();
            for (int i = 0; i < getCategoryLabelCount(); i++) {
                addCategoryPresent(Utils.objectToString(categoryPresent.present(getCategoryOriginalLabel(i), calculator)));
            }
        }
    }

    public void dealHugeData() {
    }

    public Object clone() throws CloneNotSupportedException {
        TopChartData cloned = (TopChartData) super.clone();
        // The list is copied, so the clone's present labels change on their own; the labels
        // themselves are shared.
        cloned.categoryPresents = new ArrayList<Object>(categoryPresents);
        return cloned;
    }
}
