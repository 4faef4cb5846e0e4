package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * A chart as the report code sees it: read from and written to XML, cloned with its report.
 */
public abstract class BaseChart implements XMLable {
    private static final long serialVersionUID = 1L;

    /**
     * Object's field-by-field copy: objects held in fields are shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
