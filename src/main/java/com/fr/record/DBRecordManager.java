package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.RecordManager;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Keeps the server's records in the record database (the platform database): schedule and SAP
 * sync records (types 7-10) in fr_schedulerecord, errors in fr_errorrecord, report executions in
 * fr_executerecord. Each table is made on its first record. Hand it to
 * FRLogger.initRecord(new DBRecordManager()) to start recording.
 */
public class DBRecordManager implements RecordManager {

    public static final String SCHEDULE_TABLE = "fr_schedulerecord";
    public static final String ERROR_TABLE = "fr_errorrecord";
    public static final String EXECUTE_TABLE = "fr_executerecord";

    /**
     * These lengths match the VARCHAR sizes in the DDL below, and values are cut to them before
     * insert. Change both together.
     */
    private static final int NAME_LEN = 255;
    private static final int TEXT_LEN = 4000;
    private static final int TRACE_LEN = 16000;

    /**
     * Each entry is "column TYPE"; insert takes the column name as the text before the first
     * space. The values arrays in the record methods follow this order.
     */
    private static final String[] SCHEDULE_DDL = {"tname VARCHAR(255)", "type SMALLINT", "logtime TIMESTAMP",
            "msg VARCHAR(4000)", "detailmsg VARCHAR(4000)", "trace VARCHAR(16000)"};
    private static final String[] ERROR_DDL = {"tname VARCHAR(255)", "type SMALLINT", "logtime TIMESTAMP",
            "msg VARCHAR(4000)", "trace VARCHAR(16000)", "sqlinfo VARCHAR(4000)"};
    private static final String[] EXECUTE_DDL = {"tname VARCHAR(255)", "type SMALLINT", "logtime TIMESTAMP",
            "param VARCHAR(4000)", "consume BIGINT", "sqlinfo VARCHAR(4000)"};

    public DBRecordManager() {
    }

    /**
     * The database the records are kept in.
     */
    public static JDBCDatabaseConnection getDB() {
        return PlatformDB.getDB();
    }

    /**
     * True only when a connection can be opened; it is closed again right away.
     */
    public boolean isOK() {
        Connection con = null;
        try {
            con = getDB().createConnection();
            return con != null;
        } catch (Exception e) {
            return false;
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    public void recordScheduleInfo(String name, short type, String declareInfo, String message, String throwableInfo, String usId, String sqlInfo) throws Exception {
        // usId is stored in the detailmsg column.
        insert(SCHEDULE_TABLE, SCHEDULE_DDL, new Object[]{cut(name, NAME_LEN), Short.valueOf(type), now(),
                cut(message, TEXT_LEN), cut(usId, TEXT_LEN), cut(throwableInfo, TRACE_LEN)});
    }

    public void recordErrorInfo(String name, short type, String declareInfo, String message, String throwableInfo, String sqlInfo) throws Exception {
        // Value order must match ERROR_DDL: tname, type, logtime, msg, trace, sqlinfo.
        insert(ERROR_TABLE, ERROR_DDL, new Object[]{cut(name, NAME_LEN), Short.valueOf(type), now(),
                cut(message, TEXT_LEN), cut(throwableInfo, TRACE_LEN), cut(sqlInfo, TEXT_LEN)});
    }

    public void recordExecuteInfo(String name, short type, String paramString, long consume, String sqlInfo) throws Exception {
        // consume goes into the BIGINT column as a Long.
        insert(EXECUTE_TABLE, EXECUTE_DDL, new Object[]{cut(name, NAME_LEN), Short.valueOf(type), now(),
                cut(paramString, TEXT_LEN), Long.valueOf(consume), cut(sqlInfo, TEXT_LEN)});
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * null passes through. For example, a 300-character name with len 255 keeps its first 255
     * characters, counted as Java chars rather than bytes.
     */
    private static String cut(String text, int len) {
        return text == null || text.length() <= len ? text : text.substring(0, len);
    }

    /**
     * Synchronized on the class, so inserts into all three tables run one at a time in this JVM,
     * and so does the first-record table creation.
     */
    private static synchronized void insert(String table, String[] ddl, Object[] values) throws Exception {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = getDB().createConnection();
            // The table is made here on the first record, before the INSERT that needs it.
            ensureTable(con, table, ddl);
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < ddl.length; i++) {
                // For example, "tname VARCHAR(255)" gives "tname". An entry without a space would
                // throw StringIndexOutOfBoundsException.
                String column = ddl[i].substring(0, ddl[i].indexOf(' '));
                sql.append(i > 0 ? ", " : "").append(column);
                marks.append(i > 0 ? ", ?" : "?");
            }
            // For SCHEDULE_DDL: INSERT INTO fr_schedulerecord (tname, type, logtime, msg,
            // detailmsg, trace) VALUES (?, ?, ?, ?, ?, ?).
            sql.append(") VALUES (").append(marks).append(")");
            ps = con.prepareStatement(sql.toString());
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    // Only the cut strings can be null here; type, time and consume are always
                    // set.
                    ps.setNull(i + 1, Types.VARCHAR);
                } else {
                    ps.setObject(i + 1, values[i]);
                }
            }
            ps.executeUpdate();
            // Without this, a connection not in auto-commit mode would be closed with the row
            // uncommitted.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        } finally {
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * The table's name as the database keeps it (as given, or in upper case); null when there is no such table.
     */
    public static String tableName(Connection con, String table) throws Exception {
        DatabaseMetaData meta = con.getMetaData();
        // Some databases keep unquoted names in upper case, so both spellings are looked up and
        // the first found is returned, e.g. "fr_errorrecord" then "FR_ERRORRECORD".
        String[] names = {table, table.toUpperCase()};
        for (int i = 0; i < names.length; i++) {
            // With null catalog and schema, a table of that name in any schema the driver reports
            // counts as found.
            ResultSet rs = meta.getTables(null, null, names[i], null);
            try {
                if (rs.next()) {
                    return names[i];
                }
            } finally {
                DBUtils.closeResultSet(rs);
            }
        }
        return null;
    }

    private static void ensureTable(Connection con, String table, String[] ddl) throws Exception {
        // A table is only created when neither spelling exists; an existing table's columns are
        // not checked against ddl.
        if (tableName(con, table) != null) {
            return;
        }
        // For example: CREATE TABLE fr_errorrecord (tname VARCHAR(255), type SMALLINT, logtime
        // TIMESTAMP, ...).
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < ddl.length; i++) {
            sql.append(i > 0 ? ", " : "").append(ddl[i]);
        }
        sql.append(")");
        Statement st = con.createStatement();
        try {
            st.executeUpdate(sql.toString());
        } finally {
            DBUtils.closeStatement(st);
        }
    }
}
