package com.fr.report.core.filter;

import com.fr.report.core.box.BoxElementBox;

/**
 * The box set of a cell whose own values filter it (the filter list marks the values hidden before).
 */
public class SelfFilterBoxElementBox extends BoxElementBox {

    /**
     * Adds nothing to BoxElementBox; the type alone marks a cell that filters itself.
     */
    public SelfFilterBoxElementBox(int columnIndex, int rowIndex) {
        super(columnIndex, rowIndex);
    }
}
