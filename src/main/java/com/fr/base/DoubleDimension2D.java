package com.fr.base;

import java.awt.geom.Dimension2D;

/**
 * A width and a height in double precision (java.awt.Dimension keeps ints).
 */
public class DoubleDimension2D extends Dimension2D implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private double width;
    private double height;

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object o) {
        // Equal only to another DoubleDimension2D with exactly the same width and height, compared
        // with ==.
        return o instanceof DoubleDimension2D && ((DoubleDimension2D) o).width == width
                && ((DoubleDimension2D) o).height == height;
    }

    public int hashCode() {
        // Combines the two double hashes with the usual factor 31.
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    public String toString() {
        return "DoubleDimension2D[" + width + "x" + height + "]";
    }
}
