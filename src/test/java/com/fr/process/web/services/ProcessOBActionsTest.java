package com.fr.process.web.services;

import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.schedule.PlatformScheduler;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.schedule.SchedulePlate;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.web.core.reserve.NoSessionIDService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Behind the WORK_FLOW gate, through the report servlet: the platform manager saves a process
 * definition, finds it in the list and removes it (the commands ProcessOBService runs once its
 * licence check passed); the values submitted by continuing instances are found by the general
 * query (op=process_task); the platform page loads the plate's scripts, whose commands list the
 * user's task and open its book; a process's trigger gives each instance's first task to the user
 * its parameters name; a caller who is not logged in neither opens nor continues a task.
 */
public class ProcessOBActionsTest extends ServerTestBase {

    /**
     * What ProcessOBService does after its licence check.
     */
    public static class BehindTheGate extends NoSessionIDService {
        private static final ActionNoSessionCMD[] ACTIONS = {new ProcessOBSaveAction(), new ProcessOBAllAction(),
                new ProcessOBRemoveAction(), new ProcessOBSimpleAction()};

        public String actionOP() {
            return "process_ob_behind_gate";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        FSHelper.registerNecessaryMappers(new ProcessPlate().mappers4Register());
        FSDAOManager.reset();
        UserCache.removeAllCache();
        ReportDispatcher.registerGroupService(new Service[]{new BehindTheGate(), new FSLoadService(), new ProcessExecuteService(),
                new ProcessTaskService(), new ProcessService(), new PlatformEntryService()});
        CookieHandler.setDefault(new CookieManager());
        // the platform's manager is set up, then logs in (as the platform's pages do)
        get("op=fs_load&cmd=setsystem_manager_pw&userName=" + encode("admin", "boys") + "&pw=" + encode("s3cret", "grils"));
        get("op=fs_load&cmd=login&fsusername=admin&fspassword=s3cret");
    }

    /** As the setup page sends them: per character, four hex digits of its code XOR the key's. */
    private static String encode(String text, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(String.format("%04x", text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return sb.toString();
    }

    /** A process whose one form task, between its start and its end, is given to its starter. */
    private static String process(String name, String more, String task, String form, String branch) {
        String start = Inter.getLocText("Start");
        return "{name:'" + name + "'" + more + ", tasks:["
                + "{type:'starttask', name:'" + start + "', transitions:[{name:'begin', fromTask:'" + start + "', toTask:'" + task + "'}]},"
                + "{type:'formtask', name:'" + task + "', form:'" + form + "', users:{type:'parameterusers', paraname:'processStarter'},"
                + " transitions:[{name:'" + branch + "', fromTask:'" + task + "', toTask:'End'}]},"
                + "{type:'endtask', name:'End'}]}";
    }

    @AfterClass
    public static void forget() {
        CookieHandler.setDefault(null);
    }

    @Test
    public void processIsSavedListedAndRemoved() throws Exception {
        String process = process("purchase", ", descript:'buying', width:800, height:600", "order", "order.cpt", "done");
        Answer a = get("op=process_ob_behind_gate&cmd=save&process=" + URLEncoder.encode(process, "UTF-8"));
        assertEquals(a.body, 200, a.status);
        long id = Long.parseLong(a.body.trim());
        assertTrue(id >= 0);

        JSONObject listed = named(new JSONArray(get("op=process_ob_behind_gate&cmd=all").body), "purchase");
        assertTrue(listed != null);
        assertEquals(id, listed.getLong("id"));
        assertEquals(3, listed.getJSONArray("tasks").length());

        a = get("op=process_ob_behind_gate&cmd=remove&processname=purchase");
        assertEquals(a.body, "removesuccess", a.body.trim());
        assertNull(named(new JSONArray(get("op=process_ob_behind_gate&cmd=all").body), "purchase"));
    }

    private static JSONObject named(JSONArray processes, String name) throws Exception {
        for (int i = 0; i < processes.length(); i++) {
            if (name.equals(processes.getJSONObject(i).getString("name"))) {
                return processes.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void submittedValuesAreFoundByTheGeneralQuery() throws Exception {
        String process = process("claim", ", itemChanged:true, parameters:[{name:'amount', type:'String', value:''}]", "fill", "fill.cpt", "done");
        long id = Long.parseLong(get("op=process_ob_behind_gate&cmd=save&process=" + URLEncoder.encode(process, "UTF-8")).body.trim());
        UserControl.getInstance().addUser(new User("dave", "pw", "Dave"));
        long dave = UserControl.getInstance().getUser("dave");
        long[] exes = new long[2];
        String[] amounts = {"120", "75"};
        for (int i = 0; i < 2; i++) {
            exes[i] = ProcessDefineCache.getInstance().getProcess("claim").startInstance(dave).getId();
            Answer a = get("op=process_execute&cmd=continue&id=" + exes[i] + "&taskname=fill&parameters="
                    + URLEncoder.encode("[{name:'amount', value:'" + amounts[i] + "'}]", "UTF-8") + "&branches=" + URLEncoder.encode("['done']", "UTF-8"));
            assertEquals(a.body, "success", a.body.trim());
        }
        Answer q = get("op=process_task&cmd=generalquery&processid=" + id + "&showname=" + URLEncoder.encode("['amount']", "UTF-8")
                + "&paraValue=" + URLEncoder.encode("[{paraName:'amount', paraValue:'120'}]", "UTF-8"));
        JSONArray rows = new JSONArray(q.body);
        assertEquals(q.body, 1, rows.length());
        assertEquals(exes[0], rows.getJSONObject(0).getLong("FR_SYSTEM_ID"));
        assertEquals("120", rows.getJSONObject(0).getString("amount"));
    }

    @Test
    public void firedTriggerGivesTheFirstTaskToTheUserItsParametersName() throws Exception {
        new SchedulePlate().mappers4Register();
        PlatformScheduler.start(2);
        try {
            UserControl.getInstance().addUser(new User("fred", "pw", "Fred"));
            long fred = UserControl.getInstance().getUser("fred");
            // fired twice, a second apart; the first task goes to the user named by 'clerk'
            String more = ", trigger:{recurrenceType:'simple', interval:1, intervalUnit:1, repeatCount:1},"
                    + " parameters:[{name:'clerk', type:'String', value:'" + fred + "'}]";
            get("op=process_ob_behind_gate&cmd=save&process="
                    + URLEncoder.encode(process("stock", more, "count", "count.cpt", "done").replace("processStarter", "clerk"), "UTF-8"));
            CookieHandler manager = CookieHandler.getDefault();
            CookieHandler.setDefault(new CookieManager());
            try {
                get("op=fs_load&cmd=login&isTemplate=true&fsusername=fred&fspassword=pw");
                JSONArray tasks = new JSONArray();
                for (long end = System.currentTimeMillis() + 10000; tasks.length() < 2 && System.currentTimeMillis() < end; Thread.sleep(200)) {
                    tasks = new JSONArray(get("op=process&cmd=tasks").body);
                }
                assertEquals(tasks.toString(), 2, tasks.length());
                assertEquals("count", tasks.getJSONObject(0).getString("name"));
                Answer a = get("op=process_execute&cmd=continue&id=" + tasks.getJSONObject(0).getLong("processexecutorid")
                        + "&taskname=count&branches=" + URLEncoder.encode("['done']", "UTF-8"));
                assertEquals(a.body, "success", a.body.trim());
                assertEquals(1, new JSONArray(get("op=process&cmd=tasks").body).length());
            } finally {
                CookieHandler.setDefault(manager);
            }
        } finally {
            PlatformScheduler.stop();
        }
    }

    @Test
    public void platformPageLoadsTheScriptsThatListAndOpenTheUsersTasks() throws Exception {
        // as the platform registers a licensed plate's scripts (FSModule.startFinish)
        new ProcessPlate().initData();
        Answer page = get("op=fr_platform");
        assertTrue(page.body, page.body.contains("resource=finereport.fs.js"));
        String js = get("op=emb&resource=finereport.fs.js").body;
        assertTrue(js.contains("cmd=tasks") && js.contains("cmd=showbook") && js.contains("cmd=continue") && js.contains("cmd=save"));

        new File(env, "reportlets/doc").mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), new File(env, "reportlets/doc/literal.cpt").toPath());
        get("op=process_ob_behind_gate&cmd=save&process=" + URLEncoder.encode(process("leave", "", "ask", "doc/literal.cpt", "send"), "UTF-8"));
        UserControl.getInstance().addUser(new User("erin", "pw", "Erin"));
        long exe = ProcessDefineCache.getInstance().getProcess("leave").startInstance(UserControl.getInstance().getUser("erin")).getId();

        // the user, logged in the way a template's login form does
        CookieHandler manager = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager());
        try {
            get("op=fs_load&cmd=login&isTemplate=true&fsusername=erin&fspassword=pw");
            JSONArray tasks = new JSONArray(get("op=process&cmd=tasks").body);
            assertEquals(tasks.toString(), 1, tasks.length());
            assertEquals("ask", tasks.getJSONObject(0).getString("name"));
            assertEquals(exe, tasks.getJSONObject(0).getLong("processexecutorid"));
            Answer book = get("op=process_execute&cmd=showbook&processexecutorid=" + exe + "&taskname=ask");
            assertTrue(book.body, book.body.contains("sessionID"));
        } finally {
            CookieHandler.setDefault(manager);
        }
    }

    @Test
    public void callerNotLoggedInNeitherOpensNorContinuesATask() throws Exception {
        get("op=process_ob_behind_gate&cmd=save&process=" + URLEncoder.encode(process("trip", "", "book", "trip.cpt", "go"), "UTF-8"));
        UserControl.getInstance().addUser(new User("gina", "pw", "Gina"));
        long exe = ProcessDefineCache.getInstance().getProcess("trip").startInstance(UserControl.getInstance().getUser("gina")).getId();
        CookieHandler manager = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager());
        try {
            get("op=process_execute&cmd=showbook&processexecutorid=" + exe + "&taskname=book&paraMap=" + URLEncoder.encode("{days:'9'}", "UTF-8"));
            get("op=process_execute&cmd=continue&id=" + exe + "&taskname=book&branches=" + URLEncoder.encode("['go']", "UTF-8"));
        } finally {
            CookieHandler.setDefault(manager);
        }
        ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(exe);
        // still at its task, without the caller's value
        assertTrue(pe != null && pe.isActive("book"));
        assertNull(pe.getVariableValue("days"));
    }
}
