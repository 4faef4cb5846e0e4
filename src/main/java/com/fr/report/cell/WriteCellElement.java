package com.fr.report.cell;

/**
 * A calculated cell of a write (fill-in) sheet: it carries an editor and may be marked deleted
 * (its row was deleted in the browser).
 */
public interface WriteCellElement extends ResultCellElement, DynamicAttrElem, WidgetAttrElem {

    /**
     * True when the cell's row was deleted in the browser.
     */
    boolean isDel();

    void setDel(boolean del);

    /**
     * The value the cell had before it was first written (Constants.INIT_NULL until then).
     */
    Object getOriValue();

    /**
     * The first write is told apart by the value still being INIT_NULL.
     */
    void setOriValue(Object oriValue);
}
