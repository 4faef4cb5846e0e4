package com.fr.general;

/**
 * Keeps the server's error, schedule and execution records (the log database).
 */
public interface RecordManager {

    /**
     * false means records go nowhere, as with NoRecordManager.
     */
    boolean isOK();

    void recordErrorInfo(String name, short type, String declareInfo, String message, String throwableInfo, String sqlInfo) throws Exception;

    void recordScheduleInfo(String name, short type, String declareInfo, String message, String throwableInfo, String usId, String sqlInfo) throws Exception;

    void recordExecuteInfo(String name, short type, String paramString, long consume, String sqlInfo) throws Exception;

    /** The same, with the kind of execution (its number is the type's ordinal). */
    default void recordExecuteInfo(String name, DeclareRecordType type, String paramString, long consume, String sqlInfo) throws Exception {
        // The number stored is the ordinal, so reordering DeclareRecordType changes its meaning; a
        // null type throws NullPointerException.
        recordExecuteInfo(name, (short) type.ordinal(), paramString, consume, sqlInfo);
    }
}
