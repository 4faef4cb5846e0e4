package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.PostgreSQLDialect;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one SQL query, read in full the first time the model is asked for anything; the
 * connection is closed right after.
 */
class DBDataModel extends AbstractDataModel {

    private final Connection database;
    private final SQLTemplate template;

    private String[] columnNames;
    private List<Object[]> rows;

    DBDataModel(Connection database, SQLTemplate template) {
        this.database = database;
        this.template = template;
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        load();
        return columnIndex >= 0 && columnIndex < columnNames.length ? columnNames[columnIndex] : null;
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    /**
     * The value at a cell; null outside the table.
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        load();
        if (rowIndex < 0 || rowIndex >= rows.size() || columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return rows.get(rowIndex)[columnIndex];
    }

    /**
     * Drops the rows; a later read runs the query again.
     */
    public synchronized void release() {
        // Both are cleared under the same lock as load, so the next read sees rows as null and
        // runs the query again.
        rows = null;
        columnNames = null;
    }

    private synchronized void load() throws TableDataException {
        // rows is set only after a full read, so a failed load leaves it null and the next call
        // retries.
        if (rows != null) {
            return;
        }
        // Checked before any connection is opened, so a failure here leaves nothing to close.
        if (database == null || template.getSQL() == null) {
            throw new TableDataException("The data set has no connection or no query.");
        }
        java.sql.Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = database.createConnection();
            statement = connection.prepareStatement(template.getSQL());
            List<Object> values = template.getValues();
            // PostgreSQL compares a varchar with no number or date: text goes untyped, read as its column
            boolean untyped = DialectFactory.generateDialect(connection) instanceof PostgreSQLDialect;
            for (int i = 0; i < values.size(); i++) {
                if (untyped && values.get(i) instanceof String) {
                    statement.setObject(i + 1, values.get(i), Types.OTHER);
                } else {
                    statement.setObject(i + 1, values.get(i));
                }
            }
            FRLogger.getLogger().info("SQL:\n" + template.getSQL());
            resultSet = statement.executeQuery();
            ResultSetMetaData meta = resultSet.getMetaData();
            int count = meta.getColumnCount();
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                // Prefers the label so a column alias shows. Falls back to the column name when
                // the label is null or empty.
                String label = meta.getColumnLabel(i + 1);
                names[i] = label == null || label.length() == 0 ? meta.getColumnName(i + 1) : label;
            }
            // Encoding with the driver's charset gets back the raw bytes, and decoding them with
            // the original charset gives the real text.
            String from = database.getNewCharsetName();
            String to = database.getOriginalCharsetName();
            List<Object[]> read = new ArrayList<Object[]>();
            while (resultSet.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = convert(resultSet.getObject(i + 1), from, to);
                }
                read.add(row);
            }
            // Assigned only after every row is read, so a failure partway leaves the model
            // unloaded.
            columnNames = names;
            rows = read;
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            // Runs whether or not the read succeeded, closing in reverse order of opening. Any of
            // the three may still be null.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Reads large text out while the connection is open, and mends the charset of strings when the
     * connection says the driver decoded them with the wrong one.
     */
    private static Object convert(Object value, String from, String to) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // Read while the connection is still open, since a Clob may not be readable once it
            // closes. The length is cast to int.
            value = clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof String) {
            // Nothing is converted unless both names are set and differ ignoring case.
            if (from != null && to != null && !from.equalsIgnoreCase(to)) {
                try {
                    value = new String(((String) value).getBytes(from), to);
                } catch (UnsupportedEncodingException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return value;
    }
}
