package com.fr.io.core;

import com.fr.general.FRLogger;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cells of a window of a grid (width columns and height rows from column, row), as copies moved
 * into window coordinates: a cell that starts before the window starts at its edge, spans are cut
 * at its end.
 */
public class ExcelCellIterator implements Iterator {

    private final Iterator<CellElement> cells;

    public ExcelCellIterator(ElementCase ec, int column, int row, int width, int height) {
        List<CellElement> list = new ArrayList<CellElement>();
        Iterator it = ec.intersect(column, row, width, height);
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            int c0 = Math.max(ce.getColumn(), column);
            int r0 = Math.max(ce.getRow(), row);
            int c1 = Math.min(ce.getColumn() + ce.getColumnSpan(), column + width);
            int r1 = Math.min(ce.getRow() + ce.getRowSpan(), row + height);
            try {
                list.add(ce.clone(c0 - column, r0 - row, c1 - c0, r1 - r0));
            } catch (CloneNotSupportedException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        this.cells = list.iterator();
    }

    public boolean hasNext() {
        return cells.hasNext();
    }

    public Object next() {
        return cells.next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
