package com.fr.schedule.output;

/**
 * Mailing the output failed; the file actions are tried again later.
 */
public class EmailException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }

    public EmailException(Throwable cause) {
        // A null cause gives a null message instead of failing.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
