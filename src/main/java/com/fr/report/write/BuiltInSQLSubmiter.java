package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The built-in submit: writes the report's values into a table of a named database connection.
 * Each column takes the value of a formula (usually a cell name); the key columns find the row:
 * it is updated when it exists, inserted otherwise. Cells that expanded give one row each. Values
 * go to the database as statement parameters. Rows deleted in the browser are deleted by their keys.
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {

    private static final long serialVersionUID = 1L;

    /** One column of the table and the formula of its value. */
    public static class ColumnConfig implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final String columnName;
        private final String value;
        private final boolean key;

        public ColumnConfig(String columnName, String value, boolean key) {
            this.columnName = columnName;
            this.value = value;
            this.key = key;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getValue() {
            return value;
        }

        public boolean isKey() {
            return key;
        }

        public boolean equals(Object obj) {
            return obj instanceof ColumnConfig && key == ((ColumnConfig) obj).key
                    && ComparatorUtils.equals(columnName, ((ColumnConfig) obj).columnName)
                    && ComparatorUtils.equals(value, ((ColumnConfig) obj).value);
        }

        /**
         * Hashes on the column name only, which equal configs share.
         */
        public int hashCode() {
            return columnName == null ? 0 : columnName.hashCode();
        }
    }

    private String dbName;
    private String tableName;
    private List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
    private transient Connection connection;

    public String getDBName() {
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnConfig(ColumnConfig config) {
        columns.add(config);
    }

    public int getColumnConfigCount() {
        return columns.size();
    }

    public ColumnConfig getColumnConfig(int index) {
        return columns.get(index);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * A connection to write through instead of the named one (kept open; the caller commits).
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void execute(final Report report, TableDataSource tableDataSource, Map parameterMap) throws Exception {
        super.execute(report, tableDataSource, parameterMap);
        // The checks in super run first, so a mismatch is thrown even when there is nothing to
        // write.
        if (StringUtils.isBlank(tableName) || columns.isEmpty()) {
            return;
        }
        final Calculator c = createCalculator(report, tableDataSource, parameterMap);
        // The submitter opens a connection from dbName only when none was set. Only that
        // connection is put into manual commit, committed, rolled back and closed; a given
        // connection is left as the caller set it.
        boolean own = connection == null;
        final Connection conn = own ? new NameDatabaseConnection(dbName).createConnection() : connection;
        try {
            if (own) {
                // the rows go in together: committed at the end, rolled back when one fails
                conn.setAutoCommit(false);
            }
            DBWritable.Action action = new DBWritable.Action() {
                // Index and level are ignored: each call writes the row that the calculator it is
                // given currently sees.
                public void run(int index, Calculator calculator, int maxLevel) throws Exception {
                    writeRow(conn, calculator);
                }

                public boolean isDynamic() {
                    return true;
                }
            };
            // When the report reports no rows for the related cells, the single row is written
            // once with the base calculator.
            int rows = ((DMLReport) report).setCurrentColumnRow(relatedColumnRows(), null, c, action, 0);
            if (rows <= 0) {
                action.run(0, c, 0);
            }
            // the rows deleted in the browser go from the table (found by their keys)
            ((DMLReport) report).setDeletedColumnRow(relatedColumnRows(), c, new DBWritable.Action() {
                public void run(int index, Calculator calculator, int maxLevel) throws Exception {
                    deleteRow(conn, calculator);
                }

                public boolean isDynamic() {
                    return true;
                }
            });
            if (own) {
                conn.commit();
            }
        } catch (Exception e) {
            if (own) {
                conn.rollback();
            }
            // The exception goes on to the caller after the rollback.
            throw e;
        } finally {
            if (own) {
                conn.close();
            }
        }
    }

    /**
     * The cells the column formulas name.
     */
    private ColumnRow[] relatedColumnRows() {
        // A LinkedHashSet keeps the first-seen order and drops a cell that several formulas name.
        Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
        for (ColumnConfig cc : columns) {
            if (StringUtils.isBlank(cc.getValue())) {
                continue;
            }
            try {
                ColumnRow[] crs = CalculatorUtils.relatedColumnRowArray(cc.getValue());
                for (int i = 0; crs != null && i < crs.length; i++) {
                    set.add(crs[i]);
                }
            } catch (Exception e) {
                // a formula that doesn't parse names no cells
            }
        }
        return set.toArray(new ColumnRow[set.size()]);
    }

    /**
     * Deletes the row the keys find; nothing without keys or when they are all empty.
     */
    private void deleteRow(Connection conn, Calculator c) throws Exception {
        List<String> keyNames = new ArrayList<String>();
        List<Object> keyValues = new ArrayList<Object>();
        boolean anyKey = false;
        for (ColumnConfig cc : columns) {
            if (cc.isKey()) {
                // A blank formula gives a null key value. Without any key column, anyKey stays
                // false and nothing is deleted.
                Object v = StringUtils.isBlank(cc.getValue()) ? null : c.evalValue(cc.getValue());
                keyNames.add(cc.getColumnName());
                keyValues.add(v);
                anyKey |= v != null && !"".equals(v);
            }
        }
        if (!anyKey) {
            return;
        }
        // Parameters are bound in key column order, matching the "?" order appendKeys writes.
        StringBuilder sql = appendKeys(new StringBuilder("DELETE FROM ").append(tableName).append(" WHERE "), keyNames);
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
            for (int i = 0; i < keyValues.size(); i++) {
                ps.setObject(i + 1, keyValues.get(i));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Updates the row the keys find, or inserts it; a row whose keys are all empty is left out.
     */
    private void writeRow(Connection conn, Calculator c) throws Exception {
        List<String> keyNames = new ArrayList<String>();
        List<Object> keyValues = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        boolean anyKey = false;
        for (ColumnConfig cc : columns) {
            Object v = StringUtils.isBlank(cc.getValue()) ? null : c.evalValue(cc.getValue());
            if (cc.isKey()) {
                keyNames.add(cc.getColumnName());
                keyValues.add(v);
                anyKey |= v != null && !"".equals(v);
            } else {
                names.add(cc.getColumnName());
                values.add(v);
            }
        }
        // A row whose keys are all null or "" is skipped. Without key columns at all, every row
        // goes straight to the insert, with no update or lookup first.
        if (!keyNames.isEmpty() && !anyKey) {
            return;
        }
        int updated = 0;
        // Example: key A and columns B, C give "UPDATE T SET B = ?, C = ? WHERE A = ?" with
        // parameters B, C, A. Values are bound before keys, in SET then WHERE order.
        if (!keyNames.isEmpty() && !names.isEmpty()) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
            for (int i = 0; i < names.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(names.get(i)).append(" = ?");
            }
            appendKeys(sql.append(" WHERE "), keyNames);
            PreparedStatement ps = conn.prepareStatement(sql.toString());
            try {
                int k = 1;
                for (Object v : values) {
                    ps.setObject(k++, v);
                }
                for (Object v : keyValues) {
                    ps.setObject(k++, v);
                }
                updated = ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
        // With only key columns there is nothing to update, so a SELECT checks whether the row
        // exists. A found row counts as updated.
        if (!keyNames.isEmpty() && names.isEmpty()) {
            StringBuilder sql = appendKeys(new StringBuilder("SELECT 1 FROM ").append(tableName).append(" WHERE "), keyNames);
            PreparedStatement ps = conn.prepareStatement(sql.toString());
            try {
                for (int i = 0; i < keyValues.size(); i++) {
                    ps.setObject(i + 1, keyValues.get(i));
                }
                ResultSet rs = ps.executeQuery();
                try {
                    updated = rs.next() ? 1 : 0;
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        }
        // No updated or found row means the row is new and is inserted.
        if (updated > 0) {
            return;
        }
        // Keys come first, then the other columns. With the example above: "INSERT INTO T (A, B,
        // C) VALUES (?, ?, ?)".
        List<String> all = new ArrayList<String>(keyNames);
        all.addAll(names);
        List<Object> allValues = new ArrayList<Object>(keyValues);
        allValues.addAll(values);
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(all.get(i));
            marks.append(i > 0 ? ", " : "").append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
            for (int i = 0; i < allValues.size(); i++) {
                ps.setObject(i + 1, allValues.get(i));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Appends the condition "KEY1 = ? AND KEY2 = ?" on the key columns.
     */
    private static StringBuilder appendKeys(StringBuilder sql, List<String> keyNames) {
        // For [ID, YEAR] this appends "ID = ? AND YEAR = ?". Callers pass at least one key, so the
        // WHERE is never left empty.
        for (int i = 0; i < keyNames.size(); i++) {
            sql.append(i > 0 ? " AND " : "").append(keyNames.get(i)).append(" = ?");
        }
        return sql;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Table".equals(tag)) {
            dbName = reader.getAttrAsString("dbName", null);
            tableName = reader.getAttrAsString("name", null);
        } else if ("ColumnConfigs".equals(tag)) {
            // A ColumnConfigs element replaces the whole list rather than adding to it.
            columns.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "ColumnConfig".equals(r.getTagName())) {
                        // A missing value reads as null and is written as a null value. isKey
                        // defaults to false.
                        columns.add(new ColumnConfig(r.getAttrAsString("name", null), r.getAttrAsString("value", null),
                                r.getAttrAsBoolean("isKey", false)));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Table");
        // Null names are left out and read back as null.
        if (dbName != null) {
            writer.attr("dbName", dbName);
        }
        if (tableName != null) {
            writer.attr("name", tableName);
        }
        writer.end();
        writer.startTAG("ColumnConfigs");
        for (ColumnConfig cc : columns) {
            writer.startTAG("ColumnConfig").attr("name", cc.getColumnName()).attr("isKey", cc.isKey());
            // A null formula is left out, so it reads back as null.
            if (cc.getValue() != null) {
                writer.attr("value", cc.getValue());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter s = (BuiltInSQLSubmiter) super.clone();
        // A new list, so adding columns to the copy leaves the original alone. The configs are
        // immutable and can be shared. The copy has no connection and opens its own from dbName
        // unless one is set.
        s.columns = new ArrayList<ColumnConfig>(columns);
        s.connection = null;
        return s;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(dbName, ((BuiltInSQLSubmiter) obj).dbName)
                && ComparatorUtils.equals(tableName, ((BuiltInSQLSubmiter) obj).tableName)
                && columns.equals(((BuiltInSQLSubmiter) obj).columns);
    }

    public int hashCode() {
        // hashCode uses only the name, which equal submitters share.
        return super.hashCode();
    }
}
