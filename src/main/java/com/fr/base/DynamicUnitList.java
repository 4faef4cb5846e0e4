package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Column widths or row heights of a sheet as lengths, for any number of columns or rows: an index
 * never set has the default length. Sums of ranges give the offset and size of cells.
 */
public class DynamicUnitList implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private UNIT defaultValue;
    /**
     * Never holds null: set, add and insert store the default in its place.
     */
    private List<UNIT> values = new ArrayList<UNIT>();

    public DynamicUnitList() {
        this(FU.ZERO);
    }

    public DynamicUnitList(UNIT defaultValue) {
        this.defaultValue = defaultValue == null ? FU.ZERO : defaultValue;
    }

    /** A list whose first size lengths are the default. */
    public DynamicUnitList(UNIT defaultValue, int size) {
        this(defaultValue);
        // These slots hold the default object as it is now. A later setDefaultValue does not
        // change them.
        for (int i = 0; i < size; i++) {
            values.add(this.defaultValue);
        }
    }

    public UNIT getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(UNIT defaultValue) {
        // Only indexes past the stored lengths follow the new default. Slots padded earlier keep
        // the old default length.
        this.defaultValue = defaultValue == null ? FU.ZERO : defaultValue;
    }

    /** The length at the index; the default past the stored lengths or below 0. */
    public UNIT get(int index) {
        if (index < 0 || index >= values.size()) {
            return defaultValue;
        }
        UNIT u = values.get(index);
        // A null found in the list reads as the default.
        return u == null ? defaultValue : u;
    }

    /** Sets the length at the index, growing the list with default lengths as needed. */
    public void set(int index, UNIT value) {
        if (index < 0) {
            return;
        }
        // Pads with the current default up to the index.
        while (values.size() <= index) {
            values.add(defaultValue);
        }
        values.set(index, value == null ? defaultValue : value);
    }

    /** Adds the length after the stored ones. */
    public void add(UNIT value) {
        // Unlike set, this always appends after the stored lengths.
        values.add(value == null ? defaultValue : value);
    }

    /** Inserts the length at the index, moving the later lengths one on. */
    public void insert(int index, UNIT value) {
        // Past the end this is a set that pads with defaults. A negative index is ignored.
        if (index >= values.size()) {
            set(index, value);
        } else if (index >= 0) {
            values.add(index, value == null ? defaultValue : value);
        }
    }

    /** Removes the length at the index, moving the later lengths one back. */
    public void remove(int index) {
        if (index >= 0 && index < values.size()) {
            values.remove(index);
        }
    }

    public void clear() {
        values.clear();
    }

    /** The number of stored lengths. */
    public int size() {
        return values.size();
    }

    /** The number of stored lengths (same as size). */
    public int getElementSize() {
        return values.size();
    }

    /** The sum of the lengths from index start (included) to end (excluded); zero when end <= start. */
    public UNIT getRangeValue(int start, int end) {
        // Summed as a long in FU, so nothing is rounded until a caller converts. Example: lengths
        // [a, b] with default d give getRangeValue(1, 4) = b + d + d.
        long fu = 0;
        for (int i = Math.max(0, start); i < end; i++) {
            fu += get(i).toFU();
        }
        return FU.getInstance(fu);
    }

    /** The sum of the lengths before the index. */
    public UNIT getRangeValueFromZero(int end) {
        return getRangeValue(0, end);
    }

    /** The same lengths, read in pixels at any resolution. */
    public DynamicPixList toDynamicPixList() {
        // Made at 96 dpi. The pixel list keeps a reference to this list, not a copy.
        return new DynamicPixList(this);
    }

    /** The lengths in pixels at the resolution, each rounded on its own. */
    public DynamicNumberList toDynamicNumberList(int resolution) {
        // Each length is rounded to pixels on its own, so the sum of these pixels can differ from
        // the pixels of the summed lengths.
        DynamicNumberList l = new DynamicNumberList(defaultValue.toPixI(resolution));
        for (int i = 0; i < values.size(); i++) {
            l.set(i, get(i).toPixI(resolution));
        }
        return l;
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList l = (DynamicUnitList) super.clone();
        // A new list, so sets and removes don't reach the original. The UNIT objects themselves
        // are shared.
        l.values = new ArrayList<UNIT>(values);
        return l;
    }

    public String toString() {
        return values + " default " + defaultValue;
    }
}
