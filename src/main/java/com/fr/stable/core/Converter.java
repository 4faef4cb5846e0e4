package com.fr.stable.core;

/**
 * Turns a page into another form (HTML, a painting...) when asked.
 */
public interface Converter {

    /**
     * Takes and returns nothing, so where the result goes is up to the implementation.
     */
    void convert();
}
