package com.fr.stable.fun;

/**
 * An extension (extra.xml) that changes cell values exported to Excel.
 */
public interface ExcelExportCellValueProvider {
}
