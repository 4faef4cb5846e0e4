package com.fr.report.log;

import com.fr.record.DBRecordManager;

import java.sql.ResultSet;

/**
 * The report operations the execution log recorded (views, exports, prints ...): path, logtime, ip,
 * opType (the record's type), userrole, username, param (the parameters). The execution log keeps no client or
 * user, so those columns are empty.
 */
public class ReportOpDetailTableData extends LogRecordTableData {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"path", "logtime", "ip", "opType", "userrole", "username", "param"};

    protected String getTable() {
        return DBRecordManager.EXECUTE_TABLE;
    }

    protected String[] getColumnNames() {
        return COLUMNS;
    }

    protected Object[] readRow(ResultSet rs) throws Exception {
        // Values are in COLUMNS order. The short type is boxed as Integer for opType. The ip,
        // userrole and username columns are empty strings.
        return new Object[]{text(rs.getString("tname")), text(rs.getTimestamp("logtime")), "",
                Integer.valueOf(rs.getShort("type")), "", "", text(rs.getString("param"))};
    }
}
