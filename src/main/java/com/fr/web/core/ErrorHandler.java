package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an error to the client.
 */
public interface ErrorHandler {

    /**
     * ReportDispatcher calls this form with the exception it has already logged; the handler only
     * answers the client.
     */
    void error(HttpServletRequest request, HttpServletResponse response, Throwable e);

    void error(HttpServletRequest request, HttpServletResponse response, String message);

    void error(HttpServletRequest request, HttpServletResponse response, String message, Throwable e);
}
