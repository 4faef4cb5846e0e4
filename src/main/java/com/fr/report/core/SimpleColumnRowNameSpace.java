package com.fr.report.core;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell names read straight from a calculated grid: A1 is the value of the cell at A1 (nothing
 * expands any more), A1:B3 the list of the values in the block, row by row.
 */
public class SimpleColumnRowNameSpace {

    /**
     * Only static use: the class holds no state.
     */
    private SimpleColumnRowNameSpace() {
    }

    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        // A missing range or grid gives null.
        if (range == null || ec == null) {
            return null;
        }
        ColumnRow from = range.getFrom().getTargetColumnRow();
        // A single cell gives its own value, not a list of one.
        if (range.getTo() == null) {
            return valueAt(ec, from.getColumn(), from.getRow());
        }
        ColumnRow to = range.getTo().getTargetColumnRow();
        List<Object> values = new ArrayList<Object>();
        // The corners may come in any order, so C3:A1 walks the same block as A1:C3, rows outer
        // and columns inner. Empty cells are left out, so a 2x3 block with one empty cell gives
        // five values.
        for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
            for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                Object v = valueAt(ec, c, r);
                if (v != null) {
                    values.add(v);
                }
            }
        }
        return values;
    }

    private static Object valueAt(ElementCase ec, int column, int row) {
        CellElement ce = ec.getCellElement(column, row);
        // A place with no cell gives null.
        return ce == null ? null : ce.getShowValue();
    }
}
