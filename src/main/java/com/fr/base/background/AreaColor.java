package com.fr.base.background;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;

/**
 * A colour for the values of a range, as a meter or a map colours its areas.
 */
public class AreaColor implements Serializable {

    private static final long serialVersionUID = 1L;

    private double min;
    private double max;
    private Color areaColor;

    /**
     * The bounds are kept as given; min is not checked against max.
     */
    public AreaColor(double min, double max, Color areaColor) {
        this.min = min;
        this.max = max;
        this.areaColor = areaColor;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AreaColor)) {
            return false;
        }
        AreaColor a = (AreaColor) o;
        // Equal when both bounds and the colour are equal; a null colour equals only a null
        // colour.
        return a.min == min && a.max == max && ComparatorUtils.equals(areaColor, a.areaColor);
    }

    public int hashCode() {
        // The bounds' bit patterns are mixed; a null colour adds 0.
        return (int) (Double.doubleToLongBits(min) ^ Double.doubleToLongBits(max)) + (areaColor == null ? 0 : areaColor.hashCode());
    }
}
