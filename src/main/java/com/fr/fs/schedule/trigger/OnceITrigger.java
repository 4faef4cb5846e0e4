package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;

/**
 * Fires once: now, or at its start time.
 */
public class OnceITrigger extends ITrigger {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_once_itrigger";
    public static final String RECURRENCE_TYPE = "once";
    public static final String PREFIX = "1";

    /**
     * The column mappers shared by every trigger table; the other kinds list them in their own
     * mappers, so a change here changes all of those tables.
     */
    static final FieldColumnMapper ID = new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true);
    static final FieldColumnMapper TIMEZONE = new CommonFieldColumnMapper("timezoneId", Types.VARCHAR, "timezone_id", new ColumnSize(255), true);
    static final FieldColumnMapper START_TYPE = new CommonFieldColumnMapper("startType", Types.INTEGER, "start_type", new ColumnSize(5), true);
    static final FieldColumnMapper START_TIME = new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true);
    static final FieldColumnMapper REPEAT_COUNT = new CommonFieldColumnMapper("repeatCount", Types.INTEGER, "repeat_count", new ColumnSize(5), true);
    static final FieldColumnMapper END_TIME = new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, "endTime", new ColumnSize(), true);

    /**
     * Only id, time zone and start are stored; a once trigger has no end, repeat or interval
     * columns.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OnceITrigger.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{ID, TIMEZONE, START_TYPE, START_TIME});

    public OnceITrigger() {
    }

    public String getITriggerIdPrefix() {
        return PREFIX;
    }

    public String getRecurrenceType() {
        return RECURRENCE_TYPE;
    }

    protected Trigger createQuartzTrigger(String name, String group) {
        // No repeats, so it fires once at the first time; for START_NOW that is when the Quartz
        // trigger is made.
        return new SimpleTrigger(name, group, getFirstTime());
    }
}
