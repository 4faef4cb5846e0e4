package com.fr.fs.dao;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Links a process task (TaskInfo) to a user who has it to do.
 */
public class TaskInfoUser extends DaoObject {

    private static final long serialVersionUID = 1L;

    private static DaoAccess daoAccess;
    private static ObjectTableMapper tableMapper;

    /**
     * -1 marks a user or task not yet set.
     */
    private long userID = -1;
    private long taskInfoID = -1;

    public TaskInfoUser() {
    }

    public TaskInfoUser(long userID, long taskInfoID) {
        this.userID = userID;
        this.taskInfoID = taskInfoID;
    }

    /**
     * Made lazily, once; synchronized so concurrent first calls share a single DaoAccess.
     */
    public static synchronized DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new DaoAccess(TaskInfoUser.class);
        }
        return daoAccess;
    }

    public static synchronized ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ObjectTableMapper(TaskInfoUser.class, new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("userID", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("taskInfoID", Types.BIGINT, new ColumnSize(10))
            });
        }
        return tableMapper;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getTaskInfoID() {
        return taskInfoID;
    }

    public void setTaskInfoID(long taskInfoID) {
        this.taskInfoID = taskInfoID;
    }

    public void save() {
        // save returns the new row's id, which becomes this object's id so update and remove can
        // find the row.
        setId(getDaoAccess().save(this));
    }

    public void update() {
        // A negative id means the link was never saved, so nothing is written.
        if (getId() >= 0) {
            getDaoAccess().update(this);
        }
    }

    public void remove() {
        if (getId() >= 0) {
            getDaoAccess().removeByID(getId());
        }
    }

    /**
     * Compares only the user and the task, not the id, so an unsaved copy matches a stored link.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof TaskInfoUser && ((TaskInfoUser) obj).userID == userID && ((TaskInfoUser) obj).taskInfoID == taskInfoID;
    }
}
