package com.fr.base.headerfooter;

import java.io.Serializable;

/**
 * One element of a page header or footer part (left, centre or right): a text, the date, the
 * time, the page number, the number of pages or a line break (ReportHF paints them, the Excel
 * exporters write them as header codes).
 */
public abstract class HFElement implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field-by-field copy: a subclass's font object is shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
