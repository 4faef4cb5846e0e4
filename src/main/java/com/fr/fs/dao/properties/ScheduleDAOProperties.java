package com.fr.fs.dao.properties;

import com.fr.data.dao.DAOProperties;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

/**
 * The schedule module's persistence settings: its table mappers (registered by SchedulePlate) on
 * the platform database.
 */
public class ScheduleDAOProperties extends DAOProperties {

    /**
     * One shared instance; the private constructor keeps all schedule mappers on a single set of
     * properties.
     */
    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    private ScheduleDAOProperties() {
    }

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Schedule tables use the platform database.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }
}
