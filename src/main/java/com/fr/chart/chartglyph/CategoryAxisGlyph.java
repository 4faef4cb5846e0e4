package com.fr.chart.chartglyph;

import com.fr.base.Utils;

import java.util.List;

/**
 * A category axis: one unit per category, labels between the ticks (or on them).
 */
public class CategoryAxisGlyph extends AxisGlyph {
    /**
     * Bumped when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public CategoryAxisGlyph() {
    }

    public CategoryAxisGlyph(List categoryLabels) {
        setCategoryLabelList(categoryLabels);
        // A null label list gives an empty range of 0..0.
        initMinMaxValue(0, categoryLabels == null ? 0 : categoryLabels.size());
    }

    /**
     * Categories span 0..count; the count comes from the labels unless a custom range is set.
     */
    public void initMinMaxValue(double min, double max) {
        super.initMinMaxValue(min, max);
        // The unit is set after the range, so the axis always steps one category at a time.
        setMainUnit(java.math.BigDecimal.ONE);
    }

    /**
     * Labels between ticks use every unit; labels on ticks one fewer.
     */
    protected int tickNumberChangeUponLabelLocation() {
        // Labels on the ticks give one unit fewer, so the first and last categories land on the
        // axis ends.
        return isDrawBetweenTick() ? 0 : -1;
    }

    protected void calculateAxisLengthUnit() {
        double unit = maxValue - minValue + tickNumberChangeUponLabelLocation();
        // 5 categories on a 500 long axis give 100 per unit between ticks, or 125 on ticks; an
        // empty range uses the whole length.
        unitLength = unit <= 0 ? axisLength : axisLength / unit;
    }

    protected boolean labelsOnTicks() {
        return !isDrawBetweenTick();
    }

    public double getCrossValueInPlot() {
        return minValue;
    }

    protected double[] getLabelValues() {
        // No more labels than categories and than units in the range.
        int n = (int) Math.max(0, Math.min(categoryLabelList.size(), maxValue - minValue));
        double[] ret = new double[n];
        for (int i = 0; i < n; i++) {
            ret[i] = minValue + i;
        }
        return ret;
    }

    protected double[] getTickValues() {
        int n = (int) Math.max(0, maxValue - minValue);
        // Between ticks the ticks are boundaries, so 5 categories need 6; on ticks they need 5.
        int count = isDrawBetweenTick() ? n + 1 : n;
        double[] ret = new double[Math.max(0, count)];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = minValue + i;
        }
        return ret;
    }

    protected String getLabelText(int index, double value) {
        int i = (int) value;
        // Values outside the label list get an empty label.
        if (i < 0 || i >= categoryLabelList.size()) {
            return "";
        }
        Object label = categoryLabelList.get(i);
        // Strings are shown as they are; a value the format cannot take falls back to its text.
        if (format != null && label != null && !(label instanceof String)) {
            try {
                return format.format(label);
            } catch (IllegalArgumentException e) {
                // shown as text below
            }
        }
        return Utils.objectToString(label);
    }

    public String getJSAxisType() {
        return "CategoryAxisGlyph";
    }
}
