package com.fr.transfer.cal;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one transferred record into a database table: the record's values go to the columns of
 * the column configs, in order; key columns find the row to change.
 */
public abstract class SubmitJober {

    /**
     * Values match these configs by position; every values array must be at least as long as
     * columnConfigs.
     */
    protected Table table;
    protected SAPTransferColumnConfig[] columnConfigs;

    protected SubmitJober(Table table, SAPTransferColumnConfig[] columnConfigs) {
        this.table = table;
        this.columnConfigs = columnConfigs;
    }

    /**
     * Writes the record through the connection; the caller commits.
     */
    public abstract void dealSubmit(Dialect dialect, Connection conn, Object[] values) throws Exception;

    /**
     * The positions of the key columns; every column when none is a key.
     */
    protected int[] keyIndexes() {
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < columnConfigs.length; i++) {
            if (columnConfigs[i].isKey()) {
                keys.add(Integer.valueOf(i));
            }
        }
        // With no key column the whole record identifies the row: update then matches only rows
        // already equal to it, and delete removes exact copies.
        if (keys.isEmpty()) {
            for (int i = 0; i < columnConfigs.length; i++) {
                keys.add(Integer.valueOf(i));
            }
        }
        int[] result = new int[keys.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = keys.get(i).intValue();
        }
        return result;
    }

    /**
     * " WHERE k1 = ? AND k2 IS NULL ...", and the values that go with it into params.
     */
    protected String where(Dialect dialect, Object[] values, List<Object> params) {
        StringBuilder sb = new StringBuilder(" WHERE ");
        int[] keys = keyIndexes();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(dialect.column2SQL(columnConfigs[keys[i]].getColumnName()));
            // "= NULL" never matches in SQL, so a null key becomes IS NULL and adds no parameter,
            // keeping marks and params aligned. Key columns ID and NAME with values {7, null} give
            // ID = ? AND NAME IS NULL and params [7].
            if (values[keys[i]] == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                params.add(values[keys[i]]);
            }
        }
        return sb.toString();
    }

    /**
     * Runs the statement with its values; gives the number of rows changed.
     */
    protected static int execute(Connection conn, String sql, List<Object> params) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        } finally {
            // Closed even when the statement fails.
            DBUtils.closeStatement(ps);
        }
    }

    protected int insert(Dialect dialect, Connection conn, Object[] values) throws Exception {
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(dialect.table2SQL(table)).append(" (");
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (int i = 0; i < columnConfigs.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(columnConfigs[i].getColumnName()));
            marks.append(i == 0 ? "?" : ", ?");
            params.add(values[i]);
        }
        sb.append(") VALUES (").append(marks).append(")");
        return execute(conn, sb.toString(), params);
    }

    protected int update(Dialect dialect, Connection conn, Object[] values) throws Exception {
        StringBuilder sb = new StringBuilder("UPDATE ").append(dialect.table2SQL(table)).append(" SET ");
        List<Object> params = new ArrayList<Object>();
        int set = 0;
        for (int i = 0; i < columnConfigs.length; i++) {
            if (columnConfigs[i].isKey()) {
                continue;
            }
            sb.append(set++ == 0 ? "" : ", ").append(dialect.column2SQL(columnConfigs[i].getColumnName())).append(" = ?");
            params.add(values[i]);
        }
        // Nothing to set when every column is a key: no statement runs and 0 is returned.
        if (set == 0) {
            return 0;
        }
        // Added after the SET values, so params follow the order of the ? marks in the SQL.
        sb.append(where(dialect, values, params));
        return execute(conn, sb.toString(), params);
    }

    protected int delete(Dialect dialect, Connection conn, Object[] values) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String sql = "DELETE FROM " + dialect.table2SQL(table) + where(dialect, values, params);
        return execute(conn, sql, params);
    }
}
