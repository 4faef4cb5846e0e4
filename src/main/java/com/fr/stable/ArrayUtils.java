package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Array helpers; the Object[] results keep the element type of the given array.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int indexOf(Object[] array, Object o) {
        for (int i = 0; array != null && i < array.length; i++) {
            // Null is found by identity and other values by equals. A null array finds nothing and
            // gives -1.
            if (o == null ? array[i] == null : o.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int v) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(long[] array, long v) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object o) {
        return indexOf(array, o) != -1;
    }

    public static boolean contains(int[] array, int v) {
        return indexOf(array, v) != -1;
    }

    /** Both arrays joined; null when both are null, a copy of the other when one is null. */
    public static Object[] addAll(Object[] a, Object[] b) {
        if (a == null || b == null) {
            // When one array is null the result is a shallow copy of the other, so it never is the
            // caller's array.
            return a == null ? (b == null ? null : b.clone()) : a.clone();
        }
        // The result takes a's element type, so joining a String[] with an Integer[] throws
        // ArrayStoreException on the second copy.
        Object[] r = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** A new array with the element appended. */
    public static Object[] add(Object[] array, Object o) {
        // With no array, the type comes from the element. add(null, "x") gives a String[], and
        // add(null, null) gives an Object[].
        Class type = array != null ? array.getClass().getComponentType() : o != null ? o.getClass() : Object.class;
        int n = array == null ? 0 : array.length;
        Object[] r = (Object[]) Array.newInstance(type, n + 1);
        if (n > 0) {
            System.arraycopy(array, 0, r, 0, n);
        }
        // An element that does not fit the array's type throws ArrayStoreException here.
        r[n] = o;
        return r;
    }

    public static long[] add(long[] array, long v) {
        int n = array == null ? 0 : array.length;
        long[] r = new long[n + 1];
        if (n > 0) {
            System.arraycopy(array, 0, r, 0, n);
        }
        r[n] = v;
        return r;
    }

    /** A new array without the element at the index. */
    public static long[] remove(long[] array, int index) {
        // A null array throws NullPointerException here, not IndexOutOfBoundsException.
        if (index < 0 || index >= array.length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + array.length);
        }
        long[] r = new long[array.length - 1];
        System.arraycopy(array, 0, r, 0, index);
        // The tail moves left by one. Removing index 1 of {5, 6, 7} gives {5, 7}.
        System.arraycopy(array, index + 1, r, index, r.length - index);
        return r;
    }
}
