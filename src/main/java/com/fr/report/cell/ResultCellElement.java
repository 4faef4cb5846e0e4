package com.fr.report.cell;

/**
 * A calculated cell of a result sheet.
 */
public interface ResultCellElement extends CellElement {

    /**
     * True for a cell of a write (fill-in) sheet, which carries an editor.
     */
    boolean isWriter();

    /**
     * True for a cell of an analysis (view) sheet.
     */
    boolean isView();
}
