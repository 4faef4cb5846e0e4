package com.fr.web.platform;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;
import java.util.Date;

/**
 * A message shown to one user in the platform's web client (a toast): about a task (taskID), for
 * the receiver, with the right it concerns, a title and a text; toasted once the user has seen it.
 * Kinds of toasts have their own table and type.
 */
public abstract class SystemToast extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * The columns every kind of toast has.
     */
    public static final FieldColumnMapper[] columnMappers = new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("taskID", Types.BIGINT, "taskID", new ColumnSize(10), true),
            new CommonFieldColumnMapper("receiverId", Types.BIGINT, "receiverId", new ColumnSize(10), true),
            new CommonFieldColumnMapper("right", Types.BIGINT, "rightType", new ColumnSize(10), true),
            new CommonFieldColumnMapper("title", Types.VARCHAR, "title", new ColumnSize(255), true),
            new CommonFieldColumnMapper("content", Types.VARCHAR, "content", new ColumnSize(1023), true),
            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, "createTime", new ColumnSize(), true),
            new CommonFieldColumnMapper("toasted", Types.BOOLEAN, "toasted", new ColumnSize(1), true)
    };

    /**
     * Stays -1 unless a constructor sets it.
     */
    private long taskID = -1;
    private long receiverId = -1;
    /**
     * Stored in the column rightType, not "right".
     */
    private long right;
    private String title;
    private String content;
    /**
     * Set when the object is built.
     */
    private Date createTime = new Date();
    private boolean toasted = false;

    public SystemToast() {
    }

    public SystemToast(long taskID, long receiverId, long right) {
        this.taskID = taskID;
        this.receiverId = receiverId;
        this.right = right;
    }

    public SystemToast(long taskID, long receiverId, long right, String title, String content) {
        this(taskID, receiverId, right);
        this.title = title;
        this.content = content;
    }

    /**
     * The kind of the toast, as the web client and the toast checkers name it.
     */
    public abstract String getType();

    public long getTaskID() {
        return taskID;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public long getRight() {
        return right;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public boolean isToasted() {
        return toasted;
    }

    public void setToasted(boolean toasted) {
        this.toasted = toasted;
    }

    /**
     * The toast as the web client shows it.
     */
    public JSONObject createJSON() throws JSONException {
        // receiverId and toasted are not sent to the client.
        JSONObject jo = new JSONObject();
        // getId is the value of the "id" primary-key column.
        jo.put("id", getId());
        jo.put("type", getType());
        jo.put("taskID", taskID);
        jo.put("right", right);
        jo.put("title", title);
        jo.put("content", content);
        // The time is sent as milliseconds since the epoch, or null when there is none.
        jo.put("time", createTime == null ? null : Long.valueOf(createTime.getTime()));
        return jo;
    }

    /**
     * Compares what the toast says, not which row it is: id, createTime and toasted are left out,
     * so a stored toast and a new one with the same task, receiver, right and text are equal.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof SystemToast)) {
            return false;
        }
        SystemToast other = (SystemToast) obj;
        return taskID == other.taskID && receiverId == other.receiverId && right == other.right
                && ComparatorUtils.equals(title, other.title) && ComparatorUtils.equals(content, other.content);
    }
}
