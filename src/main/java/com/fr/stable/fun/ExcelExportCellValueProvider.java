package com.fr.stable.fun;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

/**
 * An extension (extra.xml) that changes cell values exported to Excel.
 */
public interface ExcelExportCellValueProvider {

    /** The value to write for the cell, given the value the exporter has made of it so far. */
    Object getCellValue(CellElement cell, Object value, Calculator calculator);
}
