package com.fr.report.log;

import com.fr.record.DBRecordManager;

import java.sql.ResultSet;

/**
 * The errors the error log recorded: reportname (what was done), logtime, message, trace.
 */
public class ErrorLogDetailTableData extends LogRecordTableData {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"reportname", "logtime", "message", "trace"};

    protected String getTable() {
        return DBRecordManager.ERROR_TABLE;
    }

    protected String[] getColumnNames() {
        return COLUMNS;
    }

    protected Object[] readRow(ResultSet rs) throws Exception {
        // Values are in COLUMNS order: tname fills reportname and msg fills message. Null values
        // become empty strings.
        return new Object[]{text(rs.getString("tname")), text(rs.getTimestamp("logtime")), text(rs.getString("msg")),
                text(rs.getString("trace"))};
    }
}
