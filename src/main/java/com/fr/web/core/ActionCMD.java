package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of a service that works on a session, chosen by the request parameter cmd.
 */
public interface ActionCMD {

    /**
     * The value of the cmd parameter that this command answers.
     */
    String getCMD();

    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
