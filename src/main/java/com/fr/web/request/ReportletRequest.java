package com.fr.web.request;

/**
 * What a reportlet reads from the request that asks for its template: the parameters.
 */
public interface ReportletRequest {

    /** The value of the parameter; null when the request has none. */
    Object getParameter(String name);
}
