package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A reporting task of a report workflow: when it is issued (issueControl, see IssueControl), every
 * operator of the process's first node gets a ProcessTaskImpl to fill in, due deadLineDate units
 * (deadLineType: s, m, h, d, w, M, y) after it is sent. parentId is the issued task it was
 * distributed from (-1 for none).
 */
public class ProcessTask extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * These columns are shared by the task table and the issued-task table, so a change here
     * alters both tables.
     */
    static final FieldColumnMapper[] COMMON_MAPPERS = {
            new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, ProcessConstant.NAME, new ColumnSize(ProcessConstant.SUB_LEN), true),
            new CommonFieldColumnMapper("creatorId", Types.BIGINT, ProcessConstant.CREATOR_ID, new ColumnSize(ProcessConstant.ID_LEN), true),
            new CommonFieldColumnMapper("creatorName", Types.VARCHAR, ProcessConstant.CREATOR_NAME, new ColumnSize(ProcessConstant.NAME_LEN), true),
            new CommonFieldColumnMapper("processId", Types.BIGINT, "processId", new ColumnSize(ProcessConstant.ID_LEN), true),
            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, ProcessConstant.CREATE_TIME, new ColumnSize(), true)
    };

    /**
     * The shared columns come first, then the task's own columns.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTask.class, new Table("FR_REPORT_PROCESS_TASK"),
            concat(COMMON_MAPPERS, new FieldColumnMapper[]{
                    new CommonFieldColumnMapper("parentId", Types.BIGINT, "parentId", new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("issueControl", Types.VARCHAR, "issueControl", new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
                    new CommonFieldColumnMapper("deadLineDate", Types.INTEGER, "deadLineDate", new ColumnSize(ProcessConstant.INT_LEN), true),
                    new CommonFieldColumnMapper("deadLineType", Types.VARCHAR, "deadLineType", new ColumnSize(ProcessConstant.TINY_LEN), true),
                    new CommonFieldColumnMapper("remindControl", Types.VARCHAR, "remindControl", new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
                    new CommonFieldColumnMapper("issueOver", Types.BOOLEAN, "issueOver", new ColumnSize(1), true)}));

    /**
     * Returns a new array with a's entries before b's. Neither input is changed.
     */
    static FieldColumnMapper[] concat(FieldColumnMapper[] a, FieldColumnMapper[] b) {
        FieldColumnMapper[] result = new FieldColumnMapper[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private String name;
    /**
     * -1 stands for no creator, no process or no parent.
     */
    private long creatorId = -1;
    private String creatorName;
    private long processId = -1;
    private Date createTime = new Date();
    private long parentId = -1;
    private String issueControl;
    private int deadLineDate;
    /**
     * A new task counts its deadline in days unless it is given another unit.
     */
    private String deadLineType = ProcessConstant.TIME_DAY;
    private String remindControl;
    private boolean issueOver = false;

    public ProcessTask() {
    }

    public ProcessTask(String name, long creatorId, String creatorName, long processId, long parentId, String issueControl,
                       int deadLineDate, String deadLineType, String remindControl) {
        this.name = name;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.processId = processId;
        this.parentId = parentId;
        this.issueControl = issueControl;
        this.deadLineDate = deadLineDate;
        this.deadLineType = deadLineType;
        this.remindControl = remindControl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getParentId() {
        return parentId;
    }

    public String getIssueControl() {
        return issueControl;
    }

    public void setIssueControl(String issueControl) {
        this.issueControl = issueControl;
    }

    public int getDeadLineDate() {
        return deadLineDate;
    }

    public void setDeadLineDate(int deadLineDate) {
        this.deadLineDate = deadLineDate;
    }

    public String getDeadLineType() {
        return deadLineType;
    }

    public void setDeadLineType(String deadLineType) {
        this.deadLineType = deadLineType;
    }

    public String getRemindControl() {
        return remindControl;
    }

    public void setRemindControl(String remindControl) {
        this.remindControl = remindControl;
    }

    public boolean isIssueOver() {
        return issueOver;
    }

    /**
     * A task (not issued) is at no node.
     */
    public int getCurrentNodeIdx() {
        return -1;
    }

    /**
     * When a task sent at that time is due; null when it has no time limit.
     */
    public Date getDeadLine(Date sendTime) {
        // A zero or negative deadLineDate means the task has no deadline.
        if (deadLineDate <= 0 || sendTime == null) {
            return null;
        }
        long unit;
        if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_SECOND)) {
            unit = ProcessConstant.SECOND_MIL;
        } else if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_MINUTE)) {
            unit = ProcessConstant.MINUTE_MIL;
        } else if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_HOUR)) {
            unit = ProcessConstant.HOUR_MIL;
        } else if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_WEEK)) {
            unit = ProcessConstant.WEEK_MIL;
        } else if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_MONTH)) {
            unit = ProcessConstant.MONTH_MIL;
        } else if (ComparatorUtils.equals(deadLineType, ProcessConstant.TIME_YEAR)) {
            unit = ProcessConstant.YEAR_MIL;
        } else {
            // Any other deadLineType, null included, counts in days, the same as TIME_DAY.
            unit = ProcessConstant.DAY_MIL;
        }
        // The unit is a long, so deadLineDate is widened before multiplying and no int overflow
        // occurs. Example: 3 with TIME_HOUR gives sendTime plus 3 * HOUR_MIL. Months and years use
        // the fixed lengths MONTH_MIL and YEAR_MIL, not calendar steps.
        return new Date(sendTime.getTime() + deadLineDate * unit);
    }

    /**
     * Sends the task to every operator of the process's first node.
     */
    public void issue() {
        ReportProcess process = ReportProcessDAO.getInstance().findByID(processId);
        ProcessNode first = process == null ? null : process.getNode(0);
        // A missing process or an empty node list is reported through ProcessManager.error, and
        // nothing is saved.
        if (first == null) {
            ProcessManager.error(creatorId, processId, name, "no node to issue to");
            return;
        }
        long[] users = first.getOperatorUserIds();
        for (int i = 0; i < users.length; i++) {
            // Each receiver gets a row of its own, with its own send time and so its own deadline.
            // An empty operator list saves nothing but is still logged as issued to 0.
            ProcessTaskImplDAO.getInstance().save(new ProcessTaskImpl(this, users[i]));
        }
        ProcessManager.log(creatorId, processId, name, "issued to " + users.length);
    }

    /**
     * No more issuing: the task's issue control has ended.
     */
    public void makeIssueOver() {
        issueOver = true;
        // The issue control is cancelled by id even for a task not yet saved. Only a task with a
        // positive id is written back.
        ProcessManager.cancelIssue(getId());
        if (getId() > 0) {
            ProcessTaskDAO.getInstance().update(this);
        }
    }

    protected static String format(Date date) {
        // A new SimpleDateFormat is made on each call because one instance must not be shared
        // between threads. A null date gives null.
        return date == null ? null : new SimpleDateFormat(ProcessConstant.DF1).format(date);
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ProcessConstant.ID, getId());
        jo.put(ProcessConstant.NAME, name);
        jo.put("processId", processId);
        jo.put(ProcessConstant.CREATOR_ID, creatorId);
        jo.put(ProcessConstant.CREATOR_NAME, creatorName);
        jo.put(ProcessConstant.CREATE_TIME, format(createTime));
        return jo;
    }

    /**
     * The task with its settings and how many issued tasks it has.
     */
    public JSONObject createDetailedJSONObject() throws JSONException {
        JSONObject jo = createJSONObject();
        jo.put("parentId", parentId);
        jo.put("issueControl", issueControl);
        jo.put("deadLineDate", deadLineDate);
        jo.put("deadLineType", deadLineType);
        jo.put("remindControl", remindControl);
        jo.put("issueOver", issueOver);
        // Issued tasks are counted with a query on every call.
        List issued = ProcessTaskImplDAO.getInstance().findByField("taskId", Long.valueOf(getId()));
        jo.put("issuedCount", issued.size());
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        // Compares name, process and creator only. The id and the issue, deadline and remind
        // settings are ignored.
        return obj instanceof ProcessTask && ComparatorUtils.equals(name, ((ProcessTask) obj).name)
                && processId == ((ProcessTask) obj).processId && creatorId == ((ProcessTask) obj).creatorId;
    }
}
