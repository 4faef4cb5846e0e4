package com.fr.process;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.fs.FSConfig;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.Task;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A two-step process (apply, then check by the user the applicant names) defined in JSON,
 * deployed and run: the starter gets the first task, continuing hands the next task to the named
 * checker, and the approving branch ends the instance.
 */
public class ProcessFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, so the mappers are registered only once per JVM, while each test gets a new env.
     */
    private static boolean mappersRegistered;

    private long alice;
    private long bob;

    @Before
    public void freshEnv() throws Exception {
        // Each test runs in its own temporary env, so deployed processes and stored tasks do not
        // carry over.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        if (!mappersRegistered) {
            // as the platform does for a supported plate (FSConfig.registerPlateMapperAndService)
            FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
            mappersRegistered = true;
        }
        // Drops DAO state and cached users left from an earlier test's env.
        FSDAOManager.reset();
        UserCache.removeAllCache();
        UserControl users = UserControl.getInstance();
        users.addUser(new User("alice", "pw", "Alice"));
        users.addUser(new User("bob", "pw", "Bob"));
        // getUser returns the user's numeric id, which is used as the task holder.
        alice = users.getUser("alice");
        bob = users.getUser("bob");
    }

    /**
     * Start leads to apply (held by the starter), then to check (held by the user in the "checker"
     * parameter). "approve" ends the instance, and "reject" is a back branch to apply.
     */
    private static String process(String name) {
        // The start task's name is the localized "Start" text, and its own transition must name it
        // the same way.
        String start = Inter.getLocText("Start");
        return "{name:'" + name + "', tasks:["
                + "{type:'starttask', name:'" + start + "', transitions:[{name:'begin', fromTask:'" + start + "', toTask:'apply'}]},"
                + "{type:'formtask', name:'apply', form:'apply.cpt', users:{type:'parameterusers', paraname:'processStarter'},"
                + " transitions:[{name:'toCheck', fromTask:'apply', toTask:'check'}]},"
                + "{type:'formtask', name:'check', form:'check.cpt', users:{type:'parameterusers', paraname:'checker'},"
                + " transitions:[{name:'approve', fromTask:'check', toTask:'End'}, {name:'reject', fromTask:'check', toTask:'apply', back:true}]},"
                + "{type:'endtask', name:'End'}]}";
    }

    private static List openTasksOf(long userId) {
        return FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(Long.valueOf(userId));
    }

    /**
     * The named task info of the instance, or null once that task is closed.
     */
    private static TaskInfo openTask(long exeId, String name) {
        List infos = TaskInfo.getDaoAccess().findByKey("processexecutorid", Long.valueOf(exeId));
        for (int i = 0; i < infos.size(); i++) {
            TaskInfo info = (TaskInfo) infos.get(i);
            if (name.equals(info.getName())) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void startedInstancePassesThroughItsTasksToTheEnd() throws Exception {
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject(process("leave")));
        long id = ob.deployment();
        // A successful deployment gives a non-negative id.
        assertTrue(id >= 0);
        ProcessOB deployed = ProcessDefineCache.getInstance().getProcess("leave");
        // Four tasks: start, apply, check and End.
        assertEquals(4, countTasks(deployed));

        ProcessExecutor exe = deployed.startInstance(alice);
        // the starter has the first task
        TaskInfo apply = openTask(exe.getId(), "apply");
        assertTrue(apply != null);
        List aliceTasks = openTasksOf(alice);
        assertEquals(1, aliceTasks.size());
        assertEquals(apply.getId(), ((TaskInfoUser) aliceTasks.get(0)).getTaskInfoID());
        assertEquals(0, openTasksOf(bob).size());

        // alice fills the form naming bob as checker, and sends it on
        FormTask applyTask = (FormTask) exe.getActiveTask("apply");
        // The checker is given as bob's id in a Long, and the transition is picked by its name.
        applyTask.continueTask(exe, alice, new ProceedInfo(new Parameter[]{new Parameter("checker", Long.valueOf(bob))},
                new String[]{"toCheck"}));
        // A task that was sent on leaves no task info behind.
        assertNull(openTask(exe.getId(), "apply"));
        TaskInfo check = openTask(exe.getId(), "check");
        assertTrue(check != null);
        assertEquals(1, openTasksOf(bob).size());

        // bob approves: the instance ends
        FormTask checkTask = (FormTask) exe.getActiveTask("check");
        checkTask.continueTask(exe, bob, new ProceedInfo(new Parameter[0], new String[]{"approve"}));
        assertNull(openTask(exe.getId(), "check"));
        // An ended instance leaves the executor cache.
        assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()));
    }

    @Test
    public void rejectingBranchGoesBackToTheApplicant() throws Exception {
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject(process("refund")));
        ob.deployment();
        ProcessExecutor exe = ProcessDefineCache.getInstance().getProcess("refund").startInstance(alice);
        ((FormTask) exe.getActiveTask("apply")).continueTask(exe, alice,
                new ProceedInfo(new Parameter[]{new Parameter("checker", Long.valueOf(bob))}, new String[]{"toCheck"}));
        // bob takes the back branch: alice has the form again, bob has nothing open
        ((FormTask) exe.getActiveTask("check")).continueTask(exe, bob, new ProceedInfo(new Parameter[0], new String[]{"reject"}));
        assertNull(openTask(exe.getId(), "check"));
        TaskInfo again = openTask(exe.getId(), "apply");
        assertTrue(again != null);
        List holders = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(Long.valueOf(again.getId()));
        assertEquals(1, holders.size());
        // The back branch assigns apply again by processStarter, so its only holder is alice.
        assertEquals(alice, ((TaskInfoUser) holders.get(0)).getUserID());

        // sent on again and approved, it ends
        ((FormTask) exe.getActiveTask("apply")).continueTask(exe, alice, new ProceedInfo(new Parameter[0], new String[]{"toCheck"}));
        ((FormTask) exe.getActiveTask("check")).continueTask(exe, bob, new ProceedInfo(new Parameter[0], new String[]{"approve"}));
        assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(exe.getId()));
    }

    @Test
    public void deployedProcessReadsBackFromItsFileUnchanged() throws Exception {
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject(process("trip")));
        ob.deployment();
        ProcessOB read = ProcessIOUtils.readProcess("trip");
        assertEquals("trip", read.getName());
        assertEquals(4, countTasks(read));
        for (java.util.Iterator it = ob.getTaskIterator(); it.hasNext(); ) {
            Task task = (Task) it.next();
            // Each task read back must equal the deployed one, found by its name.
            assertEquals(task.getName(), task, read.getTask(task.getName()));
        }
    }

    private static int countTasks(ProcessOB ob) {
        int n = 0;
        // The iterator gives no size, so the tasks are counted by stepping through it.
        for (java.util.Iterator it = ob.getTaskIterator(); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }
}
