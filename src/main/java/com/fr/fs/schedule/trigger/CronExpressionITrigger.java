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
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

/**
 * Fires by a Quartz cron expression ("sec min hour day-of-month month day-of-week [year]"),
 * between its start and end times. JSON: "expression", "endTime".
 */
public class CronExpressionITrigger extends ITrigger {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_cron_itrigger";
    public static final String RECURRENCE_TYPE = "cron";
    public static final String PREFIX = "4";

    /**
     * The table reuses OnceITrigger's shared column mappers, so these columns match the other
     * trigger tables. It has no repeat_count column, and the expression is nullable and holds at
     * most 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CronExpressionITrigger.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{OnceITrigger.ID, OnceITrigger.TIMEZONE, OnceITrigger.START_TYPE, OnceITrigger.START_TIME,
                    OnceITrigger.END_TIME,
                    new CommonFieldColumnMapper("expression", Types.VARCHAR, "expression", new ColumnSize(255), true)});

    private String expression;
    private Date endTime;

    public CronExpressionITrigger() {
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getITriggerIdPrefix() {
        return PREFIX;
    }

    public String getRecurrenceType() {
        return RECURRENCE_TYPE;
    }

    /**
     * The expression the trigger fires by.
     */
    protected String getCronExpression() {
        return expression;
    }

    protected Trigger createQuartzTrigger(String name, String group) {
        CronTrigger trigger = new CronTrigger(name, group);
        try {
            trigger.setCronExpression(getCronExpression());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad cron expression " + getCronExpression() + ": " + e.getMessage(), e);
        }
        trigger.setTimeZone(getTimeZone());
        // The start is now, or the stored start for START_AT (see getFirstTime).
        trigger.setStartTime(getFirstTime());
        // Without an end time the trigger is bounded only by the expression itself.
        if (endTime != null) {
            trigger.setEndTime(endTime);
        }
        return trigger;
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        super.readJSON(jo);
        // A missing key gives null, not the text "null". Like endTime, it does not keep the value
        // of a loaded stored trigger.
        expression = jo.optString("expression", null);
        endTime = readDate(jo, "endTime");
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("expression", expression);
        if (endTime != null) {
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endTime));
        }
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        // The casts cannot fail: super returns false unless obj is of exactly this class, and &&
        // stops there.
        return super.equals4Properties(obj) && ComparatorUtils.equals(expression, ((CronExpressionITrigger) obj).expression)
                && ComparatorUtils.equals(endTime, ((CronExpressionITrigger) obj).endTime);
    }
}
