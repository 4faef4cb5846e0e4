package com.fr.fs.schedule;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.schedule.web.ScheduleService;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.util.Properties;

/**
 * Quartz on the platform database as ScheduleService starts it (its own start stands behind the SCHEDULE licence):
 * the Quartz and schedule tables, the JDBC job store of ScheduleService.initProperties, a pool of the threads given.
 */
public class PlatformScheduler {

    public static void start(int threads) throws Exception {
        JDBCDatabaseConnection db = PlatformDB.getDB();
        // This connection is used only to create the tables and to read the dialect. Quartz opens
        // its own connections through myDS.
        Connection conn = db.createConnection();
        ScheduleService.createScheduleTables(conn);
        // The delegate class comes from the platform database's dialect, so the job store's SQL
        // matches that database.
        String delegate = DialectFactory.generateDialect(conn).quartzDelegateClass();
        conn.close();
        Properties p = new Properties();
        p.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
        // "myDS" ties the job store to the dataSource.myDS.* keys below; renaming it means
        // renaming all of them.
        p.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
        p.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
        p.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        p.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        // This sets the number of jobs that can run at the same time.
        p.put("com.fr.third.org.quartz.threadPool.threadCount", String.valueOf(threads));
        p.put("com.fr.third.org.quartz.dataSource.myDS.URL", db.getURL());
        p.put("com.fr.third.org.quartz.dataSource.myDS.driver", db.getDriver());
        p.put("com.fr.third.org.quartz.dataSource.myDS.user", db.getUser());
        p.put("com.fr.third.org.quartz.dataSource.myDS.password", db.getPassword());
        p.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", delegate);
        // The scheduler is registered in ScheduleContext before it starts, so code that looks it
        // up there finds this instance.
        ScheduleContext.setScheduler(new StdSchedulerFactory(p).getScheduler());
        ScheduleContext.getScheduler().start();
    }

    public static void stop() throws Exception {
        // This waits for running jobs to finish, then clears the context so the next start builds
        // a new scheduler.
        ScheduleContext.getScheduler().shutdown(true);
        ScheduleContext.setScheduler(null);
    }
}
