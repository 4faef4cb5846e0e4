/*
 * Places data points on a rectangular plot by mapping categories and values through the axes.
 * getStartX reads the category name as a number and maps it through the x axis, falling back to
 * axis value 0 when no number is obtained. getStartY adds the top of the series' axis bounds to
 * the axis point for the value. Axis layout goes through the double-axis layout with the x, y and
 * second axes.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * XYPlotGlyph is the plot glyph which base rectangle plot glyph.
 */
public abstract class XYPlotGlyph extends RectanglePlotGlyph {
    private static final long serialVersionUID = 5533627754305145174L;

    public void layoutAxisGlyph(double interval, int axisCategory) {
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(),axisCategory);
    }

    /**
     * Return the start point.
     */
    protected double getStartX(DataPoint dp) {
        String category = dp.getCategoryName().trim();

        double startX;
        Number number = Utils.string2Number(category);
        if (number == null) {
            startX = getxAxisGlyph().getPoint2D(0).getX();
        } else {
            startX = getxAxisGlyph().getPoint2D((number).doubleValue()).getX();
        }
        return startX;
    }

    /**
     * The series index selects the axis, so a series bound to a second axis is placed on that
     * axis's scale.
     */
    protected double getStartY(DataPoint dp) {
        // 正数、负数时均相同。
        return getSeriesAxisGlyph(dp.getSeriesIndex()).getBounds().getY()
                + getSeriesAxisGlyph(dp.getSeriesIndex()).getPoint2D(dp.getValue()).getY();
    }

    /**
     * No fields are compared beyond the parent's, so any two parent-equal XYPlotGlyph instances
     * are equal.
     */
    public boolean equals(Object o) {
        return o instanceof XYPlotGlyph && super.equals(o);

    }

    /**
     * Clone.
     *
     * @return The cloned object.
     */
    public Object clone() throws CloneNotSupportedException {
        XYPlotGlyph cloned = (XYPlotGlyph) super.clone();

        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException{
        JSONObject jo = super.toJSONObject();

        return jo;
    }
    
}
