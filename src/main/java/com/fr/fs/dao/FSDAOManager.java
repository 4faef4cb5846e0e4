package com.fr.fs.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOProperties;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The platform database: the tables of FSHelper's mappers (the platform's entities plus those the
 * plates register) on PlatformDB. The tables are checked and their default rows written the first
 * time a session is asked for, and again when the mappers or the database change.
 */
public class FSDAOManager {

    private static DAOManager manager;
    // what the current manager was made for
    private static Object[] madeFor;

    private FSDAOManager() {
    }

    private static class FSDAOProperties extends DAOProperties {
        private final JDBCDatabaseConnection db;

        FSDAOProperties(JDBCDatabaseConnection db, ObjectTableMapper[] mappers) {
            this.db = db;
            for (int i = 0; i < mappers.length; i++) {
                addTableMapper(mappers[i]);
            }
        }

        public JDBCDatabaseConnection createDataBaseConnection() {
            return db;
        }
    }

    /**
     * The manager of the platform tables, made again when the mappers or the database changed.
     */
    public static synchronized DAOManager getDAOManager() {
        JDBCDatabaseConnection db = PlatformDB.getDB();
        ObjectTableMapper[] mappers = FSHelper.getNecessaryMapper();
        // The connection, the mapper array and the two column mapper lists compare by identity.
        // The URL at index 1 compares by its text, so a connection whose URL was changed in place
        // still counts as changed.
        Object[] key = new Object[]{db, db.getURL(), mappers, FSHelper.getCompanyFieldColumnMapper(), FSHelper.getCustomFieldColumnMapper()};
        if (manager == null || !sameKey(key)) {
            // the role tables take the columns the plates added
            EntityDAOConstants.COMPANYROLE.TABLE_MAPPER.setFieldColumnMappers(FSHelper.getCompanyFieldColumnMapper());
            EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER.setFieldColumnMappers(FSHelper.getCustomFieldColumnMapper());
            DAOManager m = DAOManagerFactory.createJDBCDAOManager(new FSDAOProperties(db, mappers));
            // Both are stored before checkTables, so if the check throws, later calls with the
            // same key keep this manager and do not check again.
            manager = m;
            madeFor = key;
            m.checkTables();
        }
        return manager;
    }

    private static boolean sameKey(Object[] key) {
        if (madeFor == null) {
            return false;
        }
        // madeFor is always built the same way as key, so both have five slots.
        for (int i = 0; i < key.length; i++) {
            boolean same = i == 1 ? String.valueOf(key[i]).equals(String.valueOf(madeFor[i])) : key[i] == madeFor[i];
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forgets the manager, so the next session checks the tables again.
     */
    public static synchronized void reset() {
        manager = null;
        madeFor = null;
    }

    public static DAOSession createSession() {
        // Only fetching the manager is synchronized; the session is started outside the lock.
        return getDAOManager().startSession();
    }

    /**
     * Adds a column to a table of the given connection.
     */
    public static void addTableColumn(Connection con, Dialect dialect, Column column, String tableName) throws SQLException {
        Statement st = con.createStatement();
        try {
            st.execute("ALTER TABLE " + tableName + " ADD " + column.toSQL(false));
        } finally {
            // The statement is closed whether the ALTER succeeds or throws.
            st.close();
        }
    }
}
