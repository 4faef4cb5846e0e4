package com.fr.report.cell;

/**
 * A cell of an analysis (view) sheet.
 */
public class DefaultViewCellElement extends AbstractAnalyCellElement {

    private static final long serialVersionUID = 1L;

    public DefaultViewCellElement() {
    }

    public DefaultViewCellElement(int column, int row, Object value) {
        // A one by one cell.
        super(column, row, 1, 1, value);
    }

    public DefaultViewCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
