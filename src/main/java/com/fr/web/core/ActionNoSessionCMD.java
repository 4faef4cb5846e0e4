package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that needs no session, chosen by the request parameter cmd.
 */
public abstract class ActionNoSessionCMD {

    /**
     * The value of the cmd parameter that this command answers.
     */
    public abstract String getCMD();

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
