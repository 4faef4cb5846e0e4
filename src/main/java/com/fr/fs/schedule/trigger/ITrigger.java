package com.fr.fs.schedule.trigger;

import com.fr.data.dao.DAOBean;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A stored trigger of a scheduled task or process: its settings (a row of its own table) and the
 * Quartz 1.x trigger made from them. The JSON form carries "recurrenceType" (the kind, see
 * TriggerFactory), "startType" (START_NOW or START_AT), "startTime" (milliseconds or
 * "yyyy-MM-dd HH:mm:ss") and "timezone"; the kinds add their own keys.
 */
public abstract class ITrigger extends DAOBean {

    private static final long serialVersionUID = 1L;

    /**
     * The state a task reports while its trigger's start time has not come yet (beside the Quartz
     * Trigger.STATE_* values).
     */
    public static final int WAITSTATE = 5;

    /**
     * Start when scheduled.
     */
    public static final long START_NOW = 1L;
    /**
     * Start at startTime.
     */
    public static final long START_AT = 2L;

    /**
     * The Quartz group of every trigger made here.
     */
    public static final String TRIGGER_GROUP = Scheduler.DEFAULT_GROUP;

    /**
     * The JVM default zone at the moment the object is built.
     */
    protected String timezoneId = TimeZone.getDefault().getID();
    protected long startType = START_NOW;
    protected Date startTime;

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public long getStartType() {
        return startType;
    }

    public void setStartType(long startType) {
        this.startType = startType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
        // A null start leaves startType as it was, so a START_AT trigger then starts now.
        if (startTime != null) {
            this.startType = START_AT;
        }
    }

    protected TimeZone getTimeZone() {
        return timezoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
    }

    /**
     * When the trigger starts: now, or the start time when it is given.
     */
    protected Date getFirstTime() {
        // START_AT without a start time falls back to now rather than failing.
        if (startType == START_AT && startTime != null) {
            return startTime;
        }
        return new Date();
    }

    /**
     * The one-character mark of the kind, put before the id where the kind must be told from the
     * id alone (TriggerFactory.createTrigger reads it back).
     */
    public abstract String getITriggerIdPrefix();

    /**
     * The recurrenceType of the kind in JSON.
     */
    public abstract String getRecurrenceType();

    /**
     * A new Quartz trigger for these settings, named by the kind and the id (so the same stored
     * trigger always gives the same name); the caller sets its job.
     */
    public Trigger createTrigger() {
        Trigger trigger = createQuartzTrigger(getTriggerName(), TRIGGER_GROUP);
        // The description carries the kind, e.g. "cron", so the Quartz trigger's kind can be told
        // without the stored row.
        trigger.setDescription(getRecurrenceType());
        return trigger;
    }

    protected abstract Trigger createQuartzTrigger(String name, String group);

    /**
     * The prefix and the id; a trigger not saved yet gets a name of its own.
     */
    public String getTriggerName() {
        // A random name on every call, so two unsaved triggers never share a Quartz name. Id 0 is
        // not caught here and gives e.g. "10".
        if (getId() < 0) {
            return getITriggerIdPrefix() + "_" + UUID.randomUUID();
        }
        // Prefix "4" and id 12 give "412", which TriggerFactory.createTriggerById turns back into
        // a cron trigger with id 12.
        return getITriggerIdPrefix() + getId();
    }

    /**
     * Reads the settings from JSON; with an "id" the stored trigger of that id is updated.
     * Returns the trigger read (this one, or the stored one).
     */
    public ITrigger analyzeJSON(JSONObject jo) throws JSONException {
        ITrigger target = this;
        // Only a positive id loads a stored row. A missing row leaves this object as the target.
        if (jo.has("id") && jo.getLong("id") > 0) {
            // The load is by this object's own class, so the id must belong to a trigger of the
            // same kind.
            Object stored = ScheduleContext.createDAOSession().load(getClass(), jo.getLong("id"));
            if (stored != null) {
                target = (ITrigger) stored;
            }
        }
        // Reading into the loaded object does not merge. A left-out startTime clears the stored
        // start, and the kinds reset their own left-out keys to defaults; only a left-out timezone
        // is kept.
        target.readJSON(jo);
        return target;
    }

    /**
     * Reads the shared keys; kinds read their own after calling this.
     */
    protected void readJSON(JSONObject jo) throws JSONException {
        if (jo.has("timezone")) {
            timezoneId = jo.getString("timezone");
        }
        Date start = readDate(jo, "startTime");
        startTime = start;
        // An explicit startType wins even if it disagrees with startTime. Without one, the
        // presence of startTime decides.
        if (jo.has("startType")) {
            startType = jo.getLong("startType");
        } else {
            startType = start == null ? START_NOW : START_AT;
        }
    }

    protected static Date readDate(JSONObject jo, String key) throws JSONException {
        if (!jo.has(key)) {
            return null;
        }
        Object value = jo.get(key);
        // A JSON null, the text "null" and an empty value all mean no date.
        if (value == null || "null".equals(value.toString()) || "".equals(value.toString())) {
            return null;
        }
        return DateUtils.object2Date(value, true);
    }

    /**
     * The settings as JSON, as analyzeJSON reads them.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // An unsaved trigger writes no id, so analyzeJSON on this output builds a new trigger
        // instead of loading one.
        if (getId() > 0) {
            jo.put("id", getId());
        }
        jo.put("recurrenceType", getRecurrenceType());
        jo.put("timezone", timezoneId);
        jo.put("startType", startType);
        if (startTime != null) {
            jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(startTime));
        }
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        // Exact class equality, so kinds never compare equal and subclasses can cast obj after
        // this passes.
        if (!(obj instanceof ITrigger) || obj.getClass() != getClass()) {
            return false;
        }
        ITrigger other = (ITrigger) obj;
        return startType == other.startType && ComparatorUtils.equals(timezoneId, other.timezoneId)
                && ComparatorUtils.equals(startTime, other.startTime);
    }
}
