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
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;
import java.util.Date;

/**
 * Fires at a time of day (hours:minutes) on chosen days: every day, on week days (1 Sunday ... 7
 * Saturday) or on days of the month, in chosen months (1-12, all when empty), between its start
 * and end times. JSON: "hours", "minutes", "dayType", "weekDays", "monthDays", "months" (comma
 * lists), "repeatCount", "endTime".
 */
public class CalendarITrigger extends ITrigger {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_calendar_itrigger";
    public static final String RECURRENCE_TYPE = "calendar";
    /**
     * The id prefix of this trigger kind.
     */
    public static final String PREFIX = "3";

    /**
     * Any other dayType fires every day, as does week or month days with a blank list.
     */
    public static final int EVERY_DAY = 0;
    public static final int WEEK_DAYS = 1;
    public static final int MONTH_DAYS = 2;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CalendarITrigger.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{OnceITrigger.ID, OnceITrigger.TIMEZONE, OnceITrigger.START_TYPE, OnceITrigger.START_TIME,
                    OnceITrigger.REPEAT_COUNT, OnceITrigger.END_TIME,
                    new CommonFieldColumnMapper("minutes", Types.INTEGER, "minutes", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("hours", Types.INTEGER, "hours", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("dayType", Types.INTEGER, "day_type", new ColumnSize(10), true),
                    new CommonFieldColumnMapper("weekDays", Types.VARCHAR, "week_days", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("monthDays", Types.VARCHAR, "month_days", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("months", Types.VARCHAR, "months", new ColumnSize(255), true)});

    /**
     * -1 by default; stored and compared, but it does not shape the cron expression.
     */
    private int repeatCount = -1;
    private Date endTime;
    private int minutes;
    private int hours;
    private int dayType = EVERY_DAY;
    private String weekDays;
    private String monthDays;
    private String months;

    public CalendarITrigger() {
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getMonthDays() {
        return monthDays;
    }

    public void setMonthDays(String monthDays) {
        this.monthDays = monthDays;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getITriggerIdPrefix() {
        return PREFIX;
    }

    public String getRecurrenceType() {
        return RECURRENCE_TYPE;
    }

    /**
     * The cron expression of these settings, e.g. "0 30 8 ? * 2,4" for 8:30 on Mondays and
     * Wednesdays.
     */
    public String toCronExpression() {
        // Quartz needs one of day of month and day of week to be "?"; every day is "*" with "?".
        String dayOfMonth = "*";
        String dayOfWeek = "?";
        if (dayType == WEEK_DAYS && StringUtils.isNotBlank(weekDays)) {
            dayOfMonth = "?";
            // Whitespace is stripped from the lists, e.g. "2, 4" becomes "2,4".
            dayOfWeek = weekDays.replaceAll("\\s", "");
        } else if (dayType == MONTH_DAYS && StringUtils.isNotBlank(monthDays)) {
            dayOfMonth = monthDays.replaceAll("\\s", "");
        }
        // Blank months means every month.
        String month = StringUtils.isBlank(months) ? "*" : months.replaceAll("\\s", "");
        // Fields: seconds (always 0), minutes, hours, day of month, month, day of week; e.g. 8:30
        // on month days "1,15" gives "0 30 8 1,15 * ?".
        return "0 " + minutes + " " + hours + " " + dayOfMonth + " " + month + " " + dayOfWeek;
    }

    protected Trigger createQuartzTrigger(String name, String group) {
        CronTrigger trigger = new CronTrigger(name, group);
        try {
            trigger.setCronExpression(toCronExpression());
        } catch (ParseException e) {
            // Settings Quartz cannot parse fail here, when the trigger is made, with the
            // expression in the message.
            throw new IllegalArgumentException("Bad calendar settings " + toCronExpression() + ": " + e.getMessage(), e);
        }
        // The time zone and first time come from the base trigger; an end time is set only when
        // one is given.
        trigger.setTimeZone(getTimeZone());
        trigger.setStartTime(getFirstTime());
        if (endTime != null) {
            trigger.setEndTime(endTime);
        }
        return trigger;
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        super.readJSON(jo);
        // Missing keys take the defaults: 0:00, every day, no lists, repeat count -1.
        minutes = jo.optInt("minutes", 0);
        hours = jo.optInt("hours", 0);
        dayType = jo.optInt("dayType", EVERY_DAY);
        weekDays = jo.optString("weekDays", null);
        monthDays = jo.optString("monthDays", null);
        months = jo.optString("months", null);
        repeatCount = jo.optInt("repeatCount", -1);
        endTime = readDate(jo, "endTime");
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("minutes", minutes);
        jo.put("hours", hours);
        jo.put("dayType", dayType);
        jo.put("weekDays", weekDays);
        jo.put("monthDays", monthDays);
        jo.put("months", months);
        jo.put("repeatCount", repeatCount);
        // A null end time is left out of the JSON.
        if (endTime != null) {
            jo.put("endTime", DateUtils.DATETIMEFORMAT2.format(endTime));
        }
        return jo;
    }

    public boolean equals4Properties(Object obj) {
        // The calendar settings are compared only after the base fields match.
        if (!super.equals4Properties(obj)) {
            return false;
        }
        CalendarITrigger other = (CalendarITrigger) obj;
        // The lists and the end time may be null, hence ComparatorUtils.equals.
        return minutes == other.minutes && hours == other.hours && dayType == other.dayType && repeatCount == other.repeatCount
                && ComparatorUtils.equals(weekDays, other.weekDays) && ComparatorUtils.equals(monthDays, other.monthDays)
                && ComparatorUtils.equals(months, other.months) && ComparatorUtils.equals(endTime, other.endTime);
    }
}
