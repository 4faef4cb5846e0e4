package com.fr.schedule.web;

import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.PlatformScheduler;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.record.DBRecordManager;
import com.fr.schedule.SchedulePlate;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.action2.FrAuthService;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;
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
 * Behind the SCHEDULE gate, through the report servlet: a task added with se_aoutask is listed,
 * paused and resumed, and deleted; the schedule log is read back by schedule_monitorquery; the
 * SAP sync page (op=sapsyn) lists the transfers and the sync tasks it adds.
 */
public class ScheduleServiceServletTest extends ServerTestBase {

    /**
     * What SAPTransferTimerService does after its licence and root checks.
     */
    public static class SAPPageBehindTheGate extends NoSessionIDService {
        /**
         * The op by which the servlet routes a request to this service.
         */
        public String actionOP() {
            return "sapsyn_behind_gate";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
            // Only the template is rendered here, with no licence or root check in front of it.
            WebUtils.dealWithTemplate("/com/fr/schedule/web/html/schedule_saptransfer.html", res);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        new SchedulePlate().mappers4Register();
        // The scheduler runs for the whole class and is stopped in stopScheduler.
        PlatformScheduler.start(2);
        // the service the plate registers (its own Quartz start stays behind the gate)
        ReportDispatcher.registerGroupService(new com.fr.stable.fun.Service[]{new ScheduleService(), new FrAuthService(),
                new SAPPageBehindTheGate()});
        // the schedule commands are the root manager's
        PrivilegeManager.getInstance().setRootManagerName("admin");
        // With this name and password, the login below is the root manager's. The cookie manager
        // keeps its session for every later request of the class.
        PrivilegeManager.getInstance().setRootManagerPassword("secret");
        CookieHandler.setDefault(new CookieManager());
        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");
    }

    @AfterClass
    public static void stopScheduler() throws Exception {
        // The root manager, the cookies and the scheduler are static state, reset here so later
        // test classes start without them.
        PlatformScheduler.stop();
        CookieHandler.setDefault(null);
        PrivilegeManager.getInstance().setRootManagerName(null);
        PrivilegeManager.getInstance().setRootManagerPassword(null);
    }

    @Test
    public void taskIsAddedListedPausedAndDeleted() throws Exception {
        // The start time is in the future, so the trigger does not fire while the test runs.
        // repeatCount -1 repeats without end.
        String task = "{name:'weekly', repeatTime:'1', repeatTimes:'0', executeType:0, executeFormula:'', executeClass:'',"
                + " iTrigger:{recurrenceType:'simple', startTime:'2030-01-01 08:00:00', interval:7, intervalUnit:4, repeatCount:-1},"
                + " reportletPath:'doc/sales.cpt', showType:1, transmitParameters:[], scheduledOutput:{format:2}}";
        Answer a = get("op=fr_schedule&cmd=se_aoutask&taskJason=" + URLEncoder.encode(task, "UTF-8"));
        assertEquals(a.body, 200, a.status);
        assertTrue(a.body, a.body.trim().startsWith("{"));
        // Adding a task answers with a JSON object that holds its id.
        long id = new JSONObject(a.body).getLong("id");

        a = get("op=fr_schedule&cmd=se_getalltask");
        JSONArray all = new JSONArray(a.body);
        assertEquals(a.body, 1, all.length());
        assertEquals("weekly", all.getJSONObject(0).getString("name"));

        // se_statejob toggles the task: the first call pauses it (1) and the second resumes it
        // (0).
        a = get("op=fr_schedule&cmd=se_statejob&taskId=" + id);
        assertEquals(a.body, "1", a.body.trim());
        a = get("op=fr_schedule&cmd=se_statejob&taskId=" + id);
        assertEquals(a.body, "0", a.body.trim());

        a = get("op=fr_schedule&cmd=se_deltask&taskIds=" + id);
        assertEquals(a.body, 200, a.status);
        assertEquals(0, new JSONArray(get("op=fr_schedule&cmd=se_getalltask").body).length());
    }

    @Test
    public void monitorQueryReadsTheScheduleLogOfTheNamedTasks() throws Exception {
        // The records go to the DB log, and closeRecord in finally ends that recording even when a
        // write throws.
        FRLogger.getLogger().initRecord(new DBRecordManager());
        try {
            FRLogger.getLogger().scheduleInfo("monthly", "done");
            FRLogger.getLogger().scheduleError("monthly", "failed", new IllegalStateException("no data"));
            FRLogger.getLogger().scheduleInfo("yearly", "done");
        } finally {
            FRLogger.getLogger().closeRecord();
        }
        // no dates given: from the start of the log until now (to the second), newest first
        Thread.sleep(1100);
        // The query's end is now to the second, so the sleep of over a second keeps these records
        // inside it.
        JSONArray rows = new JSONArray(get("op=fr_schedule&cmd=schedule_monitorquery&taskname=monthly").body);
        assertEquals(rows.toString(), 2, rows.length());
        assertEquals("monthly", rows.getJSONObject(0).getString("taskname"));
        // Both monthly records can share one second, so the error's trace may be in either row.
        assertTrue(rows.getJSONObject(0).getString("trace").contains("no data") || rows.getJSONObject(1).getString("trace").contains("no data"));
        // Names separated by a comma are queried together: 2 monthly and 1 yearly.
        assertEquals(3, new JSONArray(get("op=fr_schedule&cmd=schedule_monitorquery&taskname=monthly,yearly").body).length());
    }

    @Test
    public void sapPageListsTheTransfersAndTheSyncTasks() throws Exception {
        Answer a = get("op=sapsyn_behind_gate");
        assertEquals(a.body, 200, a.status);
        assertTrue(a.body, a.body.contains("se_getall_st_task") && a.body.contains("se_getalltransfers"));

        // A registered transfer is listed as a text/value pair under its name.
        SAPTransferManager.getInstance().putSAPTransfer("orders", new SAPTransfer());
        assertEquals("[{\"text\":\"orders\",\"value\":\"orders\"}]", get("op=fr_schedule&cmd=se_getalltransfers").body.trim());
        // as the page's Save sends it
        String task = "{name:'nightly', repeatTime:'1', repeatTimes:'0', transmitParameters:[], transfers:['orders'],"
                + " iTrigger:{recurrenceType:'once', startTime:'2030-01-01 08:00:00'}}";
        get("op=fr_schedule&cmd=se_aou_st_task&taskJason=" + URLEncoder.encode(task, "UTF-8"));
        // The task is listed back with its transfers and the trigger's start time unchanged.
        JSONArray all = new JSONArray(get("op=fr_schedule&cmd=se_getall_st_task").body);
        assertEquals(all.toString(), 1, all.length());
        assertEquals("orders", all.getJSONObject(0).getJSONArray("transfers").getString(0));
        assertEquals("2030-01-01 08:00:00", all.getJSONObject(0).getJSONObject("iTrigger").getString("startTime"));
    }
}
