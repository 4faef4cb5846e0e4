package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOProperties;
import com.fr.data.dao.DAOSession;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.process.reportprocess.AlertToast;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;

/**
 * The report workflow's tables (processes, nodes, tasks, issued tasks, alerts) on the platform
 * database.
 */
public class ReportProcessDAOManager extends DAOProperties {

    private static final ReportProcessDAOManager INSTANCE = new ReportProcessDAOManager();

    /**
     * Registers the mappers of the five workflow tables once, as INSTANCE is built; every session
     * below is created from this instance.
     */
    private ReportProcessDAOManager() {
        addTableMapper(ReportProcess.TABLE_MAPPER);
        addTableMapper(ProcessNode.TABLE_MAPPER);
        addTableMapper(ProcessTask.TABLE_MAPPER);
        addTableMapper(ProcessTaskImpl.TABLE_MAPPER);
        addTableMapper(AlertToast.TABLE_MAPPER);
    }

    public static ReportProcessDAOManager getInstance() {
        return INSTANCE;
    }

    /**
     * The workflow tables are kept on the platform database.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    public static DAOSession createSession() {
        // Builds a new JDBC manager over INSTANCE on each call and starts a fresh session from it.
        return DAOManagerFactory.createJDBCDAOManager(INSTANCE).startSession();
    }
}
