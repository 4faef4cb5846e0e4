package com.fr.schedule.task;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.AbstractFieldColumnMapper;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.TaskConfig;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

/**
 * A task run by a stored trigger: name, description, retry settings (repeatTime minutes between
 * tries, repeatTimes tries at most, counts tries so far), the trigger and the task's parameters.
 * Serializable, as a restarting job carries it in its data map.
 */
public abstract class ItriggerTask extends DAOBean {

    private static final long serialVersionUID = 1L;

    public static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true);
    public static final FieldColumnMapper NAME = new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(255), true);
    public static final FieldColumnMapper DES = new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true);
    /**
     * Both retry settings are stored as text and kept as strings, "0" by default.
     */
    public static final FieldColumnMapper REPEATTIME = new CommonFieldColumnMapper("repeatTime", Types.VARCHAR, "repeatTime", new ColumnSize(20), true);
    public static final FieldColumnMapper REPEATTIMES = new CommonFieldColumnMapper("repeatTimes", Types.VARCHAR, "repeatTimes", new ColumnSize(20), true);
    public static final FieldColumnMapper COUNTS = new CommonFieldColumnMapper("counts", Types.INTEGER, "counts", new ColumnSize(5), true);
    /**
     * The trigger, stored as its kind's prefix digit followed by its id (e.g. 215 is simple trigger
     * 15), so any kind can be loaded back.
     */
    public static final FieldColumnMapper ITRIGGER = new ITriggerFCMapper("iTrigger", "itriggerId");
    public static final FieldColumnMapper TASKPARAMETERS = new CommonFieldColumnMapper("taskParameters", Types.VARCHAR,
            "task_parameters", new ColumnSize(255), true, TransmitParameters.TRANPARAM_VALUE_MAPPER);

    private String name;
    private String description;
    private String repeatTime = "0";
    private String repeatTimes = "0";
    private int counts = 0;
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;

    public ItriggerTask() {
    }

    /**
     * counts is not taken from conf and starts at 0. The id is left unset.
     */
    public ItriggerTask(TaskConfig conf) {
        this.name = conf.getName();
        this.description = conf.getDescription();
        this.iTrigger = conf.getiTrigger();
        this.taskParameters = conf.getTaskParameters();
        this.repeatTime = conf.getRepeatTime();
        this.repeatTimes = conf.getRepeatTimes();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    /**
     * Puts the shared settings into jo, then the trigger's state (setTriggerState).
     */
    public void createJSONConfig(JSONObject jo) throws JSONException {
        // An unsaved task writes no "id", so whoever reads the JSON treats it as new.
        if (getId() > 0) {
            jo.put("id", getId());
        }
        jo.put("name", name);
        jo.put("description", description);
        jo.put("repeatTime", repeatTime);
        jo.put("repeatTimes", repeatTimes);
        jo.put("counts", counts);
        if (iTrigger != null) {
            jo.put("iTrigger", iTrigger.createJSONConfig());
        }
        if (taskParameters != null) {
            jo.put("transmitParameters", taskParameters.createJSON());
        }
        // Last, so a subclass's state is added after all shared keys. The base does nothing here.
        setTriggerState(jo);
    }

    /**
     * Puts the Quartz state of the task's trigger as "state"; tasks know their job group.
     */
    protected void setTriggerState(JSONObject jo) throws JSONException {
    }

    /**
     * Compares every field but the id, so a stored task and an edited copy can be matched by
     * content.
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ItriggerTask)) {
            return false;
        }
        ItriggerTask other = (ItriggerTask) obj;
        return ComparatorUtils.equals(name, other.name) && ComparatorUtils.equals(description, other.description)
                && ComparatorUtils.equals(repeatTime, other.repeatTime) && ComparatorUtils.equals(repeatTimes, other.repeatTimes)
                && counts == other.counts && ComparatorUtils.equals(iTrigger, other.iTrigger)
                && ComparatorUtils.equals(taskParameters, other.taskParameters);
    }

    /**
     * taskParameters is cloned here, but the trigger is not copied by this method.
     */
    public Object clone() throws CloneNotSupportedException {
        ItriggerTask cloned = (ItriggerTask) super.clone();
        if (taskParameters != null) {
            cloned.taskParameters = (TransmitParameters) taskParameters.clone();
        }
        return cloned;
    }

    /**
     * Saves the trigger with its task and gives the number "prefix + id"; loads it back by that
     * number.
     */
    private static class ITriggerFCMapper extends AbstractFieldColumnMapper {

        ITriggerFCMapper(String fieldName, String columnName) {
            super(fieldName, Types.INTEGER, columnName, new ColumnSize(20), true);
        }

        public boolean isPrimaryKey() {
            return false;
        }

        public boolean isForeignKey() {
            return true;
        }

        public boolean isRelationSet() {
            return false;
        }

        public Class[] getIndirectRelatedClass() {
            return null;
        }

        /**
         * Anything other than a trigger, null included, is stored as null.
         */
        public Object field2Value(Object fieldValue, DAOSession daoSession) throws Exception {
            if (!(fieldValue instanceof ITrigger)) {
                return null;
            }
            ITrigger trigger = (ITrigger) fieldValue;
            // Saved first, so the number is built from the id the trigger is stored under.
            daoSession.saveOrUpdate(trigger);
            return Long.valueOf(trigger.getITriggerIdPrefix() + trigger.getId());
        }

        public Object value2Field(Object value, DAOSession daoSession) throws Exception {
            if (!(value instanceof Number)) {
                return null;
            }
            // The factory reads the kind and id from the number. The real trigger is then loaded
            // by that kind's class and id, and an unknown number gives null.
            ITrigger kind = TriggerFactory.createTriggerById(((Number) value).longValue());
            return kind == null ? null : daoSession.load(kind.getClass(), kind.getId());
        }
    }
}
