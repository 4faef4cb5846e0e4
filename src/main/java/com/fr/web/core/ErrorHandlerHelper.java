package com.fr.web.core;

/**
 * Holds the error handler that writes errors to the client.
 */
public class ErrorHandlerHelper {

    /**
     * The field is set only here, so the handler is never null.
     */
    private static ErrorHandler errorHandler = new DefaultErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
