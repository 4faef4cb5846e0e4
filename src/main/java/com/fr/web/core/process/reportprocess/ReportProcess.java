package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * A report workflow: its nodes in order (ids joined by "##"); the first node's operators fill the
 * report in, the next ones check it in turn.
 */
public class ReportProcess extends DAOBean {

    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportProcess.class, new Table("FR_REPORT_PROCESS"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, ProcessConstant.NAME, new ColumnSize(ProcessConstant.SUB_LEN), true),
                    new CommonFieldColumnMapper("describe", Types.VARCHAR, "describeText", new ColumnSize(ProcessConstant.DESCRIBE_LEN), true),
                    new CommonFieldColumnMapper("creatorId", Types.BIGINT, ProcessConstant.CREATOR_ID, new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("creatorName", Types.VARCHAR, ProcessConstant.CREATOR_NAME, new ColumnSize(ProcessConstant.NAME_LEN), true),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, ProcessConstant.CREATE_TIME, new ColumnSize(), true),
                    new CommonFieldColumnMapper("nodesId", Types.VARCHAR, "nodesId", new ColumnSize(ProcessConstant.DESCRIBE_LEN), true)});

    private String name;
    private String describe;
    private long creatorId = -1;
    private String creatorName;
    private Date createTime = new Date();
    private String nodesId = StringUtils.EMPTY;

    public ReportProcess() {
    }

    public ReportProcess(String name, String describe, long creatorId, String creatorName) {
        this.name = name;
        this.describe = describe;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getNodesId() {
        return nodesId;
    }

    /**
     * The node ids in order, joined by "##".
     */
    public void setNodesId(String nodesId) {
        this.nodesId = nodesId;
    }

    public String[] getNodesArr() {
        if (StringUtils.isBlank(nodesId)) {
            // Blank text must give no ids here. Splitting an empty string would give one empty id,
            // and parsing it would fail.
            return new String[0];
        }
        // The order of the ids is the node order, and index 0 is the node whose operators fill the
        // report in.
        return nodesId.split(ProcessConstant.ID_DELIMITER);
    }

    /**
     * The node at that place, or null.
     */
    public ProcessNode getNode(int index) {
        String[] ids = getNodesArr();
        if (index < 0 || index >= ids.length) {
            return null;
        }
        // Ids are trimmed. One that is not a number throws NumberFormatException.
        return ProcessNodeDAO.getInstance().findByID(Long.parseLong(ids[index].trim()));
    }

    public int getNodeCount() {
        // Counts ids, not existing nodes. A deleted node still counts toward passing the last
        // node.
        return getNodesArr().length;
    }

    /**
     * Deletes the process with its nodes, its tasks and their issued tasks.
     */
    public void clear() {
        String[] ids = getNodesArr();
        for (int i = 0; i < ids.length; i++) {
            ProcessNodeDAO.getInstance().deleteByID(Long.parseLong(ids[i].trim()));
        }
        List tasks = ProcessTaskDAO.getInstance().findByField("processId", Long.valueOf(getId()));
        for (int i = 0; i < tasks.size(); i++) {
            ProcessTask task = (ProcessTask) tasks.get(i);
            // The issue control is cancelled before the task row is deleted.
            ProcessManager.cancelIssue(task.getId());
            ProcessTaskDAO.getInstance().deleteByID(task.getId());
        }
        // Issued tasks are found by their process, so copies of tasks already deleted above are
        // still removed.
        List impls = ProcessTaskImplDAO.getInstance().findByField("processId", Long.valueOf(getId()));
        for (int i = 0; i < impls.size(); i++) {
            ProcessTaskImplDAO.getInstance().deleteByID(((ProcessTaskImpl) impls.get(i)).getId());
        }
        // The process row goes last, after everything that refers to it.
        ReportProcessDAO.getInstance().deleteByID(getId());
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ProcessConstant.ID, getId());
        jo.put(ProcessConstant.NAME, name);
        jo.put(ProcessConstant.DESCRIBE, describe);
        jo.put(ProcessConstant.CREATOR_ID, creatorId);
        jo.put(ProcessConstant.CREATOR_NAME, creatorName);
        // A new SimpleDateFormat is made here too, so no instance is shared between threads.
        jo.put(ProcessConstant.CREATE_TIME, createTime == null ? null : new java.text.SimpleDateFormat(ProcessConstant.DF1).format(createTime));
        return jo;
    }

    /**
     * The process with its nodes ("nodes").
     */
    public JSONObject createDetailedJSONObject() throws JSONException {
        JSONObject jo = createJSONObject();
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < getNodeCount(); i++) {
            ProcessNode node = getNode(i);
            if (node != null) {
                // Missing nodes are skipped, so a position in "nodes" can differ from the node's
                // index.
                nodes.put(node.createJSONObject());
            }
        }
        jo.put("nodes", nodes);
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        // Two processes are alike when they have the same name and the same nodes in the same
        // order. The id and the creator are not compared.
        return obj instanceof ReportProcess && ComparatorUtils.equals(name, ((ReportProcess) obj).name)
                && ComparatorUtils.equals(nodesId, ((ReportProcess) obj).nodesId);
    }
}
