package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A plot over categories (column, bar, line, area): stacking and percent stacking of the
 * series' values within a category.
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
    /**
     * Bumped when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private boolean isStacked = false;

    /**
     * The walls of a 3D plot.
     */
    protected ThreeDBase threeDBase = new ThreeDBase();

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    public boolean isStacked() {
        return isStacked;
    }

    /**
     * The series with the series index (a part of a combined plot holds only some series).
     */
    protected DataSeries getSeriesByIndex(int seriesIndex) {
        // Matches on series index, not position; null if no series has it.
        for (int i = 0; i < getSeriesSize(); i++) {
            if (getSeries(i).getSeriesIndex() == seriesIndex) {
                return getSeries(i);
            }
        }
        return null;
    }

    /**
     * Whether the series (by series index) is drawn against the second value axis.
     */
    protected boolean isOnSecondAxis(int seriesIndex) {
        DataSeries series = getSeriesByIndex(seriesIndex);
        // Without a second axis, or for an unknown series, everything uses the primary axis.
        if (getSecondAxisGlyph() == null || series == null) {
            return false;
        }
        AttrAxisPosition position = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, series);
        // Only the "RIGHT" axis position moves a series to the second axis.
        return position != null && ComparatorUtils.equals(position.getAxisPosition(), "RIGHT");
    }

    private double rawValue(DataSeries series, int categoryIndex) {
        DataPoint dp = series == null ? null : series.getDataPoint(categoryIndex);
        // A missing series, missing point or null value counts as 0.
        return dp == null || dp.isValueIsNull() ? 0 : dp.getValue();
    }

    /**
     * The value of the point as drawn: its share of the category (sum of absolute values of the
     * series on the same axis) on a stacked percent axis, else the value itself.
     */
    public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
        double value = rawValue(getSeriesByIndex(seriesIndex), categoryIndex);
        boolean second = isOnSecondAxis(seriesIndex);
        AxisGlyph axis = second ? getSecondAxisGlyph() : getyAxisGlyph();
        // Only stacked plots on a percent axis turn values into shares.
        if (isStacked && axis != null && axis.isPercentage()) {
            double sum = 0;
            for (int i = 0; i < getSeriesSize(); i++) {
                if (isOnSecondAxis(getSeries(i).getSeriesIndex()) == second) {
                    sum += Math.abs(rawValue(getSeries(i), categoryIndex));
                }
            }
            // Values 30, -10 and 60 on one axis give a sum of 100, so -10 draws as -0.1. A
            // category with sum 0 draws as 0.
            return sum == 0 ? 0 : value / sum;
        }
        return value;
    }

    /**
     * The stacked total of the series before this one (same axis, same sign) in the category,
     * where the bar of this series starts.
     */
    public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isNegative) {
        double sum = 0;
        boolean second = isOnSecondAxis(seriesIndex);
        // Series are taken in list order up to this series; if it is absent, all series on the
        // axis are summed.
        for (int i = 0; i < getSeriesSize(); i++) {
            int index = getSeries(i).getSeriesIndex();
            if (index == seriesIndex) {
                break;
            }
            if (isOnSecondAxis(index) != second) {
                continue;
            }
            double v = getDataPointPercentValue(index, categoryIndex);
            // Positive bars stack on positives and negative bars on negatives: before it, 10, -5
            // and 20 start a positive bar at 30. Zero counts as positive and adds nothing.
            if (isNegative ? v < 0 : v >= 0) {
                sum += v;
            }
        }
        return sum;
    }

    /**
     * The stacked total of the series before this one in the category (areas stack all values).
     */
    public double getPreSum4Area(int seriesIndex, int categoryIndex) {
        // Unstacked areas always start at 0; bars are not gated here, so the caller decides.
        if (!isStacked) {
            return 0;
        }
        double sum = 0;
        boolean second = isOnSecondAxis(seriesIndex);
        for (int i = 0; i < getSeriesSize(); i++) {
            int index = getSeries(i).getSeriesIndex();
            if (index == seriesIndex) {
                break;
            }
            if (isOnSecondAxis(index) == second) {
                // Areas add values of every sign: 10 and -5 before give a start of 5.
                sum += getDataPointPercentValue(index, categoryIndex);
            }
        }
        return sum;
    }

    /**
     * Trend line forecasts reach past the last category; without trend lines the category axis
     * keeps its range.
     */
    public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph xAxisGlyph) {
    }

    // ---- 3D plots (Plot3DGlyph) ----

    /**
     * The depth drawn: the set depth, or the projection's depth for the base.
     */
    protected double get3DDeep() {
        if (!(this instanceof Plot3DGlyph)) {
            return 0;
        }
        Plot3DGlyph p3 = (Plot3DGlyph) this;
        // -1 is the unset depth; the projection then derives it from deepBase.
        return p3.getDeep() == -1 ? p3.getProjection().projecteeDeep(p3.getDeepBase()) : p3.getDeep();
    }

    /**
     * How far the full depth moves a point of the front plane.
     */
    protected java.awt.geom.Point2D get3DOffset() {
        if (!(this instanceof Plot3DGlyph)) {
            // A flat plot has no depth, so the offset is zero.
            return new java.awt.geom.Point2D.Double();
        }
        return ((Plot3DGlyph) this).getProjection().projectee(0, 0, get3DDeep());
    }

    /**
     * Leaves room right of and above the front plane for the depth.
     */
    protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
        java.awt.geom.Point2D off = get3DOffset();
        java.awt.geom.Rectangle2D b = getBounds();
        double dx = Math.abs(off.getX());
        double dy = Math.abs(off.getY());
        // An offset of (20, -15) moves the top down 15 and takes 20 off the width and 15 off the
        // height. Both sizes stay at least 1.
        setBounds(new java.awt.geom.Rectangle2D.Double(b.getX(), b.getY() + dy, Math.max(1, b.getWidth() - dx), Math.max(1, b.getHeight() - dy)));
    }

    /**
     * Lays the two axes out as a flat plot does, then frames the walls.
     */
    protected void layoutAxisGlyph4ThreeD(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int num) {
        // The same layout as a flat plot with two axes, on the already reduced bounds.
        layoutDoubleAxisGlyph(xAxisGlyph, yAxisGlyph, null, num);
        java.awt.geom.Rectangle2D b = getBounds();
        // The walls are framed in plot-local coordinates from the origin, matching the translation
        // used when they are drawn.
        threeDBase.setFrame(new java.awt.geom.Rectangle2D.Double(0, 0, b.getWidth(), b.getHeight()), get3DOffset());
    }

    /**
     * Background, walls and the grid on the back wall.
     */
    protected void draw3DInfo(java.awt.Graphics g, int num) {
        paint(g);
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        java.awt.geom.Rectangle2D b = getBounds();
        java.awt.geom.Point2D off = get3DOffset();
        g2d.translate(b.getX(), b.getY());
        threeDBase.draw(g2d, num);
        // The extra shift by the full depth puts the value grid on the back wall.
        g2d.translate(off.getX(), off.getY());
        if (getyAxisGlyph() != null) {
            getyAxisGlyph().drawAxisGrid(g2d);
        }
        // Translations are undone in reverse order so the caller's origin is restored.
        g2d.translate(-off.getX(), -off.getY());
        g2d.translate(-b.getX(), -b.getY());
    }

    /**
     * Draws the axis; the value axis translates to the plot itself, the category axis is drawn
     * where the caller stands (already on the plot).
     */
    protected void drawAxisGlyph4ThreeD(AxisGlyph axisGlyph, java.awt.Graphics g, int num) {
        if (axisGlyph == null) {
            return;
        }
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        // Compared by identity: only the plot's own value axis translates itself; any other axis
        // expects the caller to have translated.
        if (axisGlyph == getyAxisGlyph()) {
            java.awt.geom.Rectangle2D b = getBounds();
            g2d.translate(b.getX(), b.getY());
            axisGlyph.draw(g2d, num);
            g2d.translate(-b.getX(), -b.getY());
        } else {
            axisGlyph.draw(g2d, num);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("isStacked", isStacked);
        return jo;
    }

    public boolean equals(Object o) {
        // Stacked and unstacked plots with otherwise equal content are not equal.
        return o instanceof CategoryPlotGlyph && super.equals(o) && ((CategoryPlotGlyph) o).isStacked == isStacked;
    }
}
