package com.fr.page;

/**
 * A set of pages that can be printed or exported one after the other.
 */
public interface PrintableSet {

    /**
     * The number of pages; only to be trusted when the set's size is predictable.
     *
     * @return 页数
     */
    int size();
}
