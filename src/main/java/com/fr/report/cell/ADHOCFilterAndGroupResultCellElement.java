package com.fr.report.cell;

/**
 * The cell of a field grouped by the user's own groups (number ranges, periods, named lists of
 * strings): one copy per group, showing the group's name.
 */
public class ADHOCFilterAndGroupResultCellElement extends ADHOCFilterAndGroupCellElement {

    private static final long serialVersionUID = 1L;

    public ADHOCFilterAndGroupResultCellElement() {
    }

    /**
     * Starts as its parent does: a DSColumn of columnName that expands top to bottom.
     */
    public ADHOCFilterAndGroupResultCellElement(int column, int row, String columnName) {
        super(column, row, columnName);
    }
}
