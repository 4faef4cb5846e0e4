package com.fr.data.impl;

import java.io.Serializable;

/**
 * A property value of a submit or verify job that comes from a cell: the value and the index of
 * the cell's expanded copy it was taken from (-1 when not known).
 */
public class SubmitJobValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;
    private int index;

    public SubmitJobValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // A null value prints as an empty string.
        return value == null ? "" : value.toString();
    }
}
