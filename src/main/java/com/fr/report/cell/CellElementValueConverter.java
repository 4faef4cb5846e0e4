package com.fr.report.cell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cells to their values.
 */
public class CellElementValueConverter {

    /**
     * Only static use; no instances.
     */
    private CellElementValueConverter() {
    }

    /**
     * A cell's shown value; for a list or array of cells the list of their values; anything else as it is.
     */
    public static Object cellElement2CellValue(Object o) {
        if (o instanceof CellElement) {
            return ((CellElement) o).getShowValue();
        }
        // Only object arrays are walked; a primitive array passes through as it is.
        if (o instanceof Object[]) {
            List<Object> list = new ArrayList<Object>();
            for (Object e : (Object[]) o) {
                // Nested arrays and collections become nested lists, in the order they iterate.
                list.add(cellElement2CellValue(e));
            }
            return list;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object e : (Collection) o) {
                list.add(cellElement2CellValue(e));
            }
            return list;
        }
        return o;
    }
}
