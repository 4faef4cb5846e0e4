package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Splits the rows of a data column into groups.
 */
public abstract class RecordGrouper implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Groups the given rows (all rows when null) by the values of the data column columnIndex.
     */
    public abstract Group[] group(DataModel dm, int columnIndex, int[] rows, Calculator calculator);

    /**
     * The groups one by one.
     */
    public Iterator groupIterator(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        // All groups are made before iteration starts. The iterator cannot remove.
        return Arrays.asList(group(dm, columnIndex, rows, calculator)).iterator();
    }

    /**
     * The rows to group: the given ones, or every row of the model.
     */
    protected static int[] rowsOf(DataModel dm, int[] rows) {
        if (rows != null) {
            // The given array is used as is, with no copy.
            return rows;
        }
        int count = 0;
        try {
            count = dm.getRowCount();
        } catch (TableDataException e) {
            // A model that can't count its rows is treated as empty, so grouping gives no groups
            // instead of failing.
            count = 0;
        }
        // Math.max keeps a negative count from making a negative array size.
        int[] all = new int[Math.max(count, 0)];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return all;
    }

    /**
     * The value at a row of the column; null when it can't be read.
     */
    protected static Object valueAt(DataModel dm, int row, int columnIndex) {
        if (columnIndex < 0) {
            // A negative column gives null for every row; the rows are still grouped.
            return null;
        }
        try {
            return dm.getValueAt(row, columnIndex);
        } catch (TableDataException e) {
            // An unreadable value counts as null.
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equal by class alone. Subclasses with state add their own fields on top.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
