package com.fr.general;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * A log record with the time the logger published it.
 */
public class LogRecordTime {

    /**
     * The time of publishing, kept apart from the record itself.
     */
    private Date date;

    private LogRecord logRecord;

    public LogRecordTime(Date date, LogRecord logRecord) {
        this.date = date;
        this.logRecord = logRecord;
    }
}
