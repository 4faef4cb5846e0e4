package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.base.fservice.ToastChecker;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A report workflow with a filling node (users 1 and 2) and a checking node (role 7: user 3): a
 * task issued now reaches both fillers; a report moves it to the checker, who sends it back or
 * passes it; the users' lists follow.
 */
public class ReportProcessFlowTest {

    /**
     * Stands for the platform's users: 1, 2, 3 (3 in company role 7).
     */
    public static class Users implements FServicePrivilegeProvider {
        public String[] getAllCompanyRole4Desinger() { return new String[0]; }
        public long getCurrentUserID(HttpServletRequest req) { return -1; }
        public long[] getCompanyRolesByUserId(long userID) { return userID == 3 ? new long[]{7} : new long[0]; }
        public long[] getCustomRolesByUserId(long userID) { return new long[0]; }
        public long[] getUsersByCompanyRoleId(long roleId) { return roleId == 7 ? new long[]{3} : new long[0]; }
        public long[] getUsersByCustomRoleId(long roleId) { return new long[0]; }
        public long getUserIdByName(String userName) { return -1; }
        public JSONObject getUserInfoById(long userID) {
            try {
                return new JSONObject("{username:'u" + userID + "', text:'User " + userID + "', email:'u" + userID + "@localhost'}");
            } catch (Exception e) {
                return null;
            }
        }
        public JSONObject getCompanyRoleInfoById(long roleID) { return null; }
        public JSONObject getCustomRoleInfoById(long roleId) { return null; }
        public void addToastChecker(ToastChecker toastChecker) { }
        public void startToastCheck(long timeBeforeChanged) { }
        public JSONArray getAllRoles() { return new JSONArray(); }
        public JSONArray getAllUsers(boolean containDisabled) { return new JSONArray(); }
        public JSONArray getAllDepart() { return new JSONArray(); }
        public JSONArray getAllMailUsers() { return new JSONArray(); }
        public boolean hasProcessTask(long entryID) { return false; }
    }

    static long processId;

    @BeforeClass
    public static void defineProcess() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(java.nio.file.Files.createTempDirectory("rpenv").toFile().getAbsolutePath()));
        StableFactory.registerObDescription(FServicePrivilegeProvider.XML_TAG_ROLE, Users.class);
        ReportProcess process = new ReportProcess("monthly", "monthly figures", 9, "boss");
        processId = ReportProcessDAO.getInstance().save(process);
        ProcessNode fill = new ProcessNode();
        fill.parseJSON(new JSONObject("{name:'fill', operator:[{type:'user', id:1}, {type:'user', id:2}]}"));
        fill.setProcessId(processId);
        ProcessNode check = new ProcessNode();
        check.parseJSON(new JSONObject("{name:'check', operator:[{type:'companyRole', id:7}]}"));
        check.setProcessId(processId);
        long a = ProcessNodeDAO.getInstance().save(fill);
        long b = ProcessNodeDAO.getInstance().save(check);
        process = ReportProcessDAO.getInstance().findByID(processId);
        process.setNodesId(a + "##" + b);
        ReportProcessDAO.getInstance().update(process);
    }

    @Test
    public void monthDaysGivenOutOfOrderRunOnTheEarlierDay() throws Exception {
        // days 2 and 1 of next month only: the next run is on the 1st
        int next = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 2;
        next = next > 12 ? 1 : next;
        IssueControl control = new IssueControl(new JSONObject("{startTime:'2000-01-01 00:00:00', onlyOnce:false,"
                + " frequency:{executeHour:9, executeDay:{monthDay:[2, 1]}, executeMonth:[" + next + "]}}"));
        java.lang.reflect.Method nextDate = IssueControl.class.getDeclaredMethod("nextDate");
        nextDate.setAccessible(true);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTime((java.util.Date) nextDate.invoke(control));
        assertEquals(1, day.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void issuedTaskIsReportedSentBackAndPassed() throws Exception {
        ProcessTask task = new ProcessTask("March", 9, "boss", processId, -1, null, 2, "d", null);
        ProcessTaskDAO.getInstance().save(task);
        ProcessManager.issue(null, task);
        assertTrue(ProcessTaskDAO.getInstance().findByID(task.getId()).isIssueOver());

        JSONArray todo1 = ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 1, null, "sendTime", true);
        assertEquals(1, todo1.length());
        assertEquals(1, ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 2, null, "sendTime", true).length());
        assertEquals(0, ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 3, null, "sendTime", true).length());

        ProcessTaskImpl mine = ProcessManager.getTask(todo1.getJSONObject(0).getLong("id"));
        assertEquals(ProcessConstant.TASK_STATE_TO_REPORT, mine.getState());
        try {
            mine.taskReport(2, "a.cpt", -1);
            fail("user 2 reported user 1's task");
        } catch (Exception expected) {
            // only the receiver reports
        }
        mine.taskReport(1, "monthly.cpt", -1);
        mine = ProcessManager.getTask(mine.getId());
        assertEquals(ProcessConstant.TASK_STATE_TO_CHECK, mine.getState());
        assertEquals(1, mine.getCurrentNodeIdx());
        // now the checker (role 7) has it; the filler sees it as done
        assertEquals(1, ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 3, null, "sendTime", true).length());
        assertEquals(1, ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_COMPLETED, 1, null, "sendTime", true).length());

        assertTrue(mine.addNote(mine.getCurrentRouteIdx(), "User 3", "column C is wrong"));
        assertEquals(1, mine.getBackTarget().length());
        mine.sendBack(3, 0);
        mine = ProcessManager.getTask(mine.getId());
        assertEquals(ProcessConstant.TASK_STATE_SENT_BACK, mine.getState());
        assertTrue(mine.isOperator(1));
        assertFalse(mine.isOperator(3));
        assertEquals("column C is wrong", new JSONArray(mine.getNote()).getJSONObject(0).getString("note"));

        mine.taskReport(1, "monthly.cpt", -1);
        ProcessManager.getTask(mine.getId()).taskReport(3, null, -1);
        mine = ProcessManager.getTask(mine.getId());
        assertEquals(ProcessConstant.TASK_STATE_PASSED, mine.getState());
        assertFalse(mine.isOperator(3));
        assertEquals("monthly.cpt", mine.getReportPath());
        assertEquals(4, mine.getCurrentRouteIdx());
    }

    @Test
    public void emailRemindersGoToWhoActsNext() throws Exception {
        java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            EmailManager mail = ConfigManager.getInstance().getEmailManager();
            mail.setMailHost("127.0.0.1:" + port);
            mail.setFromEmailAddress("report@localhost");
            mail.resetMailProperties();
            ProcessTask task = new ProcessTask("April", 9, "boss", processId, -1, null, 2, "d", "{alertType:" + ProcessConstant.ALERT_TYPE_EMAIL + "}");
            ProcessTaskDAO.getInstance().save(task);
            ProcessManager.issue(null, task);
            ProcessTaskImpl mine = ProcessManager.getTask(ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 1, "April", "sendTime", true)
                    .getJSONObject(0).getLong("id"));
            mine.taskReport(1, "april.cpt", -1);
            ProcessTaskImpl reported = ProcessManager.getTask(mine.getId());
            assertEquals(ProcessConstant.ALERT_TYPE_EMAIL, reported.getAlertType());
            reported.checkAndSendOfflineEmail(null, null);
            // the checker (role 7: user 3) is told
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            assertEquals("u3@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals("April", smtp.getReceivedMessages()[0].getSubject());

            // a task without e-mail reminders sends nothing
            ProcessTask quiet = new ProcessTask("May", 9, "boss", processId, -1, null, 2, "d", null);
            ProcessTaskDAO.getInstance().save(quiet);
            ProcessManager.issue(null, quiet);
            ProcessTaskImpl may = ProcessManager.getTask(ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_TO_DO, 1, "May", "sendTime", true)
                    .getJSONObject(0).getLong("id"));
            may.checkAndSendOfflineEmail(null, null);
            Thread.sleep(300);
            assertEquals(1, smtp.getReceivedMessages().length);
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void aTaskPastItsDeadlineIsOvertimeAndTheCreatorsListFindsIt() throws Exception {
        ProcessTask task = new ProcessTask("Late", 9, "boss", processId, -1, null, 1, "s", null);
        ProcessTaskDAO.getInstance().save(task);
        ProcessManager.issue("", task);
        Thread.sleep(1200);
        JSONArray late = ProcessManager.getAllTaskImpl(ProcessConstant.GET_TASK_ALL, 9, 9, -1, "Late", null, null, null, null,
                ProcessConstant.TASK_STATE_OVERTIME, -1, "sendTime", true);
        assertEquals(2, late.length());
        JSONArray made = ProcessManager.getAllTask(false, 9, "Late", "createTime", true);
        assertEquals(1, made.length());
        assertEquals(0, ProcessManager.getAllTask(false, 1, "Late", "createTime", true).length());
    }
}
