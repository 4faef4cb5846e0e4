package com.fr.stable.fun;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

/**
 * An extension (extra.xml) that changes cell values when printing.
 */
public interface PrintCellValueProvider {

    /** The value to paint for the cell, given the value the painter has made of it so far. */
    Object getCellValue(CellElement cell, Object value, Calculator calculator);
}
