package com.fr.base.headerfooter;

/**
 * A line break.
 */
public class NewLineHFElement extends TextHFElement {

    private static final long serialVersionUID = 1L;

    public NewLineHFElement() {
        super("\n");
    }

    /**
     * Always a line break, whatever setText later stores.
     */
    public String toString() {
        return "\n";
    }
}
