package com.fr.report.report;

import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;

/**
 * A calculated sheet that is one grid of cells; cells can be added to it.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    default void addCellElement(ResultCellElement cell) {
        addCellElement((CellElement) cell);
    }

    default void addCellElement(ResultCellElement cell, boolean override) {
        addCellElement((CellElement) cell, override);
    }

    default boolean removeCellElement(ResultCellElement cell) {
        return removeCellElement((CellElement) cell);
    }

    default ResultCellElement removeResultCellElement(int column, int row) {
        CellElement ce = removeCellElement(column, row);
        return ce instanceof ResultCellElement ? (ResultCellElement) ce : null;
    }

    /**
     * Where the grid sits: from the top left, as wide and high as its columns and rows.
     */
    default UnitRectangle getBounds() {
        return new UnitRectangle(FU.ZERO, FU.ZERO, getColumnWidthList_DEC().getRangeValueFromZero(getColumnCount()),
                getRowHeightList_DEC().getRangeValueFromZero(getRowCount()));
    }

    /**
     * Places the grid; grids that always sit at the top left don't move.
     */
    default void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException(getClass().getName() + " can't be placed");
    }

    /**
     * The i-th free-layout block of the sheet; null for a plain grid sheet.
     */
    ResultBlock getResultBlock(int index);

    /**
     * The grid of the sheet.
     */
    default ResultElementCase getDefaultResultBlock() {
        return this;
    }
}
