package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One group of a data column: the group's value and the data rows it holds.
 */
public class Group implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Object value;
    private int[] array;

    public Group() {
    }

    public Group(Object value, int[] array) {
        this.value = value;
        // The array is stored as given, and getArray hands back that same array.
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The data rows of the group, in data order.
     */
    public int[] getArray() {
        return array;
    }

    public void setArray(int[] array) {
        this.array = array;
    }

    public Object clone() throws CloneNotSupportedException {
        Group g = (Group) super.clone();
        if (array != null) {
            // A clone gets its own copy of the rows. The value object is shared.
            g.array = array.clone();
        }
        return g;
    }

    public boolean equals(Object obj) {
        return obj instanceof Group && ComparatorUtils.equals(value, ((Group) obj).value)
                && Arrays.equals(array, ((Group) obj).array);
    }

    public int hashCode() {
        // Only the value is hashed; the rows are left out.
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return "Group[" + value + ", " + Arrays.toString(array) + "]";
    }
}
