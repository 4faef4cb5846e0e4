package com.fr.fs.cache;

import java.util.Comparator;

/**
 * Orders folder ids (Long) ascending.
 */
public class IDComparator implements Comparator {

    private static final IDComparator instance = new IDComparator();

    public static IDComparator getInstance() {
        return instance;
    }

    private IDComparator() {
    }

    public int compare(Object o1, Object o2) {
        long a = ((Number) o1).longValue();
        long b = ((Number) o2).longValue();
        // Compared, not subtracted: (int) (a - b) loses the sign for ids more than 2^31 apart.
        // Fractional Numbers are truncated.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
