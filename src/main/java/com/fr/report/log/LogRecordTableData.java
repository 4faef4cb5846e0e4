package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table of the log database (DBRecordManager) logged between the calculator's START_TIME
 * and END_TIME ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; a missing one leaves that side open), oldest first.
 */
public abstract class LogRecordTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    /**
     * The record table read.
     */
    protected abstract String getTable();

    /**
     * The names of the model's columns.
     */
    protected abstract String[] getColumnNames();

    /**
     * A model row of the current result set row.
     */
    protected abstract Object[] readRow(ResultSet rs) throws Exception;

    public DataModel createDataModel(Calculator calculator) {
        // A date-only START_TIME begins at midnight of that day.
        Timestamp start = toTime(calculator.resolveVariable("START_TIME"), false);
        // A date-only END_TIME runs to the last millisecond of that day, so the whole day is
        // included.
        Timestamp end = toTime(calculator.resolveVariable("END_TIME"), true);
        final List<Object[]> rows = new ArrayList<Object[]>();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DBRecordManager.getDB().createConnection();
            // When the record table is not found, no query runs and the model has its columns but
            // no rows.
            String table = DBRecordManager.tableName(con, getTable());
            if (table != null) {
                // "1 = 1" lets each time bound be appended with AND, whether or not the other
                // bound is set.
                StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE 1 = 1");
                if (start != null) {
                    sql.append(" AND logtime >= ?");
                }
                if (end != null) {
                    sql.append(" AND logtime <= ?");
                }
                sql.append(" ORDER BY logtime");
                ps = con.prepareStatement(sql.toString());
                // Parameter indexes follow the order the clauses were appended. The end bound is
                // parameter 2 only when a start bound was set.
                int i = 1;
                if (start != null) {
                    ps.setTimestamp(i++, start);
                }
                if (end != null) {
                    ps.setTimestamp(i, end);
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    rows.add(readRow(rs));
                }
            }
        } catch (Exception e) {
            // Failures are logged, not thrown. The model holds the rows read before the failure
            // and is never null.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(con);
        }
        final String[] columns = getColumnNames();
        return new AbstractDataModel() {
            public int getColumnCount() {
                return columns.length;
            }

            public String getColumnName(int columnIndex) {
                return columns[columnIndex];
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return rows.get(rowIndex)[columnIndex];
            }

            public void release() {
            }
        };
    }

    private static Timestamp toTime(Object value, boolean endOfDay) {
        String text = value == null ? null : value.toString().trim();
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            // Ten characters is the "yyyy-MM-dd" form. It gets a time so Timestamp.valueOf accepts
            // it.
            if (text.length() == 10) {
                text += endOfDay ? " 23:59:59.999" : " 00:00:00";
            }
            return Timestamp.valueOf(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null values become empty strings.
     */
    protected static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
