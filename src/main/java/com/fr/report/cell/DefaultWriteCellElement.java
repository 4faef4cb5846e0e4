package com.fr.report.cell;

/**
 * A cell of a write (fill-in) sheet.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {

    private static final long serialVersionUID = 1L;

    public DefaultWriteCellElement() {
    }

    public DefaultWriteCellElement(int column, int row) {
        // An empty one by one cell with a null value.
        this(column, row, null);
    }

    public DefaultWriteCellElement(int column, int row, Object value) {
        // A one by one cell.
        super(column, row, 1, 1, value);
    }

    public DefaultWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
