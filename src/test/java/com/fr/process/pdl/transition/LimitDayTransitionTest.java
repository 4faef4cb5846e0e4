package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.schedule.PlatformScheduler;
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
import com.fr.third.org.quartz.Trigger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A time limit of days on a waiting task: its one-shot job is due that many whole days later, and
 * when it fires the instance takes the limit's transition (here to the end). A process's own trigger is
 * stored before its definition is written.
 */
public class LimitDayTransitionTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        // Registered once for the class, since the env is shared by both tests.
        FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
        // the triggers' tables, as the schedule plate registers them
        new SchedulePlate().mappers4Register();
        FSDAOManager.reset();
        UserCache.removeAllCache();
        // Started before any job is made and stopped after the class.
        PlatformScheduler.start(2);
    }

    @AfterClass
    public static void stop() throws Exception {
        PlatformScheduler.stop();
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
        // The new instance has one open task, check, held by carol.
        assertEquals(1, TaskInfo.getDaoAccess().findByKey("processexecutorid", Long.valueOf(exe.getId())).size());

        LimitDayTransition limit = new LimitDayTransition();
        limit.setTransition("timeout");
        limit.setDays(2);
        long before = System.currentTimeMillis();
        limit.createScheduleTask(exe.getId());
        long after = System.currentTimeMillis();
        // The limit's job and trigger are found under the transition's name, used as both name and
        // group.
        Trigger[] triggers = ScheduleContext.getScheduler().getTriggersOfJob("timeout", "timeout");
        assertEquals(1, triggers.length);
        long due = triggers[0].getStartTime().getTime();
        // two whole days on (the stored time keeps seconds)
        assertTrue("due " + (due - before), due >= before + 2 * DAY - 1000 && due <= after + 2 * DAY);

        // the limit is over: its job runs now
        ScheduleContext.getScheduler().triggerJob("timeout", "timeout");
        // The job runs on a scheduler thread, so this polls every 100 ms for up to 10 seconds
        // until the instance is gone.
        long end = System.currentTimeMillis() + 10000;
        while (ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()) != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()));
        // Once the instance has ended, none of its task infos are left.
        assertEquals(0, TaskInfo.getDaoAccess().findByKey("processexecutorid", Long.valueOf(exe.getId())).size());
        limit.removeScheduleTask();
        // removeScheduleTask deletes the limit's trigger.
        assertEquals(0, ScheduleContext.getScheduler().getTriggersOfJob("timeout", "timeout").length);
    }

    @Test
    public void aProcessTriggerIsReadBackWithItsDefinition() throws Exception {
        ProcessOB ob = new ProcessOB();
        // The once-only trigger's start time lies far ahead, so it does not fire while the test
        // runs.
        ob.parseJSON(new JSONObject("{name:'nightly', trigger:{recurrenceType:'once', startTime:'2099-01-01 00:00:00'},"
                + " tasks:[{type:'starttask', name:'" + Inter.getLocText("Start") + "'}, {type:'endtask', name:'End'}]}"));
        ob.deployment();
        // read from its file, the definition finds its stored trigger
        assertTrue(ProcessIOUtils.readProcess("nightly").createJSON().has("trigger"));
    }
}
