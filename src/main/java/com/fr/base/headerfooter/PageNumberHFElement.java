package com.fr.base.headerfooter;

/**
 * The number of the page.
 */
public class PageNumberHFElement extends TextHFElement {

    private static final long serialVersionUID = 1L;

    public PageNumberHFElement() {
        super("[page]");
    }

    /**
     * Always the marker, whatever setText later stores.
     */
    public String toString() {
        return "[page]";
    }
}
