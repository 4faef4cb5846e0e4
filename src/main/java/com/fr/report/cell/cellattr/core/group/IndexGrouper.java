package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * Each row its own group, the groups in row order: a plain list of the column.
 */
public class IndexGrouper extends RecordGrouper {

    private static final long serialVersionUID = 1L;

    public Group[] group(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        // Null rows means every row. An empty array gives no groups, and a negative column gives
        // null values.
        rows = rowsOf(dm, rows);
        Group[] groups = new Group[rows.length];
        for (int i = 0; i < rows.length; i++) {
            groups[i] = new Group(valueAt(dm, rows[i], columnIndex), new int[]{rows[i]});
        }
        return groups;
    }
}
