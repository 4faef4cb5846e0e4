package com.fr.general;

import java.util.Map;

/**
 * Keeps, per thread, what is being done (the declare) and in which session, for the error log.
 */
public class FRLogManager {

    /**
     * Per thread, so concurrent requests never see each other's declare; a pooled thread keeps its
     * value until it is removed.
     */
    private static final ThreadLocal<LogDeclare> DECLARE = new ThreadLocal<LogDeclare>();
    private static final ThreadLocal<LogDuaration> SESSION = new ThreadLocal<LogDuaration>();

    public static void setSession(LogDuaration session) {
        SESSION.set(session);
    }

    public static LogDuaration getSession() {
        return SESSION.get();
    }

    public static LogDeclare getCurrentDeclare() {
        return DECLARE.get();
    }

    /** Declares that a template is being written to the web, with its parameters. */
    public static void declareWebWriteStart(String bookPath, Map parameters, DeclareRecordType type) {
        declare(bookPath, type, parameters == null ? null : parameters.toString());
    }

    public static void declareWebWriteEnd() {
        // remove() rather than set(null), so a pooled thread drops the entry entirely before it
        // serves the next request.
        DECLARE.remove();
    }

    /** Declares that a resource file is being read. */
    public static void declareResourceReadStart(String fileName) {
        // A resource read has no record type, so this declare reports type -1.
        declare(fileName, null, Inter.getLocText("Load_Resource_File"));
    }

    /** The SQL of the current declare, or null. */
    public static String getDeclareSQLContent() {
        LogDeclare d = DECLARE.get();
        return d == null ? null : d.getSqlInfo();
    }

    /** Packs the exception with the current declare and session. */
    public static LogPackedException createLogPackedException(Exception e) {
        // The declare and session are taken now; later changes on this thread do not alter the
        // packed exception.
        return new LogPackedException(e, getCurrentDeclare(), getSession());
    }

    private static void declare(final String content, final DeclareRecordType type, final String info) {
        DECLARE.set(new LogDeclare() {
            public String getDeclareContent() {
                return content;
            }

            public short getDeclareType() {
                // -1 means no type; otherwise the ordinal, so reordering DeclareRecordType changes
                // the numbers already recorded.
                return (short) (type == null ? -1 : type.ordinal());
            }

            public String getDeclareInfo() {
                return info;
            }

            public String getSqlInfo() {
                // Declares made here carry no SQL, so getDeclareSQLContent returns null for them.
                return null;
            }
        });
    }
}
