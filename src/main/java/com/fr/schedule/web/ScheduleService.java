/*
 * Entry service for the op fr_schedule: constructing it starts the scheduler once, and each
 * request is routed to one of the schedule commands after a permission check. Start-up checks
 * feature support and whether ScheduleContext already holds a scheduler. It then creates the
 * Quartz and schedule tables on the platform database, builds a Quartz scheduler from properties
 * pointing at that same database, and stores it in ScheduleContext. releaseSchedule shuts that
 * scheduler down and clears the shared reference, so a later construction can start a new one.
 */
package com.fr.schedule.web;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.tables.ScheduleTables;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统服务，初始化
 *
 */
public class ScheduleService extends NoSessionIDService {
    private FRLogger log = FRLogger.getLogger();
    /**
     * process passes only the commands in this array to the dispatcher; the instances are created
     * once per service and shared by all requests, so they must not hold per-request state.
     */
    private ActionNoSessionCMD[] actions = {
            new ScheduleGetTaskAction(),
            new ScheduleGetAllTasksAction(),
            new ScheduleGetAllSAPTranTasksAction(),
            new ScheduleAouTaskAction(),
            new ScheduleAouSAPSynTaskAction(),
            new ScheduleDelTaskAction(),
            new ScheduleDelSAPSynTaskAction(),
            new ScheduleSetFileNameAction(),
            new ScheduleStateJobAction(),
            new ScheduleSAPSynStateAction(),
            new ScheduleShowPageAction(),
            new ScheduleMonitorQueryAction(),
            new ScheduleGetAllTransfersAction(),
            new ScheduleExecuteClassAction()
    };

    public ScheduleService() {
        // Starting the scheduler here ties it to the creation of the service object rather than to
        // the first request.
        initScheduleServer();
    }

    @Override
    public String actionOP() {
        return "fr_schedule";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //权限认证
        Authentication au4GM = AuthenticationFactory.exAuth4CommonAccess(req);
        long uid = ServiceUtils.getCurrentUserID(req);
        boolean isAuth = au4GM != null && au4GM.isRoot();
        // Root or the schedule module privilege admits a request to any listed command; some
        // commands make further privilege checks of their own.
        if (isAuth || ModuleControl.getInstance().hasScheduleModulePrivilege(uid)) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        } else {
            throw new NoPrivilegeException();
        }
    }

    private void initScheduleServer() {
        // Returns early if the feature is unsupported or a scheduler is left from an earlier
        // start, so a repeated construction does not start a second scheduler.
        if (!VT4FR.SCHEDULE.support()) {
            return;
        } else if (ScheduleContext.getScheduler() != null) {//服务器没有释放的情况
            return;
        }

        JDBCDatabaseConnection db = PlatformDB.getDB();
        Connection con = null;
        try {
            // If no connection can be opened, the failure is logged and neither the tables nor the
            // scheduler are created.
            con = db.createConnection();
        } catch (Exception ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
            return;
        }
        // The dialect is read while the connection is still open because initProperties needs it
        // to choose the Quartz driver delegate.
        Dialect dialect = DialectFactory.generateDialect(con);
        // The tables are created before the scheduler starts, since the job store set up in
        // initProperties uses the QRTZ_ tables in this same database.
        createScheduleTables(con);
        try {
            // This connection is only for setup; the scheduler gets its own connections through
            // the data source described in the properties.
            con.close();
        } catch (SQLException ex) {
            ScheduleLogUtils.error(ex);
        }

        try {
            // If getScheduler throws, ScheduleContext stays unset; if start throws, the scheduler
            // is stored but not running. Both cases are only logged.
            ScheduleContext.setScheduler(new StdSchedulerFactory(initProperties(db, dialect)).getScheduler());
            ScheduleContext.getScheduler().start();
            log.info("Scheduler has been started...");
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * 生成quartz的表和其他的表
     *
     * @param con 数据连接
     */
    public static void createScheduleTables(Connection con) {
        // Quartz tables are generated first, then the schedule tables, both on the given
        // connection, which is not closed here; initScheduleServer closes it afterwards.
        QuartzTables qt = new QuartzTables();
        ScheduleTables st = new ScheduleTables();
        qt.generatorModuleTables(con);
        st.generatorModuleTables(con);
    }

    /**
     * 建立Schedule的属性
     *
     * @param db      数据库
     * @param dialect 数据库方言
     * @return 返回属性
     */
    private Properties initProperties(JDBCDatabaseConnection db, Dialect dialect) {
        // Sets up a non-clustered JDBC job store (JobStoreTX) on data source myDS with table
        // prefix QRTZ_ and a 10-thread pool; myDS allows up to 5 connections and uses the URL,
        // driver and credentials of the platform database.
        Properties result = new Properties();
        result.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
        result.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
        result.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
        result.put("com.fr.third.org.quartz.jobStore.isClustered", new Boolean(false));
        result.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        result.put("com.fr.third.org.quartz.jobStore.useProperties", new Boolean(false));
        result.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        result.put("com.fr.third.org.quartz.threadPool.threadCount", "10");
        result.put("com.fr.third.org.quartz.dataSource.myDS.URL", db.getURL());
        result.put("com.fr.third.org.quartz.dataSource.myDS.driver", db.getDriver());
        result.put("com.fr.third.org.quartz.dataSource.myDS.user", db.getUser());
        result.put("com.fr.third.org.quartz.dataSource.myDS.password", db.getPassword());
        // The delegate class comes from the dialect so that the job store's SQL fits the platform
        // database type.
        result.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateClass());
        return result;
    }

    /**
     * 释放调度器
     *
     * @throws Exception 异常
     */
    public synchronized static void releaseSchedule() throws Exception {
        // Static and synchronized, so calls are serialized on the class and two releases cannot
        // both shut down the shared scheduler; the null check makes a repeated call do nothing.
        if (ScheduleContext.getScheduler() != null) {
            ScheduleContext.getScheduler().shutdown(); //关闭quartz
            ScheduleContext.setScheduler(null);//这句太关键了，shcedule被shutdown，但是Server刷新时候环境没有被清除，仍以为得到的是可用的
            System.out.println("FineReport Scheduler has been shutdown successfully!");
        }
    }
}
