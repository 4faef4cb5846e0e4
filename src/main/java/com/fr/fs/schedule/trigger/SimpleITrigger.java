package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.util.Date;

/**
 * Fires from its start every interval (in seconds, minutes, hours, days or weeks), repeatCount
 * more times after the first (-1: until the end time, if any).
 * JSON: "interval", "intervalUnit", "repeatCount", "endTime".
 */
public class SimpleITrigger extends ITrigger {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_simple_itrigger";
    public static final String RECURRENCE_TYPE = "simple";
    public static final String PREFIX = "2";

    public static final int UNIT_SECOND = 1;
    public static final int UNIT_MINUTE = 2;
    public static final int UNIT_HOUR = 3;
    public static final int UNIT_DAY = 4;
    public static final int UNIT_WEEK = 5;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(SimpleITrigger.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{OnceITrigger.ID, OnceITrigger.TIMEZONE, OnceITrigger.START_TYPE, OnceITrigger.START_TIME,
                    OnceITrigger.REPEAT_COUNT, OnceITrigger.END_TIME,
                    new CommonFieldColumnMapper("interval", Types.INTEGER, "recurrence_interval", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("intervalUnit", Types.INTEGER, "recurrence_interval_unit", new ColumnSize(10), true)});

    /**
     * By default it repeats without limit, bounded only by endTime when one is set.
     */
    private int repeatCount = SimpleTrigger.REPEAT_INDEFINITELY;
    private Date endTime;
    private int interval = 1;
    private int intervalUnit = UNIT_DAY;

    public SimpleITrigger() {
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(int intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    /**
     * The interval in milliseconds.
     */
    public long getIntervalMillis() {
        long unit;
        // Any unknown unit, 0 included, counts as days, the same as the default UNIT_DAY.
        switch (intervalUnit) {
            case UNIT_SECOND:
                unit = 1000L;
                break;
            case UNIT_MINUTE:
                unit = 60 * 1000L;
                break;
            case UNIT_HOUR:
                unit = 60 * 60 * 1000L;
                break;
            case UNIT_WEEK:
                unit = 7 * 24 * 60 * 60 * 1000L;
                break;
            default:
                unit = 24 * 60 * 60 * 1000L;
        }
        // The multiplication is in long: interval 3 with UNIT_HOUR gives 3 * 3,600,000 =
        // 10,800,000 ms. Interval 30 with UNIT_WEEK gives 18,144,000,000 ms, beyond the int range.
        return interval * unit;
    }

    public String getITriggerIdPrefix() {
        return PREFIX;
    }

    public String getRecurrenceType() {
        return RECURRENCE_TYPE;
    }

    protected Trigger createQuartzTrigger(String name, String group) {
        // The order is start, end (null for none), repeat count, interval in ms. A repeatCount of
        // 2 means three firings in all.
        return new SimpleTrigger(name, group, getFirstTime(), endTime, repeatCount, getIntervalMillis());
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        super.readJSON(jo);
        // Left-out keys reset to the defaults rather than keeping the values of a loaded stored
        // trigger.
        interval = jo.optInt("interval", 1);
        intervalUnit = jo.optInt("intervalUnit", UNIT_DAY);
        repeatCount = jo.optInt("repeatCount", SimpleTrigger.REPEAT_INDEFINITELY);
        endTime = readDate(jo, "endTime");
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("interval", interval);
        jo.put("intervalUnit", intervalUnit);
        jo.put("repeatCount", repeatCount);
        if (endTime != null) {
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endTime));
        }
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        if (!super.equals4Properties(obj)) {
            return false;
        }
        // The cast cannot fail: super.equals4Properties already required exactly this class.
        SimpleITrigger other = (SimpleITrigger) obj;
        return interval == other.interval && intervalUnit == other.intervalUnit && repeatCount == other.repeatCount
                && ComparatorUtils.equals(endTime, other.endTime);
    }
}
