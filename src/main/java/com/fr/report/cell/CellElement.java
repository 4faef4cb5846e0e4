package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A cell of a grid: its place and span, its value and style, and its optional attributes.
 */
public interface CellElement extends XMLable, FCloneable, Serializable {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    Object getValue();

    /**
     * getShowValue follows from this value; a formula shows its result.
     */
    void setValue(Object value);

    /**
     * The value as shown: a formula's result in place of the formula.
     */
    Object getShowValue();

    /**
     * The style; never null (the default style when none is set).
     */
    Style getStyle();

    void setStyle(Style style);

    /**
     * Each attribute may be null when the cell has none.
     */
    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr attr);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr attr);

    /**
     * How the cell expands; null for a cell that has no expand settings.
     */
    CellExpandAttr getCellExpandAttr();

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup group);

    /**
     * A copy of the cell at another place.
     */
    CellElement clone(int column, int row) throws CloneNotSupportedException;

    /**
     * A copy of the cell at another place with another span.
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;

    /**
     * As clone(column, row), for callers that can't handle the checked exception.
     */
    default CellElement deriveCellElement(int column, int row) {
        // The copy keeps this cell's spans.
        return deriveCellElement(column, row, getColumnSpan(), getRowSpan());
    }

    /**
     * As clone(column, row, columnSpan, rowSpan), for callers that can't handle the checked exception.
     */
    default CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        try {
            return clone(column, row, columnSpan, rowSpan);
        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped unchecked, with the original as the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy at the same place with the same spans.
     */
    Object clone() throws CloneNotSupportedException;
}
