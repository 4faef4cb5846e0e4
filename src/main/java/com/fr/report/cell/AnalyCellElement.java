package com.fr.report.cell;

import com.fr.report.core.box.BoxElement;
import com.fr.report.core.engine.NodeElement;

/**
 * A calculated cell of an analysis (view) sheet: its value can be sorted and filtered in the browser.
 * It knows the box of copies it belongs to and the cells it was expanded under.
 */
public interface AnalyCellElement extends ResultCellElement, DynamicAttrElem, WidgetAttrElem, NodeElement {

    /**
     * The copies of the same template cell under the same parents this cell is one of; null before
     * the sheet's boxes are built.
     */
    BoxElement getBoxElement();

    /**
     * True when a filter of the cell's own column (row) hid this cell's copies before.
     */
    boolean isSelfFilter();
}
