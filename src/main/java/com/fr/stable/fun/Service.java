package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service, reached through the request parameter op.
 */
public interface Service {

    /**
     * The op this service answers.
     */
    String actionOP();

    /**
     * Handles one request; the fourth argument is the request's sessionID parameter.
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
