package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of columns whose values together must be unique in a table.
 */
public class UniqueKey {

    private List columns = new ArrayList();

    public void addColumn(Column column) {
        columns.add(column);
    }

    /**
     * Returns a new array on each call, with the columns in the order they were added.
     */
    public Column[] getColumns() {
        return (Column[]) columns.toArray(new Column[columns.size()]);
    }
}
