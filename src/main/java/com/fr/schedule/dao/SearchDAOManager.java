/*
 * Builds, caches and hands out one JDBC DAO manager for the platform database, and creates the
 * Quartz and schedule tables on first use. The manager and the URL it was built for are static
 * state under a class-level lock. When the platform database URL changes, a new manager is built
 * and the table setup runs again. Callers only need createSession.
 */
package com.fr.schedule.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.general.FRLogger;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;

public class  SearchDAOManager {
    private static DAOManager manager = null;
    private static String madeFor = null;
    
    private static FRLogger log = FRLogger.getLogger();
    

    
    

	/**
	 * Each call starts a new session on the cached manager and may first rebuild that manager.
	 */
	public static DAOSession createSession() {
		return getJDBCDAOManager().startSession();
	}


    public static synchronized DAOManager getJDBCDAOManager() {
        // the tables are made again in the platform database of a new Env
        String url = PlatformDB.getDB().getURL();
        // madeFor is set before table setup, so a failed setup is only logged and is not tried
        // again until the URL changes.
        if(manager == null || !url.equals(madeFor)){
                madeFor = url;
                manager = DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
                try {
                	manager.checkTables();
    			
            // This connection is used only for table generation and is closed in the finally
            // block, even if generation fails.
            Connection conn = PlatformDB.getDB().createConnection();
            
            try{
                QuartzTables qt = new QuartzTables();
                ScheduleTables st = new ScheduleTables(); 

               
                qt.generatorModuleTables(conn);
                st.generatorModuleTables(conn);

            } finally{
                DBUtils.closeConnection(conn);
            }
            
            
          }catch(Exception e){

        	  // 打印错误日志
        	  ScheduleLogUtils.error(e);
        	  
          }
        }
        return manager;
    }
}
