package com.fr.report.elementcase;

import com.fr.report.cell.CellElement;

import java.util.Iterator;

/**
 * Reads the cells of a grid row by row (exporters read result sheets and page parts through it).
 */
public interface ElementGetter {

    /**
     * The cell that starts at column, row.
     */
    CellElement getCellElement(int column, int row);

    /**
     * The cells that start in the row.
     */
    Iterator getRow(int row);

    int getColumnCount();

    int getRowCount();
}
