package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of ints without boxing, with helpers for row-index arrays.
 */
public class IntList implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_CAPACITY = 8;

    private int[] data;
    private int size;

    public IntList() {
        this(DEFAULT_CAPACITY);
    }

    public IntList(int initialCapacity) {
        // At least 1, so the doubling in add always grows the array; a 0-length array would stay
        // at 0.
        data = new int[Math.max(initialCapacity, 1)];
    }

    public void add(int value) {
        if (size == data.length) {
            // Doubling takes the capacity from 8 to 16 to 32, so n adds copy on the order of n
            // values in all.
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    public boolean contain(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the values in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /**
     * Removes values equal to the one before them: after sort(), every value is left once.
     */
    public void removeEqual() {
        if (size == 0) {
            return;
        }
        // The first value is always kept. Each value is compared with the last kept one, so
        // [1,1,2,2,3] becomes [1,2,3] with size 3.
        int kept = 1;
        for (int i = 1; i < size; i++) {
            if (data[i] != data[kept - 1]) {
                data[kept++] = data[i];
            }
        }
        // Slots past the new size keep stale values; get and toArray never reach them.
        size = kept;
    }

    public int[] toArray() {
        // A copy of the used part, so changes to the result do not reach the list.
        return Arrays.copyOf(data, size);
    }

    /**
     * The indexes 0 .. count-1.
     */
    public static int[] range(int count) {
        // A zero or negative count gives an empty array.
        int[] result = new int[Math.max(count, 0)];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * The values found in either array, each once, in ascending order. A null array counts as empty.
     */
    public static int[] unionArray(int[] a, int[] b) {
        // The capacity is the total length, so adding never regrows. For example, {3,1} and {1,2}
        // give [1,2,3].
        IntList list = new IntList((a == null ? 0 : a.length) + (b == null ? 0 : b.length));
        for (int i = 0; a != null && i < a.length; i++) {
            list.add(a[i]);
        }
        for (int i = 0; b != null && i < b.length; i++) {
            list.add(b[i]);
        }
        list.sort();
        list.removeEqual();
        return list.toArray();
    }

    /**
     * The decimal numbers in a text split by the delimiter, such as "1,3,5"; parts that are not
     * numbers are skipped.
     */
    public static IntList toIntListDecimal(String text, char delimiter) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        // Runs up to i == length so the part after the last delimiter is taken too. For example,
        // "1, x,3," gives [1,3].
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == delimiter) {
                String part = text.substring(start, i).trim();
                // Empty parts, as between two delimiters or after a trailing one, are skipped.
                if (part.length() > 0) {
                    try {
                        list.add(Integer.parseInt(part));
                    } catch (NumberFormatException e) {
                        // not a number: skipped
                    }
                }
                start = i + 1;
            }
        }
        return list;
    }

    public static int[] toIntArrayDecimal(String text, char delimiter) {
        return toIntListDecimal(text, delimiter).toArray();
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
