package com.fr.web.platform.tables;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dialect.MySQLDialect;
import com.fr.data.core.db.dialect.Oracle10gDialect;
import com.fr.data.core.db.dialect.PostgreSQLDialect;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tables of the Quartz 1.x JDBC job store (prefix QRTZ_), made on the platform database in the
 * types of its dialect, with the five rows of QRTZ_LOCKS.
 */
public class QuartzTables {

    /**
     * Put before each name in TABLES, and before LOCKS, to form the table names used in the SQL.
     */
    public static final String PREFIX = "QRTZ_";

    /**
     * The rows QRTZ_LOCKS must hold; insertLocks adds only the missing ones, so running again adds
     * no duplicates.
     */
    private static final String[] LOCKS = {"TRIGGER_ACCESS", "JOB_ACCESS", "CALENDAR_ACCESS", "STATE_ACCESS", "MISFIRE_ACCESS"};

    /**
     * Table name and body; {B} is the boolean type, {L} the binary (blob) type.
     */
    private static final String[][] TABLES = {
            {"JOB_DETAILS", "JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, DESCRIPTION VARCHAR(250),"
                    + " JOB_CLASS_NAME VARCHAR(250) NOT NULL, IS_DURABLE {B} NOT NULL, IS_VOLATILE {B} NOT NULL,"
                    + " IS_STATEFUL {B} NOT NULL, REQUESTS_RECOVERY {B} NOT NULL, JOB_DATA {L},"
                    + " PRIMARY KEY (JOB_NAME, JOB_GROUP)"},
            {"JOB_LISTENERS", "JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, JOB_LISTENER VARCHAR(200) NOT NULL,"
                    + " PRIMARY KEY (JOB_NAME, JOB_GROUP, JOB_LISTENER),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP)"},
            {"TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, JOB_NAME VARCHAR(200) NOT NULL,"
                    + " JOB_GROUP VARCHAR(200) NOT NULL, IS_VOLATILE {B} NOT NULL, DESCRIPTION VARCHAR(250),"
                    + " NEXT_FIRE_TIME NUMERIC(13), PREV_FIRE_TIME NUMERIC(13), PRIORITY INTEGER, TRIGGER_STATE VARCHAR(16) NOT NULL,"
                    + " TRIGGER_TYPE VARCHAR(8) NOT NULL, START_TIME NUMERIC(13) NOT NULL, END_TIME NUMERIC(13),"
                    + " CALENDAR_NAME VARCHAR(200), MISFIRE_INSTR NUMERIC(2), JOB_DATA {L},"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP)"},
            {"SIMPLE_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " REPEAT_COUNT NUMERIC(7) NOT NULL, REPEAT_INTERVAL NUMERIC(12) NOT NULL, TIMES_TRIGGERED NUMERIC(10) NOT NULL,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)"},
            {"CRON_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " CRON_EXPRESSION VARCHAR(120) NOT NULL, TIME_ZONE_ID VARCHAR(80),"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)"},
            {"BLOB_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, BLOB_DATA {L},"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)"},
            {"TRIGGER_LISTENERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " TRIGGER_LISTENER VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)"},
            {"CALENDARS", "CALENDAR_NAME VARCHAR(200) NOT NULL, CALENDAR {L} NOT NULL, PRIMARY KEY (CALENDAR_NAME)"},
            {"PAUSED_TRIGGER_GRPS", "TRIGGER_GROUP VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_GROUP)"},
            {"FIRED_TRIGGERS", "ENTRY_ID VARCHAR(95) NOT NULL, TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " IS_VOLATILE {B} NOT NULL, INSTANCE_NAME VARCHAR(200) NOT NULL, FIRED_TIME NUMERIC(13) NOT NULL,"
                    + " PRIORITY INTEGER NOT NULL, STATE VARCHAR(16) NOT NULL, JOB_NAME VARCHAR(200), JOB_GROUP VARCHAR(200),"
                    + " IS_STATEFUL {B}, REQUESTS_RECOVERY {B}, PRIMARY KEY (ENTRY_ID)"},
            {"SCHEDULER_STATE", "INSTANCE_NAME VARCHAR(200) NOT NULL, LAST_CHECKIN_TIME NUMERIC(13) NOT NULL,"
                    + " CHECKIN_INTERVAL NUMERIC(13) NOT NULL, PRIMARY KEY (INSTANCE_NAME)"},
            {"LOCKS", "LOCK_NAME VARCHAR(40) NOT NULL, PRIMARY KEY (LOCK_NAME)"}
    };

    /**
     * Makes the missing QRTZ_ tables and lock rows; a table that fails is logged and the others
     * still go ahead.
     */
    public void generatorModuleTables(Connection conn) {
        // No connection means no work and no error.
        if (conn == null) {
            return;
        }
        // The column types follow the database the connection reaches.
        Dialect dialect = DialectFactory.generateDialect(conn);
        String booleanType = booleanType(dialect);
        String blobType = blobType(dialect);
        // TABLES is walked in order. JOB_DETAILS comes before the tables whose foreign keys name
        // it, and TRIGGERS before its child tables, so each referenced table exists when a CREATE
        // runs.
        for (int i = 0; i < TABLES.length; i++) {
            String name = PREFIX + TABLES[i][0];
            // An existing table is left as it is; its columns are not compared with the body.
            if (exists(conn, name)) {
                continue;
            }
            // {B} is replaced before the Oracle step, so the VARCHAR(1) boolean type also becomes
            // VARCHAR2(1).
            String body = TABLES[i][1].replace("{B}", booleanType).replace("{L}", blobType);
            if (dialect instanceof Oracle10gDialect) {
                // Every "VARCHAR(" changes, e.g. VARCHAR(200) becomes VARCHAR2(200).
                body = body.replace("VARCHAR(", "VARCHAR2(");
            }
            // A failed CREATE is logged and the loop goes on; a child table of a failed parent
            // then fails too and is logged as well.
            execute(conn, "CREATE TABLE " + name + " (" + body + ")");
        }
        // Runs even if QRTZ_LOCKS could not be made; each lock then logs an error.
        insertLocks(conn);
    }

    private static String booleanType(Dialect dialect) {
        // Only these dialects get a native BOOLEAN; the others store the flag in one character.
        if (dialect instanceof HSQLDialect || dialect instanceof PostgreSQLDialect) {
            return "BOOLEAN";
        }
        return "VARCHAR(1)";
    }

    private static String blobType(Dialect dialect) {
        if (dialect instanceof PostgreSQLDialect) {
            return "BYTEA";
        } else if (dialect instanceof MySQLDialect) {
            // A plain MySQL BLOB holds at most 64 KB, so MySQL gets LONGBLOB.
            return "LONGBLOB";
        }
        return "BLOB";
    }

    /**
     * Any SQLException counts as missing, not only a missing table; the CREATE that follows then
     * logs what went wrong.
     */
    private static boolean exists(Connection conn, String table) {
        Statement st = null;
        try {
            st = conn.createStatement();
            // WHERE 1 = 0 returns no rows, so this only tests whether the table can be queried.
            st.executeQuery("SELECT COUNT(*) FROM " + table + " WHERE 1 = 0").close();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            close(st);
        }
    }

    private static void insertLocks(Connection conn) {
        for (int i = 0; i < LOCKS.length; i++) {
            PreparedStatement ps = null;
            try {
                // Each lock is looked up first, so one already present is skipped instead of
                // violating the primary key.
                ps = conn.prepareStatement("SELECT LOCK_NAME FROM " + PREFIX + "LOCKS WHERE LOCK_NAME = ?");
                ps.setString(1, LOCKS[i]);
                ResultSet rs = ps.executeQuery();
                boolean found = rs.next();
                rs.close();
                // Closed before ps is reused for the insert. The close in finally then acts on the
                // insert statement, or again on this one, which JDBC allows.
                ps.close();
                if (!found) {
                    ps = conn.prepareStatement("INSERT INTO " + PREFIX + "LOCKS (LOCK_NAME) VALUES (?)");
                    ps.setString(1, LOCKS[i]);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                // A failed lock is logged and the next one is still tried.
                FRLogger.getLogger().error("Quartz lock " + LOCKS[i] + ": " + e.getMessage(), e);
            } finally {
                close(ps);
            }
        }
        try {
            // Committed only when auto-commit is off; with it on, each insert is already
            // committed.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static void execute(Connection conn, String sql) {
        Statement st = null;
        try {
            st = conn.createStatement();
            st.execute(sql);
        } catch (SQLException e) {
            FRLogger.getLogger().error("Quartz table: " + e.getMessage() + " (" + sql + ")", e);
        } finally {
            close(st);
        }
    }

    /**
     * Errors on close are dropped so they never replace the outcome of the statement.
     */
    private static void close(Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException ignore) {
                // nothing left to do
            }
        }
    }
}
