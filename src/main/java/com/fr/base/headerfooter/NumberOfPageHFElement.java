package com.fr.base.headerfooter;

/**
 * The number of pages of the report.
 */
public class NumberOfPageHFElement extends TextHFElement {

    private static final long serialVersionUID = 1L;

    public NumberOfPageHFElement() {
        super("[pages]");
    }

    /**
     * Always the marker, whatever setText later stores.
     */
    public String toString() {
        return "[pages]";
    }
}
