package com.fr.write.web;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action2.*;
import com.fr.web.core.process.reportprocess.ProcessConstant;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.ReportProcessFlowTest;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.reserve.NoSessionIDService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Report workflow tasks (op=report_process): through the server the licence refuses; behind the gate (its commands
 * served as ReportProcessService dispatches them after its check) a task over the write sample is issued, filled,
 * saved into the table, reported on to the checking node, noted and closed.
 */
public class ReportProcessServiceTest extends ServerTestBase {

    private static Connection db;

    /** The platform's users of ReportProcessFlowTest; the one logged in is the request's uid. */
    public static class LoggedIn extends ReportProcessFlowTest.Users {
        public long getCurrentUserID(HttpServletRequest req) {
            return Long.parseLong(req.getParameter("uid"));
        }
    }

    /** The commands behind the licence gate, as ReportProcessService lists them. */
    public static class BehindTheGate extends NoSessionIDService {
        private static final ActionNoSessionCMD[] COMMANDS = {new ReportDataAction(), new AddTaskAction(),
                new ReportExportAction2(), new AddNoteAction(), new GetAllTaskAction(), new TaskListAction(),
                new TaskCloseAction(), new TemplateInfoAction(), new ReportTaskAction(), new CellDataAction(),
                new ProcessUpdateAction(), new ReportFillAction(), new ReportCloseAction(), new ReportSaveAction(),
                new CalculatorAction(), new GetNoteAction(), new ReportEditAction()};

        public String actionOP() {
            return "report_process_behind_gate";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, COMMANDS);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        db = WriteServletTest.startWithStaff("frreportprocess");
        StableFactory.registerObDescription(FServicePrivilegeProvider.XML_TAG_ROLE, LoggedIn.class);
        ReportDispatcher.registerGroupService(new Service[]{new BehindTheGate()});
    }

    @AfterClass
    public static void closeDB() throws Exception {
        db.close();
    }

    private static byte[] bytes(String query) throws Exception {
        Answer answer = get("op=report_process_behind_gate&" + query);
        assertEquals(200, answer.status);
        return answer.bytes;
    }

    private static String call(String query) throws Exception {
        return new String(bytes(query), "UTF-8");
    }

    private static String fill(String sessionID, int salary) throws Exception {
        return call("cmd=report_fill&reportIndex=0&sessionID=" + sessionID + "&reportXML="
                + URLEncoder.encode("<R i=\"0\"><C c=\"2\" r=\"1\"><O t=\"I\">" + salary + "</O></C></R>", "UTF-8"));
    }

    private static int salaries() throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT SUM(SALARY) FROM STAFF");
        rs.next();
        return rs.getInt(1);
    }

    /** The issued tasks waiting for the user. */
    private static JSONArray todo(int uid) throws Exception {
        return new JSONArray(call("cmd=get_all_taskImpl&getType=" + ProcessConstant.GET_TASK_TO_DO + "&uid=" + uid));
    }

    @Test
    public void throughTheServerTheLicenceRefuses() throws Exception {
        assertTrue(get("op=report_process&cmd=get_all_task").body.contains("RegistEditionException"));
    }

    @Test
    public void taskIsFilledSavedReportedNotedAndClosed() throws Exception {
        // a process of two nodes: user 1 fills, role 7 (user 3) checks
        long processId = ReportProcessDAO.getInstance().save(new ReportProcess("staff", "salaries", 9, "boss"));
        call("cmd=update_process&uid=9&processId=" + processId + "&name=staff&describe=salaries&nodes="
                + URLEncoder.encode("[{name:'fill',operator:[{type:'user',id:1}]},{name:'check',operator:[{type:'companyRole',id:7}]}]", "UTF-8"));
        assertEquals(2, ReportProcessDAO.getInstance().findByID(processId).getNodeCount());
        assertEquals("{}", call("cmd=add_task&uid=9&name=March&deadLineDate=2&deadLineType=d&processId=" + processId));
        assertEquals("March", new JSONArray(call("cmd=get_all_task&uid=9")).getJSONObject(0).getString("name"));
        long taskId = todo(1).getJSONObject(0).getLong("id");

        assertTrue(call("cmd=report_edit&uid=2&reportlet=doc/write.cpt&taskId=" + taskId).contains("error"));
        String sessionID = new JSONObject(call("cmd=report_edit&uid=1&reportlet=doc/write.cpt&taskId=" + taskId)).getString("sessionID");
        assertEquals("staff", new JSONObject(call("cmd=template_info&reportlet=doc/write.cpt")).getJSONArray("reports").getString(0));
        assertTrue(call("cmd=report_data&reportIndex=0&sessionID=" + sessionID).contains("Anna"));
        // a refused value saves nothing
        fill(sessionID, -5);
        assertFalse(new JSONObject(call("cmd=report_save&sessionID=" + sessionID)).getBoolean("success"));
        assertEquals(300, salaries());
        assertTrue(fill(sessionID, 300).contains("{\"c\":2,\"r\":3,\"v\":500}"));
        assertEquals(500, new JSONObject(call("cmd=cell_data&cell=C4&sessionID=" + sessionID)).getInt("value"));
        assertEquals(3, new JSONObject(call("cmd=evaluate_formula&expression=1%2B2&sessionID=" + sessionID)).getInt("result"));
        assertEquals('P', bytes("cmd=report_export&format=Excel&sessionID=" + sessionID)[0]);
        assertTrue(new JSONObject(call("cmd=report_save&sessionID=" + sessionID)).getBoolean("success"));
        assertEquals(500, salaries());

        // reported: the checker has it now
        assertEquals("{}", call("cmd=task_report&uid=1&taskId=" + taskId + "&sessionId=" + sessionID));
        assertEquals("{}", call("cmd=report_close&sessionID=" + sessionID));
        assertFalse(SessionDealWith.hasSessionID(sessionID));
        assertEquals(0, todo(1).length());
        JSONObject checking = todo(3).getJSONObject(0);
        assertEquals(ProcessConstant.TASK_STATE_TO_CHECK, checking.getInt("state"));
        assertEquals("doc/write.cpt", checking.getString("reportPath"));
        assertEquals(1, new JSONArray(call("cmd=get_all_task&uid=9")).length());

        assertEquals("{}", call("cmd=add_note&uid=3&message=fine&taskId=" + taskId));
        assertEquals("fine", new JSONArray(call("cmd=get_note&taskId=" + taskId)).getJSONObject(0).getString("note"));
        assertEquals("{}", call("cmd=task_close&uid=3&taskId=" + taskId));
        assertEquals(0, todo(3).length());
        assertEquals("March", new JSONArray(call("cmd=get_all_task&uid=9")).getJSONObject(0).getString("name"));
    }
}
