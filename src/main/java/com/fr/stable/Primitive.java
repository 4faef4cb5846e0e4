package com.fr.stable;

import java.io.Serializable;

/**
 * Marker values: NULL stands for an empty value, NOFILTER for a filter that lets every row pass.
 */
public class Primitive implements Serializable {

    /**
     * Compare with ==. isNull does this, and readResolve keeps a single instance after
     * deserialising.
     */
    public static final Primitive NULL = new Primitive("");
    public static final Primitive NOFILTER = new Primitive("NOFILTER");

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    /**
     * Without this, deserialising would make new objects that == checks against NULL or NOFILTER
     * miss. Any text other than "" maps to NOFILTER.
     */
    private Object readResolve() {
        return "".equals(text) ? NULL : NOFILTER;
    }
}
