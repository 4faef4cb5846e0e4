package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The four margins of a paper, as lengths.
 */
public class Margin implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /** Margins of 0.27 inch at top and bottom and 0.75 inch at the sides. */
    public Margin() {
        // The arguments are in constructor order: top, left, bottom, right.
        this(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public boolean equals(Object o) {
        // A null argument fails instanceof and gives false. A subclass instance can compare equal.
        if (!(o instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) o;
        return ComparatorUtils.equals(top, m.top) && ComparatorUtils.equals(left, m.left)
                && ComparatorUtils.equals(bottom, m.bottom) && ComparatorUtils.equals(right, m.right);
    }

    public int hashCode() {
        // A null side counts as 0. The weights 31, 17, 7 and 1 make swapped sides hash
        // differently: top 1, left 2 gives 31+34, while top 2, left 1 gives 62+17.
        return (int) ((top == null ? 0 : top.toFU()) * 31 + (left == null ? 0 : left.toFU()) * 17
                + (bottom == null ? 0 : bottom.toFU()) * 7 + (right == null ? 0 : right.toFU()));
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the four UNIT objects with the original.
        return super.clone();
    }

    public String toString() {
        return "Margin[top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "]";
    }
}
