package com.fr.write.web.excel;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOProperties;
import com.fr.data.dao.DAOSession;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import com.fr.data.impl.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The batch Excel submit tasks, kept in a table of the platform database.
 */
public class ExcelSubmitTaskDAO {

    /**
     * One instance, so every caller shares one manager and its cached database.
     */
    private static final ExcelSubmitTaskDAO INSTANCE = new ExcelSubmitTaskDAO();

    private DAOManager manager;
    // the database and its URL the manager was made for
    private Object madeFor;
    private String madeForURL;

    private ExcelSubmitTaskDAO() {
    }

    public static ExcelSubmitTaskDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the manager the platform database it was built for and registers the task table
     * mapping.
     */
    private static class TaskProperties extends DAOProperties {
        private final JDBCDatabaseConnection db;

        TaskProperties(JDBCDatabaseConnection db) {
            this.db = db;
            addTableMapper(ExcelSubmitTask.getObjectTableMapper());
        }

        public Connection createDataBaseConnection() {
            return db;
        }
    }

    /**
     * The manager is rebuilt when the platform database is another object, or when the same object
     * now has another URL. String.valueOf turns a null URL into "null", so the comparison does not
     * throw. checkTables runs before the new manager is kept; if it throws, the old manager and
     * its marks stay, and the next call tries again. Synchronized so that only one rebuild runs at
     * a time.
     */
    private synchronized DAOSession session() {
        JDBCDatabaseConnection db = PlatformDB.getDB();
        if (manager == null || madeFor != db || !String.valueOf(db.getURL()).equals(madeForURL)) {
            DAOManager m = DAOManagerFactory.createJDBCDAOManager(new TaskProperties(db));
            m.checkTables();
            manager = m;
            madeFor = db;
            madeForURL = String.valueOf(db.getURL());
        }
        return manager.startSession();
    }

    /**
     * Saves a new task and returns its id (-1 when it could not be saved).
     */
    public long save(ExcelSubmitTask task) {
        // On any failure the error is logged and -1 is returned instead of an id.
        try {
            return session().save(task);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * The task of that id; null when there is none.
     */
    public ExcelSubmitTask findByID(long id) {
        // A load failure is logged and reads as "no such task".
        try {
            return (ExcelSubmitTask) session().load(ExcelSubmitTask.class, id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public List<ExcelSubmitTask> findAll() {
        // A failure is logged and gives an empty, immutable list, indistinguishable from having no
        // tasks.
        try {
            return session().list(ExcelSubmitTask.class);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * False both when nothing was deleted and when the delete failed; only the log tells the two
     * apart.
     */
    public boolean deleteByID(long id) {
        try {
            return session().deleteByPrimaryKey(ExcelSubmitTask.class, id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public boolean updateName(long id, String name) {
        return updateField(id, "name", name);
    }

    /**
     * Notes when the task submitted.
     */
    public boolean updateSubmitTime(long id, Date time) {
        return updateField(id, "submitTime", time);
    }

    /**
     * The map's key is a field name of the task mapper, not a column name. Only that one field is
     * written; a failure is logged and returns false.
     */
    private boolean updateField(long id, String field, Object value) {
        Map fieldValues = new HashMap();
        fieldValues.put(field, value);
        try {
            return session().update(ExcelSubmitTask.class, id, fieldValues);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }
}
