package com.fr.report.cell.cellattr.core.attribute;

import java.io.Serializable;

/**
 * A key of a cell's optional attributes: its slot in the OptionalAttribute array.
 * Each kind of cell (template, page, form, analysis, write) numbers its keys from 0.
 */
public class CellElementAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keys of different kinds of cell reuse the same numbers, so a key must only index its own
     * kind's array. Keys have no equals, so they compare by identity.
     */
    public final int idx;

    public CellElementAttribute(int idx) {
        this.idx = idx;
    }

    public String toString() {
        return "CellElementAttribute[" + idx + "]";
    }
}
