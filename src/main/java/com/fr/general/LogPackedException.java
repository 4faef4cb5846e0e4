package com.fr.general;

/**
 * An exception that carries the declare and session in force where it was thrown.
 */
public class LogPackedException extends RuntimeException {

    private LogDeclare logDeclare;

    private LogDuaration logDuaration;

    public LogPackedException(Throwable cause, LogDeclare logDeclare, LogDuaration logDuaration) {
        // The cause's message is kept so logs show the original text; a null cause gives a null
        // message. The declare and session may be null.
        super(cause == null ? null : cause.getMessage(), cause);
        this.logDeclare = logDeclare;
        this.logDuaration = logDuaration;
    }

    public LogDeclare getLogDeclare() {
        return logDeclare;
    }

    public LogDuaration getLogDuaration() {
        return logDuaration;
    }
}
