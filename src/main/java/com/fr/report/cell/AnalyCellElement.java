package com.fr.report.cell;

/**
 * A calculated cell of an analysis (view) sheet: its value can be sorted and filtered in the browser.
 */
public interface AnalyCellElement extends ResultCellElement, DynamicAttrElem, WidgetAttrElem {
}
