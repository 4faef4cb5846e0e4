package com.fr.base.headerfooter;

import java.io.Serializable;

/**
 * One element of a page header or footer part (left, centre or right): a text, the date, the
 * time, the page number, the number of pages or a line break. Its toString is the text a header
 * writes for it, with [page] and [pages] standing for the page number and the page count.
 */
public abstract class HFElement implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
