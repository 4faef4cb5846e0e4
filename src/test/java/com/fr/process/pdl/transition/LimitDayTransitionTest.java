package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.web.ScheduleService;
import com.fr.third.org.quartz.Trigger;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.db.PlatformDB;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A time limit of days on a waiting task: its one-shot job is due that many whole days later, and
 * when it fires the instance takes the limit's transition (here to the end). A process's own trigger is
 * stored before its definition is written.
 */
public class LimitDayTransitionTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
        // the triggers' tables, as the schedule plate registers them
        new SchedulePlate().mappers4Register();
        FSDAOManager.reset();
        UserCache.removeAllCache();
        JDBCDatabaseConnection db = PlatformDB.getDB();
        Connection conn = db.createConnection();
        ScheduleService.createScheduleTables(conn);
        String delegate = DialectFactory.generateDialect(conn).quartzDelegateClass();
        conn.close();
        // the properties ScheduleService gives Quartz
        Properties p = new Properties();
        p.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
        p.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
        p.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "5");
        p.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        p.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        p.put("com.fr.third.org.quartz.threadPool.threadCount", "2");
        p.put("com.fr.third.org.quartz.dataSource.myDS.URL", db.getURL());
        p.put("com.fr.third.org.quartz.dataSource.myDS.driver", db.getDriver());
        p.put("com.fr.third.org.quartz.dataSource.myDS.user", db.getUser());
        p.put("com.fr.third.org.quartz.dataSource.myDS.password", db.getPassword());
        p.put("com.fr.third.org.quartz.jobStore.driverDelegateClass", delegate);
        ScheduleContext.setScheduler(new StdSchedulerFactory(p).getScheduler());
        ScheduleContext.getScheduler().start();
    }

    @AfterClass
    public static void stop() throws Exception {
        ScheduleContext.getScheduler().shutdown(true);
        ScheduleContext.setScheduler(null);
    }

    @Test
    public void limitIsDueAfterItsDaysAndTakesItsTransition() throws Exception {
        UserControl users = UserControl.getInstance();
        users.addUser(new User("carol", "pw", "Carol"));
        long carol = users.getUser("carol");
        String start = Inter.getLocText("Start");
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject("{name:'approval', tasks:["
                + "{type:'starttask', name:'" + start + "', transitions:[{name:'begin', fromTask:'" + start + "', toTask:'check'}]},"
                + "{type:'formtask', name:'check', form:'check.cpt', users:{type:'parameterusers', paraname:'processStarter'},"
                + " transitions:[{name:'timeout', fromTask:'check', toTask:'End'}]},"
                + "{type:'endtask', name:'End'}]}"));
        ob.deployment();
        ProcessExecutor exe = ProcessDefineCache.getInstance().getProcess("approval").startInstance(carol);
        assertEquals(1, TaskInfo.getDaoAccess().findByKey("processexecutorid", Long.valueOf(exe.getId())).size());

        LimitDayTransition limit = new LimitDayTransition();
        limit.setTransition("timeout");
        limit.setDays(2);
        long before = System.currentTimeMillis();
        limit.createScheduleTask(exe.getId());
        long after = System.currentTimeMillis();
        Trigger[] triggers = ScheduleContext.getScheduler().getTriggersOfJob("timeout", "timeout");
        assertEquals(1, triggers.length);
        long due = triggers[0].getStartTime().getTime();
        // two whole days on (the stored time keeps seconds)
        assertTrue("due " + (due - before), due >= before + 2 * DAY - 1000 && due <= after + 2 * DAY);

        // the limit is over: its job runs now
        ScheduleContext.getScheduler().triggerJob("timeout", "timeout");
        long end = System.currentTimeMillis() + 10000;
        while (ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()) != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()));
        assertEquals(0, TaskInfo.getDaoAccess().findByKey("processexecutorid", Long.valueOf(exe.getId())).size());
        limit.removeScheduleTask();
        assertEquals(0, ScheduleContext.getScheduler().getTriggersOfJob("timeout", "timeout").length);
    }

    @Test
    public void aProcessTriggerIsReadBackWithItsDefinition() throws Exception {
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject("{name:'nightly', trigger:{recurrenceType:'once', startTime:'2099-01-01 00:00:00'},"
                + " tasks:[{type:'starttask', name:'" + Inter.getLocText("Start") + "'}, {type:'endtask', name:'End'}]}"));
        ob.deployment();
        // read from its file, the definition finds its stored trigger
        assertTrue(ProcessIOUtils.readProcess("nightly").createJSON().has("trigger"));
    }
}
