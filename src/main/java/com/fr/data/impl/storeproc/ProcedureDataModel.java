package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;

/**
 * One result of a stored procedure call (a result set or an output parameter), named like
 * "Table", "Table1" or the parameter's name.
 */
public abstract class ProcedureDataModel extends AbstractDataModel {

    private String[] columnName;
    private String name;

    protected ProcedureDataModel(String[] columnName, String name) {
        // A null column array becomes an empty one, so getColumnCount and getColumnName never hit
        // a null array.
        this.columnName = columnName == null ? new String[0] : columnName;
        this.name = name;
    }

    public int getColumnCount() {
        return columnName.length;
    }

    public String getColumnName(int columnIndex) {
        // An index out of range gives null instead of an exception.
        return columnIndex >= 0 && columnIndex < columnName.length ? columnName[columnIndex] : null;
    }

    public String[] getColumnName() {
        // The array itself is returned, so a caller's changes to it show up here.
        return columnName;
    }

    public String getName() {
        return name;
    }

    /**
     * Puts this result's columns, rows and name into the embedded data set.
     */
    public abstract void trans2TableData(EmbeddedTableData data);

    /**
     * Takes the columns and name of an embedded data set; subclasses take its rows.
     */
    public void trans2Self(EmbeddedTableData data) {
        String[] names = new String[data.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = data.getColumnName(i);
        }
        this.columnName = names;
        this.name = data.getName();
    }
}
