package com.fr.web;

/**
 * A weblet (reportlet, formlet) could not make what the request asks for: its template is
 * missing or unreadable, or its parameters are wrong.
 */
public class WebletException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebletException() {
        super();
    }

    public WebletException(String message) {
        super(message);
    }

    public WebletException(Throwable cause) {
        // A null cause gives a null message; otherwise the message is the cause's own message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
