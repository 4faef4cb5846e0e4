package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.EmailManager;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.FRLogger;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.write.io.exporter.WriteHTMLExporter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A reporting task as issued to one user (the receiver): it starts at the process's first node
 * (to report); reporting moves it to the next node (to check), whose operators pass it on or send
 * it back, until it has passed the last node. The route keeps each step ({node, user, action,
 * time}); notes are kept per route step.
 */
public class ProcessTaskImpl extends ProcessTask {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTaskImpl.class, new Table("FR_REPORT_PROCESS_TASK_IMPL"),
            concat(COMMON_MAPPERS, new FieldColumnMapper[]{
                    new CommonFieldColumnMapper("taskId", Types.BIGINT, ProcessConstant.Task_ID, new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("senderId", Types.BIGINT, "senderId", new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("receiverId", Types.BIGINT, "receiverId", new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("sendTime", Types.TIMESTAMP, "sendTime", new ColumnSize(), true),
                    new CommonFieldColumnMapper("deadLine", Types.TIMESTAMP, "deadLine", new ColumnSize(), true),
                    new CommonFieldColumnMapper("currentNodeIdx", Types.INTEGER, "currentNodeIdx", new ColumnSize(ProcessConstant.INT_LEN), true),
                    new CommonFieldColumnMapper("state", Types.INTEGER, "state", new ColumnSize(ProcessConstant.INT_LEN), true),
                    new CommonFieldColumnMapper("reportPath", Types.VARCHAR, "reportPath", new ColumnSize(ProcessConstant.SUB_LEN), true),
                    new CommonFieldColumnMapper("route", Types.VARCHAR, "route", new ColumnSize(ProcessConstant.DATA_LEN), true),
                    new CommonFieldColumnMapper("note", Types.VARCHAR, "note", new ColumnSize(ProcessConstant.DATA_LEN), true),
                    new CommonFieldColumnMapper("children", Types.VARCHAR, "children", new ColumnSize(ProcessConstant.DESCRIBE_LEN), true)}));

    private long taskId = -1;
    private long senderId = -1;
    private long receiverId = -1;
    private Date sendTime;
    private Date deadLine;
    private int currentNodeIdx = 0;
    private int state = ProcessConstant.TASK_STATE_TO_REPORT;
    private String reportPath;
    private String route = "[]";
    private String note = "[]";
    private String children = "[]";

    public ProcessTaskImpl() {
    }

    /**
     * The task as sent now to the receiver.
     */
    public ProcessTaskImpl(ProcessTask task, long receiverId) {
        super(task.getName(), task.getCreatorId(), task.getCreatorName(), task.getProcessId(), task.getParentId(),
                task.getIssueControl(), task.getDeadLineDate(), task.getDeadLineType(), task.getRemindControl());
        this.taskId = task.getId();
        // The sender is always the issued task's creator.
        this.senderId = task.getCreatorId();
        this.receiverId = receiverId;
        this.sendTime = new Date();
        // The deadline is fixed at send time from the issued task's settings. Later changes to
        // deadLineDate do not move it.
        this.deadLine = task.getDeadLine(sendTime);
        // Keeps the issued task's creation time instead of the default set at construction.
        setCreateTime(task.getCreateTime());
    }

    public long getTaskId() {
        return taskId;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }

    public String getReportPath() {
        return reportPath;
    }

    /**
     * The step the task is at: the number of steps taken so far.
     */
    public int getCurrentRouteIdx() {
        // The index the next step will get. Example: after a report and a pass it is 2.
        return array(route).length();
    }

    /**
     * The state, overtime when the deadline passed before the task was done.
     */
    public int getState() {
        // Overtime is computed, never stored. The stored state stays as it was, and a passed or
        // closed task never shows overtime.
        if (!isFinished() && deadLine != null && deadLine.before(new Date())) {
            return ProcessConstant.TASK_STATE_OVERTIME;
        }
        return state;
    }

    /**
     * True once passed or closed.
     */
    public boolean isFinished() {
        return state == ProcessConstant.TASK_STATE_PASSED || state == ProcessConstant.TASK_STATE_CLOSED;
    }

    private ReportProcess getProcess() {
        return ReportProcessDAO.getInstance().findByID(getProcessId());
    }

    /**
     * True when the user acts at the current node: the receiver at the first node, the node's
     * operators after it.
     */
    public boolean isOperator(long userId) {
        if (isFinished()) {
            return false;
        }
        // At the first node only the receiver acts, not the first node's other operators. Each
        // operator got their own copy when the task was issued.
        if (currentNodeIdx == 0) {
            return userId == receiverId;
        }
        ReportProcess process = getProcess();
        ProcessNode node = process == null ? null : process.getNode(currentNodeIdx);
        // A missing process or node leaves nobody able to act.
        return node != null && node.hasOperator(userId);
    }

    /**
     * True when the user took a step of the task.
     */
    public boolean hasActed(long userId) {
        JSONArray steps = array(route);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = objectAt(steps, i);
            Object user = step == null ? null : step.opt("user");
            // The id is checked as a Number because a parsed route may hold it as an Integer or a
            // Long.
            if (user instanceof Number && ((Number) user).longValue() == userId) {
                return true;
            }
        }
        return false;
    }

    private void checkOperator(long userId) throws Exception {
        if (isFinished()) {
            // Both checks throw before anything is changed.
            throw new Exception("task " + getId() + " is finished");
        }
        if (!isOperator(userId)) {
            throw new Exception("user " + userId + " can't act on task " + getId() + " now");
        }
    }

    private void addStep(long userId, int action, Object extra) {
        JSONArray steps = array(route);
        JSONObject step = new JSONObject();
        try {
            // Records the node the step was taken at. Callers therefore add the step before they
            // move currentNodeIdx.
            step.put("node", currentNodeIdx);
            step.put("user", userId);
            step.put("action", action);
            step.put("time", format(new Date()));
            if (extra != null) {
                step.put("extra", extra);
            }
        } catch (JSONException e) {
            // On error the step is still appended, with whatever fields were set.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        steps.put(step);
        route = steps.toString();
    }

    /**
     * The user reports (at the first node) or passes (later) the report at bookPath; the task
     * goes to the node idx (the next one when idx is negative), or is passed after the last node.
     */
    public void taskReport(long userId, String bookPath, int idx) throws Exception {
        checkOperator(userId);
        ReportProcess process = getProcess();
        int count = process == null ? 0 : process.getNodeCount();
        // The action is chosen before the move: TASK_REPORT at the first node, WRITE_PASS
        // elsewhere.
        addStep(userId, currentNodeIdx == 0 ? ProcessConstant.TASK_REPORT : ProcessConstant.WRITE_PASS, null);
        // An empty bookPath keeps the report path from before.
        if (StringUtils.isNotEmpty(bookPath)) {
            reportPath = bookPath;
        }
        // idx is not compared with the current node, so it may move the task forward or back.
        // Example: with 3 nodes at node 1, idx -1 goes to node 2 (to check). From node 2 it gives
        // 3 >= 3, so the task is passed and currentNodeIdx stays 2. With no process, count is 0
        // and any report passes the task.
        int next = idx >= 0 ? idx : currentNodeIdx + 1;
        if (next >= count) {
            state = ProcessConstant.TASK_STATE_PASSED;
        } else {
            currentNodeIdx = next;
            state = ProcessConstant.TASK_STATE_TO_CHECK;
        }
        ProcessTaskImplDAO.getInstance().update(this);
    }

    /**
     * A checker sends the task back to an earlier node (the first: to be reported again).
     */
    public void sendBack(long userId, int targetIdx) throws Exception {
        checkOperator(userId);
        // The target must lie strictly before the current node. At the first node no target is
        // allowed.
        if (targetIdx < 0 || targetIdx >= currentNodeIdx) {
            throw new Exception("can't send task " + getId() + " back to node " + targetIdx);
        }
        // The target is kept as the step's extra. The step's node is the one the task was sent
        // back from.
        addStep(userId, ProcessConstant.WRITE_SEND_BACK, Integer.valueOf(targetIdx));
        currentNodeIdx = targetIdx;
        // Sent back to node 0, the receiver acts again, as isOperator shows.
        state = ProcessConstant.TASK_STATE_SENT_BACK;
        ProcessTaskImplDAO.getInstance().update(this);
    }

    /**
     * The users who act on the task now: the receiver at the first node, the node's operators after.
     */
    public long[] getCurrentOperatorIds() {
        // Must give the same users as isOperator. Change both together.
        if (isFinished()) {
            return new long[0];
        }
        if (currentNodeIdx == 0) {
            return new long[]{receiverId};
        }
        ReportProcess process = getProcess();
        ProcessNode node = process == null ? null : process.getNode(currentNodeIdx);
        return node == null ? new long[0] : node.getOperatorUserIds();
    }

    /**
     * The kind of reminder the issued task's remind control asks for ({"alertType": one of
     * ProcessConstant.ALERT_TYPE_*}); -1 for none. The control is kept with the issued task only.
     */
    public int getAlertType() {
        // The control is read from the issued task, so edits made after issuing still apply. The
        // copy on this row is used only when the issued task is gone.
        ProcessTask issued = ProcessTaskDAO.getInstance().findByID(taskId);
        String control = issued == null ? getRemindControl() : issued.getRemindControl();
        if (StringUtils.isBlank(control)) {
            return -1;
        }
        try {
            // Blank or unreadable control, or no "alertType", gives -1.
            return new JSONObject(control).optInt("alertType", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * After a step: when the remind control asks for e-mail (ALERT_TYPE_EMAIL or ALERT_TYPE_ALL),
     * the users who act on the task now get a mail naming the task, through the server's mail
     * settings. Users without an address are left out.
     */
    public void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res) throws Exception {
        int type = getAlertType();
        if (type != ProcessConstant.ALERT_TYPE_EMAIL && type != ProcessConstant.ALERT_TYPE_ALL) {
            return;
        }
        FServicePrivilegeProvider p = ProcessUtils.getPrivilegeProvider();
        long[] ids = getCurrentOperatorIds();
        StringBuilder to = new StringBuilder();
        // Without a privilege provider no address is found and no mail is sent.
        for (int i = 0; p != null && i < ids.length; i++) {
            JSONObject info = p.getUserInfoById(ids[i]);
            String address = info == null ? null : info.optString("email", null);
            if (StringUtils.isNotBlank(address)) {
                to.append(to.length() > 0 ? "," : "").append(address);
            }
        }
        if (to.length() == 0) {
            return;
        }
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        String body = getName() + " (" + ProcessUtils.getUserName(senderId) + ", " + format(sendTime) + ")";
        // The subject is the task name. The addresses go in one comma-separated field.
        mail.send(to.toString(), null, null, null, getName(), body, (java.io.File[]) null, null);
    }

    /**
     * The offline fill-in of the task's report (the zip WriteHTMLExporter makes of the book
     * calculated for writing with the request's parameters) for a user who acts on the task or
     * received it; nothing for others or before the task has a report.
     */
    public void makeOfflineReportData(HttpServletRequest req, HttpServletResponse res, long userId, OutputStream out) throws Exception {
        // Returns without writing to out, so the caller's stream stays empty.
        if (StringUtils.isBlank(reportPath) || (userId != receiverId && !isOperator(userId))) {
            return;
        }
        TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
        if (book == null) {
            return;
        }
        Map parameters = new HashMap();
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            // Only the first value of each request parameter is passed on.
            parameters.put(name, req.getParameter(name));
        }
        new WriteHTMLExporter().export(out, book.execute4Write(parameters));
    }

    /**
     * The nodes the task can be sent back to: [{"idx", "name"}] of the nodes before the current.
     */
    public JSONArray getBackTarget() throws JSONException {
        JSONArray targets = new JSONArray();
        ReportProcess process = getProcess();
        // The same range that sendBack accepts: nodes 0 up to the current node, not including it.
        for (int i = 0; process != null && i < currentNodeIdx; i++) {
            ProcessNode node = process.getNode(i);
            JSONObject jo = new JSONObject();
            jo.put("idx", i);
            // A missing node is still listed, with a null name, so "idx" keeps matching the node
            // position.
            jo.put(ProcessConstant.NAME, node == null ? null : node.getName());
            targets.put(jo);
        }
        return targets;
    }

    /**
     * Closes the task: nobody acts on it any more.
     */
    public void taskClose(long userId) {
        // No operator check is made. A task is closed in any state, and afterwards isOperator is
        // false for everyone.
        addStep(userId, ProcessConstant.TASK_CLOSE, null);
        state = ProcessConstant.TASK_STATE_CLOSED;
        ProcessTaskImplDAO.getInstance().update(this);
    }

    /**
     * The user made the task childTaskId out of this one (to share the reporting).
     */
    public void taskDistribute(long userId, long childTaskId) {
        JSONArray ids = array(children);
        // The child id is appended even if it is already listed.
        ids.put(childTaskId);
        children = ids.toString();
        addStep(userId, ProcessConstant.TASK_DISTRIBUTE, Long.valueOf(childTaskId));
        ProcessTaskImplDAO.getInstance().update(this);
    }

    /**
     * The notes, as a JSON array of {"route", "user", "note", "time"}.
     */
    public String getNote() {
        return StringUtils.isBlank(note) ? "[]" : note;
    }

    /**
     * Adds a note to a step of the route.
     */
    public boolean addNote(int routeIdx, String userName, String text) {
        // routeIdx is not checked against the route length.
        JSONArray notes = array(note);
        JSONObject jo = new JSONObject();
        try {
            jo.put("route", routeIdx);
            jo.put("user", userName);
            jo.put("note", text);
            jo.put("time", format(new Date()));
        } catch (JSONException e) {
            // Nothing is saved when the note cannot be built.
            return false;
        }
        notes.put(jo);
        note = notes.toString();
        return ProcessTaskImplDAO.getInstance().update(this);
    }

    private static JSONArray array(String text) {
        try {
            // Blank text counts as an empty array.
            return new JSONArray(StringUtils.isBlank(text) ? "[]" : text);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Unreadable text gives an empty array. A caller that appends and writes back then
            // replaces the old text with only its new entry.
            return new JSONArray();
        }
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = super.createJSONObject();
        jo.put(ProcessConstant.Task_ID, taskId);
        jo.put("senderId", senderId);
        // The sender's name is looked up on every call.
        jo.put("senderName", ProcessUtils.getUserName(senderId));
        jo.put("receiverId", receiverId);
        jo.put("sendTime", format(sendTime));
        jo.put("deadLine", format(deadLine));
        // getState is used so that overtime shows.
        jo.put("state", getState());
        jo.put("currentNodeIdx", currentNodeIdx);
        jo.put("reportPath", reportPath);
        return jo;
    }

    /**
     * The task with its route, notes and the process's node names ("nodes").
     */
    public JSONObject createDetailedJSONObject() throws JSONException {
        JSONObject jo = createJSONObject();
        jo.put("route", array(route));
        jo.put("note", array(note));
        jo.put("children", array(children));
        ReportProcess process = getProcess();
        if (process != null) {
            jo.put("process", process.createDetailedJSONObject());
        }
        return jo;
    }

    /**
     * The object at that place of the array, or null.
     */
    static JSONObject objectAt(JSONArray array, int index) {
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            // An entry that is not a JSON object gives null.
            return null;
        }
    }
}
