package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Some rows of another data model, seen as a model of their own (row i is the i-th given row).
 */
public class RowsDataModel implements DataModel {

    private final DataModel source;
    private final int[] rows;

    public RowsDataModel(DataModel source, int[] rows) {
        this.source = source;
        // A null array gives an empty model.
        this.rows = rows == null ? new int[0] : rows;
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return source.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return rows.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // A position out of range gives null rather than an exception. The stored row numbers go
        // to the source as given and may repeat.
        if (rowIndex < 0 || rowIndex >= rows.length) {
            return null;
        }
        return source.getValueAt(rows[rowIndex], columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < rows.length;
    }

    /**
     * The source stays open: it belongs to whoever made it.
     */
    public void release() throws Exception {
    }
}
