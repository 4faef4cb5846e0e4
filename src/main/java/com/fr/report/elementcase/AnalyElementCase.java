package com.fr.report.elementcase;

import com.fr.report.cell.AnalyCellElement;

/**
 * The grid of a calculated analysis (view) block or sheet: its cells are analysis cells.
 */
public interface AnalyElementCase extends ResultElementCase {

    /**
     * Adds the analysis cell at the column and row it carries.
     */
    void addCellElement(AnalyCellElement ce);

    /**
     * Adds the cell; with override false a cell already at its place is kept.
     */
    void addCellElement(AnalyCellElement ce, boolean override);

    boolean removeCellElement(AnalyCellElement ce);

    AnalyCellElement getAnalyCellElement(int column, int row);

    /**
     * Removes and returns the analysis cell that starts at column, row.
     */
    AnalyCellElement removeAnalyCellElement(int column, int row);
}
