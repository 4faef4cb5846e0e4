package com.fr.fs.dao;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;
import java.util.Date;

/**
 * A task of a running process: the task's name, the process (name and executor), when it was
 * handed out and finished, the parameters it carries and the user who handed it out. The users
 * who have it to do are TaskInfoUser rows.
 */
public class TaskInfo extends DaoObject {

    private static final long serialVersionUID = 1L;

    /**
     * Both are made on first use by their synchronized getters, so concurrent first calls share
     * one object.
     */
    private static DaoAccess daoAccess;
    private static ObjectTableMapper tableMapper;

    private String name;
    private Date createTime;
    private Date endTime;
    /**
     * -1 until a process executor is given.
     */
    private long processexecutorid = -1;
    private String processName;
    private TransmitParameters transmitParameters;
    /**
     * -1 until the user who handed out the task is given.
     */
    private long userID = -1;

    public TaskInfo() {
    }

    public TaskInfo(String name, Date createTime, long processexecutorid, String processName,
                    TransmitParameters transmitParameters, long userID) {
        this.name = name;
        this.createTime = createTime;
        this.processexecutorid = processexecutorid;
        this.processName = processName;
        this.transmitParameters = transmitParameters;
        this.userID = userID;
    }

    public static synchronized DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new DaoAccess(TaskInfo.class);
        }
        return daoAccess;
    }

    public static synchronized ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            // id is the primary key. The parameters are stored in a VARCHAR column of up to 1023
            // characters, converted by TRANPARAM_VALUE_MAPPER. A new field needs a mapper here to
            // be stored.
            tableMapper = new ObjectTableMapper(TaskInfo.class, new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10)),
                    new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, new ColumnSize(10)),
                    new CommonFieldColumnMapper("processexecutorid", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("processName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("transmitParameters", Types.VARCHAR, "transmitParameters", new ColumnSize(1023), true,
                            TransmitParameters.TRANPARAM_VALUE_MAPPER),
                    new CommonFieldColumnMapper("userID", Types.BIGINT, new ColumnSize(10))
            });
        }
        return tableMapper;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * When the task was done; null while it is open.
     */
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getProcessexecutorid() {
        return processexecutorid;
    }

    public void setProcessexecutorid(long processexecutorid) {
        this.processexecutorid = processexecutorid;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public TransmitParameters getTransmitParameters() {
        return transmitParameters;
    }

    public void setTransmitParameters(TransmitParameters transmitParameters) {
        this.transmitParameters = transmitParameters;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void save() {
        // The id becomes whatever the save returns. To change a task that is already stored, call
        // update instead.
        setId(getDaoAccess().save(this));
    }

    public void update() {
        // A negative id means the task was never saved, so there is no row; the call does nothing.
        if (getId() >= 0) {
            getDaoAccess().update(this);
        }
    }

    public void remove() {
        // Nothing is removed for a task that was never saved.
        if (getId() >= 0) {
            getDaoAccess().removeByID(getId());
        }
    }

    /**
     * Compares the stored fields, leaving out id and transmitParameters. A saved task and an
     * unsaved copy with the same fields are therefore equal, and the inherited zero hash stays
     * consistent with this.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof TaskInfo)) {
            return false;
        }
        TaskInfo t = (TaskInfo) obj;
        return ComparatorUtils.equals(name, t.name) && ComparatorUtils.equals(processName, t.processName)
                && processexecutorid == t.processexecutorid && userID == t.userID
                && ComparatorUtils.equals(createTime, t.createTime) && ComparatorUtils.equals(endTime, t.endTime);
    }
}
