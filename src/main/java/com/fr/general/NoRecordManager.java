package com.fr.general;

/**
 * The record manager in use while no log database is set: it keeps nothing.
 */
public class NoRecordManager implements RecordManager {

    public boolean isOK() {
        // false tells callers that no log database is set; the record methods discard everything
        // and never throw.
        return false;
    }

    public void recordErrorInfo(String name, short type, String declareInfo, String message, String throwableInfo, String sqlInfo) {
    }

    public void recordScheduleInfo(String name, short type, String declareInfo, String message, String throwableInfo, String usId, String sqlInfo) {
    }

    public void recordExecuteInfo(String name, short type, String paramString, long consume, String sqlInfo) {
    }
}
