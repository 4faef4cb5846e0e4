package com.fr.report.elementcase;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.ResultCellElement;

/**
 * The grid of a calculated sheet: result cells, and for each row and column the template row or
 * column it came from.
 */
public interface ResultElementCase extends ElementCase {

    ResultCellElement getResultCellElement(int column, int row);

    /**
     * For each result row, the template row it was expanded from.
     */
    int[] getRowMappingArray();

    /**
     * For each result column, the template column it was expanded from.
     */
    int[] getColumnMappingArray();

    void addRowPrivilegeControl(int row, String name);

    void addColumPrivilegeControl(int column, String name);

    void removeRowPrivilegeControl(int row, String name);

    void removeColumPrivilegeControl(int column, String name);

    /**
     * The privilege control kept for the result row.
     */
    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);

    /**
     * The privilege control kept for the result column.
     */
    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);
}
