package com.fr.chart.chartglyph;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A value axis: a range rounded to a "nice" main unit (1, 2 or 5 times a power of ten), or the
 * custom minimum, maximum and unit; optional alert lines.
 */
public class ValueAxisGlyph extends AxisGlyph {
    private static final long serialVersionUID = 1L;

    private static final int TICK_TARGET = 5;

    private boolean alignZeroValue = false;
    private List<ChartAlertValueGlyph> alertValues = new ArrayList<ChartAlertValueGlyph>();

    public ValueAxisGlyph() {
    }

    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    public void addAlertValue(ChartAlertValueGlyph alert) {
        alertValues.add(alert);
    }

    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues.toArray(new ChartAlertValueGlyph[alertValues.size()]);
    }

    /**
     * Works out the range and main unit from the data's minimum and maximum.
     */
    public void initMinMaxValue(double dataMin, double dataMax) {
        // A custom minimum or maximum takes the place of the data's.
        double min = isCustomMinValue() ? minValue : dataMin;
        double max = isCustomMaxValue() ? maxValue : dataMax;
        if (isLog()) {
            // A base of 1 or less would make log(base) zero or negative, so 10 is used.
            double base = getLogBase() <= 1 ? 10 : getLogBase();
            // A non-positive minimum has no logarithm, so the axis starts at 1; otherwise it
            // starts at the power at or below min (min 37, base 10 gives 10).
            double lo = min <= 0 ? 1 : Math.pow(base, Math.floor(Math.log(min) / Math.log(base)));
            // This is the power at or above max (420 gives 1000); when max is not above lo, the
            // axis ends one power higher.
            double hi = max <= lo ? lo * base : Math.pow(base, Math.ceil(Math.log(max) / Math.log(base)));
            minValue = isCustomMinValue() ? minValue : lo;
            maxValue = isCustomMaxValue() ? maxValue : hi;
            if (!isCustomMainUnit()) {
                // On a log axis the main unit is the factor between ticks.
                setMainUnit(BigDecimal.valueOf(base));
            }
            return;
        }
        // An empty or inverted range is widened: min 0 gives max 10, min 5 gives 10, min -4 gives
        // 0.
        if (max <= min) {
            max = min + (min == 0 ? 10 : Math.abs(min));
        }
        // Example: data 3..87 gives a raw step of 16.8, a unit of 20, a range of 0..100 and a
        // second unit of 4.
        double unit = isCustomMainUnit() ? getMainUnit() : niceUnit((max - min) / TICK_TARGET);
        // A non-positive custom unit falls back to 1, so the divisions below never divide by zero.
        if (unit <= 0) {
            unit = 1;
        }
        BigDecimal u = BigDecimal.valueOf(unit);
        if (!isCustomMainUnit()) {
            setMainUnit(u);
        }
        if (!isCustomMinValue()) {
            // BigDecimal keeps multiples exact, so 3 steps of 0.1 give 0.3 rather than
            // 0.30000000000000004.
            minValue = BigDecimal.valueOf(Math.floor(min / unit)).multiply(u).doubleValue();
        }
        if (!isCustomMaxValue()) {
            maxValue = BigDecimal.valueOf(Math.ceil(max / unit)).multiply(u).doubleValue();
            // A custom minimum can lie above the computed maximum; the maximum is then pushed one
            // unit past it.
            if (maxValue <= minValue) {
                maxValue = minValue + unit;
            }
        }
        if (!isCustomSecUnit()) {
            setSecUnit(unit / 5);
        }
    }

    /**
     * The 1, 2, 5 x 10^n step nearest above the raw step.
     */
    public static double niceUnit(double raw) {
        // Non-positive, NaN and infinite steps give 1.
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
            return 1;
        }
        // mag is the power of ten at or below raw: 16.8 gives mag 10 and n 1.68, hence 20; 0.034
        // gives mag 0.01 and n 3.4, hence 0.05; n above 5 gives 10 times mag.
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        double nice;
        if (n <= 1) {
            nice = 1;
        } else if (n <= 2) {
            nice = 2;
        } else if (n <= 5) {
            nice = 5;
        } else {
            nice = 10;
        }
        return BigDecimal.valueOf(nice).multiply(BigDecimal.valueOf(mag)).doubleValue();
    }

    public String getJSAxisType() {
        return "ValueAxisGlyph";
    }

    public Object clone() throws CloneNotSupportedException {
        ValueAxisGlyph cloned = (ValueAxisGlyph) super.clone();
        // Each alert line is cloned into a new list, so the clone's alerts are not shared with
        // this axis.
        cloned.alertValues = new ArrayList<ChartAlertValueGlyph>();
        for (int i = 0; i < alertValues.size(); i++) {
            cloned.alertValues.add((ChartAlertValueGlyph) alertValues.get(i).clone());
        }
        return cloned;
    }
}
