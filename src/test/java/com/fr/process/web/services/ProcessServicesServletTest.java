package com.fr.process.web.services;

import com.fr.fs.FSConfig;
import com.fr.fs.FSHelper;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.web.service.FSLoadService;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.ProcessPlate;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The workflow services through the report servlet: the process definitions (op=process_ob)
 * answer the WORK_FLOW refusal; behind that gate an instance started by a user is continued
 * through op=process_execute along its branches to its end, by the users logged in to act on its tasks.
 */
public class ProcessServicesServletTest extends ServerTestBase {

    private static long alice;
    private static long bob;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        ProcessPlate plate = new ProcessPlate();
        // as the platform does for a supported plate (FSConfig.registerPlateMapperAndService)
        FSHelper.registerNecessaryMappers(plate.mappers4Register());
        FSDAOManager.reset();
        UserCache.removeAllCache();
        ReportDispatcher.registerGroupService(plate.service4Register());
        ReportDispatcher.registerGroupService(new Service[]{new FSLoadService()});
        CookieHandler.setDefault(new CookieManager());
        UserControl users = UserControl.getInstance();
        users.addUser(new User("alice", "pw", "Alice"));
        users.addUser(new User("bob", "pw", "Bob"));
        alice = users.getUser("alice");
        bob = users.getUser("bob");
    }

    @AfterClass
    public static void forget() {
        CookieHandler.setDefault(null);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void definitionsAnswerTheLicenceRefusal() throws Exception {
        Answer a = get("op=process_ob&cmd=all");
        assertTrue(a.body, a.body.contains("WORK_FLOW"));
    }

    @Test
    public void continueMovesTheInstanceAlongItsBranchesToTheEnd() throws Exception {
        String start = Inter.getLocText("Start");
        ProcessOB ob = new ProcessOB();
        ob.parseJSON(new JSONObject("{name:'expense', tasks:["
                + "{type:'starttask', name:'" + start + "', transitions:[{name:'begin', fromTask:'" + start + "', toTask:'apply'}]},"
                + "{type:'formtask', name:'apply', form:'apply.cpt', users:{type:'parameterusers', paraname:'processStarter'},"
                + " transitions:[{name:'toCheck', fromTask:'apply', toTask:'check'}]},"
                + "{type:'formtask', name:'check', form:'check.cpt', users:{type:'parameterusers', paraname:'checker'},"
                + " transitions:[{name:'approve', fromTask:'check', toTask:'End'}]},"
                + "{type:'endtask', name:'End'}]}"));
        ob.deployment();
        ProcessExecutor exe = ProcessDefineCache.getInstance().getProcess("expense").startInstance(alice);
        long id = exe.getId();
        assertEquals(1, FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(Long.valueOf(alice)).size());

        get("op=fs_load&cmd=login&isTemplate=true&fsusername=alice&fspassword=pw");
        Answer a = get("op=process_execute&cmd=continue&id=" + id + "&taskname=apply&parameters="
                + enc("[{name:'checker', value:" + bob + "}]") + "&branches=" + enc("['toCheck']"));
        assertEquals(a.body, "success", a.body.trim());
        assertEquals(1, FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(Long.valueOf(bob)).size());

        get("op=fs_load&cmd=login&isTemplate=true&fsusername=bob&fspassword=pw");
        a = get("op=process_execute&cmd=continue&id=" + id + "&taskname=check&branches=" + enc("['approve']"));
        assertEquals(a.body, "success", a.body.trim());
        assertNull(ProcessExecutorCache.getInstance().getProcessExecutorByID(id));
        // a finished instance is closed
        a = get("op=process_execute&cmd=continue&id=" + id + "&taskname=check&branches=" + enc("['approve']"));
        assertEquals("close", a.body.trim());
    }
}
