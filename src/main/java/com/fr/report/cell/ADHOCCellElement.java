package com.fr.report.cell;

/**
 * A template cell an ad hoc report puts in its sheet: a heading, a title, a calculated column's
 * formula, or (in the subclasses) a data column that groups, filters and sums. Its style,
 * highlights, sort and filter are set from the report's JSON (ADHOCUtils).
 */
public class ADHOCCellElement extends DefaultTemplateCellElement {

    /**
     * Fixed, so serialized cells stay readable while the fields stay compatible; change it only
     * when they no longer are.
     */
    private static final long serialVersionUID = 1L;

    public ADHOCCellElement() {
    }

    public ADHOCCellElement(int column, int row) {
        super(column, row);
    }

    public ADHOCCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public ADHOCCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
