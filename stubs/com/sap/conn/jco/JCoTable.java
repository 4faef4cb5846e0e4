/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: rows of records and a cursor on the current row, which getValue and setValue use.
 */
public class JCoTable extends JCoRecord {

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    public JCoTable(JCoMetaData metaData) {
        super(metaData);
    }

    protected Object[] values() {
        if (row < 0 || row >= rows.size()) {
            throw new IndexOutOfBoundsException("No current row in table " + metaData.getName());
        }
        return rows.get(row);
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int index) {
        row = index;
    }

    public int getRow() {
        return row;
    }

    /**
     * Moves to the next row; false (staying put) at the last one.
     */
    public boolean nextRow() {
        if (row + 1 < rows.size()) {
            row++;
            return true;
        }
        return false;
    }

    public void firstRow() {
        row = rows.isEmpty() ? -1 : 0;
    }

    /**
     * Adds a row at the end and makes it current.
     */
    public void appendRow() {
        rows.add(newValues());
        row = rows.size() - 1;
    }

    /**
     * Adds n rows at the end; the first of them is current.
     */
    public void appendRows(int n) {
        int first = rows.size();
        for (int i = 0; i < n; i++) {
            rows.add(newValues());
        }
        row = n > 0 ? first : row;
    }

    /**
     * Inserts a row at that position (or at the end) and makes it current.
     */
    public void insertRow(int index) {
        int at = Math.max(0, Math.min(index, rows.size()));
        rows.add(at, newValues());
        row = at;
    }

    public void deleteRow(int index) {
        rows.remove(index);
        row = Math.min(row, rows.size() - 1);
    }

    public void clear() {
        rows.clear();
        row = -1;
    }
}
