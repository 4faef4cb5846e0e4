package com.fr.fs.cache;

import java.util.Comparator;

/**
 * Orders the entries of a folder (keyed by EntryTypeAndID) by type, then id.
 */
public class EntryComparator implements Comparator {

    private static final EntryComparator instance = new EntryComparator();

    public static EntryComparator getInstance() {
        return instance;
    }

    private EntryComparator() {
    }

    public int compare(Object o1, Object o2) {
        EntryTypeAndID a = (EntryTypeAndID) o1;
        EntryTypeAndID b = (EntryTypeAndID) o2;
        if (a.getType() != b.getType()) {
            // Type decides first, so type 1 with id 99 sorts before type 2 with id 1. Comparing
            // instead of subtracting avoids overflow.
            return a.getType() < b.getType() ? -1 : 1;
        }
        return a.getId() < b.getId() ? -1 : (a.getId() == b.getId() ? 0 : 1);
    }
}
