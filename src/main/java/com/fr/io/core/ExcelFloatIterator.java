package com.fr.io.core;

import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The floating elements whose top left corner lies in a window of a grid (width columns and
 * height rows from column, row), as copies placed from the window's top left.
 */
public class ExcelFloatIterator implements Iterator {

    private final Iterator<FloatElement> floats;

    public ExcelFloatIterator(ElementCase ec, int column, int row, int width, int height) {
        long left = ec.getColumnWidthList_DEC().getRangeValueFromZero(column).toFU();
        long right = ec.getColumnWidthList_DEC().getRangeValueFromZero(column + width).toFU();
        long top = ec.getRowHeightList_DEC().getRangeValueFromZero(row).toFU();
        long bottom = ec.getRowHeightList_DEC().getRangeValueFromZero(row + height).toFU();
        List<FloatElement> list = new ArrayList<FloatElement>();
        Iterator it = ec.floatIterator();
        while (it != null && it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            long x = fe.getLeftDistance().toFU();
            long y = fe.getTopDistance().toFU();
            if (x >= left && x < right && y >= top && y < bottom) {
                try {
                    FloatElement copy = (FloatElement) fe.clone();
                    copy.setLeftDistance(FU.getInstance(x - left));
                    copy.setTopDistance(FU.getInstance(y - top));
                    list.add(copy);
                } catch (CloneNotSupportedException e) {
                    list.add(fe);
                }
            }
        }
        this.floats = list.iterator();
    }

    public boolean hasNext() {
        return floats.hasNext();
    }

    public Object next() {
        return floats.next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
