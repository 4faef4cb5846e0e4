package com.fr.general;

import com.fr.stable.StableUtils;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Null-safe equality and ordering of values; arrays are compared element by element.
 */
public class ComparatorUtils {

    /** Equal when both are null, equal by equals(), or arrays of equal length with equal elements. */
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else if (a.getClass().isArray() && b.getClass().isArray()) {
            // Arrays of any component type, primitives included, are read by reflection, and
            // nested arrays compare recursively.
            int n = Array.getLength(a);
            if (n != Array.getLength(b)) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!equals(Array.get(a, i), Array.get(b, i))) {
                    return false;
                }
            }
            return true;
        }
        // An array against a non-array falls through to equals, which for arrays is identity.
        return a.equals(b);
    }

    /**
     * Orders two values: null first, numbers by value (so is a text holding a number against a number),
     * dates by time, other comparables of one class by compareTo, anything else by its string form.
     */
    public static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        } else if (a == null || b == null) {
            // Null sorts before everything; the case of two nulls is already caught by a == b.
            return a == null ? -1 : 1;
        } else if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by double value, so Integer 2 and Double 2.0
            // give 0.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Number && b instanceof String && StableUtils.string2Number((String) b) != null) {
            return compare(a, StableUtils.string2Number((String) b));
        } else if (a instanceof String && b instanceof Number && StableUtils.string2Number((String) a) != null) {
            return compare(StableUtils.string2Number((String) a), b);
        } else if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        } else if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed types order by text, e.g. Boolean true against "abc" compares "true" with "abc".
        return a.toString().compareTo(b.toString());
    }

    /**
     * True when arg1 is in arg2: an element of an FArray or array, a part of a string,
     * otherwise equal to it.
     */
    public static boolean arg1InArg2(Object arg1, Object arg2) {
        if (arg2 instanceof FArray) {
            // The FArray's list is copied into an Object[], so the array branch below handles both
            // forms.
            arg2 = ((FArray) arg2).toList().toArray();
        }
        if (arg2 != null && arg2.getClass().isArray()) {
            for (int i = 0, n = Array.getLength(arg2); i < n; i++) {
                if (equals(arg1, Array.get(arg2, i))) {
                    return true;
                }
            }
            return false;
        } else if (arg1 instanceof String && arg2 instanceof String) {
            // Two strings test containment, so "b" is in "abc".
            return ((String) arg2).contains((String) arg1);
        }
        // A null arg2 ends here, and the result is true only when arg1 is null too.
        return equals(arg1, arg2);
    }
}
