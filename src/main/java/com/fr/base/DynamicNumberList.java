package com.fr.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A list of whole numbers (pixel widths or heights) of any length: an index never set has the
 * default value. Only the values up to the last one set are stored.
 */
public class DynamicNumberList implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Invariant: every array slot from size to the end holds defaultValue. Growing size therefore
     * shows defaults without refilling. set, remove, clear, ensure and setDefaultValue all keep
     * this.
     */
    private int defaultValue;
    private int[] values;
    private int size;

    public DynamicNumberList() {
        this(0);
    }

    public DynamicNumberList(int defaultValue) {
        this(defaultValue, 0);
    }

    /** A list whose first size values are the default. */
    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        this.size = Math.max(0, size);
        // At least 8 slots, so small lists don't grow on their first sets.
        this.values = new int[Math.max(8, this.size)];
        Arrays.fill(values, defaultValue);
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        // Only slots past size take the new default. Stored values keep their number, even one
        // that equalled the old default.
        Arrays.fill(values, size, values.length, defaultValue);
        this.defaultValue = defaultValue;
    }

    /** The value at the index; the default for an index past the stored values or below 0. */
    public int get(int index) {
        return index < 0 || index >= size ? defaultValue : values[index];
    }

    /** Sets the value at the index, growing the list with default values as needed. */
    public void set(int index, int value) {
        if (index < 0) {
            return;
        }
        // Example: set(10, v) on a list of size 2 and length 8 grows the array to max(11, 16) =
        // 16. Indexes 2 to 9 then read the default.
        ensure(index + 1);
        values[index] = value;
        if (index >= size) {
            size = index + 1;
        }
    }

    /** Adds the value after the stored ones. */
    public void add(int value) {
        set(size, value);
    }

    /** Inserts the value at the index, moving the later values one on. */
    public void insert(int index, int value) {
        // Past the end this is a plain set. Example: insert(5, v) on size 3 leaves defaults at 3
        // and 4, and no values move.
        if (index >= size) {
            set(index, value);
            return;
        }
        ensure(size + 1);
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
    }

    /** Removes the value at the index, moving the later values one back. */
    public void remove(int index) {
        if (index < 0 || index >= size) {
            return;
        }
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        // Refills the freed slot with the default to keep the invariant.
        values[size] = defaultValue;
    }

    public void clear() {
        Arrays.fill(values, defaultValue);
        size = 0;
    }

    /** The number of stored values. */
    public int size() {
        return size;
    }

    /** The number of stored values (same as size). */
    public int getElementSize() {
        return size;
    }

    /** The sum of the values from index start (included) to end (excluded); 0 when end <= start; indexes below 0 count nothing. */
    public int getRangeValue(int start, int end) {
        int sum = 0;
        // Indexes past size count the default. Example: values [10, 20] with default 5 give
        // getRangeValue(0, 4) = 10 + 20 + 5 + 5 = 40.
        for (int i = Math.max(0, start); i < end; i++) {
            sum += get(i);
        }
        return sum;
    }

    /** The sum of the values before the index. */
    public int getRangeValueFromZero(int end) {
        return getRangeValue(0, end);
    }

    private void ensure(int capacity) {
        if (capacity > values.length) {
            int old = values.length;
            // Doubles the array, or grows it to the needed capacity if that is larger, and fills
            // the new slots with the default.
            values = Arrays.copyOf(values, Math.max(capacity, old * 2));
            Arrays.fill(values, old, values.length, defaultValue);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList l = (DynamicNumberList) super.clone();
        // The clone gets its own array, so setting values on one list does not change the other.
        l.values = values.clone();
        return l;
    }

    public String toString() {
        return Arrays.toString(Arrays.copyOf(values, size)) + " default " + defaultValue;
    }
}
