package com.fr.fs.cache.tabledata;

import com.fr.fs.dao.TaskInfoUser;

/**
 * A process task of a user (by name), in the dataset user source.
 */
public class TableDataTask extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * -1 until a task info id is given, by the setter or by the constructor from a TaskInfoUser.
     */
    private long taskInfoId = -1;

    public TableDataTask() {
    }

    public TableDataTask(String userName, TaskInfoUser taskInfo) {
        this.id = taskInfo.getId();
        this.userName = userName;
        this.taskInfoId = taskInfo.getTaskInfoID();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(long taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

    /**
     * The task as the platform user of that id sees it.
     */
    public TaskInfoUser getTaskInfoUser(long userId) {
        // A new object each call. Only the user name is stored here, so the platform user id comes
        // from the caller; the row id is kept.
        TaskInfoUser tiu = new TaskInfoUser(userId, taskInfoId);
        tiu.setId(id);
        return tiu;
    }
}
