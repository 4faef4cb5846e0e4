package com.fr.web.core.reportcase;

import java.util.Iterator;

/**
 * A grid of cells as the HTML writers see it: rows are counted by index from 0; the row an index
 * stands for (in the sheet) may differ when the case shows only a part of a sheet. Sizes in pixels.
 */
public interface WebReportCase {

    /**
     * Columns have no index-to-sheet mapping; only rows do.
     */
    int getColumnCount();

    /** The number of rows (indexes) of the case. */
    int getRowCount();

    /**
     * The width in pixels of the column; getColWidth sums these over the whole grid.
     */
    int getColumnPixWidth(int column);

    /** The height in pixels of the row at the index. */
    int getRowPixHeight(int rowIndex);

    /** The cells of the row at the index. */
    Iterator getRow(int rowIndex);

    /** The sheet row of the index. */
    int getRowByIdx(int rowIndex);

    /** The index of the sheet row. */
    int getIdxByRow(int row);

    /** The float elements over the grid. */
    Iterator floatIterator();
}
