package com.fr.process.web.services;

import com.fr.fs.FSHelper;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.process.ProcessPlate;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.fs.web.service.FSLoadService;
import com.fr.web.core.reserve.NoSessionIDService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the WORK_FLOW gate, through the report servlet: the platform manager saves a process
 * definition, finds it in the list and removes it (the commands ProcessOBService runs once its
 * licence check passed).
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
        ReportDispatcher.registerGroupService(new Service[]{new BehindTheGate(), new FSLoadService()});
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

    @AfterClass
    public static void forget() {
        CookieHandler.setDefault(null);
    }

    @Test
    public void processIsSavedListedAndRemoved() throws Exception {
        String start = Inter.getLocText("Start");
        String process = "{name:'purchase', descript:'buying', width:800, height:600, tasks:["
                + "{type:'starttask', name:'" + start + "', transitions:[{name:'begin', fromTask:'" + start + "', toTask:'order'}]},"
                + "{type:'formtask', name:'order', form:'order.cpt', users:{type:'parameterusers', paraname:'processStarter'},"
                + " transitions:[{name:'done', fromTask:'order', toTask:'End'}]},"
                + "{type:'endtask', name:'End'}]}";
        Answer a = get("op=process_ob_behind_gate&cmd=save&process=" + URLEncoder.encode(process, "UTF-8"));
        assertEquals(a.body, 200, a.status);
        long id = Long.parseLong(a.body.trim());
        assertTrue(id >= 0);

        JSONArray all = new JSONArray(get("op=process_ob_behind_gate&cmd=all").body);
        assertEquals(all.toString(), 1, all.length());
        assertEquals("purchase", all.getJSONObject(0).getString("name"));
        assertEquals(3, all.getJSONObject(0).getJSONArray("tasks").length());

        a = get("op=process_ob_behind_gate&cmd=remove&processname=purchase");
        assertEquals(a.body, "removesuccess", a.body.trim());
        assertEquals(0, new JSONArray(get("op=process_ob_behind_gate&cmd=all").body).length());
    }
}
