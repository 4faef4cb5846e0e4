package com.fr.schedule.output;

/**
 * Uploading the output failed; the file actions are tried again later.
 */
public class FTPException extends Exception {

    private static final long serialVersionUID = 1L;

    public FTPException(Throwable cause) {
        // The cause's message becomes this exception's message, and a null cause leaves the
        // message null.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
