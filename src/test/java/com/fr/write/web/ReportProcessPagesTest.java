package com.fr.write.web;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.process.reportprocess.ProcessConstant;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report workflow's "my tasks" page behind MULTI_DATA_REPORT: served as FSMainEntryReportAction writes it after
 * its licence check, and the commands it calls served under op=report_process as ReportProcessService dispatches
 * them after its check. Followed as the page calls them, the filler sees the task issued to them, opens, fills, saves
 * and sends it on, and the checker then sees it.
 */
public class ReportProcessPagesTest extends ServerTestBase {

    private static Connection db;

    /** A licensed server: the pages of the report process entries (page=...) and the commands of op=report_process. */
    public static class Licensed extends ReportProcessServiceTest.BehindTheGate {
        public String actionOP() {
            return "report_process";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
            String page = WebUtils.getHTTPRequestParameter(req, "page");
            if (page == null) {
                super.process(req, res, op);
            } else {
                WebUtils.writeOutTemplate("/com/fr/web/core/process/reportprocess/web/" + page, res, Collections.emptyMap());
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        db = WriteServletTest.startWithStaff("frreportprocesspages");
        StableFactory.registerObDescription(FServicePrivilegeProvider.XML_TAG_ROLE, ReportProcessServiceTest.LoggedIn.class);
        ReportDispatcher.registerGroupService(new Service[]{new Licensed()});
    }

    @AfterClass
    public static void closeDB() throws Exception {
        db.close();
    }

    /** A command as the page calls it, for the user logged in. */
    private static String call(int uid, String cmd) throws Exception {
        return get("op=report_process&uid=" + uid + "&cmd=" + cmd).body;
    }

    @Test
    public void myTasksPageLetsTheFillerSendTheTaskOn() throws Exception {
        String page = get("op=report_process&page=rp_mytask.html").body;
        assertTrue(page, page.contains("'/WebReport/ReportServer?op=report_process&cmd='"));
        assertFalse(page.contains("${"));
        for (String cmd : new String[]{"'get_all_taskImpl'", "'report_edit'", "'report_data'", "'report_fill'", "'report_save'", "'task_report'"}) {
            assertTrue(cmd, page.contains(cmd));
        }
        // the manager's process (user 1 fills, role 7 - user 3 - checks) and task, as the manager pages save them
        long processId = ReportProcessDAO.getInstance().save(new ReportProcess("staff", "salaries", 9, "boss"));
        call(9, "update_process&processId=" + processId + "&name=staff&nodes="
                + URLEncoder.encode("[{name:'fill',operator:[{type:'user',id:1}]},{name:'check',operator:[{type:'companyRole',id:7}]}]", "UTF-8"));
        call(9, "add_task&name=March&deadLineDate=1&deadLineType=d&processId=" + processId);

        JSONObject task = new JSONArray(call(1, "get_all_taskImpl")).getJSONObject(0);
        assertEquals("March", task.getString("name"));
        String sessionID = new JSONObject(call(1, "report_edit&taskId=" + task.getLong("id") + "&reportlet=doc/write.cpt")).getString("sessionID");
        assertTrue(call(1, "report_data&reportIndex=0&sessionID=" + sessionID).contains("&quot;location&quot;:&quot;C2&quot;"));
        // C2 filled with 300, as the page writes an input's value
        assertTrue(call(1, "report_fill&reportIndex=0&sessionID=" + sessionID + "&reportXML="
                + URLEncoder.encode("<R i=\"0\"><C c=\"2\" r=\"1\"><O t=\"I\">300</O></C></R>", "UTF-8")).contains("{\"c\":2,\"r\":3,\"v\":500}"));
        assertTrue(new JSONObject(call(1, "report_save&sessionID=" + sessionID)).getBoolean("success"));
        assertEquals("{}", call(1, "task_report&taskId=" + task.getLong("id") + "&sessionId=" + sessionID));

        assertEquals(0, new JSONArray(call(1, "get_all_taskImpl")).length());
        JSONObject checking = new JSONArray(call(3, "get_all_taskImpl")).getJSONObject(0);
        assertEquals(ProcessConstant.TASK_STATE_TO_CHECK, checking.getInt("state"));
        assertEquals("doc/write.cpt", checking.getString("reportPath"));
    }
}
