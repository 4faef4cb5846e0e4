package com.fr.fs.dao.properties;

import com.fr.data.dao.DAOProperties;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

/**
 * Persistence settings for process tables (e.g. a process system's parameter table) on the
 * platform database; each instance holds the mappers added to it.
 */
public class ProcessDaoProperties extends DAOProperties {

    /**
     * Every process table these properties map lives on the platform database.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }
}
